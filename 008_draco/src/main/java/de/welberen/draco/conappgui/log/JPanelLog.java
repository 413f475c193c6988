/*
 * Builds the log panel, which is a message table with a delete button below it, placed into the
 * task pane container. All panels share one static table model. The first panel constructed
 * creates that model and starts the UDP log server, whose event handler feeds received log lines
 * into the model, so later panels show the same messages.
 */
package de.welberen.draco.conappgui.log;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.server.Server;
import de.welberen.draco.common.server.ServerConfig;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.panel.message.MessageTableModel;
import de.welberen.draco.components.AbstractTaskPanePanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class JPanelLog extends AbstractTaskPanePanel {

    public static final String NAME = "LOG";

    /**
     * Static so that messages keep arriving while panels are recreated; it is set only through
     * initModel.
     */
    private static MessageTableModel tableModel = null;
    private MessagePanel messagePanel = null;

    public JPanelLog(LookupModifiable lm) {
        super(NAME, "JPanelLog.title", lm);

        if (tableModel == null) {
            initModel();
        }

        messagePanel = new MessagePanel(true, true, tableModel);
        messagePanel.setPreferredSize(new Dimension(500, 500));

        JPanel mainPanel = new JPanel(new BorderLayout(10, 8));
        mainPanel.add(messagePanel, BorderLayout.CENTER);
        JButton btnDelete = new JButton(Bundle.JPanelLog_btn_delete());
        // Clearing goes through invokeLater, so it runs after the current button event has
        // finished.
        btnDelete.addActionListener(e ->
                SwingUtilities.invokeLater(() -> messagePanel.clear())
        );
        mainPanel.add(btnDelete, BorderLayout.SOUTH);

        setContentContainer(mainPanel);

        mainPanel.setBorder(BorderFactory.createEmptyBorder(8, 9, 9, 10));
    }

    public static void initModel() {
        tableModel = new MessageTableModel(Constants.InsertOrder.FIRST);
        startLogServer();
    }

    private static void startLogServer() {
        Server logServer = LogServerManager.getInstance();
        ServerConfig serverConfig = logServer.getConfig();

        // The handler is added to the config before the server thread starts, so datagrams
        // received from the start are routed into the table model.
        TableModelServerEventHandler eventHandler = new TableModelServerEventHandler(tableModel);
        serverConfig.addEventHandler(eventHandler);

        LogServerManager.getThreadedInstance();
    }

    @Override
    public void reload() {
    }

    @Override
    public void reloadOnShow() {
    }
}

/*
 * A task pane panel that shows one DeviceStatusPanel inside a scroll pane. The constructor passes
 * the panel name and the title resource key to the base class, then sets the help id.
 * initComponent builds the component tree and attaches a reload feature as a component listener.
 * The finished tree is handed to the base class as its content container.
 */
package de.welberen.draco.multiviewer.tool.panels.status;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;

import java.awt.BorderLayout;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class JPanelDeviceStatus extends AbstractTaskPanePanel {

    private static final Logger LOG = Logger.getLogger(JPanelDeviceStatus.class.getName());
    private static final String HELP_ID = "11"; //NOI18N
    public static final String NAME = "STATUS_MODULE_DEVICE_STATUS";    //NOI18N

    private javax.swing.JPanel masterPanel;

    private DeviceStatusPanel deviceStatusPanel;

    public JPanelDeviceStatus(final LookupModifiable lm) {
        super(NAME, "JPanelDeviceStatus.title.text", lm);
        setHelpID(HELP_ID);
    }

    @Override
    protected void initComponent() {
        // Base class setup runs first, because getLookupModifiable is then read for both the
        // status panel and the reload feature.
        super.initComponent();

        deviceStatusPanel = new DeviceStatusPanel(getLookupModifiable());
        // The reload feature is initialised with this panel and added as a component listener, so
        // it receives this panel's component events.
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));

        masterPanel = new JPanel(new BorderLayout());
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBackground(UIManager.getColor("viewBackground"));
        mainPanel.add(deviceStatusPanel, BorderLayout.CENTER);
        JScrollPane pane = new JScrollPane(mainPanel);
        // Matte border with insets 0, 0, 0, 1 draws only a one-pixel right edge, in the
        // look-and-feel's nimbusBorder colour.
        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, UIManager.getColor("nimbusBorder")));
        masterPanel.add(pane, BorderLayout.CENTER);

        // The master panel becomes the content the task pane base class shows.
        setContentContainer(masterPanel);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
    }

    @Override
    public boolean allowReload() {
        return true;
    }

    @Override
    public void reload() {
    }

    @Override
    public void reloadOnShow() {
    }

    public void updatePanel() {

    }
}

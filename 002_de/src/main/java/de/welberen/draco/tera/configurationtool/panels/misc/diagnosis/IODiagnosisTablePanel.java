/*
 * Shows module data in a two-column table (a text column and an editable boolean column), lets the
 * user send the toggled values to the switch, reload the view, and select or deselect the whole
 * boolean column from a popup. The constructor registers a status listener on the switch data
 * model before initComponent builds the table and the send, reload and selection buttons. Each
 * button keeps its enabled state current through listeners on the model and on the
 * ConfigModeFeature. removeNotify destroys the table model and detaches every listener stored in
 * the fields. Sending runs on a request-processor thread under a shared lock.
 */
package de.welberen.draco.tera.configurationtool.panels.misc.diagnosis;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.runnable.RunnableProvider;
import de.welberen.draco.common.ui.button.RunnableButton;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.table.DefaultRowHeader;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.ButtonBasedReloadFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.firmware.AbstractFirmwarePanel;
import de.welberen.draco.firmware.action.DeselectAllAction;
import de.welberen.draco.firmware.action.SelectAllAction;
import de.welberen.draco.tera.common.panels.InfoPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;

import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class IODiagnosisTablePanel extends AbstractFirmwarePanel {

    private static final System.Logger LOG = System.getLogger(IODiagnosisTablePanel.class.getName());
    private static final ImageIcon WARNING_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/32x32/warning.png",
            "de/welberen/draco/common/ui/resources/darkui/36x36/warning.png");
    /**
     * The constructor's listener reacts to these two properties, and removeNotify passes the same
     * collection to unregister it.
     */
    private static final Collection<String> LISTENER_PROPERTIES = Arrays.asList("SwitchDataModel.ModuleData.Status", "SwitchDataModel.ioCapable");
    /**
     * The send button's listener reacts to these properties, and removeNotify passes the same
     * collection to unregister it.
     */
    private static final Collection<String> IO_SEND_LISTENER_PROPERTIES = Arrays.asList("SwitchDataModel.ioCapable", "SwitchDataModel.ModuleData.IODiagnosis");
    /**
     * Serializes send jobs posted to the request processor, so two quick clicks cannot walk the
     * rows and commit them at the same time.
     */
    private final Lock lock = new ReentrantLock();
    private IODiagnosisDataTableModel tableModel;
    /**
     * Listeners are kept in fields only so removeNotify can unregister exactly the instances that
     * were added.
     */
    private PropertyChangeListener listener;
    private PropertyChangeListener ioSendListener;
    private PropertyChangeListener ioReloadListener;
    private PropertyChangeListener sendConfigModeChangeListener;
    private PropertyChangeListener reloadConfigModeChangeListener;
    private PropertyChangeListener selectionConfigModeChangeListener;
    private TeraSwitchDataModel model;
    private JPopupMenu popupMenu;

    public IODiagnosisTablePanel(LookupModifiable switchLookup) {
        super(switchLookup);
        setLayout(new BorderLayout());
        if (getLookupModifiable() != null) {
            model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                model.addPropertyChangeListener(LISTENER_PROPERTIES, listener = evt -> {
                    if ("SwitchDataModel.ModuleData.Status".equals(evt.getPropertyName())) {
                        int oldStatus = (int) evt.getOldValue();
                        int newStatus = (int) evt.getNewValue();
                        // XOR leaves only the bits that differ between the old and new status.
                        // When exactly the SERVICEMODE bit flipped, the result equals SERVICEMODE
                        // and the refresh is skipped. If any other bit changed as well, the result
                        // differs and the table refreshes.
                        if ((oldStatus ^ newStatus) != TeraConstants.Module.Status.SERVICEMODE) {
                            // The refresh is posted to the default RequestProcessor instead of
                            // running inside the property-change callback.
                            RequestProcessor.getDefault().post(() -> update());
                        }
                    } else if ("SwitchDataModel.ioCapable".equals(evt.getPropertyName())) {
                        RequestProcessor.getDefault().post(() -> update());
                    }
                });
            }
        }

        // Runs after the listener is registered, so a status change during construction still
        // triggers an update once the table model exists.
        initComponent();
    }

    @Override
    public void initComponent() {
        setLayout(new BorderLayout());

        // The model is looked up again here, and the button factories below dereference it
        // directly.
        model = getLookupModifiable().getLookup().lookup(TeraSwitchDataModel.class);
        tableModel = new IODiagnosisDataTableModel(getLookupModifiable());
        TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0));
        // Column 1 is the boolean column, and the select-all and deselect-all popup actions below
        // target this same index.
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 1, 50));
        ExtTable table = CommonTableUtility.createTable(tableModel, columnModel);
        // Overriding updateUI reapplies the grid colour, grid lines and small font each time Swing
        // refreshes the look and feel. Without it, a theme switch would reset these settings.
        DefaultRowHeader rowHeader = new DefaultRowHeader(table, new IODiagnosisRowHeaderRenderer(), false, 35) {

            @Override
            public void updateUI() {
                super.updateUI();
                setGridColor(UIManager.getColor("Table.gridColor"));
                setShowGrid(true);
                setFont(UIManager.getFont("TableFontSmall"));
            }

        };
        JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, NbBundle.getMessage(IODiagnosisDataTableModel.class, "IODiagnosisDataTableModel.corner"), null, rowHeader);
        popupMenu = new JPopupMenu();
        popupMenu.add(new SelectAllAction(table, 1));
        popupMenu.add(new DeselectAllAction(table, 1));

        pane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("nimbusBorder")));

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 3));
        buttonPanel.setBackground(UIManager.getColor("TaskPane.panelBackground"));

        buttonPanel.add(createSendButton());
        buttonPanel.add(createReloadButton());
        buttonPanel.setPreferredSize(new Dimension(100, 55));
        final JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        infoPanel.add(InfoPanel.createInfoPanel(Bundle.IODiagnosisTablePanel_info_io_diagnosis(), WARNING_ICON, 2, UIManager.getColor("text")));
        infoPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("nimbusBorder")));
        // The info text gets a taller strip when the locale is Locale.JAPAN: 65 pixels instead of
        // 55.
        infoPanel.setPreferredSize(new Dimension(100, getLocale() == Locale.JAPAN ? 65 : 55));
        final JPanel optionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        optionPanel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Table.gridColor")));
        optionPanel.add(createSelectionButton());
        final JPanel centerPanel = new JPanel(new BorderLayout());
        centerPanel.add(optionPanel, BorderLayout.NORTH);
        centerPanel.add(pane, BorderLayout.CENTER);
        add(infoPanel, BorderLayout.NORTH);
        add(centerPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Fires the first data-changed event so the table shows the rows as soon as it is built.
        update();
    }

    @Override
    public void removeNotify() {
        // After the superclass detaches the component, the table model is destroyed and each
        // listener is removed and nulled, so no callback keeps this panel alive.
        super.removeNotify();

        if (tableModel != null) {
            tableModel.destroy();
            tableModel = null;
        }

        if (model != null) {
            model.removePropertyChangeListener(LISTENER_PROPERTIES, listener);
            listener = null;
            model.removePropertyChangeListener(IO_SEND_LISTENER_PROPERTIES, ioSendListener);
            ioSendListener = null;
            // The reload listener was registered under this single property name, not under a
            // collection, so it is removed the same way.
            model.removePropertyChangeListener("BasicController.ioCapable", ioReloadListener);
            ioReloadListener = null;
            model = null;
        }

        // The ConfigModeFeature is looked up again, and each of the three listeners is removed by
        // the instance stored when its button was created.
        ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.removePropertyChangeListener(sendConfigModeChangeListener);
            configModeFeature.removePropertyChangeListener(reloadConfigModeChangeListener);
            configModeFeature.removePropertyChangeListener(selectionConfigModeChangeListener);
            sendConfigModeChangeListener = null;
            reloadConfigModeChangeListener = null;
            selectionConfigModeChangeListener = null;

        }
    }

    @Override
    public void update() {
        // Only fires a data-changed event; the table model rereads its own rows, and nothing new
        // is fetched here.
        tableModel.fireTableDataChanged();
    }

    /**
     * Creates the button that is used to send all changes in the table.
     *
     * @return The send-button.
     */
    private JButton createSendButton() {
        RunnableButton sendButton = new RunnableButton(Bundle.IODiagnosisTablePanel_send());
        // The button is enabled only when the switch is IO capable and online config mode is on.
        // The null check covers events that arrive after removeNotify has cleared model.
        model.addPropertyChangeListener(IO_SEND_LISTENER_PROPERTIES, ioSendListener = pce -> {
            if (model != null) {
                sendButton.setEnabled(model.isIOCapable() && model.isOnlineConfigModeEnabled());
            }
        });

        ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.addPropertyChangeListener(sendConfigModeChangeListener = evt -> {
                // Uses the event's new value as the config-mode flag instead of isIOCapable. A
                // config-mode change can therefore enable the button while the switch is not IO
                // capable.
                sendButton.setEnabled(Boolean.TRUE.equals(evt.getNewValue()) && model.isOnlineConfigModeEnabled());
            });
        }

        sendButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        sendButton.setEnabled(model.isIOCapable() && model.isOnlineConfigModeEnabled());
        sendButton.setRunnableProvider(new RunnableProvider() {

            @Override
            public Runnable createRunnable() {
                // The LockingRunnable dispatches off the EDT, and runImpl then posts the actual
                // send to the Tera request processor, so the row loop runs on that processor's
                // thread.
                return new LockingRunnable<IODiagnosisTablePanel>(IODiagnosisTablePanel.this, LockingRunnable.DispatchMode.OFF_EDT) {

                    @Override
                    protected void runImpl() {
                        RequestProcessor processor = TeraRequestProcessor.getDefault(getLookupModifiable());
                        RunnableButton button = sendButton;
                        processor.post(() -> {
                            try {
                                IODiagnosisTablePanel.this.lock.lock();

                                boolean moduleDataChanged = false;
                                // Each row with local UI changes is written with setIODiagnosis
                                // and then committed, so the next send skips it. For example, with
                                // three rows where only the second was toggled, setIODiagnosis
                                // runs once and reloadModules runs once.
                                for (int i = 0; i < tableModel.getRows().size(); i++) {
                                    ModuleData ioBoard = tableModel.getRows().get(i);
                                    if (ioBoard.isChanged(ModuleData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                        model.setIODiagnosis(ioBoard.getId(), ioBoard.isIODiagnosisEnabled());
                                        moduleDataChanged = true;
                                        // Commit happens only after setIODiagnosis returns. If a
                                        // later row throws, rows already sent stay committed and
                                        // are not sent again.
                                        ioBoard.commit();
                                    }
                                }
                                // Modules are reloaded only when at least one row was sent.
                                if (moduleDataChanged) {
                                    model.getSwitchModuleData().reloadModules();
                                }
                                // The button is disabled only once the switch module data reports
                                // no remaining changes. Otherwise it stays enabled for another
                                // send.
                                if (!model.getSwitchModuleData().isChanged()) {
                                    button.setEnabled(false);
                                }
                                // The success message is posted even when no row had changes.
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.IODiagnosisTablePanel_send_succesful_message(), getLookupModifiable()));
                            } catch (ConfigException e) {
                                // A ConfigException is logged and shown as a temporary status-bar
                                // message. A BusyException instead opens a dialog, and the finally
                                // block releases the lock in every case.
                                LOG.log(System.Logger.Level.ERROR, Bundle.IODiagnosisTablePanel_send_failed_config_message(), e);
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.IODiagnosisTablePanel_send_failed_config_message(), getLookupModifiable()));
                            } catch (BusyException e) {
                                BusyDialog.showDialog(Bundle.IODiagnosisTablePanel_send_failed_busy_message());
                                LOG.log(System.Logger.Level.WARNING, Bundle.IODiagnosisTablePanel_send_failed_busy_message(), e);
                            } finally {
                                IODiagnosisTablePanel.this.lock.unlock();
                            }
                        });

                    }
                };
            }
        });

        return sendButton;
    }

    /**
     * Creates the button used to reload the displayed information.
     *
     * @return The reload-button.
     */
    private JButton createReloadButton() {
        RunnableButton reloadButton = new RunnableButton(Bundle.IODiagnosisTablePanel_reload());
        // The reload button listens only to "BasicController.ioCapable", and its enabled state
        // follows the same IO-capable and online-config-mode rule as the send button.
        model.addPropertyChangeListener("BasicController.ioCapable", ioReloadListener = pce -> reloadButton.setEnabled(model.isIOCapable() && model.isOnlineConfigModeEnabled()));

        ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            // Like the send button, this uses the event's new value rather than isIOCapable.
            configModeFeature.addPropertyChangeListener(reloadConfigModeChangeListener = evt -> reloadButton.setEnabled(Boolean.TRUE.equals(evt.getNewValue()) && model.isOnlineConfigModeEnabled()));
        }

        reloadButton.setEnabled(model.isIOCapable() && model.isOnlineConfigModeEnabled());
        reloadButton.setRunnableProvider(new RunnableProvider() {

            @Override
            public Runnable createRunnable() {
                return new LockingRunnable<IODiagnosisTablePanel>(IODiagnosisTablePanel.this, LockingRunnable.DispatchMode.OFF_EDT) {

                    @Override
                    protected void runImpl() {
                        LookupModifiable lm = getLookupModifiable();
                        // A reloading indicator is added to the lookup for the duration of update,
                        // then replaced by a reload-successful item.
                        StatusBar.ComponentProvider componentProvider = StatusBar.createReloading();
                        lm.addLookupItem(componentProvider);

                        // Reloading only refires the table event; it makes no call to the switch
                        // in this method.
                        update();

                        lm.removeLookupItem(componentProvider);
                        lm.addLookupItem(StatusBar.createReloadSuccessful(lm));
                    }
                };
            }
        });

        // The reload feature is wired to the reload button and attached to this panel as a
        // component listener.
        addComponentListener(new ButtonBasedReloadFeature(getLookupModifiable(), reloadButton).init(this));
        return reloadButton;
    }

    /**
     * Creates the button which displays further options when clicked.
     *
     * @return The options button.
     */
    private JButton createSelectionButton() {
        RunnableButton selectionButton = new RunnableButton(Bundle.IODiagnosisTablePanel_selection_options());

        ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.addPropertyChangeListener(selectionConfigModeChangeListener = evt -> {
                // On a config-mode change, the selection button ignores isIOCapable, unlike its
                // initial state below.
                selectionButton.setEnabled(Boolean.TRUE.equals(evt.getNewValue()) && model.isOnlineConfigModeEnabled());
            });
        }

        selectionButton.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        selectionButton.setEnabled(model.isIOCapable() && model.isOnlineConfigModeEnabled());
        selectionButton.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                if (model.isOnlineConfigModeEnabled()) {
                    // The popup opens only while online config mode is enabled, placed at offset
                    // (2, 25) inside the clicked component.
                    popupMenu.show(e.getComponent(), 2, 25);
                }
            }
        });

        return selectionButton;
    }
}

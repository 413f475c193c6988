/*
 * Panel with a single button that saves the IP CPU log of the referenced extender into a zip file.
 * A click posts the work to the TeraRequestProcessor for the lookup. There a save dialog is shown
 * through SwingHelper.invokeAndWait, the device's IP CPU configuration is read again to get the
 * current IP address, and TeraSwitchDataModel.saveIpCpuLog writes the log. Progress, success and
 * cancellation are reported through temporary status bar items in the lookup. Read or save
 * failures are logged and shown in error dialogs. The button starts disabled, and the owning form
 * panel switches it with setSaveIpCpuLogEnabled.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender.ipcpulog;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.communication.extender.IpCpuConfigUtilities;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

public class SaveIpCpuLog extends JPanel {

    private static final System.Logger LOG = System.getLogger(SaveIpCpuLog.class.getName());

    private static final String DEFAULT_LOG_FILENAME = "log";
    /**
     * A separate key from the one in SaveAsAction, so log saving and configuration saving each
     * remember their own last directory.
     */
    private static final String SAVE_CONFIG_DIRECTORY = "SaveIpCpuLog.ReadConfigButton.file";
    private static final TeraExtension EXT = TeraExtension.ZIP;

    private final LookupModifiable lm;
    private final ObjectReference<ExtenderData> objectReference;
    private JButton saveLog;

    public SaveIpCpuLog(final LookupModifiable lm, final ObjectReference<ExtenderData> objectReference) {
        this.lm = lm;
        this.objectReference = objectReference;
        initComponents();
    }
    
    private void initComponents() {
        setLayout(new VerticalLayout());
        
        saveLog = new JButton(Bundle.SaveIpCpuLog_savelog_title());
        // Disabled until the owner decides saving is possible.
        saveLog.setEnabled(false);
        
        saveLog.addActionListener(e -> {
            // The whole save, including the dialog and the device read, runs as one task on the
            // request processor rather than directly in the listener.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                saveIpCpuLogAction(DEFAULT_LOG_FILENAME);
            });
        });
        
        add(saveLog);
    }
    
    public void setSaveIpCpuLogEnabled(final boolean enabled) {
        saveLog.setEnabled(enabled);
    }
    
    /**
     * Public entry point; the default name is passed without extension, and
     * FileChooserUtils.setExtension is applied only after the user approves.
     */
    public void saveIpCpuLogAction(final String defaultFileName) {
        if (objectReference.getObject() != null) {
            final File directory = new File(System.getProperty(SAVE_CONFIG_DIRECTORY, System.getProperty("user.home")));
            final JFileChooser fc = FileChooserUtils.getFileChooser(EXT);
            fc.setCurrentDirectory(directory);
            fc.setSelectedFile(new File(defaultFileName));
            fc.setDialogTitle(fc.getCurrentDirectory().toString());
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            try {
                SwingHelper.invokeAndWait(() -> {
                    state.set(fc.showSaveDialog(WindowManager.getInstance().getMainFrame()));
                });
            } catch (InterruptedException | InvocationTargetException ex) {
                LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
            }
            
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                final String fileName = FileChooserUtils.setExtension(fc);
                save(fileName);
            } else {
                lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveIpCpuLog_savelogfile_save_cancelled(), lm));
            }
            
        }
    }
    
    /**
     * Reads the configuration first so the IP address below comes from freshly read data. A
     * ConfigException or BusyException is only logged here, with no dialog or status message.
     */
    private void save(final String fileName) {
        boolean logSaved;
        
        try {
            // A missing lookup or a failed read both lead to the read-failure dialog, even though
            // the file name was never used.
            if(lm != null && readIpCpuConfig()) {
                final ExtenderData extenderData = objectReference.getObject();
                final String ipAddress = IpUtil.getAddressString(extenderData.getIpCpuConfigData().getIpAddress());
                // Looked up again on each save rather than kept from construction.
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                logSaved = model.saveIpCpuLog(fileName, ipAddress, extenderData);
                    
                if (logSaved) {
                    lm.addLookupItem(StatusBar.createTemporary(Bundle.SaveIpCpuLog_savelogfile_save_success(fileName), lm));
                } else {
                    saveFailed(fileName);
                }
            } else {
                readIpCpuConfigFailed(fileName);
            }
        } catch( ConfigException | BusyException ex) {
            LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
        }
    }
    
    /**
     * Returns true only when a lookup, object reference and extender all exist, the extender is a
     * CPU type and not a transparent fixed port, both levels are found, and
     * IpCpuConfigUtilities.readConfig reports success; every other case returns false.
     */
    private boolean readIpCpuConfig() {
        boolean successful = false;

        if (lm != null && objectReference != null) {
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            final ExtenderData extenderData = objectReference.getObject();

            if (extenderData != null && extenderData.isCpuType()
                    && !extenderData.isStatusTransparentFixPort()) {
                final int level1 = Utilities.getLevel1(model, extenderData);
                final int level2 = Utilities.getLevel2(model, extenderData);
                
                // Either level being negative skips the read without adding a status item.
                if (level1 > -1 && level2 > -1) {
                    StatusBar.ComponentProvider componentProvider
                            = StatusBar.createIndeterminate(Bundle.SaveIpCpuLog_savelogfile_readipcpuconfig());
                    try {
                        // The indeterminate status item is added just before the blocking read,
                        // and the finally block removes it whether the read succeeds, fails or
                        // throws.
                        lm.addLookupItem(componentProvider);

                        successful = IpCpuConfigUtilities.readConfig(model, level1, level2, extenderData);
                    } catch (ConfigException | BusyException ex) {
                        // Caught exceptions leave successful false, so the caller shows the
                        // read-failure dialog.
                        LOG.log(System.Logger.Level.ERROR, ex.getMessage(), ex);
                    } finally {
                        lm.removeLookupItem(componentProvider);
                    }

                }
            }
        }
        return successful;
    }
    
    /**
     * Uses the same bundle text as the progress message for the dialog title.
     */
    private void readIpCpuConfigFailed(final String fileName) {
        LOG.log(System.Logger.Level.ERROR, String.format("Read IPCPU Config %s failed.", fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), 
                Bundle.SaveIpCpuLog_savelogfile_readipcpuconfig_failed_message(fileName),
                Bundle.SaveIpCpuLog_savelogfile_readipcpuconfig(), 
                JOptionPane.ERROR_MESSAGE);
    }
    
    private void saveFailed(final String fileName) {
        LOG.log(System.Logger.Level.ERROR, String.format("Saving IPCPU log %s failed.", fileName));
        OptionPane.showMessageDialog(WindowManager.getInstance().getMainFrame(), 
                Bundle.SaveIpCpuLog_savelogfile_save_failed_message(fileName),
                Bundle.SaveIpCpuLog_savelogfile_save_failed_title(), 
                JOptionPane.ERROR_MESSAGE);
    }
}

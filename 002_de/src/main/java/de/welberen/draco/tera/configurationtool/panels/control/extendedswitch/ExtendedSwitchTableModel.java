/*
 * Supplies the rows and edit handling for a console-to-CPU switching table whose rows are
 * consoles, with an ID column, a name column and three access columns. getDataCollection builds
 * the rows from the active consoles of the TeraConfigDataModel, filters them by the two hide flags
 * and the user's rights, and keeps the result in consoles. The switching listener later maps
 * change events back to row positions through that same collection. Edits in the access columns go
 * through ExtendedSwitchUtility. reset clears every permitted connection and, when auto apply is
 * on, sends a disconnect-all to the switch.
 */
package de.welberen.draco.tera.configurationtool.panels.control.extendedswitch;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.button.AutoApplyManager;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.configurationtool.cookies.support.UserRightsPlugin;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.ConnectionStatusUtility;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Table model for displaying console to cpu connections.
 * Columns for full access, video only and private mode.
 *
 */
public class ExtendedSwitchTableModel extends AbstractOverViewTableModel<ConsoleData> {

    private static final System.Logger LOG = System.getLogger(ExtendedSwitchTableModel.class.toString());
    /**
     * Column order is fixed: 0 console ID, 1 console name, 2 full access, 3 video only, 4 private
     * mode. isCellEditable and setValueAt test these indices directly, so reordering this array
     * needs matching changes there.
     */
    private static final String[] COLUMN_NAMES = new String[]{Bundle.ExtendedSwitchTableModel_column_console_id(), Bundle.ExtendedSwitchTableModel_column_console_name(), Bundle.ExtendedSwitchTableModel_column_fullaccess(), Bundle.ExtendedSwitchTableModel_column_videoonly(), Bundle.ExtendedSwitchTableModel_column_privatemode()};
    private TeraConfigDataModel configDataModel;
    private LookupModifiable lm;
    private AutoApplyManager applyManager;
    private boolean hideDeviceWithoutExtender = false;
    private boolean hideInactiveDevice = false;    
    private UserRightsFeature userRightsFeature; 
    /**
     * The row collection last built by getDataCollection; the switching listener counts positions
     * in it to find a row, and it is null until that method has run.
     */
    private Collection<ConsoleData> consoles;    

    /**
     * Kept in fields so destroy can unregister exactly the listener instances that the constructor
     * registered.
     */
    private PropertyChangeListener commonListener;
    private PropertyChangeListener switchingListener;

    public ExtendedSwitchTableModel(LookupModifiable lm, AutoApplyManager applyManager) {
        this.lm = lm;
        if (lm != null) {
            configDataModel = lm.getLookup().lookup(TeraConfigDataModel.class);
            // Changes to these console and CPU properties get a full data change rather than a
            // per-row update.
            configDataModel.addPropertyChangeListener(Arrays.asList("ConsoleData.VideoAccess", "ConsoleData.NoAccess", "ConsoleData.Status.Active", "ConsoleData.Name", "ConsoleData.ID", "CpuData.Name", "CpuData.ID", "CpuData.Status.Active"),
                    commonListener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent pce) {
                            fireTableDataChanged();
                        }
                    });
            // A connection change updates at most one row, the first console whose OId matches the
            // event; events that are not indexed are ignored.
            configDataModel.addPropertyChangeListener(Arrays.asList("ConsoleData.CPU", "CpuData.Console"),
                    switchingListener = new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent pce) {
                            if (pce instanceof IndexedPropertyChangeEvent) {
                                final IndexedPropertyChangeEvent evt = (IndexedPropertyChangeEvent) pce;
                                if ("ConsoleData.CPU".equals(evt.getPropertyName())) {
                                    Iterator<ConsoleData> iter = consoles.iterator();
                                    int i = 0;
                                    while (iter.hasNext()) {
                                        final ConsoleData consoleData = iter.next();
                                        // For a console-side change the event index is compared
                                        // with each console's OId, and the counter i is the row
                                        // position; a match at the third console updates row 2
                                        // only.
                                        if (consoleData.getOId() == evt.getIndex()) {
                                            fireTableRowsUpdated(i, i);
                                            return;
                                        }
                                        i++;
                                    }
                                } else if ("CpuData.Console".equals(evt.getPropertyName())) {
                                    Iterator<ConsoleData> iter = consoles.iterator();
                                    int i = 0;
                                    while (iter.hasNext()) {
                                        final ConsoleData consoleData = iter.next();
                                        // For a CPU-side change the new value is taken as the OId
                                        // of the console now linked to the CPU, so the row of that
                                        // console is refreshed.
                                        if (consoleData.getOId() == Integer.class.cast(evt.getNewValue())) {
                                            fireTableRowsUpdated(i, i);
                                            return;
                                        }
                                        i++;
                                    }
                                }
                            }
                        }
                    });
            // May stay null when the lookup holds no rights feature; isCellEditable, reset and the
            // filter in getDataCollection then apply no rights restriction.
            userRightsFeature = lm.getLookup().lookup(UserRightsFeature.class);            
            this.applyManager = applyManager;
            fireTableDataChanged();
        } else {
            // Without a lookup no listeners are registered and configDataModel stays null.
            configDataModel = null;
            LOG.log(System.Logger.Level.ERROR, "LookupModifiable is null");
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        applyManager = null;
        if (configDataModel != null) {
            // Removal uses the same property lists as registration so both listeners are detached
            // from the data model.
            configDataModel.removePropertyChangeListener(Arrays.asList("ConsoleData.VideoAccess", "ConsoleData.NoAccess", "ConsoleData.Status.Active", "ConsoleData.Name", "ConsoleData.ID", "CpuData.Name", "CpuData.ID", "CpuData.Status.Active"),
                    commonListener);
            configDataModel.removePropertyChangeListener(Arrays.asList("ConsoleData.CPU", "CpuData.Console"),
                    switchingListener);
        }
        configDataModel = null;  
        consoles.clear();
        consoles = null;        
        userRightsFeature = null;
        lm = null;        
    }

    @Override
    protected Collection<ConsoleData> getDataCollection() {        
        // The active-console collection is filtered in place through its iterator, and the
        // filtered collection is both returned and stored in consoles.
        consoles = configDataModel.getConfigDataManager().getActiveConsoles();

        Iterator<ConsoleData> it = consoles.iterator();  
        
        while(it.hasNext()) {
            ConsoleData consoleData = it.next();
            // Consoles that are both virtual and status groups never get a row.
            if (consoleData.isVirtual() && consoleData.isStatusGroup()){
                it.remove();
                continue;
            }
            // Hiding a console without extenders also disconnects it. Its CPU comes from
            // getCpuData or, if that is null, getRdCpuData. The CPU's back link is cleared only
            // when it points to this console, and both objects are committed with the UI threshold
            // before the row is dropped, so this changes the configuration, not just the view.
            if (hideDeviceWithoutExtender && consoleData.getExtenderDatas().isEmpty()) {
                CpuData cpuData = consoleData.getCpuData() != null ? consoleData.getCpuData() : consoleData.getRdCpuData();
                
                if (cpuData != null) {
                    if (consoleData.equals(cpuData.getConsoleData())) {
                        cpuData.setConsoleData(null);    
                        cpuData.commit(configDataModel.getUIThreshold());  
                    }       
                    consoleData.setCpuData(null);
                    consoleData.setRdCpuData(null);
                    consoleData.commit(configDataModel.getUIThreshold());
                }
                
                it.remove();
                continue;
            } 
            // A non-virtual console with extenders stays only if at least one extender has a port
            // or RD port above zero. For example, two extenders both at port 0 and RD port 0
            // remove the row; consoles that are virtual or have no extenders skip this test.
            if (hideInactiveDevice && !consoleData.getExtenderDatas().isEmpty() && !consoleData.isVirtual()) {
                boolean isValid = false;
                for (ExtenderData extenderData : consoleData.getExtenderDatas()) {
                    if (extenderData.getPort() > 0 || extenderData.getRdPort() > 0) {
                        isValid = true;
                    }
                }
                if (!isValid) {
                    it.remove();
                    continue;
                }                
            }
            // A power user who is neither admin nor super user does not see consoles that the
            // UserRightsPlugin reports as login-locked; the check applies only when the feature is
            // a UserRightsPlugin.
            if (userRightsFeature != null && !userRightsFeature.isAdmin() && !userRightsFeature.isSuperUser() && userRightsFeature.isPowerUser()
                    && userRightsFeature instanceof UserRightsPlugin) {
                
                UserRightsPlugin userRightsPlugin = (UserRightsPlugin) userRightsFeature;
                
                if (userRightsPlugin.isLoginLockConsole(consoleData)) {
                    it.remove();
                }
            }
        }
        
        return consoles;
    }

    @Override
    public String getColumnName(int columnIDX) {
        return COLUMN_NAMES[columnIDX];     
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        // Private mode is editable for everyone when no rights feature exists, otherwise only for
        // admins and super users; ID and name are read-only, and the two access columns are always
        // editable.
        if (column == 4) {
            return userRightsFeature == null
                    || userRightsFeature.isAdmin()
                    || userRightsFeature.isSuperUser();
        } else {
            return !(0 == column || 1 == column);
        }
    }

    /**
     * Only stores the flag and signals a full data change; the filtering, including the disconnect
     * of consoles without extenders, happens in getDataCollection.
     */
    public void setHideDeviceWithoutExtender(boolean hide) {
        this.hideDeviceWithoutExtender = hide;   
        fireTableDataChanged();
    }

    public void setHideInactiveDevice(boolean hide) {
        this.hideInactiveDevice = hide;   
        fireTableDataChanged();
    }

    /**
     * Clears video-only, private and both CPU links on each active console, and the console link
     * and private flag on each active CPU or CPU group, then commits the whole model.
     */
    public void reset() {
        Collection<ConsoleData> consoleChangedList = new ArrayList<>();
        Collection<ConsoleData> consoles = configDataModel.getConfigDataManager().getActiveConsoles();
        for (ConsoleData consoleData : consoles) {
            // Private consoles are left untouched for users who have a rights feature and are
            // neither admin nor super user.
            if (consoleData.isStatusPrivate() && userRightsFeature != null && !userRightsFeature.isAdmin() && !userRightsFeature.isSuperUser()) {
                continue;
            }

            // Each console gets the local-changes threshold for its setters and is then given back
            // its previous threshold.
            Threshold oldThreshold = consoleData.getThreshold();
            consoleData.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
            consoleData.setStatusVideoOnly(false);
            consoleData.setStatusPrivate(false);
            consoleData.setCpuData(null);
            consoleData.setRdCpuData(null);
            consoleData.setThreshold(oldThreshold);
            consoleChangedList.add(consoleData);
        }
        Collection<CpuData> cpus = configDataModel.getConfigDataManager().getActiveCpusAndGroups();
        Collection<CpuData> cpuChangedList = new ArrayList<>();
        for (CpuData cpuData : cpus) {
            // Private CPUs are kept when the user is a power user; unlike the console test above,
            // this test does not look at admin or super user status.
            if (cpuData.isStatusPrivate() && userRightsFeature != null && userRightsFeature.isPowerUser()) {
                continue;
            }

            Threshold oldThreshold = cpuData.getThreshold();
            cpuData.setThreshold(ConsoleData.THRESHOLD_UI_LOCAL_CHANGES);
            cpuData.setConsoleData(null);
            cpuData.setStatusPrivate(false);
            cpuData.setThreshold(oldThreshold);
            cpuChangedList.add(cpuData);
        }               
        // The local commit comes first, so the model is reset even when the device command below
        // is skipped or fails.
        configDataModel.commit(configDataModel.getUIThreshold());
        // send disconnect command to the switch device
        if (configDataModel instanceof TeraSwitchDataModel && applyManager.isAutoApply()) {
            try {
                ((TeraSwitchDataModel) configDataModel).sendDisconnectAll(consoleChangedList, cpuChangedList);
            } catch (BusyException ex) {
                // A busy device brings up the busy dialog and a configuration error is only
                // logged; in neither case is the local reset undone.
                BusyDialog.showDialog();
            } catch (ConfigException ex) {
                LOG.log(System.Logger.Level.ERROR, ex);
            }
        }
    }
    
    @Override
    public void setValueAt(Object newValue, int row, int column) {
        if (0 == column) {
            super.setValueAt(newValue, row, column);
            return;
        }

        // Column 0 holds the ConsoleData itself, so an edit in any other column first fetches the
        // row's console from there.
        ConsoleData consoleData = ConsoleData.class.cast(getValueAt(row, 0));
                
        // Only CpuDataStateWrapper values act. A wrapper with a CPU connects in the mode of the
        // edited column, and one without a CPU disconnects the console when
        // ExtendedSwitchingUtility allows it; other values change nothing, yet the cell is still
        // signalled as updated.
        if (newValue instanceof CpuDataStateWrapper) {
            CpuDataStateWrapper cdsw = (CpuDataStateWrapper) newValue;
            if (cdsw.getCpuData() != null) {
                if (column == 2) {
                    ExtendedSwitchUtility.fullAccess(lm, configDataModel, consoleData, cdsw.getCpuData(), applyManager.isAutoApply());
                } 
                else if (column == 3) {
                    ExtendedSwitchUtility.videoAccess(lm, configDataModel, consoleData, cdsw.getCpuData(), applyManager.isAutoApply());
                } 
                else if (column == 4) {
                    ExtendedSwitchUtility.privateMode(lm, configDataModel, consoleData, cdsw.getCpuData(), applyManager.isAutoApply());
                }
            } 
            else if (ExtendedSwitchingUtility.isConDisconnectAllowed(consoleData, userRightsFeature)) {                 
                ExtendedSwitchUtility.disconnect(lm, configDataModel, consoleData, applyManager.isAutoApply());                
            }       
        } 
        fireTableCellUpdated(row, column);
    }

    /**
     * Used by FullAccessTableCellRenderer to decide whether the console that owns its CPU gets the
     * full-shared icon.
     */
    public boolean hasFullSharedAccess(ConsoleData consoleData, CpuData cpuData) {
        return ConnectionStatusUtility.hasFullSharedAccess(configDataModel, consoleData, cpuData);
    }
}

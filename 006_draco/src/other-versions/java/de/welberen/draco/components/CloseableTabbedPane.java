/*
 * Tabbed pane whose tab headers are CloseableTab and whose removals are checked against the closed
 * component's lookup. createTabComponent builds the header, attaches the action list stored under
 * the component's name and makes the close button remove the component. handleRemoveComponent can
 * refuse a close while a firmware update runs, asks about an active service mode and unsaved
 * changes in dialogs serialized by the DialogQueue lock, and then closes the connection in the
 * background. With no tabs, paintComponent draws a grey logo in the lower left corner.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.component.DialogQueue;
import de.welberen.draco.common.component.TabbedPane;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.datamodel.ConnectionModel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;

public class CloseableTabbedPane extends TabbedPane {
    
 
    
    /**
     * Starts as an empty map, so tabs created before setActions get a null list from get, and
     * CloseableTab.setActions then removes any popup.
     */
    private Map<String, List<Action>> actions = Collections.emptyMap();
    /**
     * UIManager returns null for an unknown key; paintComponent checks for that before drawing.
     */
    private final Icon logo;
    
    public CloseableTabbedPane() {
        super();
        this.setRemoveOnMiddleMouseButton(true);
        logo = UIManager.getIcon("ProductLogo_Grey");
    }

    /**
     * Stored as given and read by component name; only tabs created afterwards pick up the new
     * actions.
     */
    public void setActions(final Map<String, List<Action>> actions) {
        this.actions = actions;
    }

    @Override
    protected Component createTabComponent(final String title, final Icon icon, final Component component) {
        // Reiter erzeugen und die Löschenaktion hinzufügen
        final CloseableTab tab = new CloseableTab(component, title, icon);
        // Actions der Komponente und dem Reiter setzen
        List<Action> actionList = actions.get(component.getName());
        // The component and its tab receive the same list, which may be null when the name has no
        // entry.
        setComponentActions(component, actionList);
        tab.setActions(actionList);
        tab.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(final ActionEvent ev) {
                // The captured component is removed, not the tab index, so the listener still hits
                // the right tab after other tabs move.
                remove(component);
            }
        });
        
        return tab;
    }
    
    @Override
    protected boolean handleRemoveComponent(final Component component) {
        // true lets the removal go ahead; any branch that sets false refuses it.
        boolean retValue = true;
        
        // Components without a lookup always close, with no checks and no dialogs.
        if (component instanceof Lookup.Provider) {
            final Lookup lkp = ((Lookup.Provider) Lookup.Provider.class.cast(component)).getLookup();
            final ConnectionModel model = lkp.lookup(ConnectionModel.class);
            
            if (model != null) {
                UpdateFirmwareFeature uff = lkp.lookup(UpdateFirmwareFeature.class);

                // A running firmware update refuses the close at once, without a dialog, and only
                // when a ConnectionModel is present.
                if (uff != null && uff.isRunning()) {
                    return false;
                }
            }
            
            // Service-Mode abfragen
            Collection<? extends ServiceModeFeature> serviceModeFeature = lkp.lookupAll(ServiceModeFeature.class);
            
            if (!serviceModeFeature.isEmpty()) {
                boolean serviceMode = false;
                boolean hasAdminRights = false;
                
                // One feature in service mode is enough to count the system as in service mode.
                for (ServiceModeFeature feature : serviceModeFeature) {
                    if (feature.isServiceMode()) {
                        serviceMode = true;
                        break;
                    }
                }

                // da es unabhängig für welches Panel und wann gesetzt wird werden aus allen vorhandenen
                // UserRightsFeatures der erste mit ADMIN-Rechten gesucht.
                Collection<? extends UserRightsFeature> userRightsFeature = lkp.lookupAll(UserRightsFeature.class);
                
                // Any UserRightsFeature reporting admin rights is enough; without one no
                // service-mode dialog appears and the close goes on.
                if (!userRightsFeature.isEmpty()) {
                    for (UserRightsFeature feature : userRightsFeature) {
                        if (feature.isAdmin()) {
                            hasAdminRights = true;
                            break;
                        }
                    }

                }
                
                Lock lock;
                int result;

                // nachfragen, ob im Service-Mode weiter gemacht werden
                // soll bzw. dieser wieder disable werden soll, befindet sich das System
                // noch im Service-Mode, er kann jedoch nur mit Admin-Rechten deaktiviert werden.
                if (serviceMode && hasAdminRights) {
                    // The lock is held only while the dialog is open, so queued dialogs from
                    // elsewhere don't overlap it; the finally releases it even if the dialog
                    // throws.
                    lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    try {
                        result = JOptionPane.showConfirmDialog(this,
                                NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.text"),
                                NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.serviceMode.title.text"),
                                JOptionPane.YES_NO_CANCEL_OPTION);
                    } finally {
                        lock.unlock();
                    }
                    
                    // YES turns verbose output and then service mode off on each active feature
                    // and continues. NO keeps service mode and continues. CANCEL or closing the
                    // dialog (CLOSED_OPTION) refuses the close.
                    if (JOptionPane.YES_OPTION == result) {
                        for (ServiceModeFeature feature : serviceModeFeature) {
                            if (feature.isServiceMode()) {
                                feature.setVerbose(false);
                                feature.setServiceMode(false);
                            }
                        }
                    } else if (JOptionPane.NO_OPTION != result) {
                        retValue = false;
                    }
                }
                
            }
                
            Collection<? extends SaveFeature> saveFeatures = lkp.lookupAll(SaveFeature.class);
            
            if (!saveFeatures.isEmpty()) {
                // The save question is asked even when the service-mode answer already refused the
                // close.
                boolean changed = false;
                
                for (SaveFeature feature : saveFeatures) {
                    if (feature.hasChanged()) {
                        changed = true;
                        break;
                    }
                }
                
                if (changed) {
                    Lock lock;
                    int result;

                    lock = DialogQueue.getInstance().getLock();
                    lock.lock();
                    try {
                        result = JOptionPane.showConfirmDialog(this,
                                NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.text"),
                                NbBundle.getMessage(CloseableTabbedPane.class, "CloseableTabbedPane.save.title.text"),
                                JOptionPane.YES_NO_CANCEL_OPTION);
                    } finally {
                        lock.unlock();
                    }
                    
                    // YES saves just the features that report changes, NO discards them, CANCEL or
                    // closing the dialog refuses the close.
                    if (JOptionPane.YES_OPTION == result) {
                        for (SaveFeature saveFeature : saveFeatures) {
                            if (saveFeature.hasChanged()) {
                                saveFeature.save();
                            }
                        }
                        
                    } else if (JOptionPane.NO_OPTION != result) {
                        retValue = false;
                    }
                }
            }
            
            // Closing runs on the default RequestProcessor, off the event thread. It is posted
            // after the dialogs above, and only if the close was not refused.
            if (model != null && retValue) {
                RequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        model.closeConnection();
                    }
                });
            }
            
            // Runs whatever retValue is, so DisconnectFeature items leave a TabPanel's lookup even
            // when the close is refused.
            if (component instanceof TabPanel) {
                final Collection<? extends DisconnectFeature> c = lkp.lookupAll(DisconnectFeature.class);
                
                for (DisconnectFeature cookie : c) {
                    ((TabPanel) component).removeLookupItem(cookie);
                }
            }
        }

        return retValue;
    }
    
    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        
        // ohne Reiter das Logo unten links zeichnen
        if (0 == getTabCount() && logo != null) {
            int height = getSize().height;
            // The icon's bottom edge sits 22 pixels above the pane's bottom: height 400 and icon
            // height 64 give y = 400 - 22 - 64 = 314.
            logo.paintIcon(this, g, 0, height - 22 - logo.getIconHeight());
        }
    }

}

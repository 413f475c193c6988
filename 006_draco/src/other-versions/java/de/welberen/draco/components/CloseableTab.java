/*
 * Tab header laid out in one GridBagLayout row as icon, title, change marker and close button. If
 * the tabbed component is a Lookup.Provider, the constructor subscribes to its lookup.
 * TabBlinkProvider results feed a TabBlinkSupport that also hears close-button clicks.
 * DisconnectFeature results and an optional SwitchDataModel "SwitchDataModel.connected" property
 * both switch the icon between connected and disconnected. SaveFeature results keep this tab
 * registered as the property listener of the current SaveFeature, so its "changed" events show or
 * clear "*". Close clicks and the popup menu from setActions are both handed to CloseButton.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.datamodel.SwitchDataModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Stellt den Reiter dar, inklusive Schließen-Button.
 * 
 */
public final class CloseableTab extends JPanel implements PropertyChangeListener {

    /**
     * Loaded once and shared by all tabs; the false argument asks ImageUtilities for the plain,
     * non-localized resource.
     */
    private static final ImageIcon DISCONNECTED =
            ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_disconnected.png", false);
    private static final ImageIcon CONNECTED =
            ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_connected.png", false);
    
    private final JLabel iconLabel;
    private final JLabel titleLabel;
    private final JLabel changedLabel;
    private final CloseButton closeButton;

    /**
     * Held in fields so each result, and the listener attached to it, stays reachable as long as
     * the tab exists.
     */
    private Lookup.Result<DisconnectFeature> disconnectLookupResult;
    private Lookup.Result<TabBlinkProvider> tabBlinkLookupResult;
    private Lookup.Result<SaveFeature> saveLookupResult;
    
    /**
     * The SaveFeature this tab is currently registered on, or null; the save listener below swaps
     * it and always unregisters the old one first.
     */
    private SaveFeature saveFeature;
    
    /**
     * The passed icon is only the starting icon; for lookup providers it is replaced once a
     * connection event arrives.
     */
    public CloseableTab(final Component component, final String title, final Icon icon) {
        super(new GridBagLayout());
        titleLabel = new JLabel(title);
        iconLabel = new JLabel(icon);
        changedLabel = new JLabel();
        closeButton = new CloseButton();

        // Components without a lookup get a static tab: no blinking, no icon updates, and the
        // change marker stays empty.
        if (component instanceof Lookup.Provider) {
            final Lookup lookup = ((Lookup.Provider) Lookup.Provider.class.cast(component)).getLookup();
            
                lookup.lookupAll(DisconnectFeature.class).size();
                // Tab blinken lassen, um Aufmerksamkeit auf sich zu ziehen
                tabBlinkLookupResult = lookup.lookupResult(TabBlinkProvider.class);
                // One TabBlinkSupport instance is registered twice: as lookup listener here and,
                // through addActionListener, on the close button.
                final TabBlinkSupport tabBlinkSupport = new TabBlinkSupport(tabBlinkLookupResult, titleLabel);
                tabBlinkLookupResult.addLookupListener(tabBlinkSupport);
                addActionListener(tabBlinkSupport);

                // Icon aktualisieren
                disconnectLookupResult = lookup.lookupResult(DisconnectFeature.class);
                disconnectLookupResult.addLookupListener(new LookupListener() {
                    @Override
                    public void resultChanged(LookupEvent le) {
                        // At least one DisconnectFeature in the lookup shows CONNECTED, none shows
                        // DISCONNECTED. It only runs on change events, not at construction.
                        iconLabel.setIcon(disconnectLookupResult.allInstances().isEmpty() ? DISCONNECTED : CONNECTED);
                    }
                });
                
                // Optional second icon source; when both this model and the DisconnectFeature
                // result fire, the later event decides the icon.
                final SwitchDataModel model = lookup.lookup(SwitchDataModel.class);
                
                if (model != null) {
                    model.addPropertyChangeListener("SwitchDataModel.connected", new PropertyChangeListener() {

                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            // Only Boolean.TRUE counts as connected; false, null or any other
                            // value shows DISCONNECTED.
                            iconLabel.setIcon(Boolean.TRUE.equals(evt.getNewValue()) ? CONNECTED : DISCONNECTED);
                        }
                    });
                }

                // * (changed) Label aktualisieren
                saveLookupResult = lookup.lookupResult(SaveFeature.class);
                
                saveLookupResult.addLookupListener(new LookupListener() {

                    @Override
                    public void resultChanged(LookupEvent le) {
                        if (saveLookupResult.allInstances().isEmpty()) {
                            if (null != saveFeature) {
                                saveFeature.removePropertyChangeListener(CloseableTab.this);
                                saveFeature = null;
                            }
                        }
                        else {
                            // Unregister before looking up again, so a feature that stays in the
                            // lookup is never registered twice.
                            if (null != saveFeature) {
                                saveFeature.removePropertyChangeListener(CloseableTab.this);
                            }
                            // Lookup.lookup yields a single instance, so with several SaveFeatures
                            // only that one drives the marker.
                            saveFeature = (SaveFeature) lookup.lookup(SaveFeature.class);
                            if (null != saveFeature) {
                                setChanged(saveFeature.hasChanged());
                                saveFeature.addPropertyChangeListener(CloseableTab.this);
                            } else {
                                setChanged(false);
                            }
                        }
                    }
                });
                // Lookup listeners fire only on later changes, so the SaveFeature already present
                // is attached and its state shown here.
                saveFeature = (SaveFeature) lookup.lookup(SaveFeature.class);
                if (null != saveFeature) {
                    setChanged(saveFeature.hasChanged());
                    saveFeature.addPropertyChangeListener(CloseableTab.this);
                }
        }

        // Transparent so the tab strip's background shows behind the labels.
        setOpaque(false);

        // Icon
        add(iconLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
                1, 1, 0f, 0f, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0,0,0,0), 0, 0));
        
        // Titel
        add(titleLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
                1, 1, 1f, 0f, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0,2,0,0), 0, 0));

        // Changed-Anzeige
        add(changedLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
                1, 1, 0f, 0f, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0,2,0,2), 0, 0));
        
        // CloseButton
        add(closeButton, new GridBagConstraints(GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
                1, 1, 0f, 0f, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0,0,0,0), 0, 0));
    }
    
    /**
     * A null entry in the list becomes a separator, so [a, null, b] gives a, separator, b. A null
     * or empty list removes the popup entirely.
     */
    public void setActions(final List<Action> actions) {
        if (null != actions && !actions.isEmpty()) {
            JPopupMenu popupMenu = new JPopupMenu();
            for (Action action : actions) {
                if (null == action) {
                    popupMenu.addSeparator();
                    continue;
                }
                
                popupMenu.add(action);
            }
            
            closeButton.setPopupMenu(popupMenu);
        }
        else {
            closeButton.setPopupMenu(null);
        }
    }
    
    public void setTitle(final String title) {
        titleLabel.setText(title);
    }
    
    public String getTitle() {
        return titleLabel.getText();
    }
    
    /**
     * Listeners go straight to the close button; CloseableTabbedPane adds one that removes the
     * tab's component.
     */
    public void addActionListener(final ActionListener listener) {
        closeButton.addActionListener(listener);
    }
    
    public void removeActionListener(final ActionListener listener) {
        closeButton.removeActionListener(listener);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Other property names are ignored; TRUE shows "*", false or null clears it.
        if ("changed".equals(evt.getPropertyName())) {
            setChanged(Boolean.TRUE.equals(evt.getNewValue()));
        }
    }
    
    private void setChanged(final boolean changed) {
        if (changed) {
            changedLabel.setText("*");
        }
        else {
            changedLabel.setText("");
        }
    }

}

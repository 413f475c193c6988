/*
 * A tab header panel that shows an icon, a title, a title extension, a "*" changed marker and a
 * close button in one row. When the wrapped component exposes a Lookup, the constructor subscribes
 * to it. DisconnectFeature instances and the SwitchDataModel "SwitchDataModel.connected" property
 * both swap the connected and disconnected icons. TabBlinkProvider results feed a TabBlinkSupport,
 * and the current SaveFeature's "changed" events drive the marker through propertyChange and
 * setChanged. Action listeners and popup actions are both attached to the close button.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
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

public final class CloseableTab extends JPanel implements PropertyChangeListener {

    /**
     * Both icons are loaded once and shared by every tab, and the listeners below switch between
     * them.
     */
    private static final ImageIcon DISCONNECTED = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_disconnected.png", false);
    private static final ImageIcon CONNECTED = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_connected.png", false);
    private final JLabel iconLabel;
    private final JLabel titleLabel;
    private final JLabel titleExtensionLabel;
    private final JLabel changedLabel;
    private final CloseButton closeButton;
    /**
     * The three lookup results are kept in fields so that they, and the listeners added to them,
     * stay referenced as long as the tab exists; they remain null when the component is not a
     * Lookup.Provider.
     */
    private Lookup.Result<DisconnectFeature> disconnectLookupResult;
    private Lookup.Result<TabBlinkProvider> tabBlinkLookupResult;
    private Lookup.Result<SaveFeature> saveLookupResult;
    /**
     * The SaveFeature this tab is currently registered with as a PropertyChangeListener. It must
     * be deregistered before it is replaced so that an old feature cannot keep updating the
     * marker.
     */
    private SaveFeature saveFeature;

    public CloseableTab(final Component component, final String title, final Icon icon) {
        super(new GridBagLayout());
        titleLabel = new JLabel(title);
        
        // This label reports a fixed 50 by 20 through getWidth and getHeight, whatever bounds the
        // layout actually gives it.
        titleExtensionLabel = new JLabel(" ") {

            @Override
            public int getWidth() {
                return 50;
            }

            @Override
            public int getHeight() {
                return 20;
            }
        };
        iconLabel = new JLabel(icon);
        changedLabel = new JLabel();
        closeButton = new CloseButton();
        // Components without a Lookup get a static tab: the icon passed in never changes and the
        // changed marker stays empty.
        if (component instanceof Lookup.Provider) {
            final Lookup lookup = Lookup.Provider.class.cast(component).getLookup();
            lookup.lookupAll(DisconnectFeature.class).size();
            // Support for tab blink
            tabBlinkLookupResult = lookup.lookupResult(TabBlinkProvider.class);
            // The same TabBlinkSupport listens to lookup changes and to the close button through
            // addActionListener, with the title label as its target.
            TabBlinkSupport tabBlinkSupport = new TabBlinkSupport(tabBlinkLookupResult, titleLabel);
            tabBlinkLookupResult.addLookupListener(tabBlinkSupport);
            addActionListener(tabBlinkSupport);
            
            disconnectLookupResult = lookup.lookupResult(DisconnectFeature.class);
            disconnectLookupResult.addLookupListener(new LookupListener() {
                @Override
                public void resultChanged(LookupEvent le) {
                    // Any DisconnectFeature present in the lookup means connected, and an empty
                    // result means disconnected. The icon passed to the constructor stays in place
                    // until this or the model listener fires.
                    iconLabel.setIcon(disconnectLookupResult.allInstances().isEmpty() ? DISCONNECTED : CONNECTED);
                }
            });
            final SwitchDataModel model = lookup.lookup(SwitchDataModel.class);
            if (model != null) {
                model.addPropertyChangeListener("SwitchDataModel.connected", new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Only a Boolean.TRUE new value shows connected; false, null or any other
                        // value shows disconnected.
                        iconLabel.setIcon(Boolean.TRUE.equals(evt.getNewValue()) ? CONNECTED : DISCONNECTED);
                    }
                });
            }
            saveLookupResult = lookup.lookupResult(SaveFeature.class);
            saveLookupResult.addLookupListener(new LookupListener() {
                @Override
                public void resultChanged(final LookupEvent le) {
                    // When the lookup result becomes empty, the tab only detaches from the old
                    // feature. When instances remain, it detaches from the old one first, re-looks
                    // up the current feature, syncs the marker from hasChanged and then registers
                    // again, so the tab is never registered with two features.
                    if (saveLookupResult.allInstances().isEmpty()) {
                        if (null != saveFeature) {
                            saveFeature.removePropertyChangeListener(CloseableTab.this);
                            saveFeature = null;
                        }
                    } else {
                        if (null != saveFeature) {
                            saveFeature.removePropertyChangeListener(CloseableTab.this);
                        }
                        saveFeature = lookup.lookup(SaveFeature.class);
                        if (null != saveFeature) {
                            setChanged(saveFeature.hasChanged());
                            saveFeature.addPropertyChangeListener(CloseableTab.this);
                        } else {
                            setChanged(false);
                        }
                    }
                }
            });
            // The lookup listener fires only on later changes, so the feature present at
            // construction time is picked up and synced here.
            saveFeature = lookup.lookup(SaveFeature.class);
            if (null != saveFeature) {
                setChanged(saveFeature.hasChanged());
                saveFeature.addPropertyChangeListener(CloseableTab.this);
            }
        }
        setOpaque(false);
        // initialize the gridbag
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH);
        add(iconLabel, gbcb.build());
        gbcb = new GridBagConstraintsBuilder().weightx(1.0).fill(GridBagConstraints.BOTH).insets(new Insets(0, 2, 0, 0));
        add(titleLabel, gbcb.build());
        gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH).insets(new Insets(0, 2, 0, 2));
        add(titleExtensionLabel, gbcb.build());
        gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH).insets(new Insets(0, 2, 0, 2));
        add(changedLabel, gbcb.build());
        gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH);
        add(closeButton, gbcb.build());            
    }

    /**
     * A null entry in the list becomes a separator in the close button's popup. A null or empty
     * list removes the popup altogether.
     */
    public void setActions(final List<Action> actions) {
        if (null == actions || actions.isEmpty()) {
            closeButton.setPopupMenu(null);
        } else {
            final JPopupMenu popupMenu = new JPopupMenu();
            for (Action action : actions) {
                if (null == action) {
                    popupMenu.addSeparator();
                } else {
                    popupMenu.add(action);
                }
            }
            closeButton.setPopupMenu(popupMenu);
        }
    }

    /**
     * Extends the title with an additional String.
     */
    public void setExtendedTitle(final String titleExtension) {
        titleExtensionLabel.setText(titleExtension);
    }
    
    /**
     * Returns the extended title.
     * @return Text shown behind the tab title.
     */
    public String getExtendedTitle() {
        return titleExtensionLabel.getText();
    }

    /**
     * Sets the tab title.
     *
     * @param title the title for the tab.
     */
    public void setTitle(final String title) {
        titleLabel.setText(title);
    }
    
    public String getTitle() {
        return titleLabel.getText();
    }
    
    /**
     * Listeners are attached to the close button, so they fire when that button is activated, not
     * on clicks elsewhere in the tab.
     */
    public void addActionListener(final ActionListener listener) {
        closeButton.addActionListener(listener);
    }
    
    public void removeActionListener(final ActionListener listener) {
        closeButton.removeActionListener(listener);
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        // Events for any other property name are ignored. A new value that is not Boolean.TRUE,
        // including null, clears the marker.
        if ("changed".equals(evt.getPropertyName())) {
            setChanged(Boolean.TRUE.equals(evt.getNewValue()));
        }
    }

    /**
     * The marker is "*" when changed and an empty string otherwise, so the label collapses to its
     * empty size.
     */
    private void setChanged(boolean changed) {
        if (changed) {
            changedLabel.setText("*");
        } else {
            changedLabel.setText("");
        }
    }

}

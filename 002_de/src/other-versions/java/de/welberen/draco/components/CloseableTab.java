/*
 * Builds the header component of a tab: a status icon, a title label that can be swapped for an
 * inline text editor, a title extension, a "*" unsaved marker and, unless the component declines
 * it, a close button. When the tab's component is a Lookup.Provider, listeners on its lookup keep
 * the header current. DisconnectFeature results and the SwitchDataModel connected property drive
 * the red or green icon, and a tracked SaveFeature drives the marker. Optional ConfigModeFeature
 * tracking gates both the close button and title editing. Committed title edits fire
 * PROPERTY_TITLE, which the tab forwards to a component that implements TitleChangedListener.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.CloseableFeature;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.feature.SaveFeature;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.datamodel.SwitchDataModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class CloseableTab extends JPanel implements PropertyChangeListener {

    public static final String PROPERTY_TITLE = "CloseableTab.Title"; // NOI18N
    private static final ImageIcon DISCONNECTED = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/led_red.png", false); // NOI18N
    private static final ImageIcon CONNECTED = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/led_green.png", false); // NOI18N
    private final JLabel iconLabel;
    private final JLabel lbltitle;
    private final JLabel titleExtensionLabel;
    private final JLabel changedLabel;
    private CloseButton closeButton;
    private final JPanel titleWrapperPanel;
    private final JTextField tfTitle;
    /**
     * The lookup results are kept in fields so they, and the listeners attached to them, stay
     * reachable for as long as the tab.
     */
    private Lookup.Result<DisconnectFeature> disconnectLookupResult;
    private Lookup.Result<TabBlinkProvider> tabBlinkLookupResult;
    private Lookup.Result<SaveFeature> saveLookupResult;
    private Lookup.Result<ConfigModeFeature> configModeFeatureResult;
    private SaveFeature saveFeature;
    private boolean editable = false;
    /**
     * When false, neither connection source changes the status icon any more, so whatever icon is
     * showing stays.
     */
    private boolean iconEnabled = true;

    public CloseableTab(Component component, String title, Icon icon) {
        this(component, title, icon, false);
    }
    
    public CloseableTab(Component component, String title, Icon icon, boolean isConfigModeFeatureSupported) {
        super(new GridBagLayout());

        titleWrapperPanel = new JPanel(new GridLayout());
        titleWrapperPanel.setOpaque(false);

        tfTitle = new JTextField();
        // Pressing Enter in the editor commits the edit and shows the label again.
        tfTitle.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setEditorVisibile(false);
            }
        });
        // Losing focus commits the edit the same way, so clicking elsewhere also ends editing.
        tfTitle.addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                setEditorVisibile(false);
            }
        });

        lbltitle = new JLabel(title);
        titleWrapperPanel.add(lbltitle);

        titleExtensionLabel = new JLabel(" ") {
        };

        iconLabel = new JLabel(icon);
        changedLabel = new JLabel();

        // A close button is made by default; only a CloseableFeature component can turn it off
        // through isCloseable.
        boolean supportsCloseButton = true;
        if (component instanceof CloseableFeature) {
            supportsCloseButton = ((CloseableFeature) component).isCloseable();
        }

        if (supportsCloseButton) {
            closeButton = new CloseButton() {

                @Override
                public boolean isEnabled() {
                    return isConfigModeEnabled();
                }

            };
        }

        if (component instanceof Lookup.Provider) {
            final Lookup lookup = Lookup.Provider.class.cast(component).getLookup();

            lookup.lookupAll(DisconnectFeature.class);
            
            tabBlinkLookupResult = lookup.lookupResult(TabBlinkProvider.class);
            // The blink support is registered both on the TabBlinkProvider lookup result and as a
            // close-button action listener; the latter only when a close button exists.
            TabBlinkSupport tabBlinkSupport = new TabBlinkSupport(tabBlinkLookupResult, lbltitle);
            tabBlinkLookupResult.addLookupListener(tabBlinkSupport);
            this.addActionListener(tabBlinkSupport);

            disconnectLookupResult = lookup.lookupResult(DisconnectFeature.class);
            disconnectLookupResult.addLookupListener(new LookupListener() {

                @Override
                public void resultChanged(LookupEvent le) {
                    if(iconEnabled){
                        // The icon turns red when no DisconnectFeature instance is present and
                        // green otherwise. It only changes when the result changes, so until then
                        // the icon passed in is shown.
                        iconLabel.setIcon(disconnectLookupResult.allInstances().isEmpty()? DISCONNECTED : CONNECTED);
                    }
                }
                
            });

            // Without this, configModeFeatureResult stays null, and isConfigModeEnabled treats the
            // tab as always in config mode.
            if (isConfigModeFeatureSupported) {
                configModeFeatureResult = lookup.lookupResult(ConfigModeFeature.class);
            }
            final SwitchDataModel model = lookup.lookup(SwitchDataModel.class);
            if (model != null) {
                model.addPropertyChangeListener("SwitchDataModel.connected", new PropertyChangeListener() {

                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        if(iconEnabled){
                            // Only Boolean.TRUE counts as connected; false or null shows the red
                            // icon. This listener and the lookup listener write the same label, so
                            // the later event wins.
                            iconLabel.setIcon(Boolean.TRUE.equals(evt.getNewValue()) ? CONNECTED : DISCONNECTED);
                        }
                    }
                });
            }
            
            saveLookupResult = lookup.lookupResult(SaveFeature.class);
            saveLookupResult.addLookupListener(new LookupListener() {

                @Override
                public void resultChanged(LookupEvent le) {
                    // The old SaveFeature is always detached before another is attached, so the
                    // tab never listens to two at once. An empty result clears the reference
                    // without touching the marker.
                    if(saveLookupResult.allInstances().isEmpty()){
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
            // Lookup listeners only report later changes, so the current SaveFeature is attached,
            // and its state shown, once here.
            saveFeature = lookup.lookup(SaveFeature.class);
            if (null != saveFeature) {
                setChanged(saveFeature.hasChanged());
                saveFeature.addPropertyChangeListener(CloseableTab.this);
            }
        }

        addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Relays committed title edits to the tab's component, which gets the new title as
                // a String.
                if (CloseableTab.PROPERTY_TITLE.equals(evt.getPropertyName()) && component instanceof TitleChangedListener) {
                    ((TitleChangedListener) component).titleChanged(String.class.cast(evt.getNewValue()));
                }
            }
        });

        setOpaque(false);

        // The parts are added in this order: icon, title, extension, marker and close button.
        // Title and extension share the spare width through weightx 1.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH);
        add(iconLabel, gbcb.build());
        gbcb = new GridBagConstraintsBuilder().weightx(1).fill(GridBagConstraints.BOTH).insets(new Insets(0, 2, 0, 0));
        add(titleWrapperPanel, gbcb.build());
        gbcb = new GridBagConstraintsBuilder().weightx(1).fill(GridBagConstraints.BOTH).insets(new Insets(0, 2, 0, 2));
        add(titleExtensionLabel, gbcb.build());
        gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH).insets(new Insets(0, 2, 0, 2));
        add(changedLabel, gbcb.build());
        if (closeButton != null) {
            gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH);
            add(closeButton, gbcb.build());
        }
    }
    
    public void setIconEnabled(boolean enabled){
        this.iconEnabled = enabled;
    }

    private boolean isConfigModeEnabled() {
        // With tracking on, config mode needs at least one ConfigModeFeature, and only the first
        // instance's isEnabled counts. An empty result means disabled.
        return configModeFeatureResult == null || (!configModeFeatureResult.allInstances().isEmpty() && configModeFeatureResult.allInstances().iterator().next().isEnabled());
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * The editor opens only when editable and in config mode; otherwise a call with true does
     * nothing. A call with false copies the field's text into the label and fires
     * PROPERTY_TITLE.
     */
    public void setEditorVisibile(boolean visible) {
        if (visible) {
            if (editable && isConfigModeEnabled()) {
                // The editor starts with the current title, fully selected, so typing replaces it.
                tfTitle.setText(lbltitle.getText());
                titleWrapperPanel.removeAll();
                titleWrapperPanel.add(tfTitle);
                tfTitle.requestFocus();
                tfTitle.selectAll();
            }
        } else {
            final String oldValue = lbltitle.getText();
            lbltitle.setText(tfTitle.getText());
            titleWrapperPanel.removeAll();
            titleWrapperPanel.add(lbltitle);
            // No event is sent when the old and new titles are equal, so an unchanged title does
            // not reach TitleChangedListener.
            firePropertyChange(PROPERTY_TITLE, oldValue, lbltitle.getText());
        }
        repaint();
    }
    
    /**
     * Null entries become separators. A null or empty list removes the popup, and tabs without a
     * close button ignore the call.
     */
    public void setActions(final List<Action> actions) {
        if (closeButton != null) {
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
    }
    
    public void setExtendedTitle(String titleExtension) {
        titleExtensionLabel.setText(titleExtension);
    }
    
    public String getExtendedTitle() {
        return titleExtensionLabel.getText();
    }
    
    public void setTitle(String title) {
        lbltitle.setText(title);
    }
    
    public String getTitle() {
        return lbltitle.getText();
    }
    
    /**
     * Listeners are attached to the close button, so they hear close clicks. For a tab without a
     * close button the call does nothing.
     */
    public void addActionListener(ActionListener listener) {
        if (closeButton != null) {
            closeButton.addActionListener(listener);
        }
    }

    public void removeActionListener(ActionListener listener) {
        if (closeButton != null) {
            closeButton.removeActionListener(listener);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Reacts to the "changed" property of the tracked SaveFeature; only Boolean.TRUE shows the
        // "*" marker.
        if ("changed".equals(evt.getPropertyName())) {
            setChanged(Boolean.TRUE.equals(evt.getNewValue()));
        }
    }

    private void setChanged(final boolean changed) {
        if (changed) {
            changedLabel.setText("*");
        } else {
            changedLabel.setText("");
        }
    }

    /**
     * Implemented by a tab's component to receive the new title after an inline edit is committed.
     */
    public static interface TitleChangedListener extends EventListener {

        void titleChanged(String title);
    }
}

/*
 * Builds the header shown on a tab: a connection LED, a title that can be edited in place, a title
 * extension, a "*" changed marker and a close button. When the wrapped component is a
 * Lookup.Provider, listeners on its lookup drive the LED from DisconnectFeature instances and the
 * model's "SwitchDataModel.connected" property. The same lookup drives the marker from the current
 * SaveFeature's "changed" property and the close button's enabled state from ConfigModeFeature.
 * Title edits swap the label for a text field and back, and are then reported as PROPERTY_TITLE.
 * That event is passed on to the component when it implements TitleChangedListener.
 */
package de.welberen.draco.components;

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
	public static final String PROPERTY_TITLE = "CloseableTab.Title";

	/**
	 * Both LED icons are loaded once and shared by every tab.
	 */
	private static final ImageIcon DISCONNECTED = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_red.png", false);
	private static final ImageIcon CONNECTED = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/led_green.png", false);
	
	private final JLabel iconLabel;
	private final JLabel lbltitle;
  private final JLabel titleExtensionLabel;
  private final JLabel changedLabel;
	private final CloseButton closeButton;
	private final JPanel titleWrapperPanel;
	private final JTextField tfTitle;
	/**
	 * The lookup results are kept in fields so they stay referenced, and their listeners keep
	 * firing, for as long as the tab lives.
	 */
	private Lookup.Result<DisconnectFeature> disconnectLookupResult;
	private Lookup.Result<TabBlinkProvider> tabBlinkLookupResult;
	private Lookup.Result<SaveFeature> saveLookupResult;
	private Lookup.Result<ConfigModeFeature> configModeFeatureResult;
	/**
	 * The SaveFeature this tab is currently registered with as a listener; it is swapped when the
	 * lookup changes.
	 */
	private SaveFeature saveFeature;
	/**
	 * Editing starts switched off, so setEditorVisibile(true) does nothing until setEditable(true)
	 * is called.
	 */
	private boolean editable = false;
	private boolean iconEnabled = true;

	/**
	 * Without config-mode support the close button counts as always enabled.
	 */
	public CloseableTab(Component component, String title, Icon icon) {
		this(component, title, icon, false);
	}

	public CloseableTab(Component component, String title, Icon icon, boolean isConfigModeFeatureSupported) {
		super(new GridBagLayout());

		titleWrapperPanel = new JPanel(new GridLayout());
		titleWrapperPanel.setOpaque(false);
		tfTitle = new JTextField();
		// Pressing Enter commits the edited title.
		tfTitle.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setEditorVisibile(false);
			}
		});
		// Leaving the field also commits, so an edit is never left half open.
		tfTitle.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				setEditorVisibile(false);
			}
		});
		lbltitle = new JLabel(title);
		titleWrapperPanel.add(lbltitle);
    titleExtensionLabel = new JLabel(" "){
    };
		iconLabel = new JLabel(icon);
    changedLabel = new JLabel();
		// The enabled state is computed on each query rather than stored, so the button follows
		// config mode without a listener of its own.
		closeButton = new CloseButton() {
			@Override
			public boolean isEnabled() {
				return isConfigModeEnabled();
			}
		};

		// All lookup wiring depends on this check; other components keep the icon they were given
		// and never show the marker.
		if(component instanceof Lookup.Provider) {
			Lookup lookup = Lookup.Provider.class.cast(component).getLookup();
			
			lookup.lookupAll(DisconnectFeature.class).size();
			
			tabBlinkLookupResult = lookup.lookupResult(TabBlinkProvider.class);
			// TabBlinkSupport is registered both for lookup changes and, through
			// addActionListener, for close-button clicks.
			TabBlinkSupport tabBlinkSupport = new TabBlinkSupport(tabBlinkLookupResult, lbltitle);
			tabBlinkLookupResult.addLookupListener(tabBlinkSupport);
			addActionListener(tabBlinkSupport);
			
			disconnectLookupResult = lookup.lookupResult(DisconnectFeature.class);
			// Green while at least one DisconnectFeature is in the lookup, red when none is. Until
			// the first change the icon passed to the constructor stays.
			disconnectLookupResult.addLookupListener(new LookupListener() {
				@Override
				public void resultChanged(LookupEvent le) {
					if (iconEnabled) {
						iconLabel.setIcon(disconnectLookupResult.allInstances().isEmpty() ? DISCONNECTED : CONNECTED);
					}
				}
			});
			
			// Otherwise the field stays null and isConfigModeEnabled treats the tab as always in
			// config mode.
			if (isConfigModeFeatureSupported) {
				configModeFeatureResult = lookup.lookupResult(ConfigModeFeature.class);
			}

			SwitchDataModel model = lookup.lookup(SwitchDataModel.class);
			if(model != null) {
				// This is a second source for the LED; whichever event comes last sets the icon.
				model.addPropertyChangeListener("SwitchDataModel.connected", new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (iconEnabled) {
							iconLabel.setIcon(Boolean.TRUE.equals(evt.getNewValue()) ? CONNECTED : DISCONNECTED);
						}
					}
				});
			}
			
			saveLookupResult = lookup.lookupResult(SaveFeature.class);
			// On each lookup change the tab detaches from the previous SaveFeature before
			// attaching to the current first one, so it is never registered twice.
			saveLookupResult.addLookupListener(new LookupListener() {
        @Override
        public void resultChanged(LookupEvent le) {
          if (saveLookupResult.allInstances().isEmpty()) {
            if (null != saveFeature) {
              saveFeature.removePropertyChangeListener(CloseableTab.this);
              saveFeature = null;
            }
          } else {
            if (null != saveFeature) {
              saveFeature.removePropertyChangeListener(CloseableTab.this);
            }
            // lookup() returns the first instance or null; with null the marker is cleared.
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
			// Initial attach, since the lookup listener only reacts to later changes.
			saveFeature = lookup.lookup(SaveFeature.class);
			if (null != saveFeature) {
				setChanged(saveFeature.hasChanged());
				saveFeature.addPropertyChangeListener(CloseableTab.this);
			}
		}
		
		// Only titles committed through setEditorVisibile(false) fire PROPERTY_TITLE; setTitle
		// sets the label silently, so those titles are not passed on.
		addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (PROPERTY_TITLE.equals(evt.getPropertyName())
						&& component instanceof TitleChangedListener) {
					((TitleChangedListener) component).titleChanged(String.class.cast(evt.getNewValue()));
				}
			}
		});

		setOpaque(false);

		// Cells are added in this order: icon, title, extension, marker, close button. Only the
		// title and the extension get weightx 1.0, so they share the spare width.
		GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH);
		
		add(iconLabel, gbcb.build());

		gbcb = new GridBagConstraintsBuilder().weightx(1.0).fill(GridBagConstraints.BOTH).insets(new Insets(0, 2, 0, 0));
		add(titleWrapperPanel, gbcb.build());
    gbcb = new GridBagConstraintsBuilder().weightx(1.0).fill(GridBagConstraints.BOTH).insets(new Insets(0, 2, 0, 2));
    add(titleExtensionLabel, gbcb.build());
    gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH).insets(new Insets(0, 2, 0, 2));
    add(changedLabel, gbcb.build());
    gbcb = new GridBagConstraintsBuilder().fill(GridBagConstraints.BOTH);
		add(closeButton, gbcb.build());
	}

	/**
	 * With false the connection LED keeps its icon; connection changes no longer replace it.
	 */
	public void setIconEnabled(boolean enabled) {
		this.iconEnabled = enabled;
	}

	/**
	 * With false the close button is hidden, so the tab cannot be closed from its header.
	 */
	public void setCloseable(boolean closeable) {
		closeButton.setVisible(closeable);
	}

	/**
	 * Without config-mode support always true. Otherwise true only when a ConfigModeFeature is in
	 * the lookup and the first one is enabled.
	 */
	private boolean isConfigModeEnabled() {
		return configModeFeatureResult == null || (!configModeFeatureResult.allInstances().isEmpty() && configModeFeatureResult.allInstances().iterator().next().isEnabled());
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Showing the editor only takes effect when the tab is editable and in config mode.
	 * A call with false restores the label from the text field and reports PROPERTY_TITLE. No event follows when
	 * the old and new titles are equal.
	 */
	public void setEditorVisibile(boolean visible) {
		if (visible) {
			// Outside config mode the editor stays closed.
			if (editable && isConfigModeEnabled()) {
				// The label text seeds the field, the field replaces the label, and select-all
				// lets typing overwrite the whole title.
				tfTitle.setText(lbltitle.getText());
				titleWrapperPanel.removeAll();
				titleWrapperPanel.add(tfTitle);
				tfTitle.requestFocus();
				tfTitle.selectAll();
			}
		} else {
      // The old title is read before the label is overwritten, so the event carries both values.
      String oldValue = lbltitle.getText();
			lbltitle.setText(tfTitle.getText());
			titleWrapperPanel.removeAll();
			titleWrapperPanel.add(lbltitle);
      firePropertyChange(PROPERTY_TITLE, oldValue, lbltitle.getText());
		}
		// Swapping children alone does not redraw the header.
		CloseableTab.this.repaint();
	}

	public void setActions(List<Action> actions) {
		// Null or empty removes the popup from the close button.
		if (null == actions || actions.isEmpty()) {
			closeButton.setPopupMenu(null);
		} else {
			JPopupMenu popupMenu = new JPopupMenu();
			for (Action action : actions) {
				// A null entry becomes a separator; for example [a, null, b] gives a, separator,
				// b.
				if (null == action) {
					popupMenu.addSeparator();
				} else {
					popupMenu.add(action);
				}
			}
			closeButton.setPopupMenu(popupMenu);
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
	 * Listeners are attached to the close button, so "action" here means a click on close.
	 */
	public void addActionListener(ActionListener listener) {
		closeButton.addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener) {
		closeButton.removeActionListener(listener);
	}

  /**
   * Only "changed" is handled; any new value other than Boolean.TRUE clears the marker.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if ("changed".equals(evt.getPropertyName())) {
      setChanged(Boolean.TRUE.equals(evt.getNewValue()));
    }
  }

  private void setChanged(boolean changed) {
    if (changed) {
      changedLabel.setText("*");
    } else {
      changedLabel.setText("");
    }
  }
  
  /**
   * Implemented by tab content that wants titles edited in the header.
   */
  public interface TitleChangedListener extends EventListener {

    public void titleChanged(String title);
  }
}

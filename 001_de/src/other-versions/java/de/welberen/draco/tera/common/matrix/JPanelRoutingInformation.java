/*
 * Builds a white Swing panel with a titled separator above three stacked checkboxes for
 * redundancy, video routing and USB HID routing. Each checkbox listener republishes its new state
 * as a property change event on this panel, under that checkbox's own key. The redundancy checkbox
 * also tells the owning View to show or hide redundancy. The View reference is cleared when the
 * panel leaves the component hierarchy and restored when it is added again.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.ComponentFactory;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;

public class JPanelRoutingInformation extends JPanel {

    public static final String PROPERTY_REDUNDANCY = "JPanelRoutingInformation.redundancy";
    public static final String PROPERTY_ROUTING_VIDEO = "JPanelRoutingInformation.routing.video";
    public static final String PROPERTY_ROUTING_USBHID = "JPanelRoutingInformation.routing.usbhid";
    /**
     * The View that redundancy toggles are forwarded to; it is cleared in removeNotify and reset
     * from initialParentPanel in addNotify.
     */
    private View parentPanel;
    /**
     * Kept final so that addNotify can restore the View after a remove and re-add cycle.
     */
    private final View initialParentPanel;
    private JCheckBox chkRedundancy;
    private JCheckBox chkVideo;
    private JCheckBox chkUsbHid;

    public JPanelRoutingInformation(final View parentPanel, final LookupModifiable lm) {
        super(new VerticalLayout());
        this.parentPanel = parentPanel;
        this.initialParentPanel = parentPanel;
        initComponents();
    }

    /**
     * The separator is added first so that the vertical layout places it above the checkboxes,
     * with redundancy above the two routing options.
     */
    private void initComponents() {
        final JPanel p = ComponentFactory.createTitledSeparator(Bundle.JPanelRoutingInformation_title(), UIManager.getFont("controlFont"), Color.DARK_GRAY, UIManager.getColor("titleBackground"), false);
        add(p);
        
        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        setBackground(Color.WHITE);
        
        createRedundancyComponent();
        createRoutingComponent();
    }

    /**
     * setSelected fires an item event only when the state actually changes, so passing the current
     * value sends no property change.
     */
    public void setRedundancySelected(final boolean enabled) {
        // model selected property by this value
        chkRedundancy.setSelected(enabled);
    }
    
    public void setRoutingVideoSelected(final boolean enabled) {
        // model selected property by this value
        chkVideo.setSelected(enabled);
    }
    
    /**
     * Drives the USB HID checkbox, whose listener fires PROPERTY_ROUTING_USBHID.
     */
    public void setUsbHidVideoSelected(final boolean enabled) {
        // model selected property by this value
        chkUsbHid.setSelected(enabled);
    }
    
    private void createRedundancyComponent() {
        chkRedundancy = new JCheckBox(Bundle.JPanelRoutingInformation_redundancy()) {
            // updateUI runs on look-and-feel changes and resets the font, so the control font is
            // set again afterwards.
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkRedundancy.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                final boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                parentPanel.setRedundancyVisible(e.getStateChange() == ItemEvent.SELECTED);
                // Passing !isSelected as the old value keeps old and new different, so
                // firePropertyChange never drops the event. For example, ticking the box fires
                // false then true.
                firePropertyChange(PROPERTY_REDUNDANCY, !isSelected, isSelected);
            }
        });
        chkRedundancy.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
        add(chkRedundancy);
    }
    
    private void createRoutingComponent() {
        chkVideo = new JCheckBox(Bundle.JPanelRoutingInformation_routing_video()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkVideo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                final boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                firePropertyChange(PROPERTY_ROUTING_VIDEO, !isSelected, isSelected);
            }
        });
        chkVideo.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        add(chkVideo);

        chkUsbHid = new JCheckBox(Bundle.JPanelRoutingInformation_routing_hid()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkUsbHid.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                final boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                // This follows the same old and new value scheme as the redundancy and video
                // listeners.
                firePropertyChange(PROPERTY_ROUTING_USBHID, !isSelected, isSelected);
            }
        });
        chkUsbHid.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        add(chkUsbHid);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Restores the View when the panel is added to a hierarchy again.
        parentPanel = initialParentPanel;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Releases the View reference while the panel is detached.
        parentPanel = null;
    }
}

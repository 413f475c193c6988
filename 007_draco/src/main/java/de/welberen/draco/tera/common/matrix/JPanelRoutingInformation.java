/*
 * Side panel with a titled separator and three checkboxes: redundancy, video routing and USB HID
 * routing. Each checkbox change is re-fired as a property change of this panel under its
 * PROPERTY_* name, so listeners attach to the panel rather than to the boxes. The redundancy box
 * also calls setRedundancyVisible on the parent View. The public setters change the boxes
 * programmatically and go through the same listeners. The parent reference is dropped in
 * removeNotify and restored in addNotify.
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
     * Current parent view; null while the panel is outside the component hierarchy.
     */
    private View parentPanel;
    /**
     * Constructor value kept so that addNotify can restore parentPanel.
     */
    private final View initialParentPanel;
    private JCheckBox chkRedundancy;
    private JCheckBox chkVideo;
    private JCheckBox chkUsbHid;

    public JPanelRoutingInformation(View parentPanel, LookupModifiable lm) {
        super(new VerticalLayout());
        this.parentPanel = parentPanel;
        this.initialParentPanel = parentPanel;
        initComponents();
    }

    private void initComponents() {
        JPanel p = ComponentFactory.createTitledSeparator(
                Bundle.JPanelRoutingInformation_title(),
                UIManager.getFont("controlFont"),
                UIManager.getColor("TitledBorder.titleColor"),
                UIManager.getColor("TaskPane.panelBackground"),
                false);
        add(p);
        // 5 px gap below the last checkbox.
        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        setBackground(Color.WHITE);
        createRedundancyComponent();
        createRoutingComponent();
    }

    /**
     * JCheckBox.setSelected fires the item listener when the state changes. This setter therefore
     * also fires PROPERTY_REDUNDANCY and updates the parent's redundancy visibility. Setting the
     * current state fires nothing.
     */
    public void setRedundancySelected(boolean enabled) {
        chkRedundancy.setSelected(enabled);
    }

    /**
     * Also fires PROPERTY_ROUTING_VIDEO through the item listener when the state changes.
     */
    public void setRoutingVideoSelected(boolean enabled) {
        chkVideo.setSelected(enabled);
    }

    /**
     * Drives the USB HID box and fires PROPERTY_ROUTING_USBHID when its state changes.
     */
    public void setUsbHidVideoSelected(boolean enabled) {
        chkUsbHid.setSelected(enabled);
    }

    private void createRedundancyComponent() {
        // updateUI runs during construction and after each look-and-feel change, and it resets the
        // font from the look-and-feel. Reapplying controlFont there keeps the font stable.
        chkRedundancy = new JCheckBox(Bundle.JPanelRoutingInformation_redundancy()) {
            @Override
            public void updateUI() {
                super.updateUI();
                setFont(UIManager.getFont("controlFont"));
            }
        };
        chkRedundancy.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isSelected = (e.getStateChange() == ItemEvent.SELECTED);
                // Shows or hides redundancy on the parent view in step with the box.
                parentPanel.setRedundancyVisible(e.getStateChange() == ItemEvent.SELECTED ? true : false);
                // The old value is the negation of the new one, so every toggle fires; for
                // example, ticking the box sends false then true.
                firePropertyChange(PROPERTY_REDUNDANCY, !isSelected, isSelected);
            }
        });

        // A 4 px top inset separates the first box from the title separator; the routing boxes use
        // 0.
        chkRedundancy.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
        add(chkRedundancy);
    }

    private void createRoutingComponent() {
        chkVideo = new JCheckBox(Bundle.JPanelRoutingInformation_routing_video()) {
            @Override
            public void updateUI() {
                super.updateUI();
                this.setFont(UIManager.getFont("controlFont"));
            }
        };
        chkVideo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isSelected = (e.getStateChange() == ItemEvent.SELECTED);
                firePropertyChange(PROPERTY_ROUTING_VIDEO, !isSelected, isSelected);
            }
        });
        chkVideo.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        add(chkVideo);

        chkUsbHid = new JCheckBox(Bundle.JPanelRoutingInformation_routing_hid()) {
            @Override
            public void updateUI() {
                super.updateUI();
                this.setFont(UIManager.getFont("controlFont"));
            }
        };
        chkUsbHid.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isSelected = (e.getStateChange() == ItemEvent.SELECTED);
                firePropertyChange(PROPERTY_ROUTING_USBHID, !isSelected, isSelected);
            }
        });
        chkUsbHid.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        add(chkUsbHid);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Restores the reference that removeNotify cleared, so the redundancy listener reaches the
        // view again after the panel is re-added.
        parentPanel = initialParentPanel;
    }

    /**
     * Clears the parent view reference when the panel leaves the component hierarchy, and
     * addNotify sets it again. Only the redundancy listener uses that reference.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        parentPanel = null;
    }

}

/*
 * A Swing panel with a titled separator and three check boxes: redundancy, video routing and USB
 * HID routing. Each box's item listener turns a change in its state into a boolean property change
 * on this panel, under one of the three public property names. The redundancy box also tells the
 * parent view whether redundancy should be visible. The parent view reference is dropped in
 * removeNotify and restored from the constructor's value in addNotify.
 */
package de.welberen.draco.tera.common.matrix;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.ComponentFactory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;

public class JPanelRoutingInformation extends JPanel {

    /**
     * Listeners added to this panel get these names with Boolean old and new values, and the old
     * value is always the negation of the new one.
     */
    public static final String PROPERTY_REDUNDANCY = "JPanelRoutingInformation.redundancy";
    public static final String PROPERTY_ROUTING_VIDEO = "JPanelRoutingInformation.routing.video";
    public static final String PROPERTY_ROUTING_USBHID = "JPanelRoutingInformation.routing.usbhid";

    /**
     * Cleared in removeNotify and set again in addNotify; the redundancy listener dereferences it.
     */
    private View parentPanel;
    /**
     * The constructor's view is kept here so addNotify can restore parentPanel after the panel is
     * detached and added again.
     */
    private final View initialParentPanel;

    private JCheckBox chkRedundancy;
    private JCheckBox chkVideo;
    private JCheckBox chkUsbHid;

    /**
     * Creates a new instance of JPanelRoutingInformation
     *
     * @param parentPanel the view notified about redundancy visibility changes
     * @param lm the lookup
     */
    public JPanelRoutingInformation(View parentPanel, LookupModifiable lm) {
        // VerticalLayout stacks children in the order they are added.
        super(new VerticalLayout());
        this.parentPanel = parentPanel;
        this.initialParentPanel = parentPanel;
        initComponents();
    }

    private void initComponents() {
        final JPanel p = ComponentFactory.createTitledSeparator(
                Bundle.JPanelRoutingInformation_title(),
                UIManager.getFont("ControlFont"),
                UIManager.getColor("Component.titleForeground"),
                UIManager.getColor("Component.titleBackground"),
                false);
        add(p);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
        setBackground(UIManager.getColor("TaskPane.panelBackground"));
        // build components...
        createRedundancyComponent();
        createRoutingComponent();
    }

    /**
     * The button model fires an ItemEvent only when the state actually changes, so calling this
     * with the current state notifies no one. A real change reaches the item listener, which
     * notifies the parent view and fires PROPERTY_REDUNDANCY.
     */
    public void setRedundancySelected(boolean enabled) {
        chkRedundancy.setSelected(enabled);
    }

    public void setRoutingVideoSelected(boolean enabled) {
        chkVideo.setSelected(enabled);
    }

    public void setUsbHidVideoSelected(boolean enabled) {
        chkUsbHid.setSelected(enabled);
    }

    private void createRedundancyComponent() {
        // JCheckBox's constructor calls updateUI, and so does a look-and-feel switch, so the
        // foreground and font are set at creation and set again after each switch.
        chkRedundancy = new JCheckBox(Bundle.JPanelRoutingInformation_redundancy()) {

            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("Component.buttonPanelForeground"));
                setFont(UIManager.getFont("ControlFont"));
            }

        };
        chkRedundancy.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                // The parent view is updated before property listeners hear of the change.
                parentPanel.setRedundancyVisible(e.getStateChange() == ItemEvent.SELECTED);
                // Ticking the box gives SELECTED, so isSelected is true and the event fires with
                // old false and new true. Unticking fires true to false.
                firePropertyChange(PROPERTY_REDUNDANCY, !isSelected, isSelected);
            }

        });
        // Only the first box gets a 4 px top inset, which leaves a gap below the separator.
        chkRedundancy.setBorder(BorderFactory.createEmptyBorder(4, 3, 0, 0));
        add(chkRedundancy);
    }

    private void createRoutingComponent() {
        chkVideo = new JCheckBox(Bundle.JPanelRoutingInformation_routing_video()) {

            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("Component.buttonPanelForeground"));
                setFont(UIManager.getFont("ControlFont"));
            }

        };
        chkVideo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                // The routing boxes only fire a property change and do not call the parent view.
                firePropertyChange(PROPERTY_ROUTING_VIDEO, !isSelected, isSelected);
            }

        });
        chkVideo.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        add(chkVideo);

        chkUsbHid = new JCheckBox(Bundle.JPanelRoutingInformation_routing_hid()) {

            @Override
            public void updateUI() {
                super.updateUI();
                setForeground(UIManager.getColor("Component.buttonPanelForeground"));
                setFont(UIManager.getFont("ControlFont"));
            }

        };
        chkUsbHid.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                boolean isSelected = e.getStateChange() == ItemEvent.SELECTED;
                firePropertyChange(PROPERTY_ROUTING_USBHID, !isSelected, isSelected);
            }

        });
        chkUsbHid.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        add(chkUsbHid);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Reattaching restores the view the panel was built with.
        parentPanel = initialParentPanel;
    }

    @Override
    public void removeNotify() {
        super.removeNotify();

        // This is cleared after the superclass has finished its own removal work.
        parentPanel = null;
    }
}

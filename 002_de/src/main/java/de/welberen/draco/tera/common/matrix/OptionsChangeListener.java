/*
 * Keeps the option panel, the routing panel and the matrix panel in step through property change
 * events. Showing port numbers and redundancy exclude each other, and the two routing flags switch
 * video and USB HID tracing on the matrix panel.
 */
package de.welberen.draco.tera.common.matrix;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class OptionsChangeListener implements PropertyChangeListener {

    private final AbstractMatrixPanel matrixPanel;
    private final JPanelOption option;
    private final JPanelRoutingInformation routing;

    OptionsChangeListener(AbstractMatrixPanel matrixPanel, JPanelOption option, JPanelRoutingInformation routing) {
        this.matrixPanel = matrixPanel;
        this.option = option;
        this.routing = routing;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Names are matched exactly and others are ignored; each handled event's new value must be
        // a non-null Boolean, or the cast or its unboxing fails.
        switch (evt.getPropertyName()) {
            // PortNumbers <-> Redundancy
            case "JPanelOption.portnumbers":
                // Only switching port numbers on acts; switching them off leaves redundancy
                // unchanged.
                if (Boolean.class.cast(evt.getNewValue())) {
                    routing.setRedundancySelected(false);
                }
                break;
            case "JPanelRoutingInformation.redundancy":
                if (Boolean.class.cast(evt.getNewValue())) {
                    option.setShowPortNumbersEnabled(false);
                }
                break;
            case "JPanelRoutingInformation.routing.video":
                matrixPanel.setVideoRoutingEnabled(Boolean.class.cast(evt.getNewValue()));
                break;
            case "JPanelRoutingInformation.routing.usbhid":
                matrixPanel.setUsbHidRoutingEnabled(Boolean.class.cast(evt.getNewValue()));
                break;
            default:
                break;
        }
    }
}

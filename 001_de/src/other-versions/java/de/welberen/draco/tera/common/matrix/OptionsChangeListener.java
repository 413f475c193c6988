/*
 * Links the option panel, the routing panel and the matrix panel by reacting to their property
 * changes. Turning on port numbers clears the redundancy selection, turning on redundancy disables
 * the show port numbers option, and the two routing flags are passed on to the matrix panel.
 */
package de.welberen.draco.tera.common.matrix;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class OptionsChangeListener implements PropertyChangeListener {

    private final AbstractMatrixPanel matrixPanel;
    private final JPanelOption option;
    private final JPanelRoutingInformation routing;

    public OptionsChangeListener(final AbstractMatrixPanel matrixPanel, final JPanelOption option, final JPanelRoutingInformation routing) {
        this.matrixPanel = matrixPanel;
        this.option = option;
        this.routing = routing;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Unknown property names are ignored. Each handled event needs a non-null Boolean new
        // value, since null fails on unboxing and other types fail on the cast. Switching one
        // option off leaves the other panel unchanged.
        switch (evt.getPropertyName()) {
            case "JPanelOption.portnumbers":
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
        }
    }
}

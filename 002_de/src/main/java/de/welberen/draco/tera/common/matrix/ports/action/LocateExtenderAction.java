/*
 * Action that locates the extender, or only the port, behind the IOPortPanel stored under the
 * "Component" key. isEnabled and the "Name" lookup read that panel's port data each time they are
 * asked, so label and availability follow the current port. actionPerformed posts the locate call
 * to the request processor. An extender with status support is located through its own data;
 * otherwise the port-only locate is used, which the matrix offers from configuration version V0402
 * and which the action then names with the second bundle text.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.common.provider.LocateExtenderProvider;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class LocateExtenderAction extends AbstractAction {
    private static final String ID = "LocateExtenderAction.name";

    private final LookupModifiable lm;
    private final UserRightsFeature userRightsFeature;

    public LocateExtenderAction(LookupModifiable lm, TeraSwitchDataModel model, UserRightsFeature userRightsFeature) {
        super(Bundle.LocateExtenderAction_name());
        putValue(AbstractAction.ACTION_COMMAND_KEY, ID);
        this.lm = lm;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The panel is read from the action's value map; without an IOPortPanel there the action
        // does nothing.
        final Object obj = super.getValue("Component");
        if (obj instanceof IOPortPanel) {
            TeraRequestProcessor.getDefault(lm).post(() -> {
                final PortData portData = ((IOPortPanel) obj).getPortData();
                final ExtenderData extenderData = portData.getExtenderData();
                // Extender-level locating needs an extender that is not flagged transparent fix
                // port and that reports status support. Otherwise the port-only overload is
                // called.
                if (isSupportedByExtender(extenderData)) {
                    LocateExtenderProvider.locate(lm, extenderData, portData);
                } else {
                    LocateExtenderProvider.locate(lm, portData);
                }
            });
        }
    }

    @Override
    public Object getValue(String key) {
        // Only the "Name" key is computed; every other key, including "Component", returns the
        // stored value.
        if ("Name".equals(key)) {
            final Object obj = super.getValue("Component");
            final PortData portData = ((IOPortPanel) obj).getPortData();
            final ExtenderData extenderData = portData.getExtenderData();
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

            if (isSupportedByExtender(extenderData)) {
                return super.getValue(key);
            } else if (isSupportedByMatrix(model)) {
                return Bundle.LocateExtenderAction_name2();
            } else {
                return super.getValue(key);
            }
        } else {
            return super.getValue(key);
        }
    }

    @Override
    public boolean isEnabled() {
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            final PortData portData = ((IOPortPanel) obj).getPortData();
            final ExtenderData extenderData = portData.getExtenderData();
            final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

            // Enabled for admins only, and only when at least one of the two locate paths is
            // available for the current port.
            if (isSupportedByMatrix(model) || isSupportedByExtender(extenderData)) {
                return userRightsFeature.isAdmin();
            }
        }
        return false;
    }

    private boolean isSupportedByMatrix(final TeraSwitchDataModel model) {
        // A model missing from the lookup counts as unsupported rather than failing.
        return model != null && Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0402);
    }

    private boolean isSupportedByExtender(final ExtenderData extenderData) {
        return null != extenderData && !extenderData.isStatusTransparentFixPort() && extenderData.isStatusStatusSupported();
    }
}

/*
 * Opens the system web browser at the switch's web control page over plain HTTP, using the first
 * address of the current first network configuration. The action is enabled only for a non-demo
 * switch model in online config mode whose first network preset has web control turned on.
 */
package de.welberen.draco.tera.control.web.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class OpenWebControlAction extends AbstractConvenienceAction {
    private static final System.Logger LOG = System.getLogger(OpenWebControlAction.class.getName());

    private final LookupModifiable lm;
    
    public OpenWebControlAction(final LookupModifiable lm) {
        super(Bundle.OpenWebControlAction_title());

        this.lm = lm;
        
        setShortDescription(Bundle.OpenWebControlAction_tooltip());
    }

    @Override
    public boolean isEnabled() {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // A demo model never enables the action, even when the preset has web control set.
            return !(model instanceof DemoSwitchDataModel) &&
                   model.isOnlineConfigModeEnabled() &&
                   model.getConfigData().getSystemConfigData().getNetworkDataPreset1().isWebControl();
        } else {
            return false;
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        try {
            // The target address comes from the current network data, while isEnabled reads the
            // web control flag from the preset network data.
            String ipAddress = IpUtil.getAddressString(model.getConfigData().getSystemConfigData().getNetworkDataCurrent1().getAddress1());
            Desktop.getDesktop().browse(new URI("http://" + ipAddress));
        } catch (URISyntaxException | IOException ex) {
            // A URI that cannot be built or a browser that fails to open is only logged as a
            // warning, and the user sees no message.
            LOG.log(System.Logger.Level.WARNING, ex.getMessage());
        }
    }

}

/*
 * Swing action that connects to a matrix by handing off to the shared "action.connect" action from
 * the ActionManager, whose name and icon it reuses. The address is taken from the matrix data
 * through the switch model in the lookup, or supplied later through setAddress; both paths disable
 * the action while the address is 0.0.0.0. When triggered, it publishes host and user as system
 * properties, then picks the credential by config version: the model's token for newer configs,
 * otherwise the stored password of the matching user.
 */
package de.welberen.draco.tera.common.view.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.action.AbstractConnectAction;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import org.jdesktop.swingx.action.ActionManager;

public class ConnectAction extends AbstractConvenienceAction {
    private final static System.Logger LOG = System.getLogger(ConnectAction.class.getName());

    private final LookupModifiable lm;
    /**
     * Stays unset with the first constructor until setAddress is called.
     */
    private byte[] address;
    private final AbstractConnectAction action;

    public ConnectAction(LookupModifiable lm) {
        this.lm = lm;
        this.action = (AbstractConnectAction) ActionManager.getInstance().getAction("action.connect");
        setName(action.getName());
        setSmallIcon(action.getSmallIcon());
    }

    public ConnectAction(LookupModifiable lm, MatrixData matrixData) {
        this.lm = lm;
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        this.address = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData(), matrixData);
        this.action = (AbstractConnectAction) ActionManager.getInstance().getAction("action.connect");
        setName(action.getName());
        setSmallIcon(action.getSmallIcon());
        setEnabled(!Arrays.equals(address, new byte[]{0, 0, 0, 0}));
    }

    public void setAddress(byte[] address) {
        // Copying keeps later changes to the caller's array from altering the stored address.
        this.address = Arrays.copyOf(address, address.length);
        setEnabled(!Arrays.equals(address, new byte[]{0, 0, 0, 0}));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String hostname = IpUtil.getAddressString(address);
        System.setProperty("current.hostname", hostname);
        @SuppressWarnings("unchecked")
        final TabPanel<TeraSwitchDataModel> tabPanel = (TabPanel<TeraSwitchDataModel>) lm.getLookup().lookup(TabPanel.class);
        // The user name comes from the tab panel, not from the model, and is published before the
        // model is even checked.
        final String user = (String) tabPanel.getValue("username");
        System.setProperty("current.user", user);
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        // With no switch model in the lookup nothing is connected, though both system properties
        // have already been set.
        if (model != null) {
            // Configs at or above the two listed versions authenticate with the model's token;
            // older ones fall back to the password kept in the user data.
            if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.ClassicConfig.V0601, Version.NextGenConfig.V0100)) {
                this.action.connect(hostname, user, model.getToken());
            } else {
                // Stays empty when no user matches; if several entries share the name, the last
                // one wins because the loop does not stop early.
                String pwd = "";
                for (UserData userData : model.getConfigData().getUserDatas()) {
                    if (userData.getName().equals(user)) {
                        pwd = userData.getPassword();
                    }
                }
                this.action.connect(hostname, user, pwd.toCharArray());
            }
        }
    }
}

/*
 * Swing action that opens a connection to a matrix by handing a host string, a user name and a
 * password to the shared connect action registered in the ActionManager. The target address comes
 * from the matrix data passed to the constructor or from setAddress. Both paths enable the action
 * only when the address is not four zero bytes. When the action fires, the user name is read from
 * the TabPanel in the lookup, and the password comes from the matching user entry in that panel's
 * config model.
 */
package de.welberen.draco.tera.common.view.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.action.AbstractConnectAction;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import org.jdesktop.swingx.action.ActionManager;

public class ConnectAction extends AbstractConvenienceAction {

    private static final System.Logger LOG =
            System.getLogger(ConnectAction.class.getName());

    private final LookupModifiable lm;
    private byte[] address;
    private final AbstractConnectAction action;

    public ConnectAction(LookupModifiable lm) {
        this.lm = lm;
        // Reuses the registered connect action twice: for its name and icon, and as the object
        // that performs the connection. The cast fails if an action of another type is registered
        // under this key.
        action = (AbstractConnectAction) ActionManager.getInstance().getAction("action.connect");
        setName(action.getName());
        setSmallIcon(action.getSmallIcon());
    }

    public ConnectAction(LookupModifiable lm, final MatrixData matrixData) {
        this.lm = lm;
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Takes the address from the system config of the switch model, so the lookup is expected
        // to hold a TeraSwitchDataModel here.
        address = Utilities.getApiNetworkAddress(model.getConfigData().getSystemConfigData(), matrixData);        
        action = (AbstractConnectAction) ActionManager.getInstance().getAction("action.connect");
        setName(action.getName());
        setSmallIcon(action.getSmallIcon());
        setEnabled(!Arrays.equals(address, new byte[]{(byte)0,(byte)0,(byte)0,(byte)0}));
    }

    public void setAddress(final byte[] address) {
        // Stores a copy, so later writes to the caller's array do not change the target.
        this.address = Arrays.copyOf(address, address.length);
        setEnabled(!Arrays.equals(address, new byte[]{(byte)0,(byte)0,(byte)0,(byte)0}));
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        final String hostname = IpUtil.getAddressString(address);
        TabPanel<TeraConfigDataModel> tabPanel = lm.getLookup().lookup(TabPanel.class);
        final String user = (String) tabPanel.getValue("username");
        String pwd = "";
        TeraConfigDataModel model = tabPanel.getModel();
        if(model != null) {
            // The loop scans every user without stopping, so with duplicate names the last match
            // wins. With no model or no match, the password stays empty.
            for(UserData userData : model.getConfigData().getUserDatas()) {
                if(userData.getName().equals(user)) {
                    pwd = userData.getPassword();
                }
            }
        }
        action.connect(hostname, user, pwd);
    }
    
}

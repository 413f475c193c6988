/*
 * Opens an FTP-backed connection to a matrix by borrowing the globally registered connect action
 * for its name, icon and connect call. When run, it turns the stored address into a hostname,
 * takes the user name from the tab panel in the lookup, finds that user's password in the
 * configuration, and connects. For a matrix whose port count equals that of the 576-port version,
 * it also connects to the second network address that the external model reports. The address and
 * port count come from the matrix data or from the setters, and must be set before the action
 * runs.
 */
package de.welberen.draco.tera.common.view.action;

import de.welberen.draco.common.action.AbstractConnectAction;
import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.swingx.action.ActionManager;

public class ConnectAction extends AbstractConvenienceAction {

    private static final Logger LOG = Logger.getLogger(ConnectAction.class.getName());
    private final LookupModifiable lm;
    /**
     * Raw host address bytes; the single-argument constructor leaves this null until setAddress is
     * called.
     */
    private byte[] address;
    private int portCount;
    private final AbstractConnectAction action;

    public ConnectAction(LookupModifiable lm) {
        this.lm = lm;
        // The shared action registered under this key does the actual connecting; this class only
        // gathers the host and credentials for it.
        this.action = (AbstractConnectAction) ActionManager.getInstance().getAction("action.connect");
        setName(action.getName());
        setSmallIcon(action.getSmallIcon());
    }

    public ConnectAction(LookupModifiable lm, MatrixData matrixData) {
        this.lm = lm;
        this.address = matrixData.getHostAddress();
        this.portCount = matrixData.getPortCount();
        this.action = (AbstractConnectAction) ActionManager.getInstance().getAction("action.connect");
        setName(action.getName());
        setSmallIcon(action.getSmallIcon());
    }

    public void setAddress(byte[] address) {
        // Copies the array so later changes by the caller do not alter the stored address.
        this.address = Arrays.copyOf(address, address.length);
    }

    public void setPortCount(int portCount) {
        this.portCount = portCount;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        final String hostname = IpUtil.getAddressString(address);
        final TabPanel<TeraConfigDataModel> tabPanel = (TabPanel<TeraConfigDataModel>) lm.getLookup().lookup(TabPanel.class);
        final String user = (String) tabPanel.getValue("username");
        // Stays empty unless a user with the same name is found; if several users match, the last
        // one's password is used.
        String pwd = "";
        final TeraConfigDataModel model = tabPanel.getModel();
        if (model != null) {
            for (UserData userData : model.getConfigData().getUserDatas()) {
                if (userData.getName().equals(user)) {
                    pwd = userData.getPassword();
                }
            }
        }
        StringBuilder sb = new StringBuilder("ftp://");
        sb.append(user).append(":").append(pwd).append("@");
        sb.append(hostname).append("/");
        action.connect(hostname, user, pwd, sb.toString());

        // a 576-port matrix also gets a connection to its second (slave) unit
        if (portCount == TeraConstants.TeraVersion.MATX576M.getPorts() && !IpUtil.isDeactivated(hostname) && model instanceof TeraSwitchDataModel) {
            // A failure to fetch the external model is logged, and the primary connection already
            // made stays in place.
            try {
                final TeraSwitchDataModel externalModel = Utilities.getExternalModel((TeraSwitchDataModel) model, hostname, false);
                final String slaveAddress = IpUtil.getAddressString(externalModel.getConfigData().getSystemConfigData().getNetworkDataCurrent2().getAddress());
                sb = new StringBuilder("ftp://");
                sb.append(user).append(":").append(pwd).append("@");
                sb.append(slaveAddress).append("/");
                action.connect(slaveAddress, user, pwd, sb.toString());
            } catch (BusyException | ConfigException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }
}

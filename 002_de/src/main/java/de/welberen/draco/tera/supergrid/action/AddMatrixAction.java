/*
 * Lets the user log in to a switch and adds it as a sub-grid of the SuperGridDataModel found in
 * the shared lookup. actionPerformed presets the connect dialog from system properties and, on OK,
 * hands the dialog to connect. connect logs in with a fresh TeraSwitchDataModel and reads the
 * device name, grid name and an API address. It then adds a MatrixData unless contains finds the
 * same device and grid name already in the model.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.panels.connect.AbstractConnectPanel;
import de.welberen.draco.components.panels.connect.ConnectDialog;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.supergrid.data.MatrixData;
import de.welberen.draco.tera.supergrid.data.SuperGridDataModel;

import java.awt.event.ActionEvent;

public class AddMatrixAction extends AbstractConvenienceAction {

    private final static System.Logger LOG = System.getLogger(AddMatrixAction.class.getName());

    public final static String ID = "action.addmatrix";
    /**
     * Lookup from which the SuperGridDataModel is fetched on every connect and duplicate check, so
     * a model added to it later is still found.
     */
    private final LookupModifiable lm;

    public AddMatrixAction(LookupModifiable lm) {
        super(Bundle.AddMatrixAction_title());
        this.lm = lm;
        setActionCommand(ID);
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/add-device.png", "de/welberen/draco/common/ui/resources/darkui/24x24/add-device.png"));
        setShortDescription(Bundle.AddMatrixAction_tooltip());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        
        // open a dialog for connecting a device
        final ConnectDialog dlg = new ConnectDialog(WindowManager.getInstance().getMainFrame(), Bundle.AddMatrixAction_title());

        // The current.* properties are filled from default.* only when unset, so a value already
        // set in the JVM wins; if neither exists, the dialog receives null for that field.
        if (System.getProperty("current.hostname") == null) {
            // preset current hostname with the default hostname
            String defaultHostName = System.getProperty("default.hostname");
            if (null != defaultHostName) {
                System.setProperty("current.hostname", defaultHostName);
            }
        }
        if (System.getProperty("current.user") == null) {
            // preset current user with the default user
            String defaultUser = System.getProperty("default.user");
            if (null != defaultUser) {
                System.setProperty("current.user", defaultUser);
            }
        }
        dlg.setHostName(System.getProperty("current.hostname"));
        dlg.setUserName(System.getProperty("current.user"));
        dlg.setAlwaysOnTop(true);
        dlg.setVisible(true);

        // getOption is read right after setVisible returns; any choice other than OK leaves the
        // supergrid model untouched.
        if (BaseDialog.Option.OK.equals(dlg.getOption())) {
            connect(dlg);
        }

    }

    private void connect(ConnectDialog dlg) {
        final TeraSwitchDataModel model = new TeraSwitchDataModel();
        model.setPingEnabled(false);
        if (dlg.login(model) == AbstractConnectPanel.LoginResult.SUCCESSFUL) {
            final SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();
            final String deviceName = systemConfigData.getSystemData().getDevice();
            final String gridName = systemConfigData.getSystemData().getName();

            // The API address comes from the first current network data; if that is not a valid
            // IP, the second one is used without a further check and stored as is.
            String ipAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent1());
            if (!IpUtil.isValidIp(ipAddress)) {
                ipAddress = Utilities.getApiNetworkAddress(systemConfigData, systemConfigData.getNetworkDataCurrent2());
            }
            final SuperGridDataModel superGridDataModel = lm.getLookup().lookup(SuperGridDataModel.class);

            // The else branch covers both a missing SuperGridDataModel and a duplicate, logging
            // the same warning for each; a failed login is logged separately below.
            if (superGridDataModel != null && !contains(deviceName, gridName)) {
                superGridDataModel.addSubGrid(new MatrixData(model, deviceName, gridName, ipAddress, true, false));
            } else {
                final String logtext = "adding device {0} failed";
                LOG.log(System.Logger.Level.WARNING, logtext, deviceName);
            }
        } else {
            LOG.log(System.Logger.Level.WARNING, "login failed");
        }
    }

    /**
     * Reports a duplicate when the supergrid master or any sub-grid has both the same device name
     * and the same grid name. For example, device A with grid X duplicates an existing A/X but not
     * A/Y. Returns false when no SuperGridDataModel is in the lookup.
     */
    private boolean contains(String deviceName, String gridName) {
        final SuperGridDataModel superGridDataModel = lm.getLookup().lookup(SuperGridDataModel.class);
        if (superGridDataModel != null) {
            final MatrixData matrixData = superGridDataModel.getSupergridMaster();
            if (matrixData != null) {
                if (matrixData.getDeviceName().equals(deviceName) && matrixData.getGridName().equals(gridName)) {
                    final String logText = "duplicate device {0}";
                    LOG.log(System.Logger.Level.WARNING, logText, deviceName);
                    return true;
                }
            }

            for (MatrixData subGrid : superGridDataModel.getSubGrids()) {
                if (subGrid.getDeviceName().equals(deviceName) && subGrid.getGridName().equals(gridName)) {
                    final String logText = "duplicate device {0}";
                    LOG.log(System.Logger.Level.WARNING, logText, deviceName);
                    return true;
                }
            }
        }
        return false;
    }
    
}

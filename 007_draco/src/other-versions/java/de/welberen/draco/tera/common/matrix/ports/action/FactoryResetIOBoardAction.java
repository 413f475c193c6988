/*
 * Offers administrators a Swing action that factory-resets the IO board holding the port shown in
 * an IOPortPanel. The panel is expected as the action's value under the key "Component"; any other
 * value makes the action do nothing. The board's module number is derived from the port id, and
 * the reset goes either to the local switch model or, when matrix grid mode is on, to each active
 * matrix whose module range holds that module. Enabling depends only on the user rights feature.
 */
package de.welberen.draco.tera.common.matrix.ports.action;

import de.welberen.draco.common.feature.UserRightsFeature;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.matrix.ports.IOPortPanel;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.datacontainer.PortData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

public class FactoryResetIOBoardAction extends AbstractAction {

    private static final Logger LOG = Logger.getLogger(FactoryResetIOBoardAction.class.getName());
    private final static String ID = "FactoryResetIOBoardAction.name";

    public FactoryResetIOBoardAction(final TeraSwitchDataModel model, final UserRightsFeature userRightsFeature) {
        super(Bundle.FactoryResetIOBoardAction_name());
        putValue(ACTION_COMMAND_KEY, ID);

        this.model = model;
        this.userRightsFeature = userRightsFeature;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object obj = getValue("Component");
        if (obj instanceof IOPortPanel) {
            // This is necessary to call this action on all switches! Because Draco IO boards could be on switches from different matrices
            final PortData portData = ((IOPortPanel) obj).getPortData();
            // Eight ports per board are fixed here and modules count from one: port id 19 gives 19
            // / 8 = 2, plus 1, so module 3; ids 0 to 7 give module 1.
            final int PORTS_PER_IO = 8;
            final int module = portData.getOId() / PORTS_PER_IO + 1;
            try {
                final boolean isGridEnabled = model.getConfigData().getSystemConfigData().isMatrixGridEnabled();
                if (isGridEnabled) {
                    // Range bounds are inclusive; every matching matrix gets the request through a
                    // model resolved from its host address, and if none matches no reset is sent.
                    for (MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                        if (module >= matrixData.getFirstModule() && module <= matrixData.getLastModule()) {
                            String host = IpUtil.getAddressString(matrixData.getHostAddress());
                            TeraSwitchDataModel externalModel = Utilities.getExternalModel(model, host);
                            externalModel.factoryReset(module);
                        }
                    }
                } else {
                    model.factoryReset(module);
                }
            } catch (ConfigException | BusyException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return userRightsFeature.isAdmin();
    }
    private final TeraSwitchDataModel model;
    private final UserRightsFeature userRightsFeature;
}

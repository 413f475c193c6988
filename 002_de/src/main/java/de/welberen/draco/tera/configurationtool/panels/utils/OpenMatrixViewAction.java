/*
 * Opens the matrix view panel for the object in column 0 of the selected table row, and enables
 * itself only when that view applies. isEnabled returns false while any ServiceModeFeature in the
 * lookup reports service mode, when no row or column is selected, or when the row's extender, or
 * every extender of a console or CPU, lies outside the local matrix. isInLocalMatrix works out
 * that port range from the matrix definition and the ports per IO module. actionPerformed passes
 * either the row object or the AbstractData found in a BeanNode's lookup to ObjectToPanelProvider
 * under "STATUS_MODULE_MATRIX_VIEW".
 */
package de.welberen.draco.tera.configurationtool.panels.utils;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ServiceModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.Utilities;
import de.welberen.draco.tera.firmware.nodes.matrix.MatrixNodeData;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JTable;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.BeanNode;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;

public final class OpenMatrixViewAction<T extends DataObject & BaseObject> extends AbstractAction {

    /**
     * Stored as the action command key, so listeners can tell this action apart by its command
     * string.
     */
    private final static String ID = "OpenMatrixViewAction.name";
    private final LookupModifiable lookupModifiable;
    private final JTable table;

    public OpenMatrixViewAction(final LookupModifiable lookupModifiable, final JTable table) {
        super(Bundle.OpenMatrixViewAction_action_text());
        putValue(Action.ACTION_COMMAND_KEY, ID);
        this.lookupModifiable = lookupModifiable;
        this.table = table;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Column 0 holds either the data object itself or, in node-backed tables, a visualizer
        // that has to be mapped back to its Node.
        final Object obj = table.getValueAt(table.getSelectedRow(), 0);
        if (obj instanceof AbstractData) {
            @SuppressWarnings("unchecked")
            T t = (T) obj;
            ObjectToPanelProvider.showPanel("STATUS_MODULE_MATRIX_VIEW", t);
        } else {
            // Only BeanNodes are handled; any other node, or no node, makes the action do nothing.
            Node n = Visualizer.findNode(obj);
            if (n instanceof BeanNode) {
                BeanNode beanNode = (BeanNode) n;
                @SuppressWarnings("unchecked")
                T loopData = (T) beanNode.getLookup().lookup(AbstractData.class);
                ObjectToPanelProvider.showPanel("STATUS_MODULE_MATRIX_VIEW", loopData);
            }
        }
    }

    @Override
    public boolean isEnabled() {
        // A single feature in service mode is enough to disable the action, whatever is selected.
        Collection<? extends ServiceModeFeature> list = lookupModifiable.getLookup().lookupAll(ServiceModeFeature.class);
        for (ServiceModeFeature smf : list) {
            if (smf.isServiceMode()) {
                return false;
            }
        }

        if (table.getSelectedRow() == -1 || table.getSelectedColumn() == -1) {
            return false;
        }
        final Object obj = table.getValueAt(table.getSelectedRow(), 0);
        if (obj != null) {
            if (obj instanceof ConsoleData) {
                ConsoleData cData = (ConsoleData) obj;
                return validateExtenders(cData.getExtenderDatas());
            } else if (obj instanceof CpuData) {
                CpuData cData = (CpuData) obj;
                return validateExtenders(cData.getExtenderDatas());
            } else if (obj instanceof ExtenderData) {
                ExtenderData eData = (ExtenderData) obj;
                if (eData.getPort() == 0 && eData.getRdPort() == 0) {
                    // Extender is not connected to any port
                    return false;
                }
                return isInLocalMatrix(eData);
            }
        } else {
            return false;
        }
        // Any other non-null object type, for example a non-extender row, leaves the action
        // enabled.
        return true;
    }

    /**
     * Returns true as soon as one connected extender lies in the local matrix. An empty
     * collection, or one where every extender has port and redundant port 0, gives false, so a
     * console or CPU without connected extenders disables the action.
     */
    private boolean validateExtenders(final Collection<ExtenderData> extenders) {
        if (!extenders.isEmpty()) {
            for (ExtenderData ed : extenders) {
                if (ed.getPort() == 0 && ed.getRdPort() == 0) {
                    // Extender is not connected to any port
                    continue;
                }
                if (isInLocalMatrix(ed)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isInLocalMatrix(final ExtenderData eData) {
        final TeraSwitchDataModel teraSwitch = lookupModifiable.getLookup().lookup(TeraSwitchDataModel.class);

        // Without a switch data model in the lookup no range can be computed, so the extender
        // counts as outside.
        if (null != teraSwitch) {
            MatrixNodeData matrixDef;
            try {
                matrixDef = Utilities.getMatrixDefinition(lookupModifiable);
                final int portsPerModule = teraSwitch.getConfigMetaData().getPortsPerIO();
                // Modules are numbered from 1 and ports are 1-based, e.g. 8 ports per module,
                // modules 2 to 3: firstPort = 1*8+1 = 9, lastPort = 3*8 = 24.
                final int firstPort = (matrixDef.getFirstModule() - 1) * portsPerModule + 1;
                final int lastPort = matrixDef.getLastModule() * portsPerModule;
                // if the port or the redundant port is in the matrix range --> it is ok
                return (eData.getPort() >= firstPort && eData.getPort() <= lastPort)
                        || (eData.getRdPort() >= firstPort && eData.getRdPort() <= lastPort);
            } catch (ConfigException | BusyException ex) {
                // The error is only reported; execution falls through to return false, so a busy
                // or misconfigured switch disables the action instead of throwing.
                Exceptions.printStackTrace(ex);
            }
        }
        return false;
    }

}

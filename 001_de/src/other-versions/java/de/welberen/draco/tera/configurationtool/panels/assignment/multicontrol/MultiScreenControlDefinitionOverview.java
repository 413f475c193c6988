/*
 * Builds the overview table of control groups for multi-screen control as four columns over a
 * supplied table model. Each column uses an alternating-row renderer whose transformer turns the
 * row's ControlGroupData into display text. The ID column shows the group name, and the enabled
 * and control columns show "X" or an empty string, derived from the group's screens and their
 * displays. The last column lists the display names of the available screens. The transformers
 * keep no state and look only at the value handed to them, so one instance per column serves every
 * row.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class MultiScreenControlDefinitionOverview extends DefaultDefinitionOverview<ControlGroupData> {

    public MultiScreenControlDefinitionOverview(final LookupModifiable lm, final ObjectReference<ControlGroupData> objectReference, final TableModel tableModel) {
        // The table model and the object reference go straight to the base overview, which is
        // typed to ControlGroupData.
        super(lm, objectReference, ControlGroupData.class, tableModel, 5);
    }

    @Override
    protected TableColumnModel createTableColumnModel(final TableModel tableModel, final ObjectTransformer idTransformer) {
        AlternatingRowTableCellRenderer idRenderer = new AlternatingRowTableCellRenderer();
        idRenderer.setObjectTransformer(new IdTransformer());

        AlternatingRowTableCellRenderer enabledRenderer = new AlternatingRowTableCellRenderer();
        enabledRenderer.setObjectTransformer(new EnabledTransformer());
        enabledRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        AlternatingRowTableCellRenderer controlRenderer = new AlternatingRowTableCellRenderer();
        controlRenderer.setObjectTransformer(new ControlTransformer());
        controlRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        AlternatingRowTableCellRenderer nameRenderer = new AlternatingRowTableCellRenderer();
        nameRenderer.setObjectTransformer(new NameTransformer());
        nameRenderer.setHorizontalAlignment(SwingConstants.LEFT);

        TableColumnModel columnModel = new DefaultTableColumnModel();

        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, idRenderer));
        TableColumn tc;
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 1, enabledRenderer));
        tc.setMinWidth(65);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 2, controlRenderer));
        tc.setMinWidth(65);
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 3, nameRenderer));

        return columnModel;
    }

    /**
     * Shows a control group by its name; any other value, including null, is returned unchanged.
     */
    private static final class IdTransformer implements ObjectTransformer {
        @Override
        public Object transform(final Object value) {
            if (value instanceof ControlGroupData) {
                return ControlGroupData.class.cast(value).getName();
            }
            return value;
        }
    }

    /**
     * Turns a group into a comma-separated list of display names; values that are not groups are
     * returned unchanged.
     */
    private static final class NameTransformer implements ObjectTransformer {
        @Override
        public Object transform(final Object value) {
            if (value instanceof ControlGroupData) {
                ControlGroupData cgd = ControlGroupData.class.cast(value);
                StringBuilder sb = new StringBuilder("");
                boolean isFirst = true;
                // Only screens whose status is available contribute, and a screen with no display
                // or an invalid one adds "[n/a]". Example: screen A (available, valid display D1),
                // screen B (not available) and screen C (available, no display) give "D1, [n/a]".
                // A group with no available screens gives an empty string.
                for (MscScreenData msc : cgd.getMscScreenDatas()) {
                    if (msc.isStatusAvailable()) {
                        // The flag puts the separator before every entry except the first, so
                        // there is no leading or trailing comma.
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            sb.append(", ");
                        }
                        if (msc.getDisplay() != null && msc.isDisplayValid()) {
                            sb.append(msc.getDisplay().getName());
                        } else {
                            sb.append("[n/a]");
                        }
                    }
                }
                return sb.toString();
            }
            return value;
        }
    }

    private static final class EnabledTransformer implements ObjectTransformer {
        @Override
        public Object transform(final Object value) {
            // Unlike the ID and name transformers, a value that is not a ControlGroupData renders
            // as an empty cell rather than being passed through.
            boolean enabled = false;
            if (value instanceof ControlGroupData) {
                ControlGroupData cgd = ControlGroupData.class.cast(value);
                // enabled if at least one valid display has multi control active
                for (MscScreenData msc : cgd.getMscScreenDatas()) {
                    // A null or invalid display is skipped before its status is read, so
                    // getDisplay() is never dereferenced when null.
                    if (msc.getDisplay() != null && msc.isDisplayValid()) {
                        enabled |= msc.getDisplay().isStatusMultiControlActive();
                    }
                }
            }
            return enabled ? "X" : "";
        }
    }

    private static final class ControlTransformer implements ObjectTransformer {
        @Override
        public Object transform(final Object value) {
            boolean enabled = false;
            if (value instanceof ControlGroupData) {
                ControlGroupData cgd = ControlGroupData.class.cast(value);
                // A group without a master extender never shows the marker, whatever its displays
                // report. Otherwise the marker appears as soon as any valid display reports
                // multi-control master, because the flag is OR-accumulated.
                if (cgd.getMasterExtender() != null) {
                    for (MscScreenData msc : cgd.getMscScreenDatas()) {
                        if (msc.getDisplay() != null && msc.isDisplayValid()) {
                            enabled |= msc.getDisplay().isStatusMultiControlMaster();
                        }
                    }
                }
            }
            return enabled ? "X" : "";
        }
    }
}

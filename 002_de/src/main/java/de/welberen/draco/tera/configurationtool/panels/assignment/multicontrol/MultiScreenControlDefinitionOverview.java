/*
 * Shows control groups as rows of a five-column table, where each column turns the row's
 * ControlGroupData into display text: the name, three flag columns showing "X" or nothing, and a
 * comma-separated list of display names. Renderers in the column model and the string converter
 * use the same transformer for each column index, so a row's text for filtering matches what the
 * table shows. The flag and name columns are computed from the group's MscScreenData entries and
 * their displays, and only displays that are present and valid count.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;

import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableStringConverter;

public class MultiScreenControlDefinitionOverview extends DefaultDefinitionOverview<ControlGroupData> {

    public MultiScreenControlDefinitionOverview(LookupModifiable lm, ObjectReference<ControlGroupData> ref, TableModel tableModel) {
        super(lm, ref, ControlGroupData.class, tableModel, 5);
    }

    @Override
    protected TableColumnModel createTableColumnModel(TableModel tableModel, ObjectTransformer idTransformer) {
        // Each column needs its own renderer because a renderer holds only one transformer. The
        // three flag columns are centered because they show only "X" or an empty string.
        AlternatingRowTableCellRenderer id = new AlternatingRowTableCellRenderer();
        id.setObjectTransformer(IdTransformer.INSTANCE);
        AlternatingRowTableCellRenderer enabled = new AlternatingRowTableCellRenderer();
        enabled.setObjectTransformer(EnabledTransformer.INSTANCE);
        enabled.setHorizontalAlignment(SwingConstants.CENTER);
        AlternatingRowTableCellRenderer controlEnabled = new AlternatingRowTableCellRenderer();
        controlEnabled.setObjectTransformer(ControlTransformer.INSTANCE);
        controlEnabled.setHorizontalAlignment(SwingConstants.CENTER);
        AlternatingRowTableCellRenderer offEnabled = new AlternatingRowTableCellRenderer();
        offEnabled.setObjectTransformer(OffTransformer.INSTANCE);
        offEnabled.setHorizontalAlignment(SwingConstants.CENTER);
        AlternatingRowTableCellRenderer consoleNames = new AlternatingRowTableCellRenderer();
        consoleNames.setObjectTransformer(ConsoleNameTransformer.INSTANCE);
        consoleNames.setHorizontalAlignment(SwingConstants.LEFT);

        // Model indexes 0 to 4 are bound here to the id, enabled, control, off and console-name
        // transformers in that order. The string converter below uses the same mapping, so
        // reordering columns means changing both places.
        TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, id));
        TableColumn tc;
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 1, enabled));
        // Each of the three flag columns gets a 65 pixel minimum width. The id and console-name
        // columns keep their default widths.
        tc.setMinWidth(65);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 2, controlEnabled));
        tc.setMinWidth(65);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 3, offEnabled));
        tc.setMinWidth(65);
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 4, consoleNames));
        
        return columnModel;
    }

    @Override
    protected TableStringConverter createTableStringConverter(ObjectTransformer idTransformer) {
        return new TableStringConverter() {

            @Override
            public String toString(final TableModel model, final int row, final int column) {
                // Dispatches on the column index in the same order as the column model, so the
                // text matches the rendered cell. Lowercasing with Locale.ENGLISH keeps the result
                // independent of the default locale. A flag cell therefore becomes "x" or "".
                if (column == 0) {
                    return String.valueOf(IdTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 1) {
                    return String.valueOf(EnabledTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 2) {
                    return String.valueOf(ControlTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 3) {
                    return String.valueOf(OffTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                } else if (column == 4) {
                    return String.valueOf(ConsoleNameTransformer.INSTANCE.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
                }
                // Column indexes outside 0 to 4 fall back to the generic name transformer.
                return String.valueOf(Nameable.TRANSFORMER_NAME.transform(model.getValueAt(row, column))).toLowerCase(Locale.ENGLISH);
            }
        };
    }

    private static final class IdTransformer implements ObjectTransformer {

        public static final IdTransformer INSTANCE = new IdTransformer();

        @Override
        public Object transform(final Object value) {
            // Values that are not a ControlGroupData pass through unchanged. String.valueOf in the
            // converter then turns a null into "null".
            if (value instanceof ControlGroupData) {
                final ControlGroupData cgd = ControlGroupData.class.cast(value);
                return cgd.getName();
            }
            return value;
        }
    }

    private static final class ConsoleNameTransformer implements ObjectTransformer {

        public static final ConsoleNameTransformer INSTANCE = new ConsoleNameTransformer();

        @Override
        public Object transform(final Object value) {
            if (value instanceof ControlGroupData) {
                final ControlGroupData cgd = ControlGroupData.class.cast(value);
                // The builder starts empty, so a group with no screens, or none with an available
                // status, yields an empty string rather than passing the group object through.
                final StringBuilder sb = new StringBuilder("");

                boolean isFirst = true;
                for (MscScreenData msc : cgd.getMscScreenDatas()) {
                    // Only screens whose status is available take a slot, and isFirst is cleared
                    // only by those screens. A separator therefore goes before every counted entry
                    // except the first. For example, valid A, an invalid display and valid B give
                    // "A, [n/a], B".
                    if (msc.isStatusAvailable()) {
                        if (isFirst) {
                            isFirst = false;
                        } else {
                            sb.append(", ");
                        }
                        // A missing or invalid display still takes its slot and shows the "[n/a]"
                        // placeholder, so the entry count always equals the number of
                        // status-available screens.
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

        public static final EnabledTransformer INSTANCE = new EnabledTransformer();

        @Override
        public Object transform(final Object value) {
            // The flag starts false and is OR-accumulated over all screens, so one valid display
            // reporting MSC active is enough for "X". Unlike the name columns, a value that is not
            // a group yields "" instead of passing through. Screen status availability is not
            // checked here.
            boolean enabled = false;
            if (value instanceof ControlGroupData) {
                final ControlGroupData cgd = ControlGroupData.class.cast(value);
                for (MscScreenData msc : cgd.getMscScreenDatas()) {
                    if (msc.getDisplay() != null && msc.isDisplayValid()) {
                        enabled |= msc.getDisplay().isStatusMscActive();
                    }
                }
            }
            return enabled ? "X" : "";
        }
    }

    private static final class ControlTransformer implements ObjectTransformer {

        public static final ControlTransformer INSTANCE = new ControlTransformer();

        @Override
        public Object transform(final Object value) {
            boolean enabled = false;
            if (value instanceof ControlGroupData) {
                final ControlGroupData cgd = ControlGroupData.class.cast(value);
                // With no master extender this column is always "", even when a display reports
                // master status. With a master extender, any valid display reporting master gives
                // "X".
                if (cgd.getMasterExtender() != null) {
                    for (MscScreenData msc : cgd.getMscScreenDatas()) {
                        if (msc.getDisplay() != null && msc.isDisplayValid()) {
                            enabled |= msc.getDisplay().isStatusMscMaster();
                        }
                    }
                }
            }
            return enabled ? "X" : "";
        }
    }

    private static final class OffTransformer implements ObjectTransformer {

        public static final OffTransformer INSTANCE = new OffTransformer();

        @Override
        public Object transform(final Object value) {
            boolean enabled = false;
            if (value instanceof ControlGroupData) {
                final ControlGroupData cgd = ControlGroupData.class.cast(value);
                // Uses the same master-extender gate as the control column. With a master
                // extender, "X" appears when at least one present, valid display reports MSC off.
                if (cgd.getMasterExtender() != null) {
                    for (MscScreenData msc : cgd.getMscScreenDatas()) {
                        if (msc.getDisplay() != null && msc.isDisplayValid()) {
                            enabled |= msc.getDisplay().isStatusMscOff();
                        }
                    }
                }
            }
            return enabled ? "X" : "";
        }
    }
}

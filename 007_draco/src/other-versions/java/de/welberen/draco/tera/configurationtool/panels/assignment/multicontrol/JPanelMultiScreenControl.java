/*
 * Definition panel that lists multi-screen control groups in a four-column overview table and
 * opens a MultiScreenControlAssignment as the detail view for the selected group. createOverview
 * builds the overview and its table model together, and keeps the model in a field so removeNotify
 * can destroy it when the panel leaves the component tree. Each column gets an
 * AlternatingRowTableCellRenderer whose transformer turns a ControlGroupData into text: the group
 * name, an X when any valid display has multi-control active, an X when a display is multi-control
 * master, and the comma-joined display names.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.view.ObjectView;
import de.welberen.draco.common.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.matrix.StatusModuleLoader;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultDefinitionOverview;
import de.welberen.draco.tera.configurationtool.panels.utils.OpenMatrixViewAction;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;

import java.awt.Dimension;
import java.util.logging.Logger;

import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class JPanelMultiScreenControl extends AbstractDefinitionPanel<ControlGroupData> {

    private static final Logger LOG = Logger.getLogger(JPanelMultiScreenControl.class.getName());

    /**
     * Public identifier passed to the superclass along with the bundle key of the title.
     */
    public static final String NAME = "ASSIGNMENT_MULTISCREENCONTROL";

    /**
     * Set by createOverview and cleared by removeNotify.
     */
    private MultiScreenControlTableModel mscTableModel;

    public JPanelMultiScreenControl(final LookupModifiable lookupModifiable) {
        super(NAME, "JPanelMultiScreenControl.Title", lookupModifiable);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // The null check and the reset keep destroy from running twice if removeNotify is called
        // again before a new overview is built.
        if (mscTableModel != null) {
            mscTableModel.destroy();
            mscTableModel = null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ObjectView<ControlGroupData> createDetail(AbstractTaskPanePanel panel) {
        // Passes this panel as the history component, which the assignment hands on to its
        // apply/cancel validator.
        return new MultiScreenControlAssignment(getLookupModifiable(), getModel(), getObjectReference(), this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ObjectView<ControlGroupData> createOverview() {
        // Each call builds a fresh model and replaces the one in the field; removeNotify later
        // destroys that model.
        mscTableModel = new MultiScreenControlTableModel(getLookupModifiable());

        final DefaultDefinitionOverview<ControlGroupData> overview = new DefaultDefinitionOverview<ControlGroupData>(
                getLookupModifiable(),
                getObjectReference(),
                ControlGroupData.class,
                mscTableModel,
                5) {

            // Overrides the default column layout so that each of the table model's columns 0 to 3
            // gets its own renderer.
            @Override
            protected TableColumnModel createTableColumnModel(final TableModel tableModel, final ObjectTransformer idTransformer) {
                final AlternatingRowTableCellRenderer idRenderer;
                final AlternatingRowTableCellRenderer enabledRenderer;
                final AlternatingRowTableCellRenderer controlRenderer;
                final AlternatingRowTableCellRenderer nameRenderer;

                // Each renderer converts the cell value through its transformer before display.
                // The enabled and control columns are centred because they show only X or nothing.
                idRenderer = new AlternatingRowTableCellRenderer();
                idRenderer.setObjectTransformer(new IdTransformer());
                enabledRenderer = new AlternatingRowTableCellRenderer();
                enabledRenderer.setObjectTransformer(new EnabledTransformer());
                enabledRenderer.setHorizontalAlignment(SwingConstants.CENTER);
                controlRenderer = new AlternatingRowTableCellRenderer();
                controlRenderer.setObjectTransformer(new ControlTransformer());
                controlRenderer.setHorizontalAlignment(SwingConstants.CENTER);
                nameRenderer = new AlternatingRowTableCellRenderer();
                nameRenderer.setObjectTransformer(new NameTransformer());
                nameRenderer.setHorizontalAlignment(SwingConstants.LEFT);

                // create the column model
                final TableColumnModel columnModel = new DefaultTableColumnModel();

                // id
                columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, idRenderer));
                // tc holds the column just added, so a minimum width of 65 pixels can be set on
                // the narrow enabled and control columns.
                TableColumn tc;
                columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 1, enabledRenderer));
                tc.setMinWidth(65);
                columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 2, controlRenderer));
                tc.setMinWidth(65);
                columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 3, nameRenderer));


                return columnModel;
            }
        };
        overview.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        overview.getComponent().setPreferredSize(new Dimension(450, 200));
        // The matrix-view context action is offered only when the model is a SwitchDataModel;
        // other models get the table without it.
        if (getModel() instanceof SwitchDataModel) {
            overview.addContextMenuAction(new OpenMatrixViewAction<ControlGroupData>(getLookupModifiable(), overview.getTable()));
        }
        // The edit-mode prompt reuses the assignment's apply/cancel validator strings, so both
        // show the same text.
        overview.setEditModeTitle(Bundle.MultiScreenControlAssignment_applycancelvalidator_message_title());
        overview.setEditModeMessage(Bundle.MultiScreenControlAssignment_applycancelvalidator_message());
        return overview;
    }

    @Override
    protected void updateImpl() {
        // run() is called directly, so the status loading happens inside this call and is not
        // handed to another thread by this code.
        new StatusModuleLoader(this, true).run();
    }

    /**
     * Id column: replaces a ControlGroupData with its name and passes any other value through
     * unchanged.
     */
    private static final class IdTransformer implements ObjectTransformer {

        public Object transform(final Object value) {
            if (value instanceof ControlGroupData) {
                return ControlGroupData.class.cast(value).getName();
            }
            return value;
        }
    }

    /**
     * Builds the display list for column 3 as four entries joined by a comma and a space. A
     * display that is null or flagged invalid shows as n/a. Example: displays A, none, C, none
     * give "A,  [ n/a ] , C,  [ n/a ] ".
     */
    private static final class NameTransformer implements ObjectTransformer {

        public Object transform(final Object value) {
            if (value instanceof ControlGroupData) {
                final ControlGroupData cgd = ControlGroupData.class.cast(value);
                final StringBuilder sb = new StringBuilder("");

                // Append name of display1
                if (cgd.getDisplay1() != null && cgd.isDisplay1Valid()) {
                    sb.append(cgd.getDisplay1().getName());
                } else {
                    sb.append(" [ n/a ] ");
                }
                // The separator follows only displays 1 to 3, so the text never ends with a
                // trailing comma.
                sb.append(", ");

                // Append name of display2
                if (cgd.getDisplay2() != null && cgd.isDisplay2Valid()) {
                    sb.append(cgd.getDisplay2().getName());
                } else {
                    sb.append(" [ n/a ] ");
                }
                sb.append(", ");

                // Append name of display3
                if (cgd.getDisplay3() != null && cgd.isDisplay3Valid()) {
                    sb.append(cgd.getDisplay3().getName());
                } else {
                    sb.append(" [ n/a ] ");
                }
                sb.append(", ");

                // Append name of display4
                if (cgd.getDisplay4() != null && cgd.isDisplay4Valid()) {
                    sb.append(cgd.getDisplay4().getName());
                } else {
                    sb.append(" [ n/a ] ");
                }

                return sb.toString();
            }

            // Values that are not groups pass through, unlike EnabledTransformer and
            // ControlTransformer, which return an empty string.
            return value;
        }
    }

    /**
     * Enabled column: X when at least one display that is non-null and valid reports multi-control
     * active. Example: if display1 is valid but inactive and display3 is valid and active, the
     * third OR sets the flag to true, so the cell shows X.
     */
    private static final class EnabledTransformer implements ObjectTransformer {

        public Object transform(final Object value) {
            // Starts false, so a value that is not a ControlGroupData, or a group without valid
            // displays, yields an empty cell.
            boolean enabled = false;
            if (value instanceof ControlGroupData) {
                final ControlGroupData cgd = ControlGroupData.class.cast(value);
                // Are any displays active in this group?
                if (cgd.getDisplay1() != null && cgd.isDisplay1Valid()) {
                    enabled |= cgd.getDisplay1().isStatusMultiControlActive();
                }

                if (cgd.getDisplay2() != null && cgd.isDisplay2Valid()) {
                    enabled |= cgd.getDisplay2().isStatusMultiControlActive();
                }

                if (cgd.getDisplay3() != null && cgd.isDisplay3Valid()) {
                    enabled |= cgd.getDisplay3().isStatusMultiControlActive();
                }

                if (cgd.getDisplay4() != null && cgd.isDisplay4Valid()) {
                    enabled |= cgd.getDisplay4().isStatusMultiControlActive();
                }
            }

            return enabled ? "X" : "";
        }
    }

    /**
     * Control column: X when the group has a master extender and any non-null display is
     * multi-control master. Unlike EnabledTransformer, this does not check the valid flags.
     */
    private static final class ControlTransformer implements ObjectTransformer {

        public Object transform(final Object value) {
            boolean enabled = false;
            if (value instanceof ControlGroupData) {
                final ControlGroupData cgd = ControlGroupData.class.cast(value);
                // Without a master extender the display flags are skipped, and the cell stays
                // empty even if a display reports master.
                if (cgd.getMasterExtender() != null) {
                    // Is any display of the group the multi control master?
                    if (cgd.getDisplay1() != null) {
                        enabled |= cgd.getDisplay1().isStatusMultiControlMaster();
                    }

                    if (cgd.getDisplay2() != null) {
                        enabled |= cgd.getDisplay2().isStatusMultiControlMaster();
                    }

                    if (cgd.getDisplay3() != null) {
                        enabled |= cgd.getDisplay3().isStatusMultiControlMaster();
                    }

                    if (cgd.getDisplay4() != null) {
                        enabled |= cgd.getDisplay4().isStatusMultiControlMaster();
                    }

                }
            }

            return enabled ? "X" : "";
        }
    }

}

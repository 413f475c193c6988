/*
 * Provides a base for control panels that read the configuration model from their own lookup and
 * offer console rows for selection. It also provides two table actions that open a detail panel or
 * a matrix panel for the console or CPU in the selected cell. Both actions choose their target by
 * column: columns 0 and 1 act on the console itself, and every higher column acts on the console's
 * CPU, taken from getCpuData with getRdCpuData as the fallback. The actions keep only the table
 * and read its current selection again in actionPerformed, isEnabled and getValue, so their label
 * and enabled state follow the selection each time they are queried.
 */
package de.welberen.draco.tera.configurationtool.panels.control;

import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.tera.common.panels.ObjectToPanelProvider;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Subclasses supply the panel content; this base reports itself as always selectable and uses its
 * component name as the panel name.
 */
public abstract class AbstractSwitchPanel extends AbstractTaskPanePanel implements PanelObjectSelectableFeature<ConsoleData> {
    
    public AbstractSwitchPanel(String name, String title, LookupModifiable lookupModifiable) {
        super(name, title, lookupModifiable);
    }

    /**
     * Returns null when the lookup holds no TeraConfigDataModel.
     */
    public TeraConfigDataModel getConfigDataModel() {
        return getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
    }
    
    /**
     * Returns null in two cases: when no model is in the lookup, and when the model is a plain
     * TeraConfigDataModel. Both cases fail the instanceof test.
     */
    public TeraSwitchDataModel getSwitchDataModel() {
        TeraConfigDataModel cdm = getConfigDataModel();
        return cdm instanceof TeraSwitchDataModel ? TeraSwitchDataModel.class.cast(cdm) : null;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getPanelName() {
        return this.getName();
    }
    
    /**
     * Opens the definition panel for the console in columns 0 and 1, or for its CPU in higher
     * columns. The table is its only state, so one instance serves every row.
     */
    public static class OpenDetailAction extends AbstractAction {
        
        /**
         * Used as the action command, kept apart from the display name, which comes from Bundle.
         */
        private static final String ID = "OpenDetailAction.name";
        private final ExtTable table;
        
        public OpenDetailAction(ExtTable table) {
            // This is only the initial NAME. getValue replaces it whenever a ConsoleData cell is
            // selected.
            super(Bundle.OpenDetailAction_con_name());
            putValue(Action.ACTION_COMMAND_KEY, ID);
            this.table = table;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Relies on isEnabled having checked for a selected row. Row and column are read again
            // here, so the cell used is the one selected when the action fires.
            Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
            if (object instanceof ConsoleData) {
                ConsoleData conData = ConsoleData.class.cast(object);
                // Falls back to getRdCpuData when getCpuData is null. The CPU stays null only when
                // both are null, and then higher columns do nothing.
                CpuData cpu = conData.getCpuData() != null ? conData.getCpuData() : conData.getRdCpuData();               
                // Example: with row 3, column 1 selected, this opens DEFINITION_CONSOLE for that
                // row's console; with column 2 selected, it opens DEFINITION_CPU for the console's
                // CPU.
                if (table.getSelectedColumn() <= 1) {
                    ObjectToPanelProvider.showPanel("DEFINITION_CONSOLE", conData);
                } else  if (cpu != null) {
                    ObjectToPanelProvider.showPanel("DEFINITION_CPU", cpu);
                }
            }
        }

        @Override
        public boolean isEnabled() {
            // Follows the same branches as actionPerformed, so the action is enabled exactly when
            // it would open a panel: console columns always, and CPU columns only when a CPU is
            // resolved.
            if (table.getSelectedRow() >= 0) {
                Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
                if (object instanceof ConsoleData) {
                    ConsoleData conData = ConsoleData.class.cast(object);
                    CpuData cpu = conData.getCpuData() != null ? conData.getCpuData() : conData.getRdCpuData(); 
                    if (table.getSelectedColumn() <= 1) {
                        return true;
                    } else  if (cpu != null) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Object getValue(String key) {
            // Only NAME depends on the selection; every other key, including ACTION_COMMAND_KEY,
            // comes from the values stored by the constructor.
            if (table.getSelectedRow() >= 0) {
                Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
                if (Action.NAME.equals(key) && object instanceof ConsoleData) {
                    if (table.getSelectedColumn() <= 1) {
                        return Bundle.OpenDetailAction_con_name();
                    } else {
                        // Higher columns get the CPU label whether or not a CPU is resolved; when
                        // none is, isEnabled is what turns the action off.
                        return Bundle.OpenDetailAction_cpu_name();
                    }
                }
            }
            return super.getValue(key);
        }
    }
    
    /**
     * Uses the same column rule as OpenDetailAction, but both branches open
     * STATUS_MODULE_MATRIX_VIEW, passing either the console or its CPU as the object to show.
     */
    public static class OpenMatrixViewAction extends AbstractAction {
        
        private static final String ID = "OpenMatrixViewAction.name";
        private final ExtTable table;
        
        public OpenMatrixViewAction(ExtTable table) {
            super(Bundle.OpenMatrixViewAction_con_name());
            putValue(Action.ACTION_COMMAND_KEY, ID);
            this.table = table;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
            if (object instanceof ConsoleData) {
                ConsoleData conData = ConsoleData.class.cast(object);
                CpuData cpu = conData.getCpuData() != null ? conData.getCpuData() : conData.getRdCpuData();               
                if (table.getSelectedColumn() <= 1) {
                    ObjectToPanelProvider.showPanel("STATUS_MODULE_MATRIX_VIEW", (ConsoleData) object);
                } else  if (cpu != null) {
                    ObjectToPanelProvider.showPanel("STATUS_MODULE_MATRIX_VIEW", cpu);
                }
            }
        }

        @Override
        public boolean isEnabled() {
            // Also checks the column, so getValueAt is only reached with both indexes at 0 or
            // above.
            if (table.getSelectedRow() >= 0 && table.getSelectedColumn() >= 0) {
                Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
                if (object instanceof ConsoleData) {
                    ConsoleData conData = (ConsoleData) object;
                    CpuData cpu = conData.getCpuData() != null ? conData.getCpuData() : conData.getRdCpuData();
                    // Enabled only when the object to show has at least one extender. Columns 0
                    // and 1 test the console, and every higher column tests the CPU.
                    if (table.getSelectedColumn() <= 1) {
                        if (!conData.getExtenderDatas().isEmpty()) {
                            return true;
                        }
                    } else if (cpu != null && !cpu.getExtenderDatas().isEmpty()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Object getValue(String key) {
            // With no selected cell this returns null for every key, NAME and ACTION_COMMAND_KEY
            // included; OpenDetailAction instead falls back to its stored values.
            if (table.getSelectedRow() >= 0 && table.getSelectedColumn() >= 0) {
                Object object = table.getValueAt(table.getSelectedRow(), table.getSelectedColumn());
                if (Action.NAME.equals(key) && object instanceof ConsoleData) {
                    ConsoleData conData = ConsoleData.class.cast(object);
                    CpuData cpu = conData.getCpuData() != null ? conData.getCpuData() : conData.getRdCpuData();             
                    if (table.getSelectedColumn() <= 1) {
                        return Bundle.OpenMatrixViewAction_con_name();
                    } else  if (cpu != null) {
                        return Bundle.OpenMatrixViewAction_cpu_name();
                    }
                }
                // Reached for keys other than NAME, for cells that are not consoles, and for
                // higher columns whose console has no CPU. In that last case the stored NAME is
                // the console label set by the constructor.
                return super.getValue(key);
            }
            else {
                return null;
            }
        }
    }
}

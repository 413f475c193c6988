/*
 * Gives table-based task pane panels a shared setup. On first initialization it fetches the
 * SwitchDataModel from the panel's lookup, has the subclass build its table model, and only then
 * calls init. By the time init runs, both getters already return their values.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.table.model.CellEnabledTableModel;
import de.welberen.draco.datamodel.SwitchDataModel;

public abstract class AbstractTableTaskPanePanel<T extends SwitchDataModel> extends AbstractTaskPanePanel {
    private T switchDataModel;
    private CellEnabledTableModel tableModel;

    protected AbstractTableTaskPanePanel(final String name, final String title, final LookupModifiable lookupModifiable) {
        super(name, title, lookupModifiable);
    }

    @Override
    protected void initComponent() {
        switchDataModel = (T) getLookupModifiable().getLookup().lookup(SwitchDataModel.class);

        tableModel = createTableModel();

        init();
    }

    protected abstract void init();

    protected abstract CellEnabledTableModel createTableModel();

    public final T getSwitchDataModel() {
        return switchDataModel;
    }

    public final CellEnabledTableModel getTableModel() {
        return tableModel;
    }
}

/*
 * Model provider for a combo box table cell editor. Each getModel call builds a fresh list from
 * the DynamicSessionsList in the window lookup and wraps it, with the transformer, in a
 * FilterComboBoxModel. The cell's table, value, row and column do not affect the result.
 */
package de.welberen.draco.conappgui.finder;

import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterComboBoxModel;
import de.welberen.draco.common.table.editor.ComboBoxTableCellEditor;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.conappgui.datamodel.SessionData;
import de.welberen.draco.conappgui.panels.overview.DynamicSessionsList;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;

public class SessionModelProvider implements ComboBoxTableCellEditor.ModelProvider {

    private final FinderPanel panel;
    private ObjectTransformer transformer;

    public SessionModelProvider(FinderPanel panel, ObjectTransformer objectTransformer) {
        this.panel = panel;
        this.transformer = objectTransformer;
    }

    /**
     * After destroy, later getModel calls hand a null transformer to FilterComboBoxModel.
     */
    public void destroy() {
        transformer = null;
    }

    @Override
    public ComboBoxModel getModel(final JTable table, final Object value, final int row, final int column) {
        final List<SessionData> sessionDatas = new ArrayList<>();
        // A null entry at index 0 comes before the sessions in the combo list.
        sessionDatas.add(null);

        final DynamicSessionsList list = WindowManager.getInstance().getLookup().lookup(DynamicSessionsList.class);

        for (final SessionData sd : list) {
            boolean addToList = true;

            if (addToList) {
                sessionDatas.add(sd);
            }
        }

        return new FilterComboBoxModel(sessionDatas, transformer);
    }

}

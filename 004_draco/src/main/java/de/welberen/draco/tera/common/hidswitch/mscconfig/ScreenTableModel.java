/*
 * Shows one row per ScreenData in a five-column table and writes edits back into those same
 * objects. The rows list is replaced as a whole through setDataCollection, and the active
 * MscLayout decides whether the dual-head column can be edited. isCellEditable defers to
 * isCellEnabled, which combines the layout with each row's own dual-head flag, so the second
 * resolution can be edited only on dual-head rows.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.ui.table.model.DefaultCellEnabledTableModel;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.openide.util.NbBundle;

public class ScreenTableModel extends DefaultCellEnabledTableModel {

    /**
     * The ordinal of each constant matches its table column index, because the model looks columns
     * up through values()[index]; name holds a resource bundle key, not display text.
     */
    public static enum Column implements IDable, Nameable {
        NAME(0, "ScreenTableModel.column.name.text"),
        USB20ENABLED(1, "ScreenTableModel.column.usb20enabled.text"),
        DUAL(2, "ScreenTableModel.column.dual.text"),
        RESOLUTION1(3, "ScreenTableModel.column.resolution1.text"),
        RESOLUTION2(4, "ScreenTableModel.column.resolution2.text");

        private final int id;
        private final String name;

        private Column(final int id, final String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    };

    private final CopyOnWriteArrayList<ScreenData> rows;

    /**
     * Defaults to HORIZONTAL, which keeps the DUAL column read-only until the layout is set to
     * FREE.
     */
    private MscLayout layout = MscLayout.HORIZONTAL;

    public ScreenTableModel() {
        super(0, Column.values().length);
        rows = new CopyOnWriteArrayList<>();
    }

    /**
     * Copies the given collection into the model's own list, so later changes to that collection
     * do not show up until this is called again.
     */
    public void setDataCollection(final Collection<ScreenData> rows) {
        this.rows.clear();
        this.rows.addAll(rows);
        super.fireTableDataChanged();
    }

    /**
     * Fires a full data change because the layout changes which DUAL cells are enabled in every
     * row.
     */
    public void setMscLayout(final MscLayout layout) {
        this.layout = layout;
        super.fireTableDataChanged();
    }

    @Override
    public String getColumnName(final int columnIDX) {
        // Resolves the column's bundle key; an index outside 0 to 4 throws from the array access.
        return NbBundle.getMessage(ScreenTableModel.class, Column.values()[columnIDX].getName());
    }

    @Override
    public int getRowCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public int getColumnCount() {
        return Column.values().length;
    }

    @Override
    public Object getValueAt(final int rowIDX, final int columnIDX) {
        if (rowIDX < 0 || rowIDX >= rows.size() || columnIDX < 0 || columnIDX >= getColumnCount()) {
            return null;
        }
        final ScreenData data = rows.get(rowIDX);
        final Column column = Column.values()[columnIDX];
        switch (column) {
            case NAME:
                // Shows the id one-based, so id 0 is listed as number 1.
                return Bundle.ScreenTableModel_cpu_name(data.getId() + 1);
            case USB20ENABLED:
                return data.isUsb20Enabled();
            case DUAL:
                return data.isDualhead();
            case RESOLUTION1:
                return data.getResolution1().getResolutionString();
            case RESOLUTION2:
                return data.getResolution2().getResolutionString();
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(final Object value, final int rowIDX, final int columnIDX) {
        if (rowIDX < 0 || rowIDX >= rows.size() || columnIDX < 0 || columnIDX >= getColumnCount()) {
            return;
        }
        final ScreenData data = rows.get(rowIDX);
        final Column column = Column.values()[columnIDX];
        switch (column) {
            case USB20ENABLED:
                data.setUsb20Enabled(Boolean.class.cast(value));
                fireTableCellUpdated(rowIDX, columnIDX);
                break;
            case DUAL:
                data.setDualhead(Boolean.class.cast(value));
                fireTableCellUpdated(rowIDX, columnIDX);
                break;
            case RESOLUTION1:
                data.setResolution1(ScreenData.Resolution.parse(String.class.cast(value)));
                break;
            case RESOLUTION2:
                data.setResolution2(ScreenData.Resolution.parse(String.class.cast(value)));
                break;
            default:
                return;
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIDX) {
        // Unlike getValueAt, this method does not check the range, so the index must be a valid
        // column.
        final Column column = Column.values()[columnIDX];
        switch (column) {
            case NAME:
                return String.class;
            case USB20ENABLED:
                return Boolean.class;
            case DUAL:
                return Boolean.class;
            case RESOLUTION1:
                return String.class;
            case RESOLUTION2:
                return String.class;
            default:
                return Object.class;
        }
    }

    @Override
    public boolean isCellEditable(final int rowIDX, final int columnIDX) {
        return isCellEnabled(rowIDX, columnIDX);
    }

    @Override
    public boolean isCellEnabled(final int rowIDX, final int columnIDX) {
        if (rowIDX < 0 || rowIDX >= rows.size() || columnIDX < 0 || columnIDX >= getColumnCount()) {
            return false;
        }
        final ScreenData data = rows.get(rowIDX);
        final Column column = Column.values()[columnIDX];
        switch (column) {
            case NAME:
                return false;
            case USB20ENABLED:
                return true;
            case DUAL:
                // The dual-head flag can be edited only in the FREE layout.
                return layout == MscLayout.FREE;
            case RESOLUTION1:
                return true;
            case RESOLUTION2:
                // The second resolution follows the row's current dual-head flag, so turning dual
                // head off locks this cell.
                return data.isDualhead();
            default:
                return false;
        }
    }

}

/*
 * Presents the passed users as a three-column PDF table of ID, name and priority. The
 * ColumnDescriptor enum supplies column count, localized headers, widths, alignment and header
 * orientation by its declaration order. getValueAt maps the same column indexes to UserData
 * getters, so the enum and the switch must stay in step. Every cell is reported enabled and no
 * custom row header is used.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.NbBundle;

/**
 * Model, das aus den verf√ºgbaren Daten Zeile und Spalte die Informationen zum Ausdruck bereit stellt.
 * Siehe auch {@link UserPdfTableModel}.
 */
public class UserGroupsPdfTableModel implements PdfTableModel {

    /**
     * Own list built at construction; its order fixes the row order, and later changes to the
     * passed collection do not add or remove rows.
     */
    private final List<UserData> userList;

    /**
     * Headers are looked up from the UserData bundle once, when the enum class initializes; each
     * constant's ordinal is its column index.
     */
    public static enum ColumnDescriptor {
        ID(NbBundle.getMessage(UserData.class, "UserData.ID"),
        0, false, 40),
        NAME(NbBundle.getMessage(UserData.class, "UserData.Name"),
        0, false, 360),
        PRIORITY(NbBundle.getMessage(UserData.class, "UserData.Priority"),
        1, false, 40);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;


        private ColumnDescriptor(String name, int alignment, boolean vertical, int width) {
            this.name = name;
            this.alignment = alignment;
            this.vertical = vertical;
            this.width = width;
        }

        public String getName() {
            return name;
        }

        public int getAlignment() {
            return alignment;
        }

        public boolean isVertical() {
            return vertical;
        }

        public int getWidth() {
            return width;
        }

    }

    public UserGroupsPdfTableModel(final Collection<UserData> userDatas) {
        userList = new ArrayList<UserData>(userDatas);
    }

    @Override
    public int getRowCount() {
        return userList.size();
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(final int row, final int column) {
        return true;
    }

    @Override
    public int[] getWidths() {
        // Widths follow declaration order, here 40, 360 and 40, for a total of 440.
        final int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }

        return widths;
    }

    @Override
    public int getAlignment(final int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        // A row outside 0 to getRowCount()-1 makes the list throw IndexOutOfBoundsException,
        // whereas an unknown column falls through to an empty string.
        final UserData userData = userList.get(row);

        switch (column) {
            case 0:
                return userData.getId();
            case 1:
                return userData.getName();
            case 2:
                return userData.getPriority();
            default:
                return "";
        }
    }

    @Override
    public boolean isVerticalHeaderText(final int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return false;
    }
}

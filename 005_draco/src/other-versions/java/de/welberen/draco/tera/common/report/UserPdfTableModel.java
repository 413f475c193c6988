/*
 * Exposes a list of users as a six-column table for PDF reports: name, full name and four rights
 * flags. The ColumnDescriptor enum supplies the header text, alignment, header orientation and
 * width of each column, indexed by declaration order, and getValueAt maps the same indices to
 * UserData getters.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.NbBundle;

public class UserPdfTableModel implements PdfTableModel {

    private List<UserData> userList;

    /**
     * Declaration order is the column index used by every lookup here and by the switch in
     * getValueAt, so reordering the constants changes the headers without changing the cell
     * values. Header texts are resolved from the UserData bundle once, when the enum is
     * initialised.
     */
    public enum ColumnDescriptor {

        NAME(NbBundle.getMessage(UserData.class, "UserData.Name"), 0, false, 150),
        FULLNAME(NbBundle.getMessage(UserData.class, "UserData.FullName"), 0, false, 150),
        ADMIN(NbBundle.getMessage(UserData.class, "UserData.Rights.ADMIN"), 1, false, 50),
        SUPER(NbBundle.getMessage(UserData.class, "UserData.Rights.SUPER"), 1, false, 50),
        POWER(NbBundle.getMessage(UserData.class, "UserData.Rights.POWER"), 1, false, 50),
        FTP(NbBundle.getMessage(UserData.class, "UserData.Rights.FTP"), 1, false, 50);

        private String name;
        private int alignment;
        private boolean vertical;
        private int width;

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

    public UserPdfTableModel(final Collection<UserData> userDatas) {
        // Copies the collection, so later changes to it do not show in the table; a null
        // collection throws from the ArrayList constructor.
        userList = new ArrayList<>(userDatas);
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
    public String getColumnName(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        return true;
    }

    @Override
    public int[] getWidths() {
        // Yields 150, 150, 50, 50, 50, 50 in column order.
        int[] widths = new int[ColumnDescriptor.values().length];

        int i = 0;
        for (final ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        return widths;
    }

    @Override
    public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public Object getValueAt(int row, int column) {
        final UserData userData = userList.get(row);
        // Rights columns show X when the right is held and an empty string otherwise. A column
        // outside 0 to 5 also gives an empty string, while a row out of range throws from the
        // list.
        switch (column) {
            case 0:
                return userData.getName();
            case 1:
                return userData.getFullName();
            case 2:
                return userData.hasRightAdmin() ? "X" : "";
            case 3:
                return userData.hasRightSuper() ? "X" : "";
            case 4:
                return userData.hasRightPower() ? "X" : "";
            case 5:
                return userData.hasRightFTP() ? "X" : "";

        }
        return "";
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        return false;
    }
}

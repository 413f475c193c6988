/*
 * Feeds a PDF table with one row per user: name, full name, then one column per right, marked "X"
 * when the user holds it. The ColumnDescriptor enum is the single source for column count,
 * headers, widths, alignment and header orientation, all indexed by ordinal. Its constant order
 * must therefore match the column cases in getValueAt.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.NbBundle;

public class UserPdfTableModel implements PdfTableModel {

    /**
     * Each constant carries the header text, an alignment code, a vertical-header flag and a
     * width. Header texts are resolved from UserData's bundle once, at class initialization. Text
     * columns use alignment 0 and the rights columns use 1.
     */
    public static enum ColumnDescriptor {
        NAME(NbBundle.getMessage(UserData.class, "UserData.Name"), 0, false, 150),
        FULLNAME(NbBundle.getMessage(UserData.class, "UserData.FullName"), 0, false, 150),
        ADMIN(NbBundle.getMessage(UserData.class, "UserData.Rights.ADMIN"), 1, false, 50),
        SUPER(NbBundle.getMessage(UserData.class, "UserData.Rights.SUPER"), 1, false, 50),
        POWER(NbBundle.getMessage(UserData.class, "UserData.Rights.POWER"), 1, false, 50),
        LDAP(NbBundle.getMessage(UserData.class, "UserData.Rights.LDAP"), 1, false, 50),
        FTP(NbBundle.getMessage(UserData.class, "UserData.Rights.FTP"), 1, false, 50);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

        private ColumnDescriptor(final String name, int alignment, final boolean v, final int w) {
            this.name = name;
            this.alignment = alignment;
            this.vertical = v;
            this.width = w;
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
    private final List<UserData> userList;

    public UserPdfTableModel(Collection<UserData> userDatas) {
        // Copies the collection into a list so rows can be addressed by index in its iteration
        // order. Later changes to the passed collection do not reach the table.
        this.userList = new ArrayList<UserData>(userDatas);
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
        // A column index outside 0 to 6 throws ArrayIndexOutOfBoundsException here, as it does in
        // getAlignment and isVerticalHeaderText.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        return true;
    }

    @Override
    public int[] getWidths() {
        // Widths follow the enum order: 150, 150, then 50 for each of the five rights, 550 in
        // total.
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
        // The row must lie in 0 to size-1, or get throws IndexOutOfBoundsException. An unknown
        // column, by contrast, falls to the default case and gives an empty string.
        final UserData userData = userList.get(row);
        switch (column) {
            case 0:
                return userData.getName();
            case 1:
                return userData.getFullName();
            case 2:
                // An empty string for a missing right leaves the cell blank rather than showing a
                // negative mark.
                return userData.hasRightAdmin() ? "X" : "";
            case 3:
                return userData.hasRightSuper() ? "X" : "";
            case 4:
                return userData.hasRightPower() ? "X" : "";
            case 5:
                return userData.hasRightLDAP() ? "X" : "";
            case 6:
                return userData.hasRightFTP() ? "X" : "";
            default:
                return "";
        }
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        // The table supplies no row header of its own.
        return false;
    }
}

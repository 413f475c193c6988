/*
 * Presents the passed users as a twelve-column PDF table: name, full name and priority, then one
 * column per right (admin, super, power, SNMP, LDAP, FTP, connect) and two AD status flags. The
 * ColumnDescriptor enum supplies column count, localized headers, widths, alignment and header
 * orientation by declaration order. getValueAt maps the same indexes to UserData getters, so
 * adding, removing or reordering a constant needs the matching switch case moved as well. All
 * cells are enabled and no custom row header is used.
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
 * Siehe auch {@link UserGroupsPdfTableModel}.
 */
public class UserPdfTableModel implements PdfTableModel {

    /**
     * Copied from the constructor argument, so later changes to that collection leave the row set
     * unchanged.
     */
    private final List<UserData> userList;

    /**
     * Ordinals 0 to 11 are the column indexes. Headers are fetched from the UserData bundle once,
     * when the enum class initializes, and only the first two columns use alignment 0.
     */
    public static enum ColumnDescriptor {
        NAME(NbBundle.getMessage(UserData.class, "UserData.Name"),
        0, false, 100),
        FULLNAME(NbBundle.getMessage(UserData.class, "UserData.FullName"),
        0, false, 130),
        PRIORITY(NbBundle.getMessage(UserData.class, "UserData.Priority"),
        1, false, 40),
        ADMIN(NbBundle.getMessage(UserData.class, "UserData.Rights.ADMIN"),
        1, false, 60),
        SUPER(NbBundle.getMessage(UserData.class, "UserData.Rights.SUPER"),
        1, false, 50),
        POWER(NbBundle.getMessage(UserData.class, "UserData.Rights.POWER"),
        1, false, 50),
        SNMP(NbBundle.getMessage(UserData.class, "UserData.Rights.SNMP"),
        1, false, 50),
        LDAP(NbBundle.getMessage(UserData.class, "UserData.Rights.LDAP"),
        1, false, 50),
        FTP(NbBundle.getMessage(UserData.class, "UserData.Rights.FTP"),
        1, false, 30),
        CONNECT(NbBundle.getMessage(UserData.class, "UserData.Rights.CONNECT"),
        1, false, 50),
        ADSYNC(NbBundle.getMessage(UserData.class, "UserData.Status.AdSync"),
        1, false, 60),
        ADLOCK(NbBundle.getMessage(UserData.class, "UserData.Status.AdLock"),
        1, false, 50);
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

    public UserPdfTableModel(final Collection<UserData> userDatas) {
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
        // Widths follow declaration order: 100 + 130 + 40 + 60 + 50 + 50 + 50 + 50 + 30 + 50 + 60
        // + 50 = 720.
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
        final UserData userData = userList.get(row);

        // Text and priority come straight from the getters. Columns 3 to 11 are flags, shown as
        // "X" when set and an empty string otherwise, so a user with only the FTP right gets "X"
        // in column 8 alone.
        switch (column) {
            case 0:
                return userData.getName();
            case 1:
                return userData.getFullName();
            case 2:
                return userData.getPriority();
            case 3:
                return userData.hasRightAdmin() ? "X" : "";
            case 4:
                return userData.hasRightSuper() ? "X" : "";
            case 5:
                return userData.hasRightPower() ? "X" : "";
            case 6:
                return userData.hasRightSNMP() ? "X" : "";
            case 7:
                return userData.hasRightLDAP() ? "X" : "";
            case 8:
                return userData.hasRightFTP() ? "X" : "";
            case 9:
                return userData.hasRightConnect() ? "X" : "";
            case 10:
                return userData.isStatusAdSync() ? "X" : "";
            case 11:
                return userData.isStatusAdLock() ? "X" : "";
            // Any column past 11 yields an empty string here, while getColumnName, getAlignment
            // and isVerticalHeaderText would throw ArrayIndexOutOfBoundsException for it.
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

/*
 * Builds a PDF table with one row per user and one column per ColumnDescriptor constant. The enum
 * supplies each column's header, alignment and width, and whether the header is drawn vertically,
 * while getValueAt maps the same column index to a user field through a switch. The enum's
 * declaration order must therefore match the switch cases: adding or moving a constant without
 * changing the switch puts values under the wrong headers.
 */
package de.welberen.draco.tera.common.report;

import com.lowagie.text.Element;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.NbBundle;

public class UserPdfTableModel implements PdfTableModel {

    /**
     * Copied from the constructor's collection, so the row order is that collection's iteration
     * order and later changes to it are not seen.
     */
    private final List<UserData> userList;

    /**
     * Header texts are looked up once, when the enum class is initialized.
     */
    public static enum ColumnDescriptor {
        NAME(NbBundle.getMessage(UserData.class, "UserData.Name"), Element.ALIGN_LEFT, false, 100),
        FULLNAME(NbBundle.getMessage(UserData.class, "UserData.FullName"), Element.ALIGN_LEFT, false, 130),
        PRIORITY(NbBundle.getMessage(UserData.class, "UserData.Priority"), Element.ALIGN_CENTER, false, 40),
        ADMIN(NbBundle.getMessage(UserData.class, "UserData.Rights.ADMIN"), Element.ALIGN_CENTER, true, 40),
        SUPER(NbBundle.getMessage(UserData.class, "UserData.Rights.SUPER"), Element.ALIGN_CENTER, true, 40),
        POWER(NbBundle.getMessage(UserData.class, "UserData.Rights.POWER"), Element.ALIGN_CENTER, true, 40),
        SNMP(NbBundle.getMessage(UserData.class, "UserData.Rights.SNMP"), Element.ALIGN_CENTER, true, 40),
        LDAP(NbBundle.getMessage(UserData.class, "UserData.Rights.LDAP"), Element.ALIGN_CENTER, true, 40),
        FTP(NbBundle.getMessage(UserData.class, "UserData.Rights.FTP"), Element.ALIGN_CENTER, true, 40),
        CONNECT(NbBundle.getMessage(UserData.class, "UserData.Rights.CONNECT"), Element.ALIGN_CENTER, true, 40),
        TWOFA(NbBundle.getMessage(UserData.class, "UserData.Rights.2FA"), Element.ALIGN_CENTER, true, 40),
        ADSYNC(NbBundle.getMessage(UserData.class, "UserData.Status.AdSync"), Element.ALIGN_CENTER, true, 40),
        ADLOCK(NbBundle.getMessage(UserData.class, "UserData.Status.AdLock"), Element.ALIGN_CENTER, true, 40);

        private final String name;
        private final int alignment;
        /**
         * True for the ten right and status columns, ADMIN through ADLOCK.
         */
        private final boolean vertical;
        private final int width;

        private ColumnDescriptor(final String name, int alignment, boolean vertical, int width) {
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
        this.userList = new ArrayList<>(userDatas);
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
        // An index outside 0 to 12 throws ArrayIndexOutOfBoundsException here, and the same holds
        // for getAlignment and isVerticalHeaderText.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        // Every cell is reported as enabled.
        return true;
    }

    @Override
    public int[] getWidths() {
        // Widths follow ordinal order: 100, then 130, then 40 for each of the remaining eleven
        // columns, 670 in total.
        final int[] widths = new int[ColumnDescriptor.values().length];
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
        // The row index must lie within the list; an unknown column returns an empty string.
        final UserData userData = userList.get(row);
        switch (column) {
            case 0:
                return userData.getName();
            case 1:
                return userData.getFullName();
            case 2:
                // The priority is returned as UserData gives it, not converted to text.
                return userData.getPriority();
            case 3:
                // Flag columns show "X" when the flag is set and an empty cell otherwise.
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
                return userData.hasRight2FactorAuthentication() ? "X" : "";
            case 11:
                return userData.isStatusAdSync() ? "X" : "";
            case 12:
                return userData.isStatusAdLock() ? "X" : "";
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

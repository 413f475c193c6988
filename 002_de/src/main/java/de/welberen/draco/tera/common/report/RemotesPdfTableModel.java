/*
 * Feeds the remote-connection list into a PDF table, with one row per remote entry sorted by id
 * and one column per ColumnDescriptor constant. The enum supplies each column's header text,
 * alignment code, vertical-header flag and width. getColumnName, getAlignment,
 * isVerticalHeaderText and getWidths read that enum by ordinal. getValueAt picks the cell by
 * column index, so its cases must follow the enum's declaration order. Several cells depend on the
 * remote's type or options and stay empty when they do not apply.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class RemotesPdfTableModel implements PdfTableModel {

    /**
     * Holds a new list copied from the caller's collection, so sorting here leaves the caller's
     * collection unchanged; it is filled only in the constructor.
     */
    private List<RemoteData> remoteList;

    /**
     * Declaration order is the column order: ordinal 0 is NAME and ordinal 15 is VMNAME, matching
     * the case numbers in getValueAt. Inserting or moving a constant shifts every later column and
     * requires renumbering those cases. Header texts are resolved from bundles when the enum class
     * is initialized.
     */
    public static enum ColumnDescriptor {
        NAME(NbBundle.getMessage(RemoteData.class, "RemoteData.Name"), 0, false, 60),
        TYPE(NbBundle.getMessage(RemoteData.class, "RemoteData.Type"), 1, false, 30),
        FULLNAME(NbBundle.getMessage(RemoteData.class, "RemoteData.FullName"), 0, false, 40),
        DOMAIN(NbBundle.getMessage(RemoteData.class, "RemoteData.Domain"), 0, false, 55),
        HOSTNAME(NbBundle.getMessage(RemoteData.class, "RemoteData.Hostname"), 0, false, 55),
        PORT(NbBundle.getMessage(RemoteData.class, "RemoteData.Port"), 1, false, 20),
        URL(NbBundle.getMessage(RemoteData.class, "RemoteData.Url"), 0, false, 60),
        RESOLUTION(NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution"), 1, false, 40),
        TIMEOUT(NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout"), 1, true, 20),
        SOUND(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound"), 1, true, 10),
        AUDIOMODE(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.SoundRemote"), 1, false, 25),
        SSOLOGIN(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.SsoLogin"), 1, true, 10),
        DUALHEAD(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.DualHead"), 1, true, 10),
        PROTOCOL(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.VmwBlast"), 1, false, 30),
        VMTYPE(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.VmwApplication"), 1, false, 40),
        /**
         * VMNAME's header comes from this class's own bundle key; all other headers come from
         * RemoteData's bundle.
         */
        VMNAME(NbBundle.getMessage(RemotesPdfTableModel.class, "RemotesPdfTableModel.column.vmname"), 1, false, 40);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

        /**
         * alignment is an integer code passed unchanged to the PDF layer through getAlignment;
         * width is returned through getWidths in declaration order.
         */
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

    public RemotesPdfTableModel(Collection<RemoteData> remoteDatas) {
        remoteList = new ArrayList<>(remoteDatas);
        // Sorts by ascending id; Collections.sort is stable, so entries the comparator treats as
        // equal keep their input order.
        Collections.sort(remoteList, new Comparator<RemoteData>() {

            @Override
            public int compare(RemoteData o1, RemoteData o2) {
                if (o1.getId() < o2.getId()) {
                    return -1;
                } else if (o1.getId() == o2.getId()) {
                    return 0;
                } else {
                    return 1;
                }
            }

        });
    }

    @Override
    public int getRowCount() {
        return remoteList.size();
    }

    @Override
    public int getColumnCount() {
        // Equals the number of enum constants, 16.
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // A columnIndex outside 0 to 15 throws ArrayIndexOutOfBoundsException; getAlignment and
        // isVerticalHeaderText behave the same way.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        return true;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // row must lie between 0 and getRowCount() - 1, otherwise List.get throws
        // IndexOutOfBoundsException.
        RemoteData remoteData = remoteList.get(row);

        switch (column) {
            case 0: // NAME
                return remoteData.getName();
            case 1: // TYPE
                return remoteData.getType().getName();
            case 2: // FULLNAME
                return remoteData.getFullName();
            case 3: // DOMAIN
                return remoteData.getDomain();
            case 4: // HOSTNAME
                return remoteData.getHostName();
            case 5: // PORT
                return remoteData.getPort();
            case 6: // URL
                return remoteData.getType() == TeraConstants.Remote.Type.WEB ? remoteData.getUrl() : ""; // nur bei WEB
            case 7: // RESOLUTION
                // Full-screen remotes show the fullscreen video-mode name in place of their stored
                // resolution.
                if (remoteData.isFullScreen()) {
                    return TeraConstants.VideoMode2.FULLSCREEN.getName();
                } else {
                    return remoteData.getResolution().getName();
                }
            case 8: // TIMEOUT
                return remoteData.getTimeout();
            case 9: // SOUND
                // Flag columns print "X" when set and an empty string otherwise; SOUND, SSOLOGIN
                // and DUALHEAD are among the columns marked for vertical header text.
                return remoteData.isSoundEnabled() ? "X" : "";
            case 10: // AUDIOMODE
                // The audio mode is shown only while sound is on; with sound off the cell is
                // empty, not "local".
                if (remoteData.isSoundEnabled()) {
                    return remoteData.isSoundRemoteEnabled() ? Bundle.RemotesPdfTableModel_column_audiomode_remote() : Bundle.RemotesPdfTableModel_column_audiomode_local();
                }
                return "";
            case 11: // SSOLOGIN
                return remoteData.isSsoLoginEnabled() ? "X" : "";
            case 12: // DUALHEAD
                return remoteData.isDualHeadEnabled() ? "X" : "";
            case 13: // PROTOCOL
                // Protocol and VM type are printed for every remote type, while the VM name column
                // is limited to VMW remotes.
                return remoteData.getVmwProtocol().getName();
            case 14: // VMTYPE
                return remoteData.getVmwType().getName();
            case 15: // VMNAME
                return remoteData.getType() == TeraConstants.Remote.Type.VMW ? remoteData.getReserved() : ""; // nur bei VMW
            default:
                return "";
        }
    }

    @Override
    public int[] getWidths() {
        // Filled in enum order, so for example widths[0] is 60 for NAME and widths[5] is 20 for
        // PORT.
        int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        return widths;
    }

    @Override
    public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override
    public boolean hasCustomRowHeader() {
        // Rows carry only data cells, with no separate row header.
        return false;
    }

}

/*
 * Turns a collection of RemoteData entries into a PDF table with one row per remote and one column
 * per ColumnDescriptor constant. The constructor copies the entries and sorts them by id. The enum
 * fixes each column's header text, alignment, vertical-header flag and width by ordinal, and
 * getValueAt returns the cell for the same ordinal. The enum order and the switch in getValueAt
 * must therefore stay in step. Cells that do not apply to a remote's type or options come back as
 * empty strings.
 */
package de.welberen.draco.tera.common.report;

import com.lowagie.text.Element;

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
     * Declaration order is the column order: ordinal 0 is NAME and ordinal 15 is VMNAME. Every
     * per-column method indexes values() by the column number.
     */
    public enum ColumnDescriptor {

        /**
         * Header texts are fetched from the resource bundle once, when the enum class is first
         * initialised.
         */
        NAME            (NbBundle.getMessage(RemoteData.class, "RemoteData.Name"),            Element.ALIGN_LEFT,     false, 60),
        TYPE            (NbBundle.getMessage(RemoteData.class, "RemoteData.Type"),            Element.ALIGN_CENTER,   false, 30),
        FULLNAME        (NbBundle.getMessage(RemoteData.class, "RemoteData.FullName"),        Element.ALIGN_LEFT,     false, 40),
        DOMAIN          (NbBundle.getMessage(RemoteData.class, "RemoteData.Domain"),          Element.ALIGN_LEFT,     false, 55),
        HOSTNAME        (NbBundle.getMessage(RemoteData.class, "RemoteData.Hostname"),        Element.ALIGN_LEFT,     false, 55),
        PORT            (NbBundle.getMessage(RemoteData.class, "RemoteData.Port"),            Element.ALIGN_CENTER,   false, 20),
        URL             (NbBundle.getMessage(RemoteData.class, "RemoteData.Url"),             Element.ALIGN_LEFT,     false, 60),
        RESOLUTION      (NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution"),      Element.ALIGN_CENTER,   false, 40),
        /**
         * Only TIMEOUT, SOUND, SSOLOGIN and DUALHEAD have vertical header text; they are also
         * among the narrowest columns, at 20 or 10.
         */
        TIMEOUT         (NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout"),         Element.ALIGN_CENTER,   true,  20),
        SOUND           (NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound"),    Element.ALIGN_CENTER,   true,  10),
        AUDIOMODE       (NbBundle.getMessage(RemoteData.class, "RemoteData.Option.SoundRemote"),     Element.ALIGN_CENTER,   false, 25),
        SSOLOGIN        (NbBundle.getMessage(RemoteData.class, "RemoteData.Option.SsoLogin"), Element.ALIGN_CENTER,   true,  10),
        DUALHEAD        (NbBundle.getMessage(RemoteData.class, "RemoteData.Option.DualHead"), Element.ALIGN_CENTER,   true,  10),

        // VMW
        PROTOCOL        (NbBundle.getMessage(RemoteData.class, "RemoteData.Option.VmwBlast"),    Element.ALIGN_CENTER,   false, 30),
        VMTYPE          (NbBundle.getMessage(RemoteData.class, "RemoteData.Option.VmwApplication"), Element.ALIGN_CENTER, false,  40),
        VMNAME          (NbBundle.getMessage(RemotesPdfTableModel.class, "RemotesPdfTableModel.column.vmname"), Element.ALIGN_CENTER,   false, 40);

        private final String  name;
        private final int     alignment;
        private final boolean vertical;
        private final int     width;


        ColumnDescriptor(String name, int alignment, boolean vertical, int width) {
            this.name      = name;
            this.alignment = alignment;
            this.vertical  = vertical;
            this.width     = width;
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

    /**
     * Holds the sorted copy, so row indexes follow ascending id.
     */
    private List<RemoteData> remoteList;


    public RemotesPdfTableModel(Collection<RemoteData> remoteDatas) {
        // Copying into a new ArrayList keeps the sort below from reordering the caller's
        // collection; an empty collection gives a table with no rows.
        remoteList = new ArrayList<RemoteData>(remoteDatas);
        // Sorts by ascending id; for example, ids 7, 2, 5 become rows 0, 1, 2 holding ids 2, 5, 7.
        // Equal ids compare as 0 and keep their input order, since Collections.sort is stable.
        Collections.sort(remoteList, new Comparator<RemoteData>() {
            @Override public int compare(RemoteData o1, RemoteData o2) {
                if (o1.getId() < o2.getId()) return -1;
                if (o1.getId() == o2.getId()) return  0;
                return 1;
            }
        });
    }

    @Override public int getRowCount() {
        return remoteList.size();
    }

    @Override public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

    @Override public String getColumnName(int columnIndex) {
        // An index outside 0 to 15 throws ArrayIndexOutOfBoundsException; getAlignment and
        // isVerticalHeaderText share this limit.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override public boolean isEnabled(int row, int column) {
        return true;
    }

    @Override public Object getValueAt(int row, int column) {
        // A row outside 0 to size minus 1 makes the list throw IndexOutOfBoundsException.
        RemoteData remoteData = remoteList.get(row);
        switch (column) {
            case 0:  return remoteData.getName();
            case 1:  return remoteData.getType().getName();
            case 2:  return remoteData.getFullName();
            case 3:  return remoteData.getDomain();
            case 4:  return remoteData.getHostName();
            case 5:  return remoteData.getPort();
            // The URL is shown only for WEB remotes; other types get an empty cell even if a URL
            // is stored.
            case 6:  return remoteData.getType() == TeraConstants.REMOTE.Type.WEB ? remoteData.getUrl() : "";
            // Full-screen mode takes priority, so the configured resolution appears only when full
            // screen is off.
            case 7:  if (remoteData.isFullScreen()) {
                         return TeraConstants.VideoMode2.FULLSCREEN.getName();
                     }
                     return remoteData.getResolution().getName();
            case 8:  return remoteData.getTimeout();
            // Boolean options print "X" when set and an empty string otherwise, giving a
            // check-mark style column.
            case 9:  return remoteData.isSoundEnabled() ? "X" : "";
            // The audio mode is filled only when sound is on, as remote or local text from the
            // generated Bundle messages; otherwise it is blank.
            case 10: if (remoteData.isSoundEnabled()) {
                         return remoteData.isSoundRemoteEnabled() ? Bundle.RemotesPdfTableModel_column_audiomode_remote() : Bundle.RemotesPdfTableModel_column_audiomode_local();
                     }
                     return "";
            case 11: return remoteData.isSsoLoginEnabled() ? "X" : "";
            case 12: return remoteData.isDualHeadEnabled() ? "X" : "";

            // VMW
            case 13: return remoteData.getVmwProtocol().getName();
            case 14: return remoteData.getVmwType().getName();
            // The reserved field fills the VM name column only for VMW remotes. The protocol and
            // VM type columns above are filled for every remote.
            case 15: return remoteData.getType() == TeraConstants.REMOTE.Type.VMW ? remoteData.getReserved() : "";

            default: return "";
        }
    }

    @Override public int[] getWidths() {
        // Built in enum order so widths[i] belongs to column i; the 16 widths add up to 545.
        int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        return widths;
    }

    @Override public int getAlignment(int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override public boolean isVerticalHeaderText(int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

    @Override public boolean hasCustomRowHeader() {
        return false;
    }
}

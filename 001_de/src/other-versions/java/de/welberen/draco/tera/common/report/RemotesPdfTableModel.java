/*
 * Lays out a collection of remote connection entries as a PDF table with one row per entry,
 * ordered by ascending id. The nested ColumnDescriptor enum is the only column definition: its
 * declaration order gives the column index. Each constant carries the header text, alignment,
 * vertical-header flag and width, which getColumnName, getAlignment, isVerticalHeaderText and
 * getWidths read by that index. getValueAt maps each column index to one RemoteData property, so
 * its case numbers have to follow the enum order. The entries are copied into a list and sorted
 * once in the constructor, so adding to or removing from the passed collection afterwards does not
 * change the rows.
 */
package de.welberen.draco.tera.common.report;

import com.lowagie.text.Element;

import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.datamodel.datacontainer.RemoteData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class RemotesPdfTableModel implements PdfTableModel {
    /**
     * Table columns definition.
     *
     */
    public static enum ColumnDescriptor {

        /**
         * Header texts are looked up from the RemoteData bundle once, when the enum constants are
         * initialized.
         */
        NAME(NbBundle.getMessage(RemoteData.class, "RemoteData.Name"), Element.ALIGN_LEFT, false, 85),
        TYPE(NbBundle.getMessage(RemoteData.class, "RemoteData.Type"), Element.ALIGN_CENTER, false, 30),
        USER(NbBundle.getMessage(RemoteData.class, "RemoteData.User"), Element.ALIGN_LEFT, false, 85),
        DOMAIN(NbBundle.getMessage(RemoteData.class, "RemoteData.Domain"), Element.ALIGN_LEFT, false, 85),
        ADDRESS(NbBundle.getMessage(RemoteData.class, "RemoteData.Address"), Element.ALIGN_LEFT, false, 85),
        PORT(NbBundle.getMessage(RemoteData.class, "RemoteData.Port"), Element.ALIGN_CENTER, false, 30),
        RESOLUTION(NbBundle.getMessage(RemoteData.class, "RemoteData.Resolution"), Element.ALIGN_CENTER, false, 60),
        TIMEOUT(NbBundle.getMessage(RemoteData.class, "RemoteData.Timeout"), Element.ALIGN_CENTER, false, 30),
        /**
         * Only FULLSCREEN and SOUND have vertical header text, which fits their narrow width of 10
         * and their single "X" mark content.
         */
        FULLSCREEN(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Fullscreen"), Element.ALIGN_CENTER, true, 10),
        SOUND(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.Sound"), Element.ALIGN_CENTER, true, 10),
        AUDIOMODE(NbBundle.getMessage(RemoteData.class, "RemoteData.Option.SoundRemote"), Element.ALIGN_CENTER, false, 30);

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
    /**
     * Sorted by id in the constructor, so row index i holds the entry with the i-th smallest id.
     */
    private List<RemoteData> remoteList;

    public RemotesPdfTableModel(Collection<RemoteData> remoteDatas) {
        remoteList = new ArrayList<>(remoteDatas);
        // Compares the ids with explicit less-than and equal checks; entries with equal ids keep
        // their relative order because Collections.sort is stable.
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
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // An index outside the enum range throws ArrayIndexOutOfBoundsException; getAlignment and
        // isVerticalHeaderText behave the same way.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int rowIndex, int columnIndex) {
        return true;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // rowIndex must lie between 0 and getRowCount() - 1; otherwise the list throws
        // IndexOutOfBoundsException.
        RemoteData remoteData = remoteList.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return remoteData.getName();
            case 1:
                return remoteData.getType().getName();
            case 2:
                return remoteData.getUser();
            case 3:
                return remoteData.getDomain();
            case 4:
                return IpUtil.getAddressString(remoteData.getAddress());
            case 5:
                return remoteData.getPort();
            case 6:
                return remoteData.getResolution().getName();
            case 7:
                return remoteData.getTimeout();
            case 8:
                // Boolean options print "X" when set and leave the cell empty otherwise.
                return remoteData.isFullScreen() ? "X" : "";
            case 9:
                return remoteData.isSoundEnabled() ? "X" : "";
            case 10:
                // The audio mode column is filled only when sound is on; it then shows the
                // localized remote or local text, depending on isSoundRemoteEnabled.
                if (remoteData.isSoundEnabled()) {
                    return remoteData.isSoundRemoteEnabled() ? Bundle.RemotesPdfTableModel_column_audiomode_remote() : Bundle.RemotesPdfTableModel_column_audiomode_local();
                } else {
                    return "";
                }
            default:
                return "";
        }
    }

    @Override
    public int[] getWidths() {
        // Builds the width array in enum order, for example NAME first with 85 and AUDIOMODE last
        // with 30, eleven entries in all.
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
        return false;
    }

}

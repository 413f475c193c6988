/*
 * Builds the extender table of a PDF report. The constructor copies the given extenders and sorts
 * them by port. The report then reads row counts, headers, widths, alignments and cell values
 * through the PdfTableModel methods. Every index-based method looks up
 * ColumnDescriptor.values()[column], so a column's number is its enum ordinal, and the hard-coded
 * case numbers in isEnabled and getValueAt must follow the enum order. Columns 7 to 17 are filled
 * and enabled only for console extenders that are neither USB nor custom console types. The last
 * column summarises the component bits of the extender's type as text.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.common.transformer.RPortTransformer;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.OsdData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class ExtenderPdfTableModel implements PdfTableModel {

    /**
     * Sorted copy of the extenders; its index is the row number used by isEnabled and getValueAt.
     */
    private List<ExtenderData> extenderList;

    /**
     * Declaration order defines the column indices: PORT is 0, HMOUSE is 7, DISPLAYTIME is 17 and
     * COMPONENTS is 18, matching the case labels in getValueAt and isEnabled, so inserting or
     * reordering a constant shifts every case after it.
     */
    public static enum ColumnDescriptor {

        /**
         * Each constant holds a localized header, an alignment code returned unchanged by
         * getAlignment, a vertical-header flag and a width copied into getWidths.
         */
        PORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Port"), 2, false, 20),
        RPORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.RDPort"), 2, true, 20),
        FIXED(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Status.TransparentFixPort"), 1, true, 12),
        ID(NbBundle.getMessage(ExtenderData.class, "ExtenderData.ID"), 0, false, 36),
        NAME(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Name"), 0, false, 78),
        DEVICE(Bundle.ExtenderPdfTableModel_column_device(), 0, false, 78),
        TYPE(Bundle.ExtenderPdfTableModel_column_type(), 1, false, 20),
        HMOUSE(NbBundle.getMessage(DisplayData.class, "DisplayData.H_Speed"), 1, true, 18),
        VMOUSE(NbBundle.getMessage(DisplayData.class, "DisplayData.V_Speed"), 1, true, 18),
        DCLICK(NbBundle.getMessage(DisplayData.class, "DisplayData.C_Speed"), 1, true, 18),
        LAYOUT(NbBundle.getMessage(DisplayData.class, "DisplayData.Keyboard"), 0, false, 63),
        VIDEOMODE(NbBundle.getMessage(DisplayData.class, "DisplayData.VideoMode"), 0, false, 42),
        HOTKEY(NbBundle.getMessage(DisplayData.class, "DisplayData.HotKey"), 1, false, 47),
        FASTKEY(NbBundle.getMessage(DisplayData.class, "DisplayData.FastKey"), 1, false, 47),
        ENABLECPUSEL(NbBundle.getMessage(OsdData.class, "OsdData.Status.Select"), 1, true, 12),
        ENABLEEXTOSD(NbBundle.getMessage(OsdData.class, "OsdData.Status.Active"), 1, true, 12),
        UPDATECON(NbBundle.getMessage(OsdData.class, "OsdData.Status.Update"), 1, true, 12),
        DISPLAYTIME(NbBundle.getMessage(OsdData.class, "OsdData.Timeout"), 1, true, 18),
        COMPONENTS(Bundle.ExtenderPdfTableModel_column_components(), 0, false, 91);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

        private ColumnDescriptor(final String name, final int alignment, final boolean vertical, int width) {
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

    public ExtenderPdfTableModel(final Collection<ExtenderData> extenderDatas) {
        // Sorting the copy leaves the caller's collection in its original order.
        this.extenderList = new ArrayList<>(extenderDatas);

        // Rows with port 0 are ordered by their remote port instead. Example: an extender on port
        // 3 and one with port 0 and remote port 5 sort with keys 3 and 5, so port 3 comes first;
        // Collections.sort is stable, so equal keys keep the incoming order.
        Collections.sort(extenderList, new Comparator<ExtenderData>() {
            @Override
            public int compare(ExtenderData o1, ExtenderData o2) {
                int port1 = o1.getPort() != 0 ? o1.getPort() : o1.getRdPort();
                int port2 = o2.getPort() != 0 ? o2.getPort() : o2.getRdPort();
                // Comparing the keys rather than subtracting them keeps the sign of the result
                // correct for any int values.
                if (port1 < port2) {
                    return (-1);
                } else if (port1 == port2) {
                    return (0);
                } else {
                    return (+1);
                }
            }
        });

    }

    @Override
    public int getRowCount() {
        return extenderList.size();
    }

    @Override
    public int getColumnCount() {
        // Always 19, the number of enum constants.
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        // An index outside 0 to 18 throws ArrayIndexOutOfBoundsException.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        ExtenderData extenderData = extenderList.get(row);

        // Columns 7 to 17 pass the same console test that getValueAt applies before reading OSD
        // data, so a cell is disabled exactly when getValueAt leaves it empty.
        switch (column) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                return extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType();
        }
        // All other columns, including unknown indices, count as enabled.
        return true;
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        // row must be a valid index into the sorted list, otherwise get throws.
        final ExtenderData extenderData = extenderList.get(row);

        switch (column) {
            case 0:
                return extenderData.getPort();
            case 1:
                return RPortTransformer.INSTANCE.transform(extenderData);
            case 2:
                // Either fixed-port flag marks the cell with X; otherwise a single space is
                // returned, not an empty string.
                return extenderData.isStatusTransparentFixPort() || extenderData.isStatusFixPort() ? "X" : " ";
            case 3:
                return extenderData.getId();
            case 4:
                return extenderData.getName();
            case 5:
                // Names the linked console for console extenders or the linked CPU for CPU
                // extenders, and gives an empty string when that link is null. An extender of
                // neither type breaks out to the empty string at the end.
                if (extenderData.isConType()) {
                    ConsoleData consoleData = extenderData.getConsoleData();
                    return consoleData != null ? consoleData.getName() : "";
                } else if (extenderData.isCpuType()) {
                    CpuData cpuData = extenderData.getCpuData();
                    return cpuData != null ? cpuData.getName() : "";
                }
                break;
            case 6:
                return ExtenderTypeTransformer.INSTANCE.transform(extenderData);
            case 7:
                // Each OSD case repeats the isEnabled test, so non-console, USB console and custom
                // console extenders get an empty string and their OSD data is never read.
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getGeneralOsdData().getHSpeed();
                }
                break;
            case 8:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getGeneralOsdData().getVSpeed();
                }
                break;
            case 9:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getGeneralOsdData().getCSpeed();
                }
                break;
            case 10:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getGeneralOsdData().getKeyboard().getName();
                }
                break;
            case 11:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getGeneralOsdData().getVideoMode().getName();
                }
                break;
            case 12:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getGeneralOsdData().getHotKey().getName();
                }
                break;
            case 13:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getGeneralOsdData().getFastKey().getName();
                }
                break;
            case 14:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    // Boolean OSD flags render as X or a single space, like the FIXED column.
                    return extenderData.getExtenderOsdData().isStatusSelect() ? "X" : " ";
                }
                break;
            case 15:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getExtenderOsdData().isStatusActive() ? "X" : " ";
                }
                break;
            case 16:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getExtenderOsdData().isStatusUpdate() ? "X" : " ";
                }
                break;
            case 17:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getExtenderOsdData().getTimeout();
                }
                break;
            case 18:
                return createComponentsString(extenderData);
        }

        // Reached through break in the conditional cases and for any column above 18.
        return "";
    }

    @Override
    public int[] getWidths() {
        // Widths come out in enum order, so widths[i] belongs to the column with ordinal i.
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

    /**
     * Tests flag bits in the extender type and appends one localized fragment for each component
     * found, in the order of the checks below.
     */
    private String createComponentsString(ExtenderData extenderData) {
        StringBuilder sb = new StringBuilder();
        int type = extenderData.getType();

        // A match on either mask is enough. The same input-or-output pattern repeats for each
        // component below.
        if (Utilities.areBitsSet(type, 1) || Utilities.areBitsSet(type, 65536)) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_dvi());
        }

        if (Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_HID) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_HID)) {
            // A second HID channel puts the 2x fragment in front of the HID fragment, giving one
            // combined entry rather than two.
            if (Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN2_HID) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT2_HID)) {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_2x());
            }
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_hid());
        }

        // Serial together with audio first adds the ana fragment; the next block then adds rs232
        // for the same combination.
        if (((Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_SERIAL)) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_SERIAL))
                && ((Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_AUDIO)) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_AUDIO))) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_ana());
        }
        // Serial without audio yields rs422 instead of rs232. Example: IN1_SERIAL plus OUT1_AUDIO
        // appends ana then rs232, while IN1_SERIAL alone appends only rs422.
        if (Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_SERIAL) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_SERIAL)) {
            if ((Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_AUDIO) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_AUDIO))) {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_rs232());
            } else {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_rs422());
            }
        }

        // Audio gets its own entry only when no serial bit is set, because the serial blocks
        // already cover serial with audio. Input and output audio together give dadbidi; either
        // one alone gives dad.
        if (!(Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_SERIAL) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_SERIAL))) {
            if ((Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_AUDIO) && Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_AUDIO))) {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_dadbidi());
            } else if (Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_AUDIO) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_AUDIO)) {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_dad());
            }
        }

        if (Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_USB) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_USB)) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_usb());
        }

        if (Utilities.areBitsSet(type, TeraConstants.Extender.Type.IN1_USB20) || Utilities.areBitsSet(type, TeraConstants.Extender.Type.OUT1_USB20)) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_usb20());
        }

        // IP console extenders never get the uni fragment, even when one of its masks is set.
        if (!extenderData.isIpExtConType()
                && (Utilities.areBitsSet(type, 64) || Utilities.areBitsSet(type, 4194304))) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_uni());
        }

        // remove the trailing two-character separator
        if (sb.length() > 0) {
            // The length check keeps an empty result empty. Without it, a type with no matching
            // bits would make deleteCharAt(-1) throw StringIndexOutOfBoundsException.
            sb.deleteCharAt(sb.length() - 1);
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

}

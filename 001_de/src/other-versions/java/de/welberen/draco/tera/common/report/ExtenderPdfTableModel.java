/*
 * Builds a seventeen-column PDF table of extender settings, with one row per ExtenderData sorted
 * by port, or by RD port when the port is 0. Columns 7 to 15 hold mouse, keyboard, video and OSD
 * settings. These apply only to console extenders that are neither USB nor custom console types.
 * isEnabled and getValueAt test that same condition, and getValueAt returns an empty string when
 * it fails. The last column turns the extender's type bit mask into a string of component labels.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.tera.common.transformer.RPortTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.DisplayData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class ExtenderPdfTableModel implements PdfTableModel {
    
    /**
     * Each constant's ordinal is the column index in getValueAt and isEnabled. HMOUSE (7) through
     * DISPLAYTIME (15) form the console-only block, so inserting a constant shifts every case
     * number after it.
     */
    public static enum ColumnDescriptor {
        PORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Port"), 2, false, 18),
        RPORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.RDPort"), 2, true, 18),
        FIXED(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Status.FixPort"), 1, true, 10),
        ID(NbBundle.getMessage(ExtenderData.class, "ExtenderData.ID"), 0, false, 34),
        NAME(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Name"), 0, false, 80),
        DEVICE(Bundle.ExtenderPdfTableModel_column_device(), 0, false, 80),
        TYPE(Bundle.ExtenderPdfTableModel_column_type(), 1, false, 20),
        HMOUSE(Bundle.ExtenderPdfTableModel_column_hmouse(), 1, true, 18),
        VMOUSE(Bundle.ExtenderPdfTableModel_column_vmouse(), 1, true, 18),
        DCLICK(Bundle.ExtenderPdfTableModel_column_dclick(), 1, true, 18),
        LAYOUT(NbBundle.getMessage(DisplayData.class, "DisplayData.Keyboard"), 0, false, 63),
        VIDEOMODE(NbBundle.getMessage(DisplayData.class, "DisplayData.VideoMode"), 0, false, 42),
        ENABLEEXTOSD(Bundle.ExtenderPdfTableModel_column_enable_ext_osd(), 1, true, 10),
        
        UPDATECON(Bundle.ExtenderPdfTableModel_column_update_connections(), 1, true, 10),
        ENABLECPUSEL(Bundle.ExtenderPdfTableModel_column_enable_cpu_selection(), 1, true, 10),
        DISPLAYTIME(Bundle.ExtenderPdfTableModel_column_display_time(), 1, true, 18),
        COMPONENTS(Bundle.ExtenderPdfTableModel_column_components(), 0, false, 155);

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

    };
    /**
     * A sorted copy of the constructor's collection; the caller's collection is not reordered.
     */
    private List<ExtenderData> extenderList;

    public ExtenderPdfTableModel(final Collection<ExtenderData> extenderDatas) {
        this.extenderList = new ArrayList<>(extenderDatas);

        Collections.sort(extenderList, new Comparator<ExtenderData>() {
            @Override
            public int compare(ExtenderData o1, ExtenderData o2) {
                // Same key as the comparator in the module table. An extender with port 0 and RD
                // port 3 sorts as 3, and ties keep their input order because Collections.sort is
                // stable.
                int port1 = o1.getPort() != 0x00 ? o1.getPort() : o1.getRdPort();
                int port2 = o2.getPort() != 0x00 ? o2.getPort() : o2.getRdPort();
                
                if (port1 < port2) {
                    return -1;
                } else if (port1 == port2) {
                    return 0;
                } else {
                    return 1;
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
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        // The row is read before the switch, so an out-of-range row fails here even for
        // always-enabled columns 0 to 6 and 16.
        final ExtenderData extenderData = extenderList.get(row);
        
        switch(column) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                // A cell disabled here also gets an empty string from getValueAt, because both
                // methods check the same three conditions.
                return extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType();
        }
        
        return true;
    }

    @Override
    public Object getValueAt(int row, int column) {
        final ExtenderData extenderData = extenderList.get(row);

        switch(column) {
            case 0:
                return extenderData.getPort();
            case 1:
                return RPortTransformer.INSTANCE.transform(extenderData);
            case 2:
                // The flag is shown as "X" or a single space, never as an empty string.
                return extenderData.isStatusFixPort() ? "X" : " "; 
            case 3:
                return extenderData.getId();
            case 4:
                return extenderData.getName();
            case 5:
                // The device name comes from the console or CPU data that belongs to the
                // extender's type. A missing data object, or an extender of neither type, gives an
                // empty string.
                if (extenderData.isConType()) {
                    final ConsoleData consoleData = extenderData.getConsoleData();
                    return consoleData != null ? consoleData.getName() : "";
                }
                else if (extenderData.isCpuType()) {
                    final CpuData cpuData = extenderData.getCpuData();
                    return cpuData != null ? cpuData.getName() : "";
                }
                break;
            case 6:
                // Any extender that is not a console type gets the CPU label, even when isCpuType
                // is false.
                return extenderData.isConType() ? Bundle.ExtenderPdfTableModel_type_con() : Bundle.ExtenderPdfTableModel_type_cpu();
            case 7:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    // Columns 7 to 9 read the horizontal, vertical and click speeds from the
                    // general OSD data and return them as they are.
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
                    // Keyboard layout and video mode are shown by their names, not as the objects
                    // themselves.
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
                    // Columns 12 to 14 turn flags from the extender OSD data into "X" or a space,
                    // the same form as the fixed-port column.
                    return extenderData.getExtenderOsdData().isStatusActive() ? "X" : " ";
                }
                break;
            case 13:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getExtenderOsdData().isStatusUpdate() ? "X" : " ";
                }
                break;
            case 14:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    return extenderData.getExtenderOsdData().isStatusSelect() ? "X" : " ";
                }
                break;
            case 15:
                if (extenderData.isConType() && !extenderData.isUsbConType() && !extenderData.isCustConType()) {
                    // The timeout value is returned unformatted, as the speeds are.
                    return extenderData.getExtenderOsdData().getTimeout();
                }
                break;
            case 16:
                // The components string is rebuilt from the type mask on every call.
                return createComponentsString(extenderData);
        }

        return "";
    }

    @Override
    public int[] getWidths() {
        final int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (ColumnDescriptor c: ColumnDescriptor.values()) {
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
     * Each feature is tested against two masks, a low one and the same mask shifted left by 16 (1
     * and 65536, 2 and 131072, up to 512 and 33554432). Either one is enough unless a test says
     * otherwise. Labels are appended in a fixed order, so a type of 1|2|16 = 19 gives the DVI, HID
     * and USB labels in that order.
     */
    private String createComponentsString(ExtenderData extenderData) {
        final int type = extenderData.getType();
        final StringBuilder sb = new StringBuilder();
        if (Utilities.areBitsSet(type, 1)
            || Utilities.areBitsSet(type, 65536)) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_dvi());
        }
        if (Utilities.areBitsSet(type, 2)
                || Utilities.areBitsSet(type, 131072)) {
            // The 2x label is only added in front of the HID label, so the 512 pair has no effect
            // without the 2 pair.
            if (Utilities.areBitsSet(type, 512)
                    || Utilities.areBitsSet(type, 33554432)) {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_2x());
            }
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_hid());
        }
        // When both the 8 pair and the 4 pair match, this label is added and the RS232 branch
        // below also fires, so such a type carries both labels.
        if ((Utilities.areBitsSet(type, 8)
                || Utilities.areBitsSet(type, 524288))
                && (Utilities.areBitsSet(type, 4)
                || Utilities.areBitsSet(type, 262144))) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_ana());
        }
        // With the 8 pair present, the 4 pair chooses RS232 over RS422. Type 8 alone gives RS422,
        // and type 12 gives the analog label plus RS232.
        if (Utilities.areBitsSet(type, 8)
                || Utilities.areBitsSet(type, 524288)) {
            if (Utilities.areBitsSet(type, 4)
                    || Utilities.areBitsSet(type, 262144)) {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_rs232());
            } else {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_rs422());
            }
        }
        // Without the 8 pair, the 4 pair decides. Both 4 and 262144 set gives dadbidi, and just
        // one of them gives dad. This is the only test that needs both halves of a pair.
        if (!Utilities.areBitsSet(type, 8)
                && !Utilities.areBitsSet(type, 524288)) {
            if (Utilities.areBitsSet(type, 4)
                    && Utilities.areBitsSet(type, 262144)) {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_dadbidi());
            } else if (Utilities.areBitsSet(type, 4)
                    || Utilities.areBitsSet(type, 262144)) {
                sb.append(Bundle.ExtenderPdfTableModel_cmpstr_dad());
            }
        }
        if (Utilities.areBitsSet(type, 16)
                || Utilities.areBitsSet(type, 1048576)) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_usb());
        }
        if (Utilities.areBitsSet(type, 32)
                || Utilities.areBitsSet(type, 2097152)) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_usb20());
        }
        if (Utilities.areBitsSet(type, 64)
                || Utilities.areBitsSet(type, 4194304)) {
            sb.append(Bundle.ExtenderPdfTableModel_cmpstr_uni());
        }
        // The trim runs only when something was appended, so a type with none of the tested bits
        // yields an empty string.
        if (sb.length()>0) {
           // remove the trailing two-character separator
           sb.deleteCharAt(sb.length()-1);
           sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }
    
}

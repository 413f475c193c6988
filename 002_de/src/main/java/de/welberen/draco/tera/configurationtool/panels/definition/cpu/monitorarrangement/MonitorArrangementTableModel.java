/*
 * Shows one table row for each extender of a referenced CPU, with the geometry of its two
 * desktops, and writes cell edits back to those desktop objects. getDataCollection rebuilds the
 * row list from the CpuData on every call, taking each resolution as max minus min and each offset
 * as the min corner. Each row is an ExtenderInfoData copy that keeps its ExtenderData, so the
 * setters called from setValueAt can reach the source desktops. Each source write happens under
 * THRESHOLD_UI_LOCAL_CHANGES and is followed by a table change event. destroy nulls the list and
 * references, so it must be the last call.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractOverViewTableModel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MscDesktopData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public class MonitorArrangementTableModel extends AbstractOverViewTableModel {

    private static final System.Logger LOG = System.getLogger(MonitorArrangementTableModel.class.getName());
    /**
     * The constant order fixes the column indices that the switches in getValueAt, setValueAt and
     * isCellEditable use: 0 NAME through 7 DUALHEAD. Reordering the constants would send edits to
     * the wrong desktop field.
     */
    public enum ColumnDescriptor {
        NAME(NbBundle.getMessage(MonitorArrangementTableModel.class, "MonitorArrangementTableModel.column.name"),
                SwingUtilities.LEFT, 10),
        RES1(NbBundle.getMessage(MonitorArrangementTableModel.class, "MonitorArrangementTableModel.column.res1"),
                SwingUtilities.LEFT, 10),
        OFFSET1X(NbBundle.getMessage(MonitorArrangementTableModel.class, "MonitorArrangementTableModel.column.offset1.x"),
                SwingUtilities.LEFT, 10),
        OFFSET1y(NbBundle.getMessage(MonitorArrangementTableModel.class, "MonitorArrangementTableModel.column.offset1.y"),
                SwingUtilities.LEFT, 10),
        RES2(NbBundle.getMessage(MonitorArrangementTableModel.class, "MonitorArrangementTableModel.column.res2"),
                SwingUtilities.LEFT, 10),
        OFFSET2X(NbBundle.getMessage(MonitorArrangementTableModel.class, "MonitorArrangementTableModel.column.offset2.x"),
                SwingUtilities.LEFT, 10),
        OFFSET2y(NbBundle.getMessage(MonitorArrangementTableModel.class, "MonitorArrangementTableModel.column.offset2.y"),
                SwingUtilities.LEFT, 10),
        DUALHEAD(NbBundle.getMessage(MonitorArrangementTableModel.class, "MonitorArrangementTableModel.column.dualhead"),
                SwingUtilities.CENTER, 10);
        private final String name;
        private final int alignment;
        private final int width;


        ColumnDescriptor(String name, int alignment, int width) {
            this.name = name;
            this.alignment = alignment;
            this.width = width;
        }

        public String getName() {
            return name;
        }

        public int getAlignment() {
            return alignment;
        }

        public int getWidth() {
            return width;
        }
    }

    /**
     * Found through the lookup and may be null, in which case the table has no rows and no cell is
     * editable.
     */
    private TeraConfigDataModel model;
    private ObjectReference<CpuData> objectReference;
    /**
     * The same list instance is cleared and refilled on each rebuild, so holders of it see the new
     * rows.
     */
    private List<MonitorArrangementTableModel.ExtenderInfoData> list = new ArrayList<>();

    public MonitorArrangementTableModel(LookupModifiable lm, ObjectReference<CpuData> objectReference) {
        this.objectReference = objectReference;
        model = lm.getLookup().lookup(TeraConfigDataModel.class);
    }

    @Override
    public int getColumnCount() {
        return ColumnDescriptor.values().length;
    }

        @Override
        public String getColumnName(int col) {
            // The column index goes straight into values(), so an index outside 0 to 7 throws
            // ArrayIndexOutOfBoundsException.
            return ColumnDescriptor.values()[col].getName();
        }

        /**
         * Returns the live list, not a copy, and its contents change on the next rebuild.
         */
        public List<ExtenderInfoData> getExtenderInfoDatas() {
            return list;
        }

        @Override
        public void destroy() {
            list.clear();
            list = null;
            model = null;
            objectReference = null;
            super.destroy();
        }

    @Override
    protected Collection getDataCollection() {
        // Clearing first keeps rows from an earlier call from building up, even when an early
        // return follows.
        list.clear();
        if (model == null) {
            return list;
        }
        // A reference with no CPU object yields an empty table.
        CpuData cpuData = objectReference.getObject();
        if (cpuData == null) {
            return list;
        }
        for (ExtenderData extenderData : cpuData.getExtenderDatas()) {
            ExtenderInfoData extenderInfoData = new ExtenderInfoData();
            extenderInfoData.setExtenderData(extenderData);
            extenderInfoData.setName(extenderData.getName());
            // The resolution is the span of the desktop bounds, for example xMin 1920 and xMax
            // 3840 gives a width of 1920.
            int width = extenderData.getMscDesktop1().getXMax() - extenderData.getMscDesktop1().getXMin();
            int height = extenderData.getMscDesktop1().getYMax() - extenderData.getMscDesktop1().getYMin();
            extenderInfoData.setResolution1(new Resolution(width, height));
            extenderInfoData.setOffset1x(extenderData.getMscDesktop1().getXMin());
            extenderInfoData.setOffset1y(extenderData.getMscDesktop1().getYMin());
            // The desktop's own width and height are stored apart from the span-based resolution,
            // and no column shows them.
            extenderInfoData.setWidth(extenderData.getMscDesktop1().getWidth());
            extenderInfoData.setHeight(extenderData.getMscDesktop1().getHeight());
            // width and height are reused for desktop 2, and the dual-head test below reads these
            // second values.
            width = extenderData.getMscDesktop2().getXMax() - extenderData.getMscDesktop2().getXMin();
            height = extenderData.getMscDesktop2().getYMax() - extenderData.getMscDesktop2().getYMin();
            extenderInfoData.setResolution2(new Resolution(width, height));
            extenderInfoData.setOffset2x(extenderData.getMscDesktop2().getXMin());
            extenderInfoData.setOffset2y(extenderData.getMscDesktop2().getYMin());
            // A row counts as dual-head only when both spans of desktop 2 are positive. An
            // all-zero desktop 2 gives width 0, so the flag keeps its default false.
            if (width > 0 && height > 0) {
                extenderInfoData.setDualhead(true);
            }
            list.add(extenderInfoData);
        }
        return list;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // The base class value is cast to the row object, and only the row object is used, not a
        // per-column value.
        ExtenderInfoData data = (ExtenderInfoData) super.getValueAt(row, column);
        boolean isCellEditable = false;
        if (model != null) {
            boolean isConfigModeEnabled = model instanceof SwitchDataModel ? ((SwitchDataModel) model).isOnlineConfigModeEnabled() : true; // other models: config mode is always enabled
            switch (column) {
                case 0:
                    isCellEditable = false;
                    break;
                // Resolution 1 stays editable even when it is invalid, so it can be set first. The
                // offsets in columns 2 and 3 unlock only once it is valid.
                case 1:
                    isCellEditable = isConfigModeEnabled;
                    break;
                case 2:
                case 3:
                    isCellEditable = isConfigModeEnabled && data.getResolution1().isValid();
                    break;
                // Resolution 2 opens only after the dual-head flag in column 7 is set, and its
                // offsets in columns 5 and 6 need a valid resolution 2.
                case 4:
                    isCellEditable = isConfigModeEnabled && data.isDualhead();
                    break;
                case 5:
                case 6:
                    isCellEditable = isConfigModeEnabled && data.getResolution2().isValid();
                    break;
                // Only column 7, the dual-head checkbox, reaches this branch, so it stays editable
                // while a model is present.
                default:
                    // default == not depending on config mode
                    isCellEditable = true;
            }
        }
        return isCellEditable;
    }

    @Override
    public Object getValueAt(int row, int column) {
        ExtenderInfoData data = (ExtenderInfoData) super.getValueAt(row, column);
        // Resolution columns return a "W x H" string, offset columns an Integer and column 7 a
        // Boolean. Columns past 7 get "Unknown".
        switch (column) {
            case 0:
                return data.getName();
            case 1:
                return data.getResolution1().getResolutionString();
            case 2:
                return data.getOffset1x();
            case 3:
                return data.getOffset1y();
            case 4:
                return data.getResolution2().getResolutionString();
            case 5:
                return data.getOffset2x();
            case 6:
                return data.getOffset2y();
            case 7:
                return data.isDualhead();
            default:
                return "Unknown";
        }
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Columns 0 and any index past 7 match no case, so those edits are dropped.
        ExtenderInfoData data = (ExtenderInfoData) super.getValueAt(row, column);
        switch (column) {
            case 1:
                setResolution(aValue, data);
                break;
            case 2:
                setOffsetX1(aValue, data);
                break;
            case 3:
                setOffsetY1(aValue, data);
                break;
            case 4:
                setResolution2(aValue, data);
                break;
            case 5:
                setOffsetX2(aValue, data);
                break;
            case 6:
                setOffsetY2(aValue, data);
                break;
            case 7:
                setDualHead(aValue, data);
                break;
        }
    }

    /**
     * The value must be a String, or the cast throws. A parse result with a zero side resets
     * desktop 1 and flags the CPU. Otherwise the min corner stays and the max corner moves, so
     * xMin 100 with width 1920 gives xMax 2020.
     */
    private void setResolution(Object value, ExtenderInfoData data) {
        data.setResolution1(Resolution.parse(String.class.cast(value)));
        MscDesktopData mscDesktopData = data.getExtenderData().getMscDesktop1();
        if (!data.getResolution1().isValid()) {
            CpuData cpuData = data.getExtenderData().getCpuData();
            resetMscDesktop(mscDesktopData, cpuData);
        } else {
            int xMin = mscDesktopData.getXMin();
            int yMin = mscDesktopData.getYMin();
            // The previous threshold is restored after the two writes, so only these writes run
            // under the UI-local threshold.
            Threshold oldThreshold = mscDesktopData.getThreshold();
            mscDesktopData.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);
            mscDesktopData.setXMax(xMin + data.getResolution1().getWidth());
            mscDesktopData.setYMax(yMin + data.getResolution1().getHeight());
            mscDesktopData.setThreshold(oldThreshold);
        }
        // Sent in both branches so views reread the changed row.
        fireTableDataChanged();
    }

    /**
     * Integer.valueOf throws NumberFormatException on non-numeric text. The row offset changes
     * even when resolution 1 is invalid, but the desktop moves only when it is valid. Min and max
     * shift together to keep the width, so offset 1920 with width 1920 gives xMin 1920 and xMax
     * 3840.
     */
    private void setOffsetX1(Object value, ExtenderInfoData data) {
        data.setOffset1x(Integer.valueOf(String.class.cast(value)));
        MscDesktopData mscDesktopData = data.getExtenderData().getMscDesktop1();
        if (data.getResolution1().isValid()) {
            int xMin = data.getOffset1x();
            Threshold oldThreshold = mscDesktopData.getThreshold();
            mscDesktopData.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);
            mscDesktopData.setXMin(xMin);
            mscDesktopData.setXMax(xMin + data.getResolution1().getWidth());
            mscDesktopData.setThreshold(oldThreshold);
        }
        fireTableDataChanged();
    }

    /**
     * Works like setOffsetX1 on the vertical axis, keeping the height of desktop 1 by moving yMin
     * and yMax together.
     */
    private void setOffsetY1(Object value, ExtenderInfoData data) {
        data.setOffset1y(Integer.valueOf(String.class.cast(value)));
        MscDesktopData mscDesktopData = data.getExtenderData().getMscDesktop1();
        if (data.getResolution1().isValid()) {
            int yMin = data.getOffset1y();
            Threshold oldThreshold = mscDesktopData.getThreshold();
            mscDesktopData.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);
            mscDesktopData.setYMin(yMin);
            mscDesktopData.setYMax(yMin + data.getResolution1().getHeight());
            mscDesktopData.setThreshold(oldThreshold);
        }
        fireTableDataChanged();
    }

    /**
     * Works like setResolution, but on desktop 2 and resolution 2.
     */
    private void setResolution2(Object value, ExtenderInfoData data) {
        data.setResolution2(Resolution.parse(String.class.cast(value)));
        MscDesktopData mscDesktopData = data.getExtenderData().getMscDesktop2();
        if (!data.getResolution2().isValid()) {
            CpuData cpuData = data.getExtenderData().getCpuData();
            resetMscDesktop(mscDesktopData, cpuData);
        } else {
            int xMin = mscDesktopData.getXMin();
            int yMin = mscDesktopData.getYMin();
            Threshold oldThreshold = mscDesktopData.getThreshold();
            mscDesktopData.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);
            mscDesktopData.setXMax(xMin + data.getResolution2().getWidth());
            mscDesktopData.setYMax(yMin + data.getResolution2().getHeight());
            mscDesktopData.setThreshold(oldThreshold);
        }
        fireTableDataChanged();
    }

    /**
     * Works like setOffsetX1, but moves desktop 2 and keeps the width of resolution 2.
     */
    private void setOffsetX2(Object value, ExtenderInfoData data) {
        data.setOffset2x(Integer.valueOf(String.class.cast(value)));
        MscDesktopData mscDesktopData = data.getExtenderData().getMscDesktop2();
        if (data.getResolution2().isValid()) {
            int xMin = data.getOffset2x();
            Threshold oldThreshold = mscDesktopData.getThreshold();
            mscDesktopData.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);
            mscDesktopData.setXMin(xMin);
            mscDesktopData.setXMax(xMin + data.getResolution2().getWidth());
            mscDesktopData.setThreshold(oldThreshold);
        }
        fireTableDataChanged();
    }

    /**
     * Works like setOffsetY1, but moves desktop 2 and keeps the height of resolution 2.
     */
    private void setOffsetY2(Object value, ExtenderInfoData data) {
        data.setOffset2y(Integer.valueOf(String.class.cast(value)));
        MscDesktopData mscDesktopData = data.getExtenderData().getMscDesktop2();
        if (data.getResolution2().isValid()) {
            int yMin = data.getOffset2y();
            Threshold oldThreshold = mscDesktopData.getThreshold();
            mscDesktopData.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);
            mscDesktopData.setYMin(yMin);
            mscDesktopData.setYMax(yMin + data.getResolution2().getHeight());
            mscDesktopData.setThreshold(oldThreshold);
        }
        fireTableDataChanged();
    }

    /**
     * A null value fails when it is unboxed. Turning dual-head on changes only the row flag and
     * fires no event. Turning it off zeroes desktop 2 and flags the CPU.
     */
    private void setDualHead(Object value, ExtenderInfoData data) {
        data.setDualhead(Boolean.class.cast(value));
        if (!data.isDualhead()) {
            MscDesktopData mscDesktopData = data.getExtenderData().getMscDesktop2();
            CpuData cpuData = data.getExtenderData().getCpuData();
            resetMscDesktop(mscDesktopData, cpuData);
            fireTableDataChanged();
        }
    }

    /**
     * Zeroes all six size and bound fields of the desktop under the UI-local threshold. Then, if
     * there is a CPU, it marks the CPU with an internal change under the CPU's own UI-local
     * threshold. Both thresholds are restored afterwards.
     */
    private void resetMscDesktop(MscDesktopData mscDesktopData, CpuData cpuData) {
        Threshold oldThreshold = mscDesktopData.getThreshold();
        mscDesktopData.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);
        mscDesktopData.setWidth(0);
        mscDesktopData.setHeight(0);
        mscDesktopData.setXMin(0);
        mscDesktopData.setYMin(0);
        mscDesktopData.setXMax(0);
        mscDesktopData.setYMax(0);
        mscDesktopData.setThreshold(oldThreshold);
        if (cpuData != null) {
            Threshold oldThreshold2 = cpuData.getThreshold();
            cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
            cpuData.setInternalChange(true);
            cpuData.setThreshold(oldThreshold2);
        }
    }

    /**
     * A mutable width and height pair. A row holds one for each desktop, and the setters replace
     * it when a resolution cell is edited.
     */
    public static class Resolution {

        private int width;
        private int height;

        public Resolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * Only zero counts as missing, so 1920x0 is invalid while negative sizes pass.
         */
        public boolean isValid() {
            return width != 0 && height != 0;
        }

        /**
         * Accepts only digits, "x", digits with no spaces. "1920x1080" gives 1920 by 1080, "x1080"
         * gives 0 by 1080, and text that does not match gives 0 by 0. A null string fails in the
         * matcher, and a digit run too long for an int throws NumberFormatException.
         */
        public static Resolution parse(String resolution) {
            int w = 0;
            int h = 0;
            Pattern p = Pattern.compile("^(\\d*)x(\\d*)$");
            Matcher m = p.matcher(resolution);
            if (m.matches() && m.groupCount() >= 2) {
                String g1 = m.group(1);
                if (g1 != null && !g1.isEmpty()) {
                    w = Integer.valueOf(g1);
                }
                String g2 = m.group(2);
                if (g2 != null && !g2.isEmpty()) {
                    h = Integer.valueOf(g2);
                }
            }
            return new Resolution(w, h);
        }

        /**
         * The output has spaces around the "x", for example "1920 x 1080".
         */
        public String getResolutionString() {
            return String.format("%s x %s", String.valueOf(width),
                    height);
        }

    }

    /**
     * One row of the table. It is filled from the desktops during a rebuild and edited by the
     * setters, and its ExtenderData link leads back to the desktops.
     */
    public static class ExtenderInfoData implements Nameable {

        private ExtenderData extenderData;
        private String name;
        private Resolution resolution1;
        private int offset1x;
        private int offset1y;
        private Resolution resolution2;
        private int offset2x;
        private int offset2y;
        private boolean isDualhead;
        /**
         * Copied from desktop 1's own width and height during a rebuild, and not shown in any
         * column.
         */
        private int width;
        private int height;

        public ExtenderData getExtenderData() {
            return extenderData;
        }

        public void setExtenderData(ExtenderData extenderData) {
            this.extenderData = extenderData;
        }

        @Override
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Resolution getResolution1() {
            return resolution1;
        }

        public void setResolution1(Resolution resolution) {
            this.resolution1 = resolution;
        }

        public int getOffset1x() {
            return offset1x;
        }

        public void setOffset1x(int offset1x) {
            this.offset1x = offset1x;
        }

        public int getOffset1y() {
            return offset1y;
        }

        public void setOffset1y(int offset1y) {
            this.offset1y = offset1y;
        }

        public Resolution getResolution2() {
            return resolution2;
        }

        public void setResolution2(Resolution resolution) {
            this.resolution2 = resolution;
        }

        public int getOffset2x() {
            return offset2x;
        }

        public void setOffset2x(int offset2x) {
            this.offset2x = offset2x;
        }

        public int getOffset2y() {
            return offset2y;
        }

        public void setOffset2y(int offset2y) {
            this.offset2y = offset2y;
        }

        public boolean isDualhead() {
            return isDualhead;
        }

        public void setDualhead(boolean isDualhead) {
            this.isDualhead = isDualhead;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}

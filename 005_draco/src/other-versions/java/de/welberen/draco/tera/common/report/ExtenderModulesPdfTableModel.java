/*
 * Supplies the rows and column metadata for a PDF table of extenders, with one row per extender.
 * The rows are a copy of the given collection, sorted by port when the model is built. Column
 * header, width, alignment and vertical-header flag come from the ColumnDescriptor constants in
 * declaration order, and getValueAt uses the same order for its column index. Cell values are
 * plain fields, transformer output, a module image built through ExtenderLookup, or a
 * comma-separated firmware string read from the TeraSwitchDataModel found in the lookup. Calling
 * forceUpdate makes every later firmware read skip the cache, because nothing in this class clears
 * that flag again.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.transformer.ExtenderTypeTransformer;
import de.welberen.draco.tera.common.transformer.RPortTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;
import de.welberen.draco.tera.datamodel.utils.ExtenderLevel3SupportManager;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.openide.util.NbBundle;

public class ExtenderModulesPdfTableModel implements PdfTableModel {

    private static final System.Logger LOG = System.getLogger(ExtenderModulesPdfTableModel.class.getName());
    private static final String SEPARATOR = ", ";
    /**
     * Shared by every lookupFirmware call. Each call resets it first, so support rules learned
     * from one extender do not carry over to the next.
     */
    private final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
    /**
     * Once true, each firmware read below passes NO_CACHE instead of PREFER_CACHE.
     */
    private boolean forceUpdate = false;
    private final LookupModifiable lm;
    private List<ExtenderData> extenderList;

    /**
     * A constant's ordinal is its column index, and the getValueAt switch relies on the same
     * order, so reordering or inserting constants means renumbering those cases. Alignment values
     * 0 to 2 are passed to the PDF renderer unchanged.
     */
    public enum ColumnDescriptor {

        PORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Port"), 2, false, 15),
        RPORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.RDPort"), 2, true, 15),
        ID(NbBundle.getMessage(ExtenderData.class, "ExtenderData.ID"), 0, false, 34),
        NAME(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Name"), 0, false, 59),
        DEVICE(Bundle.ExtenderModulesPdfTableModel_column_device(), 0, false, 59),
        TYPE(Bundle.ExtenderModulesPdfTableModel_column_type(), 1, false, 20),
        MODULGRAFIK(Bundle.ExtenderModulesPdfTableModel_column_image(), 0, false, 80),
        FIRMWARE(Bundle.ExtenderModulesPdfTableModel_column_firmware(), 0, false, 100);

        private final String name;
        private final int alignment;
        private final boolean vertical;
        private final int width;

        ColumnDescriptor(final String name, final int alignment, final boolean vertical, final int width) {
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
     * Initializes a new ExtenderModulesPdfTableModel.
     *
     * @param lm the {@link de.welberen.draco.common.lookup.LookupModifiable}
     * the TeraSwitchDataModel is taken from
     * @param extenderDatas the extenders to show, sorted by port
     */
    public ExtenderModulesPdfTableModel(final LookupModifiable lm,
            final Collection<ExtenderData> extenderDatas) {
        this.lm = lm;
        extenderList = new ArrayList<>(extenderDatas);
        // The sort key is the port, or the rdPort when the port is 0. For example, an extender
        // with port 0 and rdPort 5 sorts between ports 4 and 6. Collections.sort is stable, so
        // extenders with equal keys keep the collection's order.
        Collections.sort(extenderList, new Comparator<ExtenderData>() {

            @Override
            public int compare(ExtenderData o1, ExtenderData o2) {
                int port1 = o1.getPort() != 0 ? o1.getPort() : o1.getRdPort();
                int port2 = o2.getPort() != 0 ? o2.getPort() : o2.getRdPort();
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
        // Always 8, the number of ColumnDescriptor constants.
        return ColumnDescriptor.values().length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        // An index outside 0 to 7 throws ArrayIndexOutOfBoundsException; the same holds for
        // getAlignment and isVerticalHeaderText.
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(final int row, final int column) {
        return true;
    }

    public void forceUpdate() {
        forceUpdate = true;
    }

    /**
     * Lookup firmware name and versions
     *
     * @param extenderData the extender to look up
     * @return the firmware names, separated by commas
     */
    private String lookupFirmware(final ExtenderData extenderData) {
        // Returns an empty string when no TeraSwitchDataModel is in the lookup or either level is
        // negative. Otherwise it walks level3 slots 1 to 132, queries each supported slot, and
        // joins the non-null names; for example, named slots 1 and 3 give "first, third".
        final StringBuilder sbFirmware = new StringBuilder();
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            final int level1 = Utilities.getLevel1(model, extenderData);
            final int level2 = Utilities.getLevel2(model, extenderData);
            if (level1 > -1 && level2 > -1) {
                level3SupportManager.reset();
                boolean first = true;
                for (int level3 = 1; level3 <= 132; level3++) {
                    // Support is checked per slot after the rules may have been changed by slot 1,
                    // so slot 1 has to be read before the others.
                    if (level3SupportManager.isLevel3Supported(level3, model.getConfigDataManager().getPlatform().isNextGen())) {
                        try {
                            final ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, level3, forceUpdate ? FirmwareData.CacheRule.NO_CACHE : FirmwareData.CacheRule.PREFER_CACHE);
                            if (mfd.getName() != null) {
                                if (!first) {
                                    sbFirmware.append(SEPARATOR);
                                } else {
                                    first = false;
                                }
                                sbFirmware.append(mfd.getName());
                                if (level3 == 1) {
                                    // The slot-1 firmware name decides which of the later slots
                                    // count as supported for this extender.
                                    level3SupportManager.updateSupportRules(mfd.getName());
                                }
                            }
                        } catch (final BusyException ex) {
                            LOG.log(System.Logger.Level.INFO, "matrix system is busy");
                        }
                    }
                }
            }
        }
        return sbFirmware.toString();
    }

    /**
     * Returns the extender's basic image, with the upgrade image stacked above it when there is
     * one. A null extender, a transparent fixed port, a missing model or a failed lookup all fall
     * through to a 16x1 transparent image, so the image column always gets an Image.
     */
    private Image createModuleImage(final ExtenderData extenderData) {
        if (extenderData != null && !extenderData.isStatusTransparentFixPort()) {
            int port = extenderData.getPort();
            // The same port fallback as the sort: an rdPort-only extender is still looked up by
            // its rdPort.
            if (port == 0 && extenderData.getRdPort() != 0) {
                port = extenderData.getRdPort();
            }
            if (port > 0) {
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null) {
                    final int level1 = Utilities.getLevel1(model, extenderData);
                    final int level2 = Utilities.getLevel2(model, extenderData);
                    // find image
                    final ExtenderLookup extLook = new ExtenderLookup();
                    final ExtenderLookup.Descriptor desc = extLook.lookupExtender(model, level1, level2, extenderData);
                    if (desc != null) {
                        if (desc.getUpgradeImage() != null) {
                            return joinBufferedImage(toBufferedImage(desc.getUpgradeImage()), toBufferedImage(desc.getBasicImage()));
                        }
                        return desc.getBasicImage();
                    }
                }
            }
        }
        return new BufferedImage(16, 1, BufferedImage.TYPE_INT_ARGB);
    }

    private BufferedImage joinBufferedImage(final BufferedImage img1, final BufferedImage img2) {
        // Stacks img1 above img2. For example, 40x20 and 60x30 give a 60x50 image with img2 drawn
        // at y = 20, and any area outside the narrower image stays transparent.
        int width = Math.max(img1.getWidth(), img2.getWidth());//use the largest width
        int height = img1.getHeight() + img2.getHeight();

        //create a new buffer and draw two image into the new image
        BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = newImage.createGraphics();
        g2.drawImage(img1, null, 0, 0);
        g2.drawImage(img2, 0, img1.getHeight(), null);
        g2.dispose();

        return newImage;
    }

    /**
     * Returns the same instance when the image is already a BufferedImage. Otherwise it copies the
     * image into a new ARGB buffer. The size comes from getWidth(null) and getHeight(null), so the
     * image must already be loaded; a size of -1 makes the BufferedImage constructor throw.
     */
    private BufferedImage toBufferedImage(final Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }

        // Create a buffered image with transparency
        final BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        // Draw the image on to the buffered image
        final Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();

        // Return the buffered image
        return bimage;
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        // Column 0 returns the raw port, which is 0 for an rdPort-only extender, even though
        // sorting used its rdPort. Column 7 goes to the switch on every call, so rendering that
        // column can be slow or hit a busy system.
        final ExtenderData extenderData = extenderList.get(row);
        switch (column) {
            case 0:
                return extenderData.getPort();
            case 1:
                return RPortTransformer.INSTANCE.transform(extenderData);
            case 2:
                return extenderData.getId();
            case 3:
                return extenderData.getName();
            case 4:
                // An extender that is neither a console nor a CPU type leaves the switch and gets
                // the empty string below.
                if (extenderData.isConType()) {
                    ConsoleData consoleData = extenderData.getConsoleData();
                    return consoleData != null ? consoleData.getName() : "";
                } else if (extenderData.isCpuType()) {
                    CpuData cpuData = extenderData.getCpuData();
                    return cpuData != null ? cpuData.getName() : "";
                }
                break;
            case 5:
                return ExtenderTypeTransformer.INSTANCE.transform(extenderData);
            case 6:
                return createModuleImage(extenderData);
            case 7:
                return lookupFirmware(extenderData);
        }
        return "";
    }

    @Override
    public boolean hasCustomRowHeader() {
        return false;
    }

    @Override
    public int[] getWidths() {
        // Widths come out in ordinal order and add up to 382.
        final int[] widths = new int[ColumnDescriptor.values().length];
        int i = 0;
        for (final ColumnDescriptor c : ColumnDescriptor.values()) {
            widths[i++] = c.getWidth();
        }
        return widths;
    }

    @Override
    public int getAlignment(final int column) {
        return ColumnDescriptor.values()[column].getAlignment();
    }

    @Override
    public boolean isVerticalHeaderText(final int column) {
        return ColumnDescriptor.values()[column].isVertical();
    }

}

/*
 * Presents extender records as a PDF table through PdfTableModel, sorted in the constructor by
 * effective port, which is the port, or the RD port when the port is zero. Most cells come
 * straight from the record or from transformer singletons. Two cells are computed on every
 * getValueAt call: a module image built from an ExtenderLookup descriptor, and a firmware list
 * read from the switch data model found through the LookupModifiable. Firmware reads share a
 * level-3 support manager that is reset on each call. After forceUpdate, every later read uses
 * uncached reads.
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

    /**
     * Used only to record a busy matrix while firmware is being read.
     */
    private static final System.Logger LOG = System.getLogger(ExtenderModulesPdfTableModel.class.getName());

    /**
     * Placed between firmware names, never before the first one.
     */
    private static final String SEPARATOR = ", ";
    
    /**
     * Shared by every lookupFirmware call; each call resets it first, so support rules learned
     * from one extender do not carry over to the next.
     */
    private final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
    /**
     * Private and set only by forceUpdate, and nothing in this class clears it, so once set every
     * later firmware read uses NO_CACHE.
     */
    private boolean forceUpdate = false;
    /**
     * Source of the TeraSwitchDataModel, looked up again for each image or firmware cell; a
     * missing model gives an empty firmware cell or the placeholder image.
     */
    private final LookupModifiable lm;
    private List<ExtenderData> extenderList; 
    
    /**
     * Eight columns in display order, where the ordinal is the column index; the widths add up to
     * 382 and RPORT is the only vertical header.
     */
    public enum ColumnDescriptor {

        PORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Port"),
                2, false, 15),
        
        RPORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.RDPort"),
                2, true, 15),
        
        ID(NbBundle.getMessage(ExtenderData.class, "ExtenderData.ID"),
                0, false, 34),
        
        NAME(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Name"),
                0, false, 59),
        
        DEVICE(Bundle.ExtenderModulesPdfTableModel_column_device(),
                0, false, 59),
        
        TYPE(Bundle.ExtenderModulesPdfTableModel_column_type(),
                1, false, 20),
        
        /**
         * This column's cells are Image objects rather than text.
         */
        MODULGRAFIK(Bundle.ExtenderModulesPdfTableModel_column_image(),
                0, false, 80),
        
        FIRMWARE(Bundle.ExtenderModulesPdfTableModel_column_firmware(),
                0, false, 100);
        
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
     * Copies the collection before sorting, so the caller's collection is not reordered. Extender
     * A with port 0 and RD port 12 and extender B with port 5 sort as B then A. Equal effective
     * ports keep input order, because the sort is stable.
     */
    public ExtenderModulesPdfTableModel(final LookupModifiable lm, final Collection<ExtenderData> extenderDatas) {
        this.lm = lm;
        extenderList = new ArrayList<ExtenderData>(extenderDatas);
        
        Collections.sort(extenderList, new Comparator<ExtenderData>() {
            @Override
            public int compare(ExtenderData o1, ExtenderData o2) {
                
                // A port of 0 falls back to the RD port, so both kinds of extender sort on one
                // scale.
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
        return ColumnDescriptor.values().length; 
    }

    @Override
    public String getColumnName(int columnIndex) {
        return ColumnDescriptor.values()[columnIndex].getName();
    }

    @Override
    public boolean isEnabled(int row, int column) {
        return true;
    }

    /**
     * Forces the table model to re-read the firmware data from the device instead of the cache.
     */
    public void forceUpdate() {
        this.forceUpdate = true;
    }

    /**
     * Builds a comma-separated list of module firmware names for the extender's level-1 and
     * level-2 location. It gives an empty string when there is no model, the location is unknown,
     * or no module reports a name.
     */
    private String lookupFirmware(final ExtenderData extenderData) {
        StringBuilder sbFirmware = new StringBuilder();
        //get the module firmware data from server or from cache
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            int level1 = Utilities.getLevel1(model, extenderData);
            int level2 = Utilities.getLevel2(model, extenderData);
            // A negative level means the location could not be resolved, and no firmware is
            // queried.
            if (level1 > -1 && level2 > -1) {
                //initialize the firmware rules
                level3SupportManager.reset();
                boolean first = true;
                // Levels 1 through 132 inclusive are probed, but only those the manager currently
                // reports as supported are queried.
                for (int level3 = 1; level3 <= 132; level3++) {
                    if (level3SupportManager.isLevel3Supported(level3)) {
                        try {
                            // The cache rule is chosen on every read from forceUpdate: NO_CACHE
                            // once it is set, PREFER_CACHE before.
                            ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(level1, level2, level3, this.forceUpdate ? FirmwareData.CacheRule.NO_CACHE : FirmwareData.CacheRule.PREFER_CACHE);
                            if (mfd.getName() != null) {
                                // The first flag keeps a separator from leading the list. If
                                // levels 1 and 3 report X and Y and level 2 reports no name, the
                                // result is "X, Y".
                                if (!first) {
                                    sbFirmware.append(SEPARATOR);
                                } else {
                                    first = false;
                                }
                                sbFirmware.append(mfd.getName());
                                //the support rules are taken from the first module firmware
                                if (level3 == 1) {
                                    level3SupportManager.updateSupportRules(mfd.getName());
                                }
                            }
                        } catch (BusyException ex) {
                            LOG.log(System.Logger.Level.INFO, "matrix system is busy");
                        }
                    }
                }
            }
        }
        return sbFirmware.toString();
    }
    
    /**
     * Returns the extender's module image. When a descriptor has an upgrade image, that image is
     * stacked above the basic image. Every path that finds no descriptor ends in a placeholder.
     */
    private Image createModuleImage(final ExtenderData extenderData) {
        if (extenderData != null && !extenderData.isStatusTransparentFixPort()) {
            int port = extenderData.getPort();
            // Uses the RD port when there is no regular port, the same effective port as the sort.
            if (port == 0 && extenderData.getRdPort() != 0) {
                port = extenderData.getRdPort();
            }
            // A zero or negative port skips the lookup and falls through to the placeholder.
            if (port > 0) {
                TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null) {
                    int level1 = Utilities.getLevel1(model, extenderData);
                    int level2 = Utilities.getLevel2(model, extenderData);
                    ExtenderLookup extLook = new ExtenderLookup();
                    ExtenderLookup.Descriptor desc = extLook.lookupExtender(model, level1, level2, extenderData);
                    if (desc != null) {
                        if (desc.getUpgradeImage() != null) {
                            // Both images are converted to BufferedImage so they can be drawn into
                            // one combined image.
                            return joinBufferedImage(
                                    toBufferedImage(desc.getUpgradeImage()), 
                                    toBufferedImage(desc.getBasicImage()));
                        } else {
                            return desc.getBasicImage();
                        }
                    }
                }
            }
        }
        // The placeholder is 16 by 1 and its ARGB pixels start at zero, which is fully
        // transparent, so the cell gets an empty-looking image instead of null.
        return new BufferedImage(16, 1, BufferedImage.TYPE_INT_ARGB);        
    }
    
    /**
     * Stacks img1 above img2. The width comes from img1 alone, so any part of img2 wider than img1
     * is clipped: 40x10 over 40x20 gives 40x30.
     */
    private BufferedImage joinBufferedImage(BufferedImage img1,BufferedImage img2) {
        //do some calculate first
        int width   = img1.getWidth();
        int height  = img1.getHeight() + img2.getHeight();

        //create a new buffer and draw two image into the new image
        BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = newImage.createGraphics();
        // With a null BufferedImageOp, img1 is drawn unchanged at the origin.
        g2.drawImage(img1, null, 0, 0);
        // Offset by img1's height, so the second image starts right below the first.
        g2.drawImage(img2, 0, img1.getHeight(), null);
        // Releases the graphics context once both images are drawn.
        g2.dispose();
        return newImage;
    }

    /**
     * Returns the same instance when it is already a BufferedImage; otherwise it copies the image
     * into a new ARGB image of the same size.
     */
    private BufferedImage toBufferedImage(Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        // Draw the image on to the buffered image
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();
        return bimage;
    }    
    
    @Override
    public Object getValueAt(int row, int column) {        
        // A row outside the list throws IndexOutOfBoundsException.
        ExtenderData extenderData = extenderList.get(row);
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
                // Console extenders show their console's name and CPU extenders their CPU's name;
                // a missing linked record gives an empty string.
                if (extenderData.isConType()) {
                    ConsoleData consoleData = extenderData.getConsoleData();                     
                    return consoleData != null ? consoleData.getName() : "";
                } else if (extenderData.isCpuType()) {
                    CpuData cpuData = extenderData.getCpuData();                     
                    return cpuData != null ? cpuData.getName() : "";
                }
                // An extender of neither type breaks out and reaches the shared empty-string
                // return below.
                break;
            case 5:
                return ExtenderTypeTransformer.INSTANCE.transform(extenderData);
            case 6:
                // The image and firmware cells are rebuilt on every call, and nothing in this
                // class caches them.
                return createModuleImage(extenderData);
            case 7:
                return lookupFirmware(extenderData);
            default:
                break;
        }        
        return "";
    }

    @Override
    public int[] getWidths() {
        // Filled in enum order, so index i belongs to column i.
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
        // No custom row header is supplied for this table.
        return false;
    }
        
}

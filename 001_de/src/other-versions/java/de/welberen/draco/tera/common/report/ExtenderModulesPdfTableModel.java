/*
 * Builds an eight-column PDF table of extender modules, with one row per ExtenderData sorted by
 * port. Most columns read the extender directly. The module graphic and firmware columns first
 * fetch the TeraSwitchDataModel through the LookupModifiable. They then map the extender's port,
 * or its RD port when the port is 0, to a level1/level2 position using the model's ports per IO.
 * The firmware column then asks for a version in every supported level3 slot from 1 to 15 and
 * joins the version names. Calling forceUpdate switches those requests from the cache to fresh
 * reads.
 */
package de.welberen.draco.tera.common.report;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.report.pdf.PdfTableModel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.systemvalidation.Validator;
import de.welberen.draco.tera.common.transformer.RPortTransformer;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.ExtenderLevel3SupportManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.openide.util.NbBundle;

public class ExtenderModulesPdfTableModel implements PdfTableModel {
    
    /**
     * The ordinal of each constant matches a case in getValueAt (PORT is 0, FIRMWARE is 7), so
     * adding or reordering constants must be mirrored in that switch.
     */
    public static enum ColumnDescriptor {
        PORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Port"), 2, false, 15),
        RPORT(NbBundle.getMessage(ExtenderData.class, "ExtenderData.RDPort"), 2, true, 15),
        ID(NbBundle.getMessage(ExtenderData.class, "ExtenderData.ID"), 0, false, 34),
        NAME(NbBundle.getMessage(ExtenderData.class, "ExtenderData.Name"), 0, false, 59),
        DEVICE(Bundle.ExtenderModulesPdfTableModel_column_device(), 0, false, 59),
        TYPE(Bundle.ExtenderModulesPdfTableModel_column_type(), 1, false, 20),
        MODULGRAFIK(Bundle.ExtenderModulesPdfTableModel_column_modulgrafik(), 0, false, 80),
        FIRMWARE(Bundle.ExtenderModulesPdfTableModel_column_firmware(), 0, false, 100);
        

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
     * One instance is shared by all rows, and lookupFirmware resets it at the start of each call
     * before level3 support is queried.
     */
    private final ExtenderLevel3SupportManager level3SupportManager = new ExtenderLevel3SupportManager();
    /**
     * Once forceUpdate sets this, nothing shown clears it, so every later firmware lookup of this
     * model uses NO_CACHE.
     */
    private boolean forceUpdate = false;
    private final LookupModifiable lm;
    private final String SEPARATOR = ", ";
    
    private List<ExtenderData> extenderList;

    /**
     * The collection is copied into a new ArrayList, so sorting here leaves the caller's
     * collection untouched.
     */
    public ExtenderModulesPdfTableModel(final LookupModifiable lm, final Collection<ExtenderData> extenderDatas) {
        this.lm = lm;
        this.extenderList = new ArrayList<>(extenderDatas);

        Collections.sort(extenderList, new Comparator<ExtenderData>() {
            @Override
            public int compare(ExtenderData o1, ExtenderData o2) {
                // The sort key is the port, or the RD port when the port is 0. For example, port 0
                // with RD port 5 sorts between ports 4 and 6. Equal keys compare as 0, and
                // Collections.sort is stable, so ties keep their input order.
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
        return true;
    }
    
    /**
     * Call this before the table is rendered so that the firmware column bypasses cached versions.
     */
    public void forceUpdate() {
        this.forceUpdate = true;
    }
    
    private String lookupFirmware(ExtenderData extenderData) {
        final StringBuilder sbFirmware = new StringBuilder();
        // Without a TeraSwitchDataModel in the lookup, the method skips everything below and the
        // cell is an empty string.
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        
        if (model != null) {
            int port          = extenderData.getPort();
            final int portsPerIO    = model.getConfigMetaData().getPortsPerIO();
            
            // Fall back to the RD port when no port is set
            
            if (extenderData.getPort() == 0x00 && extenderData.getRdPort() != 0x00) {
                port = extenderData.getRdPort();
            }
            
            // When both port and RD port are 0, no position can be derived and the firmware text
            // stays empty.
            if (port > 0) {
                // Ports count from 1 in groups of portsPerIO. With portsPerIO 8, port 10 gives
                // level1 (9/8)+1 = 2 and level2 (9%8)+1 = 2, while port 8 gives level1 1 and
                // level2 8.
                final int level1 = (((port-1)/portsPerIO) + 1);
                final byte level2 = (byte)(((port-1)%portsPerIO) + 1);
                
                level3SupportManager.reset();
                
                boolean first = true;
                
                // level3 takes the values 1 to 15 and the loop stops when it reaches 16, and only
                // slots the support manager accepts are queried.
                for(byte level3 = 0x1; level3 <= 0xf; level3++) {
                    String versionString = null;
                    
                    if (level3SupportManager.isLevel3Supported(level3)) {
                        try {
                            versionString = model.getFirmwareData().getEVersion(level1, level2, level3, forceUpdate ? FirmwareData.CacheRule.NO_CACHE : FirmwareData.CacheRule.PREFER_CACHE);
                        } catch(BusyException ex) {
                            Validator.LOG.log(Level.INFO, "matrix system is busy");
                        }
                        
                        // Blank versions are skipped, and SEPARATOR goes before every name except
                        // the first. Two found versions named A and B therefore give "A, B".
                        if (versionString != null && !versionString.trim().isEmpty()) {
                            if (first == false) {
                                sbFirmware.append(SEPARATOR);
                            } else {
                                first = false;
                            }
                            
                            final String name = ModuleData.getVersionName(versionString);
                            
                            sbFirmware.append(name);
                        }
                    }
                }
            }
        }
        
        return sbFirmware.toString();
    }
    
    /**
     * Always returns an Image. It is either the basic module image, the upgrade image stacked
     * above the basic one, or a 16x1 transparent placeholder when no model, port or descriptor is
     * found.
     */
    private Image createModuleImage(ExtenderData extenderData) {
        if (extenderData != null) {
            int port = extenderData.getPort();
            
            // Fall back to the RD port when no port is set
            if (port == 0x00 && extenderData.getRdPort() != 0x00) {
                port = extenderData.getRdPort();
            }
            
            if (port > 0) {
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                
                if (model != null) {
                    final int portsPerIO = model.getConfigMetaData().getPortsPerIO();
                    final int level1     = (((port-1)/portsPerIO) + 1);
                    final byte level2    = (byte)(((port-1)%portsPerIO) + 1);

                    ExtenderLookup extLook = new ExtenderLookup();
                    ExtenderLookup.Descriptor desc = extLook.lookupExtender(model, level1, level2, extenderData);

                    if (desc != null) {
                        if (desc.getUpgradeImage() != null) {
                            // Both images are converted to BufferedImage first because
                            // joinBufferedImage needs their pixel sizes and draws them into a new
                            // ARGB image.
                            return joinBufferedImage(toBufferedImage(desc.getUpgradeImage()), toBufferedImage(desc.getBasicImage()));
                        } else {
                            return desc.getBasicImage();
                        }
                    }
                }
            }
        }
        
        // Empty placeholder image
        return new BufferedImage(16, 1, BufferedImage.TYPE_INT_ARGB);
    }
    
    /**
     * Draws img1 at the top and img2 directly below it. The result takes img1's width and the
     * summed height, so 40x20 over 40x30 gives 40x50.
     */
    private BufferedImage joinBufferedImage(BufferedImage img1, BufferedImage img2) {
        int width  = img1.getWidth();
        int height = img1.getHeight() + img2.getHeight();

        BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = newImage.createGraphics();
        
        g2.drawImage(img1, null, 0, 0);
        g2.drawImage(img2, 0, img1.getHeight(), null);
        
        // Releases the Graphics2D created above once both images are drawn.
        g2.dispose();
        
        return newImage;
    }
    
    /**
     * A BufferedImage is returned as the same instance. Any other Image is redrawn into a new ARGB
     * image of its reported width and height, which keeps transparency.
     */
    private BufferedImage toBufferedImage(Image img)
    {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }

        // Create a buffered image with transparency
        BufferedImage bimage = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

        // Draw the image on to the buffered image
        Graphics2D bGr = bimage.createGraphics();
        bGr.drawImage(img, 0, 0, null);
        bGr.dispose();

        // Return the buffered image
        return bimage;
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        // Columns 6 and 7 are computed on every call, so each request for those cells repeats the
        // image lookup and the firmware queries.
        final ExtenderData extenderData = extenderList.get(row);

        switch(column) {
            case 0:
                return extenderData.getPort();
            case 1:
                return RPortTransformer.INSTANCE.transform(extenderData);
            case 2:
                return extenderData.getId();
            case 3:
                return extenderData.getName();
            case 4:
                if (extenderData.isConType()) {
                    final ConsoleData consoleData = extenderData.getConsoleData();
                    return consoleData != null ? consoleData.getName() : "";
                } else if (extenderData.isCpuType()) {
                    final CpuData cpuData = extenderData.getCpuData();
                    return cpuData != null ? cpuData.getName() : "";
                }
                // An extender that is neither console nor CPU type, or whose console or CPU data
                // is null, gets an empty device name.
                break;
            case 5:
                // Every extender that is not a console extender is labelled with the CPU text,
                // whatever isCpuType returns.
                return extenderData.isConType() ? Bundle.ExtenderPdfTableModel_type_con() : Bundle.ExtenderPdfTableModel_type_cpu();
            case 6:
                return createModuleImage(extenderData);
            case 7:
                return lookupFirmware(extenderData);
        }

        return "";
    }

    @Override
    public int[] getWidths() {
        // Widths come out in ordinal order and sum to 382 for the eight columns.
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
        // Rows have no custom header, unlike the favourites table, which returns true.
        return false;
    }

}

/*
 * Works out what hardware sits at an extender position and packs it into a Descriptor with part
 * numbers, images and data-transfer text for a basic module and an optional upgrade module.
 * Firmware version names read from the switch model are turned into string keys, which are then
 * matched against the module map that ModuleParser loads once per instance. A matched key fills
 * the descriptor from the catalogue, and an unmatched key fills it with "unknown" text and images.
 * A busy model or an unreadable basic version fills whichever half is not yet filled with error
 * text and an error image.
 */
package de.welberen.draco.tera.common.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Image;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class ExtenderLookup {
    
    private static final Logger LOG = Logger.getLogger(ExtenderLookup.class.getName());
    
    private static final String UNKNOWN_BASIC_MODULE = "Unknown_basic";
    private static final String UNKNOWN_UPGRADE_MODULE = "Unknown_upgrade";
    /**
     * Image name used for error images in both the basic and upgrade halves, plugged into
     * IMAGE_PATH.
     */
    public static final String ERROR_BASIC_MODULE = "Error_basic";
    private static final String LOCAL = "L";
    private static final String REMOTE = "R";
    private static final String LOCAL_OUTPUT = "L";
    private static final String LOCAL_INPUT = "W";
    private static final String LOCAL_VIDEO = "V";
    private static final String CPU = "CPU";
    
    /**
     * The %s is replaced by an image name from the catalogue or one of the constants above, and
     * the path is loaded from the classpath.
     */
    public static final String IMAGE_PATH = "de/welberen/draco/tera/common/extender/resources/%s.png";
    
    /**
     * Filled once in the constructor. If it is empty, setDescriptor leaves the product fields
     * untouched.
     */
    private Map<String, ModuleData> modules;

    public ExtenderLookup() {
        this.modules = ModuleParser.parseXml();
    }

    /**
     * A port type of ' ' tells the full overload to derive the port letter from the model's part
     * number.
     */
    public Descriptor lookupExtender(
            final TeraSwitchDataModel model, 
            final int level, 
            final byte subLevel, 
            final ExtenderData extenderData) {

        return lookupExtender(model, level, subLevel, extenderData, ' ');
    }  
    
    public Descriptor lookupExtender(
            final TeraSwitchDataModel model, 
            final int level, 
            final byte subLevel, 
            final ExtenderData extenderData,
            final char portType) {

        String version;
        String modA;
        String modB;
        String basicKey;
        String upgradeKey;
        boolean error = false;
        // Shows whether the basic half was already written when an error occurs, so the error text
        // goes to the upgrade half instead.
        boolean basicFinished = false;
        
        Descriptor desc = new Descriptor();   
                
        try {
            // Version slot 1 holds the basic module. Slots 4 and 5 below hold the two upgrade
            // modules.
            version = model.getFirmwareData().getEVersion(level, subLevel, (byte)1, FirmwareData.CacheRule.PREFER_CACHE);
            final String basicModuleName = de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData.getVersionName(version);
            final String type = de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData.getVersionType(version);

            if(basicModuleName != null) {
                
                final StringBuilder basicModuleKey = new StringBuilder();
                
                // Only the two U20 modules get a side prefix: "R_" for the console one and "L_"
                // for the CPU one.
                if (FirmwareData.UpdType.EXT_U20_CON.getDisplayName().equals(basicModuleName)) {
                    basicModuleKey.append(REMOTE).append("_");
                } else if (FirmwareData.UpdType.EXT_U20_CPU.getDisplayName().equals(basicModuleName)) {
                    basicModuleKey.append(LOCAL).append("_");
                }

                // For example, name N, type T and port letter C give "N_T_C". For the U20 console
                // module, the result is "R_N_T_C".
                basicModuleKey.append(basicModuleName).append("_").append(type).append("_");
                
                // Modules whose names start with EXV or EXTV always use port letter X, whatever
                // portType was passed.
                if (basicModuleName.startsWith("EXV") || basicModuleName.startsWith("EXTV")) {
                    basicModuleKey.append("X");
                }
                else if (portType == ' ') {
                    basicModuleKey.append(getPortType(model, level, subLevel));
                }
                else {
                    basicModuleKey.append(portType);
                }
                
                
                // HRC variants
                if (FirmwareData.UpdType.EXT_EXT_HRCPU.getDisplayName().equals(basicModuleName)) {
                    // An HRCPU with bit 24 set in the extender type gets an extra "L" at the end.
                    if (Utilities.areBitsSet(extenderData.getType(), 1 << 24)) {
                        basicModuleKey.append(LOCAL);
                    }
                } else if (FirmwareData.UpdType.EXT_EXT_HRCON.getDisplayName().equals(basicModuleName)) {
                    // An HRCON with bit 8 set gets "W" when bit 25 is also set, and "V" otherwise.
                    // Without bit 8 it gets no suffix.
                    if (Utilities.areBitsSet(extenderData.getType(), 1 << 8)) {
                        if (Utilities.areBitsSet(extenderData.getType(), 1 << 25)) {
                            basicModuleKey.append(LOCAL_INPUT);
                        } else {
                            basicModuleKey.append(LOCAL_VIDEO);
                        }
                    }
                }
                
                basicKey = basicModuleKey.toString();
                // Written before the upgrade lookups, so a BusyException thrown by them leaves the
                // basic half intact.
                setDescriptor(desc, basicKey, true);
                basicFinished = true;
                
                // The I8CPU module never gets an upgrade lookup, so its upgrade fields stay null.
                if(!basicModuleName.equals(FirmwareData.UpdType.EXT_EXT_I8CPU.getDisplayName())) {

                    final StringBuilder upgradeModuleKey = new StringBuilder();
                    
                    version = model.getFirmwareData().getEVersion(level, subLevel, (byte)4, FirmwareData.CacheRule.PREFER_CACHE);
                    modA = de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData.getVersionName(version);
                    version = model.getFirmwareData().getEVersion(level, subLevel, (byte)5, FirmwareData.CacheRule.PREFER_CACHE);
                    modB = de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData.getVersionName(version);
                    
                    // The side letter comes from the second upgrade module, even when that module
                    // is null. It falls back to L when the basic name contains CPU and to R
                    // otherwise.
                    String localRemoteType = lookupType(modB, extenderData, basicModuleName.contains(CPU));

                    if(modA != null || modB != null) {
                        upgradeModuleKey.append(localRemoteType);
                    }

                    if (modA != null) {
                        upgradeModuleKey.append("_").append(modA);

                        // A U20 module in the first upgrade slot adds "_C" after its name. For
                        // example, L with U20 and B gives "L_<U20 name>_C_B".
                        if (FirmwareData.UpdType.EXT_U20_CON.getDisplayName().equals(modA) 
                                || FirmwareData.UpdType.EXT_U20_CPU.getDisplayName().equals(modA)) {
                            
                            upgradeModuleKey.append("_").append("C");
                        }
                    }

                    if (modB != null) {
                         upgradeModuleKey.append("_").append(modB);                       
                    }

                    upgradeKey = upgradeModuleKey.toString();
                    // When both upgrade slots are empty, the key stays empty and the upgrade
                    // fields are not set.
                    if (!upgradeKey.isEmpty()) {
                        setDescriptor(desc, upgradeKey, false);
                    }
                }

            } else {
                // An unreadable basic version name is treated like a busy model and gives the
                // error descriptor.
                error = true;                
            }           
        } catch (final BusyException ex) {
            error = true;
            LOG.log(Level.WARNING, null, ex);
        }
        
        if(error) {
            if(!basicFinished) {
                desc.setBasicProductNo(Bundle.ExtenderLookup_error());
                
                final Image image = ImageUtilities.loadImageIcon(
                        String.format(IMAGE_PATH, ERROR_BASIC_MODULE), false).getImage();
                desc.setBasicImage(image);
                desc.setBasicDataTransfer("");
            } else {
                desc.setUpgradeProductNo(Bundle.ExtenderLookup_error());
                
                final Image image = ImageUtilities.loadImageIcon(
                        String.format(IMAGE_PATH, ERROR_BASIC_MODULE), false).getImage();
                desc.setUpgradeImage(image);
                desc.setUpgradeDataTransfer("");
            }
        }
        
        // Attached on every path, including the error paths.
        desc.setExtenderData(extenderData);
        return desc;
    }
    
    /**
     * The dataTransfer value from the catalogue is a suffix of a bundle key. For example, "fiber"
     * is turned into the localized text for "ExtenderLookup.fiber". An unmatched key sets only the
     * product number and image, so its data-transfer field keeps its earlier value.
     */
    private void setDescriptor(final Descriptor desc, final String key, final boolean isBasicModule) {
        if (!modules.isEmpty()) {
            boolean moduleExists = modules.containsKey(key);

            if(moduleExists) {
                String partNo = modules.get(key).getPartNo();
                String imageName = modules.get(key).getImageName(); 
                String dataTransfer = modules.get(key).getDataTransfer();
                
                if(dataTransfer != null && !dataTransfer.isEmpty()) {
                    // The text is looked up in the bundle of this class's package, so every
                    // dataTransfer value in modules.xml needs a matching bundle entry.
                    dataTransfer = NbBundle.getMessage(ExtenderLookup.class, 
                            String.format("ExtenderLookup.%s", dataTransfer));
                }
                
                if(isBasicModule) {
                    desc.setBasicProductNo(partNo);

                    final Image image = ImageUtilities.loadImageIcon(
                     String.format(IMAGE_PATH, imageName), false).getImage();
                    desc.setBasicImage(image);
                    desc.setBasicDataTransfer(dataTransfer);
                } else {
                    desc.setUpgradeProductNo(partNo);

                    final Image image = ImageUtilities.loadImageIcon(
                            String.format(IMAGE_PATH, imageName), false).getImage();
                    desc.setUpgradeImage(image);
                    desc.setUpgradeDataTransfer(dataTransfer);
                }
            } else {

                if(isBasicModule) {
                    desc.setBasicProductNo(Bundle.ExtenderLookup_unknown());
                    final Image image = ImageUtilities.loadImageIcon(
                     String.format(IMAGE_PATH, UNKNOWN_BASIC_MODULE), false).getImage();
                    desc.setBasicImage(image);
                } else {
                    desc.setUpgradeProductNo(Bundle.ExtenderLookup_unknown());
                    final Image image = ImageUtilities.loadImageIcon(
                            String.format(IMAGE_PATH, UNKNOWN_UPGRADE_MODULE), false).getImage();
                    desc.setUpgradeImage(image);
                }
            }
        }
    }
    
    /**
     * Decides whether an upgrade module is labelled local (L) or remote (R). A module name that
     * matches no entry, including null, takes the side of its parent basic module.
     */
    private String lookupType(final String name, final ExtenderData extenderData, final boolean parentIsLocal) {
        if(FirmwareData.UpdType.EXT_HID_CPU.getDisplayName().equals(name)) {
            return LOCAL;
        }
        else if (FirmwareData.UpdType.EXT_HID_CPU.getDisplayName().equals(name)) {
            return REMOTE;
        }
        else if (FirmwareData.UpdType.EXT_USB_EFS.getDisplayName().equals(name)) {
            // For a USB EFS module, bit 20 of the extender type picks local and a clear bit picks
            // remote.
            if(Utilities.areBitsSet(extenderData.getType(), 1 << 20)) {
                return LOCAL;
            } else {
                return REMOTE;
            }
        }
       
        return parentIsLocal ? LOCAL : REMOTE; // default
    }
    
    /**
     * Reads the port letter from the ninth character of the part number in version slot 1, and
     * falls back to C when there is no part number.
     */
    private char getPortType(final TeraSwitchDataModel model, final int level, final byte subLevel) {
        try {
            char localPort;
            final String partNo = model.getPartNo((byte)level, subLevel, (byte)1);
            
            if(partNo == null || partNo.trim().isEmpty()) {
                // default to CAT
                localPort = 'C'; 
            } else {
                localPort = partNo.charAt(8);
            }
            
            // convert the M port to S for single-mode
            if(localPort == 'M') {
                localPort = 'S';
            // catch 0xFFFFFFFF => CAT
            } else if(localPort == 0xFFFFFFFF) {
                localPort = 'C';
            }
            return localPort;
        } catch (ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
            return 'C'; // default to CAT in case of exception
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, null, ex);
            return 'C'; // default to CAT in case of exception
        }
    }
    
    /**
     * Holds the outcome of one lookup. Each field stays null until lookupExtender or setDescriptor
     * sets it.
     */
    public static final class Descriptor {

        private String basicProductNo;
        private String upgradeProductNo;
        private String basicDataTransfer;
        private String upgradeDataTransfer;
        private Image basicImage;
        private Image upgradeImage;
        private ExtenderData extenderData;

        public ExtenderData getExtenderData() {
            return extenderData;
        }

        public void setExtenderData(ExtenderData extenderData) {
            this.extenderData = extenderData;
        }
        
        /**
         * @return the basicProductNo
         */
        public String getBasicProductNo() {
            return basicProductNo;
        }

        /**
         * @param basicProductNo the basicProductNo to set
         */
        public void setBasicProductNo(String basicProductNo) {
            this.basicProductNo = basicProductNo;
        }

        /**
         * @return the upgradeProductNo
         */
        public String getUpgradeProductNo() {
            return upgradeProductNo;
        }

        /**
         * @param upgradeProductNo the upgradeProductNo to set
         */
        public void setUpgradeProductNo(String upgradeProductNo) {
            this.upgradeProductNo = upgradeProductNo;
        }

        /**
         * @return the dataTransfer
         */
        public String getBasicDataTransfer() {
            return basicDataTransfer;
        }

        /**
         * @param dataTransfer the dataTransfer to set
         */
        public void setBasicDataTransfer(String dataTransfer) {
            this.basicDataTransfer = dataTransfer;
        }
        
        /**
         * @return the dataTransfer
         */
        public String getUpgradeDataTransfer() {
            return upgradeDataTransfer;
        }

        /**
         * @param dataTransfer the dataTransfer to set
         */
        public void setUpgradeDataTransfer(String dataTransfer) {
            this.upgradeDataTransfer = dataTransfer;
        }

        /**
         * @return the basicImage
         */
        public Image getBasicImage() {
            return basicImage;
        }

        /**
         * @param basicImage the basicImage to set
         */
        public void setBasicImage(Image basicImage) {
            this.basicImage = basicImage;
        }

        /**
         * @return the upgradeImage
         */
        public Image getUpgradeImage() {
            return upgradeImage;
        }

        /**
         * @param upgradeImage the upgradeImage to set
         */
        public void setUpgradeImage(Image upgradeImage) {
            this.upgradeImage = upgradeImage;
        }    
    }
}

/*
 * Builds a Descriptor for one extender at a switch and mux position: a product key, an optional
 * data transfer text and images for its basic module and its upgrade module. lookupExtender reads
 * module firmware entries from the model, joins their names, types and port codes into
 * underscore-separated keys, and passes each key to setDescriptor. setDescriptor sends basic keys
 * to basicImageCreator, which picks a drawing routine by key prefix, and upgrade keys to
 * updateImageCreator, which paints a left and a right slot on a 260-pixel strip. Drawings are
 * built from static port icons placed at fixed pixel offsets on new ARGB images. A failed read
 * ends in an error image for whichever half was not yet filled.
 */
package de.welberen.draco.tera.common.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.MissingResourceException;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Instances keep no fields of their own; each call to lookupExtender creates and fills a new
 * Descriptor, and the only shared state is the static icons below.
 */
public class ExtenderLookup {

    private static final System.Logger LOG = System.getLogger(ExtenderLookup.class.getName());
    /**
     * Port icons are loaded once during class initialisation and shared by every drawing; the
     * layout offsets used below are tuned to their pixel sizes, so replacing a PNG with one of a
     * different size shifts neighbouring icons. The false argument asks ImageUtilities for the
     * unlocalised resource.
     */
    private static final Image LONGHOLE_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/longhole.png",false).getImage();
    private static final Image MINIUSB_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/miniusb.png",false).getImage();
    private static final Image CAT_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/cat.png",false).getImage();
    private static final Image FIBER_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/fiber.png",false).getImage();
    private static final Image DVI_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/dvi.png",false).getImage();
    private static final Image SINGLE_HID_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/singlehid.png",false).getImage();
    private static final Image HIDCON_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/hidcon.png",false).getImage();
    private static final Image HIDCPU_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/hidcpu.png",false).getImage();
    private static final Image HDMI_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/hdmi.png",false).getImage();
    private static final Image MICROHDMI_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/microhdmi.png",false).getImage();
    private static final Image DP_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/dp.png",false).getImage();
    private static final Image MINIDP = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/microdp.png",false).getImage();
    private static final Image DL_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/dl.png",false).getImage();
    private static final Image SDI_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/sdi.png",false).getImage();
    private static final Image USBC_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/usbc.png",false).getImage();
    private static final Image ANALOG_AUDIO_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/analogaudio.png",false).getImage();
    private static final Image L_ANASER_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/l_analogaudio.png",false).getImage();
    private static final Image R_ANASER_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/r_analogaudio.png",false).getImage();
    private static final Image RS422_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/rs422.png",false).getImage();
    private static final Image DAD_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/digitalaudio.png",false).getImage();
    private static final Image BALINP_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/balinp.png",false).getImage();
    private static final Image BALOUT_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/balout.png",false).getImage();
    private static final Image GPIO_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/gpio.png",false).getImage();
    private static final Image VGA_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/vga.png",false).getImage();
    private static final Image MODFAN_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/modfan.png",false).getImage();
    private static final Image CONAPP_ICON = org.openide.util.ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/conapp.png",false).getImage();

    /**
     * Height in pixels of one extender row; generic images with a second row add 40 pixels, giving
     * 80.
     */
    public static final int DEFAULT_HEIGHT = 40;

    /**
     * Image names formatted into IMAGE_PATH for fallbacks: an unknown basic key, an upgrade key
     * with fewer than two parts, and, for ERROR_BASIC_MODULE, a read error or an unsupported name.
     */
    private static final String UNKNOWN_BASIC_MODULE = "Unknown_basic";
    private static final String UNKNOWN_UPGRADE_MODULE = "Unknown_upgrade";
    public static final String ERROR_BASIC_MODULE = "Error_basic";
    /**
     * LOCAL and REMOTE form the first part of an upgrade key and the U20 or OUT2_DVI suffixes of a
     * basic key; updateImageCreator compares the first upgrade part against LOCAL.
     */
    private static final String LOCAL = "L";
    private static final String REMOTE = "R";
    private static final String LOCAL_OUTPUT = "L";
    /**
     * Suffixes appended to a basic key when IN2_DVI is set: W if OUT2_HID is also set, otherwise
     * V. createGenericBasicImage reads them back as the fourth key part.
     */
    private static final String LOCAL_INPUT = "W";
    private static final String LOCAL_VIDEO = "V";
    /**
     * Matched against the end of the basic module name (CON) or anywhere in it (CPU) to choose HID
     * icons and the local or remote default of lookupType.
     */
    private static final String CON = "CON";
    private static final String CPU = "CPU";
    /**
     * Port type characters that form the third part of a basic key; isCat compares against
     * CABLE_CAT, and getPortType maps part number classes M and X to CABLE_FIBER.
     */
    private static final char CABLE_CAT = 'C';
    private static final char CABLE_FIBER = 'S';
    /**
     * Bandwidth codes read from the third character of the first key part; T selects the 1g label
     * and S or V the 3g label, and all three allow a data transfer text.
     */
    private static final char BW_T = 'T';
    private static final char BW_S = 'S';
    private static final char BW_V = 'V';
    public static final String IMAGE_PATH = "de/welberen/draco/tera/common/extender/resources/%s.png"; // %s holds the image name
    private static final Color BORDER_COLOR = new Color(170,170,170); // light gray
    private static final Color BACKGROUND_COLOR = new Color(217,217,217); // lighter gray


    private static final Color TEXT_COLOR = new Color(0,0,0); // black

    /**
     * Compared with the first key part after its first three characters, so a first part of
     * "ABOPCON" selects the OPS drawing without the plus label.
     */
    private static final String EXTOPS = "OPCON";
    private static final String EXTOPSPLUS = "OECON";
    private static final String EXTIPCON = "IPCON";
    private static final String EXVI8CPU = "I8CPU";

    
    /**
     * Mutable result holder filled by lookupExtender; basic fields are set by setDescriptor with
     * isBasicModule true, upgrade fields by the upgrade path or the error branch. Fields no path
     * reaches stay null, and optionalImage is set only when a GPIO upgrade paints a DIP switch.
     */
    public static final class Descriptor {
        private String basicProductNo;
        private String upgradeProductNo;
        private String basicDataTransfer;
        private String upgradeDataTransfer;
        private Image basicImage;
        private Image upgradeImage;
        private Image optionalImage;
        private ExtenderData extenderData;
        
        public ExtenderData getExtenderData() {
            return extenderData;
        }

        public void setExtenderData(ExtenderData extenderData) {
            this.extenderData = extenderData;
        }
        
        

        public String getBasicProductNo() {
            return basicProductNo;
        }

        public void setBasicProductNo(String productNo) {
            this.basicProductNo = productNo;
        }

        public String getUpgradeProductNo() {
            return upgradeProductNo;
        }

        public void setUpgradeProductNo(String productNo) {
            this.upgradeProductNo = productNo;
        }

        public String getBasicDataTransfer() {
            return basicDataTransfer;
        }

        public void setBasicDataTransfer(String dataTransfer) {
            this.basicDataTransfer = dataTransfer;
        }

        public String getUpgradeDataTransfer() {
            return upgradeDataTransfer;
        }

        public void setUpgradeDataTransfer(String dataTransfer) {
            this.upgradeDataTransfer = dataTransfer;
        }

        public Image getBasicImage() {
            return basicImage;
        }

        public void setBasicImage(Image basicImage) {
            this.basicImage = basicImage;
        }

        public Image getUpgradeImage() {
            return upgradeImage;
        }

        public void setUpgradeImage(Image upgradeImage) {
            this.upgradeImage = upgradeImage;
        }

        public Image getOptionalImage() {
            return optionalImage;
        }

        public void setOptionalImage(Image optionalImage) {
            this.optionalImage = optionalImage;
        }

    }

    public ExtenderLookup() {
        // nothing to do
    }

    /**
     * looks up the basic module properties for the given module.
     *
     * @param model
     * @param switchNo
     * @param mux
     * @param extenderData
     * @return
     */
    public Descriptor lookupExtender(TeraSwitchDataModel model, int switchNo, int mux, ExtenderData extenderData) {
        // error marks a failed read or an unsupported name; basicFinished records whether the
        // basic half was already filled, which decides at the end whether the error image replaces
        // the basic or the upgrade half.
        boolean error = false;
        boolean basicFinished = false;
        final Descriptor desc = new Descriptor();
        try {
            // Slot 1 is read first and slot 3 only when slot 1 reports no initialised data; if
            // neither is initialised nothing is built and, since error stays false, the descriptor
            // comes back with only extenderData set.
            ModuleFirmwareData mfd = model.getFirmwareData().getEFirmware(switchNo, mux, 1,
                    FirmwareData.CacheRule.PREFER_CACHE);
            if (!mfd.isInitialized()) {
                mfd = model.getFirmwareData().getEFirmware(switchNo, mux, 3,
                        FirmwareData.CacheRule.PREFER_CACHE);
            }
            if (mfd.isInitialized()) {
                final String basicModuleName = mfd.getName();
                final String type = mfd.getType();
                // Names of three characters or fewer, and a null name, take the warning branch, so
                // the basic half later gets the error image.
                if (basicModuleName != null && basicModuleName.length() > 3) {
                    // The key is name_type_port plus optional suffixes. Example: name "ABCD", type
                    // "01" and a fiber port give "ABCD_01_S", and a set bit 24 turns it into
                    // "ABCD_01_S_L". The two U20 names get an "_R" or "_L" suffix first. The fan
                    // module key is only its upper-cased display name.
                    final StringBuilder basicModuleKey = new StringBuilder();
                    // A fan module key has a single part, so setDescriptor finds no data transfer
                    // text and basicImageCreator reaches its fan check.
                    if (basicModuleName.startsWith(UpdType.EXT_MOD_FAN.getDisplayName())) {
                        basicModuleKey.append(UpdType.EXT_MOD_FAN.getDisplayName().toUpperCase());
                    } else {
                        basicModuleKey.append(basicModuleName).append("_").append(type).append("_");
                        // The single character from getPortType, CABLE_CAT when nothing better is
                        // found, becomes the third key part read by isCat and by the bundle
                        // lookup.
                        basicModuleKey.append(getPortType(model, switchNo, mux));
                        if (UpdType.EXT_U20_CON.getDisplayName().equals(basicModuleName)) {
                            basicModuleKey.append("_").append(REMOTE);
                        } else if (UpdType.EXT_U20_CPU.getDisplayName().equals(basicModuleName)) {
                            basicModuleKey.append("_").append(LOCAL);
                        }
                        // Suffixes stack: a U20 CPU module whose type also has OUT2_DVI set ends
                        // in "_L_L", five key parts in all.
                        if (Utilities.areBitsSet(extenderData.getType(), TeraConstants.Extender.Type.OUT2_DVI)) {
                            basicModuleKey.append("_").append(LOCAL);
                        }
                        // OUT2_HID matters only when IN2_DVI is set; it picks LOCAL_INPUT over
                        // LOCAL_VIDEO.
                        if (Utilities.areBitsSet(extenderData.getType(), TeraConstants.Extender.Type.IN2_DVI)) {
                            if (Utilities.areBitsSet(extenderData.getType(), TeraConstants.Extender.Type.OUT2_HID)) {
                                basicModuleKey.append("_").append(LOCAL_INPUT);
                            } else {
                                basicModuleKey.append("_").append(LOCAL_VIDEO);
                            }
                        }
                    }
                    final String basicKey = basicModuleKey.toString();
                    // The basic half is stored and flagged before the upgrade reads, so a
                    // BusyException from slots 4 or 5 puts the error image on the upgrade half and
                    // keeps the basic half intact.
                    setDescriptor(desc, basicKey, true);
                    basicFinished = true;
                    // For these six module names no upgrade slots are read, and the upgrade fields
                    // stay null.
                    if (!UpdType.EXT_FZV_OECON.getDisplayName().equals(basicModuleName) &&
                            !UpdType.EXT_ECT_OPCON.getDisplayName().equals(basicModuleName) &&
                            !UpdType.EXT_EXV_I8CPU.getDisplayName().equals(basicModuleName) &&
                            !UpdType.EXT_EXT_I8CPU.getDisplayName().equals(basicModuleName) &&
                            !UpdType.EXT_EXT_IPCPU.getDisplayName().equals(basicModuleName) &&
                            !UpdType.EXT_ECT_IDCPU.getDisplayName().equals(basicModuleName)) {
                        final StringBuilder upgradeModuleKey = new StringBuilder();
                        // Slot 4 supplies the first upgrade module (modA) and slot 5 the second
                        // (modB); either name may be null.
                        ModuleFirmwareData mfdAddOn = model.getFirmwareData().getEFirmware(switchNo, mux, 4,
                                FirmwareData.CacheRule.PREFER_CACHE);
                        final String modA = mfdAddOn.getName();
                        final String typeA = mfdAddOn.getType();
                        mfdAddOn = model.getFirmwareData().getEFirmware(switchNo, mux, 5,
                                FirmwareData.CacheRule.PREFER_CACHE);
                        final String modB = mfdAddOn.getName();
                        final String typeB = mfdAddOn.getType();
                        // The local or remote prefix depends on modB and falls back to whether the
                        // basic module name contains CPU.
                        final String localRemoteType = lookupType(modB, extenderData, basicModuleName.contains(CPU));
                        // Without any upgrade module the key becomes "___", which String.split
                        // turns into an empty array because trailing empty strings are dropped, so
                        // the length check below skips setDescriptor. With modA "AA" type "01" and
                        // modB "BB" type "02" under a local prefix the key is "L_AA_01_BB_02",
                        // five parts; with only modB it is "R___BB_02", whose parts 1 and 2 are
                        // empty strings.
                        if (modA != null || modB != null) {
                            upgradeModuleKey.append(localRemoteType);
                        }
                        upgradeModuleKey.append("_");
                        if (modA != null) {
                            upgradeModuleKey.append(modA).append("_").append(typeA);
                            if (UpdType.EXT_U20_CON.getDisplayName().equals(modA)
                                    || UpdType.EXT_U20_CPU.getDisplayName().equals(modA)) {
                                // A U20 module in slot 4 gets an extra "_C" part, so a key that
                                // also has modB splits into six parts.
                                upgradeModuleKey.append("_").append(CABLE_CAT);
                            }
                        } else {
                            upgradeModuleKey.append("_");
                        }
                        upgradeModuleKey.append("_");
                        if (modB != null) {
                            upgradeModuleKey.append(modB).append("_").append(typeB);
                        }
                        final String upgradeKey = upgradeModuleKey.toString();
                        // The all-underscore key splits into zero parts and is skipped here.
                        if (upgradeKey.split("_").length > 0) {
                            setDescriptor(desc, upgradeKey, false);
                        }
                    }
                } else {
                    // hier liegt kein supportendes Produkt vor
                    LOG.log(System.Logger.Level.WARNING, String.format("Unsupported Firmwarename: %s", basicModuleName));
                    // The only path that sets error without an exception; basicFinished is still
                    // false, so the basic half gets the error image.
                    error = true;
                }
            }
        } catch (final BusyException ex) {
            // A BusyException from any getEFirmware call lands here; getPortType catches its own.
            error = true;
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }

        // The error image is loaded from IMAGE_PATH and the data transfer text becomes an empty
        // string rather than null. If the basic half was already filled only the upgrade image and
        // text are replaced, and any upgrade product number already stored is kept.
        if (error) {
            if (!basicFinished) {
                final Image image = getImage(String.format(IMAGE_PATH, ERROR_BASIC_MODULE));
                desc.setBasicImage(image);
                desc.setBasicDataTransfer("");
            } else {
                final Image image = getImage(String.format(IMAGE_PATH, ERROR_BASIC_MODULE));
                desc.setUpgradeImage(image);
                desc.setUpgradeDataTransfer("");
            }
        }
        // extenderData is attached on every path, including when no firmware slot was initialised.
        desc.setExtenderData(extenderData);
        return desc;
    }

    private void setDescriptor(Descriptor desc, String key, boolean isBasicModule) {
        String dataTransfer = null;
        final String[] parts = key.split("_");
        // Data transfer text is looked up only for basic keys with at least three parts, so for
        // upgrade keys it is always null. The bundle key is "ExtenderLookup." followed by the
        // lower-cased bandwidth character and the lower-cased third part.
        if (isBasicModule && parts.length >= 3) {
            // Example: a first part "ABT1" with port code C looks up "ExtenderLookup.tc"; a first
            // part whose third character is not T, S or V gets no text.
            final char bandWidth = parts[0].charAt(2);
            if (bandWidth == BW_T || bandWidth == BW_S || bandWidth == BW_V) {
                try {
                    dataTransfer = NbBundle.getMessage(
                            ExtenderLookup.class,
                            String.format("ExtenderLookup.%c%s", Character.toLowerCase(bandWidth), parts[2].toLowerCase()));
                } catch (MissingResourceException ex) {
                    // no text for this bandwidth and port type, the data transfer stays null
                }
            }
        }
        // For basic keys the image comes back from basicImageCreator; for upgrade keys
        // updateImageCreator stores the images in the descriptor itself.
        if (isBasicModule) {
            final Image image = basicImageCreator(key);
            desc.setBasicProductNo(key);
            desc.setBasicImage(image);
            desc.setBasicDataTransfer(dataTransfer);
        } else {
            updateImageCreator(desc, key);
            desc.setUpgradeProductNo(key);
            desc.setUpgradeDataTransfer(dataTransfer);
        }
    }

    /**
     * return the value for local or remote part of the extender in the ui.
     *
     * @param name
     * @param extenderData
     * @param parentIsLocal
     * @return
     */
    private String lookupType(String name, ExtenderData extenderData, boolean parentIsLocal) {
        // Returns only LOCAL or REMOTE. An EXT_HID_CPU name gives LOCAL; an EXT_USB_EFS name is
        // LOCAL when the extender type has the OUT1_USB bits set and REMOTE otherwise; any other
        // name, null included, follows parentIsLocal.
        if (UpdType.EXT_HID_CPU.getDisplayName().equals(name)) {
            return LOCAL;
        }
        if (UpdType.EXT_HID_CPU.getDisplayName().equals(name)) {
            return REMOTE;
        }
        if (UpdType.EXT_USB_EFS.getDisplayName().equals(name)) {
            if (Utilities.areBitsSet(extenderData.getType(), TeraConstants.Extender.Type.OUT1_USB)) {
                return LOCAL;
            }
            return REMOTE;
        }
        return parentIsLocal ? LOCAL : REMOTE;
    }

    /**
     * returns the port type of an extender as a character for fast comparison.
     *
     * @param model
     * @param switchNo
     * @param mux
     * @return
     */
    private char getPortType(TeraSwitchDataModel model, int switchNo, int mux) {
        try {
            final TeraSwitchDataModel externalModel;
            // The part number comes from an external read/write model for this switch and mux.
            // ConfigException or IndexOutOfBoundsException on this path is logged as an error and
            // BusyException as a warning, and all three return CABLE_CAT, so the key still gets a
            // port code.
            externalModel = de.welberen.draco.tera.datamodel.utils.Utilities.getExternalRWModel(model, switchNo, mux, 0,
                    TeraConstants.CpuType.DEFAULT, false);
            // The ninth character (index 8) of the slot 1 part number is the port class; for
            // example a ninth character 'M' gives 'S' for fiber, while 'C' is returned unchanged.
            final String partNo = externalModel.getPartNo(switchNo, mux, 1);
            if (partNo != null && partNo.trim().length() > 8) {
                final char c8 = partNo.charAt(8);
                // the classes M and X are treated as fiber
                switch (c8) {
                    case 'M':
                    case 'X':
                        return CABLE_FIBER;
                }
                return c8;
            }
            // Demo models without a usable part number fall back to the fifth character (index 4)
            // of the module firmware name read with ONLY_CACHE.
            if (model instanceof DemoSwitchDataModel) {
                // try to lookup the name of the demo module...
                final ModuleFirmwareData mfd = model.getFirmwareData().getMFirmware(switchNo, 0, 0,
                        TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.ONLY_CACHE);
                // check the length of the name...
                if (mfd.getName() != null &&
                        mfd.getName().length() > 4) {
                    return mfd.getName().charAt(4);
                }
            }
            // we had no luck -> return a CABLE_CAT
            return CABLE_CAT;
        } catch (IndexOutOfBoundsException | ConfigException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            return CABLE_CAT;
        } catch (BusyException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
            return CABLE_CAT;
        }
    }

    private Image basicImageCreator(String key) {
        final String[] parts = key.split("_");
        // The HUSWITCH prefix is tested before the part count, so such keys get the U-Switch
        // drawing whatever follows the prefix.
        if (key.startsWith(UpdType.HUSWITCH.getDisplayName().toUpperCase())) {
            return createHuswitch();
        }
        // Keys with three or more parts are dispatched by their first part with its first three
        // characters dropped. The checks run in order, and any first part not matched here falls
        // to the generic drawing.
        if (parts.length >= 3) {
            final String video = parts[0].substring(3);

            // The whole first part is compared here, unlike the checks below; a match returns the
            // shared static CONAPP image.
            if (UpdType.EXT_NAT_DHCON.getDisplayName().equals(parts[0])) {
                return createConAppImage();
            }

            // OPS and OPS plus share one drawing; the flag only adds the plus label.
            if (EXTOPS.equals(video)) {
                return createOpsPlusImage(parts, false);
            }

            if (EXTOPSPLUS.equals(video)) {
                return createOpsPlusImage(parts, true);
            }

            if (EXTIPCON.equals(video)) {
                return createIpConImage(parts);
            }

            if (EXVI8CPU.equals(video)) {
                return createEXVI8CPUImage(parts);
            }
            
            return createGenericBasicImage(parts);
        }
        // Fan keys have one part and reach this check; any other key with fewer than three parts
        // gets the unknown basic image, which is null if the resource cannot be loaded.
        if (key.startsWith(UpdType.EXT_MOD_FAN.getDisplayName().toUpperCase())) {
            return createModfanImage();
        }
        return getImage(String.format(IMAGE_PATH, UNKNOWN_BASIC_MODULE));
    }

    private void updateImageCreator(Descriptor desc, String key) {
        final String[] parts = key.split("_");
        boolean hasOptionalImage = false;
        // Keys with fewer than two parts get the unknown upgrade image. Otherwise two 260 by 40
        // canvases are made: offImage for the module strip and offImageOptional for a DIP switch
        // panel, which is attached only once a GPIO type has been painted on it.
        if (parts.length >= 2) {
            final BufferedImage offImageOptional = new BufferedImage(260, DEFAULT_HEIGHT, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2Opt = offImageOptional.createGraphics();
            final BufferedImage offImage = new BufferedImage(260, DEFAULT_HEIGHT, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2 = offImage.createGraphics();
            // use a light gray color for border and inner shapes
            g2.setColor(BORDER_COLOR);
            // colorize inner part
            g2.fillRect(0, 0, 260, DEFAULT_HEIGHT);
            g2.setColor(BACKGROUND_COLOR);
            g2.fillRect(1, 1, 258, DEFAULT_HEIGHT - 2);
            // insert image for long hole of extender
            //--------------- LOCAL
            int startFirstInputPos = 1;
            g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 1, 1, null);
            g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 247, 1, null);
            // parts[0] is the local or remote prefix and parts[1] the first upgrade module name,
            // painted in the left slot at x 30.
            final boolean local = parts[0].equals(LOCAL);
            if (UpdType.EXT_ANA_SER.getDisplayName().equals(parts[1]) || UpdType.EXT_ANA_RS232.getDisplayName().equals(parts[1])) {
                if (local) {
                    g2.drawImage(L_ANASER_ICON, startFirstInputPos + 29, 1, null);
                } else {
                    g2.drawImage(R_ANASER_ICON, startFirstInputPos + 29, 1, null);
                }
            } else if (UpdType.EXT_ANA_RS422.getDisplayName().equals(parts[1]) || UpdType.EXT_RS_422M.getDisplayName().equals(parts[1])) {
                g2.drawImage(RS422_ICON, startFirstInputPos + 29, 1, null);
            } else if (UpdType.EXT_DAD_OUT.getDisplayName().equals(parts[1]) || UpdType.EXT_DAD_INP.getDisplayName().equals(parts[1])) {
                g2.drawImage(DAD_ICON, startFirstInputPos + 29, 1, null);
            } else if (UpdType.EXT_BAL_OUT.getDisplayName().equals(parts[1])) {
                g2.drawImage(BALOUT_ICON, startFirstInputPos + 29, 1, null);
            } else if (UpdType.EXT_BAL_INP.getDisplayName().equals(parts[1])) {
                g2.drawImage(BALINP_ICON, startFirstInputPos + 29, 1, null);
            } else if (UpdType.EXT_MOD_GPIO.getDisplayName().equals(parts[1]) || UpdType.EXT_MOR_GPIO.getDisplayName().equals(parts[1])) {
                g2.drawImage(GPIO_ICON, startFirstInputPos + 29, 1, null);
                // add dip rendering
                final String type = parts[2];
                if (type != null && type.length() == 3) {
                    final int value = type.endsWith("XX") ? -1 : Integer.parseInt(type.substring(1), 16);
                    createDipSwitch(g2Opt, 0, value);
                    hasOptionalImage = true;
                }
            }

            // Exactly five parts means the second module and its type sit at indexes 3 and 4;
            // other lengths leave the right slot empty.
            if (parts.length == 5) {
                /*--------------- REMOTE OR ANOTHER LOCAL PORT DEPENDING ON LOCAL OR REMOTE*/
                if (parts[3].startsWith(UpdType.EXT_USB_EFS.getDisplayName()) ||
                        parts[3].startsWith(UpdType.EXT_USB_EHS.getDisplayName()) ||
                        parts[3].startsWith(UpdType.EXT_USB_EHS2.getDisplayName()) ||
                        parts[3].startsWith(UpdType.EXT_USB_EHS3.getDisplayName()) ||
                        parts[3].startsWith("HID")) {
                    // Local HID or USB modules get a CPU-side HID icon at x 150, plus one at x 30
                    // when parts[2] is "HID"; remote ones get a CON-side icon at x 153 and a
                    // second at x 190 for the three USBEHS variants.
                    if (local) {
                        startFirstInputPos = 110;
                        g2.drawImage(HIDCPU_ICON, startFirstInputPos + 40, 1, null);
                        if (parts[2].equals("HID")) {
                            startFirstInputPos = 0;
                            g2.drawImage(HIDCPU_ICON, startFirstInputPos + 30, 1, null);
                        }
                    } else {
                        startFirstInputPos = 113;
                        g2.drawImage(HIDCON_ICON, startFirstInputPos + 40, 1, null);
                        if (parts[3].equals("USBEHS")
                                || parts[3].equals("USBEHS2")
                                || parts[3].equals("USBEHS3")) {
                            startFirstInputPos = 150;
                            g2.drawImage(HIDCON_ICON, startFirstInputPos + 40, 1, null);
                        }
                    }
                } else if (UpdType.EXT_ANA_SER.getDisplayName().equals(parts[3])) {
                    // The right slot uses base position 80 with offsets 60 or 70, so these icons
                    // land at x 140 or 150.
                    if (local) {
                        startFirstInputPos = 80;
                        g2.drawImage(L_ANASER_ICON, startFirstInputPos + 60, 1, null);
                    } else {
                        startFirstInputPos = 80;
                        g2.drawImage(R_ANASER_ICON, startFirstInputPos + 60, 1, null);
                    }
                } else if (UpdType.EXT_ANA_RS422.getDisplayName().equals(parts[3]) || UpdType.EXT_RS_422M.getDisplayName().equals(parts[3])) {
                    startFirstInputPos = 80;
                    g2.drawImage(RS422_ICON, startFirstInputPos + 60, 1, null);
                } else if (UpdType.EXT_DAD_OUT.getDisplayName().equals(parts[3]) || UpdType.EXT_DAD_INP.getDisplayName().equals(parts[3])) {
                    startFirstInputPos = 80;
                    g2.drawImage(DAD_ICON, startFirstInputPos + 70, 1, null);
                } else if (UpdType.EXT_BAL_OUT.getDisplayName().equals(parts[3])) {
                    startFirstInputPos = 80;
                    g2.drawImage(BALOUT_ICON, startFirstInputPos + 70, 1, null);
                } else if (UpdType.EXT_BAL_INP.getDisplayName().equals(parts[3])) {
                    startFirstInputPos = 80;
                    g2.drawImage(BALINP_ICON, startFirstInputPos + 70, 1, null);
                } else if (UpdType.EXT_MOD_GPIO.getDisplayName().equals(parts[3]) || UpdType.EXT_MOR_GPIO.getDisplayName().equals(parts[3])) {
                    startFirstInputPos = 80;
                    g2.drawImage(GPIO_ICON, startFirstInputPos + 70, 1, null);
                    final String type = parts[4];
                    if (type != null && type.length() == 3) {
                        final int value = type.endsWith("XX") ? -1 : Integer.parseInt(type.substring(1), 16);
                        // The second DIP panel starts at x 170 (80 + 90) and is 90 wide, ending
                        // exactly at the 260-pixel canvas edge; when both slots are GPIO, both
                        // panels share the one optional image.
                        createDipSwitch(g2Opt, startFirstInputPos + 90, value);
                        hasOptionalImage = true;
                    }
                }
            }

            // The upgrade image is stored even when no module name matched, showing just the frame
            // and mounting holes.
            desc.setUpgradeImage(offImage);
            if (hasOptionalImage) {
                desc.setOptionalImage(offImageOptional);
            }
        } else {
            desc.setUpgradeImage(getImage(String.format(IMAGE_PATH, UNKNOWN_UPGRADE_MODULE)));
        }
    }

    /**
     * creates an image for a simple extender with 1 HID port and optional other ports.
     *
     * @param parts
     * @return
     */
    private Image createGenericBasicImage(String[] parts) {
        // cut off first 3 letters of the type
        final String video = parts[0].substring(3);
        // A video code containing "ID" doubles the height to 80 pixels; the ports are then painted
        // on the lower row at yOffset + 1, and the upper row gets only its mounting holes and the
        // bandwidth label.
        final int yOffset;
        if (video.contains("ID")) {
            yOffset = 40;
        } else {
            yOffset = 0;
        }
        final BufferedImage offImage = new BufferedImage(260, DEFAULT_HEIGHT + yOffset, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = offImage.createGraphics();
        // use anti aliasing to get smooth shapes
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // use a light gray color for border and inner shapes
        g2.setColor(BORDER_COLOR);
        // colorize inner part
        g2.fillRect(0, 0, 260, DEFAULT_HEIGHT + yOffset);
        g2.setColor(BACKGROUND_COLOR);
        g2.fillRect(1, 1, 258, DEFAULT_HEIGHT + yOffset - 2);
        // insert image for long holes of extender
        int startFirstInputPos = 1;
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 1, 1, null);
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 247, 1, null);
        if (yOffset > 0) {
            g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 1, yOffset + 1, null);
            g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 247, yOffset + 1, null);
        }
        // The branches are exclusive and tried in order: U20 or UXT by the full first part, then
        // HV anywhere in the video code, then UB, then the general case. In the cable branches
        // parts[2] picks the cat or fiber icon at x 80, and an EXR type in parts[1] adds a second
        // cable icon at x 45.
        if (parts[0].startsWith("U20") || parts[0].startsWith("UXT")) {
            g2.drawImage(MINIUSB_ICON, startFirstInputPos + 27, yOffset+1, null);
            if (isCat(parts[2])) {
                g2.drawImage(CAT_ICON, startFirstInputPos + 79, yOffset+1, null);
                if ("EXR".equals(parts[1])) {
                    g2.drawImage(CAT_ICON, startFirstInputPos + 44, yOffset+1, null);
                }
            } else {
                g2.drawImage(FIBER_ICON, startFirstInputPos + 79, yOffset+1, null);
                if ("EXR".equals(parts[1])) {
                    g2.drawImage(FIBER_ICON, startFirstInputPos + 44, yOffset+1, null);
                }
            }
            // CON modules get two HID icons at x 153 and 190, CPU modules one at x 117.
            if (parts[0].endsWith(CON)) {
                g2.drawImage(HIDCON_ICON, startFirstInputPos + 152, yOffset+1, null);
                g2.drawImage(HIDCON_ICON, startFirstInputPos + 189, yOffset+1, null);
            } else {
                g2.drawImage(HIDCPU_ICON, startFirstInputPos + 116, yOffset+1, null);
            }
        } else if (video.contains("HV")) {
            if (isCat(parts[2])) {
                g2.drawImage(CAT_ICON, startFirstInputPos + 139, yOffset+1, null);
            } else {
                g2.drawImage(FIBER_ICON, startFirstInputPos + 139, yOffset+1, null);
            }
            g2.drawImage(MINIUSB_ICON, startFirstInputPos + 179, yOffset+1, null);
            g2.drawImage(HDMI_ICON, startFirstInputPos + 204, yOffset+1, null);
            if (parts[0].startsWith("FZ")) {
                g2.drawImage(MICROHDMI_ICON, startFirstInputPos + 194, yOffset+1, null);
            }
        } else if (video.startsWith("UB")) {
            g2.drawImage(MINIUSB_ICON, startFirstInputPos + 27, yOffset+1, null);
            if (isCat(parts[2])) {
                g2.drawImage(CAT_ICON, startFirstInputPos + 79, yOffset+1, null);
                if ("EXR".equals(parts[1])) {
                    g2.drawImage(CAT_ICON, startFirstInputPos + 44, yOffset+1, null);
                }
            } else {
                g2.drawImage(FIBER_ICON, startFirstInputPos + 79, yOffset+1, null);
                if ("EXR".equals(parts[1])) {
                    g2.drawImage(FIBER_ICON, startFirstInputPos + 44, yOffset+1, null);
                }
            }
            g2.drawImage(USBC_ICON, startFirstInputPos + 169, yOffset+1, null);
        } else { // GENERAL
            g2.drawImage(MINIUSB_ICON, startFirstInputPos + 27, yOffset+1, null);
            if (isCat(parts[2])) {
                g2.drawImage(CAT_ICON, startFirstInputPos + 79, yOffset+1, null);
                if ("EXR".equals(parts[1])) {
                    g2.drawImage(CAT_ICON, startFirstInputPos + 44, yOffset+1, null);
                }
            } else {
                g2.drawImage(FIBER_ICON, startFirstInputPos + 79, yOffset+1, null);
                if ("EXR".equals(parts[1])) {
                    g2.drawImage(FIBER_ICON, startFirstInputPos + 44, yOffset+1, null);
                }
            }
            // Video codes starting with S, IP or ID get no HID icon.
            if (!(video.startsWith("S") || video.startsWith("IP") || video.startsWith("ID"))) {
                if (parts[0].endsWith(CON)) {
                    g2.drawImage(HIDCON_ICON, startFirstInputPos + 116, yOffset+1, null);
                } else {
                    g2.drawImage(HIDCPU_ICON, startFirstInputPos + 116, yOffset+1, null);
                }
            }
            // Digital Video
            if (video.startsWith("DP") || video.startsWith("DD") || video.startsWith("DE") || video.startsWith("DX") || video.startsWith("MX") || video.startsWith("DH") || video.startsWith("DR") || video.startsWith("ME")) {
                g2.drawImage(DP_ICON, startFirstInputPos + 169, yOffset+1, null);
                if (video.startsWith("DX") || video.startsWith("MX")) {
                    // A fourth key part comes from a suffix appended by lookupExtender; V or L
                    // here adds a mini DisplayPort icon at x 210.
                    if (parts.length == 4) {
                        if ("V".equals(parts[3]) || "L".equals(parts[3])) {
                            g2.drawImage(MINIDP, startFirstInputPos + 209, yOffset+1, null);
                        }
                    }
                } else if (video.startsWith("DD") || video.startsWith("DH")) {
                    g2.drawImage(MINIDP, startFirstInputPos + 209, yOffset+1, null);
                }
            } else if (video.startsWith("DL") || video.startsWith("DN")) {
                g2.drawImage(DL_ICON, startFirstInputPos + 159, yOffset+1, null);
            } else if (video.startsWith("H")) {
                g2.drawImage(HDMI_ICON, startFirstInputPos + 157, yOffset+1, null);
                if (parts[0].startsWith("FZ")) {
                    g2.drawImage(MICROHDMI_ICON, startFirstInputPos + 204, yOffset+1, null);
                } else if (parts.length == 4) {
                    // A V, W or L suffix on a non-FZ HDMI module adds a second HDMI icon at x 198.
                    if ("V".equals(parts[3]) || "W".equals(parts[3]) || "L".equals(parts[3])) {
                        g2.drawImage(HDMI_ICON, startFirstInputPos + 197, yOffset+1, null);
                    }
                }
            } else if (video.startsWith("ICPU") || video.startsWith("IRCPU") || video.startsWith("ICON")) {
                g2.drawImage(DVI_ICON, startFirstInputPos + 159, yOffset+1, null);
            } else if (video.contains("IP") || video.contains("ID")) {
                g2.drawImage(CAT_ICON, startFirstInputPos + 179, yOffset+1, null);
            } else if (video.contains("S")) {
                g2.drawImage(SDI_ICON, startFirstInputPos + 144, yOffset+1, null);
            } else if (video.startsWith("R") || video.startsWith("V") || video.startsWith("CON") || video.startsWith("CPU")) {
                g2.drawImage(DVI_ICON, startFirstInputPos + 159, yOffset+1, null);
            } else {
                // Unrecognised codes show red "Unknown Video Type" text; in a one-row image its
                // baselines are y 17 and 30.
                g2.setColor(Color.RED);
                g2.drawString("Unknown", startFirstInputPos + 172, DEFAULT_HEIGHT + yOffset - 23);
                g2.drawString("Video Type", startFirstInputPos + 169, DEFAULT_HEIGHT + yOffset - 10);
            }
        }
        // The bandwidth label goes on the top row at (2, 12), also in two-row images, and takes
        // this dark gray because drawBandWidthDescription draws with the passed Graphics2D.
        g2.setColor(Color.DARK_GRAY);
        drawBandWidthDescription(g2, parts, startFirstInputPos + 1, 12);
        return offImage;
    }

    private Image createIpConImage(String[] parts) {
        // Fixed two-row layout: the top row's icons do not depend on the key, only the lower row
        // reads parts[1] and parts[2] for the cable icons, and no bandwidth label is drawn.
        BufferedImage offImage = new BufferedImage(260, 80, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = offImage.createGraphics();
        // use anti aliasing to get smooth shapes
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // use a light gray color for border and inner shapes
        g2.setColor(BORDER_COLOR);
        // colorize inner part
        g2.fillRect(0, 0, 260, 80);
        g2.setColor(BACKGROUND_COLOR);
        g2.fillRect(1, 1, 258, 78);
        // insert image for long holes of extender
        int startFirstInputPos = 1;
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 1, 1, null);
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 247, 1, null);
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 1, 41, null);
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 247, 41, null);
        // ROW 1
        g2.drawImage(CAT_ICON, startFirstInputPos + 44, 1, null);
        g2.drawImage(HIDCON_ICON, startFirstInputPos + 116, 1, null);
        g2.drawImage(HDMI_ICON, startFirstInputPos + 157, 1, null);
        // ROW 2
        g2.drawImage(MINIUSB_ICON, startFirstInputPos + 27, 41, null);
        if (isCat(parts[2])) {
            g2.drawImage(CAT_ICON, startFirstInputPos + 79, 41, null);
            if ("EXR".equals(parts[1])) {
                g2.drawImage(CAT_ICON, startFirstInputPos + 44, 41, null);
            }
        } else {
            g2.drawImage(FIBER_ICON, startFirstInputPos + 79, 41, null);
            if ("EXR".equals(parts[1])) {
                g2.drawImage(FIBER_ICON, startFirstInputPos + 44, 41, null);
            }
        }
        return offImage;
    }

    /**
     * creates the image of an OPS or OPS plus extender.
     *
     * @param parts
     * @param opsPlus
     * @return
     */
    private Image createOpsPlusImage(String[] parts, boolean opsPlus) {
        // The 500 by 80 canvas is filled with the border color and only a 258 by 38 strip at (30,
        // 21) gets the background color, so icons placed right of x 288 sit on the border-colored
        // area.
        final BufferedImage offImage = new BufferedImage(500, 80, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = offImage.createGraphics();
        // use anti aliasing to get smooth shapes
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // use a light gray color for border and inner shapes
        g2.setColor(BORDER_COLOR);
        // colorize inner part
        g2.fillRect(0, 0, 500, 80);
        g2.setColor(BACKGROUND_COLOR);
        g2.fillRect(30, 21, 258, 38);
        // insert image for long holes of extender
        int startFirstInputPos = 0;
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 31, 21, null);
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 279, 21, null);
        /* ---------------------- REMOTE OR LOCAL PORT */
        startFirstInputPos = 218;
        if (isCat(parts[2])) {
            g2.drawImage(CAT_ICON, startFirstInputPos + 1, 21, null);
            if ("EXR".equals(parts[1])) {
                g2.drawImage(CAT_ICON, startFirstInputPos - 34, 21, null);
            }
        } else {
            g2.drawImage(FIBER_ICON, startFirstInputPos + 1, 21, null);
            if ("EXR".equals(parts[1])) {
                g2.drawImage(FIBER_ICON, startFirstInputPos - 34, 21, null);
            }
        }
        startFirstInputPos = 39;
        g2.drawImage(HIDCON_ICON, startFirstInputPos + 31, 21, null);
        startFirstInputPos = 304;
        g2.drawImage(L_ANASER_ICON, startFirstInputPos + 31, 21, null);
        /* USB PORTS */
        startFirstInputPos = 407;
        g2.drawImage(HIDCON_ICON, startFirstInputPos + 31, 21, null);
        g2.setColor(Color.DARK_GRAY);
        if (opsPlus) {
            g2.drawString(Bundle.ExtenderLookup_opsplus(), 295, 45);
        }
        // The x argument works out to 31 (407 - 376), the left edge of the strip, and y 33 places
        // the label inside it.
        drawBandWidthDescription(g2, parts, startFirstInputPos - (407 - 31), 33);
        return offImage;
    }

    private Image createEXVI8CPUImage(String[] parts) {
        // Eight PC blocks 90 pixels apart start at x 10, so the eighth begins at x 640 and its
        // outline ends at x 720; the HID, USB and cable icons and the bandwidth label sit from x
        // 730 onward in the remaining space.
        final BufferedImage offImage = new BufferedImage(810, 106, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = offImage.createGraphics();
        // use anti aliasing to get smooth shapes
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // use a light gray color for border and inner shapes
        g2.setColor(BORDER_COLOR);
        // colorize inner part
        g2.fillRect(0, 0, 810, 106);
        g2.setColor(BACKGROUND_COLOR);
        g2.fillRect(1, 1, 808, 104);
        for (int i = 1; i < 9; i++) {
            addInputPort(g2, i);
        }
        g2.drawImage(SINGLE_HID_ICON, 730, 35, null);
        g2.drawImage(MINIUSB_ICON, 790, 15, null);
        g2.setColor(TEXT_COLOR);
        if (isCat(parts[2])) {
            g2.drawImage(CAT_ICON, 730, 62, null);
            if ("EXR".equals(parts[1])) {
                g2.drawImage(CAT_ICON, 770, 62, null);
            }
        } else {
            g2.drawImage(FIBER_ICON, 730, 62, null);
            if ("EXR".equals(parts[1])) {
                g2.drawImage(FIBER_ICON, 770, 62, null);
            }
        }
        drawBandWidthDescription(g2, parts, 775, 55);
        return offImage;
    }

    private Image createConAppImage() {
        // The same static Image is returned to every caller, so drawing on it would change every
        // descriptor that holds it.
        return CONAPP_ICON;
    }

    private Image createHuswitch() {
        // The 7-point font is set before the port helpers run because their copied Graphics2D
        // objects inherit it for the small labels; the title is drawn afterwards in 8.5 points.
        final BufferedImage offImage = new BufferedImage(260, DEFAULT_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = offImage.createGraphics();
        // use anti aliasing to get smooth shapes
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // use a light gray color for border and inner shapes
        g2.setColor(BORDER_COLOR);
        // colorize inner part
        g2.fillRect(0, 0, 260, DEFAULT_HEIGHT);
        g2.setColor(BACKGROUND_COLOR);
        g2.fillRect(1, 1, 258, 38);
        // insert image for long holes of extender
        final int startFirstInputPos = 1;
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 1, 1, null);
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 247, 1, null);
        final Font currentFont = g2.getFont();
        Font newFont = currentFont.deriveFont(7.0f);
        g2.setFont(newFont);
        g2.setColor(Color.DARK_GRAY);
        g2.drawImage(MINIUSB_ICON, startFirstInputPos + 27, 1, null);
        addHuswitchInputPorts(g2);
        addHuswitchOutputPorts(g2);
        newFont = currentFont.deriveFont(8.5f);
        g2.setFont(newFont);
        g2.drawString("U-Switch", startFirstInputPos + 221, 10);
        return offImage;
    }

    private void addHuswitchInputPorts(Graphics2D g2) {
        // Icons go on g2 while labels go on a copy created after the font and color were set, so
        // the copy inherits the small dark-gray font; the four ports sit 28 pixels apart at x 40,
        // 68, 96 and 124, labelled CPU1 to CPU4.
        Graphics2D newGrafic = (Graphics2D) g2.create();
        int startFirstInputPos = 40;
        for (int i = 1; i < 5; i++) {
            int inputStartPos = startFirstInputPos + (i - 1) * (28);
            g2.drawImage(HIDCPU_ICON,
                    inputStartPos,
                    -2,
                    null);
            newGrafic.drawString("CPU" + i, inputStartPos + 5, 37);
        }
        newGrafic.dispose();
    }

    private void addHuswitchOutputPorts(Graphics2D g2) {
        // Two HID icons at x 155 and 190 are labelled USB-HID and USB2.0 on a copy that inherits
        // the caller's font and color.
        Graphics2D newGrafic = (Graphics2D) g2.create();
        int startFirstInputPos = 155;
        g2.drawImage(HIDCON_ICON, 155, -4, null);
        g2.drawImage(HIDCON_ICON, 190, -4, null);
        newGrafic.drawString("USB-HID", startFirstInputPos + 2, 38);
        newGrafic.drawString("USB2.0", startFirstInputPos + 38, 38);
        newGrafic.dispose();
    }

    private void addInputPort(Graphics2D g2, int pcNo) {
        // Draws one PC block on a copy of the graphics, so the colors set here do not leak to the
        // caller. The block starts at x = 10 + (pcNo - 1) * 90; for pcNo 3 that is 190, with audio
        // at (190, 22), HID at (235, 17), VGA at (190, 55) and an 85 by 90 rounded outline from x
        // 185.
        Graphics2D newGrafic = (Graphics2D) g2.create();
        int startFirstInputPos = 10;
        int inputStartPos = startFirstInputPos + (pcNo - 1) * (90);
        newGrafic.drawImage(ANALOG_AUDIO_ICON,
                inputStartPos,
                22,
                null);
        newGrafic.drawImage(HIDCPU_ICON,
                inputStartPos + 45,
                17,
                null);
        newGrafic.drawImage(VGA_ICON,
                inputStartPos,
                55,
                null);
        newGrafic.setColor(TEXT_COLOR);
        newGrafic.drawString("PC " + pcNo, inputStartPos + 25, 22);
        newGrafic.setColor(BORDER_COLOR);
        newGrafic.drawRoundRect(inputStartPos - 5, 7, 85, 90, 20, 20);

        newGrafic.dispose();
    }

    private void drawBandWidthDescription(Graphics2D g2, String[] parts, int descStartX, int descStartY) {
        // The text is drawn through the caller's g2, so it takes the caller's current color and
        // font; a bandwidth character other than T, S or V draws nothing, and parts[0] needs at
        // least three characters.
        Graphics2D newGrafic = (Graphics2D) g2.create();
        newGrafic.setColor(TEXT_COLOR);
        final char bandWidth = parts[0].charAt(2);
        if (bandWidth == BW_T) {
            g2.drawString(Bundle.ExtenderLookup_1g(), descStartX, descStartY);
        } else if (bandWidth == BW_V || bandWidth == BW_S) {
            g2.drawString(Bundle.ExtenderLookup_3g(), descStartX, descStartY);
        }
        newGrafic.dispose();
    }

    private Image createModfanImage() {
        // Fixed one-row layout with the mounting holes, a mini USB icon and the fan icon; it does
        // not read the key.
        final BufferedImage offImage = new BufferedImage(260, DEFAULT_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = offImage.createGraphics();
        // use anti aliasing to get smooth shapes
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // use a light gray color for border and inner shapes
        g2.setColor(BORDER_COLOR);
        // colorize inner part
        g2.fillRect(0, 0, 260, DEFAULT_HEIGHT);
        g2.setColor(BACKGROUND_COLOR);
        g2.fillRect(1, 1, 258, DEFAULT_HEIGHT - 2);
        // insert image for long hole of extender
        int startFirstInputPos = 1;
        // ROW 1
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 1, 1, null);
        g2.drawImage(LONGHOLE_ICON, startFirstInputPos + 247, 1, null);
        g2.drawImage(MINIUSB_ICON, startFirstInputPos + 27, 1, null);
        g2.drawImage(MODFAN_ICON, startFirstInputPos + 79, 1, null);
        return offImage;
    }

    private void createDipSwitch(Graphics2D g2, int x, int value) {
        // Changes rendering hints on the passed graphics, which is the optional canvas. The red
        // panel is 90 by 39 at x, with eight 5 by 13 slots at x + 5, x + 15 up to x + 75. Bit i -
        // 1 of value moves the knob of switch i from y 12 to y 20; for value 5, switches 1 and 3
        // show the lower position.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g2.setColor(Color.RED);
        g2.fillRect(x, 0, 90, 39);
        g2.setColor(Color.DARK_GRAY);
        for (int i = 1; i <= 8; i++) {
            g2.fillRect(x - 5 + (i * 10), 12, 5, 13);
        }
        g2.setColor(Color.WHITE);
        g2.drawString("ON=OUTPUT", x + 3, 10);

        // A negative value, from a type ending in XX, skips the knobs and switch numbers and
        // prints INVALID.
        if (value >= 0) {
            for (int i = 1; i <= 8; i++) {
                int y = (value & (1 << (i - 1))) == 0 ? 12 : 20;
                g2.fillRect(x - 5 + (i * 10), y, 5, 5);
                g2.drawString(String.valueOf(i), x - 5 + (i * 10), 37);
            }
        } else {
            g2.drawString("INVALID", x + 20, 37);
        }

    }

    private boolean isCat(String s) {
        // The whole string must equal "C"; any other value, null included, is drawn as fiber.
        return String.valueOf(CABLE_CAT).equals(s);
    }

    private Image getImage(String imageName) {
        Image img = null;
        // Returns null and logs a warning when the resource cannot be loaded, and that null is
        // what ends up in the Descriptor.
        ImageIcon imageIcon = org.openide.util.ImageUtilities.loadImageIcon(imageName, false);
        if (imageIcon != null) {
            img = imageIcon.getImage();
        } else {
            LOG.log(System.Logger.Level.WARNING, "Image not found {0}", imageName);
        }
        return img;
    }
}

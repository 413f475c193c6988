/*
 * Builds a Descriptor for one extender from firmware version strings read from the switch model.
 * It composes a basic-module key and an upgrade-module key, then turns each into a product number,
 * a localized transfer label and a drawn picture. lookupExtender is the only public entry point:
 * it calls getPortType and lookupType to build the keys, then setDescriptor, which hands off to
 * basicImageCreator or updateImageCreator to draw on ARGB buffers with shared static icons. Keys
 * are joined with "_" and later split on "_", so the position of each piece is the contract
 * between the key builders and the drawing code. When reading fails, an error picture replaces
 * whichever half was not finished.
 */
package de.welberen.draco.tera.common.extender;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

/**
 * Holds no instance fields, so every call depends only on its arguments and the static icons, and
 * one instance can serve repeated lookups.
 */
public class ExtenderLookup {
    private static final Logger LOG = Logger.getLogger(ExtenderLookup.class.getName());

    /**
     * Loaded once when the class is initialised and shared by every drawing method, which place
     * them at fixed pixel offsets on the 260 by 40 strips.
     */
    private static final Image LONGHOLE_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/longhole.png", false).getImage();
    private static final Image MINIUSB_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/miniusb.png", false).getImage();
    private static final Image CAT_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/cat.png", false).getImage();
    private static final Image FIBER_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/fiber.png", false).getImage();
    private static final Image DVI_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/dvi.png", false).getImage();
    private static final Image HIDCON_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/hidcon.png", false).getImage();
    private static final Image HIDCPU_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/hidcpu.png", false).getImage();
    private static final Image HDMI_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/hdmi.png", false).getImage();
    private static final Image MICROHDMI_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/microhdmi.png", false).getImage();
    private static final Image DP_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/dp.png", false).getImage();
    private static final Image DL_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/dl.png", false).getImage();
    private static final Image SDI_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/sdi.png", false).getImage();
    private static final Image L_ANASER_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/l_analogaudio.png", false).getImage();
    private static final Image R_ANASER_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/r_analogaudio.png", false).getImage();
    private static final Image DAD_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/digitalaudio.png", false).getImage();
    private static final Image BAL_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/balancedaudio.png", false).getImage();
    private static final Image GPIO_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/gpio.png", false).getImage();
    private static final Image MODFAN_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/extender/resources/modfan.png", false).getImage();


    /**
     * Each is formatted into IMAGE_PATH to load a fallback picture; ERROR_BASIC_MODULE is used for
     * both the basic and the upgrade half when lookupExtender hits an error.
     */
    private static final String UNKNOWN_BASIC_MODULE = "Unknown_basic";
    private static final String UNKNOWN_UPGRADE_MODULE = "Unknown_upgrade";
    public static final String ERROR_BASIC_MODULE = "Error_basic";


    /**
     * LOCAL and LOCAL_OUTPUT share the value "L", so an HRCPU key ending in "_L" also passes the
     * LOCAL_OUTPUT test in createGenericBasicImage; "W" and "V" are only appended for HRCON keys.
     */
    private static final String LOCAL = "L";
    private static final String REMOTE = "R";
    private static final String LOCAL_OUTPUT = "L";
    private static final String LOCAL_INPUT = "W";
    private static final String LOCAL_VIDEO = "V";

    private static final String CON = "CON";
    private static final String CPU = "CPU";

    /**
     * Port codes expected at index 2 of a split key; setDescriptor turns them into bundle keys
     * such as "ExtenderLookup.ts", and any other code, for example "T" followed by another
     * part-number character, leaves the transfer label null.
     */
    private static final String BW_TC = "TC";
    private static final String BW_TS = "TS";
    private static final String BW_S = "S";
    private static final String BW_V = "V";
    private static final String BW_U = "U";
    private static final String BW_X = "X";

    /**
     * Takes a resource base name without extension; getImage loads the result and returns null if
     * it is absent.
     */
    public final static String IMAGE_PATH = "de/welberen/draco/tera/common/extender/resources/%s.png";

    private static final Color BORDER_COLOR = new Color(0xaa, 0xaa, 0xaa);
    private static final Color BACKGROUND_COLOR = new Color(0xd9, 0xd9, 0xd9);

    /**
     * Compared with the basic module name after its first three characters are cut off, which
     * selects the wide picture from createOpsPlusImage.
     */
    private static final String EXTOPSPLUS = "OECON";

    public ExtenderLookup() {
    }

    /**
     * Reads version slot 1 (or 3) for the basic module and slots 4 and 5 for up to two upgrade
     * modules, all with PREFER_CACHE. It always returns a Descriptor that carries extenderData,
     * even when every read fails.
     */
    public Descriptor lookupExtender(TeraSwitchDataModel model, int level1, byte level2, ExtenderData extenderData) {
        // Together these decide which half receives the error picture: basicFinished stays false
        // until the basic descriptor is fully set.
        boolean error = false;
        boolean basicFinished = false;
        Descriptor desc = new Descriptor();

        // retrieve the module data and the cache data
        try {
            String version = model.getFirmwareData().getEVersion(level1, level2, (byte) 1, FirmwareData.CacheRule.PREFER_CACHE);
            // Only an empty string triggers the fallback; a null version is passed on as is and is
            // rejected by the name check below.
            if (version != null && version.isEmpty()) {
                // fall back to version slot 3 when slot 1 is empty
                version = model.getFirmwareData().getEVersion(level1, level2, (byte) 3, FirmwareData.CacheRule.PREFER_CACHE);
            }
            String basicModuleName = ModuleData.getVersionName(version);
            String type = ModuleData.getVersionType(version);
            // Rejecting names of three characters or fewer also guarantees the charAt(2) in
            // getPortType and the substring(3) in the image creators have enough characters.
            if (basicModuleName == null || basicModuleName.length() <=3) {
                LOG.log(Level.WARNING, String.format("Unsupported Firmwarename: %s", basicModuleName));
                error = true;
            } else {
                StringBuilder basicModuleKey = new StringBuilder();
                // now retrieve the module (Transmitter/Reciever) type
                if (basicModuleName.startsWith(UpdType.EXT_MOD_FAN.getDisplayName())) {
                    basicModuleKey.append(UpdType.EXT_MOD_FAN.getDisplayName().toUpperCase());
                } else {
                    // The key reads name_type_port[_suffix], so parts[2] is the port/bandwidth
                    // code that setDescriptor and the image creators test.
                    basicModuleKey.append(basicModuleName).append("_").append(type).append("_");
                    // now retrieve the porttype (T*CON*CPU)
                    basicModuleKey.append(getPortType(model, level1, level2, basicModuleName));
                    // The U20 console and CPU variants get a fixed "_R" or "_L" suffix, making the
                    // key four parts long.
                    if(UpdType.EXT_U20_CON.getDisplayName().equals(basicModuleName)) {
                        basicModuleKey.append("_").append(REMOTE);
                    } else if(UpdType.EXT_U20_CPU.getDisplayName().equals(basicModuleName)) {
                        basicModuleKey.append("_").append(LOCAL);
                    }

                    if (UpdType.EXT_EXT_HRCPU.getDisplayName().equals(basicModuleName)) {
                        // For HRCPU the "_L" suffix depends only on this mask being set in the
                        // extender type.
                        if (Utilities.areBitsSet(extenderData.getType(), 16777216)) {
                            basicModuleKey.append("_").append(LOCAL);
                        }
                    } else if (UpdType.EXT_EXT_HRCON.getDisplayName().equals(basicModuleName)) {
                        // For HRCON a suffix is added only when the 256 mask is set; a second mask
                        // then picks "W" over "V". Either suffix makes createGenericBasicImage
                        // draw a second HDMI port when the key has exactly four parts.
                        if (Utilities.areBitsSet(extenderData.getType(), 256)) {
                            if (Utilities.areBitsSet(extenderData.getType(), 33554432)) {
                                basicModuleKey.append("_").append(LOCAL_INPUT);
                            } else {
                                basicModuleKey.append("_").append(LOCAL_VIDEO);
                            }
                        }
                    }
                }
                String basicKey = basicModuleKey.toString();
                // The basic half is finished before any upgrade slot is read, so a BusyException
                // from slot 4 or 5 marks only the upgrade half as failed.
                setDescriptor(desc, basicKey, true);
                basicFinished = true;
                // These three basic modules skip the upgrade lookup entirely, leaving every
                // upgrade field of the descriptor null.
                if (!basicModuleName.equals(UpdType.EXT_FZV_OECON.getDisplayName()) && !basicModuleName.equals(UpdType.EXT_EXT_I8CPU.getDisplayName()) && !basicModuleName.equals(UpdType.EXT_EXT_IPCPU.getDisplayName())) {
                    StringBuilder upgradeModuleKey = new StringBuilder();
                    // we assume that we have an upgrad module
                    // retrieve the upgrade module 1 name and type
                    String upgradeVersion = model.getFirmwareData().getEVersion(level1, level2, (byte) 4, FirmwareData.CacheRule.PREFER_CACHE);
                    String modA = ModuleData.getVersionName(upgradeVersion);
                    String typeA = ModuleData.getVersionType(upgradeVersion);

                    // retrieve the upgrade module 2 name and type
                    upgradeVersion = model.getFirmwareData().getEVersion(level1, level2, (byte) 5, FirmwareData.CacheRule.PREFER_CACHE);
                    String modB = ModuleData.getVersionName(upgradeVersion);
                    String typeB = ModuleData.getVersionType(upgradeVersion);
                    // The local or remote prefix depends on module B's name alone, with a CPU
                    // basic module as the default for local.
                    String localRemoteType = lookupType(modB, extenderData, basicModuleName.contains(CPU));

                    // With neither module named, no prefix is written and the key becomes "___".
                    if (modA != null || modB != null) {
                        upgradeModuleKey.append(localRemoteType);
                    }

                    // Layout is prefix_A_typeA[_C]_B_typeB; an absent module A leaves an empty
                    // slot. With A present and B absent, "L_A_T_" splits to three parts; with
                    // both, "L_A_T_B_U" splits to five; with only B, "L___B_U" splits to five with
                    // parts[1] empty.
                    upgradeModuleKey.append("_");
                    if (modA != null) {
                        // append name and transfer type of module A
                        upgradeModuleKey.append(modA).append("_").append(typeA);
                        // The "_C" suffix shifts module B one position right, so a key with both
                        // modules then splits into six parts and updateImageCreator's five-part
                        // branch is not taken.
                        if(UpdType.EXT_U20_CON.getDisplayName().equals(modA) || UpdType.EXT_U20_CPU.getDisplayName().equals(modA)) {
                            upgradeModuleKey.append("_").append("C");
                        }
                    } else {
                        upgradeModuleKey.append("_");
                    }

                    upgradeModuleKey.append("_");
                    // now determine if we have an modB
                    if (modB != null) {
                        upgradeModuleKey.append(modB).append("_").append(typeB);
                    }

                    String upgradeKey = upgradeModuleKey.toString();
                    // String.split drops trailing empty strings, so "___" splits to an empty array
                    // and no upgrade descriptor is set, while any named module gives at least one
                    // part.
                    final String[] upgradeSplit = upgradeKey.split("_");
                    if (upgradeSplit.length > 0) {
                        setDescriptor(desc, upgradeKey, false);
                    }
                }
            }
        } catch (BusyException ex) {
            error = true;
            LOG.log(Level.WARNING, null, ex);
        }

        // An error before the basic half was finished fills only the basic fields; otherwise only
        // the upgrade fields are overwritten, and both use the basic error picture with an empty
        // transfer label.
        if (error) {
            if (!basicFinished) {
                Image image = getImage(String.format(IMAGE_PATH, ERROR_BASIC_MODULE));
                desc.setBasicImage(image);
                desc.setBasicDataTransfer("");
            } else {
                Image image = getImage(String.format(IMAGE_PATH, ERROR_BASIC_MODULE));
                desc.setUpgradeImage(image);
                desc.setUpgradeDataTransfer("");
            }
        }

        // Set last, so even an error result lets callers tell which extender the descriptor
        // belongs to.
        desc.setExtenderData(extenderData);
        return desc;
    }
    
    /**
     * For a basic key parts[2] is the port code; for an upgrade key it is module A's type, so an
     * upgrade label appears only when that type equals one of the port codes. Example:
     * "NAME_TYPE_TS" yields bundle key "ExtenderLookup.ts".
     */
    private void setDescriptor(Descriptor desc, String key, boolean isBasicModule) {
        String dataTransfer = null;
        String[] parts = key.split("_");
        if (parts.length >= 3 && (parts[2].equals(BW_TC) || parts[2].equals(BW_TS) || parts[2].equals(BW_V) ||
                parts[2].equals(BW_S) || parts[2].equals(BW_U) || parts[2].equals(BW_X))) {
            dataTransfer = NbBundle.getMessage(ExtenderLookup.class, String.format("ExtenderLookup.%s", parts[2].toLowerCase()));
        }

        // The full key string is stored as the product number for both halves; the picture comes
        // from the matching creator.
        if (isBasicModule) {
            Image image = basicImageCreator(key);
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
     * Returns LOCAL or REMOTE for the upgrade key prefix. An EXT_HID_CPU module is always local, a
     * USB EFS module follows the given mask in the extender type, and any other name, including
     * null, follows parentIsLocal.
     */
    private String lookupType(String name, ExtenderData extenderData, boolean parentIsLocal) {
        if (UpdType.EXT_HID_CPU.getDisplayName().equals(name)) {
            return LOCAL;
        }
        
        if (UpdType.EXT_HID_CPU.getDisplayName().equals(name)) {
            return REMOTE;
        }
        
        if (UpdType.EXT_USB_EFS.getDisplayName().equals(name)) {
            if (Utilities.areBitsSet(extenderData.getType(), 1048576)) {
                return LOCAL;
            } else {
                return REMOTE;
            }
        }
        
        return parentIsLocal ? LOCAL : REMOTE;
    }
    
    /**
     * Produces the port code stored at index 2 of the basic key. Names of three characters or
     * fewer and any failure give "TC"; otherwise the third character of the name decides.
     */
    private String getPortType(TeraSwitchDataModel model, int level1, byte level2, String basicModuleName) {
        try {
            if (basicModuleName.length() <=3) {
                return BW_TC;
            }
            // A third character 'T' sends the lookup to the part number; any other character is
            // returned as the code, so a name with 'V' at index 2 yields "V".
            if (basicModuleName.charAt(2) == 'T') {
                String partNo = model.getPartNo((byte) level1, level2, (byte) 1);
                if (partNo == null || partNo.trim().isEmpty()) {
                    // A demo model with no part number takes the port character from index 4 of
                    // the cached M-version string, giving "T" plus that character; anything else
                    // falls back to "TC".
                    if (model instanceof DemoSwitchDataModel) {
                        String versionString = model.getFirmwareData().getMVersion(level1, (byte)0, (byte)0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.ONLY_CACHE);
                        if (versionString != null && versionString.length() > 4) {
                            StringBuilder portType = new StringBuilder();
                            portType.append("T");
                            portType.append(versionString.charAt(4));
                            return portType.toString();
                        }
                    }
                    return BW_TC;
                }
                // the bandwidth character of the part number
                char c8 = partNo.charAt(8);

                // 'M' maps to "TS"; any other character c gives "T" plus c, so 'C' yields "TC" and
                // 'X' yields "TX".
                if (c8 == 'M') {
                    return BW_TS;
                }
                
                StringBuilder portType = new StringBuilder();
                portType.append("T");
                portType.append(c8);
                return portType.toString();
            }
            
            return String.valueOf(basicModuleName.charAt(2));
        } catch (IndexOutOfBoundsException | ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
            return BW_TC;
        } catch (BusyException ex) {
            LOG.log(Level.WARNING, null, ex);
            return BW_TC;
        }
    }

    /**
     * Creates the BasicImage of the Extender.
     *
     * @param key the basic module key
     */
    private Image basicImageCreator(String key) {
        // Three or more parts choose between the wide OPS-plus picture and the generic one; fewer
        // parts can only come from the fan key or an unexpected name, which gets the unknown
        // picture.
        String[] parts = key.split("_");
        if (parts.length >= 3) {
            String video = parts[0].substring(3);
            if (EXTOPSPLUS.equals(video)) {
                return createOpsPlusImage(parts);
            } else {
                return createGenericBasicImage(parts);
            }
        } else {
            if (key.startsWith(UpdType.EXT_MOD_FAN.getDisplayName().toUpperCase())) {
                return createModfanImage();
            } else {
                return getImage(String.format(IMAGE_PATH, UNKNOWN_BASIC_MODULE));
            }
        }
    }

    /**
     * Requires at least two parts; parts[0] is always the L or R prefix here, because
     * lookupExtender adds it whenever a module is named and skips this call when none is. Module A
     * is drawn from parts[1] at x=30 or 140, and module B from parts[3] at x=150.
     */
    private void updateImageCreator(Descriptor desc, String key) {
        String[] parts = key.split("_");
        boolean hasOptionalImage = false;
        BufferedImage offImageOptional;
        Graphics2D g2Opt;
        if (parts.length >= 2) {
            // The optional buffer is allocated up front but handed to the descriptor only if a DIP
            // switch was drawn on it; the first module's switch goes at x=0 and the second's at
            // x=170, so both can share one image.
            offImageOptional = new BufferedImage(260, 40, BufferedImage.TYPE_INT_ARGB);
            g2Opt = offImageOptional.createGraphics();
            final BufferedImage offImage = new BufferedImage(260, 40, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2 = offImage.createGraphics();
            // A one-pixel border is left by filling the whole strip, then a 258 by 38 inset; the
            // same frame is used in createGenericBasicImage and createModfanImage.
            g2.setColor(BORDER_COLOR);
            g2.fillRect(0, 0, 260, 40);
            g2.setColor(BACKGROUND_COLOR);
            g2.fillRect(1, 1, 258, 38);
            g2.drawImage(LONGHOLE_ICON, 2, 1, null);
            g2.drawImage(LONGHOLE_ICON, 248, 1, null);

            boolean local = parts[0].equals(LOCAL);
            if (parts[1].equals(UpdType.EXT_ANA_SER.getDisplayName()) || parts[1].equals(UpdType.EXT_ANA_RS422.getDisplayName()) || parts[1].equals(UpdType.EXT_RS_422M.getDisplayName())) {
                if (local) {
                    g2.drawImage(L_ANASER_ICON, 30, 1, null);
                } else {
                    g2.drawImage(R_ANASER_ICON, 30, 1, null);
                }
            } else if (parts[1].equals(UpdType.EXT_DAD_OUT.getDisplayName()) || parts[1].equals(UpdType.EXT_DAD_INP.getDisplayName())) {
                g2.drawImage(DAD_ICON, 30, 1, null);
            } else if (parts[1].equals(UpdType.EXT_BAL_OUT.getDisplayName()) || parts[1].equals(UpdType.EXT_BAL_INP.getDisplayName())) {
                g2.drawImage(BAL_ICON, 30, 1, null);
            } else if (parts[1].equals(UpdType.EXT_MOD_GPIO.getDisplayName())) { // Extender GPIO
                g2.drawImage(GPIO_ICON, 30, 1, null);

                // Module A's type sits at parts[2]; only a three-character type is read as a DIP
                // setting.
                String type = parts[2];
                if (type != null && type.length() == 3) {
                    // The first character is ignored and the last two are parsed as hex: "xA5"
                    // gives 0xA5 = 165, while a type ending in "XX" gives -1, which
                    // createDipSwitch shows as INVALID.
                    int value = type.endsWith("XX") ? -1 : Integer.parseInt(type.substring(1), 16); // value from the Extender is a hex String

                    createDipSwitch(g2Opt, 0, value);
                    hasOptionalImage = true;
                }
            }

            // Module B is drawn only when the split yields exactly five parts, meaning module B's
            // name is at parts[3] and its type at parts[4].
            if (parts.length == 5) {
                if (parts[3].startsWith(UpdType.EXT_USB_EFS.getDisplayName()) || parts[3].startsWith(UpdType.EXT_USB_EHS.getDisplayName()) || parts[3].startsWith("HID")) {
                    if (local) {
                        g2.drawImage(HIDCPU_ICON, 150, 1, null);
                    } else {
                        // Remote HID is drawn at 153, and a USBEHS module adds a second connector
                        // at 190.
                        g2.drawImage(HIDCON_ICON, 153, 1, null);
                        if(parts[3].equals("USBEHS")) {
                            // second module
                            g2.drawImage(HIDCON_ICON, 190, 1, null);
                        }
                    }
                } else if (parts[3].equals(UpdType.EXT_ANA_SER.getDisplayName()) || parts[3].equals(UpdType.EXT_ANA_RS422.getDisplayName()) || parts[3].equals(UpdType.EXT_RS_422M.getDisplayName())) {
                    if (local) {
                        g2.drawImage(L_ANASER_ICON, 140, 1, null);
                    } else {
                        g2.drawImage(R_ANASER_ICON, 140, 1, null);
                    }
                } else if (parts[3].equals(UpdType.EXT_DAD_OUT.getDisplayName()) || parts[3].equals(UpdType.EXT_DAD_INP.getDisplayName())) {
                    g2.drawImage(DAD_ICON, 150, 1, null);
                } else if (parts[3].equals(UpdType.EXT_BAL_OUT.getDisplayName()) || parts[3].equals(UpdType.EXT_BAL_INP.getDisplayName())) {
                    g2.drawImage(BAL_ICON, 150, 1, null);
                } else if (parts[3].equals(UpdType.EXT_MOD_GPIO.getDisplayName())) { // Extender GPIO
                    g2.drawImage(GPIO_ICON, 150, 1, null);

                    String type = parts[4];
                    if (type != null && type.length() == 3) {
                        int value = type.endsWith("XX") ? -1 : Integer.parseInt(type.substring(1), 16); // value from the Extender is a hex String

                        createDipSwitch(g2Opt, 170, value);
                        hasOptionalImage = true;
                    }
                }
            }
            desc.setUpgradeImage(offImage);
            if (hasOptionalImage) {
                desc.setOptionalImage(offImageOptional);
            }
        } else {
            desc.setUpgradeImage(getImage(String.format(IMAGE_PATH, UNKNOWN_UPGRADE_MODULE)));
        }
    }

    /**
     * Draws a 260 by 40 front panel. The module name prefix picks the layout: U20 or UXT names use
     * fixed USB, link and HID positions, names whose video part contains "HV" put the link on the
     * right, and all others get USB, link, HID and then a video connector chosen from the video
     * part.
     */
    private Image createGenericBasicImage(String[] parts) {
        final BufferedImage offImage = new BufferedImage(260, 40, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = offImage.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(BORDER_COLOR);
        g2.fillRect(0, 0, 260, 40);
        g2.setColor(BACKGROUND_COLOR);
        g2.fillRect(1, 1, 258, 38);
        g2.drawImage(LONGHOLE_ICON, 2, 1, null);
        g2.drawImage(LONGHOLE_ICON, 248, 1, null);

        // The video part is the basic module name with its first three characters removed; the
        // length check in lookupExtender keeps this from failing.
        String video = parts[0].substring(3);
        if (parts[0].startsWith("U20") || parts[0].startsWith("UXT")) {
            g2.drawImage(MINIUSB_ICON, 28, 1, null);
            if (isCat(parts[2])) {
                g2.drawImage(CAT_ICON, 80, 1, null);
                // An "EXR" type adds a second link connector at x=45 next to the one at 80.
                if(parts[1].equals("EXR")) {
                    g2.drawImage(CAT_ICON, 45, 1, null);
                }
            } else {
                g2.drawImage(FIBER_ICON, 80, 1, null);
                 if(parts[1].equals("EXR")) {
                    g2.drawImage(FIBER_ICON, 45, 1, null);
                }
            }
        
            if(parts[0].endsWith("CON")) {
                g2.drawImage(HIDCON_ICON, 153, 1, null);
                g2.drawImage(HIDCON_ICON, 190, 1, null);
            } else {
                g2.drawImage(HIDCPU_ICON, 117, 1, null);
            }
        } else {
            if (video.contains("HV")) {
                if (isCat(parts[2])) {
                    g2.drawImage(CAT_ICON, 140, 1, null);
                } else {
                    g2.drawImage(FIBER_ICON, 140, 1, null);
                }
                g2.drawImage(MINIUSB_ICON, 180, 1, null);
                g2.drawImage(HDMI_ICON, 205, 1, null);
                if (parts[0].startsWith("FZ")) {
                    g2.drawImage(MICROHDMI_ICON, 195, 1, null);
                }
            } else {
                g2.drawImage(MINIUSB_ICON, 28, 1, null);
                if (isCat(parts[2])) {
                    g2.drawImage(CAT_ICON, 80, 1, null);
                    if(parts[1].equals("EXR")) {
                        g2.drawImage(CAT_ICON, 45, 1, null);
                    }
                } else {
                    g2.drawImage(FIBER_ICON, 80, 1, null);
                    if(parts[1].equals("EXR")) {
                        g2.drawImage(FIBER_ICON, 45, 1, null);
                    }
                }
                // Video parts starting with "S" or "IP" get no HID connector.
                if (!(video.startsWith("S") || video.startsWith("IP"))) {
                    if(parts[0].endsWith("CON")) {
                        g2.drawImage(HIDCON_ICON, 117, 1, null);
                    } else {
                        g2.drawImage(HIDCPU_ICON, 117, 1, null);
                    }
                }

                // The order of these tests matters: "H" is checked before the "IP" and "S"
                // substring tests, and "IP" before "S", so the first match wins.
                if (video.startsWith("DP") || video.startsWith("DE")) {
                    g2.drawImage(DP_ICON, 170, 1, null);
                } else if (video.startsWith("DL")) {
                    g2.drawImage(DL_ICON, 160, 1, null);
                } else if (video.startsWith("H")) {
                    g2.drawImage(HDMI_ICON, 158, 1, null);
                    if (parts[0].startsWith("FZ")) {
                        g2.drawImage(MICROHDMI_ICON, 205, 1, null);
                    } else {
                        // A second HDMI port appears only for a four-part key whose suffix is V, W
                        // or L, which lookupExtender appends for HRCON, HRCPU and U20 CPU modules.
                        if ((parts.length == 4) && ((parts[3].equals(LOCAL_VIDEO)) || (parts[3].equals(LOCAL_INPUT)) || (parts[3].equals(LOCAL_OUTPUT)))) {
                            g2.drawImage(HDMI_ICON, 198, 1, null);
                        }
                    }
                } else if (video.startsWith("ICPU") || video.startsWith("ICON")) {
                    g2.drawImage(DVI_ICON, 160, 1, null);
                } else if (video.contains("IP")) {
                    g2.drawImage(CAT_ICON, 180, 1, null);
                } else if (video.contains(BW_S)) {
                    g2.drawImage(SDI_ICON, 145, 1, null);
                } else if (video.startsWith("R") || video.startsWith("V") || video.startsWith(CON) || video.startsWith(CPU)) {
                    g2.drawImage(DVI_ICON, 160, 1, null);
                } else {
                    // A video part that matches none of the tests gets red placeholder text in
                    // place of a connector.
                    g2.setColor(Color.RED);
                    g2.drawString("Unknown", 173, 17);
                    g2.drawString("Video Type", 170, 30);
                }
            }

        }
       
        g2.setColor(Color.DARK_GRAY);
        // The bandwidth label follows the port code: TC or TS gives the 1g message, V or S the 3g
        // message, X or U the 6g message, and any other code draws no label.
        if (parts[2].equals(BW_TC) || parts[2].equals(BW_TS)) {
            g2.drawString(Bundle.ExtenderLookup_1g(), 2, 12);
        } else if (parts[2].equals(BW_V) || parts[2].equals(BW_S)) {
            g2.drawString(Bundle.ExtenderLookup_3g(), 2, 12);
        } else if (parts[2].equals(BW_X) || parts[2].equals(BW_U)) {
            g2.drawString(Bundle.ExtenderLookup_6g(), 2, 12);
        }
        return offImage;
    }

    /**
     * Draws a wider 500 by 80 picture with the standard 258 by 38 panel inset at (30, 21); the
     * extra HIDCON and L analog icons at x=335 and 438 sit on the grey border area outside the
     * panel, beside the OPS-plus text.
     */
    private Image createOpsPlusImage(String[] parts) {
        final BufferedImage offImage = new BufferedImage(500, 80, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = offImage.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(BORDER_COLOR);
        g2.fillRect(0, 0, 500, 80);
        g2.setColor(BACKGROUND_COLOR);
        g2.fillRect(30, 21, 258, 38);

        g2.drawImage(LONGHOLE_ICON, 31, 21, null);
        g2.drawImage(LONGHOLE_ICON, 279, 21, null);

        // Link icons follow the same cat or fiber rule as the generic picture, shifted by the
        // panel offset.
        if (isCat(parts[2])) {
            g2.drawImage(CAT_ICON, 219, 21, null);
            if (parts[1].equals("EXR")) {
                g2.drawImage(CAT_ICON, 184, 21, null);
            }
        } else {
            g2.drawImage(FIBER_ICON, 219, 21, null);
            if (parts[1].equals("EXR")) {
                g2.drawImage(FIBER_ICON, 184, 21, null);
            }
        }

        g2.drawImage(HIDCON_ICON, 70, 21, null);
        g2.drawImage(L_ANASER_ICON, 335, 21, null);
        g2.drawImage(HIDCON_ICON, 438, 21, null);

        g2.setColor(Color.DARK_GRAY);
        g2.drawString(Bundle.ExtenderLookup_opsplus(), 295, 45);

        // Same label choice as createGenericBasicImage, placed inside the inset panel.
        if (parts[2].equals(BW_TC) || parts[2].equals(BW_TS)) {
            g2.drawString(Bundle.ExtenderLookup_1g(), 31, 33);
        } else if (parts[2].equals(BW_V) || parts[2].equals(BW_S)) {
            g2.drawString(Bundle.ExtenderLookup_3g(), 31, 33);
        } else if (parts[2].equals(BW_X) || parts[2].equals(BW_U)) {
            g2.drawString(Bundle.ExtenderLookup_6g(), 31, 33);
        }
        return offImage;
    }

    /**
     * Used for the fan key; the picture is fixed and does not depend on any key part.
     */
    private Image createModfanImage() {
        final BufferedImage offImage = new BufferedImage(260, 40, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2 = offImage.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(BORDER_COLOR);
        g2.fillRect(0, 0, 260, 40);
        g2.setColor(BACKGROUND_COLOR);
        g2.fillRect(1, 1, 258, 38);
        g2.drawImage(LONGHOLE_ICON, 2, 1, null);
        g2.drawImage(LONGHOLE_ICON, 248, 1, null);
        g2.drawImage(MINIUSB_ICON, 28, 1, null);
        g2.drawImage(MODFAN_ICON, 80, 1, null);
        return offImage;
    }

    /**
     * Draws a 90 by 39 red block at x with eight dark slots; slot i sits at x - 5 + i*10, so slot
     * 1 is at x+5 and slot 8 at x+75.
     */
    private void createDipSwitch(Graphics2D g2, int x, int value) {
        // Extender GPIO DipSwitch extra picture
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setColor(Color.RED);
        g2.fillRect(x, 0, 90, 39);
        g2.setColor(Color.DARK_GRAY);
        for (int i = 1; i <= 8; ++i) {
            g2.fillRect(x - 5 + i * 10, 12, 5, 13);
        }
        g2.setColor(Color.WHITE);
        g2.drawString("ON=OUTPUT", x + 3, 10);

        // A negative value draws only INVALID, without knobs or numbers.
        if (value >= 0) {
            for (int i = 1; i <= 8; ++i) {
                // Bit i-1 of value set puts the knob low at y=20, clear leaves it high at y=12;
                // value 165 (binary 10100101) lowers switches 1, 3, 6 and 8.
                int y = (value & (1 << (i - 1))) == 0 ? 12 : 20;
                g2.fillRect(x - 5 + i * 10, y, 5, 5);
                g2.drawString(String.valueOf(i), x - 5 + i * 10, 37);
            }
        } else {
           g2.drawString("INVALID", x + 20, 37);
        }
    }

    /**
     * Checks if the Type is a cat cable
     *
     * @param s the type of cable
     * @return <tt>true</tt> if it is a cat cable
     */
    private boolean isCat(final String s) {
        // TC, S and U count as cat; every other code, including TS, V, X and any other "T" code,
        // is drawn as fiber.
        return s.equals(BW_TC) || s.equals(BW_S) || s.equals(BW_U);
    }

    /**
     * Loads the given file into the Image
     *
     * @param imageName the name of the image
     * @return if the file exists the loaded Image else <tt>null</tt>
     */
    private Image getImage(final String imageName) {
        // Returns null when the resource is missing, after logging its name; callers store that
        // null as the picture without further checks.
        Image img = null;
        ImageIcon imageIcon = ImageUtilities.loadImageIcon(imageName, false);
        if (imageIcon != null) {
            img = imageIcon.getImage();
        } else {
            LOG.log(Level.WARNING, "Image not found {0}", imageName);
        }
        return img;
    }

    
    /**
     * Mutable result of lookupExtender with separate basic and upgrade halves. The optional image
     * is set only when a GPIO DIP switch was drawn, and the upgrade fields stay null when the
     * upgrade lookup is skipped or no module is named.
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

        /**
         * @return the extenderData
         */
        public ExtenderData getExtenderData() {
            return extenderData;
        }

        /**
         * @param extenderData the extenderData to set
         */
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
         * @return the basicDataTransfer
         */
        public String getBasicDataTransfer() {
            return basicDataTransfer;
        }

        /**
         * @param dataTransfer the basicDataTransfer to set
         */
        public void setBasicDataTransfer(String dataTransfer) {
            this.basicDataTransfer = dataTransfer;
        }

        /**
         * @return the upgradeDataTransfer
         */
        public String getUpgradeDataTransfer() {
            return upgradeDataTransfer;
        }

        /**
         * @param dataTransfer the upgradeDataTransfer to set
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

        /**
         * @return the optionalImage
         */
        public Image getOptionalImage() {
            return optionalImage;
        }

        /**
         * @param optionalImage the optionalImage to set
         */
        public void setOptionalImage(Image optionalImage) {
            this.optionalImage = optionalImage;
        }
    }

}

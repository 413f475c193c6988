/*
 * Catalogs firmware module kinds as enum constants. Each constant holds a device-reported name, a
 * display name, a level3 number, byte offsets into *.pfw files, a type byte, a supported-update
 * category and one or more candidate update file names, and the category splits the constants into
 * matrix and extender entries. The static valueOf(level1, level2, level3, name) walks a decision
 * tree over a device's identification numbers and name, handing some branches to getExtenderType
 * (match by display name) or getType (match by display name or file name). isValidFileName and
 * isValidFileNameIgnoreExtension check a file name against every constant's file names. All fields
 * are final and set once by the constructor, every lookup scans values() in declaration order so
 * the first matching constant wins, and UNKNOWN is the fallback when nothing matches.
 */
package de.welberen.draco.tera.datamodel.switchmodel;

import java.util.Arrays;
import java.util.Locale;

import org.openide.filesystems.FileUtil;

/**
 * Constants are searched by scanning values() in this declaration order, so where two constants
 * share a name, display name or file name, the one declared earlier is returned; moving a constant
 * can change lookup results. Enum.valueOf(String), which valueOf calls in some branches, matches
 * the constant identifier such as MXIF1X1, not the name field.
 */
public enum UpdType {

  /**
   * Each constant passes, in order: the device-reported name, the display name, level3,
   * pfwStartAddress, the type byte, pfwTimeStampAddress, the supported update category and then
   * one or more file names. SNMP and MATXCPU both carry "CPU" as name and display name, so a
   * lookup by name cannot tell them apart; valueOf picks SNMP only when FirmwareData.SNMP_NAMES
   * contains the reported name and otherwise falls back to MATXCPU.
   */
  SNMP("CPU",                 "CPU",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,            "MATXSNMP.UPD"),
  SNMPPIC("MATP000",          "MATP000",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,            "MATPSNMP.UPD"),
  SNMPPIC2("MATC000",         "MATC000",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,            "MATCSNMP.UPD"),
  SNMPPIC3("MATH000",         "MATH000",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,            "MATHSNMP.UPD"),

  /**
   * valueOf uses MTCMAPP1, MATLCPU, MXCPAPP1, MXCFPXP1, MATLIO8, MXIPAPP1, MXPSYS1CPU and
   * MXPSYS1IO as prefix references. It compares only the first four characters of the reported
   * name against the start of their name field, so a reported name such as "MTCM12" selects
   * MTCMAPP1 because "MTCMAPP1".startsWith("MTCM") is true.
   */
  MTCMAPP1("MTCMAPP1",        "MTCMAPP1",            0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,            "MTCMAPP1.UPD"),

  FAN1("FAN1",                "FAN1",                0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.NONE,      ""),
  FAN2("FAN2",                "FAN2",                0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.NONE,      ""),

  PWRCTRL("PWRCTRL",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.NONE,            ""),
  /**
   * Every power-control constant shares the display name "PWRCTRL" with PWRCTRL above, so
   * getExtenderType stops at PWRCTRL for that name, and getType skips all of them because their
   * level3 is 0. Several constants list the same file; for example, PWRC064 and PWRC080 both list
   * "PWRC080.UPD". A file-name check therefore only proves that the file belongs to the catalog,
   * not to one particular constant.
   */
  PWRC048("PWRC048",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRC048.UPD"),
  PWRC064("PWRC064",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRC080.UPD"),
  PWRC080("PWRC080",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRC080.UPD"),
  PWRD576("PWRD576",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRD576.UPD"),
  PWRE048("PWRE048",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRE080.UPD"),
  PWRE080("PWRE080",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRE080.UPD"),
  PWRE160("PWRE160",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRE288.UPD"),
  PWRE288("PWRE288",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRE288.UPD"),
  PWRE576("PWRE576",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRE576.UPD"),
  PWRF040("PWRF040",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRF040.UPD"),
  PWRF080("PWRF080",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRF080.UPD"),
  PWRF160("PWRF160",          "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "PWRF160.UPD"),
  MXBCPWRE048("MXBCPWRE048",  "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCPWRE080.UPD"),
  MXBCPWRE080("MXBCPWRE080",  "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCPWRE080.UPD"),
  MXBCPWRE160("MXBCPWRE160",  "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCPWRE288.UPD"),
  MXBCPWRE288("MXBCPWRE288",  "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCPWRE288.UPD"),
  MXBCPWRE576("MXBCPWRE576",  "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,            "MXBCPWRE576.UPD"),
  MXBCPWRF040("MXBCPWRF040",  "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,            "MXBCPWRF040.UPD"),
  MXBCPWRF080("MXBCPWRF080",  "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,            "MXBCPWRF080.UPD"),
  MXBCPWRF160("MXBCPWRF160",  "PWRCTRL",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,            "MXBCPWRF160.UPD"),

  /**
   * The fan constants share the display name "FAN" and level3 0, as the power group does, so only
   * their name field and their file names tell them apart.
   */
  FANC048("FANC048",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANC048.UPD"),
  FANC064("FANC064",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANC080.UPD"),
  FANC080("FANC080",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANC080.UPD"),
  FANE048("FANE048",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANE080.UPD"),
  FANE080("FANE080",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANE080.UPD"),
  FANE160("FANE160",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANE288.UPD"),
  FANE288("FANE288",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANE288.UPD"),
  FANE576("FANE576",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANE576.UPD"),
  FANF040("FANF040",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANF040.UPD"),
  FANF080("FANF080",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANF080.UPD"),
  FANF160("FANF160",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FANF160.UPD"),
  FAN6BPD("FAN6BPD",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FAN6BPD.UPD"),
  FAN6BPJ("FAN6BPJ",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FAN6BPJ.UPD"),
  FAN21BP("FAN21BP",          "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "FAN21BP.UPD"),
  MXBCFANE048("MXBCFANE048",  "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCFANE080.UPD"),
  MXBCFANE080("MXBCFANE080",  "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCFANE080.UPD"),
  MXBCFANE160("MXBCFANE160",  "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCFANE288.UPD"),
  MXBCFANE288("MXBCFANE288",  "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCFANE288.UPD"),
  MXBCFANE576("MXBCFANE576",  "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCFANE576.UPD"),
  MXBCFANF040("MXBCFANF040",  "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCFANF040.UPD"),
  MXBCFANF080("MXBCFANF080",  "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCFANF080.UPD"),
  MXBCFANF160("MXBCFANF160",  "FAN",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXBCFANF160.UPD"),

  /**
   * valueOf matches DSGNCPU and DSGNIO8 by exact equality on the display name, not by prefix.
   * DSGNIO8's display name is also one of the prefixes that admit a name into valueOf's level1 !=
   * 0, level2 == 0 branch.
   */
  DSGNCPU("DSGNCPU",          "DSGNCPU",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,         "DSGNCPU.UPD"),
  DSGNIO8("DSGNIO8",          "DSGNIO8",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,         "DSGNIO8.UPD"),

  /**
   * MATXCPU is valueOf's default for level1 0 with level2 0 or 20 when no SNMP set and no prefix
   * rule matches. It lists two file names, so isValidFileName accepts either "TERACPU.UPD" or
   * "MATXCPU.UPD" in any letter case.
   */
  MATXCPU("CPU",              "CPU",                 0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,         "TERACPU.UPD", "MATXCPU.UPD"),
  MATLCPU("MATL000",          "MATL000",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,         "MATLCPU.UPD"),

  MATXIO8("MATXIO8",          "MATXIO8",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,         "TERAIO8.UPD", "MATXIO8.UPD"),
  /**
   * Language variants are listed as extra file names with a suffix after an underscore.
   * isValidFileName needs the exact variant. isValidFileNameIgnoreExtension strips everything from
   * the last underscore on, so "MATLIO8_JA.UPD" reduces to "MATLIO8." and matches the base entry.
   */
  MATLIO8("MATLIO8",          "MATLIO8",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,         "MATLIO8.UPD", "MATLIO8_FR.UPD",
                                                                                                                                                "MATLIO8_ZH.UPD"
                                                                                                                                                , "MATLIO8_JA.UPD"),

  MATLPXP("MATLPXP",          "MATLPXP",             0, 0x00, (byte) 0, new int[]{0x00},      FirmwareData.SupportedUpdateType.MATRIX,      "MATLPXP.UPD"),
  MATXDVI("MATXDVI",          "MATXDVI",             0, 0x00, (byte) 0, new int[]{0x00},      FirmwareData.SupportedUpdateType.MATRIX,      "TERADVI.UPD",   "MATXDVI.UPD"),
  MATXHID("MATXHID",          "MATXHID",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,           "TERAHID.UPD",  "MATXHID.UPD"),
  MATXOSD("MATXOSD",          "MATXOSD",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,           "TERAOSD.UPD", "MATXOSD.UPD"),

  /**
   * This group carries the level3 values 17, 1, 5, 7, 8 and 9 through 16. valueOf's level2 == 9
   * switch maps exactly these numbers, plus 0 for MATXOSD, back to the constants, so a new
   * constant in this group needs both a level3 value here and a case there. Because their level3
   * is above zero, getType can also find these constants by display name.
   */
  MATLUNI("MATLUNI",          "MATLUNI",            17, 0x00, (byte) 0, new int[]{0x00},       FirmwareData.SupportedUpdateType.MATRIX,            "MATLUNI.UPD"),
  MATXVOSD("MATXVOSD",        "MATXVOSD",            1, 0x00, (byte) 0, new int[]{0x00},         FirmwareData.SupportedUpdateType.MATRIX,             "MATXVOSD.UPD"),
  MATXOSL("MATXOSL",          "MATXOSL",             5, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MATXOSL.UPD"),
  MATXVOSL("MATXVOSL",        "MATXVOSL",            7, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MATXVOSL.UPD"),
  MATXLNK("MATXLNK",          "MATXLNK",             8, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,           "MATXLNK.UPD"),

  MATLOSD("MATLOSD",          "MATLOSD",            9, 0x00, (byte) 0, new int[]{0x00},         FirmwareData.SupportedUpdateType.MATRIX,           "MATLOSD.UPD", "MATLOSD_ZH.UPD", "MATLOSD_JA.UPD"),
  MATLVOSD("MATLVOSD",        "MATLVOSD",           10, 0x00, (byte) 0, new int[]{0x00},          FirmwareData.SupportedUpdateType.MATRIX,          "MATLVOSD.UPD", "MATLVOSD_ZH.UPD", "MATLVOSD_JA.UPD"),
  MATLVOSC("MATLVOSC",        "MATLVOSC",           11, 0x00, (byte) 0, new int[]{0x00},          FirmwareData.SupportedUpdateType.MATRIX,          "MATLVOSC.UPD", "MATLVOSC_ZH.UPD", "MATLVOSC_JA.UPD"),
  MATLBDG("MATLBDG",          "MATLBDG",            12,  0x00, (byte) 0, new int[]{0x00},         FirmwareData.SupportedUpdateType.MATRIX,           "MATLBDG.UPD"),
  MATL8O3S("MATL8O3S",        "MATL8O3S",           13, 0x00, (byte) 0, new int[]{0x00},          FirmwareData.SupportedUpdateType.MATRIX,          "MATL8O3S.UPD"),
  MATLLNC("MATLLNC",          "MATLLNC",            14, 0x00, (byte) 0, new int[]{0x00},         FirmwareData.SupportedUpdateType.MATRIX,           "MATLLNC.UPD"),
  MATL8O1X("MATL8O1X",        "MATL8O1X",           15, 0x00, (byte) 0, new int[]{0x00},          FirmwareData.SupportedUpdateType.MATRIX,          "MATL8O1X.UPD"),
  MATLETC("MATLETC",          "MATLETC",            16,  0x00, (byte) 0, new int[]{0x00},         FirmwareData.SupportedUpdateType.MATRIX,           "MATLETC.UPD"),

  /**
   * MATLOSCPU and MATLOSIO share the name and display name "MATLOS", and both list "MATLOS.UPD".
   * getType matches these two by file name, not by display name. Since MATLOSCPU is declared
   * first, "MATLOS.UPD" resolves to MATLOSCPU, and the input "MATLOS_IO.UPD" is needed to get
   * MATLOSIO.
   */
  MATLOSCPU("MATLOS",         "MATLOS",              0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,           "MATLOS_CPU.UPD", "MATLOS.UPD"),
  MATLOSIO("MATLOS",          "MATLOS",              0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,           "MATLOS_IO.UPD", "MATLOS.UPD"),
  SNMPAPP("SNMPAPP",          "SNMPAPP",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "SNMPAPP.UPD"),
  SNMPSYS("SNMPSYS",          "SNMPSYS",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "SNMPSYS.UPD"),
  SNMPPXP("SNMPPXP",          "SNMPPXP",             0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "SNMPPXP.UPD"),

  /**
   * WEBCTL carries level3 91. valueOf returns it when level1 is nonzero and level2 equals 91,
   * without looking at level3 or the name.
   */
  WEBCTL("WEBCTL",            "WEBCTL",             91, 0x00, (byte) 0, new int[]{0x00},         FirmwareData.SupportedUpdateType.MATRIX,           "WEBCTL.UPD"),

  MXCPAPP1("MXCPAPP1",        "MXCPAPP1",            0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXCPAPP1.UPD"),
  MXCFPXP1("MXCFPXP1",        "MXCFPXP1",            0, 0x00, (byte) 0, new int[]{0x00},        FirmwareData.SupportedUpdateType.MATRIX,             "MXCFPXP1.UPD"),

  /**
   * valueOf chooses MXIPAPP1 for level1 != 0, level2 == 0 when the name starts with "MXIP". The
   * MXIF entries that follow are reached through valueOf's level2 == 9 branch, where any name
   * starting with "MX" is looked up as a constant identifier through Enum.valueOf.
   */
  MXIPAPP1("MXIPAPP1",        "MXIPAPP1",          0, 0x00, (byte) 0, new int[]{0x00},  FirmwareData.SupportedUpdateType.MATRIX,     "MXIPAPP1.UPD", "MXIPAPP1_FR.UPD", "MXIPAPP18_ZH.UPD", "MXIPAPP1_JA.UPD" ),
  MXIF1X1("MXIF1X1",          "MXIF1X1",           0, 0x00, (byte) 0, new int[]{0x00},  FirmwareData.SupportedUpdateType.MATRIX,    "MXIF1X1.UPD", "MXIF1X1_ZH.UPD", "MXIF1X1_JA.UPD" ),
  MXIF3S1("MXIF3S1",          "MXIF3S1",           0, 0x00, (byte) 0, new int[]{0x00},  FirmwareData.SupportedUpdateType.MATRIX,    "MXIF3S1.UPD", "MXIF3S1_ZH.UPD", "MXIF3S1_JA.UPD" ),
  MXIF3C1("MXIF3C1",          "MXIF3C1",           0, 0x00, (byte) 0, new int[]{0x00},  FirmwareData.SupportedUpdateType.MATRIX,    "MXIF3C1.UPD", "MXIF3C1_ZH.UPD", "MXIF3C1_JA.UPD"  ),
  MXIF1X81("MXIF1X81",        "MXIF1X81",          0, 0x00, (byte) 0, new int[]{0x00},  FirmwareData.SupportedUpdateType.MATRIX,    "MXIF1X81.UPD" ),
  MXIF3S81("MXIF3S81",        "MXIF3S81",          0, 0x00, (byte) 0, new int[]{0x00},  FirmwareData.SupportedUpdateType.MATRIX,    "MXIF3S81.UPD"),
  MXIFGRD1("MXIFGRD1",        "MXIFGRD1",          0, 0x00, (byte) 0, new int[]{0x00},  FirmwareData.SupportedUpdateType.MATRIX,    "MXIFGRD1.UPD", "MXIFGRD1_ZH.UPD", "MXIFGRD1_JA.UPD" ),

  MXIFIPG1("MXIFIPG1",        "MXIFIPG1",          0, 0x00, (byte) 0, new int[]{0x00},  FirmwareData.SupportedUpdateType.MATRIX,    "MXIFIPG1.UPD", "MXIFIPG1_ZH.UPD", "MXIFIPG1_JA.UPD"  ),
  MXIFUNI1("MXIFUNI1",        "MXIFUNI1",          0, 0x00, (byte) 0, new int[]{0x00},  FirmwareData.SupportedUpdateType.MATRIX,    "MXIFUNI1.UPD", "MXIFUNI1_ZH.UPD", "MXIFUNI1_JA.UPD" ),

  /**
   * MXPSYS1CPU and MXPSYS1IO, like the MATLOS pair, share one name and one common file name.
   * valueOf picks between them by the level1 branch. getType picks by exact file name, and
   * MXPSYS1CPU wins for "MXPSYS1.UPD" because it is declared first.
   */
  MXPSYS1CPU("MXPSYS1",       "MXPSYS1",             0, 0x00, (byte) 0, new int[]{0x00},         FirmwareData.SupportedUpdateType.MATRIX,    "MXPSYS1_CPU.UPD", "MXPSYS1.UPD"),
  MXPSYS1IO("MXPSYS1",        "MXPSYS1",             0, 0x00, (byte) 0, new int[]{0x00},         FirmwareData.SupportedUpdateType.MATRIX,    "MXPSYS1_IO.UPD", "MXPSYS1.UPD"),

  /**
   * Extender entries start here. getExtenderType compares a reported name with their display name,
   * so a device reporting level3 1 and name "EXTCPU" yields EXT_EXT_CPU. getExtenderType checks
   * the reported level3 only against its own case list; it never compares that number with the
   * constant's level3 field.
   */
  EXT_EXT_CPU("EXTEXTCPU",           "EXTCPU",                     1, 0x00, (byte) -91, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTCPU.UPD"),
  EXT_EXT_CON("EXTEXTCON",           "EXTCON",                     1, 0x00, (byte) -91, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "EXTCON.UPD"),
  EXT_EXT_VCPU("EXTEXTVCPU",         "EXTVCPU",                    1, 0x00, (byte) -91, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTVCPU.UPD"),
  EXT_EXT_VCON("EXTEXTVCON",         "EXTVCON",                    1, 0x00, (byte) -91, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTVCON.UPD"),
  EXT_EXT_HVCPU("EXTEXTHVCPU",       "EXTHVCPU",                   1, 0x00, (byte) -91, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTHVCPU.UPD"),
  EXT_EXT_HVCON("EXTEXTHVCON",       "EXTHVCON",                   1, 0x00, (byte) -91, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTHVCON.UPD"),
  EXT_EXT_HCPU("EXTEXTHCPU",         "EXTHCPU",                    1, 0x00, (byte) -91, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTHCPU.UPD"),
  EXT_EXT_HCON("EXTEXTHCON",         "EXTHCON",                    1, 0x00, (byte) -91, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTHCON.UPD"),
  /**
   * From this entry on, many extender constants carry the type byte -89 and the timestamp address
   * 0x3F << 16, which is 0x3F0000, where the entries above carry -91 and 0x0F << 16, which is
   * 0x0F0000. The getters store and return these values as they are.
   */
  EXT_EXV_DLCPU("EXTEXVDLCPU",       "EXVDLCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXVDLCPU.UPD"),
  EXT_EXV_DLCON("EXTEXVDLCON",       "EXVDLCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXVDLCON.UPD",   "EXVDLCON_ZH.UPD"),
  EXT_EXT_DDCON("EXTEXTDDCON",       "EXTDDCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTDDCON.UPD"),
  EXT_EXT_DDCPU("EXTEXTDDCPU",       "EXTDDCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTDDCPU.UPD"),
  EXT_EXT_DLCPU("EXTEXTDLCPU",       "EXTDLCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTDLCPU.UPD"),
  EXT_EXT_DLCON("EXTEXTDLCON",       "EXTDLCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTDLCON.UPD",   "EXTDLCON_ZH.UPD"),
  EXT_EXT_DPCPU("EXTEXTDPCPU",       "EXTDPCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTDPCPU.UPD"),
  EXT_EXT_DPCON("EXTEXTDPCON",       "EXTDPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTDPCON.UPD",   "EXTDPCON_ZH.UPD"),
  EXT_EXV_DPCPU("EXTEXVDPCPU",       "EXVDPCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXVDPCPU.UPD"),
  EXT_EXV_DPCON("EXTEXVDPCON",       "EXVDPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXVDPCON.UPD",   "EXVDPCON_ZH.UPD"),

  EXT_ECT_DPCPU("EXTECTDPCPU",       "ECTDPCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "ECTDPCPU.UPD"),
  EXT_ECT_DPCON("EXTECTDPCON",       "ECTDPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTDPCON.UPD",   "ECTDPCON_ZH.UPD"),
  EXT_ECT_DLCPU("EXTECTDLCPU",       "ECTDLCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "ECTDLCPU.UPD"),
  EXT_ECT_DLCON("EXTECTDLCON",       "ECTDLCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "ECTDLCON.UPD",   "ECTDLCON_ZH.UPD"),
  EXT_ECT_HRCPU("EXTECTHRCPU",       "ECTHRCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTHRCPU.UPD"),
  EXT_ECT_HRCON("EXTECTHRCON",       "ECTHRCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTHRCON.UPD"),
  EXT_ECT_IDCPU("EXTECTIDCPU",       "ECTIDCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTIDCPU.UPD"),

  EXT_ECV_DPCPU("EXTECVDPCPU",       "ECVDPCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECVDPCPU.UPD"),
  EXT_ECV_DPCON("EXTECVDPCON",       "ECVDPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,  "ECVDPCON.UPD",   "ECVDPCON_ZH.UPD"),
  EXT_EXV_DECON("EXTEXVDECON",       "EXVDECON",                   1, 0x00, (byte) -88, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL,    "EXVDECON.UPD"),
  EXT_EXT_RCPU("EXTEXTRCPU",         "EXTRCPU",                    1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "EXTRCPU.UPD"),
  EXT_EXT_RCON("EXTEXTRCON",         "EXTRCON",                    1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "EXTRCON.UPD"),
  EXT_EXT_HRCON("EXTEXTHRCON",       "EXTHRCON",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTHRCON.UPD"),
  EXT_EXT_HRCPU("EXTEXTHRCPU",       "EXTHRCPU",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTHRCPU.UPD"),

  EXT_EZT_HRCON("EXTEZTHRCON",       "EZTHRCON",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EZTHRCON.UPD"),
  EXT_EZT_HRCPU("EXTEZTHRCPU",       "EZTHRCPU",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EZTHRCPU.UPD"),
  EXT_EZT_RCON("EXTEZTRCON",         "EZTRCON",                    1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "EZTRCON.UPD"),
  EXT_EZT_RCPU("EXTEZTRCPU",         "EZTRCPU",                    1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "EZTRCPU.UPD"),

  EXT_EXT_ICON("EXTEXTICON",         "EXTICON",                    1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "EXTICON.UPD"),
  EXT_EXT_ICPU("EXTEXTICPU",         "EXTICPU",                    1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "EXTICPU.UPD"),
  EXT_EXT_IPCON("EXTEXTIPCON",       "EXTIPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTIPCON.UPD"),
  EXT_EXT_IPCPU("EXTEXTIPCPU",       "EXTIPCPU",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTIPCPU.UPD"),
  EXT_ECT_OPCON("EXTECTOPCON",       "ECTOPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "ECTOPCON.UPD"),
  EXT_EXT_I8CPU("EXTEXTI8CPU",       "EXTI8CPU",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTI8CPU.UPD"),
  EXT_EXV_I8CPU("EXTEXVI8CPU",       "EXVI8CPU",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXVI8CPU.UPD"),
  EXT_ECT_CON("EXTECTCON",           "ECTCON",                     1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "ECTCON.UPD"),
  EXT_ECT_CPU("EXTECTCPU",           "ECTCPU",                     1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "ECTCPU.UPD"),
  EXT_ECT_DHCON("EXTECTDHCON",       "ECTDHCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTDHCON.UPD", "ECTDHCON_ZH.UPD", "ECTDHCON_JA.UPD"),
  EXT_ECT_DHCPU("EXTECTDHCPU",       "ECTDHCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "ECTDHCPU.UPD"),
  EXT_ECV_DHCON("EXTECVDHCON",       "ECVDHCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECVDHCON.UPD", "ECVDHCON_ZH.UPD"),
  EXT_ECV_DHCPU("EXTECVDHCPU",       "ECVDHCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "ECVDHCPU.UPD"),
  EXT_ECT_HSCON("EXTECTHSCON",       "ECTHSCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTHSCON.UPD", "ECTHSCON_ZH.UPD"),
  EXT_ECT_HSCPU("EXTECTHSCPU",       "ECTHSCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTHSCPU.UPD"),
  EXT_ECT_HVCON("EXTECTHVCON",       "ECTHVCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTHVCON.UPD"),
  EXT_ECT_HVCPU("EXTECTHVCPU",       "ECTHVCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTHVCPU.UPD"),
  EXT_ECT_UBCPU("EXTECTUBCPU",       "ECTUBCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECTUBCPU.UPD"),
  EXT_ECV_HSCON("EXTECVHSCON",       "ECVHSCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECVHSCON.UPD", "ECVHSCON_ZH.UPD"),
  EXT_ECV_HSCPU("EXTECVHSCPU",       "ECVHSCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "ECVHSCPU.UPD"),
  /**
   * Some extender entries, such as this one, carry NONE as their category while still listing a
   * file name, so both file-name validators still accept that file.
   */
  EXT_ECV_UBCPU("EXTECVUBCPU",       "ECVUBCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.NONE,             "ECVUBCPU.UPD"),
  EXT_EXT_DNCON("EXTEXTDNCON",       "EXTDNCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTDNCON.UPD"),
  EXT_EXV_DNCON("EXTEXVDNCON",       "EXVDNCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.NONE,             "EXVDNCON.UPD"),
  EXT_EXT_HDCPU("EXTEXTHDCPU",       "EXTHDCPU",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTHDCPU.UPD"),
  EXT_EXT_HDCON("EXTEXTHDCON",       "EXTHDCON",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTHDCON.UPD"),
  EXT_EXT_DRCPU("EXTEXTDRCPU",       "EXTDRCPU",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTDRCPU.UPD"),
  EXT_EXT_DRCON("EXTEXTDRCON",       "EXTDRCON",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTDRCON.UPD"),
  EXT_EXT_DHCON("EXTEXTDHCON",       "EXTDHCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTDHCON.UPD"),
  EXT_EXT_DHCPU("EXTEXTDHCPU",       "EXTDHCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "EXTDHCPU.UPD"),
  EXT_EXT_IRCPU("EXTEXTIRCPU",       "EXTIRCPU",                   1, 0x00, (byte) 5, new int[]{0x0F << 20},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "EXTIRCPU.UPD"),
  EXT_EQT_DHCPU("EXTEQTDHCPU",       "EQTDHCPU",                   1, 0x00, (byte) 0, new int[]{0x3FF << 16},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,  "EQTDHCPU.UPD"),
  EXT_EQT_DHCON("EXTEQTDHCON",       "EQTDHCON",                   1, 0x00, (byte) 0, new int[]{0x3FF << 16},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,  "EQTDHCON.UPD"),
  EXT_EQT_SHCPU("EXTEQTSHCPU",       "EQTSHCPU",                   1, 0x00, (byte) 0, new int[]{0x3FF << 16},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,  "EQTSHCPU.UPD"),
  EXT_EQT_SHCON("EXTEQTSHCON",       "EQTSHCON",                   1, 0x00, (byte) 0, new int[]{0x3FF << 16},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,  "EQTSHCON.UPD"),

  EXT_FZT_DLCPU("EXTFZTDLCPU",       "FZTDLCPU",                   1, 0x00, (byte) -87, new int[]{0x7F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "FZTDLCPU.UPD"),
  EXT_FZT_DLCON("EXTFZTDLCON",       "FZTDLCON",                   1, 0x00, (byte) -87, new int[]{0x7F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZTDLCON.UPD",   "FZTDLCON_ZH.UPD"),
  EXT_FZV_DLCPU("EXTFZVDLCPU",       "FZVDLCPU",                   1, 0x00, (byte) -87, new int[]{0x7F << 16},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "FZVDLCPU.UPD"),
  EXT_FZV_DLCON("EXTFZVDLCON",       "FZVDLCON",                   1, 0x00, (byte) -87, new int[]{0x7F << 16},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVDLCON.UPD",   "FZVDLCON_ZH.UPD"),
  EXT_FZT_DPCPU("EXTFZTDPCPU",       "FZTDPCPU",                   1, 0x00, (byte) -87, new int[]{0x7F << 16},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "FZTDPCPU.UPD"),
  EXT_FZT_DPCON("EXTFZTDPCON",       "FZTDPCON",                   1, 0x00, (byte) -87, new int[]{0x7F << 16},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZTDPCON.UPD",   "FZTDPCON_ZH.UPD"),
  EXT_FZV_DPCPU("EXTFZVDPCPU",       "FZVDPCPU",                   1, 0x00, (byte) -87, new int[]{0x7F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVDPCPU.UPD"),
  EXT_FZV_DPCON("EXTFZVDPCON",       "FZVDPCON",                   1, 0x00, (byte) -87, new int[]{0x7F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVDPCON.UPD",   "FZVDPCON_ZH.UPD"),
  EXT_FCV_DECPU("EXTFCVDECPU",       "FCVDECPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "FCVDECPU.UPD"),
  EXT_FCV_DLCON("EXTFCVDLCON",       "FCVDLCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCVDLCON.UPD",   "FCVDLCON_ZH.UPD"),
  EXT_FCV_DLCPU("EXTFCVDLCPU",       "FCVDLCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "FCVDLCPU.UPD"),
  EXT_FCV_DPCON("EXTFCVDPCON",       "FCVDPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCVDPCON.UPD",   "FCVDPCON_ZH.UPD"),
  EXT_FCV_DPCPU("EXTFCVDPCPU",       "FCVDPCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCVDPCPU.UPD"),
  EXT_FZV_DECPU("EXTFZVDECPU",       "FZVDECPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVDECPU.UPD"),
  EXT_FZV_DECON("EXTFZVDECON",       "FZVDECON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVDECON.UPD",   "FZVDECON_ZH.UPD"),
  EXT_FZV_MECPU("EXTFZVMECPU",       "FZVMECPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVMECPU.UPD"),
  EXT_FZV_MECON("EXTFZVMECON",       "FZVMECON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVMECON.UPD"),
  EXT_FZV_MXCPU("EXTFZVMXCPU",       "FZVMXCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVMXCPU.UPD"),
  EXT_FZV_MXCON("EXTFZVMXCON",       "FZVMXCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVMXCON.UPD"),
  EXT_FZV_HPCPU("EXTFZVHPCPU",       "FZVHPCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVHPCPU.UPD"),
  EXT_FZV_HPCON("EXTFZVHPCON",       "FZVHPCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVHPCON.UPD",   "FZVHPCON_ZH.UPD"),
  EXT_FZV_HRCPU("EXTFZVHRCPU",       "FZVHRCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVHRCPU.UPD"),
  EXT_FZV_HRCON("EXTFZVHRCON",       "FZVHRCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVHRCON.UPD",   "FZVHRCON_ZH.UPD"),
  /**
   * EXT_FZS_HRCPU and EXT_FZS_HRCON also list the FZV file names, which EXT_FZV_HRCPU and
   * EXT_FZV_HRCON list as well, so file-name validation accepts those files through either
   * constant.
   */
  EXT_FZS_HRCPU("EXTFZSHRCPU",       "FZSHRCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZSHRCPU.UPD", "FZVHRCPU.UPD"),
  EXT_FZS_HRCON("EXTFZSHRCON",       "FZSHRCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZSHRCON.UPD", "FZVHRCON.UPD", "FZSHRCON_ZH.UPD", "FZVHRCON_ZH.UPD"),
  EXT_FZV_OECON("EXTFZVOECON",       "FZVOECON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "FZVOECON.UPD"),

  EXT_FCT_HRCPU("EXTFCTHRCPU",       "FCTHRCPU",                   1, 0x00, (byte) -91, new int[]{0x0F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTHRCPU.UPD"),
  EXT_FCT_ICPU("EXTFCTICPU",         "FCTICPU",                    1, 0x00, (byte) -91, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTICPU.UPD"),
  EXT_FCT_DLCPU("EXTFCTDLCPU",       "FCTDLCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTDLCPU.UPD"),
  EXT_FCT_DLCON("EXTFCTDLCON",       "FCTDLCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTDLCON.UPD",   "FCTDLCON_ZH.UPD"),
  EXT_FCT_DPCPU("EXTFCTDPCPU",       "FCTDPCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTDPCPU.UPD"),
  EXT_FCT_DPCON("EXTFCTDPCON",       "FCTDPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTDPCON.UPD",   "FCTDPCON_ZH.UPD"),
  EXT_FXT_DPCPU("EXTFXTDPCPU",       "FXTDPCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FXTDPCPU.UPD"),
  EXT_FXT_DPCON("EXTFXTDPCON",       "FXTDPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FXTDPCON.UPD",   "FXTDPCON_ZH.UPD"),
  EXT_FXT_DLCPU("EXTFXTDLCPU",       "FXTDLCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "FXTDLCPU.UPD"),
  EXT_FXT_DLCON("EXTFXTDLCON",       "FXTDLCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FXTDLCON.UPD",   "FXTDLCON_ZH.UPD"),
  /**
   * Like the FZS HR pair above, the FZS DE pair lists the FZV DX file names next to its own.
   */
  EXT_FZS_DECPU("EXTFZSDECPU",       "FZSDECPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZSDECPU.UPD", "FZVDXCPU.UPD"),
  EXT_FZS_DECON("EXTFZSDECON",       "FZSDECON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZSDECON.UPD", "FZVDXCON.UPD", "FZSDECON_ZH.UPD"),
  EXT_FZV_DXCPU("EXTFZVDXCPU",       "FZVDXCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVDXCPU.UPD"),
  EXT_FZV_DXCON("EXTFZVDXCON",       "FZVDXCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FZVDXCON.UPD",   "FZVDXCON_ZH.UPD"),
  EXT_FZX_DXCPU("EXTFZXDXCPU",       "FZXDXCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL,   "FZXDXCPU.UPD"),
  EXT_FZX_DXCON("EXTFZXDXCON",       "FZXDXCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL,    "FZXDXCON.UPD"),
  EXT_FCT_DHCPU("EXTFCTDHCPU",       "FCTDHCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "FCTDHCPU.UPD"),
  EXT_FCT_DHCON("EXTFCTDHCON",       "FCTDHCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTDHCON.UPD",   "FCTDHCON_ZH.UPD"),
  EXT_FCV_DHCPU("EXTFCVDHCPU",       "FCVDHCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "FCVDHCPU.UPD"),
  EXT_FCV_DHCON("EXTFCVDHCON",       "FCVDHCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCVDHCON.UPD",   "FCVDHCON_ZH.UPD"),
  EXT_FCT_HSCON("EXTFCTHSCON",       "FCTHSCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTHSCON.UPD", "FCTHSCON_ZH.UPD"),
  EXT_FCT_HSCPU("EXTFCTHSCPU",       "FCTHSCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTHSCPU.UPD"),
  EXT_FCT_UBCPU("EXTFCTUBCPU",       "FCTUBCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.NONE,             "FCTUBCPU.UPD"),
  EXT_FCV_HSCON("EXTFCVHSCON",       "FCVHSCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.NONE,             "FCVHSCON.UPD", "FCVHSCON_ZH.UPD"),
  EXT_FCV_HSCPU("EXTFCVHSCPU",       "FCVHSCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.NONE,             "FCVHSCPU.UPD"),
  EXT_FCV_UBCPU("EXTFCVUBCPU",       "FCVUBCPU",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.NONE,        "FCVUBCPU.UPD"),
  EXT_FCT_DNCON("EXTFCTDNCON",       "FCTDNCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.NONE,            "FCTDNCON.UPD"),
  EXT_FCV_DNCON("EXTFCVDNCON",       "FCVDNCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.NONE,            "FCVDNCON.UPD"),
  EXT_FCT_IPCON("EXTFCTIPCON",       "FCTIPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "FCTIPCON.UPD"),
  EXT_FCV_IPCON("EXTFCVIPCON",       "FCVIPCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},  FirmwareData.SupportedUpdateType.NONE,            "FCVIPCON.UPD"),

  /**
   * EXTENDER_SEQUENTIAL appears on these two entries and on DPMUX. The category is only stored
   * here and returned by getSupportedUpdateType.
   */
  EXT_NCT_DHCON("EXTNCTDHCON",       "NCTDHCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},    FirmwareData.SupportedUpdateType.EXTENDER_SEQUENTIAL, "NCTDHCON.UPD"),
  EXT_NCT_HSCON("EXTNCTHSCON",       "NCTHSCON",                   1, 0x00, (byte) -89, new int[]{0x3F << 16},     FirmwareData.SupportedUpdateType.EXTENDER_SEQUENTIAL, "NCTHSCON.UPD"),

  EXT_NAT_DHCON("EXTNATDHCON",       "NATDHCON",                   1, 0x00, (byte) 0, new int[]{0x00},   FirmwareData.SupportedUpdateType.NONE,        ""),

  EXT_JZT_DXCON("EXTJZTDXCON",       "JZTDXCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "JZTDXCON.UPD"),
  EXT_JZT_DXCPU("EXTJZTDXCPU",       "JZTDXCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "JZTDXCPU.UPD"),
  EXT_JZV_DXCON("EXTJZVDXCON",       "JZVDXCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "JZVDXCON.UPD"),
  EXT_JZV_DXCPU("EXTJZVDXCPU",       "JZVDXCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "JZVDXCPU.UPD"),
  EXT_JZV_HPCPU("EXTJZVHPCPU",       "JZVHPCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "JZVHPCPU.UPD"),
  EXT_JZV_HPCON("EXTJZVHPCON",       "JZVHPCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "JZVHPCON.UPD"),
  EXT_JZT_HPCPU("EXTJZTPHCPU",       "JZTHPCPU",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "JZTHPCPU.UPD"),
  EXT_JZT_HPCON("EXTJZTHPCON",       "JZTHPCON",                   1, 0x00, (byte) -88, new int[]{0xFF << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "JZTHPCON.UPD"),

  /**
   * The HID group uses level3 0x02. With a reported level3 of 2, getExtenderType looks up names
   * such as "HIDCPU" or "HIDCON".
   */
  EXT_HID_CPU("EXTHIDCPU",           "HIDCPU",                 0x02, 0x00, (byte) -127, new int[]{0x3FF << 6},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "HIDCPU.UPD"),
  EXT_HID_CON("EXTHIDCON",           "HIDCON",                 0x02, 0x00, (byte) -119, new int[]{0x3FF << 6},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "HIDCON.UPD"),
  EXT_HID_ECPU("EXTHIDECPU",         "HIDECPU",                0x02, 0x00, (byte) -127, new int[]{0xFFF << 6},  FirmwareData.SupportedUpdateType.NONE,   "HIDECPU.UPD"),
  EXT_HID_ECON("EXTHIDECON",         "HIDECON",                0x02, 0x00, (byte) -119, new int[]{0xFFF << 6},  FirmwareData.SupportedUpdateType.NONE,   "HIDECON.UPD"),
  /**
   * The R and T HID entries set pfwStartAddress to 0x8000. isValidFileNameIgnoreExtension tests
   * their display names as prefixes before it drops a trailing "4" or "5".
   */
  EXT_HID_RCON("EXTHIDRCON",         "HIDRCON",                0x02, 0x8000, (byte) -111, new int[]{0x3FFF << 6}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "HIDRCON.UPD"),
  EXT_HID_RCPU("EXTHIDRCPU",         "HIDRCPU",                0x02, 0x8000, (byte) -111, new int[]{0x3FFF << 6}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "HIDRCPU.UPD"),
  EXT_HID_TCON("EXTHIDTCON",         "HIDTCON",                0x02, 0x8000, (byte) -111, new int[]{0x3FFF << 6}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "HIDTCON.UPD"),
  EXT_HID_TCPU("EXTHIDTCPU",         "HIDTCPU",                0x02, 0x8000, (byte) -111, new int[]{0x3FFF << 6}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "HIDTCPU.UPD"),

  /**
   * The MSD entries use level3 0x03 and a nonzero pfwStartAddress: 0x1800 here, 0x1c00 for the EZT
   * and ECT groups and 0x10000 for EXT_EQT_MSD. Most of them hold a single zero timestamp address,
   * while EXT_EQT_MSD holds 0x3FFF << 6.
   */
  EXT_EXT_MSD("EXTEXTMSD",           "EXTMSD",                   0x03, 0x1800, (byte) -95, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "EXTMSD.UPD"),
  EXT_EXT_IMSD("EXTEXTIMSD",         "EXTIMSD",                  0x03, 0x1800, (byte) -95, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "EXTIMSD.UPD"),
  EXT_EXT_DLMSD("EXTEXTDLMSD",       "EXTDLMSD",                 0x03, 0x1800, (byte) -93, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "EXTDLMSD.UPD"),
  EXT_EXT_LMSD("EXTEXTLMSD",         "EXTLMSD",                  0x03, 0x1800, (byte) -93, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "EXTLMSD.UPD"),
  EXT_EXT_DEMSD("EXTEXTDEMSD",       "EXTDEMSD",                 0x03, 0x1800, (byte) -92, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "EXTDEMSD.UPD"),
  EXT_EXT_DZMSD("EXTEXTDZMSD",       "EXTDZMSD",                 0x03, 0x1800, (byte) -94, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "EXTDZMSD.UPD"),
  EXT_EQT_MSD("EXTEQTMSD",           "EQTMSD",                 0x03, 0x10000, (byte) 0, new int[]{0x3FFF << 6}, FirmwareData.SupportedUpdateType.EXTENDER_ALL,  "EQTMSD.UPD"),

  EXT_EZT_MSD("EXTEZTMSD",           "EZTMSD",                   0x03, 0x1c00, (byte) -90, new int[]{0x00},  FirmwareData.SupportedUpdateType.NONE, "EZTMSD.UPD"),
  EXT_EZT_IMSD("EXTEZTIMSD",         "EZTIMSD",                  0x03, 0x1c00, (byte) -90, new int[]{0x00},  FirmwareData.SupportedUpdateType.NONE, "EZTIMSD.UPD"),
  EXT_EZT_DLMSD("EXTEZTDLMSD",       "EZTDLMSD",                 0x03, 0x1c00, (byte) -90, new int[]{0x00},  FirmwareData.SupportedUpdateType.NONE, "EZTDLMSD.UPD"),
  EXT_EZT_DDMSD("EXTEZTDDMSD",       "EZTDDMSD",                 0x03, 0x1c00, (byte) -90, new int[]{0x00},  FirmwareData.SupportedUpdateType.NONE, "EZTDDMSD.UPD"),
  EXT_EZT_DEMSD("EXTEZTDEMSD",       "EZTDEMSD",                 0x03, 0x1c00, (byte) -90, new int[]{0x00},  FirmwareData.SupportedUpdateType.NONE, "EZTDEMSD.UPD"),
  EXT_EZT_DZMSD("EXTEZTDZMSD",       "EZTDZMSD",                 0x03, 0x1c00, (byte) -90, new int[]{0x00},  FirmwareData.SupportedUpdateType.NONE, "EZTDZMSD.UPD"),

  EXT_ECT_MSD("EXTECTMSD",           "ECTMSD",                   0x03, 0x1c00, (byte) -84, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "ECTMSD.UPD"),
  EXT_ECT_IMSD("EXTECTIMSD",         "ECTIMSD",                  0x03, 0x1c00, (byte) -84, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "ECTIMSD.UPD"),
  EXT_ECT_DLMSD("EXTECTDLMSD",       "ECTDLMSD",                 0x03, 0x1c00, (byte) -84, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "ECTDLMSD.UPD"),
  EXT_ECT_DDMSD("EXTECTDDMSD",       "ECTDDMSD",                 0x03, 0x1c00, (byte) -84, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "ECTDDMSD.UPD"),
  EXT_ECT_DEMSD("EXTECTDEMSD",       "ECTDEMSD",                 0x03, 0x1c00, (byte) -84, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "ECTDEMSD.UPD"),
  EXT_ECT_DZMSD("EXTECTDZMSD",       "ECTDZMSD",                 0x03, 0x1c00, (byte) -84, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "ECTDZMSD.UPD"),
  EXT_ECT_LMSD("EXTECTLMSD",         "ECTLMSD",                  0x03, 0x1c00, (byte) -84, new int[]{0x00},  FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "ECTLMSD.UPD"),

  EXT_EXT_SCPU("EXTEXTSCPU",      "EXTSCPU",                       0x01, 0x0, (byte) -85, new int[]{0xFEEEEEE}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "EXTSCPU.UPD"),
  EXT_EXT_SCON("EXTEXTSCON",      "EXTSCON",                       0x01, 0x0, (byte) -85, new int[]{0xFEEEEEE}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "EXTSCON.UPD"),

  EXT_FCT_SCPU("EXTFCTSCPU",      "FCTSCPU",                       0x01, 0x0, (byte) -85, new int[]{0xFEEEEEE}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "FCTSCPU.UPD"),
  EXT_FCT_SCON("EXTFCTSCON",      "FCTSCON",                       0x01, 0x0, (byte) -85, new int[]{0xFEEEEEE}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "FCTSCON.UPD"),

  EXT_U20_CON("EXTU20CON",           "U20CON",                     0x04, 0x0, (byte) -86, new int[]{0x1FFF << 6},   FirmwareData.SupportedUpdateType.EXTENDER_MANUAL,    "U20CON.UPD"),
  EXT_U20_CPU("EXTU20CPU",           "U20CPU",                     0x04, 0x0, (byte) -86, new int[]{0x1FFF << 6},   FirmwareData.SupportedUpdateType.EXTENDER_MANUAL,    "U20CPU.UPD"),

  EXT_UXT_20CPU("EXTUXT20CPU",      "UXT20CPU",                    0x01, 0x00, (byte) -85, new int[]{0xEEEEEE},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "UXT20CPU.UPD"),
  EXT_UXT_20CON("EXTUXT20CON",      "UXT20CON",                    0x01, 0x00, (byte) -85, new int[]{0xEEEEEE},  FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "UXT20CON.UPD"),

  /**
   * EXT_USB_EHS through EXT_USB_EHS25 hold two entries in pfwTimeStampAddress, so callers of
   * getPfwTimestampAddress cannot assume the array has a single element.
   */
  EXT_USB_EHS("EXTUSBEHS",           "USBEHS",                     0x05, 0x0, (byte) -86, new int[]{0x1FFF << 8, 0xEEEEEE},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,    "USBEHS.UPD"),
  EXT_USB_EHS2("EXTUSBEHS2",         "USBEHS2",                   0x04, 0x0, (byte) -85, new int[]{0x3FF << 12, 0x7FF << 12}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "USBEHS2.UPD"),
  EXT_USB_EHS3("EXTUSBEHS3",         "USBEHS3",                   0x04, 0x0, (byte) -85, new int[]{0x3FF << 12, 0x7FF << 12}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "USBEHS3.UPD"),
  EXT_USB_EHS25("EXTUSBEHS25",       "USBEHS25",                  0x05, 0x0, (byte) -85, new int[]{0x3FF << 12, 0x7FF << 12}, FirmwareData.SupportedUpdateType.NONE, "USBEHS25.UPD"),
  EXT_USB_EFS("EXTUSBEFS",           "USBEFS",                     0x04, 0x0, (byte) -117, new int[]{0x1FF << 8},       FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "USBEFS.UPD"),
  EXT_ANA_SER("EXTANASER",           "ANASER",                     0x04, 0x0, (byte) -86, new int[]{0x0},      FirmwareData.SupportedUpdateType.NONE, "ANASER.UPD"),
  EXT_DAD_INP("EXTDADINP",           "DADINP",                     0x04, 0x0, (byte) -86, new int[]{0x3FF << 8},    FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "DADINP.UPD"),
  EXT_DAD_OUT("EXTDADOUT",           "DADOUT",                     0x04, 0x0, (byte) -86, new int[]{0x3FF << 8},    FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "DADOUT.UPD"),
  EXT_BAL_INP("EXTBALINP",           "BALINP",                     0x04, 0x0, (byte) -86, new int[]{0x1FFF << 8},   FirmwareData.SupportedUpdateType.EXTENDER_ALL, "BALINP.UPD"),
  EXT_BAL_OUT("EXTBALOUT",           "BALOUT",                     0x04, 0x0, (byte) -86, new int[]{0x1FFF << 8},   FirmwareData.SupportedUpdateType.EXTENDER_ALL, "BALOUT.UPD"),
  EXT_EIA_422("EXTEIA422",           "EIA422",                     0x04, 0x0, (byte) -86, new int[]{0x0},      FirmwareData.SupportedUpdateType.NONE, "EIA422.UPD"),
  EXT_RS_422M("EXTRS422M",           "RS422M",                     0x04, 0x0, (byte) -86, new int[]{0x0},      FirmwareData.SupportedUpdateType.NONE, "RS422M.UPD"),
  EXT_ANA_RS422("EXTANARS422",       "ANARS422",                     0x04, 0x0, (byte) -86, new int[]{0x0},      FirmwareData.SupportedUpdateType.NONE, "ANARS422.UPD"),
  EXT_ANA_RS232("EXTANARS232",       "ANARS232",                     0x04, 0x0, (byte) -86, new int[]{0x0},      FirmwareData.SupportedUpdateType.NONE, "ANARS232.UPD"),

  /**
   * The CON GPU entries use level3 0x06, which is case 6 in getExtenderType.
   */
  EXT_CON_VGPU("EXTCONVGPU",         "CONVGPU",                     0x06, 0x0, (byte) -88, new int[]{0x01 << 20},    FirmwareData.SupportedUpdateType.EXTENDER_ALL, "CONVGPU.UPD"),
  EXT_CON_VRGPU("EXTCONVRGPU",       "CONVRGPU",                   0x06, 0x0, (byte) -88, new int[]{0x01 << 20},    FirmwareData.SupportedUpdateType.EXTENDER_ALL, "CONVRGPU.UPD"),

  EXT_EXT_I8MOD("EXTEXTI8MOD",         "EXTI8MOD",                 0x07, 0x0, (byte) -87, new int[]{0x3FF << 8},    FirmwareData.SupportedUpdateType.EXTENDER_MANUAL,   "EXTI8MOD.UPD"),

  /**
   * The IPCPU and IDCPU entries use level3 0x0E for the SYS files and 0x0F for the APP files.
   * getExtenderType accepts both numbers (14 and 15) and then picks the constant by display name
   * alone.
   */
  EXT_IPCPU_SYS("EXTIPCPUSYS",         "IPCPUSYS",                 0x0E, 0x0, (byte) 0, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL, "IPCPUSYS.UPD"),
  EXT_IPCPU_APP("EXTIPCPUAPP",         "IPCPUAPP",                 0x0F, 0x0, (byte) 0, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL, "IPCPUAPP.UPD"),

  EXT_IDCPU_SYS("EXTIDCPUSYS",         "IDCPUSYS",                 0x0E, 0x0, (byte) 0, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL, "IDCPUSYS.UPD"),
  EXT_IDCPU_APP("EXTIDCPUAPP",         "IDCPUAPP",                 0x0F, 0x0, (byte) 0, new int[]{0x0F << 16},  FirmwareData.SupportedUpdateType.EXTENDER_ALL, "IDCPUAPP.UPD"),

  EXT_MOD_FAN("EXTMODFAN",       "MODFAN",                     0x03, 0x0, (byte) 0, new int[]{0x0},      FirmwareData.SupportedUpdateType.NONE, "MODFAN.UPD"),
  /**
   * EXT_MOD_GPIO mixes .UPD and .pfw names. In isValidFileNameIgnoreExtension, the input
   * "MODGPIO_4.pfw" loses its extension and the "_4" suffix, leaving "MODGPIO.", which equals the
   * cut-down form of the catalog's "MODGPIO.UPD".
   */
  EXT_MOD_GPIO("EXTMODGPIO",         "MODGPIO",                     0x04, 0x0400, (byte) -86, new int[]{0x17F << 6},  FirmwareData.SupportedUpdateType.EXTENDER_ALL, "MODGPIO.UPD", "MODGPI.UPD", "MODGPIO_4.pfw"),
  EXT_MOR_GPIO("EXTMORGPIO",       "MORGPIO",                     0x04, 0x0400, (byte) -86, new int[]{0x17F << 6},  FirmwareData.SupportedUpdateType.EXTENDER_ALL, "MORGPIO.UPD", "MORGPIO_4.pfw"),

  /**
   * getExtenderType matches the hyphenated NGEXT display names exactly and case-sensitively. Their
   * file names spell "4k6" in lower case, but isValidFileName lowercases both sides with
   * Locale.ENGLISH, so the input "CPU-B-DP01SH4K6--F1.UPD" still passes.
   */
  NGEXT_CPU_B_DP01SH4K6__F1("NGEXTCPU-B-DP01SH4K6--F1",           "CPU-B-DP01SH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CPU-B-DP01SH4k6--F1.UPD"),
  NGEXT_CON_B_DP01SH4K6__F1("NGEXTCON-B-DP01SH4K6--F1",           "CON-B-DP01SH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CON-B-DP01SH4k6--F1.UPD"),
  NGEXT_CPU_C_DP01SH4K6__F1("NGEXTCPU-C-DP01SH4K6--F1",           "CPU-C-DP01SH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CPU-C-DP01SH4k6--F1.UPD"),
  NGEXT_CON_C_DP01SH4K6__F1("NGEXTCON-C-DP01SH4K6--F1",           "CON-C-DP01SH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CON-C-DP01SH4k6--F1.UPD"),
  NGEXT_CPU_D_DP01DH4K6__F1("NGEXTCPU-D-DP01DH4K6--F1",           "CPU-D-DP01DH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CPU-D-DP01DH4k6--F1.UPD"),
  NGEXT_CON_D_DP01DH4K6__F1("NGEXTCON-D-DP01DH4K6--F1",           "CON-D-DP01DH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CON-D-DP01DH4k6--F1.UPD"),
  NGEXT_CPU_E_DP01DH2K6__F1("NGEXTCPU-E-DP01DH2K6--F1",           "CPU-E-DP01DH2K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CPU-E-DP01DH2k6--F1.UPD"),
  NGEXT_CON_E_DP01DH2K6__F1("NGEXTCON-E-DP01DH2K6--F1",           "CON-E-DP01DH2K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CON-E-DP01DH2k6--F1.UPD"),
  NGEXT_CPU_E_DP01SH4K6__F1("NGEXTCPU-E-DP01SH4K6--F1",           "CPU-E-DP01SH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CPU-E-DP01SH4k6--F1.UPD"),
  NGEXT_CON_E_DP01SH4K6__F1("NGEXTCON-E-DP01SH4K6--F1",           "CON-E-DP01SH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CON-E-DP01SH4k6--F1.UPD"),
  NGEXT_CPU_G_DP01DH4K6__F1("NGEXTCPU-G-DP01DH4K6--F1",           "CPU-G-DP01DH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,   "CPU-G-DP01DH4k6--F1.UPD"),
  NGEXT_CON_G_DP01DH4K6__F1("NGEXTCON-G-DP01DH4K6--F1",           "CON-G-DP01DH4K6--F1",                  0x01, 0x00, (byte) 0x00, new int[]{0x00},   FirmwareData.SupportedUpdateType.EXTENDER_ALL,     "CON-G-DP01DH4k6--F1.UPD"),

  NGEXT_CON_HID1("NGEXTCONHID1", "CON-HID1",                                         0x02, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "CON-HID1.UPD"),
  NGEXT_CPU_HID1("NGEXTCPUHID1", "CPU-HID1",                                         0x02, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "CPU-HID1.UPD"),

  NGEXT_CONTROL_BOOT1("NGEXTCONTROL_BOOT1", "CONTROL-BOOT1",                                         0x03, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "CONTROL-BOOT1.UPD"),

  /**
   * Every level3 in the NGEXT entries (1, 2, 3, 0x10 = 16 and 0x0e = 14) is in getExtenderType's
   * case list.
   */
  NGEXT_CONTROL_APP1("NGEXTCONTROL_APP1", "CONTROL-APP1",                                         0x10, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "CONTROL-APP1.UPD"),
  NGEXT_OSD1("NGEXTOSD1", "OSD1",                                         0x10, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "OSD1.UPD"),

  NGEXT_USB_FLASH1("NGEXTUSBFLASH1", "USB-FLASH1",                                         0x0e, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "USB-FLASH1.UPD"),

  NGEXT_AUDIO1("NGEXTAUDIO1", "AUDIO1",                                         0x0e, 0x00, (byte) 0x00, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "AUDIO1.UPD"),

  /**
   * DPMUX shares pfwStartAddress 0x8000 and the timestamp address 0x3FFF << 6 with the HID R and T
   * entries.
   */
  DPMUX("DPMUXMOD", "DPMUXMOD",                                         0x01, 0x08000, (byte) 0x00, new int[]{0x3FFF << 6}, FirmwareData.SupportedUpdateType.EXTENDER_SEQUENTIAL, "DPMUXMOD.UPD"),

  /**
   * The U_HID entries carry level3 0x09 and .pfw file names only. Their hyphenated display names,
   * such as "HID-CON" and "HID-CPU1", keep them distinct from EXT_HID_CON ("HIDCON") and HIDCPU1
   * ("HIDCPU1") in display-name lookups.
   */
  U_HID_CON("UHIDCON", "HID-CON",                                            0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDCON.pfw"),

  U_HID_CPU_1("UHIDCPU_1", "HID-CPU1", 0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU1.pfw"),
  U_HID_CPU_2("UHIDCPU_2", "HID-CPU2", 0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU2.pfw"),
  U_HID_CPU_3("UHIDCPU_3", "HID-CPU3", 0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU3.pfw"),
  U_HID_CPU_4("UHIDCPU_4", "HID-CPU4", 0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU4.pfw"),
  U_HID_CPU_5("UHIDCPU_5", "HID-CPU5", 0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU5.pfw"),
  U_HID_CPU_6("UHIDCPU_6", "HID-CPU6", 0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU6.pfw"),
  U_HID_CPU_7("UHIDCPU_7", "HID-CPU7", 0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU7.pfw"),
  U_HID_CPU_8("UHIDCPU_8", "HID-CPU8", 0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDCPU8.pfw"),

  U_FPGA_FW("UFPGAFW", "FPGA-FW",                                            0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "FPGA-FW.pfw"),
  /**
   * U_HID_MINOR has the short display name "FW" and lists two file names that share no common
   * stem.
   */
  U_HID_MINOR("UHIDMINOR", "FW",                                             0x09, 0x0, (byte) 0, new int[]{0x0}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HIDminor.pfw", "KMswitch.pfw"),

  /**
   * HUSWMSD uses the same level3, pfwStartAddress (0x01800, which equals 0x1800) and type byte as
   * EXT_EXT_MSD.
   */
  HUSWMSD("HUSWMSD", "HUSWMSD", 0x03, 0x01800, (byte) -95, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_MANUAL, "HUSWMSD.pfw"),
  HUSWITCH("HUSWITCH", "HUSWITCH", 0x01, 0x400000, (byte) -89, new int[]{0x7F << 16}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "HUSWITCH.UPD", "HUSWITCH.pfw"),
  HID4CON("HID4CON", "HID4CON", 0x02, 0x0, (byte) 0, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "HID4CON.UPD", "HID4CON.pfw"),
  /**
   * HIDCPU1 to HIDCPU4 carry level3 0x81 to 0x84, which is 129 to 132, the last four cases of
   * getExtenderType. valueOf uses HIDCPU1's level3 as its lower bound for routing to getType, so
   * changing it here moves that threshold. With 129, a reported level3 of 130 and the name
   * "HIDCPU2" go through getType, which matches HIDCPU2 because its level3 is above zero.
   */
  HIDCPU1("HIDCPU1", "HIDCPU1", 0x81, 0x0, (byte) 0, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "HIDCPU1.UPD", "HIDCPU1.pfw"),
  HIDCPU2("HIDCPU2", "HIDCPU2", 0x82, 0x0, (byte) 0, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "HIDCPU2.UPD", "HIDCPU2.pfw"),
  HIDCPU3("HIDCPU3", "HIDCPU3", 0x83, 0x0, (byte) 0, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "HIDCPU3.UPD", "HIDCPU3.pfw"),
  HIDCPU4("HIDCPU4", "HIDCPU4", 0x84, 0x0, (byte) 0, new int[]{0x00}, FirmwareData.SupportedUpdateType.EXTENDER_ALL, "HIDCPU4.UPD", "HIDCPU4.pfw"),
  /**
   * UNKNOWN is the result of every failed lookup. Its level3 of 0 keeps getType's display-name
   * branch from ever selecting it directly.
   */
  UNKNOWN("", "UNKNOWN", 0x0, 0x00, (byte) 0, new int[]{0x00}, FirmwareData.SupportedUpdateType.NONE, "");

  /**
   * The module name as reported by the device, which may differ from
   * <code>displayName</code>.
   */
  private final String name;

  /**
   * The module name as displayed to the user; for extenders this is also the name
   * used to look up the type.
   */
  private final String displayName;

  /**
   * Array of known update candidate names for this type. Usually that array will contain
   * a single item only. Some modules additionally list language specific variants
   * with a suffix appended to the base file name (e.g. "MATLOSD_ZH.UPD").
   */
  private final String[] fileNames;

  /**
   * A per-constant number that parallels the level3 argument of valueOf. The level2 == 9 switch in
   * valueOf mirrors these values for the matrix group, getType considers only constants whose
   * level3 is above zero, and HIDCPU1's value is valueOf's threshold for the getType path.
   * getExtenderType does not read this field.
   */
  private final int level3;

  /**
   * The byte address where the module type can be found inside the *.pfw file.
   */
  private final int pfwStartAddress;
  /**
   * A byte that is stored as given and returned by the instance method getType(); nothing in this
   * enum branches on it. The values are written as casts such as (byte) -91 because byte is signed
   * in Java.
   */
  private final byte type;
  /**
   * The byte addresses where the time stamp can be found inside the *.pfw file.
   */
  private final int[] pfwTimeStampAddress;

  /**
   * The update category from FirmwareData.SupportedUpdateType. The constants here use MATRIX,
   * NONE, EXTENDER_ALL, EXTENDER_MANUAL and EXTENDER_SEQUENTIAL, and nothing in this enum branches
   * on the value.
   */
  private final FirmwareData.SupportedUpdateType suType;

  /**
   * Enum constructors are implicitly private. The varargs parameter lets each constant list any
   * number of file names after the category, and every constant here passes at least one.
   */
  private UpdType(String name, String displayName, int level3, int pfwStartAddress, byte type, int[] pfwTimeStampAddress,
      FirmwareData.SupportedUpdateType suType, String... fileNames) {
    this.name = name;
    this.displayName = displayName;
    this.level3 = level3;
    this.pfwStartAddress = pfwStartAddress;
    this.type = type;
    this.pfwTimeStampAddress = pfwTimeStampAddress;
    this.suType = suType;
    // The varargs array is kept as it is, and getFileNames returns it directly. A caller that
    // writes into the returned array therefore changes the shared constant for every later lookup
    // and validation.
    this.fileNames = fileNames;
  }

  /**
   * valueOf reads this name only as the reference for four-character prefix checks, never against
   * the full reported name.
   */
  public String getName() {
    return name;
  }

  /**
   * The key for getExtenderType and for the non-file branch of getType; both compare with
   * case-sensitive equals.
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * valueOf reads it only on HIDCPU1, as the threshold for the getType path, and getType uses it
   * to skip constants whose level3 is 0.
   */
  public int getLevel3() {
    return level3;
  }

  /**
   * Returns the byte address where the module type can be found inside the *.pfw file.
   */
  public int getPfwStartAddress() {
    // Constants with a nonzero value include the R and T HID entries (0x8000), the MSD entries
    // (0x1800, 0x1c00 and 0x10000), EXT_MOD_GPIO and EXT_MOR_GPIO (0x0400), DPMUX and HUSWITCH.
    return pfwStartAddress;
  }

  /**
   * The instance getter for the type byte. It is unrelated to the static getType(String) lookup,
   * which shares its name but takes a String.
   */
  public byte getType() {
    return type;
  }

  /**
   * Returns the byte addresses where the time stamp can be found inside the *.pfw file.
   */
  public int[] getPfwTimestampAddress() {
    // Returns the internal array without copying. The array has one element for most constants and
    // two for the USB EHS entries.
    return pfwTimeStampAddress;
  }

  public FirmwareData.SupportedUpdateType getSupportedUpdateType() {
    return suType;
  }

  /**
   * Returns the internal varargs array without copying; both file-name validators and getType read
   * it.
   */
  public String[] getFileNames() {
    return fileNames;
  }

  /**
   * Returns true when fileName equals any catalog file name, ignoring letter case. For example,
   * "cpu-b-dp01sh4k6--f1.upd" matches "CPU-B-DP01SH4k6--F1.UPD". Both sides are lowercased with
   * Locale.ENGLISH, so the comparison does not depend on the default locale's case rules. fileName
   * must not be null, because calling toLowerCase on it would throw a NullPointerException.
   */
  public static boolean isValidFileName(String fileName) {
    for (UpdType value : UpdType.values()) {
      for (String existingFilename : value.getFileNames()) {
        // Returns at the first hit, so it does not matter which constant owns the file when
        // several list the same name.
        if (existingFilename.toLowerCase(Locale.ENGLISH).equals(fileName.toLowerCase(Locale.ENGLISH))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Compares the part of fileName before its extension, with a trailing language or variant suffix
   * removed, against the same part of every catalog file name. For example, "MATLOSD_ZH.pfw"
   * becomes "MATLOSD." and matches "MATLOSD.UPD", so any extension and any suffix are accepted for
   * a known base name.
   */
  public static boolean isValidFileNameIgnoreExtension(String fileName) {
    // FileUtil.getExtension returns the text after the last dot without the dot, or an empty
    // string when the name has no dot.
    final String ext = FileUtil.getExtension(fileName);
    // lastIndexOf(ext) finds the extension at the end, so the dot before it stays in the result:
    // "HIDRCON.UPD" gives "HIDRCON.". When there is no extension, lastIndexOf("") returns the
    // length, and the whole name is kept.
    String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf(ext));

    // Only the last underscore counts, so "A_B_ZH." keeps "A_B". An underscore at position 0 is
    // not treated as a suffix separator, and the HID prefix check below is tried instead.
    int idxSuffix = fileNameWithoutExt.lastIndexOf('_');
    if (idxSuffix > 0) {
      fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.lastIndexOf('_'));
    } else if ((fileNameWithoutExt.startsWith(EXT_HID_RCON.getDisplayName())
            || fileNameWithoutExt.startsWith(EXT_HID_RCPU.getDisplayName())
            || fileNameWithoutExt.startsWith(EXT_HID_TCON.getDisplayName())
            || fileNameWithoutExt.startsWith(EXT_HID_TCPU.getDisplayName())
            )
            && (fileNameWithoutExt.endsWith("4") || fileNameWithoutExt.endsWith("5"))) {
      // Drops the final "4" or "5". An input "HIDTCPU5" without an extension reduces to "HIDTCPU"
      // and then to "HIDTCPU.", which matches the cut-down form of "HIDTCPU.UPD".
      fileNameWithoutExt = fileNameWithoutExt.substring(0, fileNameWithoutExt.length() - 1);
    }
    // Adds the dot back when suffix stripping removed it or the name had no extension, so both
    // sides end in "." before they are compared. Without this step, "MATLOSD" could never equal
    // the catalog's "MATLOSD.".
    if (!fileNameWithoutExt.endsWith(".")) {
      fileNameWithoutExt = fileNameWithoutExt + ".";
    }

    // Scans every constant and every file name and returns at the first equal stem.
    for (UpdType value : UpdType.values()) {
      for (String existingFilename : value.getFileNames()) {
        final String existingExt = FileUtil.getExtension(existingFilename);
        // Catalog names are cut the same way but without suffix removal. An entry such as
        // "MATLOSD_ZH.UPD" therefore compares as "MATLOSD_ZH.", and a stripped input meets the
        // base entry "MATLOSD.UPD" instead.
        String existingFileNameWithoutExt = existingFilename.substring(0, existingFilename.lastIndexOf(existingExt));

        // Case-insensitive with Locale.ENGLISH on both sides, as in isValidFileName.
        if (existingFileNameWithoutExt.toLowerCase(Locale.ENGLISH).equals(fileNameWithoutExt.toLowerCase(Locale.ENGLISH))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the first constant whose display name equals name, but only when level3 is one of the
   * listed values; any other level3 returns UNKNOWN without searching. The constant's own level3
   * is not compared, so "PWRCTRL" with level3 1 returns PWRCTRL, the first constant with that
   * display name, even though its level3 is 0.
   */
  public static UpdType getExtenderType(int level3, String name) {
    switch (level3) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 14:
      case 15:
      case 16:
      case 18:
      case 19:
      case 20:
      case 129:
      case 130:
      case 131:
      case 132:
        // A linear scan in declaration order with case-sensitive equals. A null name matches
        // nothing, since String.equals(null) is false, and the search ends in UNKNOWN.
        for (UpdType value : UpdType.values()) {
          if (value.getDisplayName().equals(name)) {
            return value;
          }
        }
      // When the loop finds nothing, control falls through from the accepted cases into default,
      // so a known level3 with an unknown name also ends in UNKNOWN.
      default:
        return UpdType.UNKNOWN;
    }
  }

  /**
   * Maps a device's identification (level1, level2, level3 and the reported module name) to a
   * constant. level1 == 0 selects the first group of branches and any other level1 the second;
   * within each group, level2 picks the family, and level3 or the name narrows the choice down.
   * Every path returns a constant directly, delegates to getExtenderType, getType or Enum.valueOf,
   * or reaches the final UNKNOWN. This overload sits beside the implicit valueOf(String), which it
   * calls in some branches.
   */
  public static UpdType valueOf(int level1, int level2, int level3, String name) {

    // A logger is obtained on each call. It is used only for the null-name case and for names that
    // Enum.valueOf rejects.
    final System.Logger log = System.getLogger(UpdType.class.getName());
    // A null name is logged together with the three numbers and answered with UNKNOWN, before any
    // branch calls a String method on it.
    if (name == null) {
      log.log(System.Logger.Level.ERROR, String.format("Name is null (UpdType.UNKNOWN): %d %d %d", level1, level2, level3));
      return UpdType.UNKNOWN;
    }
    if (level1 == 0) {
      // level2 0 and 20 share one chain. The FirmwareData name sets are tested first and in this
      // order, so a name in SNMP_NAMES wins over any prefix rule below. The four-character prefix
      // checks come next, and MATXCPU is returned when nothing matches.
      if (level2 == 0 || level2 == 20) {
        if (FirmwareData.SNMP_NAMES.contains(name)) {
          return SNMP;
        }
        else if (FirmwareData.SNMP_LINUX_NAMES.contains(name)) {
          return SNMPAPP;
        }
        else if (FirmwareData.SNMP_PIC_NAMES.contains(name)) {
          return SNMPPIC;
        }
        else if (FirmwareData.SNMP_PIC2_NAMES.contains(name)) {
          return SNMPPIC2;
        }
        else if (FirmwareData.SNMP_PIC3_NAMES.contains(name)) {
          return SNMPPIC3;
        }
        else if (name.length() >= 4 && MTCMAPP1.getName().startsWith(name.substring(0, 4))) {
          // Prefix rule: the first four characters of the reported name must begin the constant's
          // name. The length guard keeps substring(0, 4) from throwing on names shorter than four
          // characters, and such names skip every prefix rule.
          return MTCMAPP1;
        }
        else if (DSGNCPU.getDisplayName().equals(name)) {
          // Exact equality, not a prefix: only "DSGNCPU" itself selects DSGNCPU.
          return DSGNCPU;
        }
        else if (name.length() >= 4 && MATLCPU.getName().startsWith(name.substring(0, 4))) {
          // MATLCPU's name is "MATL000", so any reported name starting with "MATL" lands here
          // unless an earlier rule matched.
          return MATLCPU;
        }
        else if (name.length() >= 4 && MXCPAPP1.getName().startsWith(name.substring(0, 4))) {
          return MXCPAPP1;
        }
        else {
          // The default for this chain: any unrecognised name with level2 0 or 20 becomes MATXCPU,
          // not UNKNOWN.
          return MATXCPU;
        }
      } else {
        // level2 1 uses MATLCPU's name as the "MATL" prefix reference, although it returns
        // MATLPXP. "MXCF" selects MXCFPXP1, and every other name selects MATXDVI.
        if (level2 == 1) {
          if (name.length() >= 4 && MATLCPU.getName().startsWith(name.substring(0, 4))) {
            return MATLPXP;
          }
          else if (name.length() >= 4 && MXCFPXP1.getName().startsWith(name.substring(0, 4))) {
            return MXCFPXP1;
          }
          else {
            return MATXDVI;
          }
        } else if (level2 == 2) {
          // level2 2 ignores the name and level3 entirely.
          return MATXHID;
        } else if (level2 == 10) {
          // level2 10 and 30 run the same test: names starting with "MXPS" give MXPSYS1CPU, and
          // all others give MATLOSCPU. The IO counterparts are chosen in the level1 != 0 branch.
          if (name.length() >= 4 && MXPSYS1CPU.getName().startsWith(name.substring(0, 4))) {
            return MXPSYS1CPU;
          }
          else {
            return MATLOSCPU;
          }
        } else if (level2 == 30) {
          if (name.length() >= 4 && MXPSYS1CPU.getName().startsWith(name.substring(0, 4))) {
            return MXPSYS1CPU;
          }
          else {
            return MATLOSCPU;
          }
        } else if (level2 >= 3) {
          try {
            // Any other level2 of 3 or more (10, 20 and 30 were caught above) treats the reported
            // name as a constant identifier. Enum.valueOf is case-sensitive and throws
            // IllegalArgumentException for an unknown identifier; that exception is logged and
            // mapped to UNKNOWN. A negative level2 with level1 0 matches no branch here and falls
            // through to the UNKNOWN at the end.
            return valueOf(name);
          } catch (IllegalArgumentException e) {
            log.log(System.Logger.Level.ERROR, "Unknown Type: {0}", name);
            return UpdType.UNKNOWN;
          }
        }
      }
    } else {
      // level2 0 with a name starting with "MATL", "MATX", "MX" or "DSGNIO8" is handled here. Any
      // other name with level2 0 skips this branch and is handled by the level2 0–8 extender
      // branch below.
      if (level2 == 0 && (name.startsWith("MATL")
              || name.startsWith("MATX")
              || name.startsWith("MX")
              || name.startsWith(DSGNIO8.getDisplayName()))) {
        if (DSGNIO8.getDisplayName().equals(name)) {
          return DSGNIO8;
        }
        else if (name.length() >= 4 && MATLIO8.getName().startsWith(name.substring(0, 4))) {
          // "MATL" names give MATLIO8. The DSGNIO8 test runs before this one and uses exact
          // equality.
          return MATLIO8;
        }
        else if (name.length() >= 4 && MXIPAPP1.getName().startsWith(name.substring(0, 4))) {
          return MXIPAPP1;
        }
        else {
          // Every other name admitted by the prefix test, including the "MATX" names, becomes
          // MATXIO8.
          return MATXIO8;
        }
      } else if (level2 == 9) {
        // In the level2 9 family, a name starting with "MX" is looked up as a constant identifier,
        // so "MXIF1X1" returns MXIF1X1 whatever level3 is. A failed lookup is logged and returns
        // UNKNOWN without trying the level3 switch.
        if (name.startsWith("MX")) {
          try {
            final UpdType updType = valueOf(name);
            return updType;
          } catch (IllegalArgumentException e) {
            log.log(System.Logger.Level.ERROR, "Unknown Type: {0}", name);
            return UpdType.UNKNOWN;
          }
        }
        // Otherwise level3 alone selects the constant. The case values equal the level3 column of
        // those constants; for example, 17 returns MATLUNI, whose level3 is 17.
        switch (level3) {
          case 0:
            return MATXOSD;
          case 1:
            return MATXVOSD;
          case 5:
            return MATXOSL;
          case 7:
            return MATXVOSL;
          case 8:
            return MATXLNK;
          case 9:
            return MATLOSD;
          case 10:
            return MATLVOSD;
          case 11:
            return MATLVOSC;
          case 12:
            return MATLBDG;
          case 13:
            return MATL8O3S;
          case 14:
            return MATLLNC;
          case 15:
            return MATL8O1X;
          case 16:
            return MATLETC;
          case 17:
            return MATLUNI;
          // Unlisted level3 values, such as 2, break out of the switch and reach the final
          // UNKNOWN.
          default:
            // Unknown Type
            break;
        }
      } else if (level2 >= 0 && level2 < 9) {
        if (level3 <= 0x16) {
          // level2 0 to 8 with level3 up to 0x16 (22) is an extender lookup. getExtenderType
          // restricts level3 further to its own case list, so a level3 of 0 or 21 here still ends
          // as UNKNOWN.
          return UpdType.getExtenderType(level3, name);
        }
        else if (level3 >= HIDCPU1.getLevel3()) {
          // level3 from HIDCPU1's value (129) upward goes to getType. Values from 23 to 128 pass
          // neither test and fall through to UNKNOWN.
          return UpdType.getType(name);
        }
      } else if (((level1 == -1) || (level1 > 0)) && (level2 == 10)) {
        // Reached only when level2 is 10 and level1 is -1 or positive, because level1 0 was
        // handled above; a level1 below -1 falls through to UNKNOWN. "MXPS" names give MXPSYS1IO,
        // and all others give MATLOSIO.
        if (name.length() >= 4 && MXPSYS1IO.getName().startsWith(name.substring(0, 4))) {
          return MXPSYS1IO;
        }
        else {
          return MATLOSIO;
        }
      } else if (level2 == 91) {
        // WEBCTL is chosen from level2 91 alone; the name and level3 are not read.
        return WEBCTL;
      }
    }

    // The common fallback for every branch that did not return, including a negative level2 with a
    // nonzero level1 and an unlisted level3 in the level2 9 switch.
    return UpdType.UNKNOWN;
  }
  
  /**
   * Finds a constant by name in declaration order. The four constants MATLOSCPU, MATLOSIO,
   * MXPSYS1CPU and MXPSYS1IO are matched by file name after the input is uppercased. Every other
   * constant is matched by exact display name, but only if its level3 is above zero. So "HIDCPU3"
   * returns HIDCPU3 (level3 0x83), while "MATXHID", whose constant has level3 0, returns UNKNOWN.
   */
  public static UpdType getType(String name) {
    for (final UpdType updType : UpdType.values()) {
      // These four constants have level3 0, so the display-name branch would never find them;
      // their file-name list is their only way to be matched here.
      if (updType == MATLOSCPU || updType == MATLOSIO || updType == MXPSYS1CPU || updType == MXPSYS1IO) {
        // name.toUpperCase() uses the default locale, and these four constants store their file
        // names in upper case. So "matlos_io.upd" becomes "MATLOS_IO.UPD" and selects MATLOSIO,
        // while "MATLOS.UPD" selects MATLOSCPU, which is declared first.
        if (Arrays.asList(updType.getFileNames()).contains(name.toUpperCase())) {
          return updType;
        }
      }
      else if (updType.getLevel3() > 0 && name.equals(updType.getDisplayName())) {
        // Display names are compared case-sensitively with the input as given.
        return updType;
      }
    }
    // Returned when no constant matches. name must not be null, because the loop calls String
    // methods on it before reaching this line.
    return UpdType.UNKNOWN;
  }

}

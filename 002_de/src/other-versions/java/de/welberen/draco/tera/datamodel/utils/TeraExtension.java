/*
 * Lists the file types the program offers in its file dialogs, with each constant supplying a
 * display description and an extension. createFileFilter joins the two into a Swing
 * FileNameExtensionFilter, so a constant's filter accepts names ending in a dot and that
 * extension. The base getDescription and getExtension return null and act only as the fallback
 * behind the per-constant overrides.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.common.file.extension.Extension;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Every constant has its own body, so each one is an anonymous subclass of this enum and the
 * overridden methods are chosen per constant at run time.
 */
public enum TeraExtension implements Extension {

    /**
     * Constants from here to WCL put their description in parentheses; this text is only shown in
     * the dialog and plays no part in matching.
     */
    DTC {
                @Override
                public String getDescription() {
                    return "(*.dtc)";
                }

                @Override
                public String getExtension() {
                    return "dtc";
                }
            },
    DMU {
                @Override
                public String getDescription() {
                    return "(*.dmu)";
                }

                @Override
                public String getExtension() {
                    return "dmu";
                }
            },
    DTO {
                @Override
                public String getDescription() {
                    return "(*.dto)";
                }

                @Override
                public String getExtension() {
                    return "dto";
                }
            },
    DTF {
                @Override
                public String getDescription() {
                    return "(*.dtf)";
                }

                @Override
                public String getExtension() {
                    return "dtf";
                }
            },
    DTP {
                @Override
                public String getDescription() {
                    return "(*.dtp)";
                }

                @Override
                public String getExtension() {
                    return "dtp";
                }
            },
    DTL {
                @Override
                public String getDescription() {
                    return "(*.dtl)";
                }

                @Override
                public String getExtension() {
                    return "dtl";
                }
            },
    DTG {
                @Override
                public String getDescription() {
                    return "(*.dtg)";
                }

                @Override
                public String getExtension() {
                    return "dtg";
                }
            },
    DTS {
                @Override
                public String getDescription() {
                    return "(*.dts)";
                }

                @Override
                public String getExtension() {
                    return "dts";
                }
            },
    DVL {
                @Override
                public String getDescription() {
                    return "(*.dvl)";
                }

                @Override
                public String getExtension() {
                    return "dvl";
                }
            },
    /**
     * The description shows the extension in upper case. FileNameExtensionFilter compares
     * extensions without regard to case, so files ending in .wcl and .WCL both match.
     */
    WCL {
                @Override
                public String getDescription() {
                    return "(*.WCL)";
                }

                @Override
                public String getExtension() {
                    return "wcl";
                }
            },
    /**
     * From TFW to UPD the description drops the parentheses; the filter behaves the same either
     * way.
     */
    TFW {
                @Override
                public String getDescription() {
                    return "*.tfw";
                }

                @Override
                public String getExtension() {
                    return "tfw";
                }
            },
    EFW {
                @Override
                public String getDescription() {
                    return "*.efw";
                }

                @Override
                public String getExtension() {
                    return "efw";
                }
            },
    FFW {
                @Override
                public String getDescription() {
                    return "*.ffw";
                }

                @Override
                public String getExtension() {
                    return "ffw";
                }
            },
    PFW {
                @Override
                public String getDescription() {
                    return "*.pfw";
                }

                @Override
                public String getExtension() {
                    return "pfw";
                }
            },
    HFW {
                @Override
                public String getDescription() {
                    return "*.hfw";
                }

                @Override
                public String getExtension() {
                    return "hfw";
                }
            },
    TFB {
                @Override
                public String getDescription() {
                    return "*.tfb";
                }

                @Override
                public String getExtension() {
                    return "tfb";
                }
            },
    TPS {
                @Override
                public String getDescription() {
                    return "*.tps";
                }

                @Override
                public String getExtension() {
                    return "tps";
                }
            },
    TLI {
                @Override
                public String getDescription() {
                    return "*.tli";
                }

                @Override
                public String getExtension() {
                    return "tli";
                }
            },
    UPD {
                @Override
                public String getDescription() {
                    return "*.upd";
                }

                @Override
                public String getExtension() {
                    return "upd";
                }
            },
    /**
     * From BIN to the end the parenthesised style is used again.
     */
    BIN {
                @Override
                public String getDescription() {
                    return "(*.bin)";
                }

                @Override
                public String getExtension() {
                    return "bin";
                }
            },
    DHG {
                @Override
                public String getDescription() {
                    return "(*.dhg)";
                }

                @Override
                public String getExtension() {
                    return "dhg";
                }
            },
    DPN {
                @Override
                public String getDescription() {
                    return "(*.dpn)";
                }

                @Override
                public String getExtension() {
                    return "dpn";
                }
            },
    DIM {
                @Override
                public String getDescription() {
                    return "(*.dim)";
                }

                @Override
                public String getExtension() {
                    return "dim";
                }
            },
    TXT {
                @Override
                public String getDescription() {
                    return "(*.txt)";
                }

                @Override
                public String getExtension() {
                    return "txt";
                }
            },
    CFG {
                @Override
                public String getDescription() {
                    return "(*.cfg)";
                }

                @Override
                public String getExtension() {
                    return "cfg";
                }
            },
    /**
     * Last constant; the semicolon after its body ends the constant list and begins the members
     * all constants share.
     */
    ZIP {
                @Override
                public String getDescription() {
                    return "(*.zip)";
                }

                @Override
                public String getExtension() {
                    return "zip";
                }
            };

    /**
     * Fallback that returns null. Every listed constant overrides it, so only a constant added
     * without its own override would reach it.
     */
    @Override
    public String getDescription() {
        return null;
    }

    /**
     * The same fallback for the extension. A null here would make createFileFilter fail, because
     * FileNameExtensionFilter rejects a null extension with IllegalArgumentException.
     */
    @Override
    public String getExtension() {
        return null;
    }

    /**
     * Builds a new filter on each call from the constant's overrides. The description becomes the
     * filter's label and the single extension its only accepted suffix; for example, ZIP accepts
     * report.zip under the label (*.zip).
     */
    @Override
    public FileFilter createFileFilter() {
        return new FileNameExtensionFilter(getDescription(), getExtension());
    }
}

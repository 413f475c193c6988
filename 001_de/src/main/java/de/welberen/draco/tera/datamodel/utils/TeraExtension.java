/*
 * Lists the file types offered in Swing file choosers, each constant supplying a description and a
 * lowercase extension through the Extension interface. createFileFilter combines the two into a
 * FileNameExtensionFilter, so every constant overrides both getters in its own body. The
 * enum-level methods return null and are reached only by a constant without overrides.
 * Descriptions use two styles: "(*.x)" for most constants and "*.x" for the group from TFW to
 * FLASH.
 */
package de.welberen.draco.tera.datamodel.utils;

import de.welberen.draco.common.action.filechooser.Extension;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum TeraExtension implements Extension {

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
     * The description shows WCL in capitals while the extension is lowercase.
     * FileNameExtensionFilter compares extensions without regard to case, so files ending in .wcl
     * and .WCL both match.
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
     * From here through FLASH the descriptions leave out the parentheses the other constants use.
     * The chooser shows the text as given.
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
     * FileNameExtensionFilter compares only the text after the last dot, so a name like a.b.flash
     * matches this five-letter extension.
     */
    FLASH {
        @Override
        public String getDescription() {
            return "*.flash";
        }

        @Override
        public String getExtension() {
            return "flash";
        }
    },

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
     * values() returns the constants in declaration order, ending with ZIP.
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
     * Fallback that only a constant without its own override would reach.
     */
    @Override
    public String getDescription() {
        return null;
    }

    /**
     * A null extension passed on by createFileFilter makes the FileNameExtensionFilter constructor
     * throw IllegalArgumentException, so every constant must override this.
     */
    @Override
    public String getExtension() {
        return null;
    }

    /**
     * Builds a new filter on each call from the constant's description and its single extension.
     * The filter accepts directories as well as files with that extension.
     */
    @Override
    public FileFilter createFileFilter() {
        return new FileNameExtensionFilter(getDescription(), getExtension());
    }
}

/*
 * Enumerates the file types the multiviewer tools open or save, and turns each into a Swing file
 * filter. Each constant supplies a description and a bare lowercase extension. All fourteen
 * constants override both getDescription and getExtension, so createFileFilter never reaches the
 * enum-level versions that return null.
 */
package de.welberen.draco.multiviewer.datamodel.switchmodel;

import de.welberen.draco.common.file.extension.Extension;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum MultiviewerExtension implements Extension {

    /**
     * Konfigurationsdatei
     */
    DMC {

        @Override
        public String getDescription() {
            return "(*.dmc)";
        }

        @Override
        public String getExtension() {
            // Extensions are given without a leading dot. FileNameExtensionFilter compares them
            // case-insensitively, so "SETUP.DMC" matches as well.
            return "dmc";
        }
    },
    /**
     * Delta
     */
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
    /**
     * Menü Firmware
     */
    DMF {

        @Override
        public String getDescription() {
            return "(*.dmf)";
        }

        @Override
        public String getExtension() {
            return "dmf";
        }
    },
    /**
     * Menü Firmware
     */
    MFW {

        // Descriptions come in two spellings, with parentheses as in "(*.dmc)" and without as in
        // "*.mfw". The filter only displays this text; matching uses the extension alone.
        @Override
        public String getDescription() {
            return "*.mfw";
        }

        @Override
        public String getExtension() {
            return "mfw";
        }
    },
    /**
     * Frontpanel Firmware
     */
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
    /**
     * Power Firmware
     */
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
    /**
     * Matrix-Modul Firmware
     */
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
     * NIO-Modul Update (Kombination aus MFW, FFW und PFW)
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
    };

    /**
     * A constant without its own override would get null here, and createFileFilter would then
     * throw IllegalArgumentException, because FileNameExtensionFilter rejects a null extension.
     */
    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getExtension() {
        return null;
    }

    /**
     * Builds a new filter on each call from the constant's own strings. For DMC it shows "(*.dmc)"
     * and accepts directories plus files ending in .dmc, so a chooser can still move between
     * folders.
     */
    @Override
    public FileFilter createFileFilter() {
        return new FileNameExtensionFilter(getDescription(), getExtension());
    }
}

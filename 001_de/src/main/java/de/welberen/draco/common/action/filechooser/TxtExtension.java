/*
 * Single-constant enum describing text files to the file choosers: label "(*.txt)" and the bare
 * extension "txt", without a dot.
 */
package de.welberen.draco.common.action.filechooser;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum TxtExtension implements Extension {
    TXT {

        @Override
        public String getDescription() {
            return "(*.txt)";
        }

        @Override
        public String getExtension() {
            return "txt";
        }

        @Override
        public FileFilter createFileFilter() {
            // A new filter is built on each call; it accepts directories and names ending in .txt
            // in any case.
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    },
}

/*
 * Single-constant enum describing ZIP files to the file choosers: label "(*.zip)" and the bare
 * extension "zip", without a dot.
 */
package de.welberen.draco.common.action.filechooser;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum ZipExtension implements Extension {
    ZIP {

        @Override
        public String getDescription() {
            return "(*.zip)";
        }

        @Override
        public String getExtension() {
            return "zip";
        }

        @Override
        public FileFilter createFileFilter() {
            // A new filter is built on each call; it accepts directories and names ending in .zip
            // in any case.
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    }
}

/*
 * Single-constant enum describing PNG files to the file choosers: label "(*.png)" and the bare
 * extension "png", without a dot.
 */
package de.welberen.draco.common.action.filechooser;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum PngExtension implements Extension {
    PNG {

        @Override
        public String getDescription() {
            return "(*.png)";
        }

        @Override
        public String getExtension() {
            return "png";
        }

        @Override
        public FileFilter createFileFilter() {
            // A new filter is built on each call; it accepts directories and names ending in .png
            // in any case.
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    }
}

/*
 * Single-constant enum describing JPEG files to the file choosers: label "(*.jpg)" and the bare
 * extension "jpg", without a dot.
 */
package de.welberen.draco.common.action.filechooser;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum JpgExtension implements Extension {
    JPG {

        @Override
        public String getDescription() {
            return "(*.jpg)";
        }

        @Override
        public String getExtension() {
            return "jpg";
        }

        @Override
        public FileFilter createFileFilter() {
            // A new filter is built on each call; it accepts directories and names ending in .jpg
            // in any case.
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    }
}

/*
 * Single-constant enum for JPG files that pairs the label "(*.jpg)" with the extension "jpg";
 * createFileFilter builds a Swing FileNameExtensionFilter from both for file choosers.
 */
package de.welberen.draco.common.file.extension;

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
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    };
}

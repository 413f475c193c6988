/*
 * Single-constant enum for PNG files that pairs the label "(*.png)" with the extension "png";
 * createFileFilter builds a Swing FileNameExtensionFilter from both for file choosers.
 */
package de.welberen.draco.common.file.extension;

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
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    };
}

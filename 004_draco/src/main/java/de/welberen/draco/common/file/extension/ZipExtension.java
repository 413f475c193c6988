/*
 * Single-constant enum for ZIP files that pairs the label "(*.zip)" with the extension "zip";
 * createFileFilter builds a Swing FileNameExtensionFilter from both for file choosers.
 */
package de.welberen.draco.common.file.extension;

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
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    };
}

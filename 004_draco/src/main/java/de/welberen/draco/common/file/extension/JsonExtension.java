/*
 * Single-constant enum for JSON files that pairs the label "(*.json)" with the extension "json";
 * createFileFilter builds a Swing FileNameExtensionFilter from both for file choosers.
 */
package de.welberen.draco.common.file.extension;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum JsonExtension implements Extension {
    JSON {
        @Override
        public String getDescription() {
            return "(*.json)";
        }
        
        @Override
        public String getExtension() {
            return "json";
        }

        @Override
        public FileFilter createFileFilter() {
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    };
}

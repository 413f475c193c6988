/*
 * Single-constant enum for text files that pairs the label "(*.txt)" with the extension "txt";
 * createFileFilter builds a Swing FileNameExtensionFilter from both for file choosers.
 */
package de.welberen.draco.common.file.extension;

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
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    };
}

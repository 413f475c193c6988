/*
 * Single-constant enum for CSV files that pairs the label "(*.csv)" with the extension "csv";
 * createFileFilter builds a Swing FileNameExtensionFilter from both for file choosers.
 */
package de.welberen.draco.common.file.extension;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum CsvExtension implements Extension {
    CSV {
        @Override
        public String getDescription() {
            return "(*.csv)";
        }
        
        @Override
        public String getExtension() {
            return "csv";
        }

        @Override
        public FileFilter createFileFilter() {
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    };
}

/*
 * Single-constant enum describing CSV files to the file choosers: label "(*.csv)" and the bare
 * extension "csv", without a dot.
 */
package de.welberen.draco.common.action.filechooser;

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
            // A new filter is built on each call; it accepts directories and names ending in .csv
            // in any case.
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    },
}

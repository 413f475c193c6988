/*
 * Single-constant enum describing PDF files to the file choosers: label "(*.pdf)" and the bare
 * extension "pdf", without a dot.
 */
package de.welberen.draco.common.action.filechooser;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum PdfExtension implements Extension {
    PDF {

        @Override
        public String getDescription() {
            return "(*.pdf)";
        }

        @Override
        public String getExtension() {
            return "pdf";
        }

        @Override
        public FileFilter createFileFilter() {
            // A new filter is built on each call; it accepts directories and names ending in .pdf
            // in any case.
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    },
}

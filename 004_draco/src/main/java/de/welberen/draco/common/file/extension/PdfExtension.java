/*
 * Single-constant enum for PDF files that pairs the label "(*.pdf)" with the extension "pdf";
 * createFileFilter builds a Swing FileNameExtensionFilter from both for file choosers.
 */
package de.welberen.draco.common.file.extension;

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
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    };
}

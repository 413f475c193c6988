/*
 * Describes the cfg file type so Swing file choosers can offer it.
 */
package de.welberen.draco.common.file.extension;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public enum CfgExtension implements Extension {
    CFG {
        @Override
        public String getDescription() {
            return "(*.cfg)";
        }

        @Override
        public String getExtension() {
            return "cfg";
        }

        @Override
        public FileFilter createFileFilter() {
            // Builds a filter that accepts names ending in cfg and shows "(*.cfg)" as its label.
            return new FileNameExtensionFilter(getDescription(), getExtension());
        }
    };

}

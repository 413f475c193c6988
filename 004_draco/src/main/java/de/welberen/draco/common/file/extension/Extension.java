/*
 * Describes a file type: a display label, its extension, and a matching file chooser filter.
 */
package de.welberen.draco.common.file.extension;

import javax.swing.filechooser.FileFilter;

public interface Extension {
    public String getDescription();
    public String getExtension();
    
    public FileFilter createFileFilter();
}

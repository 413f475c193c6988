package de.welberen.draco.common.action.filechooser;

import javax.swing.filechooser.FileFilter;

/**
 * Describes one file type: a display label, the bare extension without a dot, and a matching
 * filter.
 */
public interface Extension {

    public String getDescription();

    public String getExtension();

    public FileFilter createFileFilter();

}

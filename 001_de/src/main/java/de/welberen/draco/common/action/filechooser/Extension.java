package de.welberen.draco.common.action.filechooser;

import javax.swing.filechooser.FileFilter;

/**
 * Describes one file type: a display label, the bare extension without a dot, and a matching
 * filter. The same contract as {@link de.welberen.draco.common.file.extension.Extension}, so these
 * types also serve the newer file chooser utilities.
 */
public interface Extension extends de.welberen.draco.common.file.extension.Extension {

    public String getDescription();

    public String getExtension();

    public FileFilter createFileFilter();

}

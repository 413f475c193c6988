package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.io.File;
import java.io.IOException;

/**
 * canImport tells whether performImport applies to a model. performImport reads the file, changes
 * that model and reports failures as IOException.
 */
public interface TeraCsvImport extends TeraCsvImExport {

    /**
     * Checks whether this {@link TeraCsvImport} can import into the given
     * config model.
     *
     * @param configDataModel
     * @return whether the import is possible
     */
    public boolean canImport(final TeraConfigDataModel configDataModel);

    /**
     * Imports the content of the given file into the config model.
     *
     * @param configDataModel
     * @param file
     * @throws java.io.IOException
     */
    public void performImport(final TeraConfigDataModel configDataModel, final File file) throws IOException;

}

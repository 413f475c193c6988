package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.io.IOException;
import java.io.Writer;

/**
 * Interface to export data within a TeraConfigDataModel. TeraCsvExport is
 * intended to only write data from a TeraConfigDataModel into a csv file, but
 * not to edit the data model itself (For this purpose, an import would be
 * needed also).
 * 
 */
public interface TeraCsvExport extends TeraCsvImExport {
    
    /**
     * Tells whether this exporter has data to write for the given model.
     */
    boolean canExport(TeraConfigDataModel dataModel);

    /**
     * Only reads the model; IOExceptions from the writer propagate to the caller.
     */
    void performExport(TeraConfigDataModel dataModel, Writer out) throws IOException;
}

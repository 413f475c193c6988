/*
 * Groups the per-input and per-output info records of the configuration under one node. The
 * constructor sizes both arrays from the input and output counts in the config metadata. It
 * creates each child with its index as oid and a name ending in ".InputInfoData" or
 * ".OutputInfoData", and the arrays keep that length for the object's life. initDefaults and
 * readData go through all inputs first, then all outputs, handing the work to each child.
 */
package de.welberen.draco.multiviewer.datamodel.datacontainer;

import de.welberen.draco.common.beans.CustomPropertyChangeSupport;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.datamodel.utils.CfgReader;
import de.welberen.draco.datamodel.utils.CfgWriter;
import de.welberen.draco.datamodel.utils.Communicatable;
import de.welberen.draco.multiviewer.datamodel.ConfigDataManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class VideoData extends AbstractData implements Communicatable {
    
    private static final Logger LOG = Logger.getLogger(VideoData.class.getName());

    public static final String PROPERTY_BASE = "VideoData.";
    public static final String FIELD_INPUT_INFO_DATA = "InputInfoData";
    public static final String PROPERTY_INPUT_INFO_DATA = PROPERTY_BASE + FIELD_INPUT_INFO_DATA;
    public static final String FIELD_OUTPUT_INFO_DATA = "OutputInfoData";
    public static final String PROPERTY_OUTPUT_INFO_DATA = PROPERTY_BASE + FIELD_OUTPUT_INFO_DATA;

    /**
     * Indexed by input number from 0; the getters hand out these arrays themselves, so callers see
     * them directly and can replace entries.
     */
    private final InputInfoData[] inputInfoDatas;
    private final OutputInfoData[] outputInfoDatas;

    public VideoData(final CustomPropertyChangeSupport pcs, final ConfigDataManager configDataManager, final int oid, final String fqn) {
        super(pcs, configDataManager, oid, fqn);
        // A count of zero gives an empty array, and the loops here, in initDefaults and in
        // readData then do nothing for that side.
        inputInfoDatas = new InputInfoData[configDataManager.getConfigMetaData().getInputCount()];
        for (int idx = 0; idx < inputInfoDatas.length; idx++) {
            inputInfoDatas[idx] = new InputInfoData(pcs, configDataManager, idx, fqn + "." + FIELD_INPUT_INFO_DATA);
        }
        outputInfoDatas = new OutputInfoData[configDataManager.getConfigMetaData().getOutputCount()];
        for (int idx = 0; idx < outputInfoDatas.length; idx++) {
            outputInfoDatas[idx] = new OutputInfoData(pcs, configDataManager, idx, fqn + "." + FIELD_OUTPUT_INFO_DATA);
        }
    }

    @Override
    public void initDefaults() {
        // The superclass defaults come first, then every child resets itself.
        super.initDefaults();
        for (InputInfoData inputInfoData : inputInfoDatas) {
            inputInfoData.initDefaults();
        }
        for (OutputInfoData outputInfoData : outputInfoDatas) {
            outputInfoData.initDefaults();
        }
    }
    
    /**
     * @return the inputInfoDatas
     */
    public InputInfoData[] getInputInfoDatas() {
        return inputInfoDatas;
    }

    /**
     * @return the outputInfoDatas
     */
    public OutputInfoData[] getOutputInfoDatas() {
        return outputInfoDatas;
    }

    @Override
    public void readData(final CfgReader reader) throws ConfigException {
        final Level logLevel = Level.FINER;
        final boolean isLoggable = LOG.isLoggable(logLevel);
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), VideoData.FIELD_INPUT_INFO_DATA});
        }
        
        // Children are read in index order, inputs before outputs, so the stream must hold them in
        // that order; an entry whose index the UI has changed is not handed the reader.
        for (int idx = 0; idx < inputInfoDatas.length; idx++) {
            if (!isPropertyChangedByUI(VideoData.PROPERTY_INPUT_INFO_DATA, idx)) {
                inputInfoDatas[idx].readData(reader);
            }
        }
        
        if (isLoggable) {
            LOG.log(logLevel, "reading {0}.{1}", new Object[]{getFqn(), VideoData.FIELD_OUTPUT_INFO_DATA});
        }
        
        for (int idx = 0; idx < outputInfoDatas.length; idx++) {
            if (!isPropertyChangedByUI(VideoData.PROPERTY_OUTPUT_INFO_DATA, idx)) {
                outputInfoDatas[idx].readData(reader);
            }
        }
    }

    @Override
    public void writeData(final CfgWriter writer) throws ConfigException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}

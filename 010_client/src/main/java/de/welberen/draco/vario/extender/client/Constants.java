package de.welberen.draco.vario.extender.client;

/**
 * The Interface Constants.
 */
public interface Constants {

    // Enclosure
    /** The max slots. */
    int MAX_SLOTS = 21;
    /** The horizontal start col. */
    int HORIZONTAL_START_COL = 1;
    /** The horizontal start row. */
    int HORIZONTAL_START_ROW = 2;
    /** The vertical start col. */
    int VERTICAL_START_COL = 1;
    /** The vertical start row. */
    int VERTICAL_START_ROW = 1;

    /** The image width. */
    String IMAGE_WIDTH = "180px";
    /** The image height. */
    String IMAGE_HEIGHT = "28px";
    /** The image v selection height. */
    String IMAGE_V_SELECTION_HEIGHT = "18px";
    /** The image double height. */
    String IMAGE_DOUBLE_HEIGHT = "57px";
    /** The double cell border. */
    int DOUBLE_CELL_BORDER = 40;
    /** The max width. */
    int MAX_WIDTH = 668;
    /** The max height. */
    int MAX_HEIGHT = 260;

    // Extender properties
    /** The position. */
    String POSITION = "position";
    /** The product. */
    String PRODUCT = "product";
    /** The description. */
    String DESCRIPTION = "description";
    /** The number of monitors. */
    String NUMBER_OF_MONITORS = "numberOfMonitors";
    /** The linkresolution. */
    String LINKRESOLUTION = "linkResolution";
    /** The resolution. */
    String RESOLUTION = "resolution";
    /** The usb. */
    String USB = "usb";
    /** The datatransfer. */
    String DATATRANSFER = "dataTransfer";
    /** The id. */
    String ID = "id";
    /** The part no. */
    String PARTNO = "partNo";
    /** The rs232. */
    String RS232 = "rs232";
    /** The current consumption. */
    String CURRENT_CONSUMPTION = "currentConsumption";
    /** The max current consumption. */
    String MAX_CURRENT_CONSUMPTION = "maxCurrentConsumption";
    /** The recommended current consumption. */
    String RECOMMENDED_CURRENT_CONSUMPTION = "recommendedCurrentConsumption";
    /** The efficiency. */
    String EFFICIENCY = "efficiency";
    /** The power consumption red board. */
    String POWER_CONSUMPTION_RED_BOARD = "powerConsumptionRedBoard";
    /** The internal ps u. */
    String INTERNAL_PSU = "internalPSU";
    /** The support redundant psu. */
    String SUPPORT_REDUNDANT_PSU = "supportRedundantPSU";
    /** The audio. */
    String AUDIO = "audio";
    /** The double placeholder. */
    String DOUBLE_PLACEHOLDER = "_DOUBLE_";
    /** The dependency. */
    String DEPENDENCY = "dependency";
    
    // PartNumber
    /** The rm k_ vplate. */
    String RMK_VPLATE = "VPLATE";
    /** The rm k_ vsnap. */
    String RMK_VSNAP = "VSNAP";
    /** The rm k_ bracket. */
    String RMK_BRACKET = "BRACKET";
    /** The rmk. */
    String RMK = "RMK";
    /** The psu. */
    String PSU = "PSU";
    /** The blnd. */
    String BLND = "474-BLND1";
}

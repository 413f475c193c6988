package de.welberen.draco.tera.firmware.renderer.utils;

public final class Utils {

    public static enum IoBoardTypes { CAT, SFP, GRD, UNI, IPG } ;
    
    private Utils() {        
    }

    /**
     * If the default.firmwareStatusColor property is defined as boolean and it has value true the status color is enabled.
     * 
     * @return {@code true} if the status color is enabled
     */
    public static boolean isFirmwareStatusColorEnabled() {      
        // Read on every call, so a property set at runtime applies at once; any value other than
        // case-insensitive "true" leaves the status color disabled.
        String firmwareStatusColorProperty = System.getProperty("default.firmwareStatusColor");

        if (firmwareStatusColorProperty != null) {
            // We expect the property to contain 'true' or 'false'
            return Boolean.parseBoolean(firmwareStatusColorProperty);
        }

        // Default value
        return false;
    }    
    
}

package de.welberen.draco.tera.firmware.conversion;

public interface Properties {

    /**
     * Property key for the selected conversion mode
     */
    String PROPERTY_CONVERSION_MODE = "Properties.conversion.mode"; // NOI18N

    /**
     * Key for the unmodifiable list of UpdateData selected in IoBoardWizardPanel.
     */
    String PROPERTY_UPDATE_DATA = "Properties.update.data"; // NOI18N
}

/*
 * Declares the client's localized text catalogue; with GWT's Messages mechanism an implementation
 * is generated at compile time, and each method returns the current locale's text for the key
 * named after the method.
 */
package de.welberen.draco.vario.extender.client.resources;

import com.google.gwt.i18n.client.Messages;

public interface Bundle extends Messages {

    /**
     * Methods without parameters return their text unchanged, so renaming one also changes the key
     * its translations must use.
     */
    public String enclosureForms();

    public String enclosureAccessories();

    public String basicModules();

    public String upgradeModules();

    public String usbModules();

    public String accessoriesModules();

    public String choice();

    public String form();

    public String tcDescription();

    public String tcNumberOfMonitors();

    public String tcLinkResolution();

    public String tcResolution();

    public String tcUsb();

    public String tcDataTransfer();

    public String tcPartNo();
    
    public String tcCurrentConsumption();
    
    public String tcMaxCurrentConsumption();

    public String tcAudio();

    public String tcRs232();

    public String tcDelete();

    public String clearSlot();

    public String tcSlot();

    public String next();

    public String previous();

    public String reset();

    public String resetMessage();

    public String csvExport();

    public String printPreview();

    public String clipboard();
    
    public String error();
    
    public String errMatch();

    public String errFreeSlots();

    public String errBasic();

    public String errNoEnclosure();

    /**
     * The argument is placed into the message's first placeholder, {0}, when the text is
     * formatted.
     */
    public String errTera008Limits(final String tera008);

    /**
     * As above, the single argument fills {0}.
     */
    public String errTera008NotAllowed(final String tera008);

    public String errMPCTitle();

    public String errMPCMessage();

    public String version();

    public String totalConsumption();

    public String maxCurrentConsumption();

    public String infConsumption();

    public String infFanPower();

    public String infFanTera008();

    public String fanExists();

    public String fan();

    public String psu();

    public String notAvailable();

    public String title();

    public String description();

    public String heatDissipation();

    public String externalHeatDissipation();

    /**
     * Arguments fill placeholders by position: numberOfPlates goes into {0} and partNo into {1},
     * so reordering parameters changes the output.
     */
    public String blindPlates(final int numberOfPlates, final String partNo);

}

/*
 * Holds one set of decoded EDID values together with the id and name of the extender they belong
 * to, as a plain mutable bean with a getter and setter per field. EdidDataNode reads it to build
 * its property sheet, and toString joins the main fields into one line. Nothing is checked on set,
 * so any value, including null strings, is stored as given.
 */
package de.welberen.draco.tera.firmware.extender.edid;

public final class EdidData {

    private int extenderID;
    private String extenderName;
    private String manufacturerID;
    private String manufacturerProductCode;
    private String serialNumber;
    /**
     * The value 255 makes EdidDataNode treat manufactureYear as a model year and show no week.
     */
    private int manufactureWeek;
    private int manufactureYear;
    private String edidVersion;
    /**
     * Stored in units of 10 kHz, so 14850 stands for 148.50 MHz; EdidDataNode relies on this scale
     * for every frequency it shows.
     */
    private int pixelClock;
    private int horizontalActivePixel;
    /**
     * Added to horizontalActivePixel to get the total line length that the line and frame rates
     * are computed from.
     */
    private int horizontalBlankingPixel;
    private int verticalActivePixel;
    /**
     * Added to verticalActivePixel to get the total line count per frame.
     */
    private int verticalBlankingPixel;
    private boolean audio;
    /**
     * Shown as the checksum state on the property sheet.
     */
    private boolean valid;

    public int getExtenderID() {
        return extenderID;
    }

    public void setExtenderID(final int aExtenderID) {
        extenderID = aExtenderID;
    }

    public String getExtenderName() {
        return extenderName;
    }

    public void setExtenderName(String extenderName) {
        this.extenderName = extenderName;
    }

    public String getManufacturerID() {
        return manufacturerID;
    }

    public void setManufacturerID(final String aManufacturerID) {
        manufacturerID = aManufacturerID;
    }

    public String getManufacturerProductCode() {
        return manufacturerProductCode;
    }

    public void setManufacturerProductCode(final String aManufacturerProductCode) {
        manufacturerProductCode = aManufacturerProductCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(final String aSerialNumber) {
        serialNumber = aSerialNumber;
    }

    public int getManufactureWeek() {
        return manufactureWeek;
    }

    public void setManufactureWeek(final int aManufactureWeek) {
        manufactureWeek = aManufactureWeek;
    }

    public int getManufactureYear() {
        return manufactureYear;
    }

    public void setManufactureYear(final int aManufactureYear) {
        manufactureYear = aManufactureYear;
    }

    public String getEdidVersion() {
        return edidVersion;
    }

    public void setEdidVersion(final String aEdidVersion) {
        edidVersion = aEdidVersion;
    }

    public int getPixelClock() {
        return pixelClock;
    }

    public void setPixelClock(final int aPixelClock) {
        pixelClock = aPixelClock;
    }

    public int getHorizontalActivePixel() {
        return horizontalActivePixel;
    }

    public void setHorizontalActivePixel(final int aHorizontalActivePixel) {
        horizontalActivePixel = aHorizontalActivePixel;
    }

    public int getHorizontalBlankingPixel() {
        return horizontalBlankingPixel;
    }

    public void setHorizontalBlankingPixel(final int aHorizontalBlankingPixel) {
        horizontalBlankingPixel = aHorizontalBlankingPixel;
    }

    public int getVerticalActivePixel() {
        return verticalActivePixel;
    }

    public void setVerticalActivePixel(final int aVerticalActivePixel) {
        verticalActivePixel = aVerticalActivePixel;
    }

    public int getVerticalBlankingPixel() {
        return verticalBlankingPixel;
    }

    public void setVerticalBlankingPixel(final int aVerticalBlankingPixel) {
        verticalBlankingPixel = aVerticalBlankingPixel;
    }

    public boolean hasAudio() {
        return audio;
    }

    public void setAudio(final boolean aAudio) {
        audio = aAudio;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(final boolean aValid) {
        valid = aValid;
    }

    /**
     * Leaves out extenderID, extenderName and pixelClock. The last three values are separated only
     * by spaces, and a record without audio ends in an empty string, for example "ABC, 1234, 5678,
     * 12, 2015, 1.3, 1920, 280, 1080, 45 valid ".
     */
    @Override
    public String toString() {
        return String.format("%s, %s, %s, %d, %d, %s, %d, %d, %d, %d %s %s",
                this.manufacturerID,
                this.manufacturerProductCode,
                this.serialNumber,
                this.manufactureWeek,
                this.manufactureYear,
                this.edidVersion,
                this.horizontalActivePixel,
                this.horizontalBlankingPixel,
                this.verticalActivePixel,
                this.verticalBlankingPixel,
                this.valid ? "valid" : "notvalid",
                this.audio ? "audio" : "");
    }
}

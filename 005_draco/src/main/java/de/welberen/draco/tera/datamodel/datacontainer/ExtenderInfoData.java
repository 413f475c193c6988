/*
 * Mutable holder for an extender's serial number plus internal and plain part numbers, each with
 * an extension variant. It checks nothing and derives nothing.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

/**
 * Transportobjekt für Informationen über einen Extender.
 * 
 * Fachlich nicht angereichert!
 */
public final class ExtenderInfoData {
    /**
     * Reads 0 until set, while the string fields read null until set.
     */
    private int serial;
    private String internalPartNo;
    private String partNo;
    private String internalExtensionPartNo;
    private String extensionPartNo;

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public String getInternalPartNo() {
        return internalPartNo;
    }

    public void setInternalPartNo(String internalPartNo) {
        this.internalPartNo = internalPartNo;
    }

    public String getPartNo() {
        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public String getInternalExtensionPartNo() {
        return internalExtensionPartNo;
    }

    public void setInternalExtensionPartNo(String internalExtensionPartNo) {
        this.internalExtensionPartNo = internalExtensionPartNo;
    }

    public String getExtensionPartNo() {
        return extensionPartNo;
    }

    public void setExtensionPartNo(String extensionPartNo) {
        this.extensionPartNo = extensionPartNo;
    }
}

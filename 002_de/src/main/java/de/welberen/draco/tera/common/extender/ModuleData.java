package de.welberen.draco.tera.common.extender;

/**
 * One entry of the module table (modules.xml): the module id, its part number, the name of its image and its
 * kind of data transfer.
 */
public class ModuleData {

    private String id;
    private String partNo;
    private String imageName;
    private String dataTransfer;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartNo() {
        return partNo;
    }

    public void setPartNo(String partNo) {
        this.partNo = partNo;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getDataTransfer() {
        return dataTransfer;
    }

    public void setDataTransfer(String dataTransfer) {
        this.dataTransfer = dataTransfer;
    }

    @Override
    public String toString() {
        return id;
    }
}

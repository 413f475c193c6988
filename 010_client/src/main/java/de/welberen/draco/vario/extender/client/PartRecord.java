/*
 * Describes one row of the parts list as a SmartGWT record: the part's id, product, part number,
 * current consumption and slot are stored as record attributes, so grid columns with those names
 * can show them. The part's type is kept in a plain Java field that code such as the print preview
 * reads after an instanceof check. The constructor fills every value through the final setters and
 * adds a button labelled "x" under "delete" only when the row is deletable.
 */
package de.welberen.draco.vario.extender.client;

import com.google.gwt.user.client.ui.Button;
import com.smartgwt.client.widgets.grid.ListGridRecord;

public class PartRecord extends ListGridRecord {
    /**
     * Kinds of part; PrintPreview uses CHASSIS, RMK, FAN and PSU to decide what to draw, and
     * MODULE gets no special handling there.
     */
    public enum Type {
        CHASSIS,
        MODULE,
        RMK,
        FAN,
        PSU
    };

    /**
     * Held outside the record attributes, so it is lost if the grid supplies a new record in place
     * of this object.
     */
    private Type type;

    public PartRecord(String id, String product, String partNo, Type type, int currentConsumption, int slot, boolean deletable) {
        this.setId(id);
        this.setPartNo(partNo);
        this.setProduct(product);
        this.setType(type);
        this.setCurrentConsumption(currentConsumption);
        this.setSlot(slot);

        if (deletable) {
            this.setDelete(new Button("x"));
        }
    }

    /**
     * The setters are final because the constructor calls them, so a subclass cannot run code
     * before its own fields are set.
     */
    public final void setProduct(String product) {
        this.setAttribute("product", product);
    }

    public String getProduct() {
        return this.getAttributeAsString("product");
    }

    public final void setId(String id) {
        this.setAttribute("id", id);
    }

    public String getId() {
        return getAttributeAsString("id");
    }

    public final void setPartNo(String partNo) {
        this.setAttribute("partNo", partNo);
    }

    public String getPartNo() {
        return this.getAttributeAsString("partNo");
    }

    public final void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return this.type;
    }

    public final void setCurrentConsumption(int currentConsumption) {
        this.setAttribute("currentConsumption", currentConsumption);
    }

    /**
     * Reads the value back as an int; a record built by this constructor always has it set.
     */
    public int getCurrentConsumption() {
        return this.getAttributeAsInt("currentConsumption");
    }

    public final void setSlot(int slot) {
        this.setAttribute("slot", slot);
    }

    /**
     * A slot of 0 is shown as an empty cell by SlotCellFormatter.
     */
    public int getSlot() {
        return this.getAttributeAsInt("slot");
    }

    /**
     * Private, so the delete button can only be set when the record is built.
     */
    private void setDelete(Button delete) {
        this.setAttribute("delete", delete);
    }
}

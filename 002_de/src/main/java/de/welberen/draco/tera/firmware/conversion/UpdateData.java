/*
 * Immutable slot id and name with a mutable selected flag, which is the only state that can change
 * after construction. toString prints the id and then the name, separated by a space.
 */
package de.welberen.draco.tera.firmware.conversion;

/**
 * One I/O board offered for conversion: its slot id, its module name and whether the user selected it.
 */
public class UpdateData {

    private final int id;
    private final String name;
    private boolean selected;

    public UpdateData(int id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return id + " " + name;
    }
}

/*
 * Immutable pair of a name and a size. The size is an int, so it cannot exceed Integer.MAX_VALUE
 * bytes, and toString prints for example "a.txt (120)".
 */
package de.welberen.draco.tera.datamodel.datacontainer;

/**
 * One entry of a directory listing read from the device: the file name and its size in bytes.
 */
public class FileData {

    private final String name;
    private final int size;

    public FileData(String name, int size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        return name + " (" + size + ")";
    }
}

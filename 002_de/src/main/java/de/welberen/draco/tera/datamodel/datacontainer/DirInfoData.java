/*
 * Plain mutable holder of three byte counts, all 0 until set. The setters store values as given,
 * with no check that used and free add up to total.
 */
package de.welberen.draco.tera.datamodel.datacontainer;

/**
 * Memory usage of a directory (memory) of a level on the device, in bytes.
 */
public class DirInfoData {

    private long total;
    private long free;
    private long used;

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getFree() {
        return free;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public long getUsed() {
        return used;
    }

    public void setUsed(long used) {
        this.used = used;
    }

    @Override
    public String toString() {
        return "total: " + total + ", used: " + used + ", free: " + free;
    }
}

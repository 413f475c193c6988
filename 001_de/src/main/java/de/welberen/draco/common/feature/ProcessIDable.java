/*
 * Declares an integer id that can be both set and read.
 */
package de.welberen.draco.common.feature;

public interface ProcessIDable {

    public void setId(final int id);
    
    public int getId();
    
}

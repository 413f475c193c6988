package de.welberen.draco.common.feature;

/**
 * Indicates that an object can be transfered.
 * For example: TabbedPanes. By default they are not transferable. By implementing this feature
 * it becomes possible to transfer it.
 * 
 *
 */
public interface TransferableFeature {
    /**
     * return true when the implementing object is transferable
     * @return 
     */
    public boolean isTransferable();
    
}

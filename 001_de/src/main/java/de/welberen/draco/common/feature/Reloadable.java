package de.welberen.draco.common.feature;

/**
 * implemented by classes that want to be updated or even resynchronized with its dependencies at runtime
 */
public interface Reloadable {
    
    /**
     * Name of the property that carries the reloading flag.
     */
    public static final String PROPERTY_RELOADING = "Reloadable.Reloading";
    
    /**
     * Marks whether this element is currently reloading. The flag is read back through
     * isReloading.
     */
    public void setReloading(final boolean reload);
    
    public boolean isReloading();
    
    /**
     * Reloads the current element contents initiated by a user action.<br>
     * Depending on the element and its structure this may loose changes on the element that are not saved already.
     */
    public void reload();
    
    /**
     * Reloads the current element contents as it is shown to the user.<br>
     * Depending on the element and its structure this may loose changes on the element that are not saved already.
     */
    public void reloadOnShow();
    
    /**
     * Returns if a reload of this element is allowed in the current state or not.
     * @return <code>true</code> if the element can be reloaded in the current state otherwise <code>false</code>
     */
    public boolean allowReload();

}

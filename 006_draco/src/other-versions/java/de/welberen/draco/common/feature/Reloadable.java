/*
 * Defines reload control: a reloading flag with its property key, a reload trigger and a
 * permission check.
 */
package de.welberen.draco.common.feature;

public interface Reloadable {
    public static final String PROPERTY_RELOADING = "Reloadable.Reloading";
    
    public void setReloading(boolean b);
    public boolean isReloading();
    
    public void reload();
    public boolean allowReload();   
}

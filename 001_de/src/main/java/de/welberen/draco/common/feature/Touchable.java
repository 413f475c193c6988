package de.welberen.draco.common.feature;

/**
 * Feature to determine if someone was working on the object.
 */
public interface Touchable {

    /**
     * Marks whether the object has been worked on. The flag is read back through isTouched.
     */
    public void setTouched(boolean touched);
    
    public boolean isTouched();
    
}

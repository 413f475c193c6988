/*
 * Declares a single getter that returns an integer local id.
 */
package de.welberen.draco.common.feature;

public interface LocalIDable {
    
  public int getLocalId();

}

/*
 * Contract for stepping an index through the firmware types of a bundle.
 */
package de.welberen.draco.firmware;

public interface FirmwareBundleFeature {

  public boolean isFirmwareTypeBundle();
  
  public int firmwareTypeBundleSize();
  
  public void incrementFirmwareTypeBundleIndex();
  
  public void resetFirmwareTypeBundleIndex();
  
}

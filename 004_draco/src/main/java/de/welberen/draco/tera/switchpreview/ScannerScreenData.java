/*
 * A DataObject with the fixed id -2, distinct from ScannerData's -1, and a localized scanner
 * screen name. Both delete methods do nothing.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.data.DataObject;

public class ScannerScreenData implements DataObject {

  @Override
  public int getId() {
    return -2;
  }

  @Override
  public String getName() {
    return Bundle.ScannerScreenData_name();
  }

  @Override
  public void delete() {
  }

  @Override
  public void delete(boolean deleteOrder) {
  }
  
}

/*
 * A DataObject with the fixed id -1 and a localized scanner name from the bundle. Both delete
 * methods do nothing, so deleting it has no effect.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.data.DataObject;

public class ScannerData implements DataObject {

  @Override
  public void delete(boolean deleteOrder) {
  }

  @Override
  public int getId() {
    return -1;
  }

  @Override
  public String getName() {
    return Bundle.ScannerData_name();
  }

  @Override
  public void delete() {
  }

}

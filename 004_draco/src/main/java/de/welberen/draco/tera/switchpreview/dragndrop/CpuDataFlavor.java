/*
 * One shared DataFlavor whose representation class is CpuDevice; the drag-and-drop classes
 * advertise and test for it.
 */
package de.welberen.draco.tera.switchpreview.dragndrop;

import de.welberen.draco.tera.switchpreview.CpuDevice;

import java.awt.datatransfer.DataFlavor;

public final class CpuDataFlavor extends DataFlavor {

  public final static CpuDataFlavor CPU_DATA_FLAVOR = new CpuDataFlavor();

  private CpuDataFlavor() {
    super(CpuDevice.class, "CpuDevice");
  }
}

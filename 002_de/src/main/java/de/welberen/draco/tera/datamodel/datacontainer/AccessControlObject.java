package de.welberen.draco.tera.datamodel.datacontainer;

import de.welberen.draco.common.rollback.Threshold;

import java.util.Collection;

/**
 * Object with access control.
 */
public interface AccessControlObject {

  /**
   * Set video access to this object.
   * @param cpuData cpu
   * @param videoAccess video access
   */
  public void setVideoAccess(CpuData cpuData, boolean videoAccess);

  /**
   * Get state of video access.
   * @param cpuData cpu
   * @return state of video access
   */
  public boolean isVideoAccess(CpuData cpuData);
  
  /**
   * Set no access to this object.
   * @param cpuData cpu
   * @param noAccess no access
   */
  public void setNoAccess(CpuData cpuData, boolean noAccess);

  /**
   * Get state of no access.
   * @param cpuData cpu
   * @return state of no access
   */
  public boolean isNoAccess(CpuData cpuData);
  
  /**
   * Get list of full access CPUs.
   * @return CPUs
   */
  public Collection<CpuData> getFullAccessCpuDatas();

  /**
   * Get list of video access CPUs.
   * @return CPUs
   */
  public Collection<CpuData> getVideoAccessCpuDatas();

  /**
   * Get list of no access CPUs.
   * @return CPUs
   */
  public Collection<CpuData> getNoAccessCpuDatas();
  
  /**
   * Setzt den Schwellwert ab der eine Änderung dauerhaft ist.
   * @param threshold Schwellwert
   */
  public void setThreshold(Threshold threshold);

  /**
   * Get Schwellwert ab der eine Änderung dauerhaft ist.
   * @return threshold Schwellwert
   */
  public Threshold getThreshold();
  
  /**
   * Bits are packed 32 per int. Index 37 reads bit 5 of array[1]. The array needs at least idx /
   * 32 + 1 elements. The result is 0 or 1.
   */
  static int getBit(final int[] array, final int idx) {
    return (array[idx / Integer.SIZE] >> (idx % Integer.SIZE) & 1);
  }

  /**
   * Only the addressed bit changes and the other bits of that int are kept. Index 31 uses 1 << 31,
   * the sign bit.
   */
  static void setBit(final int[] array, final int idx, final boolean set) {
    if (set) {
      array[idx / Integer.SIZE] |= 1 << (idx % Integer.SIZE);
    } else {
      array[idx / Integer.SIZE] &= ~(1 << (idx % Integer.SIZE));
    }
  }

}

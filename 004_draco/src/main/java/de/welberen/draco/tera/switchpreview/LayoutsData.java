/*
 * Holds the switch preview settings: a version, preview and screen URLs, preview and screen device
 * ids, and a list of layouts, with change tracking inherited from DefaultCommitRollback. The
 * setters for the URLs and device ids, and addLayout and removeLayout, record the old and new
 * values under the PROPERTY_ constants with threshold UI_ALL, so they can be rolled back.
 * setVersion and setLayouts record nothing. The listener passed to the constructor is also
 * attached to each layout the object holds, so changes inside a layout reach that same listener.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.rollback.ChangedListener;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayoutsData extends DefaultCommitRollback {
  
  public final static String PROPERTY_BASE = "LayoutsData.";
  public final static String FIELD_VERSION = "Version";
  public final static String FIELD_PREVIEW_URL = "PreviewURL";
  public final static String PROPERTY_PREVIEW_URL = PROPERTY_BASE + FIELD_PREVIEW_URL;
  public final static String FIELD_SCREEN_URL = "ScreenURL";
  public final static String PROPERTY_SCREEN_URL = PROPERTY_BASE + FIELD_SCREEN_URL;
  public final static String FIELD_PREVIEW_DEVICE = "PreviewDevice";
  public final static String PROPERTY_PREVIEW_DEVICE = PROPERTY_BASE + FIELD_PREVIEW_DEVICE;
  public final static String FIELD_SCREEN_DEVICE = "ScreenDevice";
  public final static String PROPERTY_SCREEN_DEVICE = PROPERTY_BASE + FIELD_SCREEN_DEVICE;
  public final static String FIELD_LAYOUTS = "Layouts";
  public final static String PROPERTY_LAYOUTS = PROPERTY_BASE + FIELD_LAYOUTS;
  
  /**
   * Every new instance starts with this version. Only setVersion replaces it, and that change gets
   * no rollback entry.
   */
  private final static String CURRENT_VERSION = "1.1";
  private String version;
  private String previewUrl;
  private String screenUrl;
  private int previewDeviceId;
  private int screenDeviceId;
  private List<LayoutData> layouts;
  
  public LayoutsData(final ChangedListener changedListener) {
    // Starts as the shared immutable empty list. addLayout tests for this exact instance and swaps
    // in an ArrayList before the first add.
    layouts = Collections.emptyList();
    version = CURRENT_VERSION;
    previewUrl = "";
    screenUrl = "";
    previewDeviceId = -1;
    screenDeviceId = -1;
    addChangedListener(changedListener);
  }
  
  public String getVersion() {
    return version;
  }
  
  public void setVersion(String version) {
    this.version = version;
  }

  public String getPreviewUrl() {
    return previewUrl;
  }
  
  public void setPreviewUrl(String previewUrl) {
    // The old value is read before it is overwritten so the rollback entry can restore it.
    final String oldValue = this.previewUrl;
    this.previewUrl = previewUrl;
    addToRollBack(Threshold.UI_ALL, PROPERTY_PREVIEW_URL, oldValue, previewUrl);
  }
  
  public String getScreenUrl() {
    return screenUrl;
  }
  
  public void setScreenUrl(String screenUrl) {
    final String oldValue = this.screenUrl;
    this.screenUrl = screenUrl;
    addToRollBack(Threshold.UI_ALL, PROPERTY_SCREEN_URL, oldValue, screenUrl);
  }
  
  public int getPreviewDeviceId() {
    return previewDeviceId;
  }
  
  public void setPreviewDeviceId(int previewDeviceId) {
    final int oldValue = this.previewDeviceId;
    this.previewDeviceId = previewDeviceId;
    // For example, going from the starting -1 to 3 records old -1 and new 3 under
    // PROPERTY_PREVIEW_DEVICE.
    addToRollBack(Threshold.UI_ALL, PROPERTY_PREVIEW_DEVICE, oldValue, previewDeviceId);
  }
  
  public int getScreenDeviceId() {
    return screenDeviceId;
  }
  
  public void setScreenDeviceId(int screenDeviceId) {
    final int oldValue = this.screenDeviceId;
    this.screenDeviceId = screenDeviceId;
    addToRollBack(Threshold.UI_ALL, PROPERTY_SCREEN_DEVICE, oldValue, screenDeviceId);
  }
  
  public List<LayoutData> getLayouts() {
    return layouts;
  }

  /**
   * Uses the given list as is, without copying it and without a rollback entry. addLayout and
   * removeLayout then change this same list, so it must be modifiable unless it is the shared
   * empty list.
   */
  public void setLayouts(List<LayoutData> layouts) {
    this.layouts = layouts;
    ChangedListener cl = getChangedListener();
    for (CommitRollback commitRollback : layouts) {
      // Null entries are skipped, so the list may hold nulls.
      if(null != commitRollback) {
        // Removing before adding means a layout that already carries the listener ends up with it
        // once, not twice.
        commitRollback.removeChangedListener(cl);
        commitRollback.addChangedListener(cl);
      }
    }
  }

  public void addLayout(LayoutData layoutData) {
    // This is an identity check against the shared empty list. Any other list, including an empty
    // one set through setLayouts, is used as is.
    if (layouts == Collections.EMPTY_LIST) {
      layouts = new ArrayList<>();
    }
    ChangedListener cl = getChangedListener();
    layoutData.removeChangedListener(cl);
    layoutData.addChangedListener(cl);
    layouts.add(layoutData);
    // The entry records the new position with old value null. For example, adding to a list of two
    // layouts records index 2.
    addToRollBack(Threshold.UI_ALL, PROPERTY_LAYOUTS, null, layoutData, layouts.size() - 1);
  }

  public void removeLayout(LayoutData layoutData) {
    // The index is taken before removal so a rollback can put the layout back at its old place. If
    // the layout is absent, indexOf gives -1 and remove changes nothing, but an entry is still
    // recorded.
    final int index = layouts.indexOf(layoutData);
    layouts.remove(layoutData);
    // After this, later changes to the removed layout are no longer reported to this object's
    // listener.
    layoutData.removeChangedListener(getChangedListener());
    addToRollBack(Threshold.UI_ALL, PROPERTY_LAYOUTS, layoutData, null, index);
  }
}

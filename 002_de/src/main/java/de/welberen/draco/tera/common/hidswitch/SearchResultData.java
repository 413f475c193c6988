/*
 * Plain mutable holder for one search hit. All three values are null until their setters run.
 * toString returns only the drive path, so any component that shows the object through toString
 * displays the path.
 */
package de.welberen.draco.tera.common.hidswitch;

/**
 * One drive found by the search for a switch's boot files: its path, the name shown for it and the
 * description of its file system.
 */
public class SearchResultData {

    private String drive;
    private String displayName;
    private String description;

    public String getDrive() {
        return drive;
    }

    public void setDrive(String drive) {
        this.drive = drive;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        // Returns null if setDrive was never called.
        return drive;
    }
}

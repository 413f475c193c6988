/*
 * Holds one row of update information as immutable values: three level numbers, a name and type,
 * and the current and update versions with their dates. All fields are set once in the constructor
 * and only read through getters. toString combines the levels, name and current version and date,
 * leaving out type and the update fields.
 */
package de.welberen.draco.tera.firmware.matrix.standard;

import org.joda.time.LocalDate;

public class UpdateItem {

    private final int level1;
    private final int level2;
    private final int level3;
    private final String name;
    private final String type;
    private final LocalDate currentDate;
    private final String currentVersion;
    private final LocalDate updateDate;
    private final String updateVersion;

    /**
     * The versions and dates are passed interleaved, each version followed by its date, while the
     * fields are declared with the dates first.
     */
    public UpdateItem(int level1, int level2, int level3, String name, String type, String currentVersion, LocalDate currentDate, String updateVersion, LocalDate updateDate) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.name = name;
        this.type = type;
        this.currentVersion = currentVersion;
        this.currentDate = currentDate;
        this.updateVersion = updateVersion;
        this.updateDate = updateDate;
    }

    public int getLevel1() {
        return level1;
    }

    public int getLevel2() {
        return level2;
    }

    public int getLevel3() {
        return level3;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public LocalDate getCurrentDate() {
        return currentDate;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public LocalDate getUpdateDate() {
        return updateDate;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    @Override
    public String toString() {
        // Levels 1, 0 and 3 give a 1_0_3 prefix, followed by name, current version and current
        // date; currentDate must be non-null here because toString is called on it.
        return String.format("%d_%d_%d %s %s %s", level1, level2, level3, name, currentVersion, currentDate.toString());
    }
}

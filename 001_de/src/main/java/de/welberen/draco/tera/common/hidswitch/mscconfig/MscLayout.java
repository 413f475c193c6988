/*
 * Lists the layout modes, each with a localized display name and a numeric id that is written to
 * and read from the configuration file's MODE entry. The ids do not follow declaration order:
 * BLOCK is 2 and VERTICAL is 3.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;

public enum MscLayout implements Nameable, IDable {
    HORIZONTAL(1, Bundle.MscConfigWizardPanel_mode_horizontal()), // Horizontal
    VERTICAL(3, Bundle.MscConfigWizardPanel_mode_vertical()), // Vertical
    BLOCK(2, Bundle.MscConfigWizardPanel_mode_block()), // Block
    FREE(4, Bundle.MscConfigWizardPanel_mode_free()); // irregular
    
    private final int id;
    private final String name;
    
    private MscLayout(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getId() {
        return id;
    }
    
    /**
     * Looks up a layout by id with a linear search. For example, 2 yields BLOCK, while an id
     * outside 1 to 4, such as 0, throws IllegalArgumentException instead of returning null.
     */
    public static MscLayout valueOf(int id) {
        for (MscLayout layout : values()) {
            if (layout.getId() == id) {
                return layout;
            }
        }
        throw new IllegalArgumentException(String.format("ID(%d) out of Range", id));
    }
}

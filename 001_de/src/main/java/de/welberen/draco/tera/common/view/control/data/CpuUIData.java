/*
 * Adds a CPU identifier and fill colour to the shared bounds model; each setter captures the old
 * value, assigns the new one, then passes both to addToRollBack under a "CpuUIData."-prefixed key.
 */
package de.welberen.draco.tera.common.view.control.data;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.designer.ObjectRect;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * CPU element with a default size of 210x20 at (-1,-1) and a white background. Besides its
 * bounds, cpuId and background are tracked for rollback.
 */
public class CpuUIData extends AbstractUIData implements ObjectRect {
    
    public static final String NAME = "CpuUIData";
    public static final String PROPERTY_BASE = NAME + ".";
    
    public static final String FIELD_CPUID = "CpuId";
    public static final String PROPERTY_CPUID = PROPERTY_BASE + FIELD_CPUID;
    public static final String FIELD_BACKGROUND = "Background";
    public static final String PROPERTY_BACKGROUND = PROPERTY_BASE + FIELD_BACKGROUND;

    private final static int DEFAULT_WIDTH = 210;
    private final static int DEFAULT_HEIGHT = 20;

    /**
     * Defaults to 0 until setCpuId is called.
     */
    private int cpuId;
    /**
     * The initial white is assigned directly, so it creates no rollback entry.
     */
    private Color background = Color.WHITE;

    public CpuUIData() {
        // The default size is applied only here; the inherited bounds setters can change it
        // afterwards.
        super(new Rectangle(-1, -1, DEFAULT_WIDTH, DEFAULT_HEIGHT));
    }

    public int getCpuId() {
        return cpuId;
    }

    public void setCpuId(int cpuId) {
        final int oldValue = this.cpuId;
        this.cpuId = cpuId;
        addToRollBack(Threshold.ALL, PROPERTY_CPUID, oldValue, cpuId);
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(final Color background) {
        final Color oldValue = this.background;
        this.background = background;
        addToRollBack(Threshold.ALL, PROPERTY_BACKGROUND, oldValue, background);
    }
}

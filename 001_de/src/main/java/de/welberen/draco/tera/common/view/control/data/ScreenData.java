/*
 * Describes one screen placed in the designer: a rectangle from the superclass plus ratio, title
 * position, orientation and a numeric id. Each setter keeps the previous value and records old and
 * new values under its property key, so the change can be rolled back. Ratio and TitlePosition
 * each pair a numeric id with a localized name from Bundle, and Ratio also yields its
 * width-to-height quotient.
 */
package de.welberen.draco.tera.common.view.control.data;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.designer.ObjectRect;
import de.welberen.draco.components.designer.Orientation;

import java.awt.Rectangle;

public class ScreenData extends AbstractUIData implements ObjectRect {

    /**
     * enum for Ratio of the selected screen
     */
    public enum Ratio implements IDable, Nameable {
        R16_9(0, Bundle.ScreenData_Ratio_R16_9(), 16, 9),
        R16_10(1, Bundle.ScreenData_Ratio_R16_10(), 16, 10),
        R21_9(2, Bundle.ScreenData_Ratio_R21_9(), 21, 9),
        R4_3(3, Bundle.ScreenData_Ratio_R4_3(), 4, 3),
        R5_4(4, Bundle.ScreenData_Ratio_R5_4(), 5, 4);

        private final int id;
        private final String name;

        private final int xRatio;
        private final int yRatio;

        /**
         * The two ratio parts stay whole numbers; getValue turns them into a quotient only when
         * asked.
         */
        Ratio(int id, String name, int xRatio, int yRatio) {
            this.id = id;
            this.name = name;
            this.xRatio = xRatio;
            this.yRatio = yRatio;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }


        public double getValue() {
            // Multiplying by 1f forces floating-point division: R16_9 gives 16 / 9.0 ≈ 1.778,
            // where integer division would give 1.
            return xRatio / (yRatio * 1f);
        }

    }

    /**
     * enum for Position of the title in the GUI
     */
    public enum TitlePosition implements IDable, Nameable {
        /**
         * The ids are 1, 3, 5 and 7 rather than consecutive, so code matching on getId must use
         * these values.
         */
        TOP(1, Bundle.ScreenData_TitlePosition_Top()),
        RIGHT(3, Bundle.ScreenData_TitlePosition_Right()),
        BOTTOM(5, Bundle.ScreenData_TitlePosition_Bottom()),
        LEFT(7, Bundle.ScreenData_TitlePosition_Left());

        private final int id;
        private final String name;
        TitlePosition(int id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }


    }

    public final static String NAME = "Screen";

    // Properties
    public final static String PROPERTY_BASE = "ScreenData."; //NOI18N
    public final static String FIELD_RATIO = "Ratio"; //NOI18N
    public final static String PROPERTY_RATIO = PROPERTY_BASE + FIELD_RATIO; //NOI18N
    public final static String FIELD_TITLEPOSITION = "TitlePosition"; //NOI18N
    public final static String PROPERTY_TITLEPOSITION = PROPERTY_BASE + FIELD_TITLEPOSITION; //NOI18N
    public final static String FIELD_ORIENTATION = "Orientation"; //NOI18N
    public final static String PROPERTY_ORIENTATION = PROPERTY_BASE + FIELD_ORIENTATION; //NOI18N
    /**
     * The field key is "ConId", so the property key becomes "ScreenData.ConId" even though the
     * accessors say extender id.
     */
    public final static String FIELD_EXTENDERID = "ConId"; //NOI18N
    public final static String PROPERTY_EXTENDERID = PROPERTY_BASE + FIELD_EXTENDERID; //NOI18N

    /**
     * Width and height, in the same units as the designer rectangle, of a newly created screen.
     */
    private final static int DEFAULT_SIZE = 140;

    private TitlePosition titlePosition;

    private Ratio ratio;

    private Orientation orientation;

    private int extenderId;

    public ScreenData() {
        // New screens start as a 140 by 140 rectangle at -1, -1, with the defaults below for
        // title, ratio and orientation.
        super(new Rectangle(-1, -1, DEFAULT_SIZE, DEFAULT_SIZE));
        this.titlePosition = TitlePosition.TOP;
        this.ratio = Ratio.R16_9;
        this.orientation = Orientation.HORIZONTAL;
    }

    public TitlePosition getTitlePosition() {
        return titlePosition;
    }

    /**
     * These setters record at Threshold.ALL, while LayoutsData records list changes at
     * Threshold.UI_ALL.
     */
    public void setTitlePosition(TitlePosition titlePosition) {
        final TitlePosition oldValue = this.titlePosition;
        this.titlePosition = titlePosition;
        addToRollBack(Threshold.ALL, PROPERTY_TITLEPOSITION, oldValue, titlePosition);
    }

    public Ratio getRatio() {
        return ratio;
    }

    public void setRatio(Ratio ratio) {
        final Ratio oldValue = this.ratio;
        this.ratio = ratio;
        addToRollBack(Threshold.ALL, PROPERTY_RATIO, oldValue, ratio);
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        final Orientation oldValue = this.orientation;
        this.orientation = orientation;
        addToRollBack(Threshold.ALL, PROPERTY_ORIENTATION, oldValue, orientation);
    }

    public int getExtenderId() {
        return extenderId;
    }

    public void setExtenderId(int extenderId) {
        // The old id is kept before overwriting so the rollback step can restore it; a new screen
        // starts at 0.
        final int oldValue = this.extenderId;
        this.extenderId = extenderId;
        addToRollBack(Threshold.ALL, PROPERTY_EXTENDERID, oldValue, extenderId);
    }

}

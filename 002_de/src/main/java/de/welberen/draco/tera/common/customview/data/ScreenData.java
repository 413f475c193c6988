/*
 * Holds the editable state of one screen in a custom view layout: its rectangle, title position,
 * aspect ratio, orientation and an int conId. Only the rectangle setters record history. setRect
 * copies the old bounds and passes old and new to addToRollBack under Threshold.ALL, and setX,
 * setY, setWidth and setHeight call it with the other three values kept. The nested enums pair a
 * numeric id with a localized name from Bundle, and Ratio also carries the two sides of its aspect
 * ratio.
 */
package de.welberen.draco.tera.common.customview.data;

import de.welberen.draco.components.designer.ObjectRect;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.designer.Orientation;

import java.awt.Rectangle;

public class ScreenData extends DefaultCommitRollback implements ObjectRect {

    public static final String NAME = "Screen";
    public static final String PROPERTY_BASE = "ScreenData.";
    public static final String FIELD_RECT = "Rect";
    public static final String PROPERTY_RECT = PROPERTY_BASE + FIELD_RECT;
    public static final String FIELD_RATIO = "Ratio";
    public static final String PROPERTY_RATIO = PROPERTY_BASE + FIELD_RATIO;
    public static final String FIELD_TITLEPOSITION = "TitlePosition";
    public static final String PROPERTY_TITLEPOSITION = PROPERTY_BASE + FIELD_TITLEPOSITION;
    public static final String FIELD_ORIENTATION = "Orientation";
    /**
     * Written out as a literal, but equal to PROPERTY_BASE plus FIELD_ORIENTATION.
     */
    public static final String PROPERTY_ORIENTATION = "ScreenData.Orientation";
    public static final String FIELD_CONID = "ConId";
    public static final String PROPERTY_CONID = PROPERTY_BASE + FIELD_CONID;
    
    public enum TitlePosition implements IDable, Nameable {
        /**
         * The ids step by two: 1, 3, 5 and 7 for top, right, bottom and left.
         */
        TOP(1, Bundle.ScreenData_TitlePosition_Top()),
        RIGHT(3, Bundle.ScreenData_TitlePosition_Right()),
        BOTTOM(5, Bundle.ScreenData_TitlePosition_Bottom()),
        LEFT(7, Bundle.ScreenData_TitlePosition_Left());

        private final int id;
        private final String name;

        private TitlePosition(int id, String name) {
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
    
    public enum Ratio implements IDable, Nameable {
        /**
         * The ids run from 0 to 4 in declaration order, which matches ordinal().
         */
        R16_9(0, Bundle.ScreenData_Ratio_R16_9(), 16, 9),
        R16_10(1, Bundle.ScreenData_Ratio_R16_10(), 16, 10),
        R21_9(2, Bundle.ScreenData_Ratio_R21_9(), 21, 9),
        R4_3(3, Bundle.ScreenData_Ratio_R4_3(), 4, 3),
        R5_4(4, Bundle.ScreenData_Ratio_R5_4(), 5, 4);

        private final int id;
        private final String name;
        private final int xRatio;
        private final int yRatio;

        private Ratio(int id, String name, int xRatio, int yRatio) {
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
            // The 1.0F factor forces floating-point division instead of integer division; for
            // R16_9, 16 / 9.0 gives about 1.778, and for R4_3 about 1.333. The quotient is
            // computed in float and then widened to double.
            return xRatio / (1.0F * yRatio);
        }

        public int getXRatio() {
            return xRatio;
        }

        public int getYRatio() {
            return yRatio;
        }
    }

    /**
     * Used for all four values of a new screen's rectangle.
     */
    private static final int DEFAULT_SIZE = 150;

    private final Rectangle rect;
    private TitlePosition titlePosition;
    private Ratio ratio;
    private Orientation orientation;
    private int conId;

    {
        // A new screen is a 150 by 150 box at 150,150, with the title on top, a 16:9 ratio and
        // horizontal orientation; conId stays 0.
        this.rect = new Rectangle(DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_SIZE, DEFAULT_SIZE);
        this.titlePosition = TitlePosition.TOP;
        this.ratio = Ratio.R16_9;
        this.orientation = Orientation.HORIZONTAL;
    }

    @Override
    public void setRect(int x, int y, int width, int height) {
        // The rectangle is changed in place, so the clone keeps the old bounds for the rollback
        // entry.
        final Rectangle oldRect = (Rectangle) rect.clone();
        rect.setRect(x, y, width, height);
        addToRollBack(Threshold.ALL, PROPERTY_RECT, oldRect, rect);
    }

    @Override
    public Rectangle getRect() {
        return rect;
    }

    @Override
    public int getX() {
        return rect.x;
    }

    @Override
    public void setX(int x) {
        setRect(x, rect.y, rect.width, rect.height);
    }

    @Override
    public int getY() {
        return rect.y;
    }

    @Override
    public void setY(int y) {
        setRect(rect.x, y, rect.width, rect.height);
    }

    @Override
    public int getHeight() {
        return rect.height;
    }

    @Override
    public void setHeight(int height) {
        setRect(rect.x, rect.y, rect.width, height);
    }

    @Override
    public int getWidth() {
        return rect.width;
    }

    @Override
    public void setWidth(int width) {
        setRect(rect.x, rect.y, width, rect.height);
    }

    public TitlePosition getTitlePosition() {
        return titlePosition;
    }

    public void setTitlePosition(TitlePosition titlePosition) {
        // Like the ratio, orientation and conId setters, this stores the value without calling
        // addToRollBack.
        this.titlePosition = titlePosition;
    }

    public Ratio getRatio() {
        return ratio;
    }

    public void setRatio(Ratio ratio) {
        this.ratio = ratio;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public int getConId() {
        return conId;
    }

    public void setConId(int conId) {
        this.conId = conId;
    }
}

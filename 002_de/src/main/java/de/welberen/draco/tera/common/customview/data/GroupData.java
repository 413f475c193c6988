/*
 * Holds the editable state of one group box in a custom view layout: a rectangle, background and
 * foreground colors, a title, a highlight flag and optional text attributes. Each setter that
 * records history first keeps the old value, then stores the new one. It passes both values to
 * addToRollBack under Threshold.ALL, with a key built from PROPERTY_BASE and a field name, such as
 * GroupData.Rect. The single-coordinate setters all go through setRect, so a move or resize is
 * logged as one whole-rectangle change. LayoutData registers its listener on each group added to
 * it.
 */
package de.welberen.draco.tera.common.customview.data;

import de.welberen.draco.components.designer.ObjectRect;

import de.welberen.draco.common.rollback.DefaultCommitRollback;
import de.welberen.draco.common.rollback.Threshold;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.Map;

public class GroupData extends DefaultCommitRollback implements ObjectRect {

    public static final String NAME = "Group";
    public static final String PROPERTY_BASE = "GroupData.";
    public static final String FIELD_RECT = "Rect";
    public static final String PROPERTY_RECT = PROPERTY_BASE + FIELD_RECT;
    public static final String FIELD_BGCOLOR = "Background";
    public static final String PROPERTY_BGCOLOR = PROPERTY_BASE + FIELD_BGCOLOR;
    public static final String FIELD_FGCOLOR = "Foreground";
    public static final String PROPERTY_FGCOLOR = PROPERTY_BASE + FIELD_FGCOLOR;
    public static final String FIELD_TITLE = "Title";
    public static final String PROPERTY_TITLE = PROPERTY_BASE + FIELD_TITLE;
    public static final String FIELD_TITLE_HIGHLIGHTED = "TitleHighlighted";
    public static final String FIELD_TEXTATTRIBUTES = "TextAttributes";
    public static final String PROPERTY_TEXTATTRIBUTES = PROPERTY_BASE + FIELD_TEXTATTRIBUTES;
    
    private final Rectangle rect;
    private Color background;
    private Color foreground;
    private String title;
    private Map<TextAttribute, ?> textAttributes;
    private boolean titleHighlighted;

    {
        this.rect = new Rectangle(10, 10, 100, 100);
        this.background = Color.LIGHT_GRAY;
        this.foreground = Color.WHITE;
        this.title = Bundle.GroupData_default();
        this.titleHighlighted = true;
    }

    @Override
    public void setRect(int x, int y, int width, int height) {
        // The rectangle is changed in place, so the old bounds must be copied first; without the
        // clone, the old and new values passed on would be the same object.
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

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        final Color oldBackground = this.background;
        this.background = background;
        addToRollBack(Threshold.ALL, PROPERTY_BGCOLOR, oldBackground, background);
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        final Color oldForeground = this.foreground;
        this.foreground = foreground;
        addToRollBack(Threshold.ALL, PROPERTY_FGCOLOR, oldForeground, foreground);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        final String oldTitle = this.title;
        this.title = title;
        addToRollBack(Threshold.ALL, PROPERTY_TITLE, oldTitle, title);
    }

    public boolean isTitleHighlighted() {
        return this.titleHighlighted;
    }

    /**
     * Unlike the other setters, this one stores the flag without calling addToRollBack.
     */
    public void setTitleHighlighted(boolean highlighted) {
        this.titleHighlighted = highlighted;
    }

    public Map<TextAttribute, ?> getTextAttributes() {
        return textAttributes;
    }

    public void setTextAttributes(Map<TextAttribute, ?> textAttributes) {
        final Map<TextAttribute, ?> oldTextAttributes = this.textAttributes;
        this.textAttributes = textAttributes;
        addToRollBack(Threshold.ALL, PROPERTY_TEXTATTRIBUTES, oldTextAttributes, this.textAttributes);
    }

}

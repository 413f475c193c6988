/*
 * Describes a titled group box: background and foreground colours, a title, whether that title is
 * highlighted and optional font attributes, on top of the shared bounds. Each setter captures the
 * old value, assigns, then passes both to addToRollBack under a "GroupData." key; this prefix is
 * built separately from NAME, which is just "Group".
 */
package de.welberen.draco.tera.common.view.control.data;

import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.designer.ObjectRect;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.Map;

public class GroupData extends AbstractUIData implements ObjectRect {
    
    public static final String NAME = "Group";
    public static final String PROPERTY_BASE = "GroupData.";
    
    public static final String FIELD_BGCOLOR = "Background";
    public static final String PROPERTY_BGCOLOR = PROPERTY_BASE + FIELD_BGCOLOR;
    public static final String FIELD_FGCOLOR = "Foreground";
    public static final String PROPERTY_FGCOLOR = PROPERTY_BASE + FIELD_FGCOLOR;
    public static final String FIELD_TITLE = "Title";
    public static final String PROPERTY_TITLE = PROPERTY_BASE + FIELD_TITLE;
    public static final String FIELD_TITLE_HIGHLIGHTED = "TitleHighlighted";
    public static final String PROPERTY_TITLE_HIGHLIGHTED = PROPERTY_BASE + FIELD_TITLE_HIGHLIGHTED;
    public static final String FIELD_TEXTATTRIBUTES = "TextAttributes";
    public static final String PROPERTY_TEXTATTRIBUTES = PROPERTY_BASE + FIELD_TEXTATTRIBUTES;

    private Color background;
    private Color foreground;
    private String title;
    /**
     * Null until setTextAttributes is called; the values may be of any type, as in java.awt.Font
     * attribute maps.
     */
    private Map<TextAttribute, ?> textAttributes;
    private boolean titleHighlighted;
    
    public GroupData() {
        // Defaults are assigned straight to the fields, so a new group starts with a 100x100 box,
        // light gray fill, white text, the localized default title and highlighting on, and none
        // of it creates a rollback entry.
        super(new Rectangle(-1, -1, 100, 100));
        this.background = Color.LIGHT_GRAY;
        this.foreground = Color.WHITE;
        this.title = Bundle.GroupData_default();
        this.titleHighlighted = true;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(final Color background) {
        final Color oldValue = this.background;
        this.background = background;
        addToRollBack(Threshold.ALL, PROPERTY_BGCOLOR, oldValue, background);
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(final Color foreground) {
        final Color oldValue = this.foreground;
        this.foreground = foreground;
        addToRollBack(Threshold.ALL, PROPERTY_FGCOLOR, oldValue, foreground);
    }
    
    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        final String oldValue = this.title;
        this.title = title;
        addToRollBack(Threshold.ALL, PROPERTY_TITLE, oldValue, title);
    }

    public boolean isTitleHighlighted() {
        return titleHighlighted;
    }

    public void setTitleHighlighted(boolean titleHighlighted) {
        final boolean oldValue = this.titleHighlighted;
        this.titleHighlighted = titleHighlighted;
        addToRollBack(Threshold.ALL, PROPERTY_TITLE_HIGHLIGHTED, oldValue, titleHighlighted);
    }

    public Map<TextAttribute, ?> getTextAttributes() {
        return textAttributes;
    }

    public void setTextAttributes(final Map<TextAttribute, ?> textAttributes) {
        final Map<TextAttribute, ?> oldValue = this.textAttributes;
        // The map is stored by reference, so later changes made to it directly bypass
        // addToRollBack, and the old value handed over is the previous map object itself.
        this.textAttributes = textAttributes;
        addToRollBack(Threshold.ALL, PROPERTY_TEXTATTRIBUTES, oldValue, textAttributes);
    }
}

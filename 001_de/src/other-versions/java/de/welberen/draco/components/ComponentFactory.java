/*
 * Static builders that wrap one input widget in a ComponentPanel labelled from a ResourceBundle,
 * plus plain layout helpers for separators, spacers, titled bands and form grid constraints. Short
 * overloads fill in defaults and delegate to a fuller one; a label width of -1 lets the panel size
 * its label from a placeholder string. Most builders fix the widget's width with an anonymous
 * subclass that overrides getPreferredSize, keeping the superclass height. They then pass 0 as the
 * panel's component width, which becomes zero grid padding. The number-field builders build a text
 * field first and then replace its Document with one from NumberDocumentGenerator.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.text.document.NumberDocumentGenerator;
import de.welberen.draco.common.transform.ObjectTransformer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Only static builders and a private constructor, so the class is never instantiated.
 */
public final class ComponentFactory {

    private ComponentFactory() {
    }

    /**
     * The generated Document replaces the field's original one, so the number document's input
     * handling applies to everything typed afterwards.
     */
    public static ComponentPanel<TextField> createNfComponent(final ResourceBundle bundle, final String label) {
        ComponentPanel<TextField> panel = createTfComponent(bundle, label);
        Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);

        return panel;
    }

    /**
     * Label width -1 keeps the placeholder-based label width while the field width is fixed.
     */
    public static ComponentPanel<TextField> createNfComponent(final ResourceBundle bundle, final String label, final int componentWidth) {
        ComponentPanel<TextField> panel = createTfComponent(bundle, label, -1, componentWidth);
        Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);

        return panel;
    }

    public static ComponentPanel<TextField> createNfComponent(final ResourceBundle bundle, final String label, final int labelWidth, final int componentWidth) {
        ComponentPanel<TextField> panel = createTfComponent(bundle, label, labelWidth, componentWidth);
        Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);

        return panel;
    }

    public static ComponentPanel<TextField> createTfComponent(final ResourceBundle bundle, final String label) {
        return new ComponentPanel<>(bundle, label, new TextField(10));
    }

    public static ComponentPanel<TextField> createTfComponent(final ResourceBundle bundle, final String label, final int labelWidth, final int componentWidth) {
        // Preferred and minimum width are both forced to componentWidth. GridBagLayout falls back
        // to minimum sizes when space is short, so the width holds in that case too.
        TextField tf = new TextField() {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }

            @Override
            public Dimension getMinimumSize() {
                Dimension dim = super.getMinimumSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        // A component width of 0 becomes ipadx 0 in ComponentPanel, so the width comes from the
        // overrides alone; the -1 default would add 140 pixels.
        return new ComponentPanel<>(bundle, label, tf, labelWidth, 0);
    }

    /**
     * Defaults showPasswordDialog to true.
     */
    public static ComponentPanel<PasswordField> createPfComponent(final ResourceBundle bundle, final String label, final int labelWidth, final int componentWidth) {
        return createPfComponent(bundle, label, true, labelWidth, componentWidth);
    }

    public static ComponentPanel<PasswordField> createPfComponent(final ResourceBundle bundle, final String label, boolean showPasswordDialog, final int labelWidth, final int componentWidth) {
        // Only the preferred width is fixed here; the minimum size stays the superclass's.
        PasswordField pf = new PasswordField(showPasswordDialog) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        ComponentPanel<PasswordField> pnlTf = new ComponentPanel<>(bundle, label, pf, labelWidth, 0);
        return pnlTf;

    }

    /**
     * Defaults: label width -1 (placeholder-based) and a 100-pixel spinner.
     */
    public static ComponentPanel<NumberSpinner> createSpinnerComponent(final ResourceBundle bundle, final String label, int value, int min, int max, int step) {
        return createSpinnerComponent(bundle, label, value, min, max, step, -1, 100);
    }

    public static ComponentPanel<NumberSpinner> createSpinnerComponent(final ResourceBundle bundle, final String label, int value, int min, int max, int step, final int labelWidth, final int componentWidth) {
        // The spinner's preferred width is pinned to componentWidth; the value and bounds are
        // handed to NumberSpinner unchanged.
        NumberSpinner spinner = new NumberSpinner(value, min, max, step) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        return new ComponentPanel<>(bundle, label, spinner, labelWidth, 0);
    }

    public static ComponentPanel<ComboBox> createComboBoxComponent(final ResourceBundle bundle, final String label, final int labelWidth, final int componentWidth) {
        // Same width-pinning pattern as the other builders, applied to a plain combo box.
        ComboBox comboBox = new ComboBox() {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        return new ComponentPanel<>(bundle, label, comboBox, labelWidth, 0);
    }

    public static ComponentPanel<FilterableComboBox> createFilterableComboBoxComponent(final ResourceBundle bundle, final String label, final ObjectTransformer objectTransformer,
            final int labelWidth, final int componentWidth) {
        // The objectTransformer goes straight to the combo box constructor; the width is pinned as
        // above.
        FilterableComboBox comboBox = new FilterableComboBox(objectTransformer) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        return new ComponentPanel<>(bundle, label, comboBox, labelWidth, 0);
    }

    public static ComponentPanel<TableComboBox> createTableComboBoxComponent(final ResourceBundle bundle, final String label, final ObjectTransformer objectTransformer,
            final int labelWidth, final int componentWidth) {
        // Same as the filterable variant, but for a TableComboBox.
        TableComboBox comboBox = new TableComboBox(objectTransformer) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        return new ComponentPanel<>(bundle, label, comboBox, labelWidth, 0);
    }

    /**
     * A component width of 2 gives the check box 2 pixels of grid padding instead of the 140-pixel
     * default.
     */
    public static ComponentPanel<CheckBox> createCkbComponent(final ResourceBundle bundle, final String label) {
        return new ComponentPanel<>(bundle, label, new CheckBox(), -1, 2);
    }

    public static ComponentPanel<CheckBox> createCkbComponent(final ResourceBundle bundle, final String label, final int labelWidth) {
        return new ComponentPanel<>(bundle, label, new CheckBox(), labelWidth, 2);
    }

    public static ComponentPanel<CheckBox> createRightLabeledCkbComponent(final ResourceBundle bundle, final String label) {
        // The check box shows its own text from the bundle, and label width 0 collapses the
        // panel's name label, so the text appears right of the box. A missing key throws
        // MissingResourceException, and a null bundle fails here, unlike in ComponentPanel.
        return new ComponentPanel<>(bundle, label, new CheckBox(bundle.getString(label)), 0, 2);
    }

    public static ComponentPanel<TextArea> createTaComponent(final ResourceBundle bundle, final String label) {
        // Defaults: placeholder label width and a text area of 100 by 60 pixels.
        return createTaComponent(bundle, label, -1, 100, 60);
    }

    public static ComponentPanel<TextArea> createTaComponent(final ResourceBundle bundle, final String label, final int labelWidth, final int componentWidth, final int componentHeight) {
        // The 3x10 size is replaced by the preferred size set below. Passing -1 adds the panel's
        // 140-pixel padding on top of the preferred width, so the default area lays out at 240
        // pixels wide.
        TextArea ta = new TextArea(3, 10);
        ta.setLineWrap(true);
        ComponentPanel<TextArea> panel = new ComponentPanel<>(bundle, label, ta, labelWidth, -1);
        panel.getComponent().setPreferredSize(new Dimension(componentWidth, componentHeight));
        return panel;
    }

    public static ComponentPanel<IPTextField> createIpTfComponent(final ResourceBundle bundle, final String label) {
        return createIpTfComponent(bundle, label, -1);
    }

    public static ComponentPanel<IPTextField> createIpTfComponent(final ResourceBundle bundle, final String label, final int labelWidth) {
        // The info label is hidden, and turning info off stops item events from showing it again.
        ComponentPanel<IPTextField> panel = new ComponentPanel<>(bundle, label, new IPTextField(), labelWidth, -1);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    public static ComponentPanel<ForegroundBackgroundColorChooser> createFBColorChooserComponent(final ResourceBundle bundle, final String label) {
        return createFBColorChooserComponent(bundle, label, -1);
    }

    /**
     * Passing -1 as the component width gives the chooser the 140-pixel default padding.
     */
    public static ComponentPanel<ForegroundBackgroundColorChooser> createFBColorChooserComponent(final ResourceBundle bundle, final String label, final int labelWidth) {
        ComponentPanel<ForegroundBackgroundColorChooser> panel = new ComponentPanel<>(bundle, label, new ForegroundBackgroundColorChooser(), labelWidth, -1);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    public static ComponentPanel<ForegroundBackgroundColorChooser> createFBColorChooserComponent(final ResourceBundle bundle, final String label, final int labelWidth,
            final int componentWidth) {
        // Unlike the other builders, the chooser's width goes to ComponentPanel as grid padding,
        // not through a size override.
        ComponentPanel<ForegroundBackgroundColorChooser> panel = new ComponentPanel<>(bundle, label, new ForegroundBackgroundColorChooser(), labelWidth, componentWidth);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    /**
     * With a null component the panel adds only its labels and skips the component cell; the
     * IPTextField type argument only satisfies the generic bound.
     */
    public static ComponentPanel createLabel(final ResourceBundle bundle, final String label) {
        ComponentPanel<IPTextField> panel = new ComponentPanel<>(bundle, label, null);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    /**
     * The separator stretches across the whole width (weightx 1, horizontal fill), with 10 pixels
     * of inset on the left and 5 on the right.
     */
    public static JPanel createSeparator() {
        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0)
                .weightx(1.0)
                .anchor(GridBagConstraints.WEST)
                .fill(GridBagConstraints.HORIZONTAL)
                .insets(new Insets(0, 10, 0, 5));

        panel.add(new JSeparator(), gbcb.build());

        return panel;
    }

    /**
     * Minimum, preferred and maximum are identical, so the layout keeps the spacer exactly width
     * by 5 pixels; the single space gives the label non-empty text.
     */
    public static JLabel createSpacer(final int width) {
        final JLabel spacer = new JLabel(" ");
        spacer.setPreferredSize(new Dimension(width, 5));
        spacer.setMinimumSize(new Dimension(width, 5));
        spacer.setMaximumSize(new Dimension(width, 5));

        return spacer;
    }

    public static JPanel createTitledSeparator(final String text) {
        return createTitledSeparator(text, false);
    }

    public static JPanel createTitledSeparator(final String text, final boolean topMargin) {
        // Defaults: no top margin, the UIManager font "PanelFontNormal" and a mid-grey foreground.
        return createTitledSeparator(text, UIManager.getFont("PanelFontNormal"), new Color(100, 100, 100), topMargin);
    }

    public static JPanel createTitledSeparator(final String text, final Font font, final Color foreground, final boolean topMargin) {
        // The default band background is a light grey, 210 in each channel.
        return createTitledSeparator(text, font, foreground, new Color(210, 210, 210), topMargin);
    }

    /**
     * An outer BorderLayout panel adds an optional 13-pixel top gap around an inner GridBag panel.
     * The inner panel carries the background colour and a bold label that stretches across the
     * full width.
     */
    public static JPanel createTitledSeparator(final String text, final Font font, final Color foreground, final Color background, final boolean topMargin) {
        final JPanel outerPanel = new JPanel(new BorderLayout());
        if (topMargin) {
            outerPanel.setBorder(BorderFactory.createEmptyBorder(13, 0, 0, 0));
        }
        final JPanel panel = new JPanel(new GridBagLayout());
        final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0)
                .weightx(1.0)
                .anchor(GridBagConstraints.WEST)
                .fill(GridBagConstraints.HORIZONTAL)
                .insets(new Insets(0, 10, 0, 0));

        // The "<html><b>" prefix makes Swing render the text as bold HTML, so markup characters in
        // text are interpreted rather than shown.
        final JLabel label = new JLabel("<html><b>" + text);
        label.setFont(font);
        label.setForeground(foreground);
        panel.setBackground(background);
        label.setPreferredSize(new Dimension(100, 20));
        panel.add(label, gbcb.build());
        outerPanel.add(panel, BorderLayout.CENTER);
        return outerPanel;
    }

    /**
     * No fill, aligned at the line start (follows component orientation), with a 3-pixel gap below
     * each row; weightx lets the caller choose which column takes the spare width.
     */
    public static GridBagConstraints createFormGridBagConstraint(final int x, final int y, final double weightx) {
        return new GridBagConstraintsBuilder(x, y)
                .weightx(weightx)
                .fill(GridBagConstraints.NONE)
                .anchor(GridBagConstraints.LINE_START)
                .insets(new Insets(0, 0, 3, 0))
                .build();
    }
}

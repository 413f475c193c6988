/*
 * Static builders for labelled form rows, separators and spacers used to assemble settings panels.
 * Most methods wrap a freshly created input component in a ComponentPanel together with a bundle
 * and label key, and some overloads first replace the component's document or pin its width. The
 * fixed-width variants create anonymous subclasses that keep the component's computed height but
 * replace the width with componentWidth. The class cannot be instantiated.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.text.document.NumberDocumentGenerator;
import de.welberen.draco.components.documents.RestrictedDocument;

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

public final class ComponentFactory {

    private ComponentFactory() {
    }

    /**
     * The TextField from createTfComponent gets a new document from NumberDocumentGenerator in
     * place of its default one; each call generates its own document.
     */
    public static ComponentPanel<TextField> createNfComponent(final ResourceBundle bundle, final String label) {
        ComponentPanel<TextField> panel = createTfComponent(bundle, label);
        Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);
        return panel;
    }

    public static ComponentPanel<TextField> createNfComponent(final ResourceBundle bundle, final String label, final int componentWidth) {
        // Passes -1 as the label width, the same value the short spinner overload and
        // createCkbComponent use.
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
        // The text field is sized for 10 columns and has no width override.
        return new ComponentPanel<TextField>(bundle, label, new TextField(10));
    }

    public static ComponentPanel<TextField> createTfComponent(final ResourceBundle bundle, final String label, final int labelWidth, final int componentWidth) {
        // Both the preferred and the minimum width are pinned to componentWidth, so a layout that
        // shrinks components to their minimum still keeps this width; the height is whatever the
        // superclass computes.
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

        return new ComponentPanel<TextField>(bundle, label, tf, labelWidth, 0);
    }

    public static ComponentPanel<PasswordField> createPfComponent(final ResourceBundle bundle, final String label, final int labelWidth, final int componentWidth) {
        // showPasswordDialog defaults to true.
        return createPfComponent(bundle, label, true, labelWidth, componentWidth);
    }

    public static ComponentPanel<PasswordField> createPfComponent(final ResourceBundle bundle, final String label, boolean showPasswordDialog, final int labelWidth, final int componentWidth) {
        // Unlike the text field, only the preferred width is pinned here; the minimum size is left
        // as the superclass computes it.
        PasswordField pf = new PasswordField(showPasswordDialog) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };

        return new ComponentPanel<PasswordField>(bundle, label, pf, labelWidth, 0);
    }

    public static ComponentPanel<NumberSpinner> createSpinnerComponent(final ResourceBundle bundle, final String label, final int value, final int min, final int max, final int step) {
        // Uses a label width of -1 and a component width of 100 px.
        return createSpinnerComponent(bundle, label, value, min, max, step, -1, 100);
    }

    public static ComponentPanel<NumberSpinner> createSpinnerComponent(final ResourceBundle bundle, final String label, final int value, final int min, final int max, final int step, final int labelWidth, final int componentWidth) {
        NumberSpinner spinner = new NumberSpinner(value, min, max, step) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };

        return new ComponentPanel<NumberSpinner>(bundle, label, spinner, labelWidth, 0);
    }

    public static ComponentPanel<ComboBox> createComboBoxComponent(final ResourceBundle bundle, final String label, final int labelWidth, final int componentWidth) {
        ComboBox comboBox = new ComboBox() {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };

        return new ComponentPanel<ComboBox>(bundle, label, comboBox, labelWidth, 0);
    }

    public static ComponentPanel<CheckBox> createCkbComponent(final ResourceBundle bundle, final String label) {
        return new ComponentPanel<CheckBox>(bundle, label, new CheckBox(), -1, 20);
    }

    public static ComponentPanel<CheckBox> createCkbComponent(final ResourceBundle bundle, final String label, int labelWidth) {
        return new ComponentPanel<CheckBox>(bundle, label, new CheckBox(), labelWidth, 20);
    }

    public static ComponentPanel<CheckBox> createRightLabeledCkbComponent(final ResourceBundle bundle, final String label) {
        // The resolved label text goes onto the check box itself and the label width is 0.
        // ResourceBundle.getString throws MissingResourceException when the key is absent.
        return new ComponentPanel<CheckBox>(bundle, label, new CheckBox(bundle.getString(label)), 0, 20);
    }

    public static ComponentPanel<TextArea> createTaComponent(final ResourceBundle bundle, final String label) {

        // The area is created with 3 rows and 10 columns, wraps long lines, and is given a
        // RestrictedDocument built with 64, '\t' and '\n'.
        TextArea ta = new TextArea(3, 10);
        ta.setDocument(new RestrictedDocument(64, '\t', '\n'));
        ta.setLineWrap(true);

        ComponentPanel<TextArea> panel = new ComponentPanel<TextArea>(bundle, label, ta);
        // The fixed 100 by 60 preferred size overrides the size computed from the row and column
        // counts.
        panel.getComponent().setPreferredSize(new Dimension(100, 60));
        return panel;
    }

    public static ComponentPanel<IPTextField> createIpTfComponent(final ResourceBundle bundle, final String label) {
        // The info part of the panel is both hidden and disabled for IP fields.
        ComponentPanel<IPTextField> panel = new ComponentPanel<IPTextField>(bundle, label, new IPTextField());
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    /**
     * Builds a ComponentPanel with a null component, so only the label remains, and its info part
     * is hidden and disabled.
     */
    public static ComponentPanel createLabel(final ResourceBundle bundle, final String label) {
        ComponentPanel<IPTextField> panel = new ComponentPanel<IPTextField>(bundle, label, null);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    public static JPanel createSeparator() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        // The separator stretches horizontally across the row, with 10 px on the left and 5 px on
        // the right.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 10, 0, 5));
        panel.add(new JSeparator(), gbcb.build());

        return panel;
    }

    public static JLabel createSpacer(int width) {
        // Preferred, minimum and maximum sizes are all width by 5, so layouts that respect these
        // bounds keep the spacer at exactly that width.
        JLabel spacer = new JLabel(" ");
        spacer.setPreferredSize(new Dimension(width, 5));
        spacer.setMinimumSize(new Dimension(width, 5));
        spacer.setMaximumSize(new Dimension(width, 5));

        return spacer;
    }

    public static JPanel createTitledSeparator(final String text) {
        return createTitledSeparator(text, false);
    }

    public static JPanel createTitledSeparator(final String text, final boolean topMargin) {
        // Uses the UIManager font "PanelFontNormal" and a grey foreground of 100, 100, 100.
        return createTitledSeparator(text, UIManager.getFont("PanelFontNormal"), new Color(100, 100, 100), topMargin);
    }

    public static JPanel createTitledSeparator(final String text, final Font font, final Color foreground, final boolean topMargin) {

        JPanel outerPanel = new JPanel(new BorderLayout());
        if (topMargin) {
            // With topMargin set, a 13 px empty border is placed above the title bar.
            outerPanel.setBorder(BorderFactory.createEmptyBorder(13, 0, 0, 0));
        }

        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 10, 0, 0));
        // The "<html><b>" prefix makes Swing render the text as bold HTML, so any markup inside
        // text is interpreted as well.
        JLabel label = new JLabel("<html><b>" + text);
        label.setFont(font);
        label.setForeground(foreground);

        panel.setBackground(new Color(210, 210, 210));

        // A preferred size of 100 by 20 fixes the bar's height, while weightx together with
        // horizontal fill lets the label span the full width.
        label.setPreferredSize(new Dimension(100, 20));

        panel.add(label, gbcb.build());

        outerPanel.add(panel, BorderLayout.CENTER);

        return outerPanel;
    }

    public static GridBagConstraints createFormGridBagConstraint(int x, int y, double weightx) {

        // Anchors the cell at the line start and leaves 3 px below it, which spaces consecutive
        // form rows; the caller passes the grid cell and the horizontal weight.
        return new GridBagConstraintsBuilder(x, y).
                weightx(weightx).
                anchor(GridBagConstraints.LINE_START).
                insets(new Insets(0, 0, 3, 0)).
                build();
    }
}

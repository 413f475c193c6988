/*
 * Builds labelled Swing form fields. Each create method makes an input component, fixes its width,
 * and wraps it in a ComponentPanel that supplies the name label, info line, error line and unit
 * label from the resource bundle. Width is mostly set by anonymous subclasses that override
 * getPreferredSize (for text fields also getMinimumSize) to return the requested width with the
 * component's own height. In those cases the panel is given componentWidth 0, so its grid padding
 * adds nothing. Shorter overloads fill in defaults and delegate to longer ones. Further helpers
 * build separators, spacers, titled section headers, a grouped table header and a standard form
 * GridBagConstraints.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.ui.text.document.NumberDocumentGenerator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.text.Document;
import javax.swing.text.NumberFormatter;

/**
 * Holds only static factory methods; the private constructor keeps it from being instantiated.
 */
public final class ComponentFactory {

    private ComponentFactory() {
    }

    /**
     * Numeric variant of the default text field: it reuses createTfComponent and then swaps in the
     * document from NumberDocumentGenerator, so that document governs what can be typed.
     */
    public static ComponentPanel<TextField> createNfComponent(ResourceBundle bundle, String name) {
        ComponentPanel<TextField> panel = createTfComponent(bundle, name);
        Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);
        return panel;
    }

    /**
     * Passes labelWidth -1, so the name label takes the width of ComponentPanel's placeholder text
     * while the field is held at componentWidth.
     */
    public static ComponentPanel<TextField> createNfComponent(ResourceBundle bundle, String name, final int componentWidth) {
        ComponentPanel<TextField> panel = createTfComponent(bundle, name, -1, componentWidth);
        Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);
        return panel;
    }

    public static ComponentPanel<TextField> createNfComponent(final ResourceBundle bundle, final String name, final int labelWidth, final int componentWidth) {
        ComponentPanel<TextField> panel = createTfComponent(bundle, name, labelWidth, componentWidth);
        Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);
        return panel;
    }

    /**
     * Uses the three-argument panel constructor, which means labelWidth and componentWidth -1. The
     * label gets the placeholder width, and the 10-column TextField gets the panel's default
     * 140-pixel horizontal grid padding on top of its natural width.
     */
    public static ComponentPanel<TextField> createTfComponent(ResourceBundle bundle, String name) {
        return new ComponentPanel<TextField>(bundle, name, new TextField(10));
    }

    /**
     * The field reports componentWidth for both preferred and minimum width but keeps its own
     * height. Because the panel receives componentWidth 0, its ipadx is 0 and adds nothing. For
     * example, componentWidth 120 requests a 120-pixel field whatever the font, rather than a
     * width taken from a column count.
     */
    public static ComponentPanel<TextField> createTfComponent(final ResourceBundle bundle, final String name, final int labelWidth, final int componentWidth) {
        final TextField tf = new TextField() {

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
        return new ComponentPanel<TextField>(bundle, name, tf, labelWidth, 0);
    }

    /**
     * Defaults showPasswordDialog to true.
     */
    public static ComponentPanel<PasswordField> createPfComponent(final ResourceBundle bundle, final String name, final int labelWidth, final int componentWidth) {
        return createPfComponent(bundle, name, true, labelWidth, componentWidth);
    }

    public static ComponentPanel<PasswordField> createPfComponent(final ResourceBundle bundle, final String name, final boolean showPasswordDialog, final int labelWidth, final int componentWidth) {
        // Only the preferred width is pinned here; the minimum size stays whatever PasswordField
        // itself reports.
        final PasswordField pf = new PasswordField(showPasswordDialog) {

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }

        };
        return new ComponentPanel<PasswordField>(bundle, name, pf, labelWidth, 0);
    }

    /**
     * Defaults: label width from the placeholder (-1) and a 100-pixel spinner.
     */
    public static ComponentPanel<NumberSpinner> createSpinnerComponent(final ResourceBundle bundle, final String name, final int value, final int min, final int max, final int step) {
        return createSpinnerComponent(bundle, name, value, min, max, step, -1, 100);
    }

    public static ComponentPanel<NumberSpinner> createSpinnerComponent(final ResourceBundle bundle, final String name, final int value, final int min, final int max, final int step, final int labelWidth, final int componentWidth) {
        // NumberSpinner receives value, min, max and step in that order; the override fixes only
        // the preferred width.
        final NumberSpinner spinner = new NumberSpinner(value, min, max, step) {

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }

        };

        // reject invalid input in the spinner's text field while typing
        JComponent editor = spinner.getEditor();
        // Only a JSpinner.NumberEditor is handled; any other editor is left as it is. A missing
        // text field or a formatter that is not a NumberFormatter simply skips the tightening.
        if(editor instanceof JSpinner.NumberEditor) {
            JFormattedTextField txt = ((JSpinner.NumberEditor)editor).getTextField();
            JFormattedTextField.AbstractFormatter f = (null != txt) ? txt.getFormatter() : null;
            if(f instanceof NumberFormatter) {
                ((NumberFormatter)txt.getFormatter()).setAllowsInvalid(false);
            }
        }
        return new ComponentPanel<NumberSpinner>(bundle, name, spinner, labelWidth, 0);
    }

    /**
     * Creates an empty combo box with a fixed preferred width; model and renderer are left to the
     * caller.
     */
    public static <E> ComponentPanel<ComboBox<E>> createComboBoxComponent(ResourceBundle bundle, String name, final int labelWidth, final int componentWidth) {
        final ComboBox<E> comboBox = new ComboBox<E>() {

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        return new ComponentPanel<ComboBox<E>>(bundle, name, comboBox, labelWidth, 0);
    }

    /**
     * Steps run in order: the panel is built, then a model from items is installed, then a
     * renderer replaces the default one and shows each item through Nameable.TRANSFORMER_NAME. A
     * DefaultComboBoxModel built from a non-empty array starts with its first element selected; an
     * empty array gives no selection.
     */
    public static <E> ComponentPanel<ComboBox<E>> createComboBoxComponent(ResourceBundle bundle, String name, final E[] items, final int labelWidth, final int componentWidth) {
        final ComboBox<E> comboBox = new ComboBox<E>() {

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        ComponentPanel<ComboBox<E>> newComponentPanel = new ComponentPanel<ComboBox<E>>(bundle, name, comboBox, labelWidth, 0);
        ComboBoxModel<E> comboBoxModel = new DefaultComboBoxModel<E>(items);
        newComponentPanel.getComponent().setModel(comboBoxModel);
        ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(newComponentPanel.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        newComponentPanel.getComponent().setRenderer(renderer);
        return newComponentPanel;
    }

    /**
     * objectTransformer goes straight to FilterableComboBox; only the preferred width is
     * overridden.
     */
    public static ComponentPanel<FilterableComboBox> createFilterableComboBoxComponent(ResourceBundle bundle, String name, ObjectTransformer objectTransformer, final int labelWidth, final int componentWidth) {
        final FilterableComboBox comboBox = new FilterableComboBox(objectTransformer) {

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        return new ComponentPanel<FilterableComboBox>(bundle, name, comboBox, labelWidth, 0);
    }

    /**
     * Same pattern as the filterable box, with TableComboBox receiving the transformer.
     */
    public static ComponentPanel<TableComboBox> createTableComboBoxComponent(ResourceBundle bundle, String name, ObjectTransformer objectTransformer, final int labelWidth, final int componentWidth) {
        final TableComboBox comboBox = new TableComboBox(objectTransformer) {

            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        return new ComponentPanel<TableComboBox>(bundle, name, comboBox, labelWidth, 0);
    }

    /**
     * componentWidth 2 becomes a 2-pixel ipadx in the panel, so the check box stays close to its
     * natural size.
     */
    public static ComponentPanel<CheckBox> createCkbComponent(ResourceBundle bundle, String name) {
        return new ComponentPanel<CheckBox>(bundle, name, new CheckBox(), -1, 2);
    }

    public static ComponentPanel<CheckBox> createCkbComponent(ResourceBundle bundle, String name, final int labelWidth) {
        return new ComponentPanel<CheckBox>(bundle, name, new CheckBox(), labelWidth, 2);
    }

    /**
     * Label width 0 collapses the name label, and the check box shows the bundle text itself on
     * its right. The bundle must be non-null because getString is called directly. The panel
     * constructor also looks up name + ".Tooltip", so both keys must exist, or getString throws
     * MissingResourceException.
     */
    public static ComponentPanel<CheckBox> createRightLabeledCkbComponent(ResourceBundle bundle, String name) {
        return new ComponentPanel<CheckBox>(bundle, name, new CheckBox(bundle.getString(name)), 0, 2);
    }

    /**
     * Defaults: placeholder label width and a 100 by 60 pixel area.
     */
    public static ComponentPanel<TextArea> createTaComponent(final ResourceBundle bundle, final String name) {
        return createTaComponent(bundle, name, -1, 100, 60);
    }

    public static ComponentPanel<TextArea> createTaComponent(final ResourceBundle bundle, final String name, final int labelWidth, final int componentWidth, final int componentHeight) {
        // Three rows by ten columns only seed the text area; the explicit size below overrides
        // them. Line wrap keeps long text inside the fixed width instead of widening the area.
        final TextArea ta = new TextArea(3, 10);
        ta.setLineWrap(true);

        // componentWidth -1 makes the panel still apply its default 140-pixel ipadx around the
        // area, on top of the fixed size set below.
        ComponentPanel<TextArea> panel = new ComponentPanel<TextArea>(bundle, name, ta, labelWidth, -1);
        // Preferred, minimum, maximum and current size all get the same dimension, so layouts
        // neither shrink nor grow the area; the defaults give 100 x 60.
        Dimension dim = new Dimension(componentWidth, componentHeight);
        panel.getComponent().setPreferredSize(dim);
        panel.getComponent().setMinimumSize(dim);
        panel.getComponent().setMaximumSize(dim);
        panel.getComponent().setSize(dim);
        return panel;
    }

    /**
     * Creates an IP address component.
     *
     * @param bundle the resource bundle
     * @param name the name
     * @return the recently created component panel
     */
    public static ComponentPanel<IPTextField> createIpTfComponent(final ResourceBundle bundle, final String name) {
        return createIpTfComponent(bundle, name, -1);
    }

    /**
     * Creates an IP address component.
     *
     * @param bundle the resource bundle
     * @param name the name
     * @param labelWidth the width of the label
     * @return the recently created component panel
     */
    public static ComponentPanel<IPTextField> createIpTfComponent(final ResourceBundle bundle, final String name, final int labelWidth) {
        // Info text is hidden and disabled, so an item event reaching the panel's itemStateChanged
        // cannot bring it back. componentWidth -1 leaves the panel's default 140-pixel padding.
        final ComponentPanel<IPTextField> panel = new ComponentPanel<IPTextField>(bundle, name, new IPTextField(), labelWidth, -1);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    public static ComponentPanel<ForegroundBackgroundColorChooser> createFBColorChooserComponent(final ResourceBundle bundle, final String name) {
        return createFBColorChooserComponent(bundle, name, -1);
    }

    /**
     * Same hidden, disabled info line as the IP field; the two-argument overload passes labelWidth
     * -1, meaning placeholder width.
     */
    public static ComponentPanel<ForegroundBackgroundColorChooser> createFBColorChooserComponent(final ResourceBundle bundle, final String name, final int labelWidth) {
        final ComponentPanel<ForegroundBackgroundColorChooser> panel = new ComponentPanel<ForegroundBackgroundColorChooser>(bundle, name, new ForegroundBackgroundColorChooser(), labelWidth, -1);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }
    
    /**
     * componentWidth is handed to the panel as ipadx rather than through an overridden preferred
     * size. It therefore widens the chooser by that many pixels beyond its natural width instead
     * of fixing its width.
     */
    public static ComponentPanel<ForegroundBackgroundColorChooser> createFBColorChooserComponent(final ResourceBundle bundle, final String name, final int labelWidth, final int componentWidth) {
        final ComponentPanel<ForegroundBackgroundColorChooser> panel = new ComponentPanel<ForegroundBackgroundColorChooser>(bundle, name, new ForegroundBackgroundColorChooser(), labelWidth, componentWidth);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    /**
     * Creates a component panel that shows only a label.
     *
     * @param bundle the resource bundle
     * @param name the name
     * @return the recently created component panel
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ComponentPanel createLabel(final ResourceBundle bundle, final String name) {
        // A null component makes the panel skip the component cell, leaving only the name label
        // with hidden, disabled info. The TextField type argument is nominal, and the raw return
        // type lets callers assign the result to any ComponentPanel parameterization with an
        // unchecked conversion.
        final ComponentPanel<TextField> panel = new ComponentPanel<TextField>(bundle, name, null);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    /**
     * Creates a component panel that shows only a label.
     *
     * @param bundle the resource bundle
     * @param name the name
     * @param labelWidth the width of the label
     * @return the recently created component panel
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ComponentPanel createLabel(final ResourceBundle bundle, final String name, final int labelWidth) {
        // componentWidth 0 has no effect, because no component cell is added.
        final ComponentPanel<TextField> panel = new ComponentPanel<TextField>(bundle, name, null, labelWidth, 0);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    /**
     * The JSeparator fills the full width (weightx 1, horizontal fill), with a 10-pixel left and
     * 5-pixel right inset.
     */
    public static JPanel createSeparator() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0)
                .weightx(1)
                .anchor(GridBagConstraints.WEST)
                .fill(GridBagConstraints.HORIZONTAL)
                .insets(new Insets(0, 10, 0, 5));
        panel.add(new JSeparator(), gbcb.build());
        return panel;
    }

    /**
     * All three sizes are fixed at width by 5 pixels, so layouts keep the spacer exactly that
     * wide; createSpacer(20) reserves 20 pixels.
     */
    public static JLabel createSpacer(int width) {
        final JLabel spacer = new JLabel(" ");
        spacer.setPreferredSize(new Dimension(width, 5));
        spacer.setMinimumSize(new Dimension(width, 5));
        spacer.setMaximumSize(new Dimension(width, 5));
        return spacer;
    }

    /**
     * Overloads fill in no top margin, then the UIManager font "PanelFontNormal" and colors
     * "titleForeground2" and "titleBackground2". UIManager returns null for keys the look and feel
     * does not define, and that null is passed on unchanged.
     */
    public static JPanel createTitledSeparator(String name) {
        return createTitledSeparator(name, false);
    }
    public static JPanel createTitledSeparator(String name, boolean topMargin) {
        return createTitledSeparator(name, UIManager.getFont("PanelFontNormal"), UIManager.getColor("titleForeground2"), topMargin);
    }

    public static JPanel createTitledSeparator(final String name, final Font font, final Color foreground, final boolean topMargin) {
        return createTitledSeparator(name, font, foreground, UIManager.getColor("titleBackground2"), topMargin);
    }

    /**
     * topMargin adds a 13-pixel empty top border on the outer panel. The bold HTML label is
     * anchored west with a 10-pixel left inset and stretched across by weightx 1 and horizontal
     * fill, so its 100 x 20 preferred size mainly fixes the height. The background is set on the
     * inner panel, so the colored band spans the full width below the margin.
     */
    public static JPanel createTitledSeparator(final String name, final Font font, final Color foreground, final Color background, final boolean topMargin) {
        JPanel outerPanel = new JPanel(new BorderLayout());
        if(topMargin) {
            outerPanel.setBorder(BorderFactory.createEmptyBorder(13, 0, 0, 0));
        }
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0)
                .weightx(1)
                .anchor(GridBagConstraints.WEST)
                .fill(GridBagConstraints.HORIZONTAL)
                .insets(new Insets(0, 10, 0, 0));
        JLabel label = new JLabel("<html><b>" + name);
        label.setFont(font);
        label.setForeground(foreground);
        panel.setBackground(background);
        label.setPreferredSize(new Dimension(100,20));
        panel.add(label, gbcb.build());
        outerPanel.add(panel, BorderLayout.CENTER);
        return outerPanel;
    }

    /**
     * Puts a row of grouping labels above the table's own header. TableHeaderAdapterLayout
     * receives the JTableHeader, and each label is added with its column index and span. The
     * returned panel stacks the label row ("Center") over the header ("Last"). Adding th to
     * headerPanel removes it from whatever container held it before.
     */
    public static JPanel createGroupingTableHeader(final JTable table, final Collection<HeaderLabelDescriptor> headerLabelDescriptors) {
        final JTableHeader th = table.getTableHeader();
        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));
        for(HeaderLabelDescriptor hld : headerLabelDescriptors) {
            labelPanel.add(hld.getLabel(), new TableHeaderAdapterLayout.Constraints(hld.getColumnIndex(), hld.getColumnSpan()));
        }

        labelPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, UIManager.getColor("nimbusBorder")));

        final JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(0));
        headerPanel.add(labelPanel, "Center");
        headerPanel.add(th, "Last");

        // The label row must be laid out again whenever columns are added, removed, moved or
        // resized (reported as margin changes), so each of those events revalidates it. Selection
        // changes do not alter geometry and are ignored.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(final TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnRemoved(final TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMoved(final TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMarginChanged(final ChangeEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnSelectionChanged(final ListSelectionEvent e) {
            }
        });

        return headerPanel;
    }

    /**
     * Standard form cell: no fill, anchored at line start, with a 3-pixel bottom gap. weightx
     * decides how much leftover width goes to this column; 0 keeps it at preferred width.
     */
    public static GridBagConstraints createFormGridBagConstraint(int x, int y, double weightx){
        return new GridBagConstraintsBuilder(x, y)
                    .weightx(weightx)
                    .fill(GridBagConstraints.NONE)
                    .anchor(GridBagConstraints.LINE_START)
                    .insets(new Insets(0,0,3,0))
                    .build();
    }
}

/*
 * Builds labeled form fields, each wrapped in a ComponentPanel that supplies the name label, info
 * line, error line and unit label. It also builds a few plain layout helpers: separators, spacers,
 * grouped table headers and form grid constraints. Most field builders create the input as an
 * anonymous subclass whose preferred size reports the requested width and keeps the computed
 * height. They then give ComponentPanel a component width of 0, so its grid padding does not widen
 * the field further. Shorter overloads only fill in defaults, such as a label width of -1, which
 * makes ComponentPanel size the label from its placeholder text.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.list.renderer.ComboBoxValueTransformerListCellRenderer;
import de.welberen.draco.common.ui.table.TableHeaderAdapterLayout;
import de.welberen.draco.common.ui.table.TableHeaderContainerLayout;
import de.welberen.draco.common.ui.text.document.NumberDocumentGenerator;
import de.welberen.draco.common.ui.text.document.NumberRangeDocument;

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

import org.jdesktop.swingx.HorizontalLayout;
import org.openide.util.NbBundle;

public final class ComponentFactory {

    private ComponentFactory() {}

    /**
     * Builds the field through createTfComponent(bundle, label): a 10-column field with a
     * placeholder-sized label and 140 pixels of grid padding. Its document is then replaced by one
     * from NumberDocumentGenerator, which works after construction because ComponentPanel does not
     * read the document.
     */
    public static ComponentPanel<TextField> createNfComponent(ResourceBundle bundle, String label)  {
        final ComponentPanel<TextField> panel = createTfComponent(bundle, label);
        final Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);
        return panel;
    }

    /**
     * Passes labelWidth -1, so the label takes the placeholder width while the field is fixed at
     * componentWidth; the number document replaces the default one afterwards.
     */
    public static ComponentPanel<TextField> createNfComponent(ResourceBundle bundle, String label, int componentWidth) {
        final ComponentPanel<TextField> panel = createTfComponent(bundle, label, -1, componentWidth);
        final Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);
        return panel;
    }

    public static ComponentPanel<TextField> createNfComponent(ResourceBundle bundle, String label, int labelWidth, int componentWidth) {
        final ComponentPanel<TextField> panel = createTfComponent(bundle, label, labelWidth, componentWidth);
        final Document doc = NumberDocumentGenerator.generateDocument();
        panel.getComponent().setDocument(doc);
        return panel;
    }

    /**
     * Uses ComponentPanel's three-argument constructor, so both widths are -1: the label is sized
     * from the placeholder and the field gets 140 pixels of horizontal grid padding on top of its
     * 10-column width.
     */
    public static ComponentPanel<TextField> createTfComponent(ResourceBundle bundle, String label) {
        return new ComponentPanel<>(bundle, label, new TextField(10));
    }

    public static ComponentPanel<TextField> createTfComponent(ResourceBundle bundle, String label, int labelWidth, final int componentWidth) {
        // Both preferred and minimum width are pinned to componentWidth, so the field keeps that
        // width even when GridBagLayout falls back to minimum sizes; the height still comes from
        // the superclass.
        final TextField tf = new TextField() {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }

            @Override
            public Dimension getMinimumSize() {
                final Dimension dim = super.getMinimumSize();
                return new Dimension(componentWidth, dim.height);
            }            
        };
        // Component width 0 means no extra grid padding, so the size override alone decides the
        // field's width.
        return new ComponentPanel<>(bundle, label, tf, labelWidth, 0);
    }

    public static ComponentPanel<PasswordField> createPfComponent(ResourceBundle bundle, String label, int labelWidth, final int componentWidth) {
        // Defaults showPasswordDialog to true.
        return createPfComponent(bundle, label, true, labelWidth, componentWidth);
    }

    public static ComponentPanel<PasswordField> createPfComponent(ResourceBundle bundle, String label, boolean showPasswordDialog, int labelWidth, final int componentWidth) {
        // Only the preferred width is fixed here; the minimum size is left to PasswordField.
        final PasswordField pf = new PasswordField(showPasswordDialog) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        return new ComponentPanel<>(bundle, label, pf, labelWidth, 0);
    }

    public static ComponentPanel<NumberSpinner> createSpinnerComponent(ResourceBundle bundle, String label, int value, int min, int max, int step) {
        // Defaults to a placeholder-sized label and a spinner 100 pixels wide.
        return createSpinnerComponent(bundle, label, value, min, max, step, -1, 100);
    }

    public static ComponentPanel<NumberSpinner> createSpinnerComponent(ResourceBundle bundle, String label, int value, int min, int max, int step, int labelWidth, final int componentWidth) {
        // NumberSpinner receives value, min, max and step in that order; the override fixes only
        // the preferred width.
        final NumberSpinner spinner = new NumberSpinner(value, min, max, step) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        // When the editor is a JSpinner.NumberEditor with a NumberFormatter,
        // setAllowsInvalid(false) makes the text field refuse edits the formatter cannot accept,
        // instead of reverting them on commit. Any other editor or formatter is left unchanged.
        final JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.NumberEditor) {
            final JFormattedTextField txt = ((JSpinner.NumberEditor) editor).getTextField();
            // A null text field yields a null formatter, which fails the instanceof test below, so
            // the cast is never reached with a null field.
            final JFormattedTextField.AbstractFormatter formatter = txt != null ? txt.getFormatter() : null;
            if (formatter instanceof NumberFormatter) {
                ((NumberFormatter) txt.getFormatter()).setAllowsInvalid(false);
            }
        }
        return new ComponentPanel<>(bundle, label, spinner, labelWidth, 0);
    }

    public static <E> ComponentPanel<ComboBox<E>> createComboBoxComponent(ResourceBundle bundle, String label, int labelWidth, final int componentWidth) {
        // The combo box keeps whatever model ComboBox creates; the caller fills it.
        final ComboBox<E> comboBox = new ComboBox<E>() {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        return new ComponentPanel<>(bundle, label, comboBox, labelWidth, 0);
    }

    /**
     * Builds the same fixed-width combo box, then installs a DefaultComboBoxModel over items,
     * which selects the first item when the array is non-empty. It also installs a renderer
     * configured with the Nameable.TRANSFORMER_NAME transformer. items must not be null, because
     * the model reads its length.
     */
    public static <E> ComponentPanel<ComboBox<E>> createComboBoxComponent(ResourceBundle bundle, String label, E[] items, int labelWidth, final int componentWidth) {
        final ComboBox<E> comboBox = new ComboBox<E>() {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };
        final ComponentPanel<ComboBox<E>> newComponentPanel = new ComponentPanel<>(bundle, label, comboBox, labelWidth, 0);
        ComboBoxModel<E> comboBoxModel = new DefaultComboBoxModel<>(items);
        newComponentPanel.getComponent().setModel(comboBoxModel);
        final ComboBoxValueTransformerListCellRenderer renderer = new ComboBoxValueTransformerListCellRenderer(newComponentPanel.getComponent());
        renderer.setObjectTransformer(Nameable.TRANSFORMER_NAME);
        newComponentPanel.getComponent().setRenderer(renderer);
        return newComponentPanel;
    }


    public static ComponentPanel<FilterableComboBox> createFilterableComboBoxComponent(ResourceBundle bundle, String label, ObjectTransformer objectTransformer, int labelWidth, final int componentWidth) {
        // objectTransformer goes straight to FilterableComboBox; only the preferred width is fixed
        // here.
        final FilterableComboBox comboBox = new FilterableComboBox(objectTransformer) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };

        return new ComponentPanel<>(bundle, label, comboBox, labelWidth, 0);
    }

    public static ComponentPanel<TableComboBox> createTableComboBoxComponent(ResourceBundle bundle, String label, ObjectTransformer objectTransformer, int labelWidth, final int componentWidth) {
        // objectTransformer goes straight to TableComboBox; only the preferred width is fixed
        // here.
        final TableComboBox comboBox = new TableComboBox(objectTransformer) {
            @Override
            public Dimension getPreferredSize() {
                final Dimension dim = super.getPreferredSize();
                return new Dimension(componentWidth, dim.height);
            }
        };

        return new ComponentPanel<>(bundle, label, comboBox, labelWidth, 0);
    }

    public static ComponentPanel<CheckBox> createCkbComponent(ResourceBundle bundle, String label) {
        // Component width 2 gives the check box 2 pixels of grid padding instead of the 140
        // default; labelWidth -1 sizes the label from the placeholder.
        return new ComponentPanel<>(bundle, label, new CheckBox(), -1, 2);
    }

    public static ComponentPanel<CheckBox> createCkbComponent(ResourceBundle bundle, String label, int labelWidth) {
        return new ComponentPanel<>(bundle, label, new CheckBox(), labelWidth, 2);
    }

    public static ComponentPanel<CheckBox> createRightLabeledCkbComponent(ResourceBundle bundle, String label) {
        // Label width 0 collapses the name label and the check box shows the bundle text itself,
        // so the text sits to the right of the box. bundle must be non-null here, unlike in
        // ComponentPanel, because getString is called on it directly.
        return new ComponentPanel<>(bundle, label, new CheckBox(bundle.getString(label)), 0, 2);
    }

    public static ComponentPanel<TextArea> createTaComponent(ResourceBundle bundle, String label) {
        // Defaults to a 100 by 60 pixel area with a placeholder-sized label.
        return createTaComponent(bundle, label, -1, 100, 60);
    }

    public static ComponentPanel<TextArea> createTaComponent(ResourceBundle bundle, String label, int labelWidth, int componentWidth, int componentHeight) {
        // Three rows and ten columns only set the starting size, which is overridden below; line
        // wrapping breaks long lines at the fixed width.
        final TextArea ta = new TextArea(3, 10);
        ta.setLineWrap(true);
        // Width -1 keeps ComponentPanel's 140-pixel default padding alongside the fixed size set
        // below.
        final ComponentPanel<TextArea> panel = new ComponentPanel<>(bundle, label, ta, labelWidth, -1);
        final Dimension dim = new Dimension(componentWidth, componentHeight);
        // fix the text area size so the form layout does not override it
        panel.getComponent().setPreferredSize(dim);
        panel.getComponent().setMinimumSize(dim);
        panel.getComponent().setMaximumSize(dim);
        panel.getComponent().setSize(dim);
        return panel;
    }

    public static ComponentPanel<IPTextField> createIpTfComponent(ResourceBundle bundle, String label) {
        return createIpTfComponent(bundle, label, -1);
    }

    public static ComponentPanel<IPTextField> createIpTfComponent(ResourceBundle bundle, String label, int labelWidth) {
        final ComponentPanel<IPTextField> panel = new ComponentPanel<>(bundle, label, new IPTextField(), labelWidth, -1);
        // Info label hidden and disabled, so itemStateChanged never shows it again unless a caller
        // re-enables it.
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    public static ComponentPanel<ForegroundBackgroundColorChooser> createFBColorChooserComponent(ResourceBundle bundle, String label) {
        return createFBColorChooserComponent(bundle, label, -1);
    }

    public static ComponentPanel<ForegroundBackgroundColorChooser> createFBColorChooserComponent(ResourceBundle bundle, String label, int labelWidth) {
        final ComponentPanel<ForegroundBackgroundColorChooser> panel = new ComponentPanel<>(bundle, label, new ForegroundBackgroundColorChooser(), labelWidth, -1);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    public static ComponentPanel<ForegroundBackgroundColorChooser> createFBColorChooserComponent(ResourceBundle bundle, String label, int labelWidth, int componentWidth) {
        // Unlike the other overloads, componentWidth reaches ComponentPanel as grid padding rather
        // than fixing the chooser's preferred size.
        final ComponentPanel<ForegroundBackgroundColorChooser> panel = new ComponentPanel<>(bundle, label, new ForegroundBackgroundColorChooser(), labelWidth, componentWidth);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    /**
     * Lays out an address field and a port field side by side with no gap and registers each with
     * form through addComponent with false. The returned row panel only holds the two
     * ComponentPanels.
     */
    public static JPanel createIpTextFieldPortPanel(AbstractFormPanel form, ResourceBundle bundle, String keyIpTextField,
            String keyPort, int labelWidth, boolean infoEnabled) {
        final JPanel panel = new JPanel(new HorizontalLayout(0));

        final ComponentPanel<IPTextField> cpIpTextfield;
        panel.add(cpIpTextfield = ComponentFactory.createIpTfComponent(bundle, keyIpTextField, labelWidth));
        // createIpTfComponent hides and disables the info label, so these calls restore it when
        // infoEnabled is true.
        cpIpTextfield.setInfoVisible(infoEnabled);
        cpIpTextfield.setInfoEnabled(infoEnabled);
        form.addComponent(cpIpTextfield, false);

        final ComponentPanel<TextField> cpPort;
        // keyPort and keyPort.Tooltip must still exist in bundle, because ComponentPanel reads
        // both before the label text is replaced below; label width 5 and field width 60 keep the
        // port narrow.
        panel.add(cpPort = ComponentFactory.createTfComponent(bundle, keyPort, 5, 60));
        // The document is given the bounds 0 and 65535, the range of TCP and UDP port numbers.
        cpPort.getComponent().setDocument(new NumberRangeDocument(0, 65535));
        // Overwrites the bundle text with the separator message from this package's NbBundle, so
        // the 5-pixel label shows it between address and port.
        cpPort.getLabel().setText(NbBundle.getMessage(ComponentFactory.class, "ComponentFactory.separator"));
        // A non-null empty border replaces ComponentPanel's default 10-pixel left indent, so the
        // port sits right next to the address.
        cpPort.setBorder(BorderFactory.createEmptyBorder());
        cpPort.setInfoVisible(infoEnabled);
        cpPort.setInfoEnabled(infoEnabled);
        form.addComponent(cpPort, false);

        return panel;
    }

    public static ComponentPanel createLabel(final ResourceBundle bundle, final String label) {
        // With a null component, ComponentPanel adds only the labels and skips every component
        // call, so the TextField type argument is nominal.
        final ComponentPanel<TextField> panel = new ComponentPanel<>(bundle, label, null);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    public static ComponentPanel createLabel(final ResourceBundle bundle, final String label, final int labelWidth) {
        final ComponentPanel<TextField> panel = new ComponentPanel<>(bundle, label, null, labelWidth, 0);
        panel.setInfoVisible(false);
        panel.setInfoEnabled(false);
        return panel;
    }

    /**
     * @return a separator.
     */
    public static JPanel createSeparator() {
        final JPanel outerPanel = new JPanel(new BorderLayout());
        // Marks the separator with the same client property ComponentPanel sets on its name label.
        outerPanel.putClientProperty("ComponentUtility.Ignore", true);
        // Leaves 5 pixels above the line and 7 below it.
        outerPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 7, 0));
        
        final JPanel panel = new JPanel(new GridBagLayout());
        // The inner panel is empty; its only visible part is the 1-pixel bottom matte border in
        // the titleBackground2 color, which forms the line.
        panel.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("titleBackground2")));
        
        outerPanel.add(panel, BorderLayout.CENTER);
        return outerPanel;
    }

    public static JLabel createSpacer(int width) {
        // Min, preferred and max are all set to width by 5, so layouts that honor these sizes
        // reserve exactly width pixels.
        final JLabel spacer = new JLabel(" ");
        spacer.setPreferredSize(new Dimension(width, 5));
        spacer.setMinimumSize(new Dimension(width, 5));
        spacer.setMaximumSize(new Dimension(width, 5));
        return spacer;
    }

    public static JPanel createTitledSeparator(String text) {
        return createTitledSeparator(text, false);
    }

    public static JPanel createTitledSeparator(String text, boolean topMargin) {
        // Fills the font and text color from the PanelFontNormal and titleForeground2
        // look-and-feel keys.
        return createTitledSeparator(text,
                UIManager.getFont("PanelFontNormal"),
                UIManager.getColor("titleForeground2"),
                topMargin);
    }

    public static JPanel createTitledSeparator(String text, Font font, Color foreground, boolean topMargin) {
        // The background defaults to titleBackground2, the color createSeparator uses for its
        // line.
        return createTitledSeparator(text, font, foreground,
                UIManager.getColor("titleBackground2"),
                topMargin);
    }

    public static JPanel createTitledSeparator(String text, Font font, Color foreground, Color background, boolean topMargin) {
        final JPanel outerPanel = new JPanel(new BorderLayout());
        outerPanel.putClientProperty("ComponentUtility.Ignore", true);
        // topMargin adds 13 pixels of space above the title bar.
        if (topMargin) {
            outerPanel.setBorder(BorderFactory.createEmptyBorder(13, 0, 0, 0));
        }

        final JPanel panel = new JPanel(new GridBagLayout());
        // Weight 1 with horizontal fill stretches the label across the bar despite its 100-pixel
        // preferred width; the 10-pixel inset keeps it off the left edge.
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0)
            .weightx(1)
            .anchor(GridBagConstraints.WEST)
            .fill(GridBagConstraints.HORIZONTAL)
            .insets(new Insets(0, 10, 0, 0));
        // text is inserted into an HTML string and rendered bold, so any markup in text is
        // interpreted rather than shown literally.
        JLabel label = new JLabel("<html><b>" + text);
        label.setFont(font);
        label.setForeground(foreground);
        panel.setBackground(background);
        label.setPreferredSize(new Dimension(100, 20));
        panel.add(label, gbcb.build());
        outerPanel.add(panel, BorderLayout.CENTER);
        return outerPanel;
    }

    /**
     * Stacks a row of group labels above the table's own header. Each descriptor's label is added
     * with its starting column index and column span as TableHeaderAdapterLayout constraints, and
     * that layout is given the header.
     */
    public static JPanel createGroupingTableHeader(JTable table,
                                                         Collection<HeaderLabelDescriptor> headerLabelDescriptors) {
        JTableHeader th = table.getTableHeader();
        final JPanel labelPanel = new JPanel(new TableHeaderAdapterLayout(th));

        for (HeaderLabelDescriptor hld : headerLabelDescriptors) {
            labelPanel.add(hld.getLabel(), new TableHeaderAdapterLayout.Constraints(hld.getColumnIndex(), hld.getColumnSpan()));
        }

        labelPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0,  UIManager.getColor("nimbusBorder")));

        JPanel headerPanel = new JPanel(new TableHeaderContainerLayout(0));
        headerPanel.add(labelPanel, BorderLayout.CENTER);
        // Adding the header moves it out of any container it was in, since an AWT component has
        // only one parent.
        headerPanel.add(th, BorderLayout.PAGE_END);

        // Revalidates the label row whenever columns are added, removed, moved or resized, so the
        // group labels are laid out again against the changed columns; selection changes are
        // ignored.
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
                labelPanel.revalidate();

            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                labelPanel.revalidate();
            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });

        return headerPanel;
    }

    /**
     * No fill keeps the component at its preferred size, anchored at the line start with a 3-pixel
     * gap below; weightx decides how spare width is shared.
     */
    public static GridBagConstraints createFormGridBagConstraint(int x, int y, double weightx) {
        return new GridBagConstraintsBuilder(x, y)
            .weightx(weightx)
            .fill(GridBagConstraints.NONE)
            .anchor(GridBagConstraints.LINE_START)
            .insets(new Insets(0, 0, 3, 0))
            .build();
    }

}

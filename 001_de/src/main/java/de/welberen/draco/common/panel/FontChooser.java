/*
 * Builds a font and color selection panel: a family combo across the top row, a size combo with
 * bold, italic and underline toggles and a color button on the second row, and a preview label
 * below. Every combo or toggle action runs updatePreview, which rebuilds the shared TextAttribute
 * map from the current widget states and restyles the preview. getAttributes returns that map and
 * getColor returns the chooser's color. The color button opens the shared JColorChooser in a modal
 * dialog and keeps the new color only on OK. setAttributes loads the widgets from a Swing text
 * AttributeSet and refreshes the preview.
 */
package de.welberen.draco.common.panel;

import de.welberen.draco.common.dialog.BaseDialog;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public class FontChooser extends JPanel {

    private static final String PREVIEW_TEXT = "Preview Font";
    /**
     * Sizes are kept as strings because they are the combo items; updatePreview parses the
     * selected one with Float.valueOf.
     */
    private static final String[] FONT_SIZES = {"8", "9", "10", "11", "12", "14",
        "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};
    private JFrame parent;
    private String[] fontNames;
    private JComboBox<String> cmbFontName;
    private JComboBox<String> cmbFontSize;
    private JToggleButton btnBold;
    private JToggleButton btnItalic;
    private JToggleButton btnUnderline;
    private JButton btnColor;
    private FontLabel previewLabel;
    /**
     * One chooser instance lives as long as the panel, so its color is the confirmed selection
     * that getColor reports and that the dialog reopens with.
     */
    private final JColorChooser colorChooser = new JColorChooser();
    /**
     * Cleared and refilled on every updatePreview call, so callers of getAttributes see the
     * settings from the latest refresh.
     */
    private final Map<TextAttribute, Object> attributes = new HashMap<>();

    public FontChooser(JFrame parent) {
        super(new GridBagLayout());
        this.parent = parent;
        // An empty JPanel replaces the chooser's built-in preview area, so the dialog shows no
        // preview of its own.
        colorChooser.setPreviewPanel(new JPanel());
        // Removes the panel at index 1 until only the first chooser panel is left; with three
        // panels the loop runs twice.
        while (colorChooser.getChooserPanels().length > 1) {
            colorChooser.removeChooserPanel(colorChooser.getChooserPanels()[1]);
        }
        initComponent();
    }

    private void initComponent() {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // The family names become the items of the name combo, so setAttributes can only select a
        // family installed on this machine.
        fontNames = ge.getAvailableFontFamilyNames();
        GridBagConstraintsBuilder gbc = new GridBagConstraintsBuilder();
        // Spans all five columns of row 0, so the name combo is as wide as the size combo and the
        // four buttons together.
        gbc.gridwidth(5);
        gbc.fill(GridBagConstraints.BOTH);

        UpdateActionListener listener = new UpdateActionListener();

        cmbFontName = new JComboBox<>();
        cmbFontName.setModel(new DefaultComboBoxModel<>(fontNames));
        cmbFontName.addActionListener(listener);
        add(cmbFontName, gbc.build());

        gbc = new GridBagConstraintsBuilder(0, 1);
        gbc.fill(GridBagConstraints.BOTH);
        // Only the size combo gets horizontal weight, so extra width goes to it while the buttons
        // keep their preferred width.
        gbc.weightx(1.0);

        cmbFontSize = new JComboBox<>();
        cmbFontSize.addActionListener(listener);
        cmbFontSize.setModel(new DefaultComboBoxModel<>(FONT_SIZES));
        add(cmbFontSize, gbc.build());

        gbc = new GridBagConstraintsBuilder(1, 1);
        btnBold = new JToggleButton("<html><b>B</b>");
        btnBold.addActionListener(listener);
        add(btnBold, gbc.build());

        gbc = new GridBagConstraintsBuilder(2, 1);
        btnItalic = new JToggleButton("<html><i>I</i>");
        btnItalic.addActionListener(listener);
        add(btnItalic, gbc.build());

        gbc = new GridBagConstraintsBuilder(3, 1);
        btnUnderline = new JToggleButton("<html><u>U</u>");
        btnUnderline.addActionListener(listener);
        add(btnUnderline, gbc.build());

        gbc = new GridBagConstraintsBuilder(4, 1);

        btnColor = new JButton(" ");
        btnColor.addActionListener(new ColorChooserListener());
        // Red is only the initial swatch; setAttributes and the OK path of the color dialog
        // replace it.
        btnColor.setBackground(Color.red);
        add(btnColor, gbc.build());

        gbc = new GridBagConstraintsBuilder(0, 2);
        gbc.gridwidth(5);
        gbc.insets(new Insets(2, 0, 0, 0));
        gbc.fill(GridBagConstraints.BOTH);

        JPanel previewPanel = new JPanel(new BorderLayout());
        previewPanel.add(previewLabel = new FontLabel(PREVIEW_TEXT), BorderLayout.CENTER);
        add(previewPanel, gbc.build());
    }
    
    /**
     * Takes the name combo out of the layout only; updatePreview still reads its selection, so the
     * family stays whatever is selected there.
     */
    public void removeFontNamesPanel() {
        remove(cmbFontName);
    }    

    /**
     * Returns the live map: it holds FAMILY and SIZE, plus WEIGHT, POSTURE and UNDERLINE only
     * where that toggle was on at the last refresh.
     */
    public Map<TextAttribute, Object> getAttributes() {
        return attributes;
    }

    public Color getColor() {
        return colorChooser.getColor();
    }

    /**
     * Sets up this font chooser with the given attributes. These attributes are
     * not applied to the given set.
     *
     * @param attributeSet the attribute set to configure the font chooser for.
     */
    public void setAttributes(AttributeSet attributeSet) {
        // Font name
        String name = StyleConstants.getFontFamily(attributeSet);
        // A non-editable JComboBox ignores an item that is not in its list, so an unknown family,
        // or a size such as 13 that is absent from FONT_SIZES, leaves the previous selection in
        // place.
        cmbFontName.setSelectedItem(name);
        // Font size
        int size = StyleConstants.getFontSize(attributeSet);
        cmbFontSize.setSelectedItem(String.valueOf(size));
        // Style
        btnBold.setSelected(StyleConstants.isBold(attributeSet));
        btnItalic.setSelected(StyleConstants.isItalic(attributeSet));
        btnUnderline.setSelected(StyleConstants.isUnderline(attributeSet));
        // Color
        colorChooser.setColor(StyleConstants.getForeground(attributeSet));
        btnColor.setBackground(StyleConstants.getForeground(attributeSet));
        updatePreview();
    }

    protected void updatePreview() {
        StringBuilder previewText = new StringBuilder(PREVIEW_TEXT);
        String name = (String) cmbFontName.getSelectedItem();
        String size = (String) cmbFontSize.getSelectedItem();
        // Clearing first drops style keys left from an earlier refresh whose toggles are now off.
        attributes.clear();
        attributes.put(TextAttribute.FAMILY, name);
        attributes.put(TextAttribute.SIZE, Float.valueOf(size));

        if (btnUnderline.isSelected()) {
            // Underline markup needs an HTML label, and this block must run before the next one
            // because the index 6 used there is the length of the opening html tag.
            previewText.insert(0, "<html>");
            previewText.append("</html>");
        }
        if (btnUnderline.isSelected()) {
            attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
            // Trace: "<html>Preview Font</html>" becomes "<html><u>Preview Font</html>" (28
            // chars); inserting at 28 - 7 = 21, just before the closing html tag, then gives
            // "<html><u>Preview Font</u></html>".
            previewText.insert(6, "<u>");
            previewText.insert(previewText.length() - 7, "</u>");
        }
        if (btnBold.isSelected()) {
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        }
        if (btnItalic.isSelected()) {
            attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        }

        // Font(Map) builds the font from exactly the attributes collected above, so the preview
        // matches what getAttributes returns.
        Font font = new Font(attributes);

        previewLabel.setText(previewText.toString());
        previewLabel.setFont(font);

        Color color = colorChooser.getColor();
        // Pure white text (255, 255, 255) would vanish on the white background, so the label
        // switches to gray for that one color.
        if (color.getRed() == 255 && color.getGreen() == 255 && color.getBlue() == 255) {
            previewLabel.setBackground(Color.GRAY);
        } else {
            previewLabel.setBackground(Color.WHITE);
        }
        previewLabel.setForeground(color);

        previewLabel.repaint();
    }

    private class FontLabel extends JLabel {

        public FontLabel(String text) {
            super(text, JLabel.CENTER);
            setBackground(Color.white);
            setForeground(Color.black);
            // The label must be opaque for the white or gray background set in updatePreview to be
            // painted.
            setOpaque(true);
            setBorder(new LineBorder(Color.black));
            setPreferredSize(new Dimension(130, 70));
        }
    }

    private final class UpdateActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            updatePreview();
        }
    }

    private final class ColorChooserListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Deferred with invokeLater, so the modal dialog opens after the button's own event
            // handling has finished.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    BaseDialog dlg = BaseDialog.create(
                            parent,
                            Bundle.FontChooser_colorchooser_title(),
                            Dialog.ModalityType.DOCUMENT_MODAL,
                            colorChooser,
                            BaseDialog.Option.OK, BaseDialog.Option.CANCEL);
                    dlg.setDefaultButton(BaseDialog.Option.OK);
                    dlg.setResizable(false);
                    dlg.pack();
                    // The chooser changes its color while the user picks, so the old value is kept
                    // here and restored on cancel; getColor then still returns the last confirmed
                    // color.
                    Color previous = colorChooser.getColor();
                    // setVisible on a modal dialog blocks until the dialog closes, so getOption
                    // below already holds the user's choice.
                    dlg.setVisible(true);

                    if (BaseDialog.Option.OK.equals(dlg.getOption())) {
                        btnColor.setBackground(colorChooser.getColor());
                        updatePreview();
                    } else {
                        colorChooser.setColor(previous);
                    }
                }
            });
        }
    }

}

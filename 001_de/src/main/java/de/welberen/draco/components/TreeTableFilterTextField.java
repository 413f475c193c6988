/*
 * Shows a text field with a filter icon and turns what is typed into a quick filter on the given
 * Outline. Each key press and release calls updateFilter, which either removes the filter or asks
 * the FilterCallback for one. When the outline reports a changed quick filter, the icon background
 * is recoloured to show whether any rows are left. clearFilter empties the field and updates the
 * filter.
 */
package de.welberen.draco.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.netbeans.swing.etable.QuickFilter;
import org.netbeans.swing.outline.Outline;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class TreeTableFilterTextField extends JPanel {

    private final Outline outline;
    private final FilterCallback filterCallback;
    private final JTextField tfFilter;
    private final JLabel lblFilterIcon;

    public TreeTableFilterTextField(Outline outline, FilterCallback filterCallback) {
        super(new BorderLayout());
        this.outline = outline;
        this.filterCallback = filterCallback;


        lblFilterIcon = new JLabel();
        lblFilterIcon.setOpaque(true);
        lblFilterIcon.setBackground(Color.WHITE);
        lblFilterIcon.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        lblFilterIcon.setToolTipText(NbBundle.getMessage(TreeTableFilterTextField.class, "TreeTableFilterTextField.filter"));
        lblFilterIcon.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/filter.png", false));

        tfFilter = new JTextField();
        tfFilter.setToolTipText(NbBundle.getMessage(TreeTableFilterTextField.class, "TreeTableFilterTextField.filter"));
        // The panel takes over the text field's border and the field's own border is removed, so
        // field and icon sit inside one frame. The transparent field lets the panel's white
        // background show through.
        tfFilter.setOpaque(false);
        setBorder(tfFilter.getBorder());
        tfFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Both press and release rebuild the filter. On press the typed character is not yet in
        // the text, so the release call is what applies it.
        tfFilter.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                updateFilter();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updateFilter();
            }

        });

        putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        setToolTipText(NbBundle.getMessage(TreeTableFilterTextField.class, "TreeTableFilterTextField.filter"));
        setBackground(Color.white);
        setOpaque(true);

        add(tfFilter, BorderLayout.CENTER);
        add(lblFilterIcon, BorderLayout.EAST);

        // Recolours the icon when the outline's quick filter changes: red when non-blank text
        // leaves no rows, a brightened UI colour when rows remain, and white when the field is
        // blank.
        outline.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("quickFilter".equals(evt.getPropertyName())) {
                if (!tfFilter.getText().trim().isEmpty()) {
                    lblFilterIcon.setBackground(outline.getRowCount() == 0 ? Color.RED : UIManager.getColor("FullAccessColor").brighter());
                } else {
                    lblFilterIcon.setBackground(Color.WHITE);
                }
            }
        });

    }

    private void updateFilter() {
        if (null != outline) {
            if (tfFilter.getText().trim().isEmpty()) {
                outline.unsetQuickFilter();
            } else {
                // Lower-casing with the English locale gives the callback the same text whatever
                // the default locale is. The resulting filter is set on column 0.
                String inputString = tfFilter.getText().toLowerCase(Locale.ENGLISH);
                outline.setQuickFilter(0, filterCallback.getQuickFilter(inputString));
            }
        }
    }

    /**
     * Counts any character, whitespace included, as active input.
     */
    public boolean isActive() {
        return !tfFilter.getText().isEmpty();
    }

    /**
     * Setting the text in code fires no key event, so updateFilter is called directly to remove
     * the quick filter.
     */
    public void clearFilter() {
        tfFilter.setText("");
        updateFilter();
    }


    /**
     * Callback interface that defines a Filter.
     */
    public interface FilterCallback {

        /**
         * Returns the filter for displaying all elements that match the entered text.
         *
         * @param input the entered text
         * @return the filter
         */
        QuickFilter getQuickFilter(String input);
    }

}

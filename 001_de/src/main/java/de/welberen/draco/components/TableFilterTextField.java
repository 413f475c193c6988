/*
 * Filters the rows of a given table by what the user types. The text is split at spaces into
 * words, and a row stays visible only when each word occurs, ignoring case, in at least one of its
 * columns. Each key event recomputes the filter on the table's TableRowSorter and colours the
 * filter icon beside the field to show whether any rows are left. clearFilter empties the text and
 * removes the filter.
 */
package de.welberen.draco.components;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.UIManager;
import javax.swing.table.TableRowSorter;

import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;

public class TableFilterTextField extends JPanel {

    /**
     * The table whose sorter is filtered; it may be null, in which case updateFilter does nothing.
     */
    private final JTable table;
    private final JTextField tfFilter;
    private final JLabel lblFilterIcon;

    public TableFilterTextField(JTable table) {
        super(new BorderLayout());
        this.table = table;

        lblFilterIcon = new JLabel();
        lblFilterIcon.setOpaque(true);
        lblFilterIcon.setBackground(Color.WHITE);
        lblFilterIcon.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        lblFilterIcon.setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter"));
        lblFilterIcon.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/filter.png", false));

        tfFilter = new JTextField();
        tfFilter.setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter"));
        tfFilter.setOpaque(false);
        // The panel takes over the text field's border and the field gets none, so one border
        // surrounds both the field and the icon label, and the transparent field shows the panel's
        // white background.
        setBorder(tfFilter.getBorder());
        tfFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Both key events trigger a refresh; on key press the document has usually not changed
        // yet, so the release picks up the new text.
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
        setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter"));
        setBackground(Color.white);
        setOpaque(true);

        add(tfFilter, BorderLayout.CENTER);
        add(lblFilterIcon, BorderLayout.EAST);

    }

    protected void updateFilter() {
        // Only a TableRowSorter gets a RowFilter here; a table without one, or with another kind
        // of sorter, is left unfiltered.
        if (null == table || !(table.getRowSorter() instanceof TableRowSorter)) {
            return;
        }
        // Blank or whitespace-only input removes the filter and resets the icon background to
        // white.
        if (tfFilter.getText().trim().isEmpty()) {
            lblFilterIcon.setBackground(Color.WHITE);
            ((TableRowSorter) table.getRowSorter()).setRowFilter(null);
        } else {
            String inputString = tfFilter.getText().toLowerCase(Locale.ENGLISH);
            int[] columns = new int[table.getColumnCount()];
            for (int c = 0; c < table.getColumnCount(); c++) {
                columns[c] = c;
            }
            // For "ab  cd" the split yields "ab", "" and "cd"; the empty part is skipped, leaving
            // two filters, and a row passes only if "ab" is found in some column and "cd" in some
            // column, possibly a different one.
            String[] parts = inputString.split(" ");
            List<RowFilter<Object, Object>> filters = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (!parts[i].trim().isEmpty()) {
                    // Pattern.quote makes characters such as "." or "*" match literally, (?iu)
                    // makes the match case-insensitive for Unicode as well, and regexFilter
                    // matches anywhere inside a cell's string value.
                    filters.add(RowFilter.regexFilter("(?iu)" + Pattern.quote(parts[i]), columns));
                }
            }
            RowFilter rf = RowFilter.andFilter(filters);
            ((TableRowSorter) table.getRowSorter()).setRowFilter(rf);
            if (!inputString.trim().isEmpty()) {
                // getRowCount counts the rows the sorter leaves visible, so red means the filter
                // hides every row.
                lblFilterIcon.setBackground(table.getRowCount() == 0 ? Color.RED : UIManager.getColor("FullAccessColor").brighter());
            }

        }

    }

    public boolean isActive() {
        // Untrimmed text counts here, so a field holding only spaces reports active even though
        // updateFilter applies no filter for it.
        return !tfFilter.getText().isEmpty();
    }
    
    public void clearFilter() {
        tfFilter.setText("");
        updateFilter();
    }

}

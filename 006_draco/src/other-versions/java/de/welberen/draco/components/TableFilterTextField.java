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

/**
 * A text field with a filter icon that filters the rows of a JTable.
 * <p>
 * The table needs a TableRowSorter as its row sorter:
 * </p>
 * <pre>
 * TableFilterTextField filterField = new TableFilterTextField( myTable );
 * </pre>
 */
public class TableFilterTextField extends JPanel {

    private JTable table;
    private JTextField tfFilter;
    private JLabel lblFilterIcon;

    /**
     * Create a filter field linked to the given table
     */
    public TableFilterTextField(JTable table) {
        super(new BorderLayout());
        this.table = table;

        lblFilterIcon = new JLabel();
        lblFilterIcon.setOpaque(true);
        lblFilterIcon.setBackground(Color.WHITE);
        lblFilterIcon.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        lblFilterIcon.setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter")); // NOI18N
        lblFilterIcon.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_filter.png", false)); // NOI18N

        tfFilter = new JTextField();
        tfFilter.setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter")); // NOI18N
        tfFilter.setOpaque(false);

        // The panel takes over the text field's border so the icon sits visually inside the field.
        // The field's own border is then emptied to avoid drawing two borders.
        setBorder(tfFilter.getBorder());
        tfFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // The filter is recomputed on both press and release. The release pass sees the text after
        // the key has taken effect.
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
        setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter")); // NOI18N
        setBackground(Color.white);
        setOpaque(true);
        add(tfFilter, BorderLayout.CENTER);
        add(lblFilterIcon, BorderLayout.EAST);
    }

    /**
     * Update the row filter regular expression from the expression in
     * the text box.
     */
    private void updateFilter() {
        // Filtering needs a TableRowSorter on the table. Without one, or without a table, typing
        // changes nothing.
        if (null == table || !(table.getRowSorter() instanceof TableRowSorter)) {
            return;
        }
        RowFilter<Object, Object> rf = null;

        if (tfFilter.getText().isEmpty()) {
            lblFilterIcon.setBackground(Color.WHITE);
            // clear filter
            ((TableRowSorter) table.getRowSorter()).setRowFilter(rf);
        } else {
            // Lowercasing does not affect the match, since each pattern below carries (?iu).
            String inputString = tfFilter.getText().toLowerCase(Locale.ENGLISH);
            int[] columns = new int[this.table.getColumnCount()];
            for (int c = 0; c < table.getColumnCount(); c++) {
                columns[c] = c;
            }
            // Splitting on single spaces gives empty parts for doubled or leading spaces, e.g. "ab
            // cd" gives ["ab", "", "cd"]. An empty part matches every row, so extra spaces never
            // narrow the result. Trailing spaces are dropped by split.
            String[] parts = inputString.split(" ");

            // every space separated part has to match in one of the columns, ignoring case
            List<RowFilter<Object, Object>> filters = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                // Quoting makes regex characters match literally, so "a.b" matches only the text
                // "a.b". A row passes when every part occurs in at least one column.
                filters.add(RowFilter.regexFilter("(?iu)" + Pattern.quote(parts[i]), columns));
            }

            rf = RowFilter.andFilter(filters);
            ((TableRowSorter) table.getRowSorter()).setRowFilter(rf);
            // getRowCount now counts only rows that passed the filter, so red means nothing
            // matched.
            lblFilterIcon.setBackground(0 == table.getRowCount() ? Color.RED : UIManager.getColor("FullAccessColor").brighter());
        }
    }

    /**
     * return, whether the filter is active or not
     */
    public boolean isActive() {
        return !tfFilter.getText().isEmpty();
    }

    /**
     * clear the filter string and update the filter
     */
    public void clearFilter() {
        tfFilter.setText("");
        updateFilter();
    }

}

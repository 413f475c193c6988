/*
 * A search field for a JTable that filters its rows as the user types. Each space-separated word
 * becomes a literal, case-insensitive regex tested against every column, and the words are ANDed
 * together, so a row passes only if it contains every word in some column. The combined filter is
 * installed on the table's TableRowSorter. If the table has another kind of sorter, or none,
 * typing changes nothing. The icon label on the right is recoloured to show whether the filter is
 * off, matches rows or matches none.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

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

import org.openide.util.NbBundle;

public class TableFilterTextField extends JPanel {

    /**
     * May be null, in which case updateFilter does nothing.
     */
    private final JTable table;
    private final JTextField tfFilter;
    private final JLabel lblFilterIcon;

    public TableFilterTextField(final JTable table) {
        super(new BorderLayout());
        this.table = table;

        lblFilterIcon = new JLabel();
        lblFilterIcon.setName("TableFilterTextField.filter");
        lblFilterIcon.setOpaque(true);
        lblFilterIcon.setBackground(UIManager.getColor("metroBackgroundEnabled"));
        lblFilterIcon.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        lblFilterIcon.setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter"));
        lblFilterIcon.setIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/filter.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/filter.png"));
        tfFilter = new JTextField();
        tfFilter.setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter"));
        tfFilter.setOpaque(false);

        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(UIManager.getColor("control"), 2),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(UIManager.getColor("metroBorderEnabled")),
                        BorderFactory.createEmptyBorder(3, 3, 3, 3))));
        tfFilter.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        // Filtering runs on both press and release: keyPressed fires before the typed character
        // reaches the document, so the release call is the one that sees the new text.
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
        setBackground(UIManager.getColor("metroBackgroundEnabled"));
        setOpaque(true);
        add(tfFilter, BorderLayout.CENTER);
        add(lblFilterIcon, BorderLayout.EAST);
    }

    protected void updateFilter() {
        if (null != table) {
            if (table.getRowSorter() instanceof TableRowSorter) {
                // Whitespace-only text counts as empty: the filter is removed and the label gets
                // its default background back.
                if (tfFilter.getText().trim().isEmpty()) {
                    lblFilterIcon.setBackground(UIManager.getColor("metroBackgroundEnabled"));
                    ((TableRowSorter) table.getRowSorter()).setRowFilter(null);
                } else {
                    // text to filter condition
                    final String inputString = tfFilter.getText().toLowerCase(Locale.ENGLISH);
                    // Every view column index is listed, so a word may match in any column.
                    final int[] columns = new int[table.getColumnCount()];
                    for (int c = 0; c < table.getColumnCount(); c++) {
                        columns[c] = c;
                    }
                    // Splitting on a single space leaves empty parts when spaces repeat; "foo
                    // bar" gives ["foo", "", "bar"], and the check below skips the empty part,
                    // leaving two filters.
                    String[] parts = inputString.split(" ");
                    List<RowFilter<Object, Object>> filters = new ArrayList<>();
                    for (int i = 0; i < parts.length; i++) {
                        if (!parts[i].trim().isEmpty()) {
                            // the input is lower case, so match the cells case-insensitively
                            filters.add(RowFilter.regexFilter("(?iu)" + Pattern.quote(parts[i]), columns));
                        }
                    }
                    // The list is never empty here, because text that is non-blank after trimming
                    // has a non-blank part. Each word may match in a different column of the same
                    // row.
                    RowFilter<Object, Object> rf = RowFilter.andFilter(filters);
                    ((TableRowSorter) table.getRowSorter()).setRowFilter(rf);
                    if (!inputString.trim().isEmpty()) {
                        // After the filter is set, JTable.getRowCount returns the filtered view
                        // count. The label turns red when no row passes, and a brightened
                        // "FullAccessColor" otherwise.
                        lblFilterIcon.setBackground(table.getRowCount() == 0 ? Color.RED : UIManager.getColor("FullAccessColor").brighter());
                    }
                }
            }
        }
    }

    /**
     * Checks the raw text, so whitespace-only input reports active even though no filter is
     * installed.
     */
    public boolean isActive() {
        return !tfFilter.getText().isEmpty();
    }

    public void clearFilter() {
        // setText fires no key events, so the filter has to be recomputed explicitly.
        tfFilter.setText("");
        updateFilter();
    }
}

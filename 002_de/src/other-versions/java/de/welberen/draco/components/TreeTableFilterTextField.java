/*
 * A search field for a NetBeans Outline tree table. On every key event the lowercased text goes to
 * a caller-supplied FilterCallback, and the QuickFilter it returns is installed on the outline for
 * column 0; blank text removes the filter. The icon label is not recoloured right after filtering.
 * Instead the panel listens for the outline's "quickFilter" property change and reads the row
 * count there: red for no rows, a brightened access colour for some, the default when the text is
 * blank.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.netbeans.swing.etable.QuickFilter;
import org.netbeans.swing.outline.Outline;
import org.openide.util.NbBundle;

public class TreeTableFilterTextField extends JPanel {

    private final Outline outline;
    /**
     * Decides how a query matches rows; this panel only supplies the text and installs the result.
     */
    private final FilterCallback filterCallback;
    private final JTextField tfFilter;
    private final JLabel lblFilterIcon;

    public TreeTableFilterTextField(final Outline treeTable, final FilterCallback filterCallback) {
        super(new BorderLayout());
        this.outline = treeTable;
        this.filterCallback = filterCallback;

        lblFilterIcon = new JLabel();
        lblFilterIcon.setName("TreeTableFilterTextField.filter");
        lblFilterIcon.setOpaque(true);
        lblFilterIcon.setBackground(UIManager.getColor("metroBackgroundEnabled"));
        lblFilterIcon.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        lblFilterIcon.setToolTipText(NbBundle.getMessage(TreeTableFilterTextField.class, "TreeTableFilterTextField.filter"));
        lblFilterIcon.setIcon(ImageIconLoader.getImageIcon(
                "de/welberen/draco/common/ui/resources/defaultui/16x16/filter.png",
                "de/welberen/draco/common/ui/resources/darkui/18x18/filter.png"));
        tfFilter = new JTextField();
        tfFilter.setToolTipText(NbBundle.getMessage(TreeTableFilterTextField.class, "TreeTableFilterTextField.filter"));
        tfFilter.setOpaque(false);

        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(UIManager.getColor("control"), 2),
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(UIManager.getColor("metroBorderEnabled")),
                        BorderFactory.createEmptyBorder(3, 3, 3, 3))));
        tfFilter.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Filtering runs on both press and release, because the pressed event comes before the
        // character is inserted.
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
        setBackground(UIManager.getColor("metroBackgroundEnabled"));
        setOpaque(true);
        add(tfFilter, BorderLayout.CENTER);
        add(lblFilterIcon, BorderLayout.EAST);
        // The outline reports each filter change through this property, so the colour is chosen
        // from the row count after the change. That covers setting, unsetting and filters applied
        // by other code.
        outline.addPropertyChangeListener(evt -> {
            if ("quickFilter".equals(evt.getPropertyName())) {
                // Whitespace-only text counts as no filter, which matches the unset branch in
                // updateFilter.
                if (!tfFilter.getText().trim().isEmpty()) {
                    lblFilterIcon.setBackground(outline.getRowCount() == 0 ? Color.RED : UIManager.getColor("FullAccessColor").brighter());
                } else {
                    lblFilterIcon.setBackground(UIManager.getColor("metroBackgroundEnabled"));
                }
            }
        });
    }

    private void updateFilter() {
        if (null != outline) {
            if (tfFilter.getText().trim().isEmpty()) {
                outline.unsetQuickFilter();
            } else {
                // text to filter condition
                final String inputString = tfFilter.getText().toLowerCase(Locale.ENGLISH);
                // Column index 0 is passed to the outline together with the callback's filter.
                outline.setQuickFilter(0, filterCallback.getQuickFilter(inputString));
            }
        }
    }

    /**
     * Checks the raw text, so whitespace alone reports active although no filter is installed.
     */
    public boolean isActive() {
        return !tfFilter.getText().isEmpty();
    }

    public void clearFilter() {
        // setText fires no key events, so the filter is removed by an explicit call.
        tfFilter.setText("");
        updateFilter();
    }

    public interface FilterCallback {
        QuickFilter getQuickFilter(String query);
    }
}

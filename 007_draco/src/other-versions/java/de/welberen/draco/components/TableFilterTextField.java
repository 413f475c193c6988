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
 * JPanel, welches alle erforderlichen Komponenten zum Filtern von Tabelleneintraegen beinhaltet.
 * Erwartet ein JTable, dessen Inhalte gefiltert werden sollen. Hat das JTable keinen TableRowSorter,
 * so wird keine Filterung vorgenommen.
 * Grundlage ist {@link RowFilter} den o.g. TableRowSorter.
 */
public class TableFilterTextField extends JPanel {

  private JTable table;
  private JTextField tfFilter;
  private JLabel lblFilterIcon;

  /**
   * Filtering only works when the table's row sorter is a TableRowSorter; otherwise typing changes
   * nothing.
   */
  public TableFilterTextField(final JTable table) {
    super(new BorderLayout());
    this.table = table;

    lblFilterIcon = new JLabel();
    lblFilterIcon.setOpaque(true);
    lblFilterIcon.setBackground(Color.WHITE);
    lblFilterIcon.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    lblFilterIcon.setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter"));
    lblFilterIcon.setIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_filter.png", false));
    
    tfFilter = new JTextField();
    tfFilter.setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter"));
    tfFilter.setOpaque(false);
    // The panel takes over the field's border and the field drops its own, so the icon shows
    // inside one frame.
    setBorder(tfFilter.getBorder());
    tfFilter.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
    // Updating on key release as well catches the text after the key took effect, which keyPressed
    // still misses.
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

    putClientProperty("ComponentUtility.Ignore", Boolean.TRUE); // TODO a better solution?
    setToolTipText(NbBundle.getMessage(TableFilterTextField.class, "TableFilterTextField.filter"));
    setBackground(Color.white);
    setOpaque(true);
    add(tfFilter, BorderLayout.CENTER);
    add(lblFilterIcon, BorderLayout.EAST);
  }

  private void updateFilter() {
    if (null != table && table.getRowSorter() instanceof TableRowSorter) {
      if(tfFilter.getText().trim().isEmpty()){
        // Eingabetext ist leer:
        // rowSorter auf 'null' stellen ==> i.E. Filter entfernen
        lblFilterIcon.setBackground(Color.WHITE);
        ((TableRowSorter) table.getRowSorter()).setRowFilter(null);
      } else {
        // begonnen wurde mit der Eingabe:
        // die einzelnen zusammenhaengenden Strings
        final String inputString = tfFilter.getText().toLowerCase(Locale.ENGLISH);
        // zu vergleichende Spalten ermitteln: alle Spalten
        int[] columns = new int[table.getColumnCount()];
        for (int c=0; c<table.getColumnCount(); c++) columns[c] = c;
        // zusammenhaengende Strings teilen
        String[] parts = inputString.split(" ");
        // die zu verknuepfenden Filter in einer List speichern
        List<RowFilter<Object, Object>> filters = new ArrayList<RowFilter<Object, Object>>();
        // Words come from splitting on single spaces; repeated spaces give empty parts, which are
        // skipped. Each word is quoted so regex characters match literally.
        for (int i = 0; i < parts.length; i++) {
          if (!parts[i].trim().isEmpty()) {
            // RowFilter hinzufuegen
            filters.add(RowFilter.regexFilter("(?iu)" + Pattern.quote(parts[i]), columns));
          }
        }
        // alle Filter der Liste verknuepfen
        RowFilter<Object, Object> rf = RowFilter.andFilter(filters);
        // rowSorter setzen
        ((TableRowSorter) table.getRowSorter()).setRowFilter(rf);
        if(! inputString.trim().isEmpty()){
          // Red signals that no row matches.
          lblFilterIcon.setBackground((table.getRowCount() == 0) ? Color.RED : UIManager.getColor("FullAccessColor").brighter());
        }
      }
    }
  }
  
  /**
   * Uses untrimmed text, so whitespace-only input counts as active although no filter is set.
   */
  public boolean isActive() {
    return !tfFilter.getText().isEmpty();
  }

  public void clearFilter() {
    tfFilter.setText("");
    // setText fires no key events, so the filter must be removed here.
    updateFilter();
  }
}

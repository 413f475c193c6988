/*
 * Provides a wizard step that searches mounted drives for a root holding exactly one entry whose
 * name starts with the FPGA-FW prefix, lists the hits in a three-column table and lets the user
 * pick one. The search button starts an ExtenderSearch SwingWorker, which walks the file system
 * off the event thread and publishes each hit. Its process method then adds each hit to the shared
 * table model on the event thread. The step counts as valid only while a table row is selected.
 * readSettings clears earlier results each time the step is shown, and storeSettings writes the
 * selected row's first column into the wizard data.
 */
package de.welberen.draco.tera.common.hidswitch;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.NbBundle;

public class SearchWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Wizard property key under which storeSettings records the value in the selected row's first
     * table column.
     */
    public static final String PROPERTY_DRIVE = "SearchWizardPanel.drive"; // NOI18N
    public static final String PROPERTY_USWITCH_DETECTED = "SearchWizardPanel.uswitch"; // NOI18N
    /**
     * Display name given to every hit on Windows, where the system display name is not used.
     */
    private static final String U_SWITCH_NAME = "KMswitch"; // NOI18N
    /**
     * Prefix that a root entry's upper-cased name must start with for that root to count as a hit.
     */
    private static final String U_SWITCH_FILE = "FPGA-FW"; // NOI18N
    private static final String MAC_DRIVE = "/Volumes"; // NOI18N
    private static final String LINUX_DRIVE_1 = "/dev"; // NOI18N
    private static final String LINUX_DRIVE_2 = "/media"; // NOI18N
    private ExtTable table;
    private final SearchResultTableModel tableModel = new SearchResultTableModel();
    private JLabel lblInfo;
    /**
     * Backs isValid; set by the table's selection listener and cleared on each new search and in
     * readSettings.
     */
    private boolean extenderAvailable = false;
    private JButton btnSearch;

    @Override
    public String getName() {
        // Reads the same key that Bundle.SearchWizardPanel_name wraps.
        return NbBundle.getMessage(SearchWizardPanel.class, "SearchWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());

        final JPanel innerPanel = new JPanel(new VerticalLayout(4));

        btnSearch = new JButton(Bundle.SearchWizardPanel_btn_search());
        btnSearch.addActionListener(new SearchAction());
        btnSearch.setPreferredSize(new Dimension(200, 25));

        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(btnSearch);

        final TableColumnModel columnModel = new DefaultTableColumnModel();

        // Each column gets equal min and max widths, which pins it to a fixed size; 200 + 200 +
        // 260 gives 660 pixels inside the 700-pixel panel.
        final TableColumn tcDevice = CommonTableUtility.createColumnText(tableModel, 0, 5);
        tcDevice.setMinWidth(200);
        tcDevice.setMaxWidth(200);
        columnModel.addColumn(tcDevice);

        final TableColumn tcName = CommonTableUtility.createColumnText(tableModel, 1, 20);
        tcName.setMinWidth(200);
        tcName.setMaxWidth(200);
        columnModel.addColumn(tcName);

        final TableColumn tcDescription = CommonTableUtility.createColumnText(tableModel, 2, 30);
        tcDescription.setMinWidth(260);
        tcDescription.setMaxWidth(260);
        columnModel.addColumn(tcDescription);

        lblInfo = new JLabel();
        lblInfo.setForeground(Color.RED);
        lblInfo.setPreferredSize(new Dimension(400, 30));
        
        // The table shares tableModel with ExtenderSearch, so rows published by a search appear
        // here directly.
        table = CommonTableUtility.createTable(tableModel, columnModel);

        innerPanel.add(new OrderedListLabel("1", Bundle.SearchWizardPanel_info_step1()));
        innerPanel.add(new OrderedListLabel("2", Bundle.SearchWizardPanel_info_step2()));
        innerPanel.add(new OrderedListLabel("3", Bundle.SearchWizardPanel_info_step3()));
        innerPanel.add(buttonPanel);
        innerPanel.add(lblInfo);

        // Any selection marks the step valid, a cleared selection invalid, and listeners are
        // notified so the wizard re-checks isValid.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                extenderAvailable = table.getSelectedRow() >= 0;
                fireChangeEvent();
            }
        });

        panel.add(innerPanel, BorderLayout.NORTH);

        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, true, false), BorderLayout.CENTER);

        panel.setMinimumSize(new Dimension(700, 450));
        panel.setMaximumSize(new Dimension(700, 450));
        panel.setPreferredSize(new Dimension(700, 450));

        return panel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {
        // Drops results from an earlier visit; this needs createComponent to have built lblInfo
        // first, since it is dereferenced here.
        tableModel.clear();
        extenderAvailable = false;
        lblInfo.setText(""); // NOI18N
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Stores the value in the first column of the currently selected view row under
        // PROPERTY_DRIVE.
        data.putProperty(PROPERTY_DRIVE, table.getValueAt(table.getSelectedRow(), 0));
    }

    @Override
    public boolean isValid() {
        return extenderAvailable;
    }

    private class SearchAction implements ActionListener {

        @Override
        public void actionPerformed(final ActionEvent e) {

            // The button stays disabled until done runs, so only one search at a time fills the
            // model. The flag, table and label are reset, and listeners learn the step is invalid,
            // before the worker starts.
            btnSearch.setEnabled(false);
            extenderAvailable = false;
            tableModel.clear();
            lblInfo.setText(""); // NOI18N
            fireChangeEvent();
            (new ExtenderSearch(tableModel)).execute();

        }
    }

    /**
     * Runs the search off the event thread: doInBackground walks the file system and publishes
     * hits, process appends them to the model on the event thread, and done reports the outcome.
     */
    private class ExtenderSearch extends SwingWorker<SearchResultTableModel, SearchResultData> {

        /**
         * Set when any root qualifies; on Linux it decides whether /media is searched after /dev.
         * Only the worker thread reads and writes it.
         */
        private boolean found = false;
        private final SearchResultTableModel tableModel;

        public ExtenderSearch(SearchResultTableModel tableModel) {
            this.tableModel = tableModel;
        }

        @Override
        protected SearchResultTableModel doInBackground() throws Exception {

            // The platform is chosen by a substring of the lower-cased os.name, checked in the
            // order win, mac, then anything else. For example, "Mac OS X" becomes "mac os x" and
            // takes the mac branch.
            final String osName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH); // NOI18N

            if (osName.contains("win")) { // NOI18N

                // Each drive root is checked at level 0, that is, for the file directly in the
                // root.
                final File[] paths = File.listRoots();

                for (final File path : paths) {
                    // search the root of each drive
                    recursiveSearch(0, path, "win"); // NOI18N
                }
            } else if (osName.contains("mac")) { // NOI18N

                // search the mounted volumes
                final File path = new File(MAC_DRIVE);
                // Level 1 makes each directory directly under /Volumes a candidate root, checked
                // at level 0.
                recursiveSearch(1, path, MAC_DRIVE);
            } else { // Linux

                // search two levels below /dev
                File path = new File(LINUX_DRIVE_1);
                // Level 2 makes directories two steps below /dev, such as /dev/a/b, the candidate
                // roots.
                recursiveSearch(2, path, LINUX_DRIVE_1);

                // if not found, search /media
                if (!found) {
                    path = new File(LINUX_DRIVE_2);
                    recursiveSearch(1, path, LINUX_DRIVE_2);
                }

            }

            // done does not read this return value; it reads the shared model directly.
            return tableModel;
        }

        @Override
        protected void process(final List<SearchResultData> chunks) {

            // Runs on the event thread, where Swing models are meant to be changed; one call may
            // carry several published hits.
            for (final SearchResultData row : chunks) {
                tableModel.addRow(row);
            }
        }

        @Override
        protected void done() {

            // Runs on the event thread once the walk ends. With no rows a not-found note appears.
            // With exactly one row that row is selected, and the selection listener then marks the
            // step valid. Two or more rows wait for the user to choose.
            if (tableModel.getRowCount() == 0) {
                lblInfo.setText(Bundle.SearchWizardPanel_notfound());
            } else if (tableModel.getRowCount() == 1) {
                // nur genau einer gefunden, dann diesen selektieren
                table.getSelectionModel().setSelectionInterval(0, 0);
                fireChangeEvent();
            }

            // Re-enabled in every outcome so a new search can be started.
            btnSearch.setEnabled(true);
        }

        /**
         * level counts the directory steps left below rootPath before the candidate check. osName
         * is only compared with "win" to pick the display name.
         */
        private void recursiveSearch(int level, File rootPath, String osName) {
            final String systemDisplayName;
            final String description;

            if (level == 0) {
                File[] files = (rootPath).listFiles(new BootFileFilter());

                // A root qualifies only with exactly one matching entry; none, two or more, or an
                // unreadable root (null) give no hit.
                if (files != null && files.length == 1) {

                    if (osName.equals("win")) { // NOI18N

                        systemDisplayName = U_SWITCH_NAME;
                    } else {
                        // Outside Windows the hit shows the platform's display name for the root.
                        systemDisplayName = FileSystemView.getFileSystemView().getSystemDisplayName(rootPath);
                    }

                    description = FileSystemView.getFileSystemView().getSystemTypeDescription(rootPath);
                    final SearchResultData data = new SearchResultData();
                    data.setDrive(rootPath.getAbsolutePath());
                    data.setDisplayName(systemDisplayName);
                    data.setDescription(description);

                    found = true;
                    publish(data);
                }

            } else {
                // Only directories are descended, each with level lowered by one, so level 1 on
                // /Volumes checks each volume at level 0.
                final File[] paths = rootPath.listFiles();
                // unreadable or missing directories are skipped
                if (paths == null) {
                    return;
                }
                for (final File path : paths) {
                    int newLevel = level - 1;

                    if (path.isDirectory()) {
                        recursiveSearch(newLevel, path, osName);
                    }
                }

            }

        }

        /**
         * Filters boot files
         */
        private class BootFileFilter implements FileFilter {

            @Override
            public boolean accept(final File pathname) {
                // Upper-casing makes the match ignore case, so "fpga-fw.bin" and "FPGA-FW.BIN"
                // both pass; a directory with such a name passes too.
                return pathname.getName().toUpperCase(Locale.ENGLISH).startsWith(U_SWITCH_FILE);
            }
        }
    }
}

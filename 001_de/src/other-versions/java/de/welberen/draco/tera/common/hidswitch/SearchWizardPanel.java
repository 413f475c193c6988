/*
 * Lets the user pick the drive of an attached device in a wizard step. The search button resets
 * table and validity, then starts a SwingWorker whose background thread walks a few directory
 * levels below OS-specific roots and publishes each directory holding exactly one entry whose name
 * starts with FPGA-FW. Results are added to the shared table model on the event thread. Selecting
 * a row sets extenderAvailable, which isValid reports, and storeSettings writes the selected drive
 * path into the wizard data. createComponent must run before readSettings, storeSettings or a
 * search, since they use the table and label it builds.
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

/**
 * Searches a U-Switch on the users file system. At last looks for a file whose
 * name starts with FPGA-FW.
 */
public class SearchWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * Wizard property key under which storeSettings saves the selected drive path.
     */
    public static final String PROPERTY_DRIVE = "SearchWizardPanel.drive";
    public static final String PROPERTY_USWITCH_DETECTED = "SearchWizardPanel.uswitch";
    private static final String U_SWITCH_NAME = "KMswitch";
    private static final String U_SWITCH_FILE = "FPGA-FW";
    /**
     * Roots searched when os.name contains neither tag of Constants: the Mac root applies when it
     * contains "mac", and the two Linux roots are used in every other case.
     */
    private static final String MAC_DRIVE = "/Volumes";
    private static final String LINUX_DRIVE_1 = "/dev";
    private static final String LINUX_DRIVE_2 = "/media";
    private ExtTable table;
    private final SearchResultTableModel tableModel = new SearchResultTableModel();
    private JLabel lblInfo;
    /**
     * Backs isValid. Set only once a result row is selected, and reset by readSettings, by each
     * new search and when the selection is cleared.
     */
    private boolean extenderAvailable = false;
    private JButton btnSearch;

    @Override
    public String getName() {
        return NbBundle.getMessage(SearchWizardPanel.class, "SearchWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setName(SearchWizardPanel.class.getCanonicalName());
        final JPanel innerPanel = new JPanel(new VerticalLayout(4));
        btnSearch = new JButton(Bundle.SearchWizardPanel_btn_search());
        btnSearch.addActionListener(new SearchAction());
        btnSearch.setPreferredSize(new Dimension(200, 25));
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(btnSearch);
        // Min and max widths are equal, so the three columns keep fixed widths of 200, 200 and 260
        // pixels.
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        final TableColumn tcDevice = CommonTableUtility.createColumnText(tableModel, SearchResultTableModel.DRIVE, 5);
        tcDevice.setMinWidth(200);
        tcDevice.setMaxWidth(200);
        columnModel.addColumn(tcDevice);
        final TableColumn tcName = CommonTableUtility.createColumnText(tableModel, SearchResultTableModel.NAME, 20);
        tcName.setMinWidth(200);
        tcName.setMaxWidth(200);
        columnModel.addColumn(tcName);
        final TableColumn tcDescription = CommonTableUtility.createColumnText(tableModel, SearchResultTableModel.DESCRIPTION, 30);
        tcDescription.setMinWidth(260);
        tcDescription.setMaxWidth(260);
        columnModel.addColumn(tcDescription);
        lblInfo = new JLabel();
        lblInfo.setForeground(Color.RED);
        lblInfo.setPreferredSize(new Dimension(400, 30));
        table = CommonTableUtility.createTable(tableModel, columnModel);
        innerPanel.add(new OrderedListLabel("1", Bundle.SearchWizardPanel_info_step1()));
        innerPanel.add(new OrderedListLabel("2", Bundle.SearchWizardPanel_info_step2()));
        innerPanel.add(new OrderedListLabel("3", Bundle.SearchWizardPanel_info_step3()));
        innerPanel.add(buttonPanel);
        innerPanel.add(lblInfo);
        // Selecting a row makes the panel valid. Clearing the selection makes it invalid again.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                if (table.getSelectedRow() >= 0) {
                    extenderAvailable = true;
                    fireChangeEvent();
                } else if (extenderAvailable) {
                    extenderAvailable = false;
                    fireChangeEvent();
                }
            }
        });
        panel.add(innerPanel, BorderLayout.NORTH);
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, true, false), BorderLayout.CENTER);
        // Minimum, maximum and preferred sizes are identical, pinning the panel at 700 by 440.
        panel.setMinimumSize(new Dimension(700, 440));
        panel.setMaximumSize(new Dimension(700, 440));
        panel.setPreferredSize(new Dimension(700, 440));
        return panel;
    }

    @Override
    public void readSettings(WizardDescriptor data) {

        // Runs when the panel is entered, discarding earlier results so Next stays disabled until
        // a new row is selected.
        tableModel.clear();
        extenderAvailable = false;
        lblInfo.setText("");
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Column 0 is the view column built from DRIVE, so this stores the absolute drive path;
        // reordering the columns in createComponent would change what is stored.
        data.putProperty(PROPERTY_DRIVE, table.getValueAt(table.getSelectedRow(), 0));
    }

    @Override
    public boolean isValid() {
        return extenderAvailable;
    }

    private class SearchAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Disabling the button keeps a second worker from filling the same model until done
            // re-enables it.
            btnSearch.setEnabled(false);
            extenderAvailable = false;
            tableModel.clear();
            lblInfo.setText("");
            // Notifies the wizard at once that the panel is invalid while the search runs.
            fireChangeEvent();
            new ExtenderSearch(tableModel).execute();
        }
    }

    /**
     * Runs the file-system walk off the event thread and hands each hit to process through
     * publish.
     */
    private class ExtenderSearch extends SwingWorker<SearchResultTableModel, SearchResultData> {

        /**
         * Written and read only inside doInBackground, to skip the second Linux root once the
         * first produced a hit.
         */
        private boolean found = false;
        private final SearchResultTableModel tableModel;

        public ExtenderSearch(SearchResultTableModel tableModel) {
            this.tableModel = tableModel;
        }

        @Override
        protected SearchResultTableModel doInBackground() throws Exception {
            // Lowercased with a fixed locale so the contains checks against "win" and "mac" work
            // under every default locale.
            final String osName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
            if (osName.contains(Constants.WIN_OS)) {
                // Level 0 checks each drive root itself, so on Windows only files directly in a
                // root count.
                File[] paths = File.listRoots();
                for (File file : paths) {
                    recursiveSearch(0, file, Constants.WIN_OS);
                }
            } else if (osName.contains(Constants.MAC_OS)) {
                // Level 1 checks each directory directly under /Volumes, e.g. /Volumes/X, for the
                // FPGA-FW entry.
                File file = new File(MAC_DRIVE);
                recursiveSearch(1, file, MAC_DRIVE);
            } else {
                // Level 2 checks directories two steps below /dev, e.g. /dev/a/b; /media, checked
                // one step deep, is tried only when /dev yielded nothing.
                File file = new File(LINUX_DRIVE_1);
                recursiveSearch(2, file, LINUX_DRIVE_1);
                if (!found) {
                    file = new File(LINUX_DRIVE_2);
                    recursiveSearch(1, file, LINUX_DRIVE_2);
                }
            }
            return tableModel;
        }

        @Override
        protected void process(List<SearchResultData> chunks) {
            for (SearchResultData chunk : chunks) {
                tableModel.addRow(chunk);
            }
        }

        @Override
        protected void done() {
            // Counts the rows in the model when the worker finishes.
            if (tableModel.getRowCount() == 0) {
                lblInfo.setText(Bundle.SearchWizardPanel_notfound());
            } else if (tableModel.getRowCount() == 1) {
                // A single result is selected automatically, which through the selection listener
                // makes the panel valid; with several rows the user must choose.
                table.getSelectionModel().setSelectionInterval(0, 0);
                fireChangeEvent();
            }
            // Re-enabled whenever done runs, including when doInBackground ended by throwing.
            btnSearch.setEnabled(true);
        }

        /**
         * Descends level directories through subdirectories only, then tests each directory
         * reached. The osName argument is either the Windows tag or the root path string, and is
         * used only to choose the display name.
         */
        private void recursiveSearch(final int level, final File rootPath, final String osName) {
            if (level == 0) {
                final File[] files = rootPath.listFiles(new BootFileFilter());
                // A null listing (unreadable path) or zero or several matching entries is skipped;
                // only exactly one match counts as a hit.
                if (files != null && files.length == 1) {
                    String displayName;
                    // Windows hits get the fixed name KMswitch; elsewhere the name comes from
                    // FileSystemView for that directory.
                    if (osName.equals(Constants.WIN_OS)) {
                        displayName = U_SWITCH_NAME;
                    } else {
                        displayName = FileSystemView.getFileSystemView().getSystemDisplayName(rootPath);
                    }
                    final String description = FileSystemView.getFileSystemView().getSystemTypeDescription(rootPath);
                    final SearchResultData data = new SearchResultData();
                    data.setDrive(rootPath.getAbsolutePath());
                    data.setDisplayName(displayName);
                    data.setDescription(description);
                    found = true;
                    publish(data);
                }
            } else {
                final File[] files = rootPath.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Each step down lowers the level by one, so recursion stops when it
                        // reaches 0.
                        final int newLevel = level - 1;
                        if (file.isDirectory()) {
                            recursiveSearch(newLevel, file, osName);
                        }
                    }
                }
            }
        }

        /**
         * Matches names case-insensitively by uppercasing in the English locale, e.g.
         * "fpga-fw.bin" is accepted.
         */
        private class BootFileFilter implements FileFilter {

            @Override
            public boolean accept(File pathname) {
                return pathname.getName().toUpperCase(Locale.ENGLISH).startsWith(U_SWITCH_FILE);
            }
        }
    }
}

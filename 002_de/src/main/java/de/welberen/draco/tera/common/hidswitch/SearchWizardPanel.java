/*
 * Runs a wizard step that searches the local file system for a mounted switch drive and lets the
 * user pick one from a table. The search button disables itself, resets the state and starts a
 * SwingWorker. The worker walks drive roots off the event thread, publishes each hit and adds the
 * rows on the event thread. When it finishes, it either shows a not-found message or auto-selects
 * a lone result. A row selection sets the flag that isValid reports, and storeSettings then copies
 * the selected drive path into the wizard data. Each time the step is shown, readSettings clears
 * the results.
 */
package de.welberen.draco.tera.common.hidswitch;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;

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

public class SearchWizardPanel extends AbstractWizardPanel.Active<Component> {

    /**
     * storeSettings writes the selected drive path under this key.
     */
    public static final String PROPERTY_DRIVE = "SearchWizardPanel.drive";
    public static final String PROPERTY_USWITCH_DETECTED = "SearchWizardPanel.uswitch";
    /**
     * These two prefixes are matched case-insensitively by BootFileFilter. A drive qualifies when
     * its folder holds exactly one matching entry.
     */
    private static final String U_SWITCH_FILE_2_0 = "HUSWITCH";
    /**
     * This fixed name is shown for Windows hits in place of the system display name of the root.
     */
    private static final String U_SWITCH_NAME = "KMswitch";
    private static final String U_SWITCH_FILE = "FPGA-FW";
    /**
     * These are the search roots on macOS and on other non-Windows systems. /media is scanned only
     * when /dev produced no hit.
     */
    private static final String MAC_DRIVE = "/Volumes";
    private static final String LINUX_DRIVE_1 = "/dev";
    private static final String LINUX_DRIVE_2 = "/media";
    private ExtTable table;
    private final SearchResultTableModel tableModel = new SearchResultTableModel();
    private JLabel lblInfo;
    /**
     * isValid reports this flag, and it is true only while a table row is selected.
     */
    private boolean extenderAvailable = false;
    private JButton btnSearch;

    public SearchWizardPanel() {
    }

    @Override
    public String getName() {
        return Bundle.SearchWizardPanel_name();
    }

    @Override
    protected Component createComponent() {
        final JPanel panel = new JPanel(new BorderLayout());

        panel.setName(SearchWizardPanel.class.getCanonicalName());

        final JPanel innerPanel = new JPanel(new VerticalLayout(4));

        // buttonPanel
        this.btnSearch = new JButton(Bundle.SearchWizardPanel_btn_search());
        this.btnSearch.addActionListener(new SearchAction());
        this.btnSearch.setPreferredSize(new Dimension(200, 25));
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(btnSearch);

        // table
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        // The drive column is added first, so it is view column 0, which storeSettings reads.
        // Setting the min and max widths equal fixes each column's width.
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

        // The table is built after all three columns are in the column model, so it shows them in
        // the order they were added.
        table = CommonTableUtility.createTable(tableModel, columnModel);

        final OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.SearchWizardPanel_info_step1());
        lblStep1.setName("SearchWizardPanel.info.step1");
        innerPanel.add(lblStep1);
        final OrderedListLabel lblStep2 = new OrderedListLabel("2", Bundle.SearchWizardPanel_info_step2());
        lblStep2.setName("SearchWizardPanel.info.step2");
        innerPanel.add(lblStep2);
        final OrderedListLabel lblStep3 = new OrderedListLabel("3", Bundle.SearchWizardPanel_info_step3());
        lblStep3.setName("SearchWizardPanel.info.step3");
        innerPanel.add(lblStep3);

        innerPanel.add(buttonPanel);
        innerPanel.add(lblInfo);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(final ListSelectionEvent e) {
                // Only a selection sets the flag. It is cleared again in readSettings, at the
                // start of each search and when the selection is cleared.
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

        // Setting the minimum, maximum and preferred sizes to the same 700x440 pins the step to
        // one size.
        panel.setMinimumSize(new Dimension(700, 440));
        panel.setMaximumSize(new Dimension(700, 440));
        panel.setPreferredSize(new Dimension(700, 440));

        return panel;
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        // This uses lblInfo, so createComponent must already have built the UI.
        tableModel.clear();
        extenderAvailable = false;
        lblInfo.setText("");
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        // Column 0 is the drive path. A row must be selected here, since getSelectedRow returns -1
        // when none is.
        final Object drive = table.getValueAt(table.getSelectedRow(), 0);
        data.putProperty(PROPERTY_DRIVE, drive);
    }

    @Override
    public boolean isValid() {
        return extenderAvailable;
    }

    private final class SearchAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The button stays disabled until done re-enables it, so only one worker fills the
            // shared model at a time.
            btnSearch.setEnabled(false);
            // reset
            extenderAvailable = false;
            tableModel.clear();
            lblInfo.setText("");
            // fire change event to disable next button
            fireChangeEvent();
            // start search
            new ExtenderSearch(tableModel).execute();
        }
    }

    /**
     * The worker returns the filled model and publishes one SearchResultData chunk per hit. Only
     * process and done, which run on the event thread, touch the model or the UI.
     */
    private final class ExtenderSearch extends SwingWorker<SearchResultTableModel, SearchResultData> {

        /**
         * recursiveSearch sets this flag on any hit. On non-Windows systems it decides whether
         * /media is also scanned.
         */
        private boolean found = false;
        private final SearchResultTableModel tableModel;

        ExtenderSearch(SearchResultTableModel tableModel) {
            this.tableModel = tableModel;
        }

        @Override
        protected SearchResultTableModel doInBackground() throws Exception {
            File path;
            // get os type
            final String osName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
            // windows
            if (osName.contains("win")) {
                final File[] paths = File.listRoots();
                for (File p : paths) {
                    recursiveSearch(0, p, de.welberen.draco.tera.common.hidswitch.Constants.WIN_OS);
                }
            } else if (osName.contains("mac")) {
                path = new File(MAC_DRIVE);
                recursiveSearch(1, path, MAC_DRIVE);
            } else {
                path = new File(LINUX_DRIVE_1);
                recursiveSearch(2, path, LINUX_DRIVE_1);
                if(!found) {
                    path = new File(LINUX_DRIVE_2);
                    recursiveSearch(2, path, LINUX_DRIVE_2);
                }
            }
            return tableModel;
        }
        
        @Override
        protected void process(final List<SearchResultData> chunks) {
            for(SearchResultData row : chunks) {
                tableModel.addRow(row);
            }
        }
        
        /**
         * A single result is selected automatically, which fires the selection listener and sets
         * extenderAvailable. With no results, the not-found text is shown instead.
         */
        @Override
        protected void done() {
            if (tableModel.getRowCount() == 0) {
                lblInfo.setText(Bundle.SearchWizardPanel_notfound());
            } else if (tableModel.getRowCount() == 1) {
                table.getSelectionModel().setSelectionInterval(0, 0);
                fireChangeEvent();
            }
            btnSearch.setEnabled(true);
        }

        /**
         * Each directory step lowers level by one, and at 0 the folder itself is tested. A folder
         * that cannot be listed returns null and is skipped. Only a folder with exactly one entry
         * matching the filter is reported, so a folder holding both an FPGA-FW and a HUSWITCH file
         * is not.
         */
        private void recursiveSearch(final int level, final File rootPath, final String osName) {
            if (level == 0) {
                final File[] files = rootPath.listFiles(new BootFileFilter());
                if (files != null) {
                    if (files.length == 1) {
                        String displayName;
                        if (de.welberen.draco.tera.common.hidswitch.Constants.WIN_OS.equals(osName)) {
                            displayName = U_SWITCH_NAME;
                        } else {
                            // Outside Windows, the name comes from FileSystemView for the found
                            // folder. The description always comes from FileSystemView.
                            displayName = FileSystemView.getFileSystemView().getSystemDisplayName(rootPath);
                        }
                        String description = FileSystemView.getFileSystemView().getSystemTypeDescription(rootPath);
                        final SearchResultData data = new SearchResultData();
                        data.setDrive(rootPath.getAbsolutePath());
                        data.setDisplayName(displayName);
                        data.setDescription(description);
                        found = true;
                        publish(data);
                    }
                }
            } else {
                final File[] files = rootPath.listFiles();
                if (files != null) {
                    for (File path : files) {
                        int newLevel = level - 1;
                        if (path.isDirectory()) {
                            recursiveSearch(newLevel, path, osName);
                        }
                    }
                }
            }
        }

        private final class BootFileFilter implements FileFilter {

            @Override
            public boolean accept(File pathname) {
                // Upper-casing with the English locale makes "fpga-fw.bin" match as well.
                // Directories whose names match count too.
                String fileName = pathname.getName().toUpperCase(Locale.ENGLISH);
                return fileName.startsWith(U_SWITCH_FILE) || fileName.startsWith(U_SWITCH_FILE_2_0);
            }
        }
    }
}

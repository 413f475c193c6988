/*
 * First wizard step, which finds drives holding an extender boot file. Pressing the search button
 * clears the results and starts a SwingWorker. The worker walks OS-specific mount roots to a fixed
 * depth and publishes each directory that holds exactly one entry starting with BOOT. Those rows
 * are added to the shared table model on the event thread. Selecting a row makes the step valid,
 * and storeSettings passes the drive path of the selected row to IdentificationWizardPanel under
 * PROPERTY_DRIVE.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.tera.common.hidswitch.SearchResultData;
import de.welberen.draco.tera.common.hidswitch.SearchResultTableModel;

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

    public static final String PROPERTY_DRIVE = "SearchWizardPanel.drive";
    public static final String PROPERTY_USWITCH_DETECTED = "SearchWizardPanel.uswitch";

    /**
     * Matched as a case-insensitive prefix of entry names, not as an exact file name.
     */
    private static final String EXTENDER_FILE = "BOOT";

    private static final String WIN_OS = "win";
    private static final String MAC_OS = "mac";
    private static final String MAC_DRIVE = "/Volumes";
    private static final String LINUX_DRIVE_1 = "/dev";
    private static final String LINUX_DRIVE_2 = "/media";

    private ExtTable table;
    /**
     * The same instance is filled by the worker and shown by the table, and it is emptied on every
     * search and every readSettings.
     */
    private final SearchResultTableModel tableModel = new SearchResultTableModel();
    private JLabel lblInfo;
    private boolean extenderAvailable = false;
    private JButton btnSearch;

    public SearchWizardPanel() {
    }

    public String getName() {
        return NbBundle.getMessage(SearchWizardPanel.class, "SearchWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(SearchWizardPanel.class.getCanonicalName());

        JPanel innerPanel = new JPanel(new VerticalLayout(4));

        // setup buttons
        btnSearch = new JButton(Bundle.SearchWizardPanel_btn_search());
        btnSearch.addActionListener(new SearchAction());
        btnSearch.setPreferredSize(new Dimension(200, 25));

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(btnSearch);

        // setup table
        TableColumnModel columnModel = new DefaultTableColumnModel();
        // Column: Device
        TableColumn tcDevice = CommonTableUtility.createColumnText(tableModel, SearchResultTableModel.DRIVE, 5);
        tcDevice.setMinWidth(200);
        tcDevice.setMaxWidth(200);
        columnModel.addColumn(tcDevice);

        // Column: Device Name
        TableColumn tcName = CommonTableUtility.createColumnText(tableModel, SearchResultTableModel.NAME, 20);
        tcName.setMinWidth(200);
        tcName.setMaxWidth(200);
        columnModel.addColumn(tcName);

        // Column: Description
        TableColumn tcDescription = CommonTableUtility.createColumnText(tableModel, SearchResultTableModel.DESCRIPTION, 30);
        tcDescription.setMinWidth(260);
        tcDescription.setMaxWidth(260);
        columnModel.addColumn(tcDescription);

        lblInfo = new JLabel();
        // Red text is used both for "not found" and for the serial-number warning.
        lblInfo.setForeground(Color.RED);
        lblInfo.setPreferredSize(new Dimension(400, 30));

        table = CommonTableUtility.createTable(tableModel, columnModel);

        // add components to the panel
        OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.SearchWizardPanel_info_step1());
        lblStep1.setName("SearchWizardPanel.info.step1");
        innerPanel.add(lblStep1);

        OrderedListLabel lblStep2 = new OrderedListLabel("2", Bundle.SearchWizardPanel_info_step2());
        lblStep2.setName("SearchWizardPanel.info.step2");
        innerPanel.add(lblStep2);

        OrderedListLabel lblStep3 = new OrderedListLabel("3", Bundle.SearchWizardPanel_info_step3());
        lblStep3.setName("SearchWizardPanel.info.step3");
        innerPanel.add(lblStep3);

        innerPanel.add(buttonPanel);

        innerPanel.add(lblInfo);

        // Selecting any row makes the step valid. Clearing the selection makes it invalid again.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Any selected row makes the step valid, and clearing the selection makes it
                // invalid again. Each change is followed by fireChangeEvent so the wizard
                // re-checks isValid.
                extenderAvailable = table.getSelectedRow() >= 0;
                fireChangeEvent();
            }
        });

        panel.add(innerPanel, BorderLayout.NORTH);
        panel.add(CommonTableUtility.createTablePaneWithRowHeader(table, true, false), BorderLayout.CENTER);

        panel.setMinimumSize(new Dimension(700, 440));
        panel.setMaximumSize(new Dimension(700, 440));
        panel.setPreferredSize(new Dimension(700, 440));
        return panel;
    }

    public void readSettings(WizardDescriptor data) {
        // Runs each time the step is shown, including after Back, so earlier results are dropped
        // and a new search is needed.
        tableModel.clear();
        extenderAvailable = false;
        lblInfo.setText("");
    }

    public void storeSettings(WizardDescriptor data) {
        // Column 0 is the drive column, added first in createComponent. It holds the absolute path
        // set in recursiveSearch.
        data.putProperty(PROPERTY_DRIVE, table.getValueAt(table.getSelectedRow(), 0));
    }

    public boolean isValid() {
        return extenderAvailable;
    }

    //<editor-fold defaultstate="collapsed" desc="Actions">
    private final class SearchAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // disable search button while search is active
            btnSearch.setEnabled(false);

            // reset some default values
            extenderAvailable = false;
            tableModel.clear();
            lblInfo.setText("");
            // Sent after the reset so the wizard sees the step as invalid while the search runs.
            fireChangeEvent();

            // execute the extender search
            new ExtenderSearch(tableModel).execute();
        }
    }
    //</editor-fold>

    private class ExtenderSearch extends SwingWorker<SearchResultTableModel, SearchResultData> {

        /**
         * Written in the background thread and read only there, to decide whether the Linux search
         * should fall back to /media.
         */
        private boolean found  = false;
        private final SearchResultTableModel tableModel;

        ExtenderSearch(final SearchResultTableModel tableModel) {
            // pass the table model to the SwingWorker
            this.tableModel = tableModel;
        }

        @Override
        protected SearchResultTableModel doInBackground() throws Exception {
            String osName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);

            if (osName.contains(WIN_OS)) {
                // search on windows 
                File[] paths = File.listRoots();
                for (File path : paths) {
                    recursiveSearch(0, path, WIN_OS);
                }
            } else if (osName.contains(MAC_OS)) {
                // search on mac
                File path = new File(MAC_DRIVE);
                // Level 1 checks each directory directly under /Volumes, for example
                // "/Volumes/STICK".
                recursiveSearch(1, path, MAC_DRIVE);
            } else {
                // try to find the extender on linux
                File path = new File(LINUX_DRIVE_1);
                // Level 2 checks directories two levels down, for example "/media/user/STICK".
                // /media is searched only if /dev gave no hit.
                recursiveSearch(2, path, LINUX_DRIVE_1);
                if (!found) { // searching at /dev was NOT successfull search at /media
                    path = new File(LINUX_DRIVE_2);
                    recursiveSearch(2, path, LINUX_DRIVE_2);
                }
            }
            // Returns the panel's own model, which process() has already been filling.
            return tableModel;
        }

        @Override
        protected void process(List<SearchResultData> chunks) {
            // Runs on the event thread with rows batched from publish, so the table model is only
            // changed on that thread.
            for (SearchResultData row : chunks) {
                tableModel.addRow(row);
            }
        }

        @Override
        protected void done() {
            if (tableModel.getRowCount() == 0) {
                lblInfo.setText(Bundle.SearchWizardPanel_notfound());
            } else {
                // A single result is selected automatically. The selection listener then sets
                // extenderAvailable, so the user can go on without clicking.
                if (tableModel.getRowCount() == 1) {
                    // select the first row
                    table.getSelectionModel().setSelectionInterval(0, 0);
                    fireChangeEvent();
                }

                // check if the serial number is valid
                for (int row = 0; row < tableModel.getRowCount(); row++) {
                    // Column 1 is the display name. Its first eight characters must parse as an
                    // integer, so "12345678 USB" passes, while "USB DISK" or a name shorter than
                    // eight characters sets the warning. The warning does not affect isValid.
                    String name = (String) table.getValueAt(row, 1);
                    if (!name.isEmpty() && name.length() >= 8) {
                        try {
                            Integer.valueOf(name.substring(0, 8));
                        } catch (NumberFormatException ex) {
                            lblInfo.setText(Bundle.SearchWizardPanel_invalidserial());
                        }
                    } else {
                        lblInfo.setText(Bundle.SearchWizardPanel_invalidserial());
                    }
                }
            }

            // enable the search button
            btnSearch.setEnabled(true);
        }
        // recursive search starts on the root drive and is cancelled by the 
        // level variable

        private void recursiveSearch(int level, File rootPath, String osName) {
            if (level == 0) { // level of interest is reached, look for the BOOT file
                File[] files = rootPath.listFiles(new BootFileFilter());
                // Exactly one BOOT entry is required. A directory with none, or with two or more,
                // is not listed.
                if (null != files && files.length == 1) {
                    // recursive check result was found - so we publish this row
                    String s1 = "";
                    // The display name and type text come from the platform file system view for
                    // that directory.
                    s1 = FileSystemView.getFileSystemView().getSystemDisplayName(rootPath);
                    String s2 = FileSystemView.getFileSystemView().getSystemTypeDescription(rootPath);

                    SearchResultData data = new SearchResultData();
                    data.setDrive(rootPath.getAbsolutePath());
                    data.setDisplayName(s1);
                    data.setDescription(s2);
                    found = true;
                    // Hands the row to process() on the event thread instead of touching the model
                    // from this worker thread.
                    publish(data); // signals the table to add the row
                }
            } else {
                File[] subPaths = rootPath.listFiles();
                // listFiles gives null for unreadable directories, which are skipped. Only
                // sub-directories are descended into, with the level lowered by one until it
                // reaches 0.
                if (null != subPaths) {
                    for (File path : subPaths) {
                        // recursive call the method with a smaller level
                        int newLevel = level - 1;
                        if (path.isDirectory()) {
                            recursiveSearch(newLevel, path, osName);
                        }
                    }
                }
            }
        }

        // custom file filter for the extender boot files
        private final class BootFileFilter implements FileFilter {

            public boolean accept(final File pathname) {
                // Upper-casing with Locale.ENGLISH keeps "boot" matching BOOT under locales with
                // special case rules, such as Turkish dotted and dotless i.
                return pathname.getName().toUpperCase(Locale.ENGLISH).startsWith(EXTENDER_FILE);
            }
        }
    }
}

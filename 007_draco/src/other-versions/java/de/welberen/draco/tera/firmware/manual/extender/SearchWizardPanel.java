/*
 * Lets the user find an extender's boot drive and pick it for the wizard. The search button clears
 * the table and starts a background worker that looks through the file system for directories
 * holding exactly one entry whose name begins with BOOT; each hit becomes a table row. The step is
 * valid only while a row is selected, and the selection listener and the worker's completion fire
 * change events so the wizard checks validity again. readSettings resets the step each time it is
 * entered, and storeSettings writes the selected row's drive column under PROPERTY_DRIVE.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.label.OrderedListLabel;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.util.CommonTableUtility;
import de.welberen.draco.common.wizard.panel.AbstractWizardPanel;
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
     * Name prefix that BootFileFilter matches without regard to case.
     */
    private static final String EXTENDER_FILE = "BOOT";
    private static final String WIN_OS = "win";
    private static final String MAC_OS = "mac";
    /**
     * Search roots: /Volumes on Mac, then /dev and, as a fallback, /media on any other non-Windows
     * system.
     */
    private static final String MAC_DRIVE = "/Volumes";
    private static final String LINUX_DRIVE_1 = "/dev";
    private static final String LINUX_DRIVE_2 = "/media";
    private ExtTable table;
    private final SearchResultTableModel tableModel = new SearchResultTableModel();
    private JLabel lblInfo;
    /**
     * Returned by isValid; true only while a table row is selected.
     */
    private boolean extenderAvailable = false;
    private JButton btnSearch;

    @Override
    public String getName() {
        return NbBundle.getMessage(SearchWizardPanel.class, "SearchWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel innerPanel = new JPanel(new VerticalLayout(4));
        btnSearch = new JButton(Bundle.SearchWizardPanel_btn_search());
        btnSearch.addActionListener(new SearchAction());
        btnSearch.setPreferredSize(new Dimension(200, 25));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(btnSearch);

        TableColumnModel columnModel = new DefaultTableColumnModel();
        // Setting min and max width to the same value fixes each column's width. Model column 0 is
        // what storeSettings reads back as the drive, and column 1 is the name that done() checks.
        TableColumn tcDevice = CommonTableUtility.createColumnText(tableModel, 0, 5);
        tcDevice.setMinWidth(200);
        tcDevice.setMaxWidth(200);
        columnModel.addColumn(tcDevice);
        TableColumn tcName = CommonTableUtility.createColumnText(tableModel, 1, 20);
        tcName.setMinWidth(200);
        tcName.setMaxWidth(200);
        columnModel.addColumn(tcName);
        TableColumn tcDescription = CommonTableUtility.createColumnText(tableModel, 2, 30);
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

        // Runs on every selection change, including the automatic selection made in done(), so
        // validity always follows the current selection.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // A selection sets the flag; clearing the selection resets it.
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
        // Clears any earlier result so the step starts invalid and the next button stays off until
        // a new search selects a row.
        tableModel.clear();
        extenderAvailable = false;
        lblInfo.setText("");
    }

    @Override
    public void storeSettings(WizardDescriptor data) {
        // Reads column 0 of the selected row, which is the drive path; isValid ties this to a row
        // being selected.
        data.putProperty(PROPERTY_DRIVE, table.getValueAt(table.getSelectedRow(), 0));
    }

    @Override
    public boolean isValid() {
        return extenderAvailable;
    }

    private class SearchAction implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Disabled until done() turns it back on, so only one worker fills tableModel at a
            // time.
            btnSearch.setEnabled(false);
            extenderAvailable = false;
            tableModel.clear();
            lblInfo.setText("");
            // Tells the wizard right away that the step is now invalid.
            fireChangeEvent();
            // doInBackground runs off the event thread; process and done run on it, so table
            // updates happen there.
            new ExtenderSearch(tableModel).execute();
        }
    }

    private class ExtenderSearch extends SwingWorker<SearchResultTableModel, SearchResultData> {

        /**
         * Set by any hit; on Linux-like systems it decides whether /media is searched after /dev.
         */
        private boolean found = false;
        private final SearchResultTableModel tableModel;

        public ExtenderSearch(SearchResultTableModel tableModel) {
            this.tableModel = tableModel;
        }

        @Override
        protected SearchResultTableModel doInBackground() throws Exception {
            // Drive Search
            String osName = System.getProperty("os.name").toLowerCase(Locale.ENGLISH);
            // The level is the directory depth at which BOOT entries are looked for. Windows
            // checks each root itself (level 0), Mac checks each entry directly under /Volumes
            // (level 1), and other systems check /dev/a/b (level 2), then /media/a only if nothing
            // was found.
            if (osName.contains(WIN_OS)) {
                File[] paths = File.listRoots();
                for (File path : paths) {
                    recursiveSearch(0, path, WIN_OS);
                }
            } else if (osName.contains(MAC_OS)) {
                File path = new File(MAC_DRIVE);
                recursiveSearch(1, path, MAC_DRIVE);
            } else {
                File path = new File(LINUX_DRIVE_1);
                recursiveSearch(2, path, LINUX_DRIVE_1);
                if (!found) {
                    path = new File(LINUX_DRIVE_2);
                    recursiveSearch(1, path, LINUX_DRIVE_2);
                }
            }
            // The same model instance that process filled; done() reads it directly, not through
            // get().
            return tableModel;
        }

        @Override
        protected void process(List<SearchResultData> chunks) {
            // Receives batches of rows published by recursiveSearch and adds them to the table in
            // order.
            for (SearchResultData row : chunks) {
                tableModel.addRow(row);
            }
        }

        @Override
        protected void done() {
            if (tableModel.getRowCount() == 0) {
                lblInfo.setText(Bundle.SearchWizardPanel_notfound());
            } else {
                // A single result is selected automatically, which makes the step valid without a
                // click.
                if (tableModel.getRowCount() == 1) {
                    table.getSelectionModel().setSelectionInterval(0, 0);
                    fireChangeEvent();
                }
                // serachstring kontrolle
                for (int row=0; row<tableModel.getRowCount(); row++) {
                    String name = (String) table.getValueAt(row, 1);
                    if (name.isEmpty() || name.length() < 8) {
                        lblInfo.setText(Bundle.SearchWizardPanel_invalidserial());
                    } else {
                        try { 
                            Integer.valueOf(name.substring(0, 8)); 
                        } catch(NumberFormatException ex) { 
                            lblInfo.setText(Bundle.SearchWizardPanel_invalidserial());
                        }
                    }
                }
            }
            // Turned back on after every search, whether or not anything was found.
            btnSearch.setEnabled(true);
        }

        /**
         * When the level is above 0, it descends one level into each subdirectory and does nothing
         * else. At 0 it lists rootPath filtered by BootFileFilter and reports a hit only if
         * exactly one entry matches, so two matching entries report nothing. A null listing, as
         * for an unreadable path, is skipped. osName is passed down unchanged.
         */
        private void recursiveSearch(int level, File rootPath, String osName) {
            if (level == 0) {
                File[] files = rootPath.listFiles(new BootFileFilter());
                if (files != null && files.length == 1) {
                    String displayName = "";
                    // Takes the shell display name and type text for the drive row from
                    // FileSystemView.
                    displayName = FileSystemView.getFileSystemView().getSystemDisplayName(rootPath);
                    String typeDescription = FileSystemView.getFileSystemView().getSystemTypeDescription(rootPath);
                    
                    SearchResultData data = new SearchResultData();
                    data.setDrive(rootPath.getAbsolutePath());
                    data.setDisplayName(displayName);
                    data.setDescription(typeDescription);

                    found = true;
                    // Hands the row from the worker thread to process() on the event thread.
                    publish(data);
                }
            } else {
                File[] children = rootPath.listFiles();
                if (children != null) {
                    for (File path : children) {
                        int newLevel = level - 1;
                        if (path.isDirectory()) {
                            recursiveSearch(newLevel, path, osName);
                        }
                    }
                }
            }
        }

        private class BootFileFilter implements FileFilter {

            @Override
            public boolean accept(File pathname) {
                // Matches files and directories whose names start with BOOT in any case, such as
                // "boot.bin" or "BootLoader".
                return pathname.getName().toUpperCase(Locale.ENGLISH).startsWith(EXTENDER_FILE);
            }
        }
    }
}

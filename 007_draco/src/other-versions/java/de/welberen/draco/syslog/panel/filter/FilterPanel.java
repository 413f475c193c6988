/*
 * Builds a two-tab panel above a syslog table: the first tab collects filter criteria, and the
 * second holds a search field with next and previous buttons. Each criterion group is a checkbox
 * that enables or disables its inputs through SelectionListener. The public is… and get… methods
 * expose those checkbox states, the lowercased field texts and the positions of ticked facility
 * and severity boxes. The filter buttons receive this panel and the sorter, and the find buttons
 * receive the table. While the find tab is on screen, a key post-processor maps F3 to the same
 * listener as the find-next button.
 */
package de.welberen.draco.syslog.panel.filter;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.components.DateTimeField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.TableModel;

public class FilterPanel extends JPanel {

    /**
     * Order matters: getSeverities returns positions in this array rather than names, so ticking
     * "error" yields 3.
     */
    private static final String[] SEVERITIES = {"emergency", "alert", "critical", "error", "warn", "notice", "info", "debug"};
    /**
     * Same index rule as SEVERITIES: ticking "kern" and "mail" makes getFacilities return [0, 2].
     */
    private static final String[] FACILITIES = {"kern", "user", "mail", "daemon",
        "auth", "syslog", "lpr", "news", "uupc", "cron", "authpriv", "ftp",
        "local0", "local1", "local2", "local3", "local4", "local5", "local6", "local7"};

    /**
     * Preferred size of the blank label put at WEST in each group, which indents the group's
     * inputs below its checkbox.
     */
    private static final Dimension SPACER = new Dimension(15, 20);

    /**
     * Handed only to SetFilter and ClearFilter in createFilterButtonPanel; nothing else in this
     * class reads it.
     */
    private DefaultTableRowSorter<TableModel> sorter;

    private JCheckBox chkDate;
    private JCheckBox chkFacility;
    private JCheckBox chkSeverity;
    private JCheckBox chkMessage;
    private JCheckBox chkHost;
    private JCheckBox chkAppName;
    private JCheckBox chkMsgID;
    private JCheckBox chkProcID;
    private DateTimeField dtfFrom;
    private DateTimeField dtfTo;
    /**
     * Built in the same order as SEVERITIES and FACILITIES; getSeverities and getFacilities depend
     * on that order to report positions.
     */
    private List<JCheckBox> severities;
    private List<JCheckBox> facilities;
    private JTextField tfMessage;
    private JTextField tfHost;
    private JTextField tfAppName;
    private JTextField tfMsgID;
    private JTextField tfProcID;
    private JTextField tfFindMessage;
    private JButton btnSetFilter;
    private JButton btnFind;
    
    /**
     * Table searched by the find buttons; FindNext and FindPrevious read column index 7 of each
     * row.
     */
    private ExtTable table;
    
    private JTabbedPane tabbedPane;
    
    /**
     * True while findKeyEventProcessor is registered. Repeated ancestorAdded or ancestorRemoved
     * events therefore register or unregister it at most once each.
     */
    private boolean isActive = false;
    /**
     * Created in createFindButtonPanel, and registered and unregistered by the find tab's
     * AncestorListener.
     */
    private FindKeyEventProcessor findKeyEventProcessor;
    
    /**
     * The table and sorter are stored before init() runs, because building the button panels hands
     * them to the installed actions.
     */
    public FilterPanel(final ExtTable table, final DefaultTableRowSorter<TableModel> sorter) {
        super(new BorderLayout());
        this.table = table;
        this.sorter = sorter;
        init();
    }
    
    /**
     * The filter tab is added first and the find tab second; building the find tab also creates
     * the F3 processor.
     */
    private void init() {
        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.add(Bundle.FilterPanel_title_filter_text(), createFilterPanel());
        tabbedPane.add(Bundle.FilterPanel_title_find_text(), createFindPanel());
    }
    
    /**
     * Puts the four criterion groups at WEST and the Filter and Clear buttons at EAST. Extra width
     * goes to the empty CENTER between them.
     */
    private JPanel createFilterPanel() {
        final JPanel filterPanel = new JPanel(new BorderLayout());
        filterPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        // left panel for all row1 elements
        final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        leftPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        leftPanel.add(createDatePanel());
        leftPanel.add(createFacilityPanel());
        leftPanel.add(createSeverityPanel());
        leftPanel.add(createGroupPanel());
        filterPanel.add(leftPanel, BorderLayout.WEST);
        // right panel for button
        final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 1));
        rightPanel.add(createFilterButtonPanel());
        filterPanel.add(rightPanel, BorderLayout.EAST);
        
        return filterPanel;
    }

    /**
     * The search field is built before the buttons because FindNext.install takes tfFindMessage;
     * calling createFindButtonPanel first would hand it null.
     */
    private JPanel createFindPanel() {
        final JPanel findPanel = new JPanel(new BorderLayout());
        findPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        // left panel for all row1 elements
        final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        leftPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        leftPanel.add(createFindMessagePanel());
        findPanel.add(leftPanel, BorderLayout.WEST);
        // right panel for button
        final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 1));
        rightPanel.add(createFindButtonPanel());
        findPanel.add(rightPanel, BorderLayout.EAST);
        // Ties F3 to the find tab being shown: selecting this tab fires ancestorAdded, and
        // switching to the other tab or removing the panel fires ancestorRemoved.
        findPanel.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(final AncestorEvent evt) {
                // findKeyEventProcessor wird nur aktiv wenn die Komponente auf dem Schirm ist!
                if (!isActive) {
                    // Registers with whatever KeyboardFocusManager is current now; ancestorRemoved
                    // looks up the current one again to remove it.
                    final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    manager.addKeyEventPostProcessor(findKeyEventProcessor);
                    isActive = true;
                }
            }

            @Override
            public void ancestorRemoved(final AncestorEvent evt) {
                // Unregisters only when registered, so add and remove calls stay paired.
                if (isActive) {
                    final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    manager.removeKeyEventPostProcessor(findKeyEventProcessor);
                    isActive = false;
                }
            }

            @Override
            public void ancestorMoved(final AncestorEvent evt) {
            }
        });
        return findPanel;
    }
    
    /**
     * Per the row and col arguments, the grid has lblFrom and dtfFrom on row 0 and lblTo and dtfTo
     * on row 1.
     */
    private JPanel createDatePanel() {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        chkDate = new JCheckBox(Bundle.FilterPanel_date_text());
        panel.add(chkDate, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        
        final JPanel datePanel = new JPanel(new GridBagLayout());
        // from
        final JLabel lblFrom = new JLabel(Bundle.FilterPanel_datefrom_text());
        datePanel.add(lblFrom, createGridBagConstraints(0, 0));
        dtfFrom = new DateTimeField();
        datePanel.add(dtfFrom, createGridBagConstraints(0, 1));
        // to
        final JLabel lblTo = new JLabel(Bundle.FilterPanel_dateto_text());
        datePanel.add(lblTo, createGridBagConstraints(1, 0));
        dtfTo = new DateTimeField();
        datePanel.add(dtfTo, createGridBagConstraints(1, 1));
        // add to main panel
        final JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0 ,0));
        mainPanel.add(datePanel);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(220, 120));
        // add selection listener
        chkDate.addItemListener(new SelectionListener(chkDate, datePanel));
        return panel;
    }
    
    /**
     * Creates one checkbox per FACILITIES entry in a white scrolling column. Unticking chkFacility
     * disables that column through SelectionListener and clears every entry through
     * ResetItemsListener.
     */
    private JPanel createFacilityPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkFacility = new JCheckBox(Bundle.FilterPanel_facility_text());
        panel.add(chkFacility, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        // add checkboxes
        facilities = new ArrayList<JCheckBox>();
        for(final String facility : FACILITIES) {
            facilities.add(new JCheckBox(facility));
        }
        final JPanel facilityPanel = new JPanel();
        facilityPanel.setBackground(Color.WHITE);
        facilityPanel.setLayout(new BoxLayout(facilityPanel, BoxLayout.Y_AXIS));
        for (final JCheckBox severity : facilities) {
            facilityPanel.add(severity);
        }
        final JScrollPane pane = new JScrollPane(facilityPanel);
        panel.add(pane, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(130, 115));
        // add selection listener
        chkFacility.addItemListener(new SelectionListener(chkFacility, facilityPanel));
        chkFacility.addItemListener(new ResetItemsListener(facilities));
        return panel;
    } 
    
    /**
     * Same structure as the facility group, built from SEVERITIES.
     */
    private JPanel createSeverityPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkSeverity = new JCheckBox(Bundle.FilterPanel_severity_text());
        panel.add(chkSeverity, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        // add checkboxes
        severities = new ArrayList<JCheckBox>();
        for (final String severity : SEVERITIES) {
            severities.add(new JCheckBox(severity));
        }
        final JPanel severityPanel = new JPanel();
        severityPanel.setBackground(Color.WHITE);
        severityPanel.setLayout(new BoxLayout(severityPanel, BoxLayout.Y_AXIS));
        for (final JCheckBox severity : severities) {
            severityPanel.add(severity);
        }
        final JScrollPane pane = new JScrollPane(severityPanel);
        panel.add(pane, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(130, 115));
        // add selection listener
        chkSeverity.addItemListener(new SelectionListener(chkSeverity, severityPanel));
        chkSeverity.addItemListener(new ResetItemsListener(severities));
        return panel;
    }
    
    /**
     * Per the row and col arguments, row 0 holds host and message, with message spanning two
     * columns. Row 1 holds app name, proc ID and msg ID.
     */
    private JPanel createGroupPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.add(createHostPanel(), createGridBagConstraints(0, 0, 1, 1));
        panel.add(createMessagePanel(), createGridBagConstraints(0, 1, 2, 1));
        
        panel.add(createAppNamePanel(), createGridBagConstraints(1, 0, 1, 1));
        panel.add(createProcIDPanel(), createGridBagConstraints(1, 1, 1, 1));
        panel.add(createMsgIDPanel(), createGridBagConstraints(1, 2, 1, 1));
        
        return panel;
        
    }
    
    /**
     * Pattern shared by each text criterion: checkbox at NORTH, spacer at WEST, and a wrapper
     * whose NORTH holds the field so it keeps one line's height. The checkbox enables or disables
     * the wrapper and its contents.
     */
    private JPanel createHostPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkHost = new JCheckBox(Bundle.FilterPanel_host_text());
        panel.add(chkHost, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        final JPanel mainPanel = new JPanel(new BorderLayout());
        tfHost = new JTextField();
        mainPanel.add(tfHost, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(130, 58));
        // add selection listener
        chkHost.addItemListener(new SelectionListener(chkHost, mainPanel));
        return panel;
    }
    
    private JPanel createMessagePanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkMessage = new JCheckBox(Bundle.FilterPanel_message_text());
        panel.add(chkMessage, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        final JPanel mainPanel = new JPanel(new BorderLayout());
        tfMessage = new JTextField();
        mainPanel.add(tfMessage, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(260, 58));
        // add selection listener
        chkMessage.addItemListener(new SelectionListener(chkMessage, mainPanel));
        return panel;
    }

    private JPanel createAppNamePanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkAppName = new JCheckBox(Bundle.FilterPanel_appname_text());
        panel.add(chkAppName, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        final JPanel mainPanel = new JPanel(new BorderLayout());
        tfAppName = new JTextField();
        mainPanel.add(tfAppName, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(130, 53));
        // add selection listener
        chkAppName.addItemListener(new SelectionListener(chkAppName, mainPanel));
        return panel;
    }

    private JPanel createMsgIDPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkMsgID = new JCheckBox(Bundle.FilterPanel_msgid_text());
        panel.add(chkMsgID, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        final JPanel mainPanel = new JPanel(new BorderLayout());
        tfMsgID = new JTextField();
        mainPanel.add(tfMsgID, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(120, 53));
        // add selection listener
        chkMsgID.addItemListener(new SelectionListener(chkMsgID, mainPanel));
        return panel;
    }

    private JPanel createProcIDPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkProcID = new JCheckBox(Bundle.FilterPanel_procid_text());
        panel.add(chkProcID, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        final JPanel mainPanel = new JPanel(new BorderLayout());
        tfProcID = new JTextField();
        mainPanel.add(tfProcID, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(120, 53));
        // add selection listener
        chkProcID.addItemListener(new SelectionListener(chkProcID, mainPanel));
        return panel;
    }
    
    /**
     * btnSetFilter is kept in a field because addNotify makes it the root pane's default button.
     */
    private JPanel createFilterButtonPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel filterPanel = new JPanel(new BorderLayout());
        btnSetFilter = new JButton(Bundle.FilterPanel_filter_text());
        SetFilter.install(btnSetFilter, this, sorter);
        filterPanel.add(btnSetFilter, BorderLayout.NORTH);
        final JButton btnClearFilter = new JButton(Bundle.FilterPanel_clear_text());
        ClearFilter.install(btnClearFilter, this, sorter);
        filterPanel.add(btnClearFilter, BorderLayout.SOUTH);
        panel.add(filterPanel, BorderLayout.NORTH);
        panel.setPreferredSize(new Dimension(110, 110));
        return panel;
    }
    
    /**
     * FindNext.install returns its listener so that FindKeyEventProcessor can run the same search
     * as btnFind. FindPrevious gets this panel and reads the search text through getFindMessage.
     */
    private JPanel createFindButtonPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel findPanel = new JPanel(new BorderLayout());
        btnFind = new JButton(Bundle.FilterPanel_find_next_text());
        // tfFindMessage must already exist here; createFindPanel guarantees this by building the
        // message panel first.
        final ActionListener actionListener = FindNext.install(btnFind, tfFindMessage, table);
        findKeyEventProcessor = new FindKeyEventProcessor(actionListener);
        findPanel.add(btnFind, BorderLayout.NORTH);
        final JButton btnPrevious = new JButton(Bundle.FilterPanel_find_previous_text());
        FindPrevious.install(btnPrevious, this, table);
        findPanel.add(btnPrevious, BorderLayout.SOUTH);
        panel.add(findPanel, BorderLayout.NORTH);
        panel.setPreferredSize(new Dimension(110, 110));
        return panel;
    }
    
    /**
     * Forty columns set the field's preferred width, which the FlowLayout keeps.
     */
    private JPanel createFindMessagePanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tfFindMessage = new JTextField();
        tfFindMessage.setColumns(40);
        final JLabel lblFind = new JLabel(Bundle.FilterPanel_find_text());
        panel.add(lblFind);
        panel.add(tfFindMessage);
        return panel;
    }
    
    private JLabel createSpacerLabel() {
        final JLabel spacer = new JLabel();
        spacer.setPreferredSize(SPACER);
        return spacer;
    }
    
    /**
     * Runs when the panel joins a displayable hierarchy, the earliest point at which a root pane
     * can be found. It then makes btnSetFilter that root pane's default button.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        SwingUtilities.getRootPane(this).setDefaultButton(btnSetFilter);
    }
    
    /**
     * chkDate is always unticked, but the date fields keep their values. Every other group is
     * cleared only when its checkbox is ticked, so text typed into a disabled field survives a
     * reset.
     */
    public void resetFilter() {
        chkDate.setSelected(false);
        if (isFacilitySelected()) {
            for(final JCheckBox chk : facilities) {
                chk.setSelected(false);
            }
            chkFacility.setSelected(false);
        }
        if (isSeveritySelected()) {
            for(final JCheckBox chk : severities) {
                chk.setSelected(false);
            }
            chkSeverity.setSelected(false);
        }
        if (isMessageSelected()) {
            tfMessage.setText("");
            chkMessage.setSelected(false);
        }
        if (isHostSelected()) {
            tfHost.setText("");
            chkHost.setSelected(false);
        }
        if (isAppNameSelected()) {
            tfAppName.setText("");
            chkAppName.setSelected(false);
        }
        if (isProcIDSelected()) {
            tfProcID.setText("");
            chkProcID.setSelected(false);
        }
        if (isMsgIDSelected()) {
            tfMsgID.setText("");
            chkMsgID.setSelected(false);
        }
    }

    public boolean isDateSelected() {
        return chkDate.isSelected();
    }
    
    public boolean isFacilitySelected() {
        return chkFacility.isSelected();
    }
    
    public boolean isSeveritySelected() {
        return chkSeverity.isSelected();
    }
    
    public boolean isMessageSelected() {
        return chkMessage.isSelected();
    }

    public boolean isHostSelected() {
        return chkHost.isSelected();
    }

    public boolean isAppNameSelected() {
        return chkAppName.isSelected();
    }

    public boolean isMsgIDSelected() {
        return chkMsgID.isSelected();
    }

    public boolean isProcIDSelected() {
        return chkProcID.isSelected();
    }

    /**
     * Returns whatever dtfFrom reports, whether or not chkDate is ticked; callers combine it with
     * isDateSelected themselves.
     */
    public Date getFromDate() {
        return dtfFrom.getDate();
    }
    
    public Date getToDate() {
        return dtfTo.getDate();
    }
    
    /**
     * Collects the positions of ticked boxes, not their labels; with none ticked the list is
     * empty. For example, ticking local0 alone gives [12].
     */
    public List<Integer> getFacilities() {
        final List<Integer> selectedFacilities = new ArrayList<Integer>();
        for (int i = 0; i < facilities.size(); i++) {
            if (facilities.get(i).isSelected()) {
                selectedFacilities.add(i);
            }
        }
        return selectedFacilities;
    }
    
    /**
     * Same index scheme against SEVERITIES; ticking warn and debug gives [4, 7].
     */
    public List<Integer> getSeverities() {
        final List<Integer> selectedSeverities = new ArrayList<Integer>();
        for (int i = 0; i < severities.size(); i++) {
            if (severities.get(i).isSelected()) {
                selectedSeverities.add(i);
            }
        }
        return selectedSeverities;
    }
    
    /**
     * Lowercased with a fixed locale, like the cell text in FindPrevious, so the search ignores
     * case regardless of the default locale.
     */
    public String getFindMessage() {
        return tfFindMessage.getText().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Each text getter lowercases the same way and returns the field's text even when its checkbox
     * is off.
     */
    public String getMessage() {
        return tfMessage.getText().toLowerCase(Locale.ENGLISH);
    }
    
    public String getHost() {
        return tfHost.getText().toLowerCase(Locale.ENGLISH);
    }

    public String getAppName() {
        return tfAppName.getText().toLowerCase(Locale.ENGLISH);
    }

    public String getMsgID() {
        return tfMsgID.getText().toLowerCase(Locale.ENGLISH);
    }

    public String getProcID() {
        return tfProcID.getText().toLowerCase(Locale.ENGLISH);
    }
    
    /**
     * Shorthand for a cell one column wide and one row high.
     */
    private GridBagConstraints createGridBagConstraints(int row, int col) {
        return createGridBagConstraints(row, col, 1, 1);
    }

    /**
     * row and col reach the builder in col, row order. Every cell anchors at NORTHWEST, fills both
     * ways, and keeps 2 pixels below and 5 to the right.
     */
    private GridBagConstraints createGridBagConstraints(int row, int col, int gridWidth, int gridHeight) {
        return new GridBagConstraintsBuilder(col, row)
                .gridwidth(gridWidth).gridheight(gridHeight)
                .anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.BOTH)
                .insets(new Insets(0, 0, 2, 5))
                .build();
    }
    
    /**
     * Keeps a component group's enabled state in step with a checkbox. The constructor applies the
     * checkbox's current state at once, so a group whose checkbox starts unticked starts disabled.
     */
    private static final class SelectionListener implements ItemListener {

        private JComponent comp;
        
        public SelectionListener(final JCheckBox chk, final JComponent comp) {
            this.comp = comp;
            // enable or disable component
            ComponentUtility.enableComponentsRecursive(comp, chk.isSelected());
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            // Only a SELECTED change enables the group; DESELECTED disables it.
            ComponentUtility.enableComponentsRecursive(comp, e.getStateChange() == ItemEvent.SELECTED);
        }
    }
    
    /**
     * Unticks every item when the group checkbox is unticked; ticking the group leaves the items
     * as they were.
     */
    private static final class ResetItemsListener implements ItemListener {
        
        private List<JCheckBox> items;
        
        public ResetItemsListener(final List<JCheckBox> items) {
            this.items = items;
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                for (final JCheckBox chk : items) {
                    chk.setSelected(false);
                }
            }
        }
    }
    
    /**
     * Receives key events from any component while it is registered with the KeyboardFocusManager,
     * which happens only while the find tab is showing.
     */
    private static final class FindKeyEventProcessor implements KeyEventPostProcessor {

        private ActionListener listener;
        
        public FindKeyEventProcessor(final ActionListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean postProcessKeyEvent(final KeyEvent e) {
            // Checks only KEY_RELEASED, so the pressed and released events of one F3 stroke do not
            // run the search twice.
            if (e.getKeyCode() == KeyEvent.VK_F3 && e.getID() == KeyEvent.KEY_RELEASED) {
                // FindNext never reads its event argument, so null is passed. Returning true tells
                // the KeyboardFocusManager to take no further action on this event.
                listener.actionPerformed(null);
                return true;
            }
            return false;
        }
    }
}

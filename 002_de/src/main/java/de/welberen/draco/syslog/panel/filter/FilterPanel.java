/*
 * Builds a two-tab Swing panel for a syslog table: one tab collects filter criteria, the other a
 * search text. Each criterion group has a checkbox whose state enables or disables its inputs
 * through SelectionListener. For facility and severity, unticking the checkbox also unticks every
 * option box. The filter, clear, find-next and find-previous buttons are wired by their install
 * helpers to this panel, the row sorter or the table, and read the inputs back through the public
 * is…Selected and get… methods. While the find tab is showing, an F3 key post-processor runs the
 * same action as the find-next button.
 */
package de.welberen.draco.syslog.panel.filter;

import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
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
     * Option labels in display order; getSeverities and getFacilities report a ticked box by its
     * position in these arrays, so reordering an entry changes the numbers callers receive.
     */
    private final static String[] SEVERITIES = new String[]{"emergency", "alert", "critical", "error", "warn", "notice", "info", "debug"};
    private final static String[] FACILITIES = new String[]{"kern", "user", "mail", "daemon", "auth", "syslog", "lpr", "news", "uupc", "cron",
        "authpriv", "ftp", "local0", "local1", "local2", "local3", "local4", "local5", "local6", "local7"};
    private final static Dimension SPACER = new Dimension(15, 20);
    /**
     * Row sorter handed to the filter and clear actions; this panel never calls it itself.
     */
    private final DefaultTableRowSorter<TableModel> sorter;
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
     * Option checkboxes kept parallel to SEVERITIES, one per entry and in the same order, so index
     * i here is index i there.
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
     * Table that the find-next and find-previous actions search.
     */
    private final ExtTable table;
    private JTabbedPane tabbedPane;
    /**
     * True while findKeyEventProcessor is registered with the keyboard focus manager; keeps add
     * and remove calls paired so it is never registered twice.
     */
    private boolean isActive = false;
    /**
     * Created in createFindButtonPanel, which must run before the find panel's ancestor listener
     * can fire.
     */
    private FindKeyEventProcessor findKeyEventProcessor;

    public FilterPanel(ExtTable table, DefaultTableRowSorter<TableModel> sorter) {
        super(new BorderLayout());
        this.table = table;
        this.sorter = sorter;
        init();
    }

    /**
     * The filter tab is added first, so it is the tab selected when the panel first shows.
     */
    private void init() {
        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.add(Bundle.FilterPanel_title_filter_text(), createFilterPanel());
        tabbedPane.add(Bundle.FilterPanel_title_find_text(), createFindPanel());
    }

    private JPanel createFilterPanel() {
        final JPanel filterPanel = new JPanel(new BorderLayout());
        filterPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));

        final JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
        // The client property on this wrapper is read elsewhere; its effect is not visible in this
        // class.
        leftPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        leftPanel.add(createDatePanel());
        leftPanel.add(createFacilityPanel());
        leftPanel.add(createSeverityPanel());
        leftPanel.add(createGroupPanel());

        filterPanel.add(leftPanel, BorderLayout.WEST);

        final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 1));
        rightPanel.add(createFilterButtonPanel());
        filterPanel.add(rightPanel, BorderLayout.EAST);

        return filterPanel;
    }

    private JPanel createFindPanel() {
        final JPanel findPanel = new JPanel(new BorderLayout());
        findPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

        final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        leftPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // The message panel is built before the button panel so that tfFindMessage already exists
        // when FindNext.install receives it; reversing these calls would pass null.
        leftPanel.add(createFindMessagePanel());

        findPanel.add(leftPanel, BorderLayout.WEST);

        final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 1));
        rightPanel.add(createFindButtonPanel());
        findPanel.add(rightPanel, BorderLayout.EAST);

        // A JTabbedPane hides unselected tabs, and AncestorListener fires on visibility changes,
        // so F3 is hooked only while the find tab is on screen and unhooked when another tab is
        // chosen or the panel leaves the window.
        findPanel.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                if (!isActive) {
                    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    manager.addKeyEventPostProcessor(findKeyEventProcessor);
                    isActive = true;
                }
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
                // do nothing
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                if (isActive) {
                    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    manager.removeKeyEventPostProcessor(findKeyEventProcessor);
                    isActive = false;
                }
            }
        });

        return findPanel;
    }

    private JPanel createDatePanel() {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        chkDate = new JCheckBox(Bundle.FilterPanel_date_text());
        panel.add(chkDate, BorderLayout.NORTH);
        // Blank label of fixed SPACER size indents the inputs under the checkbox text, as in the
        // other criterion panels.
        panel.add(createSpacerLabel(), BorderLayout.WEST);

        final JPanel datePanel = new JPanel(new GridBagLayout());
        JLabel lblFrom = new JLabel(Bundle.FilterPanel_datefrom_text());
        // Arguments are (row, col), giving two rows: "from" label and field in row 0, "to" label
        // and field in row 1.
        datePanel.add(lblFrom, createGridBagConstraints(0, 0));
        dtfFrom = new DateTimeField();
        datePanel.add(dtfFrom, createGridBagConstraints(0, 1));
        JLabel lblTo = new JLabel(Bundle.FilterPanel_dateto_text());
        datePanel.add(lblTo, createGridBagConstraints(1, 0));
        dtfTo = new DateTimeField();
        datePanel.add(dtfTo, createGridBagConstraints(1, 1));

        final JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        mainPanel.add(datePanel);

        panel.add(mainPanel, BorderLayout.CENTER);

        // Fixed pixel sizes keep the side-by-side groups in leftPanel at a stable width; facility
        // and severity use 130 to fit their scrolling lists.
        panel.setPreferredSize(new Dimension(220, 105));
        // Registered after the fields are added so the initial enable pass covers them; a new
        // JCheckBox starts unticked, so the date fields start disabled.
        chkDate.addItemListener(new SelectionListener(chkDate, datePanel));

        return panel;
    }

    private JPanel createFacilityPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkFacility = new JCheckBox(Bundle.FilterPanel_facility_text());
        panel.add(chkFacility, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        facilities = new ArrayList<>();
        // One box per FACILITIES entry, in array order, so a box's list index equals its array
        // index.
        for (String facility : FACILITIES) {
            facilities.add(new JCheckBox(facility));
        }

        final JPanel facilityPanel = new JPanel();
        facilityPanel.setBackground(Color.WHITE);
        facilityPanel.setLayout(new BoxLayout(facilityPanel, BoxLayout.Y_AXIS));

        for (JCheckBox severity : facilities) {
            facilityPanel.add(severity);
        }

        JScrollPane pane = new JScrollPane(facilityPanel);
        panel.add(pane, BorderLayout.CENTER);

        panel.setPreferredSize(new Dimension(130, 105));
        // Two listeners on one checkbox: one toggles the list's enabled state, the other unticks
        // every option when the group is switched off, so hidden selections cannot linger in
        // getFacilities.
        chkFacility.addItemListener(new SelectionListener(chkFacility, facilityPanel));
        chkFacility.addItemListener(new ResetItemsListener(facilities));

        return panel;
    }

    private JPanel createSeverityPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkSeverity = new JCheckBox(Bundle.FilterPanel_severity_text());
        panel.add(chkSeverity, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        severities = new ArrayList<>();
        for (String severity : SEVERITIES) {
            severities.add(new JCheckBox(severity));
        }

        final JPanel severityPanel = new JPanel();
        severityPanel.setBackground(Color.WHITE);
        severityPanel.setLayout(new BoxLayout(severityPanel, BoxLayout.Y_AXIS));

        for (JCheckBox severity : severities) {
            severityPanel.add(severity);
        }

        JScrollPane pane = new JScrollPane(severityPanel);
        panel.add(pane, BorderLayout.CENTER);

        panel.setPreferredSize(new Dimension(130, 105));
        // Same pairing as the facility group: the list is enabled with the checkbox, and unticking
        // it clears every severity option.
        chkSeverity.addItemListener(new SelectionListener(chkSeverity, severityPanel));
        chkSeverity.addItemListener(new ResetItemsListener(severities));

        return panel;
    }

    private JPanel createGroupPanel() {
        final JPanel panel = new JPanel(new GridBagLayout());
        // Row 0 holds host at column 0 and message at column 1, spanning two columns; row 1 holds
        // app name, proc ID and msg ID at columns 0, 1 and 2, so message lines up above the last
        // two.
        panel.add(createHostPanel(), createGridBagConstraints(0, 0, 1, 1));
        panel.add(createMessagePanel(), createGridBagConstraints(0, 1, 2, 1));
        panel.add(createAppNamePanel(), createGridBagConstraints(1, 0, 1, 1));
        panel.add(createProcIDPanel(), createGridBagConstraints(1, 1, 1, 1));
        panel.add(createMsgIDPanel(), createGridBagConstraints(1, 2, 1, 1));

        return panel;
    }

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

        // Only mainPanel is toggled, so the checkbox itself stays clickable while the text field
        // is disabled.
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

        chkProcID.addItemListener(new SelectionListener(chkProcID, mainPanel));
        return panel;
    }

    private JPanel createFilterButtonPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel filterPanel = new JPanel(new BorderLayout());

        btnSetFilter = new JButton(Bundle.FilterPanel_filter_text());
        // The install helper receives this panel and the sorter; the filter is applied only when
        // the button's action runs, not as the inputs change.
        SetFilter.install(btnSetFilter, this, sorter);
        filterPanel.add(btnSetFilter, BorderLayout.NORTH);

        final JButton btnClearFilter = new JButton(Bundle.FilterPanel_clear_text());
        ClearFilter.install(btnClearFilter, this, sorter);
        filterPanel.add(btnClearFilter, BorderLayout.SOUTH);

        panel.add(filterPanel, BorderLayout.NORTH);
        panel.setPreferredSize(new Dimension(110, 100));

        return panel;
    }

    private JPanel createFindButtonPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel findPanel = new JPanel(new BorderLayout());

        btnFind = new JButton(Bundle.FilterPanel_find_next_text());
        // FindNext.install returns the listener it attached, and that same listener drives F3, so
        // the key and the button do the same search.
        final ActionListener actionListener = FindNext.install(btnFind, tfFindMessage, table);
        findKeyEventProcessor = new FindKeyEventProcessor(actionListener);
        findPanel.add(btnFind, BorderLayout.NORTH);

        final JButton btnPrevious = new JButton(Bundle.FilterPanel_find_previous_text());
        // Unlike find-next, this action receives the whole panel and can read the search text
        // through getFindMessage.
        FindPrevious.install(btnPrevious, this, table);
        findPanel.add(btnPrevious, BorderLayout.SOUTH);

        panel.add(findPanel, BorderLayout.NORTH);
        panel.setPreferredSize(new Dimension(110, 100));

        return panel;
    }

    private JPanel createFindMessagePanel() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tfFindMessage = new JTextField();
        // Forty columns sets the field's preferred width; the text length itself is not limited.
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
     * Makes Enter trigger the filter button. getRootPane returns null when the panel has no root
     * pane ancestor, so call this only after the panel is placed in a window.
     */
    public void update() {
        SwingUtilities.getRootPane(this).setDefaultButton(btnSetFilter);
    }

    /**
     * The date checkbox is always unticked, but the date fields keep their values. Each other
     * group is cleared only when its checkbox is ticked; an unticked group's text stays as typed.
     * Unticking the facility or severity checkbox also fires ResetItemsListener, which clears the
     * same boxes again.
     */
    public void resetFilter() {
        chkDate.setSelected(false);
        if (isFacilitySelected()) {
            for (JCheckBox chk : facilities) {
                chk.setSelected(false);
            }
            chkFacility.setSelected(false);
        }
        if (isSeveritySelected()) {
            for (JCheckBox chk : severities) {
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
     * Returns whatever the field holds, whether or not the date checkbox is ticked; callers should
     * check isDateSelected first.
     */
    public Date getFromDate() {
        return dtfFrom.getDate();
    }

    public Date getToDate() {
        return dtfTo.getDate();
    }

    /**
     * Collects the indexes of ticked boxes in ascending order; for example, ticking "mail" and
     * "cron" yields [2, 9]. Returns an empty list when nothing is ticked, and does not consult
     * chkFacility.
     */
    public List<Integer> getFacilities() {
        final List<Integer> selectedFacilities = new ArrayList<>();
        for (int i = 0; i < facilities.size(); i++) {
            if (facilities.get(i).isSelected()) {
                selectedFacilities.add(i);
            }
        }
        return selectedFacilities;
    }

    /**
     * Same scan as getFacilities over SEVERITIES; ticking "error" and "debug" yields [3, 7].
     */
    public List<Integer> getSeverities() {
        final List<Integer> selectedSeverities = new ArrayList<>();
        for (int i = 0; i < severities.size(); i++) {
            if (severities.get(i).isSelected()) {
                selectedSeverities.add(i);
            }
        }
        return selectedSeverities;
    }

    public String getFindMessage() {
        return tfFindMessage.getText().toLowerCase(Locale.ENGLISH);
    }

    /**
     * The text is returned lowercased even when the message checkbox is unticked, and is an empty
     * string if nothing was typed.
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
     * Shorthand for a single cell at (row, col).
     */
    private GridBagConstraints createGridBagConstraints(int row, int col) {
        return createGridBagConstraints(row, col, 1, 1);
    }

    private GridBagConstraints createGridBagConstraints(int row, int col, int gridWidth, int gridHeight) {
        // The builder takes the column first, so row and col are swapped here. Every cell anchors
        // to the top-left, fills its area, and leaves 2 pixels below and 5 to the right.
        return new GridBagConstraintsBuilder(col, row)
                .gridwidth(gridWidth)
                .gridheight(gridHeight)
                .anchor(GridBagConstraints.NORTHWEST)
                .fill(GridBagConstraints.BOTH)
                .insets(new Insets(0, 0, 2, 5))
                .build();
    }

    /**
     * Ties a checkbox to the enabled state of a component subtree.
     */
    private static final class SelectionListener implements ItemListener {

        private final JComponent comp;

        public SelectionListener(final JCheckBox chk, final JComponent comp) {
            this.comp = comp;
            // Applies the checkbox's current state once at construction, so the inputs match the
            // checkbox before any item event arrives.
            ComponentUtility.enableComponentsRecursive(comp, chk.isSelected());
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            // A SELECTED event enables the subtree; any other state change disables it.
            ComponentUtility.enableComponentsRecursive(comp, e.getStateChange() == ItemEvent.SELECTED);
        }
    }

    /**
     * Clears a list of option checkboxes when their group checkbox is unticked; ticking the group
     * leaves them as they are.
     */
    private static final class ResetItemsListener implements ItemListener {

        private final List<JCheckBox> items;

        public ResetItemsListener(final List<JCheckBox> items) {
            this.items = items;
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                for (JCheckBox chk : items) {
                    // Each setSelected(false) call changes the option box's state without firing
                    // this listener again, because the listener is attached only to the group
                    // checkbox.
                    chk.setSelected(false);
                }
            }
        }
    }

    /**
     * Global key hook that turns an F3 release into a find-next action.
     */
    private static final class FindKeyEventProcessor implements KeyEventPostProcessor {

        private final ActionListener listener;

        public FindKeyEventProcessor(ActionListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean postProcessKeyEvent(KeyEvent e) {
            // Matches only the release of F3, so holding the key down runs a single search and the
            // press is ignored.
            if (e.getKeyCode() == KeyEvent.VK_F3 && e.getID() == KeyEvent.KEY_RELEASED) {
                // The action runs with a null event, so the find-next listener must not read its
                // argument. Returning true stops later post-processors from handling the key.
                listener.actionPerformed(null);
                return true;
            }
            // Every other key is passed on untouched.
            return false;
        }
    }
}

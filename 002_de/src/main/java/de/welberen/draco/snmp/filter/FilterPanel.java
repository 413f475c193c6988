/*
 * Builds the filter and find tabs shown above a trap table and exposes their state through getters
 * to the listeners created here. The filter tab pairs each criterion with a check box that enables
 * or disables its inputs, and its filter button hands this panel and the row sorter to SetFilter.
 * The find tab hands the search field and the table to FindNext and this panel to FindPrevious.
 * While the find tab is in a showing hierarchy, a global key post-processor sends F3 to the same
 * listener as the find-next button.
 */
package de.welberen.draco.snmp.filter;

import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.components.DateTimeField;
import de.welberen.draco.snmp.data.SnmpData;

import java.awt.BorderLayout;
import java.awt.Component;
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
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Holds the table and sorter for the listeners it installs; all widgets are built once by init()
 * from the constructor.
 */
public class FilterPanel extends JPanel {

    private static final String INFO = "Info";   // NOI18N
    private static final String WARNING = "Warning";   // NOI18N
    private static final String ERROR = "Error";   // NOI18N

    /**
     * Both the labels of the severity boxes and the keys getSeverities switches on, so a label
     * change must change that switch too.
     */
    private static final String[] SEVERITIES = new String[]{INFO, WARNING, ERROR};


    /**
     * Size of the blank label put left of each criterion's inputs, which indents them under their
     * check box.
     */
    private static final Dimension SPACER = new Dimension(15, 20);

    private JCheckBox chkDate;
    private JCheckBox chkSeverity;
    private JCheckBox chkMessage;
    private JCheckBox chkHost;
    private JCheckBox chkTypeOfTrap;
    private DateTimeField dtfFrom;
    private DateTimeField dtfTo;
    /**
     * One box per entry of SEVERITIES, in the same order.
     */
    private List<JCheckBox> severities;
    private JTextField tfMessage;
    private JTextField tfHost;
    private JTextField tfTypeOfTrap;
    private JTextField tfFindMessage;
    private JButton btnSetFilter;
    private JButton btnFind;
    /**
     * Searched by the find listeners and read by row index, so the indices are view rows.
     */
    private final ExtTable table;
    /**
     * May be null; SetFilter then does nothing.
     */
    private final DefaultTableRowSorter<TableModel> sorter;
    private JTabbedPane tabbedPane;

    /**
     * True while findKeyEventProcessor is registered with the focus manager; stops it from being
     * added twice or removed when absent.
     */
    private boolean isActive = false;
    /**
     * Created in createFindButtonPanel, so it exists before the find tab can fire ancestorAdded.
     */
    private FindKeyEventProcessor findKeyEventProcessor;


    /**
     * table and sorter are assigned before init() because the create methods pass them to the
     * listeners.
     */
    public FilterPanel(ExtTable table, DefaultTableRowSorter<TableModel> sorter) {
        super(new BorderLayout());
        this.table = table;
        this.sorter = sorter;
        init();
    }

    private void init() {
        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);

        // The filter tab is added first, so it is the tab selected at start.
        tabbedPane.add(Bundle.FilterPanel_title_filter_text(), createFilterPanel());
        tabbedPane.add(Bundle.FilterPanel_title_find_text(), createFindPanel());
    }

    private JPanel createFilterPanel() {
        final JPanel filterPanel = new JPanel(new BorderLayout());
        filterPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));

        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
        leftPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);   // NOI18N
        leftPanel.add(createDatePanel());
        leftPanel.add(createSeverityPanel());
        leftPanel.add(createHostPanel());
        leftPanel.add(createTypeOfTrapPanel());
        leftPanel.add(createMessagePanel());
        filterPanel.add(leftPanel, BorderLayout.WEST);

        // Buttons sit on the east edge while the criteria fill the west side.
        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 1));
        rightPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
        rightPanel.add(createFilterButtonPanel());
        filterPanel.add(rightPanel, BorderLayout.EAST);

        // Once the tab is in a window, btnSetFilter becomes the root pane's default button, so
        // Enter applies the filter.
        filterPanel.addAncestorListener(new AncestorListener() {

            @Override
            public void ancestorAdded(AncestorEvent event) {
                SwingUtilities.getRootPane(FilterPanel.this).setDefaultButton(btnSetFilter);
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });

        return filterPanel;
    }

    /**
     * createFindMessagePanel must run before createFindButtonPanel: FindNext keeps the
     * tfFindMessage reference it is given, and swapping the calls would hand it null.
     */
    private JPanel createFindPanel() {
        final JPanel findPanel = new JPanel(new BorderLayout());
        findPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

        JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        leftPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);   // NOI18N

        leftPanel.add(createFindMessagePanel());
        findPanel.add(leftPanel, BorderLayout.WEST);

        JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 1));
        rightPanel.add(createFindButtonPanel());
        findPanel.add(rightPanel, BorderLayout.EAST);

        // Ties the F3 shortcut to the find tab being shown: the processor is registered when the
        // tab or an ancestor enters a showing hierarchy and removed when it leaves.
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
            public void ancestorRemoved(AncestorEvent event) {
                if (isActive) {
                    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    manager.removeKeyEventPostProcessor(findKeyEventProcessor);
                    isActive = false;
                }
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });

        return findPanel;
    }

    private JPanel createDatePanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 0));
        chkDate = new JCheckBox(Bundle.FilterPanel_date_text());
        panel.add(chkDate, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        JPanel datePanel = new JPanel(new GridBagLayout());
        JLabel lblFrom = new JLabel(Bundle.FilterPanel_datefrom_text());
        lblFrom.setName("FilterPanel.datefrom.text");   // NOI18N
        // Arguments are row then column, so From's label and field share row 0 and To's share row
        // 1.
        datePanel.add(lblFrom, createGridBagConstraints(0, 0));
        dtfFrom = new DateTimeField();
        datePanel.add(dtfFrom, createGridBagConstraints(0, 1));
        JLabel lblTo = new JLabel(Bundle.FilterPanel_dateto_text());
        lblTo.setName("FilterPanel.dateto.text");   // NOI18N
        datePanel.add(lblTo, createGridBagConstraints(1, 0));
        dtfTo = new DateTimeField();
        datePanel.add(dtfTo, createGridBagConstraints(1, 1));

        JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        mainPanel.add(datePanel);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(220, 60));
        // The listener's constructor disables datePanel at once, since chkDate starts unselected.
        chkDate.addItemListener(new SelectionListener(chkDate, datePanel));

        return panel;
    }

    private JPanel createSeverityPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        chkSeverity = new JCheckBox(Bundle.FilterPanel_severity_text());
        panel.add(chkSeverity, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        // A new list, filled from SEVERITIES in order, e.g. Info, Warning, Error from top to
        // bottom.
        severities = new ArrayList<>();
        for (String severity : SEVERITIES) {
            severities.add(new JCheckBox(severity));
        }
        JPanel severityPanel = new JPanel();
        // Background comes from a UIManager key; getColor returns null when the look and feel has
        // no such key.
        severityPanel.setBackground(UIManager.getColor("metroBackgroundEnabled"));  // NOI18N
        severityPanel.setLayout(new VerticalLayout());
        severityPanel.setPreferredSize(new Dimension(90, 60));
        for (JCheckBox severity : severities) {
            severityPanel.add(severity);
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        JScrollPane pane = new JScrollPane(severityPanel);
        mainPanel.add(pane, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);

        panel.setSize(new Dimension(110, 60));
        chkSeverity.addItemListener(new SelectionListener(chkSeverity, severityPanel));
        // Unchecking Severity also clears every severity box, so a later re-check starts with none
        // chosen.
        chkSeverity.addItemListener(new ResetItemsListener(severities));

        return panel;
    }

    private JPanel createHostPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        chkHost = new JCheckBox(Bundle.FilterPanel_host_text());
        panel.add(chkHost, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        JPanel mainPanel = new JPanel(new BorderLayout());
        tfHost = new JTextField();
        mainPanel.add(tfHost, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(130, 58));
        // Only mainPanel is toggled, so the check box itself stays enabled.
        chkHost.addItemListener(new SelectionListener(chkHost, mainPanel));

        return panel;
    }

    private JPanel createMessagePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        chkMessage = new JCheckBox(Bundle.FilterPanel_message_text());
        panel.add(chkMessage, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        JPanel mainPanel = new JPanel(new BorderLayout());
        tfMessage = new JTextField();
        mainPanel.add(tfMessage, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(260, 58));
        chkMessage.addItemListener(new SelectionListener(chkMessage, mainPanel));

        return panel;

    }

    private JPanel createTypeOfTrapPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        chkTypeOfTrap = new JCheckBox(Bundle.FilterPanel_typeoftrap_text());
        panel.add(chkTypeOfTrap, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        JPanel mainPanel = new JPanel(new BorderLayout());
        tfTypeOfTrap = new JTextField();
        mainPanel.add(tfTypeOfTrap, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(130, 53));
        chkTypeOfTrap.addItemListener(new SelectionListener(chkTypeOfTrap, mainPanel));

        return panel;
    }

    private JPanel createFilterButtonPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel filterPanel = new JPanel(new BorderLayout());
        btnSetFilter = new JButton(Bundle.FilterPanel_filter_text());
        // btnSetFilter is kept in a field because the filter tab's ancestor listener makes it the
        // default button.
        SetFilter.install(btnSetFilter, this, sorter);
        filterPanel.add(btnSetFilter, BorderLayout.NORTH);
        JButton btnClearFilter = new JButton(Bundle.FilterPanel_clear_text());
        // The clear button gets its listener from ClearFilter with the same panel and sorter.
        ClearFilter.install(btnClearFilter, this, sorter);
        filterPanel.add(btnClearFilter, BorderLayout.SOUTH);
        panel.add(filterPanel, BorderLayout.NORTH);
        panel.setPreferredSize(new Dimension(110, 60));

        return panel;
    }

    private JPanel createFindButtonPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        JPanel findPanel = new JPanel(new BorderLayout());
        btnFind = new JButton(Bundle.FilterPanel_find_next_text());
        // The returned listener is kept for the F3 processor, so the key and the button run the
        // same search.
        ActionListener actionListener = FindNext.install(btnFind, tfFindMessage, table);
        findKeyEventProcessor = new FindKeyEventProcessor(actionListener);
        findPanel.add(btnFind, BorderLayout.NORTH);
        JButton btnPrevious = new JButton(Bundle.FilterPanel_find_previous_text());
        // FindPrevious reads the search text through getFindMessage rather than holding the field.
        FindPrevious.install(btnPrevious, this, table);
        findPanel.add(btnPrevious, BorderLayout.SOUTH);
        panel.add(findPanel, BorderLayout.NORTH);
        panel.setPreferredSize(new Dimension(110, 60));

        return panel;
    }

    /**
     * A 40-column field with its label to the left.
     */
    private JPanel createFindMessagePanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        tfFindMessage = new JTextField();
        tfFindMessage.setColumns(40);

        JLabel lblFind = new JLabel(Bundle.FilterPanel_find_text());
        lblFind.setName("FilterPanel.find.text");   // NOI18N
        panel.add(lblFind);
        panel.add(tfFindMessage);
        return panel;
    }

    private JLabel createSpacerLabel() {
        JLabel spacer = new JLabel();
        spacer.setPreferredSize(SPACER);
        return spacer;
    }

    /**
     * Unchecks every criterion, which makes each SelectionListener disable its inputs. Date fields
     * keep their values, and the other groups only lose their text or boxes when their check box
     * was on.
     */
    public void resetFilter() {
        chkDate.setSelected(false);
        // Boxes are cleared before chkSeverity, so clearing does not wait for ResetItemsListener.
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
        if (isTypeOfTrapSelected()) {
            tfTypeOfTrap.setText("");
            chkTypeOfTrap.setSelected(false);
        }
    }

    /**
     * These checks report only whether a criterion is switched on; SetFilter still skips empty
     * texts and an empty severity list.
     */
    public boolean isDateSelected() {
        return chkDate.isSelected();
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

    public boolean isTypeOfTrapSelected() {
        return chkTypeOfTrap.isSelected();
    }

    /**
     * Returns whatever the DateTimeField holds, whether or not the date criterion is on.
     */
    public Date getFromDate() {
        return dtfFrom.getDate();
    }

    public Date getToDate() {
        return dtfTo.getDate();
    }

    /**
     * Maps each checked box to a status by its label, in box order; e.g. Warning and Error checked
     * gives [WARNING, ERROR], none checked gives an empty list.
     */
    public List<SnmpData.Status> getSeverities() {
        List<SnmpData.Status> selectedSeverities = new ArrayList<>();
        for (JCheckBox severitie : severities) {
            if (severitie.isSelected()) {
                switch (severitie.getText()) {
                    case WARNING:
                        selectedSeverities.add(SnmpData.Status.WARNING);
                        break;
                    case ERROR:
                        selectedSeverities.add(SnmpData.Status.ERROR);
                        break;
                    // Any label other than Warning or Error maps to INFO, which covers the Info
                    // box.
                    default:
                        selectedSeverities.add(SnmpData.Status.INFO);
                }
            }
        }
        return selectedSeverities;
    }

    /**
     * Text getters lowercase with a fixed English locale, so the result does not change with the
     * default locale (e.g. Turkish dotless i).
     */
    public String getFindMessage() {
        return tfFindMessage.getText().toLowerCase(Locale.ENGLISH);
    }

    public String getMessage() {
        return tfMessage.getText().toLowerCase(Locale.ENGLISH);
    }

    public String getHost() {
        return tfHost.getText().toLowerCase(Locale.ENGLISH);
    }

    public String getTypeOfTrap() {
        return tfTypeOfTrap.getText().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Shorthand for a one-cell constraint.
     */
    private GridBagConstraints createGridBagConstraints(int row, int col) {
        return createGridBagConstraints(row, col, 1, 1);
    }

    /**
     * The builder receives column first, then row; every cell anchors north-west, fills both ways
     * and leaves 2 px below and 5 px right.
     */
    private GridBagConstraints createGridBagConstraints(int row, int col, int gridWidth, int gridHeight) {
        return new GridBagConstraintsBuilder(col, row).gridwidth(gridWidth).gridheight(gridHeight).anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.BOTH).insets(new Insets(0, 0, 2, 5)).build();
    }


    /**
     * Enables or disables a whole input group to match its check box.
     */
    private static final class SelectionListener implements ItemListener {

        private final JComponent comp;

        /**
         * Applies the box's current state at once so the group starts consistent before any event.
         */
        SelectionListener(JCheckBox chk, JComponent comp) {
            this.comp = comp;
            ComponentUtility.enableComponentsRecursive(comp, chk.isSelected());
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            // Recursive, so nested children such as the severity boxes follow too.
            ComponentUtility.enableComponentsRecursive(comp, e.getStateChange() == ItemEvent.SELECTED);
        }

    }

    /**
     * Unchecks a list of boxes when the owning box is unchecked; a SELECTED event leaves them as
     * they are.
     */
    private static final class ResetItemsListener implements ItemListener {

        private final List<JCheckBox> items;

        ResetItemsListener(List<JCheckBox> items) {
            this.items = items;
        }

        @Override
        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                for (JCheckBox chk : items) {
                    chk.setSelected(false);
                }
            }
        }

    }

    /**
     * Runs after normal key dispatch for every key event in the application while registered.
     */
    private static final class FindKeyEventProcessor implements KeyEventPostProcessor {

        private final ActionListener listener;

        FindKeyEventProcessor(ActionListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean postProcessKeyEvent(KeyEvent e) {
            // Only the release of F3 triggers, so holding the key does not repeat the search from
            // press events.
            if (e.getKeyCode() == KeyEvent.VK_F3 && e.getID() == KeyEvent.KEY_RELEASED) {
                // The listener is called with a null event; FindNext never reads its event.
                // Returning true marks the key as handled.
                listener.actionPerformed(null);
                return true;
            }
            return false;
        }
    }

}

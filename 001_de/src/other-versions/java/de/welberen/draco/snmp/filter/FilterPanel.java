/*
 * Builds a two-tab control for a table of SNMP traps. The filter tab has checkbox-gated inputs for
 * a date range, severities, host, trap type and message, plus set and clear buttons; the find tab
 * has a search field and next/previous buttons. The panel does no filtering of its own: SetFilter
 * and ClearFilter, bound to the buttons together with the shared sorter, read the inputs through
 * the public getters and call resetFilter. Each group checkbox enables or disables its inputs.
 * While the find tab's panel is attached, a global key post-processor lets F3 run the same search
 * as the find-next button.
 */
package de.welberen.draco.snmp.filter;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.table.sorter.DefaultTableRowSorter;
import de.welberen.draco.components.DateTimeField;
import de.welberen.draco.snmp.data.SnmpData;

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

import org.jdesktop.swingx.VerticalLayout;

public class FilterPanel extends JPanel {
    
    /**
     * Labels for the severity checkboxes. getSeverities maps these exact texts back to
     * SnmpData.Status, so any change here must be mirrored in its switch.
     */
    private final static String INFO = "Info";
    private final static String WARNING = "Warning";
    private final static String ERROR = "Error";
    private final static String[] SEVERITIES = new String[] { INFO, WARNING, ERROR };
    /**
     * Preferred size of the blank label that indents each group's inputs under its checkbox.
     */
    private final static Dimension SPACER = new Dimension(15, 20);
    private final DefaultTableRowSorter<TableModel> sorter;
    private final ExtTable table;
    private JTabbedPane tabbedPane;
    /**
     * Records whether findKeyEventProcessor is currently registered with the KeyboardFocusManager,
     * so repeated ancestor events neither add it twice nor try to remove it when it is absent.
     */
    private boolean isActive = false;
    /**
     * Assigned in createFindButtonPanel during construction, before any ancestor event can try to
     * register it.
     */
    private FindKeyEventProcessor findKeyEventProcessor;
    // Filter panel
    private JCheckBox chkDate;
    private JCheckBox chkSeverity;
    private JCheckBox chkMessage;
    private JCheckBox chkHost;
    private JCheckBox chkTypeOfTrap;
    private DateTimeField dtfFrom;
    private DateTimeField dtfTo;
    private List<JCheckBox> severities;
    private JTextField tfMessage;
    private JTextField tfHost;
    private JTextField tfTypeOfTrap;
    // Find panel
    private JTextField tfFindMessage;
    private JButton btnSetFilter;
    private JButton btnFind;

    /**
     *
     * @param table             the {@link ExtTable}
     * @param sorter            the {@link DefaultTableRowSorter}
     */
    public FilterPanel(ExtTable table, DefaultTableRowSorter<TableModel> sorter) {
        super(new BorderLayout());
        this.table = table;
        this.sorter = sorter;
        init();
    }

    /**
     * Initialize the panel.
     */
    private void init() {
        // The filter tab is added first, so it is tab index 0 and the tab shown initially.
        tabbedPane = new JTabbedPane();
        add(tabbedPane, BorderLayout.CENTER);
        tabbedPane.add(Bundle.FilterPanel_title_filter_text(), createFilterPanel());
        tabbedPane.add(Bundle.FilterPanel_title_find_text(), createFindPanel());
    }

    /**
     * Create filter panel
     *
     * @return the panel
     */
    private JPanel createFilterPanel() {
        final JPanel filterPanel = new JPanel(new BorderLayout());
        filterPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 0));
        final JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.X_AXIS));
        // Sets a client property that ComponentUtility can look up on this container.
        leftPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        leftPanel.add(createDatePanel());
        leftPanel.add(createSeverityPanel());
        leftPanel.add(createHostPanel());
        leftPanel.add(createTypeOfTrapPanel());
        leftPanel.add(createMessagePanel());
        
        filterPanel.add(leftPanel, BorderLayout.WEST);
        final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 1));
        rightPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        rightPanel.add(createFilterButtonPanel());
        filterPanel.add(rightPanel, BorderLayout.EAST);
        
        return filterPanel;
    }

    /**
     * Creates the find panel.
     *
     * @return {@link JPanel}
     */
    private JPanel createFindPanel() {
        final JPanel findPanel = new JPanel(new BorderLayout());
        findPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        final JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        leftPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // Must stay ahead of createFindButtonPanel below, because FindNext.install captures
        // tfFindMessage by value; if the order were reversed, FindNext would receive null and fail
        // on the first search.
        leftPanel.add(createFindMessagePanel());
        findPanel.add(leftPanel, BorderLayout.WEST);
        final JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 1));
        rightPanel.add(createFindButtonPanel());
        findPanel.add(rightPanel, BorderLayout.EAST);
        // Registers the F3 handler only while the find panel is attached, so the global key hook
        // does not outlive the panel's presence in a displayed hierarchy.
        findPanel.addAncestorListener(new AncestorListener() {
            
            @Override
            public void ancestorAdded(AncestorEvent event) {
                if (!isActive) {
                    final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    // KeyboardFocusManager post-processors see key events for the whole
                    // application, not just this panel, so F3 works wherever focus is.
                    manager.addKeyEventPostProcessor(findKeyEventProcessor);
                    isActive = true;
                }
            }
            
            @Override
            public void ancestorRemoved(AncestorEvent event) {
                if (isActive) {
                    final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                    // Removal mirrors the registration in ancestorAdded; without it the processor
                    // would keep reacting to F3 after the panel is gone.
                    manager.removeKeyEventPostProcessor(findKeyEventProcessor);
                    isActive = false;
                }
            }
            
            @Override
            public void ancestorMoved(AncestorEvent event) {
                // empty
            }
        });
        
        return findPanel;
    }

    /**
     * Creates the date panel.
     *
     * @return {@link JPanel}
     */
    private JPanel createDatePanel() {
        final JPanel panel = new JPanel(new BorderLayout(0, 0));
        chkDate = new JCheckBox(Bundle.FilterPanel_date_text());
        panel.add(chkDate, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        final JPanel datePanel = new JPanel(new GridBagLayout());
        final JLabel lblFrom = new JLabel(Bundle.FilterPanel_datefrom_text());
        datePanel.add(lblFrom, createGridBagConstraints(0, 0));
        dtfFrom = new DateTimeField();
        // Each DateTimeField sits in column 1 of the same row as its label in column 0.
        datePanel.add(dtfFrom, createGridBagConstraints(0, 1));
        final JLabel lblTo = new JLabel(Bundle.FilterPanel_dateto_text());
        datePanel.add(lblTo, createGridBagConstraints(1, 0));
        dtfTo = new DateTimeField();
        datePanel.add(dtfTo, createGridBagConstraints(1, 1));
        
        final JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        mainPanel.add(datePanel);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(220, 60));
        // The SelectionListener constructor immediately applies the checkbox's current state, so
        // the date fields start disabled because chkDate starts unchecked.
        chkDate.addItemListener(new SelectionListener(chkDate, datePanel));
        
        return panel;
    }

    /**
     * Creates the severity filter panel.
     *
     * @return {@link JPanel}
     */
    private JPanel createSeverityPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkSeverity = new JCheckBox(Bundle.FilterPanel_severity_text());
        panel.add(chkSeverity, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        // Built in SEVERITIES order, which is also the order getSeverities returns the selected
        // values in.
        severities = new ArrayList<>();
        for (String severity : SEVERITIES) {
            severities.add(new JCheckBox(severity));
        }
        final JPanel severityPanel = new JPanel();
        severityPanel.setBackground(Color.WHITE);
        severityPanel.setLayout(new VerticalLayout());
        severityPanel.setPreferredSize(new Dimension(90, 60));
        for (JCheckBox severity : severities) {
            severityPanel.add(severity);
        }
        final JPanel mainPanel = new JPanel(new BorderLayout());
        final JScrollPane pane = new JScrollPane(severityPanel);
        mainPanel.add(pane, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setSize(new Dimension(110, 60));
        chkSeverity.addItemListener(new SelectionListener(chkSeverity, severityPanel));
        // Two listeners share this checkbox: the first toggles the enabled state of the severity
        // boxes, and the second clears them when the box is unchecked, so no hidden selection
        // survives.
        chkSeverity.addItemListener(new ResetItemsListener(severities));
        
        return panel;
    }

    /**
     * Creates the host filter panel.
     *
     * @return {@link JPanel}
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
        chkHost.addItemListener(new SelectionListener(chkHost, mainPanel));
        
        return panel;
    }

    /**
     * Creates the message filter panel.
     *
     * @return {@link JPanel}
     */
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

    private JPanel createTypeOfTrapPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        chkTypeOfTrap = new JCheckBox(Bundle.FilterPanel_typeoftrap_text());
        panel.add(chkTypeOfTrap, BorderLayout.NORTH);
        panel.add(createSpacerLabel(), BorderLayout.WEST);
        final JPanel mainPanel = new JPanel(new BorderLayout());
        tfTypeOfTrap = new JTextField();
        mainPanel.add(tfTypeOfTrap, BorderLayout.NORTH);
        panel.add(mainPanel, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(130, 53));
        chkTypeOfTrap.addItemListener(new SelectionListener(chkTypeOfTrap, mainPanel));
        
        return panel;
    }

    /**
     * Creates the filter button panel.
     *
     * @return {@link JPanel}
     */
    private JPanel createFilterButtonPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel filterPanel = new JPanel(new BorderLayout());
        btnSetFilter = new JButton(Bundle.FilterPanel_filter_text());
        // SetFilter receives this panel and the shared sorter, so it can read the current inputs
        // when the button is pressed.
        SetFilter.install(btnSetFilter, this, sorter);
        filterPanel.add(btnSetFilter, BorderLayout.NORTH);
        final JButton btnClearFilter = new JButton(Bundle.FilterPanel_clear_text());
        ClearFilter.install(btnClearFilter, this, sorter);
        filterPanel.add(btnClearFilter, BorderLayout.SOUTH);
        panel.add(filterPanel, BorderLayout.NORTH);
        panel.setPreferredSize(new Dimension(110, 60));
        
        return panel;
    }

    /**
     * Creates the find button panel.
     *
     * @return {@link JPanel}
     */
    private JPanel createFindButtonPanel() {
        final JPanel panel = new JPanel(new BorderLayout());
        final JPanel findPanel = new JPanel(new BorderLayout());
        btnFind = new JButton(Bundle.FilterPanel_find_next_text());
        // install returns the listener it registered. That same instance drives the F3 key
        // processor, so the key and the button perform an identical search.
        final ActionListener actionListener = FindNext.install(btnFind, tfFindMessage, table);
        findKeyEventProcessor = new FindKeyEventProcessor(actionListener);
        findPanel.add(btnFind, BorderLayout.NORTH);
        final JButton btnPrevious = new JButton(Bundle.FilterPanel_find_previous_text());
        // Unlike FindNext, FindPrevious is handed the panel rather than the text field.
        FindPrevious.install(btnPrevious, this, table);
        findPanel.add(btnPrevious, BorderLayout.SOUTH);
        panel.add(findPanel, BorderLayout.NORTH);
        panel.setPreferredSize(new Dimension(110, 60));
        
        return panel;
    }

    /**
     * Creates the find filter panel.
     *
     * @return {@link JPanel}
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

    /**
     * Creates an spacer label.
     *
     * @return {@link JLabel}
     */
    private JLabel createSpacerLabel() {
        final JLabel spacer = new JLabel();
        spacer.setPreferredSize(SPACER);
        
        return spacer;
    }

    /**
     * Sets the filter button as default button of the root pane.
     */
    public void update() {
        // SwingUtilities.getRootPane returns null while the panel is outside any root pane, so
        // calling this before the panel is shown throws NullPointerException. Setting the default
        // button makes Enter press the set-filter button.
        SwingUtilities.getRootPane(this).setDefaultButton(btnSetFilter);
    }

    /**
     * Reset filter status and filter text.
     */
    public void resetFilter() {
        // The date checkbox is always unchecked, but the date fields keep their values. Every
        // other group is cleared only if its checkbox is selected, so the text of an unchecked
        // group stays: for example, an unchecked host group holding "abc" still holds "abc"
        // afterwards.
        chkDate.setSelected(false);
        if (isSeveritySelected()) {
            for (JCheckBox chk : severities) {
                chk.setSelected(false);
            }
            // Unchecking chkSeverity also fires ResetItemsListener, which clears the severity
            // boxes a second time; the loop above covers the same ground directly.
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
     * Is the date checkbox selected filter value?
     *
     * @return {@code true} is selected, otherwise {@code false}
     */
    public boolean isDateSelected() {
        // These isXSelected methods report only the checkbox state; the matching getters return
        // the input values whether or not the group is checked.
        return chkDate.isSelected();
    }

    /**
     * Is the severity checkbox selected filter value?
     *
     * @return {@code true} is selected, otherwise {@code false}
     */
    public boolean isSeveritySelected() {
        return chkSeverity.isSelected();
    }

    /**
     * Is the message checkbox selected filter value?
     *
     * @return {@code true} is selected, otherwise {@code false}
     */
    public boolean isMessageSelected() {
        return chkMessage.isSelected();
    }

    /**
     * Is the host checkbox selected filter value?
     *
     * @return {@code true} is selected, otherwise {@code false}
     */
    public boolean isHostSelected() {
        return chkHost.isSelected();
    }
    
    public boolean isTypeOfTrapSelected() {
        return chkTypeOfTrap.isSelected();
    }
    
    public Date getFromDate()
    {
        // Returns the field's value regardless of chkDate, so callers should check isDateSelected
        // first.
        return dtfFrom.getDate();
    }
    
    public Date getToDate()
    {
        return dtfTo.getDate();
    }

    /**
     * Get selected severities.
     *
     * @return {@link List}
     */
    public List<SnmpData.Status> getSeverities() {
        // Converts checked boxes to Status values by their label text, with the default branch
        // covering "Info". For example, with Warning and Error checked the result is [WARNING,
        // ERROR]; with nothing checked it is an empty list, not null.
        final List<SnmpData.Status> selectedSeverities = new ArrayList<>();
        for (JCheckBox severitie : severities) {
            if (severitie.isSelected()) {
                switch (severitie.getText()) {
                    case WARNING:
                        selectedSeverities.add(SnmpData.Status.WARNING);
                        break;
                    case ERROR:
                        selectedSeverities.add(SnmpData.Status.ERROR);
                        break;
                    default:
                        selectedSeverities.add(SnmpData.Status.INFO);
                }
            }
        }
        
        return selectedSeverities;
    }

    /**
     * Get find message.
     *
     * @return {@link String}
     */
    public String getFindMessage() {
        // Lowercased with Locale.ENGLISH so that case-insensitive matching behaves the same under
        // every default locale, including locales with special casing rules such as Turkish.
        return tfFindMessage.getText().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Get filter message.
     *
     * @return {@link String}
     */
    public String getMessage() {
        // The message, host and trap-type getters below also lowercase with Locale.ENGLISH, so
        // filter code can compare them against lowercased record text.
        return tfMessage.getText().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Get filter host.
     *
     * @return {@link String}
     */
    public String getHost() {
        return tfHost.getText().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Get the filter type of trap.
     *
     * @return {@link String}
     */
    public String getTypeOfTrap() {
        return tfTypeOfTrap.getText().toLowerCase(Locale.ENGLISH);
    }

    /**
     * Creates grid bag constraint with given row and column informations.
     *
     * @param row the row.
     * @param col the column.
     * @return {@link GridBagConstraints}
     */
    private GridBagConstraints createGridBagConstraints(int row, int col) {
        // The builder takes (col, row), so row becomes gridy and col becomes gridx. For example,
        // createGridBagConstraints(1, 0) places the "to" label at gridx 0, gridy 1, which is the
        // second line of the date grid.
        return createGridBagConstraints(row, col, 1, 1);
    }

    /**
     * Creates grid bag constraints with given informations.
     *
     * @param row the current row.
     * @param col the current column.
     * @param gridWidth the grid width.
     * @param gridHeight the grid height.
     * @return {@link GridBagConstraints}
     */
    private GridBagConstraints createGridBagConstraints(int row, int col, int gridWidth, int gridHeight) {
        // Each cell is anchored top-left, fills its cell, and has 2 pixels below and 5 pixels to
        // the right as spacing.
        return new GridBagConstraintsBuilder(col, row).gridwidth(gridWidth).gridheight(gridHeight).anchor(GridBagConstraints.NORTHWEST)
                .fill(GridBagConstraints.BOTH).insets(new Insets(0, 0, 2, 5))
                .build();
    }

    /**
     * Listener enables the component according to the {@link JCheckBox} state.
     */
    private static final class SelectionListener implements ItemListener {
        
        private final JComponent comp;
        
        public SelectionListener(JCheckBox chk, JComponent comp) {
            this.comp = comp;
            ComponentUtility.enableComponentsRecursive(comp, chk.isSelected());
        }
        
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Enables the whole input group recursively when the checkbox becomes selected and
            // disables it on any other state change.
            ComponentUtility.enableComponentsRecursive(comp, e.getStateChange() == ItemEvent.SELECTED);
        }
    }

    /**
     * Reset listener.
     */
    private static final class ResetItemsListener implements ItemListener {
        
        private final List<JCheckBox> items;
        
        public ResetItemsListener(List<JCheckBox> items) {
            this.items = items;
        }
        
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Acts only on deselection; checking the group box again leaves every severity box
            // unchecked until the user picks some.
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                for (JCheckBox chk : items) {
                    chk.setSelected(false);
                }
            }
        }
    }
    
    private final static class FindKeyEventProcessor implements KeyEventPostProcessor {
        
        private final ActionListener listener;
        
        public FindKeyEventProcessor(ActionListener listener) {
            this.listener = listener;
        }
        
        @Override
        public boolean postProcessKeyEvent(KeyEvent e) {
            // Reacts only on the release of F3 and returns true to mark the event as handled. The
            // listener is called with a null event, so the action must not read its ActionEvent;
            // FindNext does not.
            if (e.getKeyCode() == KeyEvent.VK_F3 && e.getID() == KeyEvent.KEY_RELEASED) {
                listener.actionPerformed(null);
                return true;
            }
            return false;
        }
        
    }
}

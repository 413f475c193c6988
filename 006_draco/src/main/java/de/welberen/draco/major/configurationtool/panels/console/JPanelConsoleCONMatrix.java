/*
 * Lets the user pick a console from a combo box and edit which CPUs it can reach, stored as one
 * bit mask per console in the SysApData matrix. initComponent builds the combo box, the assignment
 * panel and a copy/paste button panel, then wires them together. Choosing a console in the combo
 * box pushes its index into the assignment panel. Changes to console names, types or matrices
 * re-run updatePanel, which rebuilds the console list and resynchronises the selection. The
 * assignment panel writes a rebuilt mask back whenever CPUs are assigned or made available. With a
 * SwitchDataModel the assignment components are disabled and the button panel reports that it
 * should not be enabled.
 */
package de.welberen.draco.major.configurationtool.panels.console;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.CopyPasteResetTableButtonPanel;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.components.Label;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.configurationtool.panels.assignment.AbstractAssignmentSysPcName;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Panel assigning CPUs to the selected console via the console's matrix bit mask.
 */
final class JPanelConsoleCONMatrix extends AbstractMajorTaskPanePanel {

    public static final String NAME = "CONSOLE_MATRIX_CPU";
    private FilterableComboBox jComboBoxConsole;
    private ConsoleAssignmentSysPcName consoleAssignmentSysPcName;
    private CopyPasteResetTableButtonPanel<Integer> buttonPanel;
    /**
     * Set once in initComponent: true when the looked-up data model is a SwitchDataModel. It is
     * read later by the button panel's shouldBeEnabled.
     */
    private boolean isOnline = false;

    public JPanelConsoleCONMatrix(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelConsoleCONMatrix.labelPanelTitle.text", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        final MajorConfigDataModel configDataModel = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        isOnline = configDataModel instanceof SwitchDataModel;
        jComboBoxConsole = new FilterableComboBox(new ConsoleObjectTransformer(configDataModel.getConfigData()));
        consoleAssignmentSysPcName = new ConsoleAssignmentSysPcName(configDataModel);
        setContentContainer(createMainPanel(jComboBoxConsole, consoleAssignmentSysPcName));

        // The copied value is the whole matrix int of the selected console, so it can be pasted
        // onto another console. Row and column arguments are ignored because the target is always
        // the console selected in the assignment panel. An index of -1 means no console is
        // selected, and both copy and paste then refuse.
        buttonPanel = new CopyPasteResetTableButtonPanel<Integer>(null, true, true, false) {
            @Override
            protected boolean canCopy(int rowIDX, int columnIDX) {
                return -1 != consoleAssignmentSysPcName.getSelectedItem();
            }

            @Override
            protected boolean canPaste(int rowIDX, int columnIDX) {
                return super.canPaste(rowIDX, columnIDX) && -1 != consoleAssignmentSysPcName.getSelectedItem();
            }

            @Override
            protected Integer createCopy(int rowIDX, int columnIDX, ActionEvent ae) {
                return configDataModel.getConfigData().getSysConfigData().getSysApData().getMatrix(consoleAssignmentSysPcName.getSelectedItem());
            }

            @Override
            protected void pasteCopy(int rowIDX, int columnIDX, Integer copy, ActionEvent ae) {
                configDataModel.getConfigData().getSysConfigData().getSysApData().setMatrix(consoleAssignmentSysPcName.getSelectedItem(), copy);
            }

            @Override
            protected String getCopyLabel() {
                return JPanelConsoleCONMatrix.this.getBundle().getString("JPanelConsoleCONMatrix.labelCopyMatrix.text");
            }

            @Override
            protected String getPasteLabel() {
                return JPanelConsoleCONMatrix.this.getBundle().getString("JPanelConsoleCONMatrix.labelPasteMatrix.text");
            }

            @Override
            protected boolean shouldBeEnabled() {
                return !isOnline;
            }
        };
        // Disabled recursively after construction so that every child of the assignment panel is
        // switched off, not just the container.
        if (isOnline) {
            ComponentUtility.enableComponentsRecursive(consoleAssignmentSysPcName, false);
        }
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));

        jComboBoxConsole.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Switching items also fires a DESELECTED event for the old item. Only SELECTED
                // events with a real selection are forwarded, so the old index is never pushed.
                if (ItemEvent.SELECTED == e.getStateChange() && jComboBoxConsole.getSelectedIndex() >= 0) {
                    consoleAssignmentSysPcName.setSelectedItem(Integer.class.cast(jComboBoxConsole.getSelectedItem()));
                }
            }
        });

        addBottomContent(buttonPanel);

        // Name changes decide which consoles appear in the combo box, so they need a rebuild just
        // like matrix changes.
        configDataModel.addPropertyChangeListener(Arrays.asList("SysConfigData.SysApData.NAME", "SysConfigData.SysApData.TYPE", "SysConfigData.SysApData.MATRIX"), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updatePanel();
            }
        });
        // Fills the combo box and selects the first console once the fields exist. updatePanel
        // does nothing while either field is still null, so reload is harmless before this point.
        reload();
    }

    private JPanel createMainPanel(final JComboBox comboBox, final ConsoleAssignmentSysPcName assignmentPanel) {
        final JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 8, 0, 8));
        final JPanel panelComboBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelComboBox.add(new Label(getBundle().getString("JPanelConsoleCONMatrix.labelConsole.text")));
        panelComboBox.add(comboBox);
        panel.add(panelComboBox, BorderLayout.NORTH);
        panel.add(assignmentPanel, BorderLayout.CENTER);

        final JPanel parentPanel = new JPanel(new BorderLayout());
        parentPanel.add(panel);
        return parentPanel;
    }

    @Override
    public void reload() {
        updatePanel();
    }

    private void updatePanel() {
        if (jComboBoxConsole != null && consoleAssignmentSysPcName != null) {
            updateComboBoxConsole();
            // True when at least one console has a non-empty name. An empty list disables both the
            // combo box and the assignment panel.
            final boolean usersAvailable = 0 != jComboBoxConsole.getModel().getSize();
            jComboBoxConsole.setEnabled(usersAvailable);
            consoleAssignmentSysPcName.setEnabled(usersAvailable);
            // When the list is empty the combo box holds no Integer, so -1 is passed. The copy and
            // paste checks then fail.
            if (jComboBoxConsole.getSelectedItem() instanceof Integer) {
                consoleAssignmentSysPcName.setSelectedItem(Integer.class.cast(jComboBoxConsole.getSelectedItem()));
            } else {
                consoleAssignmentSysPcName.setSelectedItem(-1);
            }
            // Runs last, after the assignment panel has received its new selection, so the
            // re-evaluated state matches the current console.
            buttonPanel.reevaluate();
        }
    }

    /**
     * Offers console indices 0 to 15 whose name is non-empty. The previous selection is kept if it
     * is still offered; otherwise the first entry is selected. For example, with names only at 0
     * and 3 and a previous selection of 5, the list becomes [0, 3] and 0 is selected. With an
     * empty list the selection is left untouched.
     */
    private void updateComboBoxConsole() {
        final List<Integer> consoles = new ArrayList<Integer>();
        // only consoles with a name are offered
        for (int idx = 0; idx < 16; idx++) {
            if (!getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class).getConfigData().getSysConfigData().getSysApData().getName(idx).isEmpty()) {
                consoles.add(idx);
            }
        }
        jComboBoxConsole.setDataCollection(consoles);
        // The remembered console is taken from the assignment panel, because the combo box has
        // just been given a new data collection.
        final int selectedIdx = consoleAssignmentSysPcName.getSelectedItem();
        if (consoles.contains(selectedIdx)) {
            jComboBoxConsole.setSelectedItem(selectedIdx);
        } else if (!consoles.isEmpty()) {
            jComboBoxConsole.setSelectedItem(consoles.get(0));
        }
        jComboBoxConsole.setEnabled(0 != jComboBoxConsole.getModel().getSize());
    }

    /**
     * Assignment panel whose selected item is a console index rather than a CPU. It reads and
     * writes that console's entry in the SysApData matrix.
     */
    private static final class ConsoleAssignmentSysPcName extends AbstractAssignmentSysPcName {

        public ConsoleAssignmentSysPcName(final MajorConfigDataModel configDataModel) {
            super(configDataModel);
            configDataModel.addPropertyChangeListener("SysConfigData.SysApData.MATRIX", new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent pce) {
                    // An indexed event refreshes only when it concerns the console currently
                    // shown. An unindexed event may affect any console, so it always refreshes.
                    if (pce instanceof IndexedPropertyChangeEvent) {
                        if (getSelectedItem() == IndexedPropertyChangeEvent.class.cast(pce).getIndex()) {
                            updateItem();
                        }
                    } else {
                        updateItem();
                    }
                }
            });
        }

        @Override
        protected int getMatrix() {
            return getConfigData().getSysConfigData().getSysApData().getMatrix(getSelectedItem());
        }

        @Override
        protected AssignmentPanel.ModelListener<Integer> createModelListener() {
            return new AssignmentPanel.ModelListener<Integer>() {
                @Override
                public void modelChanged(AssignmentPanel.ModelEvent<Integer> modelEvent) {
                    // Rebuilds the full mask from the assigned CPUs instead of toggling single
                    // bits. For example, CPUs 0 and 3 assigned give 1 | 8 = 9. Null entries are
                    // skipped. An empty assignment writes 0.
                    if (EnumSet.of(AssignmentPanel.ModelEvent.Type.ASSIGNED, AssignmentPanel.ModelEvent.Type.AVAILABLE).contains(modelEvent.getType())) {
                        // each assigned CPU sets its bit in the matrix
                        int newMatrix = 0;
                        for (final Integer cpuIDX : getModel().getAssignedObjects()) {
                            if (null != cpuIDX) {
                                // An int mask gives one bit for each CPU index from 0 to 31.
                                newMatrix |= 1 << cpuIDX;
                            }
                        }
                        getConfigData().getSysConfigData().getSysApData().setMatrix(getSelectedItem(), newMatrix);
                    }
                }
            };
        }
    }
}

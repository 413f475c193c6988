/*
 * Lets the user edit, for each system user, an int "matrix" whose bits mark assigned CPU indices.
 * A combo box lists user indices 0 to 31 that have a non-empty name, and choosing one pushes that
 * index into the assignment panel. The assignment panel reads the chosen user's matrix and writes
 * back a new bitmask whenever assignments change. Copy and paste move the whole matrix value of
 * the selected user. Property listeners on names, AP type and matrices rebuild the combo box or
 * the panel. When the data model is a SwitchDataModel, the panel is treated as online: the
 * assignment panel and the buttons are disabled.
 */
package de.welberen.draco.major.configurationtool.panels.user;

import de.welberen.draco.common.combobox.FilterableComboBox;
import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.CopyPasteResetTableButtonPanel;
import de.welberen.draco.common.panel.assign.AssignmentPanel;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.components.Label;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.major.configurationtool.panels.AbstractMajorTaskPanePanel;
import de.welberen.draco.major.configurationtool.panels.assignment.AbstractAssignmentSysPcName;
import de.welberen.draco.major.datamodel.MajorConfigDataModel;
import de.welberen.draco.major.datamodel.datacontainer.ConfigData;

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

import org.openide.util.NbBundle;

final class JPanelUserMatrix extends AbstractMajorTaskPanePanel {

    public static final String NAME = "USER_MATRIX_CPU";
    
    private FilterableComboBox jComboBoxUser;
    private UserAssignmentSysPcName userAssignmentSysPcName;
    private CopyPasteResetTableButtonPanel<Integer> buttonPanel;
    /**
     * True when the data model is a SwitchDataModel. It disables the assignment panel and is
     * returned negated by shouldBeEnabled.
     */
    private boolean isOnline = false;

    public JPanelUserMatrix(final LookupModifiable context) {
        super(NAME, "JPanelUserMatrix.labelPanelTitle.text", context); // NOI18N
    }

    @Override
    protected void initComponent() {
        final MajorConfigDataModel configDataModel = getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class);
        isOnline = configDataModel instanceof SwitchDataModel;

        // The combo box holds Integer user indices. The transformer renders them as numbered
        // names.
        jComboBoxUser = new FilterableComboBox(new UserObjectTransformer(configDataModel.getConfigData()));
        userAssignmentSysPcName = new UserAssignmentSysPcName(configDataModel);

        setContentContainer(createMainPanel(jComboBoxUser, userAssignmentSysPcName));

        buttonPanel = new CopyPasteResetTableButtonPanel<Integer>(null, true, true, false) {
            @Override
            protected boolean canCopy(int rowIDX, int columnIDX) {
                // A selected item of -1 means no user is chosen, so copy and paste are refused.
                return -1 != userAssignmentSysPcName.getSelectedItem();
            }

            @Override
            protected boolean canPaste(int rowIDX, int columnIDX) {
                return super.canPaste(rowIDX, columnIDX) && -1 != userAssignmentSysPcName.getSelectedItem();
            }

            @Override
            protected Integer createCopy(int rowIDX, int columnIDX, ActionEvent ae) {
                // The copy is the selected user's full matrix bitmask as an Integer. pasteCopy
                // writes it unchanged onto the user selected at paste time.
                return configDataModel.getConfigData().getSysConfigData().getSysUserData().getMatrix(userAssignmentSysPcName.getSelectedItem());
            }

            @Override
            protected void pasteCopy(int rowIDX, int columnIDX, Integer copy, ActionEvent ae) {
                configDataModel.getConfigData().getSysConfigData().getSysUserData().setMatrix(userAssignmentSysPcName.getSelectedItem(), copy);
            }

            @Override
            protected String getCopyLabel() {
                return NbBundle.getMessage(JPanelUserMatrix.class, "JPanelUserMatrix.labelCopyMatrix.text"); // NOI18N
            }

            @Override
            protected String getPasteLabel() {
                return NbBundle.getMessage(JPanelUserMatrix.class, "JPanelUserMatrix.labelPasteMatrix.text"); // NOI18N
            }

            @Override
            protected boolean shouldBeEnabled() {
                return !isOnline;
            }

        };

        if (isOnline) {
            // Components are disabled recursively, so each child of the assignment panel is
            // disabled, not just the container.
            ComponentUtility.enableComponentsRecursive(userAssignmentSysPcName, false);
        }

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 8, 0, 8));
        jComboBoxUser.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Deselect events are ignored, as are selections with no valid index. Only a real
                // selection moves the assignment panel to that user.
                if (ItemEvent.SELECTED == e.getStateChange() && jComboBoxUser.getSelectedIndex() >= 0) {
                    userAssignmentSysPcName.setSelectedItem(Integer.class.cast(jComboBoxUser.getSelectedItem()));
                }
            }
        });
        addBottomContent(buttonPanel);

        // A change to a user name, an AP name or an AP type rebuilds the user list and resyncs the
        // selection.
        configDataModel.addPropertyChangeListener(Arrays.asList(
                "SysConfigData.SysApData.NAME",
                "SysConfigData.SysApData.TYPE",
                "SysConfigData.SysUserData.NAME"),
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        updatePanel();
                    }
                }
        );

        // The panel is populated only here, after all fields exist. updatePanel does nothing while
        // the combo box or the assignment panel is still null.
        reload();
    }

    private JPanel createMainPanel(JComboBox comboBox, UserAssignmentSysPcName assignmentPanel) {
        final JPanel panel = new JPanel();
        panel.setOpaque(false);
        panel.setLayout(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(5, 8, 0, 8));

        JPanel panelComboBox = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panelComboBox.add(new Label(NbBundle.getMessage(JPanelUserMatrix.class, "JPanelUserMatrix.labelUser.text")));
        panelComboBox.add(comboBox);
        
        panel.add(panelComboBox, BorderLayout.NORTH);
        panel.add(assignmentPanel, BorderLayout.CENTER);

        // The content panel is wrapped in a plain BorderLayout parent, which is what is returned
        // as the content container.
        final JPanel parentPanel = new JPanel(new BorderLayout());
        parentPanel.add(panel);

        return parentPanel;
    }

    @Override
    public void reload() {
        updatePanel();
    }

    private void updatePanel() {
        if (jComboBoxUser != null && userAssignmentSysPcName != null) {
            updateComboBoxUser();

            // Both controls are enabled only when at least one named user exists.
            boolean usersAvailable = 0 != jComboBoxUser.getModel().getSize();
            jComboBoxUser.setEnabled(usersAvailable);
            userAssignmentSysPcName.setEnabled(usersAvailable);
            // A non-Integer selection, such as none at all, is mapped to -1 so that the assignment
            // panel shows no user.
            if (jComboBoxUser.getSelectedItem() instanceof Integer) {
                userAssignmentSysPcName.setSelectedItem(Integer.class.cast(jComboBoxUser.getSelectedItem()));
            } else {
                userAssignmentSysPcName.setSelectedItem(-1);
            }
            if (buttonPanel != null) {
                // reevaluate runs after the selection is updated, so the enabled state of copy and
                // paste reflects the current user.
                buttonPanel.reevaluate();
            }
        }
    }

    private void updateComboBoxUser() {
        if (jComboBoxUser != null && userAssignmentSysPcName != null) {
            final List<Integer> users = new ArrayList<>();
            // Scans a fixed set of 32 user slots and lists those with non-empty names. For
            // example, if only slots 0 and 3 are named, the list is [0, 3].
            for (int idx = 0; idx < 32; ++idx) {
                if (!getLookupModifiable().getLookup().lookup(MajorConfigDataModel.class).getConfigData().getSysConfigData().getSysUserData().getName(idx).isEmpty()) {
                    users.add(idx);
                }
            }
            jComboBoxUser.setDataCollection(users);
            final int selectedIdx = userAssignmentSysPcName.getSelectedItem();
            // The user currently shown in the assignment panel stays selected if it is still
            // listed. Otherwise, if the list is not empty, the Integer 0 is passed to
            // setSelectedItem.
            if (users.contains(selectedIdx)) {
                jComboBoxUser.setSelectedItem(selectedIdx);
            } else if (!users.isEmpty()) {
                jComboBoxUser.setSelectedItem(0);
            }
            jComboBoxUser.setEnabled(0 != jComboBoxUser.getModel().getSize());
        }
    }

    /**
     * Binds the generic assignment panel to user matrices. It reads the selected user's bitmask
     * and writes a rebuilt mask back on change.
     */
    private static final class UserAssignmentSysPcName extends AbstractAssignmentSysPcName {

        public UserAssignmentSysPcName(final MajorConfigDataModel configDataModel) {
            super(configDataModel);
            configDataModel.addPropertyChangeListener("SysConfigData.SysUserData.MATRIX", new PropertyChangeListener() {
                @Override
                public void propertyChange(final PropertyChangeEvent pce) {
                    // An indexed matrix event refreshes the panel only when it concerns the user
                    // currently shown. A non-indexed event always refreshes it.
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
            return getConfigData().getSysConfigData().getSysUserData().getMatrix(getSelectedItem());
        }

        @Override
        protected AssignmentPanel.ModelListener<Integer> createModelListener() {
            return new AssignmentPanel.ModelListener<Integer>() {
                @Override
                public void modelChanged(AssignmentPanel.ModelEvent<Integer> modelEvent) {
                    // Only ASSIGNED and AVAILABLE events rewrite the matrix. Other event types
                    // leave the stored value unchanged.
                    if (EnumSet.of(AssignmentPanel.ModelEvent.Type.ASSIGNED, AssignmentPanel.ModelEvent.Type.AVAILABLE).contains(modelEvent.getType())) {
                        int newMatrix = 0;
                        for (final Integer cpuIDX : getModel().getAssignedObjects()) {
                            if (null != cpuIDX) {
                                // Each assigned CPU index sets one bit, and null entries are
                                // skipped. For example, assigned {0, 2, 5} gives 1 | 4 | 32 = 37.
                                newMatrix |= 1 << cpuIDX;
                            }
                        }
                        // The rebuilt mask replaces the user's previous matrix in full, so no
                        // earlier bits survive.
                        getConfigData().getSysConfigData().getSysUserData().setMatrix(getSelectedItem(), newMatrix);
                    }
                }
            };
        }
    }

    private static final class UserObjectTransformer implements ObjectTransformer {

        private ConfigData configData;

        public UserObjectTransformer(final ConfigData configData) {
            this.configData = configData;
        }

        @Override
        public Object transform(Object value) {
            if (value instanceof Integer) {
                final int idx = Integer.class.cast(value);
                if (idx >= 0) {
                    // Shows a 1-based, two-digit number followed by the user's name. For example,
                    // index 4 named "ops" becomes "#05 ops".
                    return String.format("#%02d %s", 1 + idx, configData.getSysConfigData().getSysUserData().getName(idx)); // NOI18N
                } else {
                    // Negative indices such as -1 and non-Integer values are returned unchanged
                    // rather than formatted.
                    return idx;
                }
            } else {
                return value;
            }
        }
    }
}

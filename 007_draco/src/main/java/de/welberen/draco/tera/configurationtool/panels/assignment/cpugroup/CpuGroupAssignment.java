/*
 * Edits one CPU record of a CPU group through a form panel, a tabbed view holding a CPU assignment
 * tab, and a button panel whose Apply and Cancel actions work on the shared configuration data
 * model. Apply commits UI-level changes on a background request processor and, for a switch model,
 * sends the CPU to the device, reporting the outcome in the status bar. Cancel runs the inherited
 * cancel listener and then refreshes enablement on the event thread. updateComponent decides what
 * is editable from the object, its virtual flag and the online config mode, and removeNotify
 * releases the views.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.cpugroup;

import de.welberen.draco.common.component.ComponentUtility;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class CpuGroupAssignment extends AbstractDefinitionAssignment<CpuData> {

    private static final Logger LOG = Logger.getLogger(CpuGroupAssignment.class.getName());
    /**
     * Set only in createTabbedView and cleared in removeNotify. updateComponent dereferences it
     * whenever an object is set, so createTabbedView must have run first.
     */
    private TabbedObjectView<CpuData> tabbedObjectView;
    private CpuGroupCpuAssignmentPanel cpuGroupCpuPanel;
    private CpuGroupFormPanel formPanel;

    public CpuGroupAssignment(LookupModifiable lookupModifiable, TeraConfigDataModel configDataModel, ObjectReference<CpuData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable,historyComponent);
    }

    /**
     * Builds the form panel on the first call and reuses it until removeNotify clears it, so the
     * button panel and the cancel listener share the same form instance.
     */
    @Override
    protected AbstractDefinitionFormPanel<CpuData> getFormObjectView() {
        if (null == formPanel) {
            formPanel = new CpuGroupFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected ObjectView<CpuData> createTabbedView() {
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        // The assignment panel is kept in cpuGroupCpuPanel so updateComponent can enable or
        // disable it. It is the first tab added, which is index 0.
        tabbedObjectView.addObjectView(Bundle.CpuGroupAssignment_tab_extenderassignment_text(), cpuGroupCpuPanel = new CpuGroupCpuAssignmentPanel(getConfigDataModel(), getObjectReference()));
        return tabbedObjectView;
    }

    @Override
    public void updateComponent() {
        super.updateComponent();
        if (getObject() == null) {
            ComponentUtility.enableComponentsRecursive(cpuGroupCpuPanel, false);
        } else {
            // Tab 0 is the assignment tab added in createTabbedView, and it cannot be selected
            // while the CPU is virtual.
            tabbedObjectView.getComponent().setEnabledAt(0, !getObject().isVirtual());
            // With a switch model, the panel is editable only while online config mode is on and
            // the view is not force-disabled. Any other model keeps it editable.
            if (getConfigDataModel() instanceof SwitchDataModel) {
                final boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
                ComponentUtility.enableComponentsRecursive(cpuGroupCpuPanel, isConfigModeEnabled);
            } else {
                ComponentUtility.enableComponentsRecursive(cpuGroupCpuPanel, true);
            }
        }
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();

        final DefinitionButtonPanel<CpuData> buttonPanel = new DefinitionButtonPanel<CpuData>(getLookupModifiable(), getObjectReference(), getFormObjectView()) {
            @Override
            protected boolean applyShouldBeEnabled() {
                // Apply is enabled only when the configuration data reports changes at the
                // UI-local threshold. Without a model it stays disabled.
                if (getConfigDataModel() != null) {
                    return getConfigDataModel().getConfigData().isChanged(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                } else {
                    return false;
                }
            }
            
        };
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        buttonPanel.addCancelButtonActionListener(new AbstractDefinitionAssignment.CancelActionListener<CpuData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {

            @Override
            protected boolean isActive(CpuData dataObject) {
                return dataObject.isStatusActive();
            }

            @Override
            protected void finish() {
                // finish may be called off the event thread. updateComponent touches Swing
                // components, so it runs directly only on the EDT and is otherwise queued with
                // invokeLater.
                if (SwingUtilities.isEventDispatchThread()) {
                    updateComponent();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateComponent();
                        }
                    });
                }
            }
        });

        // When the lookup holds an enclosing definition panel, the new button panel is handed to
        // that panel's replaceLookupItem.
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }

        // The validator receives the data model, the history component and the button panel, plus
        // the history feature from the lookup and the localized title and message for its prompt.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(Bundle.CpuGroupAssignment_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.CpuGroupAssignment_applycancelvalidator_message());

        buttonPanels.add(buttonPanel);
        return buttonPanels;
    }

    @Override
    public void removeNotify() {
        // Dropping the references lets a later getFormObjectView build a fresh form panel. The
        // tabbed view's Swing component is emptied and notified before its reference is released.
        cpuGroupCpuPanel = null;
        if (tabbedObjectView != null) {
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        formPanel = null;
        super.removeNotify();
    }

    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The commit and the device transfer run on the request processor, off the event
            // thread, so Apply does not block the UI while the device is contacted.
            TeraRequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    try {

                        // Commits changes at the UI threshold into the model. A BusyException here
                        // skips everything after it in this block and shows the busy dialog.
                        getConfigDataModel().commit(getUIThreshold());
                        // Only a TeraSwitchDataModel receives the CPU, and the send wraps the
                        // current object in a one-element list.
                        if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                            try {
                                ((TeraSwitchDataModel) getConfigDataModel()).sendCpuData(Arrays.asList(getObject()));

                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.CpuGroupAssignment_apply_successful(), getLookupModifiable()));
                            } catch (DeviceConnectionException ex) {
                                // A DeviceConnectionException from the send adds a temporary
                                // failure entry to the status bar and is logged as a warning.
                                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.CpuGroupAssignment_apply_failed(), getLookupModifiable()));
                                LOG.log(Level.WARNING, null, ex);
                            }
                        } else {
                            getConfigDataModel().commit(getUIThreshold());
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.CpuGroupAssignment_apply_successful(), getLookupModifiable()));
                        }
                    } catch (BusyException e) {
                        // A busy model is reported only through the busy dialog, and no status bar
                        // entry is added.
                        BusyDialog.showDialog();
                    }

                }
            });

        }
    }

}

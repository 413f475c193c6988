/*
 * Edits one input object of the multiviewer configuration: a tabbed object view and a lazily built
 * InputFormPanel show it, and an apply/cancel button panel commits or reverts the edits. A status
 * listener registered in the constructor refreshes the component when an event's index equals the
 * shown object's OId, always running the refresh on the event dispatch thread. Apply runs on the
 * multiviewer request processor, commits the UI threshold and, for a switch data model, sends the
 * input to the device, reporting the outcome in the status bar. removeNotify drops the tabbed view
 * and the form panel; getFormObjectView rebuilds the form panel on next use.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.in;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.multiviewer.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.multiviewer.common.panels.DefinitionButtonPanel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.datacontainer.InputData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

final class InputAssignment extends AbstractDefinitionAssignment<InputData> {

    private static final Logger LOG = Logger.getLogger(InputAssignment.class.getName());
    
    private TabbedObjectView<InputData> tabbedObjectView;
    private InputFormPanel formPanel;
    /**
     * Gates updateComponent; it starts true, so refreshes pass through until it is cleared.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);

    InputAssignment(LookupModifiable lookupModifiable, MultiviewerConfigDataModel configDataModel, ObjectReference<InputData> objectRef, JComponent historyComponent) {
        super(configDataModel, objectRef, lookupModifiable, historyComponent);

        listenToStatus("InputData.Status", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only indexed events can be matched to an object; plain events, or events
                // arriving while no object is shown, are just logged.
                if (null != getObject() && evt instanceof IndexedPropertyChangeEvent) {
                    // The event index is the OId of the input that changed, e.g. index 5 refreshes
                    // only the view showing input 5.
                    if (getObject().getOId() == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                        // Status events may come from a worker thread, so the Swing refresh is
                        // moved to the EDT when needed.
                        if (SwingUtilities.isEventDispatchThread()) {
                            InputAssignment.this.updateComponent();
                        } else {
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    InputAssignment.this.updateComponent();
                                }
                            });
                        }
                    }
                } else {
                    LOG.log(Level.WARNING, "InputAssignment: wrong propertyChange: {0}", evt.getPropertyName());
                }
            }
        });
        // Minimum and preferred size are equal, so layouts give the panel at least 595 by 200
        // pixels.
        setMinimumSize(new Dimension(595, 200));
        setPreferredSize(new Dimension(595, 200));
    }

    @Override
    public void removeNotify() {
        // Empties and detaches the tabbed view's component before the reference is dropped, so its
        // children no longer hold on to this panel.
        if (tabbedObjectView != null) {
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        formPanel = null;
        super.removeNotify();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected ObjectView<InputData> createTabbedView() {
        // The field keeps the concrete type for removeNotify, while the raw cast adapts it to the
        // ObjectView return type.
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        return (ObjectView) tabbedObjectView;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        List<ButtonPanel> buttonPanels = new ArrayList<>();

        // The button panel shares the form panel from getFormObjectView, so apply and cancel act
        // on the same edits shown in the form.
        final DefinitionButtonPanel<InputData> buttonPanel = new DefinitionButtonPanel<>(getLookupModifiable(), getObjectReference(), getFormObjectView(), DefinitionButtonPanel.ButtonType.APPLY_CANCEL);
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        buttonPanel.addCancelButtonActionListener(new CancelActionListener<InputData>(getObjectReference(), getLookupModifiable(), getFormObjectView() ){
            @Override
            protected boolean isActive(InputData dataObject) {
                // Cancel treats an input as active by its status flag.
                return dataObject.isStatusActive();
            }
            @Override
            protected void finish() {
                // After cancel reverts the edits, the component is refreshed on the EDT, the same
                // way the status listener does it.
                if (SwingUtilities.isEventDispatchThread()) {
                    InputAssignment.this.updateComponent();
                } else {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            InputAssignment.this.updateComponent();
                        }
                    });
                }
            }
        });

        // Replaces the button panel in the surrounding definition panel's lookup so others find
        // the current one; when no such panel is in the lookup this step is skipped.
        final AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if(defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }            
        
        // add validator to prevent data loss upon panel switch        
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        // Gives the validator the history feature from the lookup, which may be null if the lookup
        // has none.
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(Bundle.JPanelInput_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.JPanelInput_applycancelvalidator_message());

        buttonPanels.add(buttonPanel);
        return buttonPanels;
    }

    @Override
    public void updateComponent() {
        // Returns without refreshing while the flag is cleared.
        if (!updateAllowed.get()) {
            return;
        }
        super.updateComponent();
    }

    @Override
    protected InputFormPanel getFormObjectView() {
        // Built once and reused until removeNotify clears it.
        if (null == formPanel) {
            formPanel = new InputFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    private final class ApplyActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The commit and device transfer run off the EDT so the UI stays responsive during the
            // request.
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {

                @Override
                public void run() {
                    if (getConfigDataModel() instanceof MultiviewerSwitchDataModel) {
                        List<InputData> inputChangedList = new ArrayList<>();
                        Collection<InputData> inputs = getConfigDataModel().getConfigDataManager().getActiveInputs();
                        for (InputData inputData : inputs) {
                            if (inputData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                inputChangedList.add(inputData);
                            }
                        }
                        // Local UI changes are committed before the input is sent, so the device
                        // receives the edited values.
                        getConfigDataModel().commit(getUIThreshold());
                        try {
                            try {
                                ((MultiviewerSwitchDataModel)getConfigDataModel()).sendInputData(Arrays.asList(getObject()));
                            } catch (BusyException ex) {
                                // A busy device is only logged; the code falls through to report
                                // success in the status bar.
                                LOG.log(Level.WARNING, null, ex);
                            }
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.InputAssignment_apply_successful(), getLookupModifiable()));
                        } catch (DeviceConnectionException ex) {
                            // A connection failure shows a temporary failure message and is logged
                            // instead of being rethrown.
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.InputAssignment_apply_failed(), getLookupModifiable()));
                            LOG.log(Level.WARNING, null, ex);
                        }
                    } else {
                        // Without a switch model there is no device transfer: the UI threshold is
                        // committed, then the model itself, and success is reported.
                        getConfigDataModel().commit(getUIThreshold());
                        getConfigDataModel().commit();
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.InputAssignment_apply_successful(), getLookupModifiable()));
                    }
                }
            });
        }
    }
}

/*
 * Detail editor for one OutputData, built from a tabbed view, a lazily created form panel and a
 * single apply/cancel button panel. The constructor listens to "OutputData.Status" and refreshes
 * only when the event's index equals the shown output's OId, always running the refresh on the
 * EDT. Apply runs off the EDT through MultiviewerRequestProcessor. It commits at the UI threshold,
 * then either sends the shown output to the device (switch model) or does a full commit, and
 * reports the result with a temporary status-bar item. Every refresh passes through
 * updateComponent, which updateAllowed can block.
 */
package de.welberen.draco.multiviewer.tool.panels.definition.out;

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
import de.welberen.draco.multiviewer.datamodel.datacontainer.OutputData;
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

final class OutputAssignment extends AbstractDefinitionAssignment<OutputData> {

    private static final Logger LOG = Logger.getLogger(OutputAssignment.class.getName());
    /**
     * Both views are created on demand and dropped in removeNotify, so the next request builds
     * fresh ones.
     */
    private TabbedObjectView<OutputData> tabbedObjectView;
    private OutputFormPanel formPanel;
	/**
	 * Starts true; while it is false, updateComponent returns without refreshing.
	 */
	private final AtomicBoolean updateAllowed = new AtomicBoolean(true);

    OutputAssignment(LookupModifiable lookupModifiable, MultiviewerConfigDataModel configDataModel, ObjectReference<OutputData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        listenToStatus("OutputData.Status", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {

                // A non-indexed event, or any event that arrives while no object is shown, is
                // logged as a warning and ignored.
                if (null != getObject() && evt instanceof IndexedPropertyChangeEvent) {
                    // Example: an event with index 3 refreshes only while the shown output has OId
                    // 3.
                    if (getObject().getOId() == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                        // Swing components must be updated on the EDT, so the refresh runs
                        // directly when already there and is queued otherwise.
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
                } else {
                    LOG.log(Level.WARNING, "OutputAssignment: wrong propertyChange: {0}", evt.getPropertyName());
                }
            }
        });

        // Minimum and preferred size are both fixed at 595 by 200 pixels.
        setMinimumSize(new Dimension(595, 200));
        setPreferredSize(new Dimension(595, 200));
    }

    @Override
    public void removeNotify() {
        // Empties and detaches the tab component before dropping the reference, so no stale
        // children stay attached.
        if (tabbedObjectView != null) {
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        // Dropping the form makes the next getFormObjectView call create a new OutputFormPanel.
        formPanel = null;
        super.removeNotify();

    }

    @Override
    protected ObjectView<OutputData> createTabbedView() {
        tabbedObjectView = new TabbedObjectView<OutputData>(getObjectReference());
        return tabbedObjectView;
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<ButtonPanel>();

        // display a panel with the buttons "apply" and "cancel"
        DefinitionButtonPanel<OutputData> buttonPanel = new DefinitionButtonPanel<OutputData>(getLookupModifiable(), getObjectReference(), getFormObjectView(), DefinitionButtonPanel.ButtonType.APPLY_CANCEL);
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // The cancel listener treats an output as active by its status flag, and finish refreshes
        // the view on the EDT.
        buttonPanel.addCancelButtonActionListener(new CancelActionListener<OutputData>(getObjectReference(), getLookupModifiable(), getFormObjectView()){
            @Override
            protected boolean isActive(OutputData dataObject) {
                return dataObject.isStatusActive();
            }

            @Override
            protected void finish() {
                if(SwingUtilities.isEventDispatchThread()){
                    updateComponent();
                }else{
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            updateComponent();
                        }
                    });
                }
            }
        });
        // If the lookup holds an enclosing definition panel, the new button panel is handed to it
        // through replaceLookupItem.
        AbstractDefinitionPanel defPanel = (AbstractDefinitionPanel)getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if(defPanel!=null){
            defPanel.replaceLookupItem(buttonPanel);
        }

        //add generic button panel validator
        DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(Bundle.JPanelOutput_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.JPanelOutput_applycancelvalidator_message());
        // The returned collection always holds exactly this one button panel.
        buttonPanels.add(buttonPanel);

        return buttonPanels;
    }

    @Override
    public void updateComponent() {
		// When updates are blocked, the base refresh is skipped completely.
		if (!updateAllowed.get()) {
			return;
		}

        super.updateComponent();
    }
   
    @Override
    protected OutputFormPanel getFormObjectView() {
        // Created once and reused until removeNotify clears it. This way the button panel, the
        // cancel listener and the tabbed view all work on the same form instance.
        if(null == formPanel){
            formPanel = new OutputFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }
    
    private final class ApplyActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // some work must not be done inside EDT
            MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    // Only a switch model can send data to the device; any other model just
                    // commits locally.
                    if (getConfigDataModel() instanceof MultiviewerSwitchDataModel) {
                        //list for collecting changed outputs
                        List<OutputData> outputChangedList = new ArrayList<OutputData>();

                        //collect all outputs with changes
                        Collection<OutputData> outputs = getConfigDataModel().getConfigDataManager().getActiveOutputs();
                        for (OutputData outputData : outputs) {
                            if (outputData.equals(AbstractData.THRESHOLD_UI_LOCAL_CHANGES)) {
                                outputChangedList.add(outputData);
                            }
                        }

                        // Commits the edits up to the UI threshold before the shown object is
                        // sent.
                        getConfigDataModel().commit(getUIThreshold());
                        try {
                            // A BusyException is logged and the success message is still shown. A
                            // DeviceConnectionException skips the success message and shows the
                            // failure message instead.
                            try {
                                ((MultiviewerSwitchDataModel) getConfigDataModel()).sendOutputData(Arrays.asList(getObject()));
                            } catch (BusyException ex) {
                                LOG.log(Level.WARNING, null, ex);
                            }
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.OutputAssignment_apply_successful(), getLookupModifiable()));
                        } catch (DeviceConnectionException ex) {
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.OutputAssignment_apply_failed(), getLookupModifiable()));
                            LOG.log(Level.WARNING, null, ex);
                        }
                    } else {
                        // A commit at the UI threshold is followed by a full commit, and this path
                        // always reports success.
                        getConfigDataModel().commit(getUIThreshold());
                        getConfigDataModel().commit();
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.OutputAssignment_apply_successful(), getLookupModifiable()));
                    }
                }
            });
        }
    }
}

/*
 * Builds the editing panel for one IP extender's definition. It has a tabbed view with a config
 * tab, a form panel created on first use, and button panels for apply/cancel. On switch models
 * from V0401 on, a finder action is added as well. A status listener on the config model refreshes
 * the panel on the Swing event thread when the matching extender changes. Apply commits the model
 * and sends this one extender to the switch on a request processor, then reports the result in the
 * status bar. removeNotify clears the form and button panel references.
 */
package de.welberen.draco.tera.ip.extender;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.dialog.BusyDialog;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.communication.exception.DeviceConnectionException;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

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

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.openide.util.NbBundle;

public final class IpExtenderAssignment extends AbstractDefinitionAssignment<ExtenderData> {

    private static final System.Logger LOG = System.getLogger(IpExtenderAssignment.class.getName());
    private DefinitionButtonPanel<ExtenderData> buttonPanel;
    /**
     * Gates updateComponent together with visibility. It starts true, so refreshes pass whenever
     * the panel is showing.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);
    private IpExtenderFormPanel formPanel;
    private TabbedObjectView<ExtenderData> tabbedObjectView;

    public IpExtenderAssignment(final LookupModifiable lookupModifiable, final TeraConfigDataModel configDataModel, final ObjectReference<ExtenderData> objectRef, final JComponent historyComponent) {
        super(configDataModel, objectRef, lookupModifiable, historyComponent);
        // Only indexed events whose index equals the current object's OId cause a refresh. For
        // example, an object with OId 7 reacts to index 7 and ignores index 3.
        configDataModel.addPropertyChangeListener("ExtenderData.Status", new PropertyChangeListener() {
            @Override 
            public void propertyChange(PropertyChangeEvent evt) {
                // Events that are not indexed are logged while an object is set. Any event that
                // arrives while no object is set is ignored silently.
                if (null != getObject() && evt instanceof IndexedPropertyChangeEvent) {
                    if (getObject().getOId() == IndexedPropertyChangeEvent.class.cast(evt).getIndex()) {
                        // updateComponent works on Swing components, so events from other threads
                        // are reposted with invokeLater.
                        if (SwingUtilities.isEventDispatchThread()) {
                            updateComponent();
                        } else {
                            SwingUtilities.invokeLater(() -> {
                                updateComponent();
                            });
                        }
                    }    
                } else if (getObject() != null) { 
                    LOG.log(System.Logger.Level.WARNING, "IpExtenderAssignment: wrong propertyChange: {0}", evt.getPropertyName());
                }
            }
        });
        // Minimum and preferred size are set to the same 565x200.
        setMinimumSize(new Dimension(565, 200));
        setPreferredSize(new Dimension(565, 200));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected AbstractDefinitionFormPanel<ExtenderData> getFormObjectView() {
        // The form panel is created once and then reused until removeNotify clears it. The
        // apply/cancel button panel and the cancel listener get this same instance.
        if (null == formPanel) {
            formPanel = new IpExtenderFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected ObjectView<ExtenderData> createTabbedView() {
        // The field must be set before insertTab runs, because insertTab reads it.
        tabbedObjectView = new TabbedObjectView<>(getObjectReference());
        insertTab(Bundle.IpExtenderConfigFormPanel_name(), 0, new IpExtenderConfigFormPanel(IpExtenderAssignment.this));
        return tabbedObjectView;
    }

    private void insertTab(final String title, final int index, final ObjectView<ExtenderData> objectView) {
        if (objectView != null) {
            // indexOfComponent returns -1 when the view is not yet a tab. Inserting only in that
            // case keeps repeated calls from adding a duplicate tab. A null view is skipped.
            int oldIndex = tabbedObjectView.getComponent().indexOfComponent(objectView.getComponent());
            if (oldIndex < 0) {
                tabbedObjectView.insertObjectView(title, index, objectView);
            }
        }
    }
    
    @Override
    public void updateComponent() {
        // While the panel is hidden, the parent refresh is skipped entirely rather than deferred.
        if (updateAllowed.get() && isShowing()) {
            super.updateComponent();
        } else {
            return;
        }
    }
    
    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        final List<ButtonPanel> buttonPanels = new ArrayList<>();
        
        // The left-aligned finder panel is added only for switch data models at version V0401 or
        // later. When present, it is first in the returned list.
        if (getConfigDataModel() instanceof TeraSwitchDataModel && Version.greaterOrEquals(getConfigDataModel().getConfigMetaData().getVersion(), Version.V0401))  {
            final DefaultButtonPanel<ExtenderData> cadButtonPanel = new DefaultButtonPanel<>(getLookupModifiable(), getObjectReference(), SwingConstants.LEFT);
            cadButtonPanel.addAction(new IpExtenderFinderAction(getLookupModifiable()));
            buttonPanels.add(cadButtonPanel);
        }
        
        // Calling getFormObjectView here creates the form panel if it does not exist yet.
        buttonPanel = new DefinitionButtonPanel<>(getLookupModifiable(), getObjectReference(), getFormObjectView(), DefinitionButtonPanel.ButtonType.APPLY_CANCEL);
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // Cancel decides through the extender's status-active flag; finish adds no extra step.
        buttonPanel.addCancelButtonActionListener(new CancelActionListener<ExtenderData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {
            @Override
            protected boolean isActive(ExtenderData dataObject) {
                return dataObject.isStatusActive();
            }
            @Override
            protected void finish() {}
        });
        // If the lookup holds an AbstractDefinitionPanel, its lookup item is replaced with the new
        // button panel.
        final AbstractDefinitionPanel defPanel =  getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }
        // The validator is tied to the button panel and the history component. It uses the
        // component history feature from the lookup, and its title and message come from the
        // bundle.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(NbBundle.getMessage(IpExtenderAssignment.class, "IpExtenderAssignment.applycancelvalidator.message.title"));
        applyCancelValidator.setMessage(NbBundle.getMessage(IpExtenderAssignment.class, "IpExtenderAssignment.applycancelvalidator.message"));
        
        // The apply/cancel panel is always added, and always last.
        buttonPanels.add(buttonPanel);
        return buttonPanels;
    }  
    
    @Override
    public void removeNotify() {
        // Both fields are cleared before the parent's removeNotify. The next getFormObjectView
        // call then builds a fresh form panel.
        formPanel = null;
        buttonPanel = null;
        
        super.removeNotify();
    }
    
    private final class ApplyActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The work runs on the request processor instead of the Swing thread. For a model that
            // is not a switch model, nothing is done.
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                try {
                    if (getConfigDataModel() instanceof TeraSwitchDataModel) {
                        // The model is committed before the extender is sent, so the device
                        // receives the committed data.
                        getConfigDataModel().commit(getUIThreshold());
                        try {
                            ((TeraSwitchDataModel) getConfigDataModel()).sendExtenderData(Arrays.asList(new ExtenderData[] {getObject()}));
                            // The success message is shown only when sending returns without a
                            // DeviceConnectionException.
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.IpExtenderAssignment_apply_successful(), getLookupModifiable()));
                        } catch (DeviceConnectionException ex) {
                            // On a connection failure, a temporary failure message is shown and
                            // the exception is logged as a warning.
                            getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.IpExtenderAssignment_apply_failed(), getLookupModifiable()));
                            LOG.log(System.Logger.Level.WARNING, "", ex);
                        }
                    }
                } catch (BusyException busyEx) {
                    // A BusyException from anywhere in the block, including commit, ends the work
                    // and shows the busy dialog.
                    BusyDialog.showDialog();
                }
            });
        }
    }

}

/*
 * Edits one web-control layout through three parts: a name form, a tabbed area with layout editor,
 * user assignment and presets panels, and two button panels, one for import/export and one for
 * new/delete/apply/cancel. New, apply and delete do their model work on the TeraRequestProcessor
 * thread. They change LayoutsData and LayoutData under the UI-local-changes threshold; apply and
 * delete then commit with the UI threshold and persist the layouts through LayoutsSerializer. The
 * updateAllowed flag holds back updateComponent while a delete runs. updateComponent enables the
 * tab panels only when a layout is selected and online config mode is on.
 */
package de.welberen.draco.tera.control.web;

import de.welberen.draco.common.feature.ComponentHistoryFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.component.ComponentUtility;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.object.view.TabbedObjectView;
import de.welberen.draco.common.ui.runnable.LockingRunnable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.panels.AbstractDefinitionFormPanel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionPanel;
import de.welberen.draco.tera.common.panels.DefaultButtonPanel;
import de.welberen.draco.tera.common.panels.DefinitionButtonPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.control.web.action.ExportAction;
import de.welberen.draco.tera.control.web.action.ImportAction;
import de.welberen.draco.tera.control.web.layouteditor.LayoutEditorPanel;
import de.welberen.draco.tera.control.web.presets.PresetsPanel;
import de.welberen.draco.tera.control.web.userassignment.UserAssignmentPanel;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsData;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsSerializer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

final class LayoutAssignment extends AbstractDefinitionAssignment<LayoutData>{
    
    private static final Logger LOG = Logger.getLogger(LayoutAssignment.class.getName());

    private TabbedObjectView<LayoutData> tabbedObjectView;
    private LayoutFormPanel formPanel;
    private LayoutEditorPanel layoutEditorPanel;
    private UserAssignmentPanel userAssignmentPanel;
    private PresetsPanel presetsPanel;
    /**
     * Cleared by the delete task for its whole run and restored in its finally block; while it is
     * false, updateComponent returns at once, so the panels are not refreshed while layouts are
     * being removed.
     */
    private final AtomicBoolean updateAllowed = new AtomicBoolean(true);
    /**
     * Holds the delete listener registered in createButtonPanels so removeNotify can drop it.
     */
    private LayoutDeleteActionListener deleteActionListener;
    
    /**
     * historyComponent goes to the superclass and later reaches the ApplyCancelValidator through
     * getHistoryComponent.
     */
    LayoutAssignment(LookupModifiable lookupModifiable, TeraConfigDataModel configDataModel, ObjectReference<LayoutData> objectReference, JComponent historyComponent) {
        super(configDataModel, objectReference, lookupModifiable, historyComponent);
        setMinimumSize(new Dimension(595, 200));
        setPreferredSize(new Dimension(595, 200));
        
    }
    
    @Override
    public void removeNotify() {
        if (layoutEditorPanel != null) {
            layoutEditorPanel.setRemovable(true);
            layoutEditorPanel = null;
        }
        userAssignmentPanel = null;
        presetsPanel = null;
        formPanel = null;
        // The tabbed view's component is emptied and given removeNotify explicitly, so its
        // children detach before the reference is dropped; super.removeNotify runs only after all
        // child references are released.
        if(tabbedObjectView != null) {
            tabbedObjectView.getComponent().removeAll();
            tabbedObjectView.getComponent().removeNotify();
            tabbedObjectView = null;
        }
        deleteActionListener = null;
        super.removeNotify();
    }

    @Override
    protected AbstractDefinitionFormPanel<LayoutData> getFormObjectView() {
        // Created lazily and cached, so createButtonPanels and the base class share one form
        // instance; after removeNotify nulls the field, the next call builds a new form.
        if(null == formPanel) {
           formPanel = new LayoutFormPanel(getConfigDataModel(), getObjectReference(), getLookupModifiable());
        }
        return formPanel;
    }

    @Override
    protected ObjectView<LayoutData> createTabbedView() {
       // Each child panel is stored in a field while it is added, so updateComponent and
       // removeNotify can reach it; tab order is layout editor, user assignment, presets.
       tabbedObjectView = new TabbedObjectView<>(getObjectReference());
       tabbedObjectView.addObjectView(Bundle.LayoutAssignment_tab_layouteditor_text(), layoutEditorPanel = new LayoutEditorPanel(getLookupModifiable(), getObjectReference()));
       tabbedObjectView.addObjectView(Bundle.LayoutAssignment_tab_userassignment_text(), userAssignmentPanel = new UserAssignmentPanel(getConfigDataModel(), getObjectReference()));
       tabbedObjectView.addObjectView(Bundle.LayoutAssignment_tab_presets_text(), presetsPanel = new PresetsPanel(getLookupModifiable(), getObjectReference()));
       return tabbedObjectView;
    }

    @Override
    public void updateComponent() {
        // Skips the refresh while a delete is running or while the component is not on screen.
        if (!updateAllowed.get() || !isShowing()) {
            return;
        }
        // With no selected layout, all three tab panels are disabled. Otherwise they are enabled
        // only when the switch model is in online config mode and the view is not force-disabled,
        // which the delete listener sets for the duration of a delete.
        if (null == getObject()) {
            ComponentUtility.enableComponentsRecursive(layoutEditorPanel, false);
            ComponentUtility.enableComponentsRecursive(userAssignmentPanel, false);
            ComponentUtility.enableComponentsRecursive(presetsPanel, false);
        } else {
            final boolean isConfigModeEnabled = ((SwitchDataModel) getConfigDataModel()).isOnlineConfigModeEnabled() && !isForceDisabled();
            ComponentUtility.enableComponentsRecursive(layoutEditorPanel, isConfigModeEnabled);
            ComponentUtility.enableComponentsRecursive(userAssignmentPanel, isConfigModeEnabled);
            ComponentUtility.enableComponentsRecursive(presetsPanel, isConfigModeEnabled);
        }
        super.updateComponent();
    }

    @Override
    protected Collection<ButtonPanel> createButtonPanels() {
        // Two panels are returned in this order: the left-aligned import/export panel, then the
        // definition buttons.
        final List<ButtonPanel> buttonPanels = new ArrayList<>();
        final DefaultButtonPanel ieButtonPanel = new DefaultButtonPanel(getLookupModifiable(), getObjectReference(), SwingConstants.LEFT);
        ieButtonPanel.addAction(new ExportAction(this, getLookupModifiable()));
        ieButtonPanel.addAction(new ImportAction(this, getLookupModifiable()));
        buttonPanels.add(ieButtonPanel);
        
        final DefinitionButtonPanel<LayoutData> buttonPanel = new DefinitionButtonPanel<>(getLookupModifiable(), getObjectReference(), getFormObjectView());
        buttonPanel.setNewButtonText(Bundle.LayoutAssignment_new_text());
        buttonPanel.setDeleteButtonText(Bundle.LayoutAssignment_delete_text());
        buttonPanel.addNewButtonActionListener(new NewActionListener());
        buttonPanel.addDeleteButtonActionListener(deleteActionListener = new LayoutDeleteActionListener(getLookupModifiable(), Bundle.LayoutAssignment_delete_message(), Bundle.LayoutAssignment_delete_message_title()));
        buttonPanel.addApplyButtonActionListener(new ApplyActionListener());
        // The cancel listener counts a layout as active when the config data's current layout list
        // contains it; finish refreshes the view on the event dispatch thread, calling directly
        // when it is already there.
        buttonPanel.addCancelButtonActionListener(new AbstractDefinitionAssignment.CancelActionListener<LayoutData>(getObjectReference(), getLookupModifiable(), getFormObjectView()) {
            @Override
            protected boolean isActive(LayoutData dataObject) {
                return getConfigDataModel().getConfigData().getWebControlLayoutsData().getLayoutDatas().contains(dataObject);
            }
            
            @Override
            protected void finish() {
                if (SwingUtilities.isEventDispatchThread()) {
                    updateComponent();
                } else {
                    SwingUtilities.invokeLater(() -> { updateComponent(); });
                }
            }
        });
        
        // If an AbstractDefinitionPanel is found in the lookup, the new button panel is handed to
        // its replaceLookupItem.
        AbstractDefinitionPanel defPanel = getLookupModifiable().getLookup().lookup(AbstractDefinitionPanel.class);
        if (defPanel != null) {
            defPanel.replaceLookupItem(buttonPanel);
        }
        
        // The validator is built from the config model, the history component and this button
        // panel. It then gets the ComponentHistoryFeature from the lookup, plus the apply-cancel
        // title and message from the bundle.
        final DefinitionButtonPanel.ApplyCancelValidator applyCancelValidator = new DefinitionButtonPanel.ApplyCancelValidator(getConfigDataModel(), getHistoryComponent(), buttonPanel);
        applyCancelValidator.setComponentHistoryFeature(getLookupModifiable().getLookup().lookup(ComponentHistoryFeature.class));
        applyCancelValidator.setTitle(Bundle.LayoutAssignment_applycancelvalidator_message_title());
        applyCancelValidator.setMessage(Bundle.LayoutAssignment_applycancelvalidator_message());
        
        buttonPanels.add(buttonPanel);
        
        return buttonPanels;
    }
    
    /**
     * Takes a free layout from the config data manager on the calling thread; on the request
     * processor, it then adds the layout to LayoutsData, names it and makes it the current object
     * through setObjects.
     */
    private final class NewActionListener implements ActionListener {
        
        @Override
        public void actionPerformed(ActionEvent e) {
            final LayoutData layoutData = getConfigDataModel().getConfigDataManager().getFreeWebControlLayout();
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(new Runnable() {
                @Override
                public void run() {
                    LayoutsData layoutsData = getConfigDataModel().getConfigData().getWebControlLayoutsData();
                    // oldThreshold is read from the layout, not the container, and is restored on
                    // both after each single change made under the UI-local-changes threshold.
                    final Threshold oldThreshold = layoutData.getThreshold();
                    layoutsData.setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
                    layoutsData.addLayoutData(layoutData);
                    layoutsData.setThreshold(oldThreshold);
                    layoutData.setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
                    // The name pads the id to five digits: id 42 gives Layout_00042, and an id
                    // above 99999 simply gets more digits.
                    layoutData.setName(String.format("Layout_%05d", layoutData.getId()));
                    layoutData.setThreshold(oldThreshold);
                    
                    setObjects(Arrays.asList(layoutData));
                }
            });
        }
    }
    
     /**
      * On the request processor, commits with the UI threshold, posts a temporary success message
      * and then persists the layouts through LayoutsSerializer.save. The message is added before
      * the save runs, and the cast requires the config model to be a TeraSwitchDataModel.
      */
     private final class ApplyActionListener implements ActionListener {
        
        @Override
        public void actionPerformed(final ActionEvent e) {
            TeraRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                getConfigDataModel().commit(getUIThreshold());
                getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.LayoutAssignment_apply_successful(), getLookupModifiable()));
                
                // save webcontrollayouts
                LayoutsSerializer.save(getConfigDataModel().getConfigData().getWebControlLayoutsData(), (TeraSwitchDataModel) getConfigDataModel());
            });
        }
    }
     
    private final class LayoutDeleteActionListener extends AbstractDefinitionAssignment.DeleteActionListener {
        
        LayoutDeleteActionListener(LookupModifiable lm, String deleteMessage, String deleteTitle) {
            super(lm, deleteMessage, deleteTitle);
        }
        
        @Override
        protected void delete() {
            // Force-disable is set before the task starts, so updateComponent and the form keep
            // controls disabled until the finally block lifts it.
            setForceDisabled(true);
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            // The locking runnable is built around the TabPanel from the WindowManager lookup and
            // the request processor; run() is called directly, and where the work executes is
            // decided by LockingRunnable.
            new LockingRunnable<TabPanel>(tabPanel, TeraRequestProcessor.getDefault(getLookupModifiable()), true) {
                @Override
                protected void runImpl() {
                    // The indeterminate status item stays in the lookup for the whole delete and
                    // is removed in the finally block.
                    StatusBar.ComponentProvider statusDeleting = StatusBar.createIndeterminate(Bundle.LayoutAssignment_delete());
                    try {
                        getLookupModifiable().addLookupItem(statusDeleting);
                        updateAllowed.getAndSet(false);
                        
                        LayoutsData layoutsData = getConfigDataModel().getConfigData().getWebControlLayoutsData();
                        // Every selected layout is removed from LayoutsData and deleted under the
                        // UI-local threshold, with the container's threshold restored per layout;
                        // one commit and one save then cover the whole batch, so deleting three
                        // layouts commits once.
                        for (LayoutData layoutData : getObjectReference().getObjects()) {
                            Threshold oldThreshold = layoutData.getThreshold();
                            layoutsData.setThreshold(LayoutData.THRESHOLD_UI_LOCAL_CHANGES);
                            layoutsData.removeLayoutData(layoutData);
                            layoutData.delete();
                            layoutsData.setThreshold(oldThreshold);
                        }     
                        
                        getConfigDataModel().commit(getUIThreshold());
                        
                        // save layouts
                        LayoutsSerializer.save(getConfigDataModel().getConfigData().getWebControlLayoutsData(), (TeraSwitchDataModel) getConfigDataModel());
                        
                        // Clearing the selection after saving leaves no current object, so the
                        // following updateComponent disables the tab panels.
                        getObjectReference().setObjects(null);
                    } finally {
                        // updateAllowed must be restored before updateComponent, or the refresh
                        // would return at once. These steps sit in finally, so the status item and
                        // force-disable are cleared even when removal, commit or save throws.
                        updateAllowed.getAndSet(true);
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
                        
                        getLookupModifiable().removeLookupItem(statusDeleting);
                        setForceDisabled(false);
                    }
                }
            }.run();
        }
    }
}

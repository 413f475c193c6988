/*
 * Builds the view for one configuration object: a form from the subclass goes at the top, a tabbed
 * view in the center, and the subclass's button panels are offered to the surrounding task pane as
 * bottom content. Each button panel listens to the form's data changes and reevaluates itself when
 * its forced-disabled property changes while showing. If a ConfigModeFeature is in the lookup, its
 * changes make every button panel handle a change and refresh both views on the event dispatch
 * thread. removeNotify detaches these listeners, releases the button panels and drops the model.
 * Nested listeners delete after a confirmation dialog, or cancel by rolling back local UI changes
 * on a worker.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.panel.ButtonPanel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;
import de.welberen.draco.multiviewer.datamodel.datacontainer.AbstractData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public abstract class AbstractDefinitionAssignment<T extends BaseObject> extends JPanel implements ObjectView<T>, AbstractTaskPanePanel.BottomContentProvider {

    /**
     * Not final because removeNotify sets it to null; after that getConfigDataModel returns null.
     */
    private MultiviewerConfigDataModel configDataModel;
    private final AbstractDefinitionFormPanel<T> formView;
    private final ObjectView<T> tabbedView;
    private final ObjectReference<T> objectReference;
    /**
     * Supplied by createButtonPanels and may be null; removeNotify empties it and sets it to null,
     * so later calls that check for null skip the buttons.
     */
    private Collection<ButtonPanel> buttonPanels = null;
    private final LookupModifiable lookupModifiable;
    private final JComponent historyComponent;
    /**
     * Holds the last value given to setForceDisabled; the form and the button panels receive the
     * same value.
     */
    private boolean forceDisabled = false;
    private PropertyChangeListener configModeChangeListener = null;
    /**
     * These three fields are set together by listenToStatus; a null statusListener means no status
     * listener was registered.
     */
    private MultiviewerConfigDataModel statusModel;
    private String statusProperty;
    private PropertyChangeListener statusListener;

    public AbstractDefinitionAssignment(final MultiviewerConfigDataModel configDataModel, final ObjectReference<T> objectReference, final LookupModifiable lookupModifiable, final JComponent historyComponent) {
        super(new BorderLayout());

        this.configDataModel = configDataModel;
        this.objectReference = objectReference;
        this.lookupModifiable = lookupModifiable;
        this.historyComponent = historyComponent;

        // Both factory methods run inside the superclass constructor, before any subclass field
        // initializers, so they cannot rely on subclass fields; a null result is simply left out
        // of the layout.
        formView = getFormObjectView();
        tabbedView = createTabbedView();

        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName("MainPanel");
        if (formView != null) {
            mainPanel.add(formView.getComponent(), BorderLayout.NORTH);
        }
        if (tabbedView != null) {
            mainPanel.add(tabbedView.getComponent(), BorderLayout.CENTER);
        }
        add(mainPanel, BorderLayout.CENTER);

        buttonPanels = createButtonPanels();
        if (buttonPanels != null) {
            for (final ButtonPanel buttonPanel : buttonPanels) {
                if (null != buttonPanel) {
                    // The button panel reevaluates only while this panel is showing, so changes to
                    // the forced-disabled flag while it is hidden are ignored.
                    buttonPanel.addPropertyChangeListener("ButtonPanel.forceDisabled", new PropertyChangeListener() {

                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            if (isShowing()) {
                                buttonPanel.reevaluate();
                            }
                        }
                    });
                    if (null != formView) {
                        // Registering the button panel with the form lets it react to edits in the
                        // form fields.
                        formView.getComponent().addDataChangeListener(buttonPanel);
                    }
                }
            }
        }
        // The listener is kept in a field so that removeNotify can remove it from the same
        // feature.
        final ConfigModeFeature configModeFeature = lookupModifiable.getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.addPropertyChangeListener(configModeChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // The work is posted to the event dispatch thread whatever thread fires the
                    // event, and it is skipped if the panel is no longer showing by then.
                    SwingUtilities.invokeLater(() -> {
                        if (isShowing()) {
                            // Checked inside the queued task because removeNotify may have set
                            // buttonPanels to null before the task runs.
                            if (buttonPanels != null) {
                                for (ButtonPanel buttonPanel : buttonPanels) {
                                    buttonPanel.handleChanged(null);
                                }
                            }
                            updateComponent();
                        }
                    });
                }
            });
        }
    }

    /**
     * Registers the listener for one status property of the model. removeNotify detaches it and
     * addNotify attaches it again.
     */
    protected final void listenToStatus(final String property, final PropertyChangeListener listener) {
        // The model is captured here, so addNotify and removeNotify keep using it after
        // configDataModel has been cleared.
        statusModel = configDataModel;
        statusProperty = property;
        statusListener = listener;
        statusModel.addPropertyChangeListener(property, listener);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (statusListener != null) {
            // Removed first, so the listener added by listenToStatus is not registered twice.
            statusModel.removePropertyChangeListener(statusProperty, statusListener);
            // After the removal above there is exactly one registration, whether listenToStatus
            // ran before this or the panel is being shown again after removeNotify.
            statusModel.addPropertyChangeListener(statusProperty, statusListener);
        }
    }

    @Override
    public void removeNotify() {
        if (statusListener != null) {
            // Removed before super.removeNotify, so a hidden panel receives no more status events.
            statusModel.removePropertyChangeListener(statusProperty, statusListener);
        }
        super.removeNotify();
        if (configModeChangeListener != null) {
            final ConfigModeFeature configModeFeature = lookupModifiable.getLookup().lookup(ConfigModeFeature.class);
            configModeFeature.removePropertyChangeListener(configModeChangeListener);
        }
        if (buttonPanels != null) {
            for (final ButtonPanel buttonPanel : buttonPanels) {
                // Each button panel is told explicitly that it is being removed before the list is
                // emptied and dropped.
                buttonPanel.removeNotify();
            }
            buttonPanels.clear();
            buttonPanels = null;
        }
        configDataModel = null;
    }

    protected Threshold getUIThreshold() {
        return configDataModel.getUIThreshold();
    }

    public LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    public JComponent getHistoryComponent() {
        return historyComponent;
    }

    @Override
    public final Collection<AbstractTaskPanePanel.BottomContent> getBottomContents() {
        final List<AbstractTaskPanePanel.BottomContent> bottomContent = new ArrayList<>();
        if (buttonPanels != null) {
            for (ButtonPanel buttonPanel : buttonPanels) {
                if (buttonPanel instanceof DefaultButtonPanel) {
                    DefaultButtonPanel dbp = (DefaultButtonPanel) buttonPanel;
                    bottomContent.add(new AbstractTaskPanePanel.BottomContent(0, dbp.getAlignment(), buttonPanel));
                } else {
                    bottomContent.add(new AbstractTaskPanePanel.BottomContent(0, SwingConstants.RIGHT, buttonPanel));
                }
            }
        }
        return bottomContent;
    }

    protected final MultiviewerConfigDataModel getConfigDataModel() {
        return configDataModel;
    }

    protected abstract AbstractDefinitionFormPanel<T> getFormObjectView();

    protected abstract ObjectView<T> createTabbedView();

    protected abstract Collection<ButtonPanel> createButtonPanels();

    @Override
    public final Component getComponent() {
        return this;
    }

    @Override
    public final ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    protected final void setObjects(Collection<T> objects) {
        objectReference.setObjects(objects);
    }

    protected final T getObject() {
        // Unchecked cast of whatever the reference holds to T.
        return (T) objectReference.getObject();
    }

    @Override
    public void updateComponent() {
        // The form is refreshed before the tabbed view; a view that was not created is skipped.
        if (formView != null) {
            formView.updateComponent();
        }
        if (tabbedView != null) {
            tabbedView.updateComponent();
        }
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        // Forwarded to the form and every button panel but not to the tabbed view; the flag is
        // stored last.
        if (formView != null) {
            formView.setForceDisabled(forceDisabled);
        }
        if (buttonPanels != null) {
            for (ButtonPanel buttonPanel : buttonPanels) {
                buttonPanel.setForceDisabled(forceDisabled);
            }
        }
        this.forceDisabled = forceDisabled;
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Asks for confirmation on the main frame; only YES runs delete, any other answer does
     * nothing.
     */
    public static abstract class DeleteActionListener implements ActionListener {

        private final String deleteMessage;
        private final String deleteTitle;
        private final LookupModifiable lookupModifiable;

        public DeleteActionListener(LookupModifiable lookupModifiable, String deleteMessage, String deleteTitle) {
            this.lookupModifiable = lookupModifiable;
            this.deleteMessage = deleteMessage;
            this.deleteTitle = deleteTitle;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            final int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(), deleteMessage, deleteTitle, JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION == state) {
                // The indeterminate indicator is put into the lookup just around delete, which
                // runs on the thread that fired the action, so it shows only while delete is
                // running.
                final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate("Deleting ...");
                lookupModifiable.addLookupItem(provider);
                delete();
                lookupModifiable.removeLookupItem(provider);
            }
        }

        protected abstract void delete();
    }

    /**
     * Rolls back the local UI changes of the model found in the lookup, then either clears the
     * selection or refreshes the form, depending on whether the object is still active.
     */
    protected static abstract class CancelActionListener<T extends DataObject & BaseObject> implements ActionListener {

        private final LookupModifiable lm;
        private final ObjectReference<T> objectReference;
        private final AbstractDefinitionFormPanel<T> formPanel;

        public CancelActionListener(final ObjectReference<T> objectReference, final LookupModifiable lm, final AbstractDefinitionFormPanel<T> formPanel) {
            this.objectReference = objectReference;
            this.lm = lm;
            this.formPanel = formPanel;
        }

        @Override
        public final void actionPerformed(final ActionEvent e) {
            // The rollback and commit run on the request processor, not on the thread that fired
            // the action.
            MultiviewerRequestProcessor.getDefault(lm).post(new Runnable() {
                @Override
                public void run() {
                    final MultiviewerConfigDataModel cdm = lm.getLookup().lookup(MultiviewerConfigDataModel.class);
                    if (cdm != null) {
                        // Undoes the changes recorded up to the local UI threshold.
                        cdm.rollback(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                        if (cdm instanceof MultiviewerSwitchDataModel) {
                            // switch data models are committed after the rollback
                            cdm.commit();
                        }

                        // UI changes go back to the event dispatch thread: an object that isActive
                        // rejects is deselected by setting the objects to null, otherwise the form
                        // is rebuilt from the rolled-back values.
                        SwingUtilities.invokeLater(() -> {
                            if (null != objectReference.getObject() && !isActive((T) (DataObject) objectReference.getObject())) {
                                objectReference.setObjects(null);
                            } else {
                                if (formPanel != null) {
                                    formPanel.updateForm();
                                }
                            }
                        });

                    }
                    // Runs on the worker even if no model was found, and may run before the queued
                    // UI update.
                    finish();
                }
            });
        }

        protected abstract boolean isActive(T t);

        protected abstract void finish();

    }

}

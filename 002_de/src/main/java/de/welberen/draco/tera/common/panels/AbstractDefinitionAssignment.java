/*
 * A base Swing panel that shows objects held in a shared ObjectReference, with a form view at the
 * top and a tabbed view in the center. Subclasses supply the form, the tabbed view and the button
 * panels through abstract factory methods, which the constructor calls. Button panels listen to
 * the form's data changes and are handed to the surrounding task pane through getBottomContents. A
 * change of config mode is passed on to the button panels and then refreshes both views, deferred
 * to the event queue. removeNotify detaches that listener and releases the button panels and the
 * data model, so the model-backed getters only hold while the panel is attached.
 */
package de.welberen.draco.tera.common.panels;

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
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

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
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This Class provides a form view and a tabbed view of objects.
 */
public abstract class AbstractDefinitionAssignment<T extends BaseObject> extends JPanel implements ObjectView<T>, AbstractTaskPanePanel.BottomContentProvider {

    /**
     * Not final because removeNotify sets it to null; getUIThreshold and getConfigDataModel depend
     * on it being set.
     */
    private TeraConfigDataModel configDataModel;
    private final AbstractDefinitionFormPanel<T> formView;
    private final ObjectView<T> tabbedView;
    private final ObjectReference<T> objectReference;
    /**
     * Null before the constructor fills it, null again after removeNotify, and may hold null
     * entries, so every loop over it first checks for null.
     */
    private Collection<ButtonPanel> buttonPanels = null;
    private final LookupModifiable lookupModifiable;
    private final JComponent historyComponent;

    /**
     * Only records the flag for isForceDisabled; the tabbed view is not told about it.
     */
    private boolean forceDisabled = false;
    /**
     * Kept so removeNotify can detach the same instance; it stays null when no ConfigModeFeature
     * was found.
     */
    private PropertyChangeListener configModeChangeListener = null;

    public AbstractDefinitionAssignment(TeraConfigDataModel configDataModel, ObjectReference<T> objectReference, LookupModifiable lookupModifiable, JComponent historyComponent) {
        super(new BorderLayout());

        this.configDataModel = configDataModel;
        this.objectReference = objectReference;
        this.lookupModifiable = lookupModifiable;
        this.historyComponent = historyComponent;

        // These abstract methods run inside the superclass constructor, before the subclass
        // constructor body, so implementations cannot rely on subclass fields set there. Either
        // view may be null, and its area is then left empty.
        formView = getFormObjectView();
        tabbedView = createTabbedView();
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setName("MainPanel");
        if (formView != null) {
            mainPanel.add(formView.getComponent(), BorderLayout.NORTH);
        }
        if (tabbedView != null) {
            mainPanel.add(tabbedView.getComponent(), BorderLayout.CENTER);
        }
        add(mainPanel, BorderLayout.CENTER);

        // Null entries from the subclass are skipped here, and each remaining panel gets both a
        // force-disabled listener and a data-change link to the form.
        buttonPanels = createButtonPanels();
        if (buttonPanels != null) {
            for (final ButtonPanel buttonPanel : buttonPanels) {
                if (null != buttonPanel) {
                    buttonPanel.addPropertyChangeListener("ButtonPanel.forceDisabled", new PropertyChangeListener() {
                        @Override
                        public void propertyChange(PropertyChangeEvent evt) {
                            if (AbstractDefinitionAssignment.this.isShowing()) {
                                // Re-evaluates only while this panel is on screen, so hidden
                                // assignments do no button work.
                                buttonPanel.reevaluate();
                            }
                        }
                    });
                    if (null != formView) {
                        formView.getComponent().addDataChangeListener(buttonPanel);
                    }
                }
            }
        }

        // Without a ConfigModeFeature in the lookup, no config-mode reaction is installed at all.
        final ConfigModeFeature configModeFeature = lookupModifiable.getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.addPropertyChangeListener(configModeChangeListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // make sure that the ButtonPanel get triggered before we update our own table and the other components
                    SwingUtilities.invokeLater(() -> {
                        // Checked again inside the deferred task because the panel may have been
                        // removed, and buttonPanels nulled by removeNotify, before the task runs.
                        if (AbstractDefinitionAssignment.this.isShowing()) {
                            if (buttonPanels != null) {
                                for (ButtonPanel buttonPanel1 : buttonPanels) {
                                    // A null event forces each button panel to recompute its state
                                    // without a specific data change.
                                    buttonPanel1.handleChanged(null);
                                }
                            }
                            updateComponent();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void removeNotify() {
        // Runs the Swing teardown first, then drops listeners and references so the data model and
        // button panels can be collected.
        super.removeNotify();

        if (configModeChangeListener != null) {
            final ConfigModeFeature configModeFeature = lookupModifiable.getLookup().lookup(ConfigModeFeature.class);
            // Looked up with the same key as in the constructor so the listener is removed from
            // the feature it was added to.
            configModeFeature.removePropertyChangeListener(configModeChangeListener);
        }

        if (buttonPanels != null) {
            for (ButtonPanel buttonPanel : buttonPanels) {
                buttonPanel.removeNotify();
            }
            buttonPanels.clear();
            buttonPanels = null;
        }
        configDataModel = null;
    }

    /**
     * Only usable while the panel is attached, because removeNotify clears the data model.
     */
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
        // A new list on each call; it is empty when no button panels exist or after removeNotify.
        // A DefaultButtonPanel supplies its own alignment, any other panel is right-aligned, and
        // all use 0 as the first argument.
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

    protected final TeraConfigDataModel getConfigDataModel() {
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
        return objectReference.getObject();
    }

    @Override
    public void updateComponent() {
        if (formView != null) {
            formView.updateComponent();
        }
        if (tabbedView != null) {
            tabbedView.updateComponent();
        }
    }

    @Override
    public void setForceDisabled(boolean forceDisabled) {
        this.forceDisabled = forceDisabled;

        if (formView != null) {
            formView.setForceDisabled(forceDisabled);
        }
        if (buttonPanels != null) {
            for (ButtonPanel buttonPanel : buttonPanels) {
                buttonPanel.setForceDisabled(forceDisabled);
            }
        }
    }

    @Override
    public boolean isForceDisabled() {
        return forceDisabled;
    }

    /**
     * Asks for confirmation before calling the subclass's delete, and shows a busy indicator in
     * the status bar while it runs.
     */
    public static abstract class DeleteActionListener implements ActionListener {

        private final String deleteMessage;
        private final String deleteTitle;
        private final LookupModifiable lookupModifiable;

        public DeleteActionListener(final LookupModifiable lookupModifiable, final String deleteMessage,
                final String deleteTitle) {
            this.lookupModifiable = lookupModifiable;
            this.deleteMessage = deleteMessage;
            this.deleteTitle = deleteTitle;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // A yes/no dialog centered on the main frame; any answer other than yes, including
            // closing the dialog, does nothing.
            final int state = OptionPane.showConfirmDialog(
                    WindowManager.getInstance().getMainFrame(),
                    deleteMessage,
                    deleteTitle,
                    OptionPane.YES_NO_OPTION);
            if (OptionPane.YES_OPTION == state) {
                // The indeterminate status item is added to the lookup before delete and removed
                // after it; delete runs synchronously inside actionPerformed, so the item spans
                // exactly that call.
                final StatusBar.ComponentProvider provider = StatusBar.createIndeterminate("Deleting ...");
                lookupModifiable.addLookupItem(provider);
                delete();
                lookupModifiable.removeLookupItem(provider);
            }
        }

        protected abstract void delete();

    }

    /**
     * Discards unsaved UI edits in the background and then either clears the selection or
     * refreshes the form on the event thread.
     */
    public static abstract class CancelActionListener<T extends DataObject & BaseObject> implements ActionListener {

        private final LookupModifiable lm;
        private final ObjectReference<T> objectReference;
        private final AbstractDefinitionFormPanel<T> formPanel;

        public CancelActionListener(final ObjectReference<T> objectReference, LookupModifiable lm, final AbstractDefinitionFormPanel<T> formPanel) {
            this.objectReference = objectReference;
            this.lm = lm;
            this.formPanel = formPanel;
        }

        @Override
        public final void actionPerformed(ActionEvent e) {
            // The rollback runs on the request processor tied to this lookup, off the event
            // thread.
            TeraRequestProcessor.getDefault(lm).post(() -> {
                final TeraConfigDataModel cdm = lm.getLookup().lookup(TeraConfigDataModel.class);
                if (cdm != null) {
                    // Rolls back to the UI-local-changes threshold, dropping edits made in the UI
                    // since then.
                    cdm.rollback(AbstractData.THRESHOLD_UI_LOCAL_CHANGES);
                    if (cdm instanceof TeraSwitchDataModel) {
                        // A switch data model is additionally committed after the rollback.
                        cdm.commit();
                    }
                    SwingUtilities.invokeLater(() -> {
                        // Runs on the event thread: if the current object is no longer active the
                        // reference is cleared; otherwise, when a form panel was given, the form
                        // is reloaded.
                        if ((null != objectReference.getObject()) && !isActive(objectReference.getObject())) {
                            objectReference.setObjects(null);
                        } else if (formPanel != null) {
                            formPanel.updateForm();
                        }
                    });
                }
                // Called on the background thread whether or not a data model was found, and may
                // run before the event-thread update above.
                finish();
            });
        }

        protected abstract boolean isActive(T object);

        protected abstract void finish();

    }

}

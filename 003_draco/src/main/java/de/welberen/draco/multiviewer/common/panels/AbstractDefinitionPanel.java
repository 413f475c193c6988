/*
 * Builds a definition editor that shows one selected object in two views, an overview and a
 * detail, side by side in a horizontal split pane, with both views bound to one shared
 * ObjectReference. initComponent wires everything in a fixed order: it reads the data model from
 * the outer lookup, builds the views, registers listeners for selection changes, for the online
 * config mode and for the available ReloadFeatures, publishes the panel in the outer lookup and
 * then starts a reload. View refreshes and reloads are posted to the multiviewer request processor
 * instead of running on the caller's thread. removeNotify undoes this wiring and releases the
 * views.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.feature.UpdateFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.object.view.MultiObjectView;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;
import de.welberen.draco.multiviewer.datamodel.MultiviewerConfigDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Subclasses supply the two views and the model update in updateImpl. T must be CommitRollback so
 * that selected objects can report changes.
 */
public abstract class AbstractDefinitionPanel<T extends CommitRollback> extends AbstractTaskPanePanel implements UpdateFeature, PanelObjectSelectableFeature<T>, LookupModifiable {

    /**
     * Read from the outer lookup in initComponent and cleared in removeNotify. reload does nothing
     * while it is null, and allowReload returns false.
     */
    private MultiviewerConfigDataModel model;

    /**
     * Selection holder shared by both views. Its listener triggers a refresh whenever the selected
     * objects change.
     */
    private ObjectReference<T> objectReference;
    private SplitObjectView<T> objectView;

    /**
     * Backs the panel's own local lookup. It is filled only through addLookupItem and
     * replaceLookupItem and is separate from the outer lookup that is passed to the constructor.
     */
    private final InstanceContent instanceContent = new InstanceContent();
    private final Lookup localLookup = new AbstractLookup(instanceContent);

    /**
     * These listeners are kept in fields so that removeNotify can unregister the exact instances
     * that were registered.
     */
    private PropertyChangeListener onlineModeEnableListener = null;
    private LookupListener lookupListener;
    private Lookup.Result<ReloadFeature> reloadResult;
    private ObjectListener objectListener;

    public AbstractDefinitionPanel(String name, String title, LookupModifiable lookupModifiable) {
        super(name, title, lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // If the outer lookup has no MultiviewerConfigDataModel, this is null, and later reload
        // calls do nothing.
        model = getLookupModifiable().getLookup().lookup(MultiviewerConfigDataModel.class);

        objectReference = new ObjectReference<>();
        ObjectView<T> overview = createOverview();
        // The detail view receives this panel as its host.
        final ObjectView<T> detail = createDetail(this);

        objectView = new SplitObjectView<>(objectReference, overview, detail);

        this.addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));

        setContentContainer(objectView.getComponent());

        // The refresh is posted instead of run directly. The null check inside the task covers the
        // case where removeNotify has already cleared objectView before the task runs.
        objectReference.addObjectListener(objectListener = new ObjectListener<T>() {
            @Override
            public void objectChanged(T oldObject, T newObject) {
                MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                    if (objectView != null) {
                        objectView.updateComponent();
                    }
                });
            }
        });

        // One info panel instance is shared by the listener and the initial call below, so both
        // show the same icon, text and colour.
        final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel = new OnlineConfigModeInfoPanel();

        ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.addPropertyChangeListener(onlineModeEnableListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Only a new value of Boolean.TRUE turns online mode on. A null value or any
                    // other value turns it off.
                    setOnlineModeEnabled(Boolean.TRUE.equals(evt.getNewValue()), onlineConfigModeInfoPanel);
                }
            });

            // Applies the current state right away, because the listener reacts only to later
            // changes.
            setOnlineModeEnabled(configModeFeature.isEnabled(), onlineConfigModeInfoPanel);
        }

        // The bottom contents are copied into a new list because Collections.sort needs a mutable
        // List. Their order comes from BottomContent's own ordering.
        List<BottomContent> bottomContents = new ArrayList<>(objectView.getBottomContents());
        Collections.sort(bottomContents);
        for (BottomContent bottomContent : bottomContents) {
            // Contents with JLabel.LEFT alignment go to the left bottom area. Every other
            // alignment goes to the default bottom area.
            if (bottomContent.getAlignment() == JLabel.LEFT) {
                addBottomContentLeft(bottomContent.getComponent());
            } else {
                addBottomContent(bottomContent.getComponent());
            }
        }

        getLookupModifiable().replaceLookupItem(this);

        // The result is kept in a field so that its listener stays attached and can be removed in
        // removeNotify.
        reloadResult = getLookupModifiable().getLookup().lookupResult(ReloadFeature.class);
        reloadResult.addLookupListener(lookupListener = new LookupListener() {
            @Override
            public void resultChanged(LookupEvent le) {
                // This only runs for a SwitchDataModel. For any other model, the forced-disable
                // state of the views is never touched here.
                if (model instanceof SwitchDataModel) {
                    boolean isEnabled = false;
                    Collection<? extends ReloadFeature> reloadFeatures = reloadResult.allInstances();
                    for (ReloadFeature reloadFeature : reloadFeatures) {
                        // The check ORs all features together: for example, if two features answer
                        // false and true, the views stay enabled. If no ReloadFeature is present,
                        // isEnabled stays false and the views are force-disabled.
                        isEnabled = isEnabled || reloadFeature.canReload();
                    }
                    objectView.setForceDisabled(!isEnabled);
                    objectView.updateComponent();
                }
            }
        });

        if (objectView != null) {
            objectView.updateComponent();
        }

        // Shows the views once now, then reload runs updateImpl in the background and refreshes
        // them again.
        reload();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        this.removeAll();

        // The feature is looked up again so that the listener stored in initComponent can be
        // removed from it. If the feature is absent, nothing was registered.
        final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.removePropertyChangeListener(onlineModeEnableListener);
        }
        if (reloadResult != null) {
            reloadResult.removeLookupListener(lookupListener);
        }
        // Each child view has its component notified and is destroyed if it is Destroyable, and
        // then the split view itself is destroyed. Setting objectView to null makes any posted
        // task that is still pending skip its refresh.
        if (objectView != null) {
            final Collection<ObjectView<T>> objectViews = objectView.getObjectViews();
            for (ObjectView<T> ov : objectViews) {
                ov.getComponent().removeNotify();
                if (ov instanceof Destroyable) {
                    ((Destroyable) ov).destroy();
                }
            }
            objectView.destroy();
            objectView = null;
        }
        if (objectReference != null) {
            // The listener is removed before the selection is cleared, so clearing the selection
            // does not trigger a refresh.
            objectReference.removeObjectListener(objectListener);
            objectReference.setObjects(Collections.EMPTY_LIST);
        }
        model = null;
    }

    /**
     * When enabled, it shows the info panel's icon, text and colour and draws a 7-pixel bottom
     * border in the look-and-feel colour "OnlineModeColor". When disabled, it clears the info text
     * and the border.
     */
    private void setOnlineModeEnabled(boolean enabled, OnlineConfigModeInfoPanel onlineConfigModeInfoPanel) {
        if (enabled) {
            setInfo(
                    onlineConfigModeInfoPanel.getIcon(),
                    onlineConfigModeInfoPanel.getText(),
                    onlineConfigModeInfoPanel.getForeground());
            setBorder(BorderFactory.createMatteBorder(0, 0, 7, 0, UIManager.getColor("OnlineModeColor")));
        } else {
            setInfo("");
            setBorder(BorderFactory.createEmptyBorder());
        }
    }

    @Override
    public final Lookup getLookup() {
        return localLookup;
    }

    @Override
    public final void addLookupItem(Object obj) {
        // A null argument is ignored here, and the same holds in removeLookupItem.
        if (null != obj) {
            instanceContent.add(obj);
        }
    }

    @Override
    public final void removeLookupItem(Object obj) {
        if (null != obj) {
            instanceContent.remove(obj);
        }
    }

    @Override
    public final void replaceLookupItem(Object obj) {
        // The object is removed and then added back into the local lookup. Both steps ignore null.
        removeLookupItem(obj);
        addLookupItem(obj);
    }

    public final MultiviewerConfigDataModel getModel() {
        return model;
    }

    public final ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    /**
     * The object is wrapped in a list with one element. Before initComponent has run,
     * objectReference is null, so the call does nothing.
     */
    @Override
    public void selectDataObject(T object) {
        if (objectReference != null) {
            objectReference.setObjects(Arrays.asList(object));
        }
    }

    @Override
    public boolean isSelectable() {
        // Returns true only after initComponent has created the reference.
        return getObjectReference() != null;
    }

    @Override
    public String getPanelName() {
        return getName();
    }

    protected abstract ObjectView<T> createDetail(AbstractTaskPanePanel abstractTaskPanePanel);

    protected abstract ObjectView<T> createOverview();

    /**
     * Hook called by update before the views refresh. reload calls it on the request processor
     * thread.
     */
    protected abstract void updateImpl();

    @Override
    public final void update() {
        updateImpl();

        if (objectView != null) {
            objectView.updateComponent();
        }
    }

    /**
     * Puts the overview on the left and the detail on the right of a split pane. If either view is
     * null, that side stays empty.
     */
    private static class SplitObjectView<T> extends MultiObjectView<T> implements BottomContentProvider, Destroyable {

        private ObjectView<T> overview;
        private ObjectView<T> detail;
        private JSplitPane splitPane;

        SplitObjectView(ObjectReference<T> objectReference, ObjectView<T> overview, ObjectView<T> detail) {
            super(objectReference);

            this.overview = overview;
            this.detail = detail;

            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            if (null != overview) {
                splitPane.setLeftComponent(overview.getComponent());
            }

            if (null != detail) {
                splitPane.setRightComponent(detail.getComponent());
            }
            splitPane.setOneTouchExpandable(true);
            // A weight of 0.2 gives the left overview 20% of any extra width when the pane is
            // resized.
            splitPane.setResizeWeight(0.2);
        }

        @Override
        public final JSplitPane getComponent() {
            return splitPane;
        }

        @Override
        protected final Collection<ObjectView<T>> getObjectViews() {
            // Returns the views in the order overview, then detail, including any null view that
            // was passed in.
            final Collection<ObjectView<T>> objectViews = new ArrayList<>();
            objectViews.add(overview);
            objectViews.add(detail);
            return objectViews;
        }

        @Override
        public Collection<BottomContent> getBottomContents() {
            final Collection<BottomContent> bottomContents = new ArrayList<>();
            for (final ObjectView<T> ov : getObjectViews()) {
                // A null view fails the instanceof check, so it contributes nothing.
                if (ov instanceof BottomContentProvider) {
                    bottomContents.addAll(BottomContentProvider.class.cast(ov).getBottomContents());
                }
            }
            return bottomContents;
        }

        @Override
        public void destroy() {
            // After this call, getComponent returns null and both view references are dropped.
            splitPane.removeAll();
            splitPane.removeNotify();
            splitPane = null;
            overview = null;
            detail = null;
        }
    }

    @Override
    public boolean allowReload() {
        // Returns false when the model is null or is not a SwitchDataModel.
        return model instanceof SwitchDataModel;
    }

    @Override
    public void reload() {
        // Nothing is posted when there is no model or when a reload is already marked as running.
        if (getModel() != null) {
            if (!isReloading()) {
                MultiviewerRequestProcessor.getDefault(getLookupModifiable()).post(() -> {
                    // An indeterminate status item stays in the outer lookup while update runs.
                    StatusBar.ComponentProvider provider = StatusBar.createIndeterminate(Bundle.AbstractDefinitionPanel_status_reloading());
                    getLookupModifiable().addLookupItem(provider);
                    try {
                        setReloading(true);
                        update();
                    } finally {
                        // Because this runs in finally, the busy indicator is removed, a temporary
                        // "reloaded" status is shown and the flag is cleared even if update
                        // throws.
                        getLookupModifiable().removeLookupItem(provider);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(Bundle.AbstractDefinitionPanel_status_reloaded(), getLookupModifiable()));
                        setReloading(false);
                    }
                });
            }
        }
    }

    @Override
    public void reloadOnShow() {
        // Showing the panel triggers the same guarded reload as an explicit reload call.
        reload();
    }
}

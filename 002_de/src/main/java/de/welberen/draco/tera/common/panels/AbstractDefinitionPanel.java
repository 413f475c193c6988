/*
 * Abstract task-pane panel that shows an overview view and a detail view side by side in a split
 * pane, both following one shared ObjectReference. initComponent does all the wiring. It takes the
 * data model from the surrounding lookup, builds the split view, and redraws the views on the
 * request processor whenever the referenced object changes. It also reflects the config mode in
 * the info line and border, adds the views' bottom contents, and registers the panel in the
 * surrounding lookup. reload posts update on the request processor and shows status items while it
 * runs. update runs the subclass's updateImpl and then redraws the views. The panel also keeps a
 * separate local lookup backed by an InstanceContent.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.feature.ConfigModeFeature;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.feature.ReloadFeature;
import de.welberen.draco.common.feature.UpdateFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectListener;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.object.view.MultiObjectView;
import de.welberen.draco.common.ui.object.view.ObjectView;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.components.AbstractTaskPanePanel;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;
import org.openide.util.NbBundle;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public abstract class AbstractDefinitionPanel<T extends CommitRollback> extends AbstractTaskPanePanel implements UpdateFeature, PanelObjectSelectableFeature<T>, LookupModifiable {

    private TeraConfigDataModel model;
    private ObjectReference<T> objectReference;
    private SplitObjectView<T> objectView;
    /**
     * This content backs localLookup, so items passed to addLookupItem show up in getLookup. This
     * lookup is separate from the one reached through getLookupModifiable.
     */
    private InstanceContent instanceContent = new InstanceContent();
    private Lookup localLookup = new AbstractLookup(instanceContent);
    private Lookup.Result<ReloadFeature> reloadResult;

    public AbstractDefinitionPanel(final String name, final String title, final LookupModifiable lookupModifiable) {
        super(name, title, lookupModifiable);
    }

    @Override
    protected void initComponent() {
        // The model can be null if the surrounding lookup holds none. In that case reload does
        // nothing and allowReload returns false.
        model = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        objectReference = new ObjectReference<>();
        // createOverview and createDetail are called here, after the superclass constructor, and
        // the detail view gets this panel as its owner.
        objectView = new SplitObjectView<>(objectReference, createOverview(), createDetail(this));

        // add a default reload feature
        addComponentListener(new DefaulReloadFeature(getLookupModifiable(), this).init(this));

        // set the component as container
        setContentContainer(objectView.getComponent());
        objectReference.addObjectListener(new ObjectListener<T>() {
            @Override
            public void objectChanged(final T oldObject, final T newObject) {
                // The redraw is posted to TeraRequestProcessor, so it runs off the thread that
                // changed the reference; the old and new objects are not used.
                TeraRequestProcessor.getDefault().post(new Runnable() {
                    @Override
                    public void run() {
                        objectView.updateComponent();
                    }
                });
            }
        });

        final OnlineConfigModeInfoPanel onlineConfigModeInfoPanel = new OnlineConfigModeInfoPanel();

        // Without a ConfigModeFeature the info and border are never set. With one, any new value
        // other than Boolean.TRUE counts as disabled, and the direct call applies the current
        // state at once.
        final ConfigModeFeature configModeFeature = getLookupModifiable().getLookup().lookup(ConfigModeFeature.class);
        if (configModeFeature != null) {
            configModeFeature.addPropertyChangeListener(new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    setOnlineModeEnabled(Boolean.TRUE.equals(evt.getNewValue()), onlineConfigModeInfoPanel);
                }
            });
            setOnlineModeEnabled(configModeFeature.isEnabled(), onlineConfigModeInfoPanel);
        }

        // The contents are copied into a list so they can be sorted. Contents aligned LEFT go to
        // the left slot and every other alignment goes to the default slot.
        final List<BottomContent> bottomContents = new ArrayList<>(objectView.getBottomContents());
        Collections.sort(bottomContents);
        for (BottomContent bottomContent : bottomContents) {
            if (bottomContent.getAlignment() == SwingConstants.LEFT) {
                addBottomContentLeft(bottomContent.getComponent());
            } else {
                addBottomContent(bottomContent.getComponent());
            }
        }

        //
        // register this panel in the lookup
        //
        getLookupModifiable().replaceLookupItem(this);

        // The handler only acts for a SwitchDataModel. The views stay enabled if at least one
        // ReloadFeature can reload: features returning false and true leave them enabled, while an
        // empty set disables them.
        reloadResult = getLookupModifiable().getLookup().lookupResult(ReloadFeature.class);
        reloadResult.addLookupListener(new LookupListener() {
            @Override
            public void resultChanged(final LookupEvent le) {
                if (model instanceof SwitchDataModel) {
                    boolean isEnabled = false;
                    for (ReloadFeature reloadFeature : reloadResult.allInstances()) {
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

        // finally call the custom update() method
        reload();
    }

    /**
     * When enabled, the info line takes its icon, text and colour from the info panel, and a matte
     * border of 6 pixels above and 7 below uses the UIManager colour "OnlineModeColor". When
     * disabled, both are cleared.
     */
    private void setOnlineModeEnabled(boolean enabled, OnlineConfigModeInfoPanel onlineConfigModeInfoPanel) {
        if (enabled) {
            setInfo(onlineConfigModeInfoPanel.getIcon(), onlineConfigModeInfoPanel.getText(), onlineConfigModeInfoPanel.getForeground());
            setBorder(BorderFactory.createMatteBorder(6, 0, 7, 0, UIManager.getColor("OnlineModeColor")));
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
    public final void addLookupItem(final Object obj) {
        // Null items are ignored here and in removeLookupItem.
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

    /**
     * The item is removed first so that it is held once; an item that was not present is simply
     * added.
     */
    @Override
    public final void replaceLookupItem(Object obj) {
        removeLookupItem(obj);
        addLookupItem(obj);
    }

    public final TeraConfigDataModel getModel() {
        return model;
    }

    public final ObjectReference<T> getObjectReference() {
        return objectReference;
    }

    @Override
    public void selectDataObject(T object) {
        if (objectReference != null) {
            // The selection is replaced by a one-element list; a null argument gives a list that
            // holds null.
            objectReference.setObjects(Arrays.asList(object));
        }
    }

    @Override
    public boolean isSelectable() {
        return getObjectReference() != null;
    }

    @Override
    public String getPanelName() {
        return getName();
    }

    protected abstract ObjectView<T> createDetail(final AbstractTaskPanePanel owner);

    protected abstract ObjectView<T> createOverview();

    protected abstract void updateImpl();

    @Override
    public final void update() {
        // updateImpl runs first so that the redrawn views see the freshly loaded data.
        updateImpl();
        if (objectView != null) {
            objectView.updateComponent();
        }
    }

    /**
     * Puts the overview on the left and the detail on the right. A resize weight of 0.2 gives the
     * left side 20 percent of any extra width, and a null view leaves its side empty.
     */
    private static class SplitObjectView<T> extends MultiObjectView<T> implements AbstractTaskPanePanel.BottomContentProvider {

        private final ObjectView<T> overview;
        private final ObjectView<T> detail;
        private final JSplitPane splitPane;

        public SplitObjectView(final ObjectReference<T> objectReference, final ObjectView<T> overview, final ObjectView<T> detail) {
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
            splitPane.setResizeWeight(0.2);
        }

        @Override
        public final JSplitPane getComponent() {
            return splitPane;
        }

        @Override
        protected final Collection<ObjectView<T>> getObjectViews() {
            final Collection<ObjectView<T>> objectViews = new ArrayList<>();
            objectViews.add(overview);
            objectViews.add(detail);
            return objectViews;
        }

        @Override
        public Collection<AbstractTaskPanePanel.BottomContent> getBottomContents() {
            final Collection<AbstractTaskPanePanel.BottomContent> bottomContents = new ArrayList<>();
            // Views that are BottomContentProviders are collected, overview first and then detail.
            for (ObjectView<T> ov : getObjectViews()) {
                if (ov instanceof AbstractTaskPanePanel.BottomContentProvider) {
                    bottomContents.addAll(AbstractTaskPanePanel.BottomContentProvider.class.cast(ov).getBottomContents());
                }
            }
            return bottomContents;
        }
    }

    @Override
    public boolean allowReload() {
        // A reload is offered only for a SwitchDataModel.
        return (model instanceof SwitchDataModel);
    }

    @Override
    public void reload() {
        // The call is skipped when there is no model or while the reloading flag is set.
        if (getModel() != null && !isReloading()) {
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    // An indeterminate status item is shown while update runs. The finally block
                    // removes it, posts a temporary "reloaded" message and clears the flag, even
                    // if update throws.
                    final StatusBar.ComponentProvider statusProvider = StatusBar.createIndeterminate(NbBundle.getMessage(AbstractDefinitionPanel.class, "AbstractDefinitionPanel.status.reloading"));
                    getLookupModifiable().addLookupItem(statusProvider);
                    try {
                        setReloading(true);
                        update();
                    } finally {
                        getLookupModifiable().removeLookupItem(statusProvider);
                        getLookupModifiable().addLookupItem(StatusBar.createTemporary(NbBundle.getMessage(AbstractDefinitionPanel.class, "AbstractDefinitionPanel.status.reloaded"), getLookupModifiable()));
                        setReloading(false);
                    }
                }
            });
        }
    }

    @Override
    public void reloadOnShow() {
        // Showing the panel starts the same guarded reload.
        reload();
    }
}

/*
 * Opens the tab panel registered for an id and selects a given data object in it, even when the
 * panel has to appear first. showPanel maps the id to a panel class through PanelIdManager and
 * reads that class's static PARENT_NAME or NAME field to learn which tab to activate. It then
 * hands the object and class to one shared PanelChangedListener. That listener runs on
 * TeraRequestProcessor, finds the panel in the window lookup, and selects the object at once or
 * after the panel fires Panel.Initialized. Because the listener and the pending lookup result are
 * static, a later call replaces the data of an earlier one still waiting.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class ObjectToPanelProvider {

    private static final System.Logger LOG = System.getLogger(ObjectToPanelProvider.class.getName());
    /**
     * A single instance shared by all showPanel calls; setData overwrites whatever object and
     * class it held.
     */
    private static final PanelChangedListener LOOKUPLISTENER = new PanelChangedListener();
    /**
     * Strong reference to the lookup result being listened on, so it is not collected before the
     * panel arrives.
     */
    private static Lookup.Result pendingLookupResult;

    private ObjectToPanelProvider() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends DataObject & CommitRollback> void showPanel(final String id, final T object) {
        try {
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            final PanelIdManager panelIdManager = WindowManager.getInstance().getLookup().lookup(PanelIdManager.class);
            final Class<PanelObjectSelectableFeature> clazz = PanelIdManager.get(id);
            Field name = null;
            // getDeclaredField sees only fields declared on the class itself. A missing
            // PARENT_NAME falls back to NAME; if neither exists, the NoSuchFieldException is
            // caught below and logged, and no panel is shown.
            try {
                name = clazz.getDeclaredField("PARENT_NAME");
            } catch (final Exception ex) {
                // ignore...
            }
            if (name == null) {
                name = clazz.getDeclaredField("NAME");
            }
            final Object currentPanel = tabPanel.getLookup().lookup(clazz);
            // The panel is not in the tab lookup yet, so the code listens for it to appear.
            // Removing the listener before adding it keeps repeated calls from registering twice
            // on the same result.
            if (currentPanel == null) {
                final Lookup.Result lookupResult = tabPanel.getLookup().lookupResult(clazz);
                lookupResult.removeLookupListener(LOOKUPLISTENER);
                lookupResult.addLookupListener(LOOKUPLISTENER);
                pendingLookupResult = lookupResult;
                LOOKUPLISTENER.setData(object, clazz);
            }

            // The field must be static because it is read with a null target. The id is passed as
            // the second argument only when it differs from the panel name; for example, an id
            // equal to NAME passes null.
            tabPanel.setActivePanel(name.get(null).toString(), name.get(null).toString().equals(id) ? null : id);

            // The panel already exists, so no lookup event will arrive; the listener is triggered
            // directly instead.
            if (currentPanel != null) {
                LOOKUPLISTENER.setData(object, clazz);
                LOOKUPLISTENER.resultChanged(null);
            }
        } catch (final IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    private static final class InitializedPanelPropertyChangeListener<T extends DataObject & CommitRollback>  implements PropertyChangeListener {
        
        private final PanelObjectSelectableFeature panel;
        private final T object;
        
        InitializedPanelPropertyChangeListener(final PanelObjectSelectableFeature panel, final T object) {
            this.panel = panel;
            this.object = object;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // One-shot: after selecting the object, the listener removes itself from the panel.
            if ("Panel.Initialized".equals(evt.getPropertyName())) {
                panel.selectDataObject(object);
                panel.removePropertyChangeListener(this);
            }
        }
    }

    public static class PanelIdManager {

        /**
         * Static map shared by all callers; a second put with the same id replaces the earlier
         * class.
         */
        private static final Map<String, Class> MAP = new HashMap<>();

        public static <T extends PanelObjectSelectableFeature> void put(final String id, final Class<T> clazz) {
            MAP.put(id, clazz);
        }

        public static <T extends PanelObjectSelectableFeature> Class<T> get(final String id) {
            return MAP.get(id);
        }
    }

    private static final class PanelChangedListener<T extends DataObject & CommitRollback> implements LookupListener {

        private T object;
        private Class<PanelObjectSelectableFeature> clazz;

        public void setData(final T object, final Class<PanelObjectSelectableFeature> clazz) {
            this.object = object;
            this.clazz = clazz;
        }

        @Override
        public void resultChanged(final LookupEvent e) {
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    // Nothing is pending, for example on lookup events that arrive after a
                    // successful selection, so the task returns.
                    if (object == null || clazz == null) return;
                    boolean successful = false;
                    try {
                        // The panel is searched in the WindowManager lookup, not in the tab
                        // panel's lookup.
                        final PanelObjectSelectableFeature panel = WindowManager.getInstance().getLookup().lookup(clazz);
                        if (panel != null) {
                            successful = true;
                            // a panel that is not yet initialized gets the object once it reports Panel.Initialized
                            if (panel.isSelectable()) {
                                panel.selectDataObject(object);
                                } else {
                                panel.addPropertyChangeListener(new InitializedPanelPropertyChangeListener(panel, object));
                            }
                        }
                    } finally {
                        // keeps trying if not yet found
                        if (successful) {
                            // Cleared only when the panel was found; otherwise the data stays, so
                            // the next lookup event retries.
                            object = null;
                            clazz = null;
                        }
                    }
                }
            });
        }
    }

}

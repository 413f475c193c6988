/*
 * Opens the tab panel registered under an id and selects a data object in it, including when the
 * panel does not exist yet. showPanel resolves the id to a panel class through PanelIdManager and
 * activates the tab by the class's static PARENT_NAME or NAME. It then hands the object to one
 * shared LookupListener, which selects it at once or when the panel appears. Selection runs on the
 * MultiviewerRequestProcessor; a panel that is not yet selectable is served later by a
 * property-change listener that waits for "Panel.Initialized". The shared listener holds only one
 * pending object, so a newer showPanel call replaces an older pending one.
 */
package de.welberen.draco.multiviewer.common.panels;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.multiviewer.common.runnable.MultiviewerRequestProcessor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class ObjectToPanelProvider {

    private final static Logger LOG = Logger.getLogger(ObjectToPanelProvider.class.getName());

    /**
     * One shared listener instance; its object and class fields are the only pending selection and
     * are cleared after each attempt.
     */
    private final static PanelChangedListener LOOKUPLISTENER = new PanelChangedListener<>();

    /**
     * Strong reference to the most recent pending lookup result, so it is not collected before the
     * panel is created and the listener fires.
     */
    private static Lookup.Result pendingLookupResult;

    private ObjectToPanelProvider() {
    }

    public static <T extends DataObject & CommitRollback> void showPanel(String id, T object) {
        try {
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            final PanelIdManager panelIdManager = WindowManager.getInstance().getLookup().lookup(PanelIdManager.class);
            // id must have been registered with PanelIdManager.put; an unknown id gives a null
            // class.
            final Class<PanelObjectSelectableFeature> clazz = PanelIdManager.get(id);
            Field nameField = null;
            // PARENT_NAME is preferred, so a sub-panel id opens its parent tab; NAME is the
            // fallback. Both are read with get(null), so they must be static fields.
            try {
                // field might not exist - catch exception
                nameField = clazz.getDeclaredField("PARENT_NAME");
            } catch (final Exception e) {
            }
            if (nameField == null) {
                nameField = clazz.getDeclaredField("NAME");
            }
            final Object currentPanel = tabPanel.getLookup().lookup(clazz);
            if (currentPanel == null) {
                final Lookup.Result lookupResult = tabPanel.getLookup().lookupResult(clazz);
                // Removing before adding keeps the shared listener from being registered twice on
                // the same result.
                lookupResult.removeLookupListener(LOOKUPLISTENER);
                lookupResult.addLookupListener(LOOKUPLISTENER);
                pendingLookupResult = lookupResult;
                LOOKUPLISTENER.setData(object, clazz);
            }
            // The second argument is null when the id is the panel's own name. For example, id "X"
            // on a class whose NAME is "X" gives ("X", null), while id "Y" on a class whose
            // PARENT_NAME is "X" gives ("X", "Y").
            tabPanel.setActivePanel(nameField.get(null).toString(), nameField.get(null).toString().equals(id) ? null : id);
            if (currentPanel != null) {
                LOOKUPLISTENER.setData(object, clazz);
                // The panel already exists, so no lookup event will come; the listener is invoked
                // directly, and the null event is fine because resultChanged never reads it.
                LOOKUPLISTENER.resultChanged(null);
            }
        } catch (final IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException ex) {
            LOG.log(Level.SEVERE, null, ex);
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
        public void resultChanged(LookupEvent e) {
            MultiviewerRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    // Fields are read when the task runs, not when it is posted, so the latest
                    // setData wins. Clearing them in finally makes later lookup changes do nothing
                    // until the next setData.
                    if (object != null && clazz != null) {
                        try {
                            // The panel is looked up in the WindowManager lookup; if it is absent
                            // the selection is dropped and the pending data is still cleared.
                            final PanelObjectSelectableFeature panel = WindowManager.getInstance().getLookup().lookup(clazz);
                            if (panel != null) {
                                if (panel.isSelectable()) {
                                    panel.selectDataObject(object);
                                } else {
                                    // not initialized but waiting for selection process
                                    panel.addPropertyChangeListener(new InitializedPanelPropertyChangeListener<T>(panel, object));
                                }
                            }
                        } finally {
                            object = null;
                            clazz = null;
                        }
                    }
                }
            });
        }
    }

    private static final class InitializedPanelPropertyChangeListener<T extends DataObject & CommitRollback> implements PropertyChangeListener {

        private final PanelObjectSelectableFeature panel;
        private final T object;

        InitializedPanelPropertyChangeListener(PanelObjectSelectableFeature panel, T object) {
            this.panel = panel;
            this.object = object;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("Panel.Initialized".equals(evt.getPropertyName())) {
                panel.selectDataObject(object);
                // Removing itself after the first "Panel.Initialized" event ensures the object is
                // selected only once.
                panel.removePropertyChangeListener(this);
            }
        }
    }

    public static class PanelIdManager {

        /**
         * Static registry from id to panel class; put replaces any class already stored under the
         * same id.
         */
        private static final Map<String, Class> MAP = new HashMap<>();

        public static <T extends PanelObjectSelectableFeature> void put(String id, Class<T> clazz) {
            MAP.put(id, clazz);
        }

        public static <T extends PanelObjectSelectableFeature> Class<T> get(String id) {
            return (Class<T>) MAP.get(id);
        }
    }

}

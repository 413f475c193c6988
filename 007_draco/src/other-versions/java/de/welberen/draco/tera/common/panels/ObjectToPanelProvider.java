/*
 * Opens a registered panel by id and selects a data object in it. showPanel finds the panel class
 * in PanelIdManager's static id-to-class map and reads that class's static NAME field by
 * reflection to activate its tab. It then looks up the panel instance on the Tera request
 * processor thread and selects the object. If the panel is not yet selectable, it waits for a
 * "Panel.Initialized" property change. PanelIdManager.put must have been called for the id before
 * showPanel is called.
 */
package de.welberen.draco.tera.common.panels;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PanelObjectSelectableFeature;
import de.welberen.draco.common.rollback.CommitRollback;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ObjectToPanelProvider {

    private ObjectToPanelProvider() {
    }

    private static final Logger LOG = Logger.getLogger(ObjectToPanelProvider.class.getName());

    public static <T extends DataObject & CommitRollback> void showPanel(final String id, final T object) {
        try {
            TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            PanelIdManager panelIdManager = WindowManager.getInstance().getLookup().lookup(PanelIdManager.class);
            final Class<PanelObjectSelectableFeature> clazz = PanelIdManager.get(id);
            // The class itself must declare a static NAME field, because getDeclaredField does not
            // see inherited fields. Reflection failures are caught below and logged as SEVERE, and
            // the tab is left as it was.
            Field name = clazz.getDeclaredField("NAME");

            tabPanel.setActivePanel(name.get(null).toString());
            // Selection is deferred to the request processor, so the tab switch is requested
            // first. If the lookup holds no instance of the class, nothing is selected.
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    final PanelObjectSelectableFeature panel = WindowManager.getInstance().getLookup().lookup(clazz);
                    if (panel == null) {
                        return;
                    }
                    if (panel.isSelectable()) {
                        panel.selectDataObject(object);
                    } else {
                        // The listener is one-shot: it selects the object on "Panel.Initialized"
                        // and then removes itself.
                        panel.addPropertyChangeListener(new InitializedPanelPropertyChangeListener<T>(panel, object));
                    }
                }
            });
        } catch (IllegalArgumentException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (NoSuchFieldException ex) {
            LOG.log(Level.SEVERE, null, ex);
        } catch (SecurityException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    private static final class InitializedPanelPropertyChangeListener<T extends DataObject & CommitRollback> implements PropertyChangeListener {

        private final PanelObjectSelectableFeature panel;
        private final T object;

        public InitializedPanelPropertyChangeListener(final PanelObjectSelectableFeature panel, final T object) {
            this.panel = panel;
            this.object = object;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Any other property change is ignored, so the listener stays attached until
            // initialization is announced.
            if ("Panel.Initialized".equals(evt.getPropertyName())) {
                panel.selectDataObject(object);
                panel.removePropertyChangeListener(this);
            }
        }
    }

    public static class PanelIdManager {

        /**
         * The map is static and shared by all callers. A second put for the same id replaces the
         * class, and get returns null for an id that was never put.
         */
        private static Map<String, Class> map = new HashMap<>();

        public static <T extends PanelObjectSelectableFeature> void put(final String id, final Class<T> clazz) {
            map.put(id, clazz);
        }

        public static <T extends PanelObjectSelectableFeature> Class<T> get(final String id) {
            return map.get(id);
        }
    }
}

/*
 * Opens the tab panel registered under an id and makes it select a given data object, either at
 * once or after the panel appears. showPanel maps the id to a panel class through PanelIdManager's
 * static table, reads that class's PARENT_NAME or NAME constant by reflection to name the tab, and
 * activates it. If no panel of that class is in the tab panel's lookup yet, the shared
 * PanelChangedListener waits for it there; otherwise the listener is run directly. Selection is
 * posted to TeraRequestProcessor and, for a panel not yet selectable, waits for its
 * "Panel.Initialized" event.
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

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public final class ObjectToPanelProvider {

    private static final Logger LOG = Logger.getLogger(ObjectToPanelProvider.class.getName());
    /**
     * One instance serves every call, so each showPanel overwrites its object and class and only
     * the latest request is delivered.
     */
    private static final PanelChangedListener LOOKUPLISTENER = new PanelChangedListener();
    /**
     * Strong reference to the most recent pending lookup result, so it is not collected before the
     * panel is created and the listener fires.
     */
    private static Lookup.Result pendingLookupResult;
    
    private ObjectToPanelProvider() {

    }

    /**
     * Any reflection or access failure, including a class that declares neither field, is logged
     * at SEVERE and nothing is shown.
     */
    public static <T extends DataObject & CommitRollback> void showPanel(final String id, final T object) {
        try {
            TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            PanelIdManager panelIdManager = WindowManager.getInstance().getLookup().lookup(PanelIdManager.class);
            Class<PanelObjectSelectableFeature> clazz = PanelIdManager.get(id);

            Field name = null;
            try {
                // try to get PARENT_NAME field from Feature-Interface
                // (if it exist this should be used instead of NAME field)
                name = clazz.getDeclaredField("PARENT_NAME");
            } catch (Exception e) {
            }
            // PARENT_NAME wins when the class declares it; any failure looking it up falls back to
            // NAME, and only a missing NAME ends the call.
            if (name == null) {
                // else search the NAME field from Feature-Interface
                name = clazz.getDeclaredField("NAME");
            }

            Object currentPanel = tabPanel.getLookup().lookup(clazz);
            if (currentPanel == null) {
                Lookup.Result lookupResult = tabPanel.getLookup().lookupResult(clazz);
                // Removing first means a result that already carries the listener does not get it
                // a second time.
                lookupResult.removeLookupListener(LOOKUPLISTENER);
                lookupResult.addLookupListener(LOOKUPLISTENER);
                pendingLookupResult = lookupResult;
                // The data is set before the tab is activated, so it is already in place when
                // creating the panel fires the lookup change.
                LOOKUPLISTENER.setData(object, clazz);                
            }

            // The constant's value names the tab, and id goes along as the second argument only
            // when it differs, e.g. with a NAME value of "A", id "A" sends null and id "A.B" sends
            // "A.B".
            tabPanel.setActivePanel(name.get(null).toString(), name.get(null).toString().equals(id) ? null : id);
            
            // An existing panel causes no lookup change, so the listener is run by hand after the
            // tab is activated.
            if (currentPanel != null) {
                LOOKUPLISTENER.setData(object, clazz);
                LOOKUPLISTENER.resultChanged(null);
            }
        } catch (IllegalArgumentException | IllegalAccessException | NoSuchFieldException | SecurityException ex) {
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
        public void propertyChange(final PropertyChangeEvent evt) {
            // One-shot: the object is selected on the first initialized event, and the listener
            // then removes itself.
            if ("Panel.Initialized".equals(evt.getPropertyName())) {
                panel.selectDataObject(object);
                panel.removePropertyChangeListener(this);
            }
        }
    }

    public static class PanelIdManager {

        /**
         * put replaces an earlier class for the same id; get returns null for an unknown id.
         */
        private static final Map<String, Class> map = new HashMap<>();

        public static <T extends PanelObjectSelectableFeature> void put(final String id, final Class<T> clazz) {
            map.put(id, clazz);
        }

        public static <T extends PanelObjectSelectableFeature> Class<T> get(final String id) {
            return map.get(id);
        }
    }

    private static final class PanelChangedListener<T extends DataObject & CommitRollback> implements LookupListener {

        private T object;
        private Class<PanelObjectSelectableFeature> clazz;

        public PanelChangedListener() {
        }

        public void setData(T object, Class<PanelObjectSelectableFeature> clazz) {
            this.object = object;
            this.clazz = clazz;
        }

        @Override
        public void resultChanged(LookupEvent e) {
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    if (PanelChangedListener.this.object != null && PanelChangedListener.this.clazz != null) {
                        try {
                            final PanelObjectSelectableFeature panel = WindowManager.getInstance().getLookup().lookup(PanelChangedListener.this.clazz);
                            if (panel != null) {
                               if (panel.isSelectable()) {
                                   panel.selectDataObject(PanelChangedListener.this.object);
                               } else {
                                   panel.addPropertyChangeListener(new InitializedPanelPropertyChangeListener(panel, PanelChangedListener.this.object));
                               }
                            }
                        } finally {
                            // Clearing in finally, even when no panel was found or selection
                            // threw, means later lookup changes find no data and do nothing until
                            // the next setData.
                            PanelChangedListener.this.object = null;
                            PanelChangedListener.this.clazz = null;
                        }
                    }  
                }
            });
        }
    }

}

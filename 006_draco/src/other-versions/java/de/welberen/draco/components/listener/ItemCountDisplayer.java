package de.welberen.draco.components.listener;

import de.welberen.draco.common.table.ExtTable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notices when a user selects all fields and reports it to the tab panel.
 *
 */
public final class ItemCountDisplayer {

    /**
     * Single instance created eagerly. All registered tables share one listener and one name map.
     */
    private static ItemCountDisplayer INSTANCE = new ItemCountDisplayer();
    
    private SelectAllPropertyChangeListener listener;
    private final List<ExtTable> refs;
    private final Map<ExtTable, String> tableItemNameMapper = new HashMap<>();

    /**
     * Created a new instance of {@link ItemCountDisplayer}.
     */
    private ItemCountDisplayer() {
        listener = new SelectAllPropertyChangeListener();
        this.refs = new ArrayList<>();
    }


    /**
     * Registers the given table to the {@link ItemCountDisplayer}.
     *
     * @param table the table
     * @param itemName the name to display
     */
    public static void register(final ExtTable table, final String itemName) {
        // we don't want double registered listeners
        if (INSTANCE.refs.contains(table)) {
            return;
        }
        
        // Only the "ExtTable.selectall" property reaches the listener, and unregister has to
        // remove it for that same name.
        table.addPropertyChangeListener("ExtTable.selectall", INSTANCE.listener);
        INSTANCE.refs.add(table);
        // The name is looked up again on every select-all event. Events are not stored, so a later
        // rename would need a new registration.
        INSTANCE.tableItemNameMapper.put(table, itemName);
    }
    
    /**
     * Registers the given table to the {@link ItemCountDisplayer}.
     *
     * @param table the table
     */
    public static void register(final ExtTable table){
        register(table, Bundle.ItemCountDisplayer_name());
    }

    /**
     * Unregisters the given table from the {@link ItemCountDisplayer}. 
     *
     * @param table the table
     */
    public static void unregister(final ExtTable table) {
        INSTANCE.refs.remove(table);
        INSTANCE.tableItemNameMapper.remove(table);
        table.removePropertyChangeListener(INSTANCE.listener);
        // the listener was added for a named property and has to be removed for it as well
        table.removePropertyChangeListener("ExtTable.selectall", INSTANCE.listener);
    }
    
    /**
     * Listens on the property change event for "selectall" fired by the table.
     */
    private final class SelectAllPropertyChangeListener implements PropertyChangeListener {
        
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            // get tabpanel
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            // Events are dropped while no TabPanel is in the window lookup, or when the source is
            // not an ExtTable.
            if (tabPanel != null && evt.getSource() instanceof ExtTable) {
                // schow item count in tabpanel
                final ExtTable table = (ExtTable)evt.getSource();
                final String name = tableItemNameMapper.get(table);
                // Shows a temporary status entry. The event's new value becomes the second message
                // argument next to the item name.
                tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.SelectAllPropertyChangeListener_status(name, evt.getNewValue()), tabPanel));
            }
        }
        
    }
}

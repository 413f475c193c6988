/*
 * Posts a temporary status bar message when a registered table fires its select-all property
 * change. One private instance holds a single shared listener, the list of registered tables and
 * each table's item name. Register and unregister keep these three in step, and the listener looks
 * up the current tab panel and the table's name when each event arrives.
 */
package de.welberen.draco.components.listener;

import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemCountDisplayer {

    private static final ItemCountDisplayer INSTANCE = new ItemCountDisplayer();
    private final SelectAllPropertyChangeListener listener;
    private final List<ExtTable> refs;
    private final Map<ExtTable, String> tableItemNameMapper = new HashMap<>();

    private ItemCountDisplayer() {
        this.listener = new SelectAllPropertyChangeListener();
        this.refs = new ArrayList<>();
    }

    public static void register(final ExtTable table, final String itemName) {
        // A table that is already registered is left as it is, so it never gets a second listener
        // and keeps its first item name.
        if (INSTANCE.refs.contains(table)) {
            return;
        }

        table.addPropertyChangeListener("ExtTable.selectall", INSTANCE.listener);
        INSTANCE.refs.add(table);
        INSTANCE.tableItemNameMapper.put(table, itemName);
    }

    public static void register(final ExtTable table) {
        // Uses the default item name text from the package bundle.
        register(table, Bundle.ItemCountDisplayer_name());
    }

    /**
     * Unregistering a table that was never registered changes nothing.
     */
    public static void unregister(final ExtTable table) {
        INSTANCE.refs.remove(table);
        INSTANCE.tableItemNameMapper.remove(table);
        table.removePropertyChangeListener("ExtTable.selectall", INSTANCE.listener);
    }

    private final class SelectAllPropertyChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            final TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            // With no tab panel in the window lookup there is nowhere to show the message, so the
            // event is dropped.
            if (tabPanel == null) {
                return;
            }

            if (evt.getSource() instanceof ExtTable) {
                final ExtTable table = (ExtTable) evt.getSource();
                final String name = tableItemNameMapper.get(table);

                // Integer counts are passed to the status message as text
                Object value = evt.getNewValue();
                if (value instanceof Integer) value = String.valueOf(value);

                // The item name and the new value fill the status text's two arguments.
                tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.SelectAllPropertyChangeListener_status(name, value), tabPanel));
            }
        }
    }
}

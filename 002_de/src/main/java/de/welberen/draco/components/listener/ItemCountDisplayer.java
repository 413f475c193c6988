/*
 * Keeps one shared registry of tables whose "ExtTable.selectall" property changes become temporary
 * status-bar messages. register attaches a single shared listener and stores an item name per
 * table. unregister undoes all three steps. On an event the listener finds the current TabPanel in
 * the window manager's lookup. It formats the table's item name with the new value and adds a
 * temporary StatusBar item to that panel.
 */
package de.welberen.draco.components.listener;

import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;

/**
 * This class will let you register any {@link JTable} that shall be observed.
 * For each observed {@link JTable} an item name is stored and a listener is registered
 * to {@code ExtTable.selectall} changes, which leads to a temporary status bar message.

 */
public final class ItemCountDisplayer {

    private static final ItemCountDisplayer INSTANCE = new ItemCountDisplayer();

    private final SelectAllPropertyChangeListener listener;
    private final List<JTable> refs;
    private final Map<JTable, String> tableItemNameMapper = new HashMap<>();

    private ItemCountDisplayer() {
        listener = new SelectAllPropertyChangeListener();
        refs = new ArrayList<>();
    }

    public static void register(JTable table, String itemName) {
        // The contains check stops a table from getting the listener twice, so the first item name
        // given for a table wins.
        if (INSTANCE.refs.contains(table)) {
            return;
        }
        table.addPropertyChangeListener("ExtTable.selectall", INSTANCE.listener);
        INSTANCE.refs.add(table);
        INSTANCE.tableItemNameMapper.put(table, itemName);
    }

    public static void register(JTable table) {
        register(table, Bundle.ItemCountDisplayer_name());
    }

    public static void unregister(JTable table) {
        INSTANCE.refs.remove(table);
        INSTANCE.tableItemNameMapper.remove(table);
        table.removePropertyChangeListener("ExtTable.selectall", INSTANCE.listener);
    }

    private final class SelectAllPropertyChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            // The event is dropped when no TabPanel is in the lookup; a table with no stored name
            // formats with a null name.
            if (tabPanel != null && evt.getSource() instanceof JTable) {
                JTable table = (JTable) evt.getSource();
                String name = tableItemNameMapper.get(table);
                Object value = evt.getNewValue();
                // An Integer count is turned into its decimal string before it goes into the
                // message.
                if (value instanceof Integer) {
                    value = String.valueOf(value);
                }

                tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.SelectAllPropertyChangeListener_status(name, value), tabPanel));
            }
        }

    }
}

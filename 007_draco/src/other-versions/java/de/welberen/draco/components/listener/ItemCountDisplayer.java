/*
 * Keeps one process-wide registry of tables whose "ExtTable.selectall" property changes are turned
 * into temporary status-bar messages. register attaches the single shared listener and remembers a
 * display name per table, and unregister detaches both again. When a registered table fires the
 * event, the listener finds the TabPanel through the window manager's lookup and adds a status
 * item built from the stored name and the event's new value.
 */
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

public final class ItemCountDisplayer {

    private static final ItemCountDisplayer INSTANCE = new ItemCountDisplayer();
    private SelectAllPropertyChangeListener listener;
    private final List<ExtTable> refs;
    private final Map<ExtTable, String> tableItemNameMapper;

    private ItemCountDisplayer() {
        tableItemNameMapper = new HashMap<>();
        listener = new SelectAllPropertyChangeListener();
        refs = new ArrayList<>();
    }

    /**
     * A table already in refs returns early, so the listener is never attached twice and the first
     * item name is kept; registering again with another name has no effect until unregister is
     * called.
     */
    public static void register(ExtTable table, String itemName) {
        if (INSTANCE.refs.contains(table))
            return;

        table.addPropertyChangeListener("ExtTable.selectall", INSTANCE.listener);
        INSTANCE.refs.add(table);
        INSTANCE.tableItemNameMapper.put(table, itemName);
    }

    public static void register(ExtTable table) {
        register(table, Bundle.ItemCountDisplayer_name());
    }

    public static void unregister(ExtTable table) {
        INSTANCE.refs.remove(table);
        INSTANCE.tableItemNameMapper.remove(table);
        table.removePropertyChangeListener("ExtTable.selectall", INSTANCE.listener);
    }

    private final class SelectAllPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // With no TabPanel in the lookup the event is dropped without any message.
            TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            if (tabPanel != null && evt.getSource() instanceof ExtTable) {
                ExtTable table = (ExtTable) evt.getSource();
                String name = tableItemNameMapper.get(table);
                tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.SelectAllPropertyChangeListener_status(name, evt.getNewValue()), tabPanel));
            }
        }
    }

}

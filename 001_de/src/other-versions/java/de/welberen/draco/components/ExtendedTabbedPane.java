/*
 * Tabbed pane whose last tab is a "+" tab; selecting it inserts a new closeable tab just before it
 * and selects the new tab. numTabs counts every tab including "+", so numTabs - 1 is always the
 * "+" tab's index, and each add or remove must keep that count in step with the pane. The change
 * listener is detached while a new tab is selected, so that selection does not trigger another
 * insertion. Double-clicking a tab header opens its name editor.
 */
package de.welberen.draco.components;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ExtendedTabbedPane extends JTabbedPane {

    /**
     * Tab count including the "+" tab.
     */
    private int numTabs = 0;

    private final ChangeListener tabChangeListener;

    private String defaultTabName;
    
    private boolean editable = false;

    public ExtendedTabbedPane(boolean editable) {
        this("Tab", editable);
    }

    public ExtendedTabbedPane(String defaultTabName, boolean editable) {
        this.defaultTabName = defaultTabName;
        this.editable = editable;

        // The constructor starts with "+" alone at index 0. It becomes selected as the first tab,
        // so addDefaultNewTab inserts "Tab 1" before it and leaves two tabs.
        add(new JPanel(), "+", numTabs++);
        addDefaultNewTab();

        addChangeListener(tabChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                addDefaultNewTab();
            }
        });
    }

    private String getDefaultTabName() {
        // Uses the count including "+", so the first tab created is named "Tab 1", and with
        // numTabs at 3 the name is "Tab 3".
        return String.format("%s %d", defaultTabName, numTabs);
    }

    protected JComponent createTabPanel() {
        return new JPanel();
    }

    public void addDefaultNewTab() {
        final int index = numTabs - 1;
        if (getSelectedIndex() == index) {
            addNewTab(getDefaultTabName());
        }
    }

    public void addNewTab(String tabName) {
        final int index = numTabs - 1;
        // Subclass hook run before the new tab exists; it is empty here.
        addNewTabImpl(tabName);
        final JComponent comp = createTabPanel();
        // Inserting at the "+" index shifts "+" one place right, so it stays last.
        add(comp, index);
        CloseableTab closeableTab;
        setTabComponentAt(index, closeableTab = new CloseableTab(comp, tabName, null));
        closeableTab.setEditable(editable);
        closeableTab.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                removeTab(comp);
            }
        });
        // Without detaching, setSelectedIndex would fire stateChanged, and addDefaultNewTab would
        // see a stale numTabs and could add a second tab.
        removeChangeListener(tabChangeListener);
        setSelectedIndex(index);
        addChangeListener(tabChangeListener);
        numTabs++;
    }

    public void addNewTabImpl(String tabName) {
    }

    public void removeTab(Component component) {
        remove(component);
        numTabs--;
        // After the decrement, numTabs - 1 is the "+" index. If the selection fell onto "+" and a
        // real tab precedes it, the previous tab is selected instead; with tabs [A, B, +] and B
        // removed, A at index 0 becomes selected.
        if ((getSelectedIndex() == (numTabs - 1)) && (getSelectedIndex() > 0)) {
            setSelectedIndex(numTabs - 2);
        }
        // Only "+" remains, so a default tab is added if "+" is selected.
        if (numTabs == 1) {
            addDefaultNewTab();
        }
    }

    @Override
    public void removeAll() {
        // Removes every tab except the last one, the "+" tab, which ends up at index 0 and
        // selected.
        int tabCount = getTabCount();
        for (int i = 0; i < tabCount - 1; i++) {
            remove(0);
        }
        setSelectedIndex(0);
        numTabs = 1;
    }

    @Override
    protected final void processMouseEvent(MouseEvent e) {
        // Clicks outside any tab go to the default handling. A double click on a CloseableTab
        // header opens its editor and is not passed on, and all other events pass through
        // unchanged.
        int index = indexAtLocation(e.getX(), e.getY());
        if (index < 0) {
            super.processMouseEvent(e);
            return;
        }
        if (MouseEvent.MOUSE_CLICKED == e.getID() && e.getClickCount() == 2) {
            Component comp = getTabComponentAt(index);
            if (comp instanceof CloseableTab) {
                CloseableTab tab = (CloseableTab) comp;
                tab.setEditorVisibile(true);
            }
        } else {
            super.processMouseEvent(e);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Removing before adding keeps repeated addNotify calls from registering the listener
        // twice.
        removeChangeListener(tabChangeListener);
        addChangeListener(tabChangeListener);
    }

    @Override
    public void removeNotify() {
        removeChangeListener(tabChangeListener);
        super.removeNotify();
    }
}

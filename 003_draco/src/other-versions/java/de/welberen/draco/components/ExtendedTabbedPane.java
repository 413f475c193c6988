/*
 * Keeps a trailing "+" tab that, when selected, inserts a new tab in front of itself, so the pane
 * always ends with that add-tab entry. A change listener calls addDefaultNewTab on each selection
 * change. addNewTab detaches that listener while it selects the tab it just made. The numTabs
 * counter finds the "+" tab at numTabs - 1, so every insert and removal must keep it in step.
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

/**
 * A {@link JComponent} class for extended Tabs.
 * 
 */
public class ExtendedTabbedPane extends JTabbedPane {

    /**
     * Counts every tab including "+", so the "+" tab sits at index numTabs - 1.
     */
    private int numTabs = 0;
    private final transient ChangeListener tabChangeListener;
    private String defaultTabName;
    private boolean editable = false;
    
    public ExtendedTabbedPane(boolean editable) {
        this("Tab", editable);
    }

    public ExtendedTabbedPane(String defaultTabName, boolean editable) {
        this.defaultTabName = defaultTabName;
        this.editable = editable;
        // Sets numTabs to 1; the first tab added becomes selected, so the next call sees "+"
        // selected and inserts the first default tab.
        add(new JPanel(), "+", numTabs++);
        addDefaultNewTab();
        // Kept in a field so addNewTab, addNotify and removeNotify can detach and re-attach this
        // exact instance.
        addChangeListener(tabChangeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                ExtendedTabbedPane.this.addDefaultNewTab();
            }
        });
    }
    
    private String getDefaultTabName() {
        // With the default name "Tab" and numTabs 2 this yields "Tab 2".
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
        addNewTabImpl(tabName);
        final JComponent comp = createTabPanel();
        // Inserting at the "+" tab's index pushes it one place right; with numTabs 2 the new tab
        // lands at 1 and "+" moves to 2.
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

        // Detached so selecting the new tab does not re-enter addDefaultNewTab and spawn another
        // tab.
        removeChangeListener(tabChangeListener);
        this.setSelectedIndex(index);
        addChangeListener(tabChangeListener);
        
        numTabs++;
    }
    
    public void addNewTabImpl(String tabName) {
    }

    public void removeTab(Component component) {
        remove(component);
        numTabs--;
        
        // If removal left the "+" tab selected, step back to the last real tab; index 0 means no
        // real tab is left to select.
        if(getSelectedIndex() == numTabs - 1 && getSelectedIndex() > 0)
            setSelectedIndex(numTabs - 2);
        
        // Only "+" remains, so a fresh tab is added if "+" is selected.
        if(numTabs == 1)
            addDefaultNewTab();
    }

    @Override
    public void removeAll() {
        int tabCount = getTabCount();
        // Stops one short so the trailing "+" tab survives.
        for (int i = 0; i < tabCount - 1; i++) {
            remove(0);
        }
        setSelectedIndex(0);
        numTabs = 1;
    }


    @Override
    protected final void processMouseEvent(java.awt.event.MouseEvent e) {
        int index = indexAtLocation(e.getX(), e.getY());

        if (index < 0) {
            super.processMouseEvent(e);
            return;
        }

        // A double-click opens the CloseableTab's editor and is not passed on to super.
        if(java.awt.event.MouseEvent.MOUSE_CLICKED == e.getID() && e.getClickCount() == 2) {
            Component comp = getTabComponentAt(index);
            if(comp instanceof CloseableTab) {
                final CloseableTab tab = CloseableTab.class.cast(comp);
                tab.setEditorVisibile(true);
            }
        } else {
            super.processMouseEvent(e);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Removing first keeps the listener from being registered twice.
        removeChangeListener(tabChangeListener);
        addChangeListener(tabChangeListener);
    }

    @Override
    public void removeNotify() {
        removeChangeListener(tabChangeListener);
        super.removeNotify();
    }

}

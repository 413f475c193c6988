/*
 * One editor tab: it wraps an EditorPanel in a scroll pane and keeps the tab's LayoutData in step
 * with what the panel shows. setLayout fills the panel from existing data, addScreen and addGroup
 * add to both panel and data, and a listener mirrors the panel's add and delete events into the
 * data. Tab renames are written to the layout name.
 */
package de.welberen.draco.tera.common.customview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.tera.common.customview.Group;
import de.welberen.draco.tera.common.customview.data.GroupData;
import de.welberen.draco.tera.common.customview.data.LayoutData;
import de.welberen.draco.tera.common.customview.data.ScreenData;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EditorTabPanel extends JPanel implements CloseableTab.TitleChangedListener {
    
    private final LookupModifiable lm;
    private final EditorPanel editorPanel;
    private LayoutData layoutData;
            
    public EditorTabPanel(LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;
        
        // The panel is created through an overridable factory before the listener is attached; the
        // scroll step is 25 pixels.
        final JScrollPane scrollPane = new JScrollPane(editorPanel = createEditorPanel(lm));
        scrollPane.getVerticalScrollBar().setUnitIncrement(25);
        add(scrollPane, BorderLayout.CENTER);

        editorPanel.addPropertyChangeListener(new ScreenListener());
    }

    protected EditorPanel createEditorPanel(LookupModifiable lm) {
        return new EditorPanel(lm);
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public LayoutData getLayoutData() {
        return layoutData;
    }

    /**
     * Must run before addScreen, addGroup or any panel add or delete event, since all of them
     * write to layoutData. Existing data is only displayed: the panel's public addScreen and
     * addGroup fire no EditorPanel.Add, so nothing is added to the data twice.
     */
    public void setLayout(LayoutData layoutData) {
        this.layoutData = layoutData;
        for (ScreenData screenData : layoutData.getScreens()) {
            final Screen screen = createScreen(lm, screenData);
            editorPanel.addScreen(screen);
        }
        for (GroupData groupData : layoutData.getGroups()) {
            final Group group = new Group(lm, groupData, true);
            editorPanel.addGroup(group);
        }
    }
    
    protected Screen createScreen(LookupModifiable lm, ScreenData screenData) {
        return new Screen(lm, screenData);
    }
    
    /**
     * Adds to the panel and records the screen's data directly, since this path fires no add
     * event.
     */
    public void addScreen(Screen screen) {
        editorPanel.addScreen(screen);
        layoutData.addScreenData(screen.getScreenData());
    }

    public void addGroup(Group group) {
        editorPanel.addGroup(group);
        layoutData.addGroupData(group.getGroupData());
    }

    @Override
    public void titleChanged(String title) {
        // A rename before any layout is set is ignored.
        if(layoutData != null) {
            layoutData.setName(title);
        }
    }

    private final class ScreenListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Pasted objects arrive as EditorPanel.Add with the object as new value, and deletions
            // as EditorPanel.Delete with it as old value. Other object types and events are
            // ignored.
            if ("EditorPanel.Add".equals(evt.getPropertyName())) {
                if (evt.getNewValue() instanceof Screen) {
                    final Screen screen = (Screen) evt.getNewValue();
                    layoutData.addScreenData(screen.getScreenData());
                } else if (evt.getNewValue() instanceof Group) {
                    final Group group = (Group) evt.getNewValue();
                    layoutData.addGroupData(group.getGroupData());
                }
            } else if ("EditorPanel.Delete".equals(evt.getPropertyName())) {
                if (evt.getOldValue() instanceof Screen) {
                    final Screen screen = (Screen) evt.getOldValue();
                    layoutData.removeScreenData(screen.getScreenData());
                } else if(evt.getOldValue() instanceof Group) {
                    final Group group = (Group) evt.getOldValue();
                    layoutData.removeGroupData(group.getGroupData());
                }
            }
        }
    }
}

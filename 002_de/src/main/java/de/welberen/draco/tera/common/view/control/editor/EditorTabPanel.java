/*
 * Tab content for one layout: an EditorPanel inside a scroll pane, with a status bar that shows
 * the editor's zoom component through a small Lookup. setLayout turns a LayoutData into draw
 * objects on the editor. The inner EditorListener writes each object later added to or deleted
 * from the editor back into that same LayoutData, which keeps the two in step. The listener is
 * attached in the constructor, dropped in removeNotify and re-attached in addNotify, so the tab
 * must have a LayoutData before the editor reports add or delete events.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.tera.common.view.control.data.ChassisUIData;
import de.welberen.draco.tera.common.view.control.data.CpuUIData;
import de.welberen.draco.tera.common.view.control.data.ExtenderUIData;
import de.welberen.draco.tera.common.view.control.data.GroupData;
import de.welberen.draco.tera.common.view.control.data.ImageUIData;
import de.welberen.draco.tera.common.view.control.data.LayoutData;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.common.view.control.editor.chassis.Chassis;
import de.welberen.draco.tera.common.view.control.editor.cpu.Cpu;
import de.welberen.draco.tera.common.view.control.editor.extender.Extender;
import de.welberen.draco.tera.common.view.control.editor.misc.Group;
import de.welberen.draco.tera.common.view.control.editor.misc.Image;
import de.welberen.draco.tera.common.view.control.editor.screen.Screen;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class EditorTabPanel extends JPanel implements CloseableTab.TitleChangedListener {

    private static final System.Logger LOG = System.getLogger(EditorTabPanel.class.getName());

    private final LookupModifiable lm;

    /**
     * Created through createEditorPanel during construction, so an override runs before subclass
     * fields are initialised.
     */
    private final EditorPanel editorPanel;

    private LayoutData layoutData;

    /**
     * Backs the lookup handed to the status bar; the zoom component provider is its only entry.
     */
    private final InstanceContent instanceContent;
   
    /**
     * Null while detached; addNotify uses that to avoid attaching a second listener.
     */
    private EditorListener editorListener;

    public EditorTabPanel(LookupModifiable lm) {
         super(new BorderLayout());
        this.lm = lm;

        final DefaultScrollPane scrollPane = new DefaultScrollPane(editorPanel = createEditorPanel(lm));
        add(scrollPane, BorderLayout.CENTER);

        instanceContent = new InstanceContent();
        final Lookup lkp = new AbstractLookup(instanceContent);
        add(new StatusBar(lkp), BorderLayout.SOUTH);

        final StatusBar.ComponentProvider cp = new StatusBar.ComponentProvider(editorPanel.getZoomComponent(), null, StatusBar.Position.RIGHT);
        instanceContent.add(cp);
        
        editorPanel.addPropertyChangeListener(editorListener = new EditorListener());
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
     * Overloads JPanel.setLayout with a LayoutData parameter and does not change the Swing layout
     * manager. It stores the layout for later renames and edits, then adds one draw object per
     * data entry.
     */
    public void setLayout(LayoutData layoutData) {
        this.layoutData = layoutData;
        final List<Chassis> chassiss = new ArrayList<>();
        // Chassis are built first and kept in a list so that the extenders below can be docked
        // into them.
        for (ChassisUIData chassisUIData : layoutData.getChassisUIs()) {
            final Chassis chassis = new Chassis(chassisUIData, true);
            chassiss.add(chassis);
            editorPanel.addDrawObject(chassis);
        }
        for (ExtenderUIData extenderUIData : layoutData.getExtenderUIs()) {
            final Extender extender = new Extender(lm, extenderUIData, true);
            // A chassis id of 0 or less means the extender stands alone. Otherwise it is docked at
            // its slot in each chassis whose id matches; for example, an extender with chassis id
            // 3 and slot 2 goes into slot 2 of chassis 3.
            if (extender.getData().getChassisId() > 0) {
                for (Chassis chassis : chassiss) {
                    if (chassis.getData().getId() == extender.getData().getChassisId()) {
                        chassis.dockObject(extender.getData().getSlot(), extender);
                    }
                }
            }
            // Docked or not, the extender is also added to the editor as its own draw object.
            editorPanel.addDrawObject(extender);
        }
        for (ScreenData screenData : layoutData.getScreens()) {
            final Screen screen = new Screen(lm, screenData);
            editorPanel.addDrawObject(screen);
        }
        for (CpuUIData cpuData : layoutData.getCpuUIs()) {
            final Cpu cpu = new Cpu(lm, cpuData, true);
            editorPanel.addDrawObject(cpu);
        }
        for (GroupData groupData : layoutData.getGroups()) {
            final Group group = new Group(lm, groupData, true);
            editorPanel.addDrawObject(group);
        }
        for (ImageUIData imageData : layoutData.getImages()) {
            final Image image = new Image(lm, imageData, true);
            editorPanel.addDrawObject(image);
        }
        // Leaves nothing selected once loading is done.
        editorPanel.deselectAll();
    }

    @Override
    public void titleChanged(String title) {
        // A tab that is not yet bound to a layout ignores renames.
        if (layoutData != null) {
            layoutData.setName(title);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Skips attaching while the constructor's listener is still in place, which is the case on
        // first display.
        if (editorListener == null) {
            editorPanel.addPropertyChangeListener(editorListener = new EditorListener());
        }
    }

    /**
     * The listener is detached so the editor panel stops updating layoutData while the tab is
     * removed; addNotify attaches it again.
     */
    @Override
    public void removeNotify() {
        if (editorListener != null) {
            editorPanel.removePropertyChangeListener(editorListener);
            editorListener = null;
        }
        super.removeNotify(); 
    }
    
    private final class EditorListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Add events carry the new object in newValue, and delete events carry it in oldValue.
            // Each branch passes that object's data to the matching add or remove method of
            // layoutData, and objects of any other type are ignored.
            if ("BasicEditorPanel.Add".equals(evt.getPropertyName())) {
                if (evt.getNewValue() instanceof Screen) {
                    final Screen screen = (Screen) evt.getNewValue();
                    layoutData.addScreenData(screen.getData());
                } else if (evt.getNewValue() instanceof Cpu) {
                    final Cpu cpu = (Cpu) evt.getNewValue();
                    layoutData.addCpuUIData(cpu.getData());
                } else if (evt.getNewValue() instanceof Chassis) {
                    final Chassis chassis = (Chassis) evt.getNewValue();
                    layoutData.addChassisUIData(chassis.getData());
                } else if (evt.getNewValue() instanceof Extender) {
                    final Extender extender = (Extender) evt.getNewValue();
                    layoutData.addExtenderUIData(extender.getData());
                } else if (evt.getNewValue() instanceof Group) {
                    final Group group = (Group) evt.getNewValue();
                    layoutData.addGroupData(group.getData());
                } else if (evt.getNewValue() instanceof Image) {
                    final Image image = (Image) evt.getNewValue();
                    layoutData.addImageData(image.getData());
                }
            } else if ("BasicEditorPanel.Delete".equals(evt.getPropertyName())) {
                if (evt.getOldValue() instanceof Screen) {
                    final Screen screen = (Screen) evt.getOldValue();
                    layoutData.removeScreenData(screen.getData());
                } else if (evt.getOldValue() instanceof Cpu) {
                    final Cpu cpu = (Cpu) evt.getOldValue();
                    layoutData.removeCpuUIData(cpu.getData());
                } else if (evt.getOldValue() instanceof Chassis) {
                    final Chassis chassis = (Chassis) evt.getOldValue();
                    layoutData.removeChassisUIData(chassis.getData());
                } else if (evt.getOldValue() instanceof Extender) {
                    final Extender extender = (Extender) evt.getOldValue();
                    layoutData.removeExtenderUIData(extender.getData());
                } else if (evt.getOldValue() instanceof Group) {
                    final Group group = (Group) evt.getOldValue();
                    layoutData.removeGroupData(group.getData());
                } else if (evt.getOldValue() instanceof Image) {
                    final Image image = (Image) evt.getOldValue();
                    layoutData.removeImageData(image.getData());

                }
            }
        }
    }
}

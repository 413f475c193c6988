/*
 * Hosts an editor canvas in a scroll pane with a status bar underneath, and keeps a LayoutData in
 * step with what is drawn. setLayout stores the layout and turns each of its chassis, extender,
 * screen, CPU, group and image entries into draw objects on the editor, docking extenders into
 * their chassis. After that, an inner listener on the editor turns "BasicEditorPanel.Add" and
 * "BasicEditorPanel.Delete" events into matching add and remove calls on the same LayoutData. A
 * tab title change renames it. The listener is attached in the constructor, removed in
 * removeNotify and attached again in addNotify.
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
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class EditorTabPanel extends JPanel implements CloseableTab.TitleChangedListener {

    private final static Logger LOG = Logger.getLogger(EditorTabPanel.class.getName());
    private final LookupModifiable lm;
    private final EditorPanel editorPanel;
    /**
     * Null until setLayout runs; titleChanged skips its update while it is null, and
     * EditorListener expects it to be set.
     */
    private LayoutData layoutData;
    private final InstanceContent instanceContent;
    private EditorListener editorListener;

    public EditorTabPanel(LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;
        // The editor field is assigned inside this expression, so it is set before the status bar
        // and listener code below use it.
        final DefaultScrollPane scrollPane = new DefaultScrollPane(editorPanel = createEditorPanel(lm));

        add(scrollPane, BorderLayout.CENTER);

        instanceContent = new InstanceContent();
        Lookup lkp = new AbstractLookup(instanceContent);
        add(new StatusBar(lkp), BorderLayout.SOUTH);

        // Publishes the editor's zoom control through the status bar's lookup, placed on its right
        // side.
        StatusBar.ComponentProvider cp = new StatusBar.ComponentProvider(editorPanel.getZoomComponent(), null, StatusBar.Position.RIGHT);
        instanceContent.add(cp);

        // Attached here so editor changes reach the layout from the start; addNotify finds the
        // field already set and adds no second listener on first display.
        editorPanel.addPropertyChangeListener(editorListener = new EditorListener());
    }

    /**
     * Factory hook a subclass may override to supply its own EditorPanel; it is called from the
     * constructor, so an override runs before the subclass's own field initializers.
     */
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
     * An overload taking LayoutData, not Container.setLayout(LayoutManager). It adds draw objects
     * for the layout's entries without removing any already on the editor, then clears the
     * selection.
     */
    public void setLayout(LayoutData layoutData) {
        this.layoutData = layoutData;

        // Chassis are built first and kept in this list so each extender below can look up the
        // chassis it belongs to.
        final List<Chassis> chassiss = new ArrayList<>();
        for (ChassisUIData chassisUIData : layoutData.getChassisUIs()) {
            Chassis chassis = new Chassis(chassisUIData, true);
            chassiss.add(chassis);
            editorPanel.addDrawObject(chassis);
        }
        for (ExtenderUIData extenderUIData : layoutData.getExtenderUIs()) {
            Extender extender = new Extender(lm, extenderUIData, true);
            // A chassis id above zero means docked: the extender is docked at its slot in every
            // chassis whose id matches. Example: chassis id 3 and slot 2 docks it at slot 2 of
            // chassis 3, while id 0 skips the search. Either way the extender is also added to the
            // editor as its own draw object.
            if (extender.getData().getChassisId() > 0) {
                for (Chassis chassis : chassiss) {
                    if (chassis.getData().getId() == extender.getData().getChassisId()) {
                        chassis.dockObject(extender.getData().getSlot(), extender);
                    }
                }
            }
            editorPanel.addDrawObject(extender);
        }
        for (ScreenData screenData : layoutData.getScreens()) {
            Screen screen = new Screen(lm, screenData);
            editorPanel.addDrawObject(screen);
        }
        for (CpuUIData cpuData : layoutData.getCpuUIs()) {
            Cpu cpu = new Cpu(lm, cpuData, true);
            editorPanel.addDrawObject(cpu);
        }
        for (GroupData groupData: layoutData.getGroups()) {
            Group group = new Group(lm, groupData, true);
            editorPanel.addDrawObject(group);
        }
        for (ImageUIData imageData : layoutData.getImages()) {
            Image image = new Image(lm, imageData, true);
            editorPanel.addDrawObject(image);
        }
        editorPanel.deselectAll();
    }

    /**
     * Copies the tab's new title into the layout name; before setLayout there is no layout and the
     * title is not kept.
     */
    @Override
    public void titleChanged(String title) {
        if (layoutData != null) {
            layoutData.setName(title);
        }
    }

    /**
     * Attaches a fresh listener after removeNotify dropped the old one; the null check prevents a
     * second listener while the constructor's one is still attached.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        if (editorListener == null) {
            editorPanel.addPropertyChangeListener(editorListener = new EditorListener());
        }
    }

    /**
     * The listener is detached, so no editor event can write into the layout while the tab is
     * removed. The field is set to null, so a second call skips detaching. addNotify re-adds the
     * listener.
     */
    @Override
    public void removeNotify() {
        if (editorListener != null) {
            editorPanel.removePropertyChangeListener(editorListener);
            editorListener = null;
        }
        super.removeNotify();
    }

    /**
     * Mirrors editor changes into layoutData by type. Added objects arrive as the event's new
     * value and deleted ones as its old value, and each object's getData() result goes to the
     * matching add or remove method. Other property names and other object types leave the layout
     * unchanged.
     */
    private final class EditorListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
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

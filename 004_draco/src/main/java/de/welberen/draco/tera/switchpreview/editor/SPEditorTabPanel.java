/*
 * Hosts a switch-preview layout editor in a scroll pane, with a status bar below and a CPU table
 * on the right, and keeps one LayoutData in step with what the editor shows. setLayout fills the
 * editor from a LayoutData and resolves its CPU ids through the TeraConfigDataModel found in the
 * lookup. After that, the add methods, setCpuDatas and the EditorListener write changes back into
 * that same LayoutData. setLayout must therefore run before any of them, since they dereference
 * layoutData. The listener is registered in the constructor, removed in removeNotify and
 * registered again in addNotify.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.CloseableTab;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.designer.DefaultScrollPane;
import de.welberen.draco.tera.common.view.control.data.GroupData;
import de.welberen.draco.tera.common.view.control.data.ImageUIData;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.common.view.control.editor.misc.Group;
import de.welberen.draco.tera.common.view.control.editor.misc.Image;
import de.welberen.draco.tera.common.view.control.editor.screen.Screen;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.switchpreview.LayoutData;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class SPEditorTabPanel extends JPanel implements CloseableTab.TitleChangedListener {

    private static final Logger LOG = Logger.getLogger(SPEditorTabPanel.class.getName());

    /**
     * Passed to every draw object created here and searched for the TeraConfigDataModel.
     */
    private final LookupModifiable lm;
    private final SPEditorPanel editorPanel;

    /**
     * Null until setLayout; every add, delete, CPU and title change mutates this object.
     */
    private LayoutData layoutData;

    /**
     * Backs the status bar's lookup; the ComponentProvider added to it puts the editor's zoom
     * control on the right of the bar.
     */
    private final InstanceContent instanceContent;
    /**
     * Null while detached, so addNotify and removeNotify can tell whether a registration exists
     * and never register twice.
     */
    private EditorListener editorListener;

    /**
     * The resolved CPUs; this same list instance is handed to the table model.
     */
    private final List<CpuData> cpus = new ArrayList<>();
    private final CpuDataTableModel tableModel;

    public SPEditorTabPanel(final LookupModifiable lm) {
        super(new BorderLayout());
        this.lm = lm;
        // editorPanel is assigned inside the expression through the overridable factory. The
        // factory runs during this constructor, so an override cannot rely on its own subclass
        // fields yet.
        final DefaultScrollPane scrollPane = new DefaultScrollPane(editorPanel = createEditorPanel(lm));
        add(scrollPane, BorderLayout.CENTER);
        instanceContent = new InstanceContent();
        final Lookup lkp = new AbstractLookup(instanceContent);
        add(new StatusBar(lkp), BorderLayout.SOUTH);

        StatusBar.ComponentProvider cp = new StatusBar.ComponentProvider(editorPanel.getZoomComponent(), null, StatusBar.Position.RIGHT);
        instanceContent.add(cp);
        editorPanel.addPropertyChangeListener(editorListener = new EditorListener());

        // The model may be null if the lookup holds none; it is passed to the table model as is.
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        tableModel = new CpuDataTableModel(model);
        final CpuDataTablePanel tablePanel = new CpuDataTablePanel(tableModel);
        add(tablePanel, BorderLayout.EAST);
    }

    protected SPEditorPanel createEditorPanel(LookupModifiable lm) {
        return new SPEditorPanel(lm);
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    public LayoutData getLayoutData() {
        return layoutData;
    }

    /**
     * Adds draw objects for the layout's screens, groups and images without removing objects
     * already in the editor, then refreshes the CPU table.
     */
    public void setLayout(LayoutData layoutData) {
        this.layoutData = layoutData;
        // jetzt alle neuen Objekte erzeugen
        int zIndex = 0;
        for (ScreenData screenData : layoutData.getScreens()) {
            SPScreen screen = new SPScreen(lm, screenData);
            if (screen.getZIndex() == 0) {
                screen.setZIndex(zIndex++);
            }
            editorPanel.addDrawObject(screen);
        }
        for (GroupData groupData : layoutData.getGroups()) {
            Group group = new Group(lm, groupData, true);
            if (group.getZIndex() == 0) {
                group.setZIndex(zIndex++);
            }
            editorPanel.addDrawObject(group);
        }
        // Images keep whatever z-index their data holds.
        for (ImageUIData imageData : layoutData.getImages()) {
            Image image = new Image(lm, imageData, true);
            editorPanel.addDrawObject(image);
        }

        final TeraConfigDataModel model = getLookupModifiable().getLookup().lookup(TeraConfigDataModel.class);
        // Without a model, the previous CPU list and table stay unchanged.
        if (model != null) {
            cpus.clear();
            // Ids that resolve to no CpuData are left out of the table but stay in the layout's id
            // list.
            for (int cpuId : layoutData.getCpus()) {
                final CpuData cpuData = model.getConfigDataManager().getCpuData4ID(cpuId);
                if (cpuData != null) {
                    cpus.add(cpuData);
                }
            }
            tableModel.setDataCollection(cpus);
        }
        editorPanel.deselectAll();
    }

    public void addScreen(Screen screen) {
        editorPanel.addDrawObject(screen);
        layoutData.addScreenData(screen.getData());
    }

    public void addGroup(Group group) {
        editorPanel.addDrawObject(group);
        layoutData.addGroupData(group.getData());
    }

    public void addImage(Image image) {
        editorPanel.addDrawObject(image);
        layoutData.addImageData(image.getData());
    }

    /**
     * A read-only view of the live list, so it reflects later replacements.
     */
    public Collection<CpuData> getCpuDatas() {
        return Collections.unmodifiableCollection(cpus);
    }

    /**
     * Replaces the layout's CPU ids with those of the given CPUs, sorted by id. Example: current
     * [7], argument {9, 3}: id 7 is removed, the list becomes [3, 9], and ids 3 then 9 are added.
     */
    public void setCpuDatas(Collection<CpuData> cpus) {
        // remove the ids of the current cpus from the layout
        for (CpuData cpuData : this.cpus) {
            getLayoutData().removeCpuId(cpuData.getId());
        }
        // now replace the list
        this.cpus.clear();
        this.cpus.addAll(cpus);

        Collections.sort(this.cpus, new Comparator<CpuData>() {
            @Override
            public int compare(CpuData c1, CpuData c2) {
                // Ascending by id; equal ids compare as 0, so duplicates are both kept.
                return c1.getId() == c2.getId() ? 0 : c1.getId() < c2.getId() ? -1 : 1;
            }
        });

        for (CpuData cpuData : this.cpus) {
            getLayoutData().addCpuId(cpuData.getId());
        }
        tableModel.setDataCollection(this.cpus);
    }

    /**
     * Title edits made before setLayout are not stored anywhere.
     */
    @Override
    public void titleChanged(String title) {
        if (layoutData != null) {
            layoutData.setName(title);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        if (editorListener == null) {
            editorPanel.addPropertyChangeListener(editorListener = new EditorListener());
        }
    }

    @Override
    public void removeNotify() {
        if (editorListener != null) {
            editorPanel.removePropertyChangeListener(editorListener);
            editorListener = null;
        }
        super.removeNotify();
    }

    /**
     * Mirrors editor add and delete events into layoutData. Add events carry the object as the new
     * value, and delete events carry it as the old value. Other property names and other object
     * types are ignored.
     */
    private final class EditorListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("BasicEditorPanel.Add".equals(evt.getPropertyName())) {
                // add
                if (evt.getNewValue() instanceof Screen) {
                    Screen screen = (Screen) evt.getNewValue();
                    layoutData.addScreenData(screen.getData());
                } else if (evt.getNewValue() instanceof Group) {
                    Group group = (Group) evt.getNewValue();
                    layoutData.addGroupData(group.getData());
                } else if (evt.getNewValue() instanceof Image) {
                    Image image = (Image) evt.getNewValue();
                    layoutData.addImageData(image.getData());
                }
            } else if ("BasicEditorPanel.Delete".equals(evt.getPropertyName())) {
                // delete
                if (evt.getOldValue() instanceof Screen) {
                    Screen screen = (Screen) evt.getOldValue();
                    layoutData.removeScreenData(screen.getData());
                } else if (evt.getOldValue() instanceof Group) {
                    Group group = (Group) evt.getOldValue();
                    layoutData.removeGroupData(group.getData());
                } else if (evt.getOldValue() instanceof Image) {
                    Image image = (Image) evt.getOldValue();
                    layoutData.removeImageData(image.getData());
                }
            }
        }
    }

}

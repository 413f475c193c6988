/*
 * Swing panel that paints the groups and screen tiles of a LayoutData at absolute positions and
 * lets the user reassign a console's CPU in place. A double click on a tile's CPU row opens a
 * combo box editor over that row, listing assignable CPUs. When the editor closes through a
 * selection, focus loss or a later single click, hideEditor either disconnects the console or
 * opens a popup menu of the access modes the current user may use. selectedScreen carries the
 * clicked tile from the mouse handler into hideEditor and showPopupMenu and is cleared only after
 * both have used it. Model property changes trigger a repaint on the event thread.
 */
package de.welberen.draco.tera.common.customview;

import de.welberen.draco.common.combobox.AdaptableComboBox;
import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.list.renderer.ValueTransformerListCellRenderer;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.tera.common.customview.data.GroupData;
import de.welberen.draco.tera.common.customview.data.LayoutData;
import de.welberen.draco.tera.common.customview.data.ScreenData;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.DisconnectCpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.matrix.action.FullAccessAction;
import de.welberen.draco.tera.common.matrix.action.PrivateModeAction;
import de.welberen.draco.tera.common.matrix.action.VideoAccessAction;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class ScreenView extends JPanel {

    /**
     * Separator handed to the id/name transformer that labels the editor entries.
     */
    private static final String DELIM = "   ";
    
    private final LookupModifiable lm;
    private LayoutData layoutData;
    /**
     * Copy-on-write lists, so painting and hit-testing iterate a stable snapshot while update
     * rebuilds them.
     */
    private final List<ScreenPanel> screens = new CopyOnWriteArrayList<>();
    private final List<Group> groups = new CopyOnWriteArrayList<>();
    private final EventListenerList listenerList = new EventListenerList();
    private final AdaptableComboBox editor = new AdaptableComboBox();
    private final AssignableCpusModelProvider modelProvider;
    private ScreenPanel selectedScreen;

    public ScreenView(final LookupModifiable lm) {
        this.lm = lm; 
        // Reduces each entry kind the editor can hold to a CpuData before formatting, so a console
        // shows its connected CPU and a state wrapper shows its wrapped CPU; null is formatted
        // too, and any other value is returned unchanged.
        ObjectTransformer transformer = new DataObject.IdNameObjectTransformer(5, DELIM, " ") {
            @Override
            public Object transform(Object value) {
                if (value instanceof ConsoleData) {
                    return super.transform(((ConsoleData) ConsoleData.class.cast(value)).getCpuData());
                } else if (value instanceof CpuDataStateWrapper) {
                    return super.transform(((CpuDataStateWrapper) value).getCpuData());
                } else if (value instanceof CpuData) {
                    return super.transform(value);
                } else if (value == null) {
                    return super.transform(null);
                }
                return value;
            }
        };
        // The same transformer goes to the model provider and, below, to the editor's renderer.
        modelProvider = new AssignableCpusModelProvider(lm, transformer);
        
        setOpaque(true);
        setBackground(java.awt.Color.WHITE);
        // Null layout: the editor is placed by hand with setBounds, and tiles are painted rather
        // than added as components.
        setLayout(null);

        editor.setVisible(false);
        editor.setRenderer(new ValueTransformerListCellRenderer(transformer));
        editor.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
        
        // Both closing paths lead into hideEditor, which applies the selection; because it clears
        // selectedScreen, a second call only hides the editor.
        editor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                hideEditor();
            }
        });
        editor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                hideEditor();
            }
        });
        
        add(editor);


        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // Only these name, id, status and CPU properties trigger a repaint; events arriving on
            // another thread are forwarded to the event dispatch thread with invokeLater.
            model.addPropertyChangeListener(
                Arrays.asList("ExtenderData.Name", "ExtenderData.ID", "ExtenderData.Status",
                "ConsoleData.Name", "ConsoleData.ID", "ConsoleData.Status", "ConsoleData.CPU",
                "CpuData.Name", "CpuData.ID", "CpuData.Status"),
                new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    if (SwingUtilities.isEventDispatchThread()) {
                        repaint();
                    } else {
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                repaint();
                            }
                        });
                    }
                }});
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Each tile with a console whose CPU row contains the point is selected in turn,
                // so with overlapping tiles the last one in the list keeps the editor. A single
                // click while the editor is open closes it and applies its current selection.
                if (e.getClickCount() == 2) {
                    for (ScreenPanel screen : screens) {
                        if (screen.getConsoleData() != null && screen.getCpuBounds().contains(e.getPoint())) {
                            selectedScreen = screen;
                            setEditorVisible(screen);
                        }
                    }
                } else if (editor.isVisible()) {
                    hideEditor();
                }
            }
        });
    }
    
    private void setEditorVisible(ScreenPanel screen) {
        editor.setBounds(screen.getCpuBounds());
        // Offers the CPUs assignable to the tile's console for full access.
        editor.setModel(modelProvider.getModel(screen.getConsoleData(), CpuDataStateWrapper.Access.FULL));
        editor.setVisible(true);
        editor.requestFocus();
        // showPopup is queued with invokeLater so it runs after the pending show and focus request
        // are handled.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                editor.showPopup();
            }
        });
    }
    
    /**
     * A wrapper without a CPU disconnects the console's current CPU; a wrapper with a CPU opens
     * the access menu at the editor's top-left corner. Any other selection, including none, only
     * closes the editor.
     */
    private void hideEditor() {
        Object newValue = editor.getSelectedItem();
        if (selectedScreen != null && newValue instanceof CpuDataStateWrapper) {
            CpuDataStateWrapper cdsw = (CpuDataStateWrapper) newValue;
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            if (cdsw.getCpuData() == null) {
                ExtendedSwitchUtility.disconnect(model, selectedScreen.getConsoleData().getCpuData(), new DisconnectCpuDataStateWrapper(), true);
            } else {
                showPopupMenu(editor.getBounds().x, editor.getBounds().y, cdsw.getCpuData());
            }
        }
        editor.setVisible(false);
        selectedScreen = null;
    }
    
    /**
     * layoutData must be non-null; update rebuilds the tile and group lists without repainting.
     */
    public void setData(LayoutData layoutData) {
        this.layoutData = layoutData;
        update();
    }
    
    public void setDetailsVisible(boolean detailsVisible) {
        synchronized (screens) {
            for (ScreenPanel screen : screens) {
                screen.setDetailsVisible(detailsVisible);
            }
        }
        repaint();
    }
    
    /**
     * Replaces all tiles and groups with new objects; each new ScreenPanel registers a fresh
     * listener on its console in setData.
     */
    private void update() {
        screens.clear();
        for(ScreenData screenData : layoutData.getScreens()) {
            final ScreenPanel screen = new ScreenPanel(lm);
            screen.setData(screenData);
            screens.add(screen);
        }
        
        groups.clear();
        for (GroupData groupData : layoutData.getGroups()) {
            final Group group = new Group(lm, groupData, false);
            groups.add(group);
        }
    }

    /**
     * The smallest size covering every tile and group, taken from the largest right and bottom
     * edges. A tile at x 10 with width 200 and nothing further right gives a width of 210; an
     * empty layout gives 0 by 0.
     */
    @Override
    public Dimension getPreferredSize() {
        double x2 = 0;
        double y2 = 0;

        for (ScreenPanel screen : screens) {
            final int tempX2 = screen.getX() +  screen.getWidth();
            final int tempY2 = screen.getY() +  screen.getHeight();
            if (x2 < tempX2) {
                x2 = tempX2;
            }
            if (y2 < tempY2) {
                y2 = tempY2;
            }
        }

        for (Group group : groups) {
            final double tempX2 = group.getX() + group.getWidth();
            final double tempY2 = group.getY() + group.getHeight();
            if (x2 < tempX2) {
                x2 = tempX2;
            }
            if (y2 < tempY2) {
                y2 = tempY2;
            }
        }

        return new Dimension((int) x2, (int) y2);
    }
    
    public void addChangeListener(final ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(final ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);

        // Groups are painted first so screen tiles appear on top of them.
        for (Group group : groups) {
            group.draw(g);
        }

        for (ScreenPanel screen : screens) {
            screen.draw(g);
        }
    }

    /**
     * The listener array alternates class keys and listeners, so the instanceof test picks out the
     * listeners; one ChangeEvent is created lazily and shared by all of them.
     */
    protected void fireStateChanged() {
        ChangeEvent e = null;
        for (Object listener : listenerList.getListenerList()) {
            if (listener instanceof ChangeListener) {
                if (e == null) {
                    e = new ChangeEvent(this);
                }
                ((ChangeListener) listener).stateChanged(e);
            }
        }
    }

    /**
     * Builds one menu action for each access mode that ExtendedSwitchUtility allows for this
     * console, CPU and the user stored under userObject, and shows no menu when none is allowed. A
     * virtual console takes the place of the physical one when present. Requires selectedScreen to
     * be set, which hideEditor ensures by calling this before clearing it.
     */
    private void showPopupMenu(final int x, final int y, CpuData cpuData) {
        final JPopupMenu popupMenu = new JPopupMenu();
        ConsoleData consoleData = selectedScreen.getConsoleData();
        if (consoleData.getConsoleDataVirtual() != null) {
            consoleData = consoleData.getConsoleDataVirtual();
        }
        
        final PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
        UserData userData = null;
        if (null != propertyFeature) {
            userData = propertyFeature.getValue("userObject", UserData.class); // NOI18N
        }
        
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

        final boolean allowFullAccess = ExtendedSwitchUtility.isFullAccessAllowed(model, consoleData, cpuData, userData);
        final boolean allowVideoAccess = ExtendedSwitchUtility.isVideoAccessAllowed(model, consoleData, cpuData, userData, null);
        final boolean allowPrivateMode = ExtendedSwitchUtility.isPrivateModeAllowed(model, consoleData, cpuData, userData);

        if (!allowFullAccess && !allowVideoAccess && !allowPrivateMode) {
            return;
        }

        if (allowFullAccess) {
            popupMenu.add(new FullAccessAction(lm, consoleData, cpuData));
        }
        if (allowVideoAccess) {
            popupMenu.add(new VideoAccessAction(lm, consoleData, cpuData));
        }
        
        if (allowPrivateMode) {
            final PrivateModeAction privateModeAction = new PrivateModeAction(lm, consoleData, cpuData);
            popupMenu.add(privateModeAction);
        }
        
        final Dimension size = popupMenu.getPreferredSize();
        // When both coordinates are negative the menu opens above the point, raised by its own
        // preferred height plus 5; otherwise it opens 5 px below and to the right of it.
        if (x < 0 && y < 0) {
            popupMenu.show(this, x + 5, y - size.height - 5);
        } else {
            popupMenu.show(this, x + 5, y + 5);
        }
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
               
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Repaints once the menu closes so the tiles show any switch made through it.
                repaint();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                
            }
        });
    }
}

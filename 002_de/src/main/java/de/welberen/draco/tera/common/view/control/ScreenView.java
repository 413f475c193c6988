/*
 * Builds draw objects (screens, CPUs, chassis, extenders, groups, images) from a LayoutData and
 * paints them scaled by the current zoom. A mouse release selects the objects under the pointer
 * together with the devices and extenders wired to them. On a screen's CPU area it opens a
 * filterable combo box, and closing it either disconnects the console or offers access modes for
 * the chosen CPU. The drawObjects list is sorted by z-index and is read by painting, hit testing
 * and popups. The scale field links mouse coordinates, painting, editor placement and viewport
 * centering, and setData must be called before anything is shown.
 */
package de.welberen.draco.tera.common.view.control;

import de.welberen.draco.common.data.DataObject;
import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.feature.Zoomable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.transform.ObjectTransformer;
import de.welberen.draco.common.combobox.filter.FilterableComboBox;
import de.welberen.draco.common.ui.component.ScrollAdapter;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.ZoomComponent;
import de.welberen.draco.components.designer.AbstractDrawObject;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.tera.common.extendedswitch.CpuDataStateWrapper;
import de.welberen.draco.tera.common.extendedswitch.ExtendedSwitchUtility;
import de.welberen.draco.tera.common.matrix.action.FullAccessAction;
import de.welberen.draco.tera.common.matrix.action.PrivateModeAction;
import de.welberen.draco.tera.common.matrix.action.VideoAccessAction;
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
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.AbstractData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.ExtendedSwitchingUtility;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * View that draws the screens, CPUs, chassis, extenders, groups and images
 * of a layout and lets the user select them and switch CPUs on screens.
 */
public class ScreenView extends JPanel implements Zoomable, AWTEventListener {

    /**
     * Property fired after every mouse release with the chosen screen, CPU or extender as new
     * value; the new value is null when none of these was hit.
     */
    public static final String PROPERTY_SELECTED = "ScreenView.selected";
    /**
     * Separator passed to the id/name transformer used for the editor's item texts.
     */
    private static final String DELIM = "   ";
    /**
     * Lookup used to find the switch and config models and the user property, and to hold the
     * status bar provider.
     */
    private final LookupModifiable lm;
    /**
     * Source of the draw objects; null until setData and again after removeNotify.
     */
    private LayoutData layoutData;
    //a collection for all drawable objects (screens, CPUs, Chassis, extenders, ...)
    private final List<DrawObject> drawObjects = new CopyOnWriteArrayList<>();
    /**
     * Holds the ChangeListeners notified by fireStateChanged.
     */
    private final EventListenerList listenerList = new EventListenerList();
    /**
     * Combo box placed over a screen's CPU area while the user picks a CPU; hidden otherwise.
     */
    private FilterableComboBox editor;
    private AssignableCpusModelProvider modelProvider;
    /**
     * Screen whose editor is open; set on a click into its CPU area and cleared by hideEditor.
     */
    private ScreenPanel selectedScreen;
    /**
     * Editor selection at the moment it opened, compared in hideEditor to tell whether the user
     * changed the CPU.
     */
    private Object oldValue;
    /**
     * Zoom factor, 1 meaning 100 percent; painting multiplies by it and mouse coordinates are
     * divided by it.
     */
    private double scale = 1d;
    /**
     * Editor font size at 100 percent, the base from which the font is rescaled for each zoom.
     */
    private float editorDefaultFontSize;
    /**
     * Set when the editor's popup closes, so the next action event on the combo box commits and
     * hides the editor.
     */
    private boolean willBecomeInvisble = false;
    private ZoomComponent zoomComponent;
    /**
     * Status bar entry carrying the zoom component; it is in the lookup only while this view is
     * shown.
     */
    private final StatusBar.ComponentProvider cp;
    private ScrollAdapter scrollAdapter;
    private AffineTransform at;
    /**
     * Viewport position captured on the first centering call and reused for later zoom steps until
     * the scale returns to 1.
     */
    private Point viewPortPos = null;
    @SuppressWarnings("FieldCanBeLocal")
    private PropertyChangeListener zoomListener = null;
    /**
     * Extra objects highlighted together with the clicked one; rebuilt on every mouse release.
     */
    private final List<DrawObject> associatedDrawObjects = new CopyOnWriteArrayList<>();

    /**
     * The constructor.
     *
     * @param data the lookup used to access the models and the status bar
     */
    public ScreenView(final LookupModifiable data) {
        lm = data;
        // Must run before the status bar provider is created, because the provider wraps the zoom
        // component built here.
        initZoom();

        cp = new StatusBar.ComponentProvider(zoomComponent, null, StatusBar.Position.RIGHT);
        // Registered at once; the component listener below adds it again when the view is shown
        // and removes it when hidden.
        data.replaceLookupItem(cp);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                data.replaceLookupItem(cp);
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                data.removeLookupItem(cp);
            }
        });


        // Creates the editor and the transformer that the mouse handler below relies on.
        initComponent();

        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
            // Only name, id, status and console-to-CPU changes trigger a repaint, since these are
            // the values the draw objects display.
            model.addPropertyChangeListener(Arrays.asList("ExtenderData.Name", "ExtenderData.ID",
                    "ExtenderData.Status", "ConsoleData.Name", "ConsoleData.ID",
                    "ConsoleData.Status", "ConsoleData.CPU", "CpuData.Name",
                    "CpuData.ID", "CpuData.Status"), evt -> {
                // Model events may come from other threads, so the repaint is moved to the event
                // dispatch thread when needed.
                if (SwingUtilities.isEventDispatchThread()) {
                    repaint();
                } else {
                    SwingUtilities.invokeLater(this::repaint);
                }
            });
        }

        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Some platforms report the popup trigger on press and others on release, so both
                // handlers check it.
                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Converts to unscaled layout coordinates, e.g. a click at (300, 100) with scale 2
                // becomes (150, 50).
                int xLocationWithoutZoom = (int) (e.getX() * (1d / scale));
                int yLocationWithoutZoom = (int) (e.getY() * (1d / scale));
                // A new click first commits and closes an open editor.
                if (editor.isVisible()) {
                    hideEditor();
                }

                associatedDrawObjects.clear();
                DrawObject selectedDrawObject = null;
                for (DrawObject drawObject : drawObjects) {
                    if (drawObject instanceof ScreenPanel) {
                        ScreenPanel screen = (ScreenPanel) drawObject;
                        // Only screens that have console data can open the editor; if CPU areas
                        // overlap, the last matching screen in z-order ends up as selectedScreen.
                        if (screen.getConsoleData() != null) {
                            if (screen.getCpuBounds().contains(new Point(xLocationWithoutZoom, yLocationWithoutZoom))) {
                                selectedScreen = screen;
                                setEditorVisible(screen);
                            }
                        }
                    }

                    // Screens and CPUs under the pointer select themselves and their extenders,
                    // and extenders select their screen or CPU plus that device's extenders.
                    // Chassis, groups and images under the pointer keep their current selection
                    // flag. Because the list is in z-order, the hit with the highest z-index
                    // becomes selectedDrawObject.
                    if (drawObject.contains(xLocationWithoutZoom, yLocationWithoutZoom)) {
                        if (drawObject instanceof ScreenPanel || drawObject instanceof Cpu) {
                            drawObject.setSelected(true);
                            selectedDrawObject = drawObject;
                            addAssociatedExtenderToSelectionList(drawObject);
                        } else if (drawObject instanceof Extender) {
                            drawObject.setSelected(true);
                            selectedDrawObject = drawObject;

                            final DrawObject associatedDevice = addAssociatedDeviceToSelectionList((Extender) drawObject);
                            if (associatedDevice != null) {
                                addAssociatedExtenderToSelectionList(associatedDevice);
                            }
                        }
                    } else {
                        // Objects outside the pointer are cleared here, which can also clear
                        // objects that were collected as associated.
                        drawObject.setSelected(false);
                    }

                }

                // Runs after the main loop, so associated objects stay selected even if the loop
                // cleared them.
                for (DrawObject drawObject : associatedDrawObjects) {
                    drawObject.setSelected(true);
                }

                // The old value is null, so the event is fired on every release, even when nothing
                // was hit.
                firePropertyChange(PROPERTY_SELECTED, null, selectedDrawObject);

                if (e.isPopupTrigger()) {
                    showPopup(e);
                }
                repaint();
            }
        });
        
        Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_WHEEL_EVENT_MASK);
    }

    private void initComponent() {
        setOpaque(true);
        // No layout manager, because the editor is placed by hand with setBounds in scaled
        // coordinates.
        setBackground(UIManager.getColor("viewBackground"));
        setLayout(null);

        @SuppressWarnings("unchecked")
        ObjectTransformer transformer = new DataObject.IdNameObjectTransformer(5, DELIM, " ") {

            @Override
            public Object transform(Object value) {
                if (value instanceof ConsoleData) {
                    ConsoleData consoleData = ConsoleData.class.cast(value);
                    CpuData cpuData = (consoleData.getCpuData() != null) ? consoleData.getCpuData() : consoleData.getRdCpuData();
                    return super.transform(cpuData);
                } else if (value instanceof CpuDataStateWrapper) {
                    return super.transform(((CpuDataStateWrapper)value).getCpuData());
                } else if (value instanceof CpuData) {
                    return super.transform(value);
                } else if (value == null) {
                    return super.transform(null);
                } else {
                    return value;
                }
            }
        };

        // Shares the transformer with the editor so that list models and displayed text agree.
        modelProvider = new AssignableCpusModelProvider(lm, transformer);

        editor = new FilterableComboBox(transformer);
        editorDefaultFontSize = editor.getFont().getSize();
        editor.setVisible(false);
        editor.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        editor.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Only flags the close; the combo box action listener below then does the hiding,
                // once a selection has been made.
                willBecomeInvisble = true;
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // Pressing Enter in the editor's text field commits the choice.
        editor.getEditor().addActionListener(e -> hideEditor());
        editor.addActionListener(e -> {
            // The flag is reset first, so later action events do not hide the editor again.
            if (willBecomeInvisble) {
                willBecomeInvisble = false;
                hideEditor();
            }
        });
        // Added as a child component so it is painted above the custom drawing.
        add(editor);

        // Adapter registered as both mouse and motion listener on this panel, passed the panel
        // itself.
        scrollAdapter = new ScrollAdapter(this);
        addMouseListener(scrollAdapter);
        addMouseMotionListener(scrollAdapter);
    }

    @Override
    public void eventDispatched(final AWTEvent event) {
        // This listener is installed toolkit-wide and receives wheel events from the whole
        // application, so it does nothing while the view is not on screen.
        if (!isShowing()) {
            return;
        }

        if (event instanceof MouseWheelEvent) {
            mouseEventDispatcher((MouseWheelEvent) event);
        }
    }

    private void initZoom() {
        zoomComponent = new ZoomComponent();
        zoomComponent.setOpaque(false);
        zoomComponent.setPreferredSize(new Dimension(200, 20));
        zoomComponent.setZoomableComponent(this);
        zoomComponent.setZoomMode(ZoomComponent.ZoomMode.CTRL);

        zoomComponent.addPropertyChangeListener(zoomListener = evt -> {
            if ("ZoomComponent.zoom".equals(evt.getPropertyName())) {
                setZoom(Integer.class.cast(evt.getNewValue()));
            }
        });
    }

    public void mouseEventDispatcher(final MouseWheelEvent e) {
        // Only Ctrl+wheel zooms; the event is consumed so an enclosing scroll pane does not also
        // scroll.
        if (e.isControlDown()) {
            zoomComponent.mouseWheelMoved(e);
            e.consume();
        }
    }

    private void setEditorVisible(ScreenPanel screen) {
        // The editor covers the CPU area scaled, extended 4 units upward, e.g. bounds (10, 20,
        // 100, 16) at scale 1.5 give (15, 24, 150, 30).
        Rectangle rect = screen.getCpuBounds();
        editor.setBounds(new Rectangle(
                (int) (rect.x * scale),
                (int) ((rect.y - 4) * scale),
                (int) (rect.width * scale),
                (int) ((rect.height + 4) * scale)));
        // Scales the font with the zoom, e.g. a default size of 12 at scale 2 gives 24.
        editor.setFont(editor.getFont().deriveFont((float) (editorDefaultFontSize * scale)));
        // Offers the CPUs that this console can be given with full access.
        editor.setModel(modelProvider.getModel(screen.getConsoleData(), CpuDataStateWrapper.Access.FULL));
        editor.setVisible(true);
        // Captured after the model is set, so it is the selection the model starts with.
        oldValue = editor.getSelectedItem();
        // Deferred so the popup opens after the editor has become visible and been laid out.
        SwingUtilities.invokeLater(() -> editor.showPopup());
    }

    private void hideEditor() {
        // A change counts only for a CpuDataStateWrapper that differs from the value at opening. A
        // wrapper without a CPU disconnects the console, and a wrapper with a CPU opens the access
        // menu at the editor's position. This must run before selectedScreen is cleared, because
        // the access menu reads it.
        final Object newValue = editor.getSelectedItem();
        if (selectedScreen != null && newValue instanceof CpuDataStateWrapper && !newValue.equals(oldValue)) {
            CpuDataStateWrapper cdsw = (CpuDataStateWrapper) newValue;
            TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            if (cdsw.getCpuData() == null) { //no CPU chosen: disconnect
                ExtendedSwitchUtility.disconnect(lm, model, selectedScreen.getConsoleData(), true);
            } else { //let the user choose the access mode
                showAccessPopupMenu(editor.getBounds().x, editor.getBounds().y, cdsw.getCpuData());
            }
        }
        editor.setVisible(false);
        selectedScreen = null;
    }

    /**
     * Shows/hides the zoom component in the status bar.
     *
     * @param visible the zoom component visibillity
     */
    public void setZoomVisible(boolean visible) {
        // Adds or removes the zoom entry in the status bar through the lookup.
        if (visible) {
            lm.replaceLookupItem(cp);
        } else {
            lm.removeLookupItem(cp);
        }
    }

    /**
     * The literal value of the zoom.
     *
     * @return the zoom in the range of 10 to 300 percent
     */
    @Override
    public int getZoom() {
        // Converts the factor back to percent, e.g. scale 1.25 gives 125.
        return (int) (scale * 100d);
    }

    /**
     * Sets the zoom for the system.
     *
     * @param percent the zoom factor in percent points
     */
    @Override
    public void setZoom(int percent) {
        // Values outside 10 to 300 percent are ignored, leaving scale and zoom component
        // unchanged.
        if (percent < 10 || percent > 300) {
            return;
        }

        // The open editor's bounds and font were computed for the old scale, so it is committed
        // and closed first.
        if (editor.isVisible()) {
            hideEditor();
        }

        this.scale = percent / 100.0d;
        zoomComponent.setZoom(percent);
        repaint();
    }

    /**
     * Sets new layout data and rebuilds the draw objects.
     *
     * @param data the layout data
     *
     */
    public void setData(LayoutData data) {
        // Needs non-null data, because update reads its lists directly; nothing is repainted here.
        layoutData = data;
        update();
    }

    /**
     * Show or hide the details in the ScreenPanels
     *
     * @param detailsVisible true for showing otherwise false
     */
    public void setDetailsVisible(boolean detailsVisible) {
        // Only screen panels take the flag; other draw objects are left as they are.
        for (DrawObject drawObject : drawObjects) {
            if (drawObject instanceof ScreenPanel) {
                ScreenPanel screen = (ScreenPanel) drawObject;
                screen.setDetailsVisible(detailsVisible);
            }
        }
        repaint();
    }

    /**
     * Rebuilds the draw objects from the layout data, sorted by z-index.
     */
    private void update() {
        // create screens
        drawObjects.clear();

        // Objects are added in type order: screens, CPUs, chassis, extenders, groups, images. The
        // stable sort below keeps this order among objects with equal z-index.
        for (ScreenData screenData : layoutData.getScreens()) {
            ScreenPanel screen = new ScreenPanel(lm, screenData);
            drawObjects.add(screen);
        }

        //create the chassis layout
        for (CpuUIData cpuUIData : layoutData.getCpuUIs()) {
            Cpu cpu = new Cpu(lm, cpuUIData, false);
            // CPUs are created with a fixed-ratio resize mode, unlike the other object types.
            cpu.setResizeMode(AbstractDrawObject.ResizeMode.FIXEDRATIO);
            drawObjects.add(cpu);
        }

        for (ChassisUIData chassisUIData : layoutData.getChassisUIs()) {
            Chassis chassis = new Chassis(chassisUIData, false);
            drawObjects.add(chassis);
        }

        for (ExtenderUIData extenderUIData : layoutData.getExtenderUIs()) {
            Extender extender =  new Extender(lm, extenderUIData, false);
            drawObjects.add(extender);
        }

        //create the group layout
        for (GroupData groupData : layoutData.getGroups()) {
            Group group = new Group(lm, groupData, false);
            drawObjects.add(group);
        }

        //create the images layout
        for (ImageUIData imageData : layoutData.getImages()) {
            Image image = new Image(lm, imageData, false);
            drawObjects.add(image);
        }

        Collections.sort(drawObjects, new Comparator<DrawObject>() {
            @Override
            public int compare(DrawObject o1, DrawObject o2) {
                // Ascending order, so lower z-index objects are painted first and higher ones
                // cover them.
                return o1.getZIndex() - o2.getZIndex();
            }
        });
    }

    /**
     * Gives the right preferred size that corresponds with the active
     * zoom factor.
     *
     * @return the preferred size
     */
    @Override
    public Dimension getPreferredSize() {
        // Measures the far right and bottom edges of all objects from the origin. For example, an
        // object at (100, 50) sized 200x100 gives (300, 150), which becomes (150, 75) at scale
        // 0.5. With no objects the result is 0x0.
        double x2 = 0;
        double y2 = 0;

        for (DrawObject drawObject : drawObjects) {
            int tempX2 = drawObject.getX() + drawObject.getWidth();
            int tempY2 = drawObject.getY() + drawObject.getHeight();

            if (x2 < tempX2) {
                x2 = tempX2;
            }

            if (y2 < tempY2) {
                y2 = tempY2;
            }
        }

        return new Dimension((int) (x2 * scale), (int) (y2 * scale));
    }

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Works on a copy so the scaling transform does not remain on the caller's Graphics; the
        // transform is rebuilt from scale on every paint.
        Graphics2D g2d = (Graphics2D) g.create();
        at = new AffineTransform();
        at.scale(scale, scale);
        g2d.transform(at);

        for (DrawObject drawObject : drawObjects) {
            drawObject.draw(g2d);
            // The selection mark is drawn right after its object, so objects above it can cover
            // both.
            if (drawObject.isSelected()) {
                drawObject.drawSelection(g2d);
            }
        }
        g2d.dispose();
    }

    @Override
    public void removeNotify() {
        // Clears and drops the layout data and the draw objects, detaches the zoom listener and
        // removes the status bar entry. The toolkit-wide wheel listener is removed as well.
        // setData must be called again before the view can show content.
        super.removeNotify();
        if (layoutData != null) {
            layoutData.clear();
            layoutData = null;
        }
        drawObjects.clear();
        selectedScreen = null;
        if (zoomComponent != null) {
            zoomComponent.removePropertyChangeListener(zoomListener);
            zoomComponent.setZoomableComponent(null);
        }
        lm.removeLookupItem(cp);
        Toolkit.getDefaultToolkit().removeAWTEventListener(this);
    }

    /**
     * EventListenerList stores alternating class and listener entries, so the instanceof check
     * skips the class entries. One event is created lazily and shared by all listeners.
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

    private void showAccessPopupMenu(final int x, final int y, final CpuData cpuData) {
        final JPopupMenu popupMenu = new JPopupMenu();

        // Reads selectedScreen, so this must be called before hideEditor clears it; a virtual
        // console replaces the screen's console.
        ConsoleData consoleData = selectedScreen.getConsoleData();
        if (consoleData.getConsoleDataVirtual() != null) {
            consoleData = consoleData.getConsoleDataVirtual();
        }

        final PropertyFeature propertyFeature = lm.getLookup().lookup(PropertyFeature.class);
        
        UserData userData = null;
        if (null != propertyFeature) {
            // The current user, if a property feature provides one, takes part in the permission
            // checks.
            userData = propertyFeature.getValue("userObject", UserData.class);
        }
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

        // Each access mode is checked separately, and only allowed modes become menu items; with
        // none allowed, no menu is shown.
        boolean allowFullAccess = ExtendedSwitchingUtility.isFullAccessAllowed(model, consoleData, cpuData, userData);
        boolean allowVideoAccess = ExtendedSwitchingUtility.isVideoAccessAllowed(model, consoleData, cpuData, userData, null);
        boolean allowPrivateMode = ExtendedSwitchingUtility.isPrivateModeAllowed(model, consoleData, cpuData, userData);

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
            popupMenu.add(new PrivateModeAction(lm, consoleData, cpuData));
        }

        final Dimension size = popupMenu.getPreferredSize();
        // When both coordinates are negative the menu opens above the point, its own height plus 5
        // higher; otherwise it opens 5 units right of and below the point.
        if (x < 0 && y < 0) {
            popupMenu.show(this, x + 5, y - size.height - 5);
        } else {
            popupMenu.show(this, x + 5, y + 5);
        }

        // Registered after show, so the view is repainted whenever the menu closes.
        popupMenu.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                repaint();
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
    }

    @Override
    public void centerViewPort(Point point) {
        Container container = getParent();
        // Walks up the parent chain to the nearest enclosing viewport; without one nothing
        // happens.
        while (!(container instanceof JViewport) && container != null) {
            container = container.getParent();
        }

        if (container instanceof JViewport) {
            if (viewPortPos == null) {
                viewPortPos = ((JViewport) container).getViewPosition();
            }
            // Keeps the point under the mouse fixed while zooming. For example, scale 2, a stored
            // position (100, 50) and point (200, 100) give (400, 200). Negative results are
            // clamped to 0.
            int newX = (int) (point.x * (scale - 1) + scale * viewPortPos.x);
            int newY = (int) (point.y * (scale - 1) + scale * viewPortPos.y);

            if (newX < 0) {
                newX = 0;
            }
            if (newY < 0) {
                newY = 0;
            }
            ((JViewport) container).setViewPosition(new Point(newX, newY));
            //Reset the position point if the scale is the default size
            if (Math.abs(1 - scale) < 0.0000001) {
                viewPortPos = null;
            }
        }
    }

    /**
     * Shows a PopupMenu for the DrawObject which is located at the top
     * (highest z-index where the mouse was pressed
     *
     * @param e is the MouseEvent which fired the method
     */
    private void showPopup(MouseEvent e) {
        DrawObject topLevelObject = null;

        // Unscaled coordinates are used for hit testing, while the menu below is shown at the raw
        // event position relative to this panel.
        int x = (int) (e.getX() * (1d / scale));
        int y = (int) (e.getY() * (1d / scale));

        for (DrawObject drawObject : drawObjects) {
            if (drawObject.contains(x, y)) {
                if (topLevelObject == null) {
                    topLevelObject = drawObject;
                } else if (topLevelObject.getZIndex() < drawObject.getZIndex()) {
                    topLevelObject = drawObject;
                }
            }
        }

        if (topLevelObject != null) {
            topLevelObject.createPopupMenu().show(this, e.getX(), e.getY());
        }
    }

    /**
     * Finds the screen or CPU belonging to the given extender, adds it to the
     * associated draw objects and returns it.
     */
    private DrawObject addAssociatedDeviceToSelectionList(Extender extender) {
        final ExtenderData extenderData = extender.getExtenderData();

        final AbstractData data;

        // Console-type extenders link to a console, the others to a CPU. A null link matches
        // nothing and the method returns null.
        if (extenderData.isConType()) {
            data = extender.getExtenderData().getConsoleData();
        } else {
            data = extender.getExtenderData().getCpuData();
        }

        for (DrawObject drawObject : drawObjects) {
            if (drawObject instanceof ScreenPanel) {
                // Returns the first screen or CPU in z-order whose data equals the link; it is
                // added to the associated list only if it is not there yet.
                if (data != null && data.equals(((ScreenPanel) drawObject).getConsoleData())) {
                    if (!associatedDrawObjects.contains(drawObject)) {
                        associatedDrawObjects.add(drawObject);
                    }

                    return drawObject;
                }
            } else if (drawObject instanceof Cpu) {
                if (data != null && data.equals(((Cpu) drawObject).getCpuData())) {
                    if (!associatedDrawObjects.contains(drawObject)) {
                        associatedDrawObjects.add(drawObject);
                    }

                    return drawObject;
                }
            }
        }

        return null;
    }

    /**
     * Adds the extenders connected with the given screen or CPU to the
     * associated draw objects.
     */
    private void addAssociatedExtenderToSelectionList(DrawObject parentDrawObject) {
        // Gathers the extender data of the given screen's console or CPU; other object types, or
        // missing data, leave the list empty.
        final List<ExtenderData> extenders = new ArrayList<>();

        if (parentDrawObject instanceof ScreenPanel) {
            final ConsoleData consoleData = ((ScreenPanel) parentDrawObject).getConsoleData();
            if (consoleData != null) {
                extenders.addAll(consoleData.getExtenderDatas());
            }
        } else if (parentDrawObject instanceof Cpu) {
            final CpuData cpuData = ((Cpu) parentDrawObject).getCpuData();
            if (cpuData != null) {
                extenders.addAll(cpuData.getExtenderDatas());
            }
        }

        for (DrawObject drawObject : drawObjects) {
            if (drawObject instanceof Extender) {
                final ExtenderData extenderData = ((Extender) drawObject).getExtenderData();
                // Matches drawn extenders by their data and adds each one at most once.
                if (extenders.contains(extenderData)) {
                    if (!associatedDrawObjects.contains(drawObject)) {
                        associatedDrawObjects.add(drawObject);
                    }
                }
            }
        }
    }
}

/*
 * Shows a preview layout: one LayoutableScreenPanel child for each ScreenData of the LayoutData
 * given to setData. Group and image decorations are painted directly on the white background, and
 * a full-screen toggle icon sits in the top-right corner. When the view joins a hierarchy, a Swing
 * timer starts repainting every screen every 30 ms, and a single background thread (Snapshot)
 * begins cycling through the screens. That thread reloads each screen's console, extender and CPU
 * data from the TeraSwitchDataModel and asks the screen to prepare a snapshot. Selecting a screen
 * deselects the others, turns on live mode for the screens tied to the matching CPU extender and
 * notifies ChangeListeners, while destroy stops both background mechanisms and releases the
 * children.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.collection.ArrayIterable;
import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.control.data.GroupData;
import de.welberen.draco.tera.common.view.control.data.ImageUIData;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.common.view.control.editor.misc.Group;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.ImageUtilities;

public class ScreenView extends JPanel implements Destroyable {

    /**
     * Both icons are loaded once when the class initializes; paintComponent picks one by
     * fullScreenEnabled, while containsFullScreenIconRect sizes its hit area from FULLSCREEN_IMAGE
     * in either state.
     */
    public static final Image FULLSCREEN_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/fullscreen.png", false).getImage();
    public static final Image FULLSCREEN_EXIT_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/fullscreen_exit.png", false).getImage();
    private static final Logger LOG = Logger.getLogger(ScreenView.class.getName());

    /**
     * Repaint period of the Swing timer created in addNotify, giving about 33 repaints per second
     * of every screen.
     */
    private static final int INTERVAL = 30; // 30 ms
    /**
     * The icon's top edge is FULLSCREEN_ICON_TOP pixels down and its left edge is
     * FULLSCREEN_ICON_RIGHT pixels left of the right border, so in a 600 px wide view it starts at
     * x = 558.
     */
    private static final int FULLSCREEN_ICON_TOP = 10;
    private static final int FULLSCREEN_ICON_RIGHT = 42;

    private final LookupModifiable lm;
    private final VideoServer videoServer;
    private LayoutData layoutData;
    /**
     * Copy-on-write lists because the Snapshot thread iterates the screens while update and
     * destroy change them on the event thread; each iteration walks a fixed copy and never throws
     * ConcurrentModificationException.
     */
    private final List<LayoutableScreenPanel> screens = new CopyOnWriteArrayList<LayoutableScreenPanel>();
    private final List<Group> groups = new CopyOnWriteArrayList<Group>();
    private final List<de.welberen.draco.tera.common.view.control.editor.misc.Image> images = new CopyOnWriteArrayList<de.welberen.draco.tera.common.view.control.editor.misc.Image>();
    /**
     * One instance is shared by every screen panel; update attaches it to new panels, and update
     * and destroy detach it from discarded ones.
     */
    private ScreenSelectionListener screenSelectionListener;
    private ExecutorService snapshotService;
    /**
     * Volatile so the Snapshot worker sees a stop request from another thread at its next check;
     * it also keeps startSnapshotService from starting a second worker.
     */
    private volatile boolean snapshotServiceRunning = false;
    private Timer timer;
    private final List<ChangeListener> changeListenerList = new ArrayList<ChangeListener>();
    private ConsoleData operatorConsoleData;
    private boolean fullScreenEnabled = false;
    /**
     * Reused by containsFullScreenIconRect on every mouse move instead of allocating a new
     * rectangle each time.
     */
    private final Rectangle fullScreenIconRect = new Rectangle();

    public ScreenView(LookupModifiable lm, VideoServer videoServer) {
        this.lm = lm;
        this.videoServer = videoServer;

        // With no layout manager the screen panels keep whatever bounds they are given, and
        // getPreferredSize reads those bounds to size the view.
        setOpaque(true);
        setBackground(Color.WHITE);
        setLayout(null);

        screenSelectionListener = new ScreenSelectionListener();
        addMouseListener(new ClearSelectionListener());
        // Hiding the view clears the selection, which also stops live mode on every screen, and
        // hides the screen panels; showing it makes them visible again.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                for (LayoutableScreenPanel screen : screens) {
                    screen.setVisible(true);
                }
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                clearSelection();
                for (LayoutableScreenPanel screen : screens) {
                    screen.setVisible(false);
                }
            }
        });
        addMouseMotionListener(new MouseMoveAdapter());
    }

    /**
     * Must be called before the view is added to a hierarchy, because addNotify reads layoutData's
     * screens to decide on the snapshot service; calling it again rebuilds all children.
     */
    public void setData(LayoutData layoutData) {
        this.layoutData = layoutData;
        update();
    }

    private void update() {
        // Read on each rebuild; Boolean.parseBoolean yields false unless the property is "true" in
        // any letter case, so an unset property turns the operator console off on every screen.
        boolean operatorConsoleEnabled = Boolean.parseBoolean(System.getProperty("default.operatorConsole"));
        // here screenData elements and the repective panels are removed and readded
        for (LayoutableScreenPanel screen : screens) {
            // Detaching the listener before removal keeps discarded panels from changing the
            // selection of the new set.
            screen.removePropertyChangeListener(screenSelectionListener);
            remove(screen);
        }
        screens.clear();
        for (ScreenData screenData : layoutData.getScreens()) {
            // The extender id becomes the panel's name, so id 12 gives "12".
            String name = String.valueOf(screenData.getExtenderId());
            LayoutableScreenPanel screen = new LayoutableScreenPanel(lm, name, videoServer);
            screen.setOperatorConsoleEnabled(operatorConsoleEnabled);
            screen.setData(screenData);
            screen.addPropertyChangeListener(screenSelectionListener);
            screens.add(screen);
            add(screen);
        }
        // Groups and images are not Swing components; they are only rebuilt here and drawn by
        // paintComponent.
        groups.clear();
        for (GroupData groupData : layoutData.getGroups()) {
            Group group = new Group(lm, groupData, false);
            groups.add(group);
        }
        images.clear();
        for (ImageUIData imageData : layoutData.getImages()) {
            de.welberen.draco.tera.common.view.control.editor.misc.Image image = new de.welberen.draco.tera.common.view.control.editor.misc.Image(lm, imageData, false);
            images.add(image);
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Because the panel is opaque, super.paintComponent fills the white background first; the
        // screen panels are child components, which Swing paints after this method, so they appear
        // above the icon, groups and images.
        super.paintComponent(g);
        // draw the fullscreen icon in the top=right corner
        g.drawImage(fullScreenEnabled ? FULLSCREEN_EXIT_IMAGE : FULLSCREEN_IMAGE, getWidth() - FULLSCREEN_ICON_RIGHT, FULLSCREEN_ICON_TOP, null);

        // Groups are drawn before images, so an image overlapping a group covers it.
        for (Group group : groups) {
            group.draw((Graphics2D) g);
        }
        for (de.welberen.draco.tera.common.view.control.editor.misc.Image image : images) {
            image.draw((Graphics2D) g);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // Takes the largest right and bottom edge over screens, groups and images so an enclosing
        // scroll pane can reach everything; an empty layout gives 0 x 0, and the full-screen icon
        // is not counted. Example: a screen at x 20 with width 300 and a group ending at 250 give
        // a width of 320.
        double x2 = 0;
        double y2 = 0;
        for (LayoutableScreenPanel screen : screens) {
            int tempX2 = screen.getX() + screen.getWidth();
            int tempY2 = screen.getY() + screen.getHeight();
            if (x2 < tempX2) {
                x2 = tempX2;
            }
            if (y2 < tempY2) {
                y2 = tempY2;
            }
        }
        for (Group group : groups) {
            double tempX2 = group.getX() + group.getWidth();
            double tempY2 = group.getY() + group.getHeight();
            if (x2 < tempX2) {
                x2 = tempX2;
            }
            if (y2 < tempY2) {
                y2 = tempY2;
            }
        }
        for (de.welberen.draco.tera.common.view.control.editor.misc.Image image : images) {
            double tempX2 = image.getX() + image.getWidth();
            double tempY2 = image.getY() + image.getHeight();
            if (x2 < tempX2) {
                x2 = tempX2;
            }
            if (y2 < tempY2) {
                y2 = tempY2;
            }
        }
        // Fractional group and image edges are truncated, so 320.7 becomes 320.
        return new Dimension((int) x2, (int) y2);
    }

    /**
     * Does nothing while the flag is set, so repeated calls cannot start a second worker; each
     * start creates a fresh single-thread executor because a shut-down executor cannot be reused.
     */
    public void startSnapshotService() {
        if (!snapshotServiceRunning) {
            snapshotServiceRunning = true;
            snapshotService = Executors.newSingleThreadExecutor();
            snapshotService.execute(new Snapshot());
        }
    }

    public void stopSnapshotService() {
        // Clearing the flag first lets a running Snapshot loop leave at its next check; shutdown
        // then lets that task finish without interrupting its sleeps and refuses new tasks.
        snapshotServiceRunning = false;
        if (snapshotService != null && !snapshotService.isShutdown()) {
            snapshotService.shutdown();
        }
    }

    /**
     * For each screen, live mode is turned on only if the screen's CPU lists cpuExtenderData and
     * the screen's own extender leads to it; every other screen, including any without CPU data,
     * is switched off.
     */
    public void startLiveMode(final ExtenderData cpuExtenderData) {
        for (LayoutableScreenPanel screen : screens) {
            // only screens whose CPU owns the given extender may go live, all others stop
            if (screen.getCpuData() != null && screen.getCpuData().getExtenderDatas().contains(cpuExtenderData)) {
                boolean allowLiveMode = false;
                ExtenderData screenExtData = screen.getExtenderData();
                // Slots 0 to 7 are compared in parallel. A console-type screen matches when the
                // console's extender in slot i is the screen's own extender and the CPU's extender
                // in that slot is cpuExtenderData; for example, a screen extender in console slot
                // 2 with cpuExtenderData in CPU slot 2 goes live. A CPU-type screen matches only
                // when its own extender is cpuExtenderData, which the first pass already settles.
                for (int i = 0; i < 8; i++) {
                    if (screenExtData.isConType()) {
                        ExtenderData conExtData1 = screen.getConsoleData().getExtenderData(i);
                        ExtenderData cpuExtData1 = screen.getCpuData().getExtenderData(i);
                        if (cpuExtData1 != null && screenExtData.equals(conExtData1) && cpuExtData1.equals(cpuExtenderData)) {
                            allowLiveMode = true;
                            break;
                        }
                    }
                    else if (screenExtData.isCpuType() && screenExtData.equals(cpuExtenderData)) {
                        allowLiveMode = true;
                        break;
                    }
                }
                if (allowLiveMode) {
                    screen.startLiveMode();
                }
                else {
                    screen.stopLiveMode();
                }
            }
            else {
                screen.stopLiveMode();
            }
        }
    }

    /**
     * Listeners are kept in the order added and duplicates are allowed, so a listener added twice
     * is notified twice.
     */
    public void addChangeListener(ChangeListener listener) {
        changeListenerList.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        changeListenerList.remove(listener);
    }

    public boolean isFullScreenEnabled() {
        return fullScreenEnabled;
    }

    /**
     * Only the icon image changes here; hiding the bottom component is done by TabPanel.
     */
    public void setFullScreenEnabled(boolean fullScreenEnabled) {
        this.fullScreenEnabled = fullScreenEnabled;
        repaint();
    }

    /**
     * Used by MouseMoveAdapter for hover feedback; the rectangle is recomputed from the current
     * width on each call, so it follows the icon when the view is resized.
     */
    public boolean containsFullScreenIconRect(int x, int y) {
        fullScreenIconRect.setBounds(getWidth() - FULLSCREEN_ICON_RIGHT, FULLSCREEN_ICON_TOP, FULLSCREEN_IMAGE.getWidth(null), FULLSCREEN_IMAGE.getWidth(null));
        return fullScreenIconRect.contains(x, y);
    }

    @Override
    public void addNotify() {
        // The null check makes this setup run once per instance, even if the view is removed and
        // added again; the timer keeps running until destroy.
        super.addNotify();
        if (timer == null) {
            ActionListener timerTask = new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Swing timers fire on the event thread, so repainting the screens here needs
                    // no hand-off.
                    for (LayoutableScreenPanel screen : screens) {
                        screen.repaint();
                    }
                }
            };
            timer = new Timer(INTERVAL, timerTask);
            timer.start();

            // no snapshot if CPU scanner is on
            boolean hasCpuScanner = false;
            // A single screen with extender id -1 is enough; the loop does not stop at the first
            // hit, but the result is the same.
            for (ScreenData screenData : layoutData.getScreens()) {
                if (screenData.getExtenderId() == -1) {
                    hasCpuScanner = true;
                }
            }
            if (!hasCpuScanner) {
                startSnapshotService();
                LOG.log(Level.INFO, "start Snapshot Service");
            }
        }
    }

    /**
     * Returns the first selected screen in layout order, or null; ScreenSelectionListener
     * deselects all other screens whenever one becomes selected.
     */
    public LayoutableScreenPanel getSelectedScreen() {
        for (LayoutableScreenPanel screen : screens) {
            if (screen.isSelected()) {
                return screen;
            }
        }
        return null;
    }

    public ConsoleData getOperatorConsole() {
        return operatorConsoleData;
    }

    /**
     * The console is stored and passed to every current screen; a null console is passed on too,
     * but it leaves the id already stored in layoutData unchanged.
     */
    public void setOperatorConsole(ConsoleData consoleData) {
        this.operatorConsoleData = consoleData;
        for (LayoutableScreenPanel screen : screens) {
            if (consoleData != null) {
                layoutData.setOperatorConsoleId(consoleData.getId());
            }
            screen.setOperatorConsole(consoleData);
        }
    }

    /**
     * Also stops live mode on each screen, so a press on the background or hiding the view ends
     * every live preview; the repaint shows the deselected state at once.
     */
    public void clearSelection() {
        for (LayoutableScreenPanel screen : screens) {
            screen.stopLiveMode();
            screen.setSelected(false);
            screen.repaint();
        }
    }

    /**
     * The event is created lazily and shared by all listeners, so nothing is allocated when none
     * are registered.
     */
    protected void fireStateChanged() {
        ChangeEvent e = null;
        for (Object listener : changeListenerList) {
            if (listener instanceof ChangeListener) {
                if (e == null) {
                    e = new ChangeEvent(this);
                }
                ((ChangeListener) listener).stateChanged(e);
            }
        }
    }

    @Override
    public void destroy() {
        // The worker flag is cleared first so the loop ends at its next check; the worker may
        // still be inside a sleep when this method returns.
        stopSnapshotService();
        for (LayoutableScreenPanel screen : screens) {
            screen.removePropertyChangeListener(screenSelectionListener);
            remove(screen);
            screen.destroy();
        }
        changeListenerList.clear();
        screens.clear();
        timer.stop();
        screenSelectionListener = null;
        groups.clear();
        images.clear();
        operatorConsoleData = null;
    }

    /**
     * Reacts only when the "LayoutableScreenPanel.Selected" property turns true; deselection
     * events are ignored, so live mode is switched off elsewhere, by startLiveMode for
     * non-matching screens and by clearSelection.
     */
    private final class ScreenSelectionListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("LayoutableScreenPanel.Selected".equals(evt.getPropertyName()) && evt.getSource() instanceof LayoutableScreenPanel) {
                LayoutableScreenPanel srcScreen = (LayoutableScreenPanel) evt.getSource();
                // Makes the selection exclusive: the source screen is selected again and every
                // other screen is deselected.
                if (Boolean.class.cast(evt.getNewValue())) {
                    for (LayoutableScreenPanel screen : screens) {
                        if (screen.equals(srcScreen)) {
                            screen.setSelected(true);
                            continue;
                        }
                        screen.setSelected(false);
                    }
                    // For a console-type screen, each slot whose console extender equals the
                    // screen's extender triggers startLiveMode with the CPU's extender in the same
                    // slot; a CPU-type screen passes its own extender. If a console-type screen
                    // has no CPU data, startLiveMode is not called and the live states stay as
                    // they were.
                    ExtenderData srcScreenExtData = srcScreen.getExtenderData();
                    if (srcScreenExtData != null) {

                        if (srcScreenExtData.isConType()) {
                            for (int i = 0; i < 8; i++) {
                                if (srcScreenExtData.isConType()) {
                                    ExtenderData conExtData1 = srcScreen.getConsoleData().getExtenderData(i);
                                    if (srcScreen.getCpuData() != null) {
                                        ExtenderData cpuExtData1 = srcScreen.getCpuData().getExtenderData(i);
                                        if (srcScreenExtData.equals(conExtData1)) {
                                            ScreenView.this.startLiveMode(cpuExtData1);
                                        }
                                    }
                                }
                            }
                        }
                        else if (srcScreenExtData.isCpuType()) {
                            ScreenView.this.startLiveMode(srcScreenExtData);
                        }
                    }
                    // Listeners are notified after selection and live modes are settled, so
                    // getSelectedScreen already returns the new screen.
                    fireStateChanged();
                }
            }
        }
    }

    private final class ClearSelectionListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            clearSelection();
        }
    }

    private final class MouseMoveAdapter extends MouseMotionAdapter {

        @Override
        public void mouseMoved(MouseEvent e) {
            // While the pointer is over the icon, shows a hand cursor and a tooltip from Bundle
            // that depends on the current full-screen state; elsewhere it restores the default
            // cursor and removes the tooltip.
            int x = e.getX();
            int y = e.getY();
            if (containsFullScreenIconRect(x, y)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                setToolTipText(isFullScreenEnabled() ? Bundle.ScreenView_fullscreen_exit() : Bundle.ScreenView_fullscreen());
            }
            else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                setToolTipText(null);
            }
        }
    }

    /**
     * Runs on the single executor thread until snapshotServiceRunning is cleared, and returns at
     * once if the lookup holds no TeraSwitchDataModel. Each pass visits the screens in order,
     * reloading their data, then pauses 1 s after a screen that prepared a snapshot and 100 ms
     * otherwise. While the view is not showing, the loop sleeps 2 s at a time.
     */
    private final class Snapshot implements Runnable {

        @Override
        public void run() {
            TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
            if (model != null) {
                while (snapshotServiceRunning) {
                    if (isShowing()) {
                        for (LayoutableScreenPanel screen : screens) {
                            // Rechecked for each screen so that stopping or hiding takes effect
                            // after one screen's pause rather than after the whole list.
                            if (!snapshotServiceRunning || !isShowing()) {
                                break;
                            }

                            if (screen == null) {
                                continue;
                            }

                            // reload ExtenderData and CpuData to get always new settings
                            try {
                                // Data is reloaded only when the model reports I/O capability;
                                // otherwise prepareForSnapshot still runs with the data the screen
                                // already holds.
                                if (model.isIOCapable()) {
                                    if (screen.getConsoleData() != null) {
                                        model.reloadConsoleData(new ArrayIterable<ConsoleData>(screen.getConsoleData()));
                                        ExtenderData extenderData = screen.getExtenderData();
                                        if (extenderData != null) {
                                            model.reloadExtenderData(new ArrayIterable<ExtenderData>(extenderData));

                                            // now we have the extender data, we request the preview of each port
                                            List<Integer> portsToRequest = new ArrayList<Integer>();
                                            // Ports count from 1 with 0 meaning none, while
                                            // requestPorts takes 0-based indexes: an extender on
                                            // port 5 with rdPort 0 adds index 4 only. The screen's
                                            // extender comes first, followed by every extender of
                                            // the console's CPU, so the same index may appear
                                            // twice.
                                            if (extenderData.getPort() > 0) {
                                                portsToRequest.add(extenderData.getPort() - 1);
                                            }
                                            if (extenderData.getRdPort() > 0) {
                                                portsToRequest.add(extenderData.getRdPort() - 1);
                                            }

                                            CpuData cpuData = screen.getConsoleData().getCpuData();
                                            if (cpuData != null) {
                                                for (ExtenderData e : cpuData.getExtenderDatas()) {
                                                    if (e.getPort() > 0) {
                                                        portsToRequest.add(e.getPort() - 1);
                                                    }
                                                    if (e.getRdPort() > 0) {
                                                        portsToRequest.add(e.getRdPort() - 1);
                                                    }
                                                }
                                            }

                                            // requestPorts takes a primitive int array, so the
                                            // list is unboxed by hand; an empty list sends an
                                            // empty array.
                                            int[] portIdx = new int[portsToRequest.size()];
                                            int idx = 0;
                                            for (Integer integer : portsToRequest) {
                                                portIdx[idx++] = integer;
                                            }

                                            // finally request the update
                                            model.getSwitchModuleData().requestPorts(portIdx);
                                        }
                                    }
                                    // in case of CPU preview from the CPU, reload the cpuData object and all extender datas
                                    else if (screen.getCpuData() != null) {
                                        // Serves screens without console data: the CPU and each of
                                        // its extenders are reloaded one by one, and no port
                                        // previews are requested.
                                        CpuData cpuData = screen.getCpuData();
                                        if (cpuData != null) {
                                            model.reloadCpuData(new ArrayIterable<CpuData>(cpuData));
                                            for (ExtenderData e: cpuData.getExtenderDatas()) {
                                                model.reloadExtenderData(new ArrayIterable<ExtenderData>(e));
                                            }
                                        }
                                    }
                                }
                            }
                            catch (ConfigException | BusyException ex) {
                                // A configuration or busy failure is only logged, and the screen
                                // still gets its prepare-and-pause step, so one failing device
                                // does not stop the cycle.
                                LOG.log(Level.WARNING, null, ex);
                            }

                            // The pause also throttles reloading: with n screens and none
                            // preparing, one pass takes at least n times 100 ms.
                            if (screen.prepareForSnapshot()) {
                                try {
                                    // time for preparation
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {}
                            }
                            else {
                                try {
                                    // nothing to do for this screen...
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {}
                            }
                        }
                    }
                    else {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {}
                    }
                }
            }
        }
    }
}

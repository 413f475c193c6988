/*
 * Shows the extender desktops of a CPU as draw objects on an editor panel and writes their edited
 * bounds back to the desktop data. update(List) clears the panel and builds one DesktopDrawobject
 * per valid resolution, converting pixel coordinates into layer units by dividing by SCALE, plus
 * one TotalDesktopResolutionDrawObject taken from the first desktop built. Adding an object fires
 * "BasicEditorPanel.Add" and an orientation change from a popup menu fires
 * "BasicEditorPanel.Changed"; the panel listens to both and, while it is showing, runs the private
 * update() on the request processor thread. That method grows the total desktop size to enclose
 * all objects, writes each object's bounds back in pixels and marks the CPU as internally changed.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.common.ui.panel.DistributedPanel;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MscDesktopData;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

/**
 * Monitor Arrangement Editor.
 *
 */
public class MonitorArrangementEditor extends BasicEditorPanel implements PropertyChangeListener {

    public static final String PROPERTY_BASE = "DesktopData.";
    public static final String FIELD_ORIENTATION = "Orientation";
    /**
     * Resolves to "DesktopData.Orientation", the only property name popupMenuPropertyChange acts
     * on.
     */
    public static final String PROPERTY_ORIENTATION = PROPERTY_BASE + FIELD_ORIENTATION;
    // The size of one unit in this layer in pixels
    private static final double SCALE = 15.0;

    /**
     * Used to look up the request processor that runs the write-back.
     */
    private final LookupModifiable lm;

    /**
     * Overwritten for each extender in update(List), so it holds the CPU of the last extender in
     * the list; while null, the write-back leaves the CPU flags alone.
     */
    private CpuData cpuData;

    /**
     * Registering itself for both events means every added object and every orientation change
     * triggers a write-back to the data model.
     */
    public MonitorArrangementEditor(LookupModifiable lm) {
        this.lm = lm;
        setGridSize(20);
        setGridVisible(false);
        setGridDockingEnabled(false);
        setCollisionEnabled(true);

        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));
        addPropertyChangeListener("BasicEditorPanel.Add", this);
        addPropertyChangeListener("BasicEditorPanel.Changed", this);
    }

    @Override
    public void removeNotify() {
        // Dropping the reference stops a removed panel from changing the CPU's internal-change
        // flag.
        cpuData = null;
        super.removeNotify();
    }

    @Override
    public void addDrawObject(final DrawObject drawObject) {
        // Locks the same collection the update methods lock, so the list is not modified while
        // they iterate; the event is fired after the lock is released.
        synchronized (getDrawObjects()) {
            super.addDrawObject(drawObject);
        }
        firePropertyChange("BasicEditorPanel.Add", false, true);
    }

    /**
     * Rebuilds all objects from the table rows. Example: xMin 1920, xMax 3840, yMin 0, yMax 1080
     * gives a rectangle (128, 0, 128, 72) in layer units.
     */
    public void update(final List<MonitorArrangementTableModel.ExtenderInfoData> datas) {

        synchronized (getDrawObjects()) {
            removeAllDrawObjects();
        }
        // Ids count desktops, not extenders: an extender with two valid resolutions gets two
        // consecutive ids.
        int id = 1;
        boolean hasTotalDesktopResolutionObject = false;
        for (MonitorArrangementTableModel.ExtenderInfoData data : datas) {
            MonitorArrangementTableModel.Resolution res1 = data.getResolution1();
            ExtenderData extenderData = data.getExtenderData();
            // Keep the CPU of the extender as reference
            cpuData = extenderData.getCpuData();

            // A null or invalid resolution creates no object for that desktop.
            if (res1 != null && res1.isValid()) {
                int xMin = extenderData.getMscDesktop1().getXMin();
                int yMin = extenderData.getMscDesktop1().getYMin();
                int xMax = extenderData.getMscDesktop1().getXMax();
                int yMax = extenderData.getMscDesktop1().getYMax();
                int totalWidth = extenderData.getMscDesktop1().getWidth();
                int totalHeight = extenderData.getMscDesktop1().getHeight();

                DesktopData desktopData = new DesktopData(id++,
                        data.getName(),
                        extenderData,
                        extenderData.getMscDesktop1(),
                        new Rectangle2D.Double(
                                xMin / SCALE,
                                yMin / SCALE,
                                (xMax - xMin) / SCALE,
                                (yMax - yMin) / SCALE));
                // Set total desktop size.
                desktopData.setTotalDesktopWidth(totalWidth / SCALE);
                desktopData.setTotalDesktopHeight(totalHeight / SCALE);

                addDrawObject(new DesktopDrawobject(desktopData));

                // Only the first valid desktop, whether desktop 1 or 2, feeds the single total
                // resolution object.
                if (!hasTotalDesktopResolutionObject) {
                    addDrawObject(new TotalDesktopResolutionDrawObject(desktopData));
                    hasTotalDesktopResolutionObject = true;
                }
            }

            // Same steps as for the first desktop, using the extender's second desktop data.
            MonitorArrangementTableModel.Resolution res2 = data.getResolution2();
            if (res2 != null && res2.isValid()) {
                int xMin = extenderData.getMscDesktop2().getXMin();
                int yMin = extenderData.getMscDesktop2().getYMin();
                int xMax = extenderData.getMscDesktop2().getXMax();
                int yMax = extenderData.getMscDesktop2().getYMax();
                int totalWidth = extenderData.getMscDesktop2().getWidth();
                int totalHeight = extenderData.getMscDesktop2().getHeight();

                DesktopData desktopData = new DesktopData(id++,
                        data.getName(),
                        extenderData,
                        extenderData.getMscDesktop2(),
                        new Rectangle2D.Double(
                                xMin / SCALE,
                                yMin / SCALE,
                                (xMax - xMin) / SCALE,
                                (yMax - yMin) / SCALE));
                // Set total desktop size.
                desktopData.setTotalDesktopWidth(totalWidth / SCALE);
                desktopData.setTotalDesktopHeight(totalHeight / SCALE);

                addDrawObject(new DesktopDrawobject(desktopData));

                if (!hasTotalDesktopResolutionObject) {
                    addDrawObject(new TotalDesktopResolutionDrawObject(desktopData));
                    hasTotalDesktopResolutionObject = true;
                }
            }
        }

        repaint();
    }

    @Override
    public void popupMenuPropertyChange(PropertyChangeEvent evt) {
        // Class.cast lets a null source through, which the null check then skips; a source that is
        // not a DrawObject throws ClassCastException.
        DrawObject drawObject = DrawObject.class.cast(evt.getSource());
        if (drawObject != null) {
            if (PROPERTY_ORIENTATION.equals(evt.getPropertyName())) {
                drawObject.setOrientation(DistributedPanel.Orientation.class.cast(evt.getNewValue()));
                // This event reaches propertyChange and so writes the new state back to the
                // desktop data.
                firePropertyChange("BasicEditorPanel.Changed", false, true);
                repaint();
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Events arriving while the panel is hidden are dropped.
        if (!isShowing()) {
            return;
        }
        // Posts the write-back when called from any other thread, so it always runs on the request
        // processor thread.
        if (!TeraRequestProcessor.getDefault(lm).isRequestProcessorThread()) {
            TeraRequestProcessor.getDefault(lm).post(this::update);
        } else {
            update();
        }
    }

    /**
     * Works in two passes under the draw object lock: first measure the extent of all desktops,
     * then write sizes and positions into each desktop's data.
     */
    private void update() {
        // reset values for calculating if global desktop is big enough
        double globalDesktopWidth = 0, globalDesktopHeight = 0, currentGlobalDesktopWidth = 0, currentGlobalDesktopHeight = 0;
        synchronized (getDrawObjects()) {
            // get the desktop size to see whether it is big enough for all objects
            for (DrawObject drawObject : getDrawObjects()) {
                if (drawObject instanceof DesktopDrawobject) {
                    DesktopDrawobject ddo = (DesktopDrawobject) drawObject;
                    double x = ddo.getData().getX();
                    double y = ddo.getData().getY();
                    double w = ddo.getData().getWidth();
                    double h = ddo.getData().getHeight();
                    // save the current desktop size to see whether it has to be updated or not
                    currentGlobalDesktopWidth = ddo.getData().getMscDesktop().getWidth() / SCALE;
                    currentGlobalDesktopHeight = ddo.getData().getMscDesktop().getHeight() / SCALE;
                    if (globalDesktopWidth < x + w) {
                        globalDesktopWidth = x + w;
                    }
                    if (globalDesktopHeight < y + h) {
                        globalDesktopHeight = y + h;
                    }
                }
            }
            boolean internalChange = false;
            // set desktop size for every object (if it is big enough)
            for (DrawObject drawObject : getDrawObjects()) {
                if (drawObject instanceof DesktopDrawobject) {
                    DesktopDrawobject ddo = (DesktopDrawobject) drawObject;
                    MscDesktopData mscDesktopData = ddo.getData().getMscDesktop();
                    ExtenderData extenderData = ddo.getData().getExtenderData();
                    Threshold oldThreshold = mscDesktopData.getThreshold();
                    // Setters run under the local-changes threshold; the previous threshold is
                    // restored once this desktop is written.
                    mscDesktopData.setThreshold(MscDesktopData.THRESHOLD_UI_LOCAL_CHANGES);

                    // set the new desktop dimensions
                    if (currentGlobalDesktopWidth < globalDesktopWidth || globalDesktopWidth == 0) {
                        mscDesktopData.setWidth((int) Math.round(globalDesktopWidth * SCALE));
                        // Keep current desktop size in the desktop data.
                        ddo.getData().setTotalDesktopWidth(globalDesktopWidth);
                    }
                    if (currentGlobalDesktopHeight < globalDesktopHeight || globalDesktopHeight == 0) {
                        mscDesktopData.setHeight((int) Math.round(globalDesktopHeight * SCALE));
                        // Keep current desktop size in the desktop data.
                        ddo.getData().setTotalDesktopHeight(globalDesktopHeight);
                    }

                    // set positions
                    mscDesktopData.setXMin((int) Math.round(ddo.getData().getX() * SCALE));
                    mscDesktopData.setXMax((int) Math.round((ddo.getData().getX() + ddo.getData().getWidth()) * SCALE));
                    mscDesktopData.setYMin((int) Math.round(ddo.getData().getY() * SCALE));
                    mscDesktopData.setYMax((int) Math.round((ddo.getData().getY() + ddo.getData().getHeight()) * SCALE));

                    // restore the threshold, then update the changed state of the CPU data
                    mscDesktopData.setThreshold(oldThreshold);
                    if (cpuData != null) {
                        // The CPU's threshold is swapped the same way around its flag update.
                        Threshold oldThreshold2 = cpuData.getThreshold();
                        cpuData.setThreshold(CpuData.THRESHOLD_UI_LOCAL_CHANGES);
                        // The CPU counts as internally changed when any desktop processed so far
                        // changed or its extender status was changed in the UI.
                        internalChange |= mscDesktopData.isChanged() || extenderData.isPropertyChangedByUI("ExtenderData.Status");
                        // Written after every desktop, so the value left after the last one
                        // reflects all desktops.
                        cpuData.setInternalChange(internalChange);
                        cpuData.setThreshold(oldThreshold2);
                    }
                }
            }
        }
    }

}

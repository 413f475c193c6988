/*
 * Keeps the master, the sub grid list and the grid line list under the model's monitor, but fires
 * every event after leaving the synchronized block, so listeners run without the lock held. The
 * single PropertyChangeSupport is handed to each added matrix and line and taken away again on
 * removal. Removing a matrix also removes the lines that touch it. A port removal reported by a
 * matrix removes the lines whose ports are no longer on their matrix.
 */
package de.welberen.draco.tera.supergrid.data;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The supergrid layout: the supergrid master, the sub grids and the grid lines between their ports. Every change
 * is reported to the listeners, an added object as new value (old value null) and a removed one as old value
 * (new value null). Port changes of the matrices and changes of the grid lines reach the same listeners.
 */
public class SuperGridDataModel {

    public static final String PROPERTY_BASE = "SuperGridDataModel.";
    public static final String PROPERTY_SUPERGRID_MASTER = PROPERTY_BASE + "SupergridMaster";
    public static final String PROPERTY_SUBGRID = PROPERTY_BASE + "Subgrid";
    public static final String PROPERTY_GRIDLINE = PROPERTY_BASE + "GridLine";

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private MatrixData supergridMaster;
    private final List<MatrixData> subGrids = new ArrayList<>();
    private final List<GridLineData> gridLineDatas = new ArrayList<>();

    public SuperGridDataModel() {
        // Registered first, so the lines at a removed port are gone before other listeners hear of the port.
        pcs.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            // Only a removal, with a null new value, starts the sweep, because an added port
            // cannot detach a line.
            if (MatrixData.PROPERTY_PORT.equals(evt.getPropertyName()) && evt.getNewValue() == null) {
                removeDetachedGridLines();
            }
        });
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    public synchronized MatrixData getSupergridMaster() {
        return supergridMaster;
    }

    /**
     * Replaces the master. The old master is removed first (with its grid lines), then the new one is added;
     * null just removes the master.
     */
    public void setSupergridMaster(MatrixData matrixData) {
        final MatrixData oldMaster;
        synchronized (this) {
            oldMaster = supergridMaster;
            // Setting the same object again does nothing and fires no event.
            if (oldMaster == matrixData) {
                return;
            }
            supergridMaster = matrixData;
        }
        // The old master's lines are removed first, each with its own removal event, and the old
        // master is detached from the change support before its removal is reported.
        if (oldMaster != null) {
            removeGridLines(oldMaster);
            oldMaster.setPropertyChangeSupport(null);
            pcs.firePropertyChange(PROPERTY_SUPERGRID_MASTER, oldMaster, null);
        }
        if (matrixData != null) {
            matrixData.setPropertyChangeSupport(pcs);
            pcs.firePropertyChange(PROPERTY_SUPERGRID_MASTER, null, matrixData);
        }
    }

    /**
     * Returns a copy, so the caller may change it.
     */
    public synchronized List<MatrixData> getSubGrids() {
        return new ArrayList<>(subGrids);
    }

    /**
     * A matrix that is already a sub grid is not added again.
     */
    public void addSubGrid(MatrixData matrixData) {
        synchronized (this) {
            // Duplicates are found with contains, that is with MatrixData.equals, and a null
            // matrix is ignored.
            if (matrixData == null || subGrids.contains(matrixData)) {
                return;
            }
            subGrids.add(matrixData);
        }
        matrixData.setPropertyChangeSupport(pcs);
        pcs.firePropertyChange(PROPERTY_SUBGRID, null, matrixData);
    }

    /**
     * Removes the sub grid together with its grid lines.
     */
    public void removeSubGrid(MatrixData matrixData) {
        synchronized (this) {
            if (!subGrids.remove(matrixData)) {
                return;
            }
        }
        // Lines are removed before the sub grid's removal is reported, so a listener that receives
        // that event finds no line still referring to the matrix.
        removeGridLines(matrixData);
        matrixData.setPropertyChangeSupport(null);
        pcs.firePropertyChange(PROPERTY_SUBGRID, matrixData, null);
    }

    public void removeAllSubGrids() {
        // Iterates over a copy, because each removeSubGrid call changes the list.
        for (MatrixData matrixData : getSubGrids()) {
            removeSubGrid(matrixData);
        }
    }

    /**
     * Returns a copy, so the caller may change it.
     */
    public synchronized List<GridLineData> getGridLineDatas() {
        return new ArrayList<>(gridLineDatas);
    }

    /**
     * Adds a grid line from the source port (a CPU port) to the target port (a console port).
     */
    public GridLineData createGridLine(PortData source, PortData target) {
        // Neither port is checked against the model, and an identical line can be added twice.
        final GridLineData gridLineData = new GridLineData(source, target);
        gridLineData.setPropertyChangeSupport(pcs);
        synchronized (this) {
            gridLineDatas.add(gridLineData);
        }
        pcs.firePropertyChange(PROPERTY_GRIDLINE, null, gridLineData);
        return gridLineData;
    }

    public void removeGridLine(GridLineData gridLineData) {
        synchronized (this) {
            if (!gridLineDatas.remove(gridLineData)) {
                return;
            }
        }
        // Detaching first means that setInUse or triggerChange on the removed line fires nothing
        // afterwards. A line that is not in the list is ignored without an event.
        gridLineData.setPropertyChangeSupport(null);
        pcs.firePropertyChange(PROPERTY_GRIDLINE, gridLineData, null);
    }

    /**
     * Returns the port with the given number of the matrix (master or sub grid) with the given device and grid
     * name, or null.
     */
    public synchronized PortData findPort(String deviceName, String gridName, int port) {
        // The master is searched first, then the sub grids in order. A matrix must match both
        // names, so matrices with a null name are skipped and a null argument never matches. If
        // the first matrix named D and G has no port 5, the search goes on to a later matrix with
        // the same names.
        final List<MatrixData> matrices = new ArrayList<>(subGrids);
        if (supergridMaster != null) {
            matrices.add(0, supergridMaster);
        }
        for (MatrixData matrixData : matrices) {
            if (matrixData.getDeviceName() != null && matrixData.getDeviceName().equals(deviceName)
                    && matrixData.getGridName() != null && matrixData.getGridName().equals(gridName)) {
                for (PortData portData : matrixData.getPorts()) {
                    if (portData.getPort() == port) {
                        return portData;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Releases the model: the matrices and lines are dropped without events and every listener is removed.
     */
    public void destroy() {
        // Everything is cleared under the lock; then the matrices and lines are detached from the
        // change support. Last, all listeners are removed, including the model's own sweep
        // listener, and nothing is fired.
        final List<MatrixData> matrices;
        final List<GridLineData> lines;
        synchronized (this) {
            matrices = new ArrayList<>(subGrids);
            if (supergridMaster != null) {
                matrices.add(supergridMaster);
            }
            lines = new ArrayList<>(gridLineDatas);
            supergridMaster = null;
            subGrids.clear();
            gridLineDatas.clear();
        }
        for (MatrixData matrixData : matrices) {
            matrixData.setPropertyChangeSupport(null);
        }
        for (GridLineData gridLineData : lines) {
            gridLineData.setPropertyChangeSupport(null);
        }
        for (PropertyChangeListener listener : pcs.getPropertyChangeListeners()) {
            pcs.removePropertyChangeListener(listener);
        }
    }

    private void removeGridLines(MatrixData matrixData) {
        // Works on a copy, because removeGridLine changes the list; the ends are matched by the
        // identity of their parent matrix.
        for (GridLineData gridLineData : getGridLineDatas()) {
            if (gridLineData.getSource().getParent() == matrixData || gridLineData.getTarget().getParent() == matrixData) {
                removeGridLine(gridLineData);
            }
        }
    }

    /**
     * Removes the grid lines whose source or target port is no longer a port of its matrix.
     */
    private void removeDetachedGridLines() {
        // Lines are collected under the lock and removed after it, so each removal event is fired
        // without the lock held. A port still counts as attached when its matrix's port list
        // contains an equal PortData.
        final List<GridLineData> detached = new ArrayList<>();
        synchronized (this) {
            for (GridLineData gridLineData : gridLineDatas) {
                if (!gridLineData.getSource().getParent().getPorts().contains(gridLineData.getSource())
                        || !gridLineData.getTarget().getParent().getPorts().contains(gridLineData.getTarget())) {
                    detached.add(gridLineData);
                }
            }
        }
        for (GridLineData gridLineData : detached) {
            removeGridLine(gridLineData);
        }
    }
}

/*
 * Table row object that pairs a console with its assigned CPU, the source and target grid names
 * and the traced route between grids. Id and name come from the console. Equality and hashing use
 * the console, the CPU and both grid names, so they change whenever setCpuData or a grid name
 * setter runs. The connection timeout and its start time go together: the constructor and
 * setConnectionTimeout both reset the start time.
 */
package de.welberen.draco.tera.supergrid.gridswitch;

import de.welberen.draco.common.feature.IDable;
import de.welberen.draco.common.feature.Nameable;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.supergrid.data.GridLineData;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ConsoleCpuWrapper implements IDable, Nameable {

    /**
     * Creation time in milliseconds; it is not part of equals or hashCode.
     */
    private final long identifier;

    private final ConsoleData consoleData;
    private CpuData cpuData;
    private LocalDateTime connectionStartDateTime;
    /**
     * Stays 0 unless the system property or the setter supplies a value.
     */
    private int connectionTimeout;
    private String gridSourceName;
    private String gridTargetName;

    /**
     * Starts as the shared immutable empty list; setRoute stores the given list reference as it
     * is.
     */
    private List<GridLineData> route = Collections.EMPTY_LIST;
    private boolean deletable = false;

    public ConsoleCpuWrapper(ConsoleData consoleData, String gridSourceName) {
        this.consoleData = consoleData;
        this.gridSourceName = gridSourceName;
        this.identifier = System.currentTimeMillis();
        // A non-numeric property value makes Integer.parseInt throw NumberFormatException out of
        // the constructor; zero or negative values are ignored and leave the timeout at 0.
        String key = System.getProperty("default.supergrid.connection.timeout");
        if (key != null) {
            int value = Integer.parseInt(key);
            if (value > 0) {
                this.connectionTimeout = value;
            }
        }
        connectionStartDateTime = LocalDateTime.now();
    }

    public long getIdentifier() {
        return identifier;
    }

    public ConsoleData getConsoleData() {
        return consoleData;
    }

    public CpuData getCpuData() {
        return cpuData;
    }

    public void setCpuData(CpuData cpuData) {
        this.cpuData = cpuData;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    /**
     * Also restarts the connection start time, so the start time always matches the latest timeout
     * setting.
     */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        connectionStartDateTime = LocalDateTime.now();
    }

    public LocalDateTime getConnectionStartDateTime() {
        return connectionStartDateTime;
    }

    @Override
    public int getId() {
        return consoleData.getId();
    }

    @Override
    public String getName() {
        return consoleData.getName();
    }

    public String getGridSourceName() {
        return gridSourceName;
    }

    public void setGridSourceName(String gridSourceName) {
        this.gridSourceName = gridSourceName;
    }

    public String getGridTargetName() {
        return gridTargetName;
    }

    public void setGridTargetName(String gridTargetName) {
        this.gridTargetName = gridTargetName;
    }

    public List<GridLineData> getRoute() {
        // Returns a read-only view over the stored list, so later changes to that list show
        // through.
        return Collections.unmodifiableList(route);
    }

    public void setRoute(List<GridLineData> route) {
        this.route = route;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean deletable) {
        this.deletable = deletable;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, with 3 as seed and 59 as multiplier;
        // identifier, timeout, route and deletable are ignored.
        int hash = 3;
        hash = 59 * hash + Objects.hashCode(this.consoleData);
        hash = 59 * hash + Objects.hashCode(this.cpuData);
        hash = 59 * hash + Objects.hashCode(this.gridSourceName);
        hash = 59 * hash + Objects.hashCode(this.gridTargetName);
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        // Requires an exact class match, so a subclass instance never equals a ConsoleCpuWrapper.
        if (other.getClass() != getClass()) {
            return false;
        }
        final ConsoleCpuWrapper ccw = (ConsoleCpuWrapper) other;
        return Objects.equals(this.consoleData, ccw.getConsoleData())
                && Objects.equals(this.cpuData, ccw.getCpuData())
                && Objects.equals(this.gridSourceName, ccw.getGridSourceName())
                && Objects.equals(this.gridTargetName, ccw.getGridTargetName());
    }

}

/*
 * Mutable graph edge between two Vertex objects. The id and both endpoints are fixed at
 * construction. The two counts and the list of GridLineData are filled from outside. The counts
 * are stored independently of the list: nothing checks activeCount against getGridLines().size(),
 * and clearGridLinedata empties the list but leaves both counts unchanged. Callers therefore have
 * to keep them in step themselves.
 */
package de.welberen.draco.tera.common.view.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The grid lines from one matrix to another as one edge of the {@link GridViewScene}: how many lines there are,
 * how many of them are in use, and the data of the lines in use.
 */
public class Edge {

    private final String id;
    private final Vertex source;
    private final Vertex destination;
    /**
     * Zero until setLinesCount runs. No check relates it to activeCount.
     */
    private int linesCount;
    private int activeCount;
    private final List<GridLineData> gridLines = new ArrayList<>();

    /**
     * Source or destination may be null when a line leads to a matrix that is not active.
     */
    public Edge(String id, Vertex source, Vertex destination) {
        this.id = id;
        this.source = source;
        this.destination = destination;
    }

    public String getId() {
        return id;
    }

    public Vertex getSource() {
        return source;
    }

    public Vertex getDestination() {
        return destination;
    }

    public int getLinesCount() {
        return linesCount;
    }

    public void setLinesCount(int linesCount) {
        this.linesCount = linesCount;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public void addGridLineData(GridLineData gridLineData) {
        gridLines.add(gridLineData);
    }

    public List<GridLineData> getGridLines() {
        // A read-only view backed by the live list: later adds and clears show through it, and
        // modifying it throws UnsupportedOperationException.
        return Collections.unmodifiableList(gridLines);
    }

    public void clearGridLinedata() {
        gridLines.clear();
    }

    @Override
    public String toString() {
        // Returns the id as given, which is null if the edge was constructed with a null id.
        return id;
    }
}

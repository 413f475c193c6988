/*
 * Scene connection widget that carries the GridLineData it draws, so that code holding only the
 * widget, such as the grid-line delete action, can get back to the data.
 */
package de.welberen.draco.tera.supergrid.widget;

import de.welberen.draco.tera.supergrid.data.GridLineData;

import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;

public class GridLineWidget extends ConnectionWidget {

    private final GridLineData gridLineData;

    public GridLineWidget(Scene scene, GridLineData gridLineData) {
        super(scene);
        this.gridLineData = gridLineData;
    }

    public GridLineData getData() {
        return gridLineData;
    }
}

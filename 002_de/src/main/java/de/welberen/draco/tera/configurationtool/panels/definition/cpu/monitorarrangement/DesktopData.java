/*
 * Holds one desktop for the arrangement editor: its id, name, extender and desktop model objects,
 * fixed at construction, and its rectangle, handed to AbstractUIData. Total desktop width and
 * height are the only mutable values and stay 0 until a caller sets them. DesktopDrawobject reads
 * id, name and rectangle from it to paint.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.cpu.monitorarrangement;

import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MscDesktopData;

import java.awt.geom.Rectangle2D;

public class DesktopData extends AbstractUIData implements ObjectRect {

    private final int id;
    private final String name;
    private final MscDesktopData mscDesktopData;
    private final ExtenderData extenderData;
    private double totalDesktopWidth = 0;
    private double totalDesktopHeight = 0;

    public DesktopData(final int id, final String name, final ExtenderData extenderData, final MscDesktopData mscDesktopData, final Rectangle2D.Double rect) {
        super(rect);
        this.id = id;
        this.name = name;
        this.mscDesktopData = mscDesktopData;
        this.extenderData = extenderData;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ExtenderData getExtenderData() {
        return extenderData;
    }

    public MscDesktopData getMscDesktop() {
        return mscDesktopData;
    }

    public double getTotalDesktopWidth() {
        return totalDesktopWidth;
    }

    public void setTotalDesktopWidth(double totalDesktopWidth) {
        this.totalDesktopWidth = totalDesktopWidth;
    }

    public double getTotalDesktopHeight() {
        return totalDesktopHeight;
    }

    public void setTotalDesktopHeight(double totalDesktopHeight) {
        this.totalDesktopHeight = totalDesktopHeight;
    }
    
}

/*
 * One shared data flavor whose representation class is DrawObject; the private constructor makes
 * this instance the only one.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.components.designer.DrawObject;

import java.awt.datatransfer.DataFlavor;

public final class DrawObjectDataFlavor extends DataFlavor {

    public static final DrawObjectDataFlavor DRAWOBJECTDATAFLAVOR = new DrawObjectDataFlavor();

    private DrawObjectDataFlavor() {
        super(DrawObject.class, "DrawObject");
    }

}

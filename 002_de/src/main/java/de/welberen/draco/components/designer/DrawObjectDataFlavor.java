package de.welberen.draco.components.designer;

import java.awt.datatransfer.DataFlavor;

/**
 * Definition of custom {@link DataFlavor} that is used for drawObject
 * representation on the Clipboard.
 *
 */
public final class DrawObjectDataFlavor extends DataFlavor {

    /**
     * Single shared instance; DrawObjectTransferable matches flavors by MIME type only.
     */
    public final static DrawObjectDataFlavor DRAWOBJECTDATAFLAVOR = new DrawObjectDataFlavor();

    private DrawObjectDataFlavor() {
        super(DrawObject.class, "DrawObject");
    }
    
}

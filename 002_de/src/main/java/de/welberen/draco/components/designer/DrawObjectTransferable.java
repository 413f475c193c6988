/*
 * Holds a snapshot of an array of draw objects and offers it under the single draw-object flavour,
 * handing out a fresh array on each request until clear() drops it.
 */
package de.welberen.draco.components.designer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

/**
 * Transferable for arrays of {@link DrawObject} that can be saved in the Clipboard.
 *
 */
public class DrawObjectTransferable implements Transferable {

    private DrawObject[] drawObjects;

    public DrawObjectTransferable(DrawObject[] drawObjects) {
        // Shallow copy: later changes to the caller's array do not affect this transferable, but
        // the objects themselves are shared.
        this.drawObjects = Arrays.copyOf(drawObjects, drawObjects.length);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DrawObjectDataFlavor.DRAWOBJECTDATAFLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Flavours match on MIME type strings rather than DataFlavor equality.
        for (DataFlavor df : getTransferDataFlavors()) {
            if (df.getMimeType().equals(flavor.getMimeType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Each call returns a new shallow copy, so a receiver cannot reorder the held array.
        return Arrays.copyOf(drawObjects, drawObjects.length);
    }

    public void clear() {
        // Called by the transfer handler after a drag export to drop the reference to the objects.
        drawObjects = null;
    }

}

/*
 * Carries a set of draw objects through Swing drag and drop or the clipboard under a single
 * flavor. Array copies are made on the way in and on the way out, while the draw objects
 * themselves are shared. clear drops the stored array once a drag has finished.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.components.designer.DrawObject;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

public class DrawObjectTransferable implements Transferable {

    private DrawObject[] drawObjects;

    public DrawObjectTransferable(DrawObject[] drawObjects) {
        // Copying means later changes to the caller's array do not change what is transferred.
        this.drawObjects = Arrays.copyOf(drawObjects, drawObjects.length);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{DrawObjectDataFlavor.DRAWOBJECTDATAFLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        for (DataFlavor df : getTransferDataFlavors()) {
            // Matching by MIME type rather than by equals compares type and subtype and ignores
            // the parameters, such as the representation class.
            if (df.getMimeType().equals(flavor.getMimeType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // The flavor is not checked; every request gets a new copy of the array, so receivers
        // cannot reorder the stored one.
        return Arrays.copyOf(drawObjects, drawObjects.length);
    }

    /**
     * Sets the transferable's drawobjects to null.
     */
    public void clear() {
        drawObjects = null;
    }
}

/*
 * Base Swing transfer handler for designer draw objects: it offers only copying and can paint a
 * draw object into an image that follows the cursor during a drag. exportToClipboard sets a flag
 * for the length of the export so that exportDone clears a DrawObjectTransferable after a drag but
 * leaves clipboard contents intact for later paste.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.components.designer.DrawObject;

import java.awt.Graphics2D;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class AbstractDrawObjectTransferHandler extends TransferHandler {

    /**
     * This changes the coordinates stored in the passed object's data, so it should get an object
     * whose position may be lost.
     */
    protected void setDragImage(final DrawObject drawObject) {

        // move the draw object to 0,0 so that it is painted inside the drag image
        drawObject.getData().setX(0);
        drawObject.getData().setY(0);

        // One pixel wider and taller so that shapes drawn out to the full width and height still
        // land inside the image.
        final BufferedImage bufferedImage = new BufferedImage(drawObject.getData().getWidth() + 1, drawObject.getData().getHeight() + 1, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = bufferedImage.createGraphics();

        drawObject.draw(g2d);

        setDragImageOffset(drawObject.getCenterPosition());
        setDragImage(bufferedImage);

    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    /**
     * True only while exportToClipboard runs; exportDone reads it to tell a clipboard copy from a
     * drag.
     */
    private boolean clipboardExport;

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
        clipboardExport = true;
        // The finally block resets the flag even when the export throws, so a later drag still
        // gets cleared.
        try {
            super.exportToClipboard(comp, clip, action);
        } finally {
            clipboardExport = false;
        }
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // clear the drawobject (if the export is a origin transferable); clipboard contents stay usable for paste
        if (!clipboardExport && data instanceof DrawObjectTransferable) {
            ((DrawObjectTransferable) data).clear();
        }
    }

}

/*
 * Supplies Swing drag-and-drop and clipboard export support for draw objects: it renders a draw
 * object into a drag image and offers only copy transfers. A flag set around clipboard exports
 * lets exportDone tell a clipboard copy from a finished drag, so a DrawObjectTransferable is
 * cleared only after a drag.
 */
package de.welberen.draco.components.designer;

import java.awt.Graphics2D;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Handle {@link DrawObject} related drag images.
 */
public class AbstractDrawObjectTransferHandler extends TransferHandler {


    /**
     * Moves the object's data to the origin before painting, so it renders at the image's
     * top-left; this changes the object's stored position, which callers must restore if needed.
     */
    protected void setDragImage(DrawObject drawObject) {
        drawObject.getData().setX(0);
        drawObject.getData().setY(0);

        // One extra pixel column and row keeps a shape reaching x+width or y+height inside the
        // image.
        final BufferedImage bufferedImage = new BufferedImage(
                drawObject.getData().getWidth() + 1,
                drawObject.getData().getHeight() + 1,
                BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = bufferedImage.createGraphics();
        drawObject.draw(g2d);
        // The offset is the object's centre, relative to its own top-left corner, so the cursor
        // sits at the middle of the image.
        setDragImageOffset(drawObject.getCenterPosition());
        setDragImage(bufferedImage);
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    /**
     * True only while a clipboard export is running; exportDone reads it to skip clearing the
     * transferable.
     */
    private boolean clipboardExport;

    @Override
    public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
        clipboardExport = true;
        // The finally block resets the flag even if super throws IllegalStateException, so a later
        // drag still clears its data.
        try {
            super.exportToClipboard(comp, clip, action);
        } finally {
            clipboardExport = false;
        }
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // release the transferred objects once a drag export is done; clipboard contents stay usable for paste
        if (!clipboardExport && data instanceof DrawObjectTransferable) {
            ((DrawObjectTransferable)data).clear();
        }
    }

}

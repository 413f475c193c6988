/*
 * Supplies the drag payload for the image tool. When Swing starts a drag, createTransferable
 * builds one fresh Image from the lookup, shows it as the drag image and wraps it in a
 * DrawObjectTransferable.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.editor.AbstractDrawObjectTransferHandler;
import de.welberen.draco.tera.common.view.control.editor.DrawObjectTransferable;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class ImageTransferHandler extends AbstractDrawObjectTransferHandler {

    private final LookupModifiable lm;

    public ImageTransferHandler(LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        List<Image> images = new ArrayList<>();
        // The source component c is not used, and each call builds a new, separate Image.
        Image image = new Image.Builder(lm).build();

        setDragImage(image);

        images.add(image);

        return new DrawObjectTransferable(images.toArray(new Image[]{}));
    }
}

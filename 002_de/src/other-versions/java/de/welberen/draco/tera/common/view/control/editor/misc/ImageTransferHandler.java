/*
 * Drag source for the image tool: each createTransferable call builds a fresh, empty editor-mode
 * Image through its Builder, sets it as the drag image and returns it as the only element of a
 * DrawObjectTransferable. The component argument is ignored.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.AbstractDrawObjectTransferHandler;
import de.welberen.draco.components.designer.DrawObjectTransferable;

import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The list only serves to produce the one-element array the transferable takes.
 */
public class ImageTransferHandler extends AbstractDrawObjectTransferHandler {

    private final LookupModifiable lm;

    public ImageTransferHandler(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        List<Image> images = new ArrayList<>();
        Image i = new Image.Builder(lm).build();
        setDragImage(i);
        images.add(i);
        return new DrawObjectTransferable(images.toArray(new Image[0]));
    }

}

/*
 * Accepts drops of DrawObjects onto an EditorPanel. canImport admits any transfer that offers a
 * DrawObjectDataFlavor. importData places each dropped object at the drop point, refreshes
 * collision flags on the panel's objects and reports each addition. Dragging out of a component
 * only ever offers COPY. After every import attempt, successful or not, cancelDnD clears the drag
 * state held by the TransferSupport.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.designer.DrawObjectDataFlavor;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetEvent;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * This is a custom TransferHandler which knows how to use DrawObjectDataFlavor
 * in order to accept DrawObjects.
 */
public class EditorTransferHandler extends TransferHandler {

    private static final System.Logger LOG = System.getLogger(EditorTransferHandler.class.getName());

    public EditorTransferHandler() {
        super();
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Only copying is offered as a source action, so a drag from a component using this
        // handler never moves or removes the source.
        return COPY;
    }

    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        // A single matching flavor is enough, and an empty array returns false. Swing's default
        // canImport(TransferSupport) delegates here, which is how the check in importData reaches
        // this loop.
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i] instanceof DrawObjectDataFlavor) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            cancelDnD(support);
            return false;
        }

        Transferable tansferable = support.getTransferable();
        boolean success = false;
        try {
            // Drops on any other component are not imported and return false, though cancelDnD
            // still runs in the finally block.
            if (support.getComponent() instanceof EditorPanel) {
                EditorPanel editorPanel = (EditorPanel) support.getComponent();
                // get the drop coordinates
                Point dropPoint = support.getDropLocation().getDropPoint();
                DrawObject[] drawObjects = (DrawObject[]) tansferable.getTransferData(DrawObjectDataFlavor.DRAWOBJECTDATAFLAVOR);
                for (DrawObject drawObject : drawObjects) {
                    // Every object in the array gets the same translated drop point, so several
                    // objects dropped together are stacked at one position.
                    int tx = editorPanel.translatePosition(dropPoint.x);
                    int ty = editorPanel.translatePosition(dropPoint.y);
                    drawObject.setPosition(tx, ty);
                    editorPanel.deselectAll();
                    // Marks only the existing objects whose area contains the drop point. The
                    // flags stay set just while addDrawObject runs and are cleared in the next
                    // loop.
                    for (DrawObject d : editorPanel.getDrawObjects()) {
                        d.setDraggingOver(true);
                        if (!d.contains(tx, ty)) {
                            d.setDraggingOver(false);
                        }
                    }

                    editorPanel.addDrawObject(drawObject, true);
                    for (DrawObject d : editorPanel.getDrawObjects()) {
                        // Collision state is recomputed for every object, the new one included,
                        // after it has been added. With collision disabled the old flags are left
                        // as they were.
                        if (editorPanel.isCollisionEnabled()) {
                            d.setHasCollision(editorPanel.hasCollision(d));
                        }
                        d.setDraggingOver(false);
                    }
                    editorPanel.fireDrawObjectChanged("BasicEditorPanel.Add", drawObject);
                }
                success = true;
            }
        } catch (UnsupportedFlavorException | IOException e) {
            // A flavor or I/O failure is logged and importData returns false, even if earlier
            // objects from the same array were already added.
            LOG.log(System.Logger.Level.WARNING, "", e);
        } finally {
            cancelDnD(support);
        }
        return success;
    }

    // resets the drag and drop state of the support via reflection
    private void cancelDnD(TransferSupport support) {
        try {
            // The method is looked up by name on the TransferSupport class and called with two
            // nulls. Any failure, including the method not being found, is swallowed so that
            // importData still returns its result.
            final Method m = support.getClass().getDeclaredMethod("setDNDVariables", Component.class, DropTargetEvent.class);
            m.setAccessible(true);
            m.invoke(support, new Object[]{null, null});
        } catch (Exception e) {
        }
    }
    
}

/*
 * Accepts drops of draw objects onto an EditorPanel, taking only transfers that offer a
 * DrawObjectDataFlavor. Each dropped object is placed at the drop point, added to the editor and
 * checked for collisions. It is then announced with a "BasicEditorPanel.Add" event, the property
 * name that EditorTabPanel's listener records in its layout. As a drag source it offers copy only.
 * Every import attempt ends with cancelDnD, whether it succeeded, was refused or failed.
 */
package de.welberen.draco.tera.common.view.control.editor;

import de.welberen.draco.components.designer.DrawObject;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class EditorTransferHandler extends TransferHandler {

    private final static Logger LOG = Logger.getLogger(EditorTransferHandler.class.getName());
    
    public EditorTransferHandler() {
    }
    
    @Override
    public int getSourceActions(JComponent c){
        return COPY;
    }
    
    @Override
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        // Returns true as soon as one offered flavor is a DrawObjectDataFlavor; an empty array
        // gives false. importData reaches this through TransferHandler's default
        // canImport(TransferSupport).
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
            // A drop onto any other component imports nothing and reports false.
            if (support.getComponent() instanceof EditorPanel) {
                final EditorPanel editorPanel = (EditorPanel) support.getComponent();
                Point dropPoint = support.getDropLocation().getDropPoint();

                final DrawObject[] drawObjects = (DrawObject[]) (DrawObject[]) tansferable.getTransferData(DrawObjectDataFlavor.DRAWOBJECTDATAFLAVOR);

                // Every object of one drop is given the same position, the translated drop point.
                for (DrawObject drawObject : drawObjects) {
                    int tx = editorPanel.translatePosition(dropPoint.x);
                    int ty = editorPanel.translatePosition(dropPoint.y);

                    drawObject.setPosition(tx, ty);
                    editorPanel.deselectAll();

                    // Flags only the objects that contain the drop point as dragged over while the
                    // new object is added; the loop after the add clears the flag on all of them
                    // again.
                    for (DrawObject d : editorPanel.getDrawObjects()) {
                        d.setDraggingOver(true);
                        if (!d.contains(tx, ty)) {
                            d.setDraggingOver(false);
                        }
                    }

                    editorPanel.addDrawObject(drawObject, true);

                    for (DrawObject d : editorPanel.getDrawObjects()) {
                        // Collision state is refreshed for every object on the editor, not just
                        // the new one, and only when the editor has collision checking turned on.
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
            LOG.log(Level.WARNING, null, e);
        } finally {
            // Runs after success, after a logged flavor or I/O error, and on the refused path
            // above, so the support's drag state is reset every time.
            cancelDnD(support);
        }
        return success;
    }
    
    private void cancelDnD(TransferSupport support) {
        try {
            // resets the internal drag and drop state of the support via reflection
            Method m = support.getClass().getDeclaredMethod("setDNDVariables", Component.class, DropTargetEvent.class);
            m.setAccessible(true);
            m.invoke(support, null, null);
        } catch (Exception ex) { // nothing to do
        }
    }
    
}

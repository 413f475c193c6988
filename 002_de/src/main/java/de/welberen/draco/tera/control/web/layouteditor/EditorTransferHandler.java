/*
 * Lets the layout editor accept dropped draw objects. canImport admits only drops onto an
 * EditorPanel whose transferable yields a non-empty DrawObject array. importData repeats that
 * check, places each dropped object at the drop point and adds Screen objects to the panel. After
 * every import attempt, successful or not, cancelDnD resets the drag state held in the
 * TransferSupport. As a drag source it offers only copying.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.designer.DrawObjectDataFlavor;

import java.awt.Component;
import java.awt.Point;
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

    private static final Logger LOG = Logger.getLogger(EditorTransferHandler.class
            .getName());
    
    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY;
    }
    
    @Override
    public boolean canImport(TransferSupport support) {
        try {
            if (!(support.getComponent() instanceof EditorPanel)) {
                return false;
            }
            Transferable tansferable = support.getTransferable();
            // Any flavor or IO failure while reading the data counts as not importable instead of
            // propagating.
            DrawObject[] drawObjects = (DrawObject[]) tansferable.getTransferData(DrawObjectDataFlavor.DRAWOBJECTDATAFLAVOR);
        	return drawObjects.length > 0;
        }
        catch (UnsupportedFlavorException | IOException ex) {
            return false;
        }
    }
    
	@Override
    public final boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            // ensure that the drag and drop is cancelled correctly.
        	cancelDnD(support);
            return false;
        }

        Transferable tansferable = support.getTransferable();
        boolean success = false;
        try {
            if (support.getComponent() instanceof EditorPanel) {
                EditorPanel editorPanel = (EditorPanel) support.getComponent();
                Point dropPoint = support.getDropLocation().getDropPoint();
                
                DrawObject[] drawObjects = (DrawObject[]) tansferable.getTransferData(DrawObjectDataFlavor.DRAWOBJECTDATAFLAVOR);                
                for (DrawObject drawObject : drawObjects) {
	                
	                // Every dropped object gets the same translated drop point, so several objects
	                // dropped together land on one position.
	                int tx = editorPanel.translatePosition(dropPoint.x);
	                int ty = editorPanel.translatePosition(dropPoint.y);
	
	                drawObject.setPosition(tx, ty);
	                
	                editorPanel.deselectAll();

	                // Only Screen objects are added to the panel; others are positioned but not
	                // added, and success is still reported.
	                if (drawObject instanceof Screen) {
		                // Marks as dragged over only the objects that contain the drop point, by
		                // setting the flag on each and clearing it where contains fails.
		                for (DrawObject d : editorPanel.getDrawObjects()) {
		                	d.setDraggingOver(true);
		                	if (!d.contains(tx, ty)) {
		                		d.setDraggingOver(false);
		                	}
		                }
		                editorPanel.addDrawObject(drawObject, true);
		                // After adding, collision flags are recomputed for every object when
		                // collision checking is on, and all dragged-over marks are cleared.
		                for (DrawObject d : editorPanel.getDrawObjects()) {
		                	if (editorPanel.isCollisionEnabled()) {
		                		d.setHasCollision(editorPanel.hasCollision(d));
		                	}
		                	d.setDraggingOver(false);
		                }

		                // This property name matches the one LayoutEditorPanel's listener handles
		                // to copy the new screen into the layout data.
		                editorPanel.fireDrawObjectChanged("BasicEditorPanel.Add",
		                        drawObject);
	                }
                }
                success = true;
            }
        }
        catch (UnsupportedFlavorException | IOException e) {
        	LOG.log(Level.WARNING, null, e);
        }
        finally {
        	cancelDnD(support);
        }
        return success;
    }
	
	private void cancelDnD(TransferSupport support) {
		try {
			// Reflectively calls the TransferSupport's setDNDVariables with nulls to clear its
			// drop component and event; any failure, such as the method not existing, is ignored,
			// so the import result stays as computed.
			Method m = support.getClass().getDeclaredMethod("setDNDVariables", Component.class, DropTargetEvent.class);
			m.setAccessible(true);
			m.invoke(support, null, null);
		} catch (Exception ex) {
			
		}
	}
}

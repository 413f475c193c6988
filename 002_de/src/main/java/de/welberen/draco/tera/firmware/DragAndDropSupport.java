/*
 * Lets files be dropped anywhere on a window by making this component the root pane's glass pane
 * while its ancestor is shown. Files ending with the extension's suffix become the firmware update
 * path of the TeraSwitchDataModel found in the lookup. Any other file is validated and loaded by a
 * DragAndDropManager from the window manager's lookup, if one exists. The glass pane that was
 * there before is saved when the ancestor is added and put back when it is removed, so the two
 * callbacks must come in pairs.
 */
package de.welberen.draco.tera.firmware;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.listener.DragAndDropManager;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.AWTEventListener;
import java.io.File;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.openide.util.Exceptions;

public class DragAndDropSupport extends JComponent implements AncestorListener {
    private LookupModifiable lm;
    private TeraExtension extension;
    private Component oldGlassPane;
    private Component parent;
    
    public DragAndDropSupport(Component parent, LookupModifiable lm, TeraExtension extension) {
        super();
        this.parent = parent;
        this.lm = lm;
        this.extension = extension;
        
        // The drop target is bound to this component; if adding the listener fails, the exception
        // is only printed and drops are not handled.
        final DropTarget dt = new DropTarget();
        dt.setComponent(this);
        try {
            dt.addDropTargetListener(new DefaultDragAndDropManager());
        } catch (TooManyListenersException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
            
    @Override
    public void ancestorAdded(AncestorEvent event) {
        // Assumes parent already sits inside a JRootPane when the ancestor is added.
        final JRootPane rootPane = SwingUtilities.getRootPane(parent);
        oldGlassPane = rootPane.getGlassPane();
        oldGlassPane.setVisible(false);
        // Removing the old glass pane from the toolkit stops it from receiving global AWT events
        // while it is replaced.
        if (oldGlassPane instanceof AWTEventListener) {
            Toolkit.getDefaultToolkit().removeAWTEventListener((AWTEventListener)oldGlassPane);
        }
        rootPane.setGlassPane(this);
        setVisible(true);
    }

    @Override
    public void ancestorRemoved(AncestorEvent event) {
        setVisible(false);
        final JRootPane rootPane = SwingUtilities.getRootPane(parent);
        rootPane.setGlassPane(oldGlassPane);
    }
    
    @Override
    public void ancestorMoved(AncestorEvent event) {
    }
    
    private final class DefaultDragAndDropManager extends DragAndDropManager {
        @Override
        public boolean validate(String fileName) {
            final DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
            boolean result = true;
            if (dndManager != null) {
                result = dndManager.validate(fileName);
            }
            return result && !fileName.endsWith(extension.getExtension());
        }
        
        @Override
        public boolean loader(String fileName) {
            // Firmware files count as loaded even when no switch model is in the lookup.
            if (fileName.endsWith(extension.getExtension())) {
                final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
                if (model != null) {
                    model.getFirmwareData().setUpdatePath(new File(fileName), extension);
                }
                return true;
            }
            final DragAndDropManager dndManager = WindowManager.getInstance().getLookup().lookup(DragAndDropManager.class);
            if (dndManager != null) {
                return dndManager.loader(fileName);
            }
            return false;
        }
    }
    
}

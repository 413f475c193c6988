/*
 * Drag-and-drop gesture that opens a grid-switch dialog between two switches. Dragging from a
 * MatrixWidget whose model is initialized creates a floating icon in the scene that follows the
 * pointer. Releasing over a different initialized MatrixWidget opens a modal GridSwitchPanel for
 * the two matrices. dragDropWidget and widgetA carry the drag state from mouseDragged to
 * mouseReleased, and dialogVisible makes both handlers reject events while the dialog is open.
 */
package de.welberen.draco.tera.supergrid.action;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.tera.supergrid.data.MatrixData;
import de.welberen.draco.tera.supergrid.gridswitch.GridSwitchPanel;
import de.welberen.draco.tera.supergrid.widget.MatrixWidget;

import java.awt.Dialog;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.api.visual.widget.general.IconNodeWidget;
import org.openide.util.NbBundle;

public class SwitchOverGridAction extends WidgetAction.Adapter {

    private static final Image IMAGE = ImageIconLoader.getImageIcon(
            "de/welberen/draco/tera/supergrid/resources/defaultui/28x28/switch-over-grid.png",
             "de/welberen/draco/tera/supergrid/resources/darkui/24x24/switch-over-grid.png").getImage();

    private final LookupModifiable lm;

    /**
     * Non-null only between the first drag event over an initialized matrix and the following
     * release; mouseReleased uses its presence to tell whether a drag is in progress.
     */
    private IconNodeWidget dragDropWidget = null;
    /**
     * Source matrix found when the drag starts; on release it becomes the first side passed to the
     * switch panel.
     */
    private MatrixWidget widgetA = null;
    private final AtomicBoolean dialogVisible = new AtomicBoolean(false);

    public SwitchOverGridAction(final LookupModifiable lm) {
        this.lm = lm;
    }

    @Override
    public State mouseReleased(final Widget widget, final WidgetMouseEvent wme) {
        if (!dialogVisible.get() && dragDropWidget != null) {
            // Only a left-button release moves the icon to the pointer; in either case the icon is
            // removed from the scene immediately afterwards.
            moveTo(wme.getButton() == MouseEvent.BUTTON1 ? wme.getPoint() : null);
            widget.getScene().removeChild(dragDropWidget);
            dragDropWidget = null;
            final MatrixWidget widgetB = findMatrixWidget(widget, wme.getPoint());
            // Dropping onto the source itself, onto empty space or onto an uninitialized matrix
            // ends the drag without opening a dialog.
            if (!widgetA.equals(widgetB) && widgetB != null && widgetB.getMatrixData().isModelInitialized()) {
                // The flag is raised before the application-modal dialog blocks in setVisible and
                // lowered once the dialog closes, so drag and release events that arrive in
                // between are rejected.
                dialogVisible.getAndSet(true);
                final MatrixData matrixDataA = widgetA.getMatrixData();
                final MatrixData matrixDataB = widgetB.getMatrixData();
                final GridSwitchPanel panel = new GridSwitchPanel(lm);
                panel.setData(matrixDataA, matrixDataB);
                final BaseDialog dlg = BaseDialog.create(Bundle.SwitchGridWidgetAction_dialog_title(), Dialog.ModalityType.APPLICATION_MODAL, panel, BaseDialog.Option.CLOSE);
                dlg.setResizable(false);
                dlg.setVisible(true);
                dialogVisible.getAndSet(false);
            }
            return State.CONSUMED;
        }
        return State.REJECTED;
    }

    @NbBundle.Messages({
        "SwitchGridWidgetAction.dialog.title=Switch GRID from to GRID ",
        "SwitchGridWidgetAction.connect=Click to connect"
    })
    @Override
    public State mouseDragged(final Widget widget, final WidgetMouseEvent wme) {
        if (!dialogVisible.get()) {
            if (dragDropWidget == null) {
                // The source is resolved only on the first drag event of a gesture; later events
                // just move the icon.
                widgetA = findMatrixWidget(widget, wme.getPoint());
                if (widgetA != null && widgetA.getMatrixData().isModelInitialized()) {
                    dragDropWidget = new IconNodeWidget(widget.getScene());
                    dragDropWidget.setImage(IMAGE);
                    dragDropWidget.setLabel(Bundle.SwitchGridWidgetAction_connect());
                    widget.getScene().addChild(dragDropWidget);
                }
            }
            // The icon is a child of the scene, so the pointer position is converted from the
            // widget's local coordinates to scene coordinates.
            moveTo(widget.convertLocalToScene(wme.getPoint()));
            return State.CONSUMED;
        }
        return State.REJECTED;
    }

    /**
     * Depth-first search over the child tree that returns the first match. A MatrixWidget is
     * tested against a rectangle built from its location and bounds size; for example, location
     * (100, 50) with size 200x120 covers point (150, 80). Non-matrix children are searched
     * recursively, and a matrix's own children are never entered.
     */
    private MatrixWidget findMatrixWidget(final Widget parent, final Point point) {
        for (final Widget widget : parent.getChildren()) {
            if (widget instanceof MatrixWidget) {
                final Rectangle rect = new Rectangle(widget.getLocation().x, widget.getLocation().y, widget.getBounds().width, widget.getBounds().height);
                if (rect.contains(point)) {
                    return (MatrixWidget) widget;
                }
            } else {
                MatrixWidget w = findMatrixWidget(widget, point);
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private void moveTo(final Point point) {
        if (dragDropWidget != null) {
            dragDropWidget.setPreferredLocation(point);
        }
    }

}

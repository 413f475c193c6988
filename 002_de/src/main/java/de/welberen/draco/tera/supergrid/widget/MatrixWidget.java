/*
 * Draws one matrix of the super grid as a box holding a title bar, with status and device name,
 * and a row of port widgets, in the order set by MatrixData.isPortsOnTop. It listens to its
 * SuperGridViewScene. While edit mode is on, the box carries a context menu for adding and
 * deleting ports, changing the address and deleting the matrix, and a selected box gets the resize
 * border. Port widgets are built by createMember and must then be placed with addMember;
 * getMembers and removeMember work on the same container.
 */
package de.welberen.draco.tera.supergrid.widget;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.supergrid.MatrixStatusDisplayer;
import de.welberen.draco.tera.supergrid.action.AddPortAction;
import de.welberen.draco.tera.supergrid.action.ChangeAddressAction;
import de.welberen.draco.tera.supergrid.action.DeleteMatrixAction;
import de.welberen.draco.tera.supergrid.action.DeletePortsAction;
import de.welberen.draco.tera.supergrid.data.MatrixData;
import de.welberen.draco.tera.supergrid.data.PortData;
import de.welberen.draco.tera.supergrid.scene.SuperGridViewScene;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Widget;

public class MatrixWidget extends Widget implements PropertyChangeListener {

    private static final Color MAIN_COLOR = new Color(239, 125, 0);
    /**
     * The selection border is used only while the matrix is selected in edit mode; DEFAULT_BORDER
     * replaces it otherwise.
     */
    private static final Border SELECTION_BORDER = BorderFactory.createResizeBorder(7);
    private static final Border DEFAULT_BORDER = BorderFactory.createLineBorder(1, MAIN_COLOR);
    private static final Border BORDER_LINE_4 = BorderFactory.createLineBorder(4, MAIN_COLOR);
    private static final Border BORDER_EMPTY_6 = BorderFactory.createEmptyBorder(6);
    /**
     * A single action instance is kept so that the edit-mode listener can add and later remove the
     * very same object.
     */
    private final WidgetAction popupMenuAction = ActionFactory.createPopupMenuAction(new MatrixPopupMenuProvider());
    private final LookupModifiable lm;
    /**
     * Container of the port widgets; every member method works on it, never on this widget's own
     * children.
     */
    private final Widget members;
    private final MatrixData matrixData;

    public MatrixWidget(LookupModifiable lm, SuperGridViewScene scene, MatrixData matrixData) {
        super(scene);
        this.lm = lm;
        this.matrixData = matrixData;
        // Registered before the popup check below, so that later edit-mode toggles reach
        // propertyChange.
        scene.addPropertyChangeListener(this);
        setToolTipText(createToolTipText(matrixData));
        setLayout(LayoutFactory.createVerticalFlowLayout());
        // The constructor sets a white border; the first state change swaps in DEFAULT_BORDER or
        // SELECTION_BORDER.
        setBorder(BorderFactory.createLineBorder(1, Color.WHITE));
        setOpaque(false);
        setBackground(UIManager.getColor("background2"));
        setOpaque(true);
        setCheckClipping(true);

        // With ports on top, the member container is added first and the title box second;
        // otherwise the title box comes first. Either way, members is assigned exactly once, as
        // its final modifier requires.
        if (matrixData.isPortsOnTop()) {
            Widget matrixWidget = createMainWidget();
            members = createMembersWidget();
            addChild(members);
            matrixWidget.addChild(createLabelWidget());
            addChild(matrixWidget);
        } else {
            Widget matrixWidget = createMainWidget();
            matrixWidget.addChild(createLabelWidget());
            addChild(matrixWidget);
            members = createMembersWidget();
            addChild(members);
        }

        // The scene's current mode decides the initial menu, and propertyChange keeps it in step
        // afterwards.
        if (scene.isEditModeEnabled()) {
            getActions().addAction(popupMenuAction);
        }
    }

    /**
     * Eine kleine Box, die die Beschriftung der Matrix aufnimmt.
     */
    private Widget createMainWidget() {
        Widget w = new Widget(getScene());
        w.setLayout(LayoutFactory.createHorizontalFlowLayout());
        w.setBackground(MAIN_COLOR);
        w.setBorder(BORDER_LINE_4);
        w.setOpaque(true);
        return w;
    }

    /**
     * Container für die Matrix-Ports.
     */
    private Widget createMembersWidget() {
        Widget w = new Widget(getScene());
        // A matrix with no ports still takes at least 150 by 44 pixels.
        w.setMinimumSize(new Dimension(150, 44));
        w.setLayout(LayoutFactory.createHorizontalFlowLayout(LayoutFactory.SerialAlignment.CENTER, 2));
        w.setOpaque(false);
        w.setBorder(BORDER_EMPTY_6);
        return w;
    }

    /**
     * Beschriftung der Matrix (Status + Name).
     */
    private Widget createLabelWidget() {
        Widget w = new Widget(getScene());
        // The status display comes first, to the left of the name label, and receives the lookup
        // and the matrix's model.
        w.addChild(new MatrixStatusDisplayer(lm, getScene(), matrixData.getModel()));
        w.setLayout(LayoutFactory.createHorizontalFlowLayout(LayoutFactory.SerialAlignment.CENTER, 2));
        LabelWidget labelWidget = new LabelWidget(getScene());
        labelWidget.setBackground(MAIN_COLOR);
        labelWidget.setForeground(Color.WHITE);
        labelWidget.setFont(getScene().getDefaultFont().deriveFont(Font.BOLD));
        labelWidget.setLabel(createDeviceName());
        w.addChild(labelWidget);
        return w;
    }

    private String createDeviceName() {
        StringBuilder sb = new StringBuilder();
        // A grid master reads as the master label, then " | ", then the device name.
        if (matrixData.isSupergridMaster()) {
            sb.append(Bundle.MatrixWidget_supergridmaster());
            sb.append(" | ");
        }
        sb.append(matrixData.getDeviceName());
        return sb.toString();
    }

    private String createToolTipText(MatrixData matrixData) {
        return Bundle.MatrixWidget_tooltip(matrixData.getGridName(),
                matrixData.getDeviceName(),
                matrixData.getIpAddress());
    }

    public MatrixData getMatrixData() {
        return matrixData;
    }

    /**
     * Erzeugen eines Matrix-Ports (Port abhängig von der Matrix)
     */
    public Widget createMember(PortData portData) {
        // Only builds the widget for the port; it is not shown until a caller passes it to
        // addMember.
        return new PortWidget((SuperGridViewScene) getScene(), portData);
    }

    /**
     * Zugriff auf die Matrix-Ports.
     */
    public List<Widget> getMembers() {
        return members.getChildren();
    }

    /**
     * Zufügen eines Matrix-Ports.
     */
    public void addMember(Widget memberWidget) {
        members.addChild(memberWidget);
    }

    /**
     * Entfernen eines Matrix-Ports.
     */
    public void removeMember(Widget memberWidget) {
        members.removeChild(memberWidget);
    }

    /**
     * Bei Aktivieren des Editmodes wird ein Objekt selektierbar. Bei Deselektion wird der
     * Rahmen standardmäßig gesetzt
     *
     * @param previousState
     * @param newState
     */
    @Override
    public void notifyStateChanged(ObjectState previousState, ObjectState newState) {
        // Both conditions are needed. A selected matrix outside edit mode keeps the one-pixel
        // line; for example, selected=true with edit mode off gives DEFAULT_BORDER.
        setBorder(newState.isSelected()
                && ((SuperGridViewScene) getScene()).isEditModeEnabled()
                ? SELECTION_BORDER
                : DEFAULT_BORDER);
    }

    /**
     * Reaktion auf die Änderung des Editmodus im ViewScene
     * @param evt 
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Other property names are ignored. The new value is cast and unboxed, so this event must
        // carry a non-null Boolean.
        if ("SuperGridViewScene.EditModeEnabled".equals(evt.getPropertyName())) {
            if (Boolean.class.cast(evt.getNewValue())) {
                getActions().addAction(popupMenuAction);
            } else {
                getActions().removeAction(popupMenuAction);
            }
        }
    }

    /**
     * This provider is bound only through popupMenuAction on this class, so the widget it receives
     * is a MatrixWidget and the casts hold. The delete-matrix action also receives the shared
     * lookup.
     */
    private final class MatrixPopupMenuProvider implements PopupMenuProvider {

        @Override
        public JPopupMenu getPopupMenu(Widget widget, Point localLocation) {
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.add(new JMenuItem(new AddPortAction((MatrixWidget) widget)));
            popupMenu.add(new JMenuItem(new DeletePortsAction((MatrixWidget) widget)));
            popupMenu.add(new JMenuItem(new ChangeAddressAction((MatrixWidget) widget)));
            popupMenu.add(new JMenuItem(new DeleteMatrixAction(lm, (MatrixWidget) widget)));
            return popupMenu;
        }
    }
}

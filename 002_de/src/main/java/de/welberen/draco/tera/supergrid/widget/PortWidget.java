/*
 * Draws one CPU or console port as a small grey box in the scene, with its port number above a
 * type label, and keeps its behaviour in step with the scene through property-change events. The
 * constructor registers the widget as a listener on the scene. Afterwards, edit-mode events add or
 * remove a shared popup action whose menu offers deleting the port. The initialized event builds
 * an HTML tooltip from the CPU or console data found for the port's extender.
 */
package de.welberen.draco.tera.supergrid.widget;

import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.supergrid.action.DeletePortAction;
import de.welberen.draco.tera.supergrid.data.PortData;
import de.welberen.draco.tera.supergrid.gridswitch.SuperGridSwitchUtilities;
import de.welberen.draco.tera.supergrid.scene.SuperGridViewScene;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.PopupMenuProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Widget;

/**
 * PortWidget represents a CPU or console port of an extender in the drawing area of the
 * {@link SuperGridViewScene}.
 */
public class PortWidget extends Widget implements  PropertyChangeListener {

    private final PortData portData;
    /**
     * One instance is kept so that the action removed in propertyChange is the same object that
     * was added earlier.
     */
    private final WidgetAction popupMenuAction = ActionFactory.createPopupMenuAction(new PortPopupMenuProvider());

    public PortWidget(final SuperGridViewScene scene, final PortData pd) {
        super(scene);

        this.portData = pd;

        // The scene now holds a reference to this widget, so the scene's edit-mode and initialized
        // events reach propertyChange.
        scene.addPropertyChangeListener(this);

        setOpaque(true);
        setPreferredSize(new Dimension(32, 32));
        setLayout(LayoutFactory.createVerticalFlowLayout());

        final Font font = scene.getDefaultFont().deriveFont(10f);
        // Both branches build the same two centred labels, the port number and then the type text.
        // They differ only in the background colour and the type string.
        if(pd.isCpu()) {
            setBackground(Color.LIGHT_GRAY);

            LabelWidget label = new LabelWidget(scene);
            label.setLabel(String.valueOf(pd.getPort()));
            label.setAlignment(LabelWidget.Alignment.CENTER);
            label.setFont(font);
            addChild(label);

            label = new LabelWidget(scene);
            label.setLabel(Bundle.PortWidget_cpu());
            label.setAlignment(LabelWidget.Alignment.CENTER);
            label.setFont(font);
            addChild(label);

        } else {
            setBackground(new Color(160,160,160));

            LabelWidget label = new LabelWidget(scene);
            label.setLabel(String.valueOf(pd.getPort()));
            label.setAlignment(LabelWidget.Alignment.CENTER);
            label.setFont(font);
            addChild(label);

            label = new LabelWidget(scene);
            label.setLabel(Bundle.PortWidget_con());
            label.setAlignment(LabelWidget.Alignment.CENTER);
            label.setFont(font);
            addChild(label);
        }

        // Matches the starting edit state. Without this, a widget created while editing would have
        // no menu until the next toggle.
        if(scene.isEditModeEnabled()) {
            getActions().addAction(popupMenuAction);
        }
    }

    private String createToolTipText() {
        String device = "";
        if (portData.isCpu()) {
            // If no CPU data is found for the parent and extender id, device stays empty and the
            // tooltip shows only the extender line.
            CpuData cpuData = SuperGridSwitchUtilities.getCpuData(portData.getParent(), portData.getExtenderId());
            if (cpuData != null) {
                device = String.format("%s: %s", Bundle.PortWidget_device_name(), cpuData.getName());
            }
        } else {
            ConsoleData consoleData = SuperGridSwitchUtilities.getConsoleData(portData.getParent(), portData.getExtenderId());
            if (consoleData != null) {
                device = String.format("%s: %s", Bundle.PortWidget_device_name(), consoleData.getName());
            }
        }
        // The zero is always prefixed, whatever the digit count: extender id 5 gives "05" and id
        // 12 gives "012".
        String extender = String.format("%s 0%d<br>", Bundle.PortWidget_extender_id(), portData.getExtenderId());
        return "<html>" + extender + device + "</html>";
    }

    public PortData getPortData() {
        return portData;
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
        if("SuperGridViewScene.EditModeEnabled".equals(evt.getPropertyName())) {
            // Expects a non-null Boolean new value, because the cast result is unboxed for the
            // test.
            if(Boolean.class.cast(evt.getNewValue())) {
                getActions().addAction(popupMenuAction);
            } else {
                getActions().removeAction(popupMenuAction);
            }
        } else if("SuperGridViewScene.Initialized".equals(evt.getPropertyName())) {
            // The tooltip is set only here, so it stays unset until the scene fires its
            // initialized event.
            setToolTipText(createToolTipText());
        }
    }

    private static final class PortPopupMenuProvider implements PopupMenuProvider {

        @Override
        public JPopupMenu getPopupMenu(final Widget widget, final Point localLocation) {
            final JPopupMenu popupMenu = new JPopupMenu();

            // The cast holds because this provider is reached only through popupMenuAction, which
            // is attached only to PortWidget instances.
            popupMenu.add(new JMenuItem(new DeletePortAction((PortWidget) widget)));

            return popupMenu;
        }
    }
}

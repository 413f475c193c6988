/*
 * Tool panel with two icon labels side by side, one for workgroups and one for images, each acting
 * as a drag source for the editor. Pressing the mouse on a label starts a COPY drag through that
 * label's own transfer handler, which creates a new Group or Image with the LookupModifiable given
 * to the constructor. The panel keeps no other state.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.components.Label;

import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

public class MiscSettingsPanel extends JPanel {

    /**
     * Each icon is given a 28x28 path under defaultui and a 24x24 path under darkui.
     */
    private final static ImageIcon GROUP_IMG = ImageIconLoader.getImageIcon(
            "de/welberen/draco/tera/common/view/control/resources/defaultui/28x28/workgroup-add.png",
            "de/welberen/draco/tera/common/view/control/resources/darkui/24x24/workgroup-add.png");
    private final static ImageIcon IMAGE_IMG = ImageIconLoader.getImageIcon(
            "de/welberen/draco/tera/common/view/control/resources/defaultui/28x28/image-add.png",
            "de/welberen/draco/tera/common/view/control/resources/darkui/24x24/image-add.png");

    public MiscSettingsPanel(final LookupModifiable lm) {
        // One row with two columns, filled left to right in the order the labels are added.
        super(new GridLayout(1, 2));

        Label lblGroup = new Label(GROUP_IMG);
        lblGroup.setText(Bundle.MiscSettingsPanel_workgroup());
        // These two settings place the text centered under the icon.
        lblGroup.setHorizontalTextPosition(SwingConstants.CENTER);
        lblGroup.setVerticalTextPosition(SwingConstants.BOTTOM);
        lblGroup.setTransferHandler(new GroupTransferHandler(lm));
        lblGroup.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                JComponent comp = (JComponent) evt.getSource();
                TransferHandler th = comp.getTransferHandler();
                // The drag starts on the press itself, without waiting for mouse movement; COPY
                // leaves the label in place, and the handler supplies a new object each time.
                th.exportAsDrag(comp, evt, TransferHandler.COPY);
            }
        });
        add(lblGroup);

        Label lblImage = new Label(IMAGE_IMG);
        lblImage.setText(Bundle.MiscSettingsPanel_image());
        lblImage.setHorizontalTextPosition(SwingConstants.CENTER);
        lblImage.setVerticalTextPosition(SwingConstants.BOTTOM);
        lblImage.setTransferHandler(new ImageTransferHandler(lm));
        lblImage.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                JComponent comp = (JComponent) evt.getSource();
                TransferHandler th = comp.getTransferHandler();
                th.exportAsDrag(comp, evt, TransferHandler.COPY);
            }
        });
        // The image label is added second, so it takes the right-hand cell.
        add(lblImage);
    }

}

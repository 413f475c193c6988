/*
 * Shows two draggable tool tiles side by side, one for a workgroup and one for an image, each a
 * label with an icon and a caption. Each tile has its own transfer handler built with the shared
 * lookup. A mouse press on a tile starts a copy drag, so the drop target receives that handler's
 * transferable.
 */
package de.welberen.draco.tera.common.view.control.editor.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.Label;

import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

import org.openide.util.ImageUtilities;

public class MiscSettingsPanel extends JPanel {

    /**
     * Icons are loaded once for the class from the classpath and shared by every panel instance.
     */
    private static final ImageIcon GROUP_IMG = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/28x28/workgroup-add.png", false);
    private static final ImageIcon IMAGE_IMG = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/28x28/image-add.png", false);

    public MiscSettingsPanel(LookupModifiable lm) {
        super(new GridLayout(1, 2));

        Label lblGroup = new Label(GROUP_IMG);
        lblGroup.setText(Bundle.MiscSettingsPanel_workgroup());
        // The caption is centred under the icon.
        lblGroup.setHorizontalTextPosition(JLabel.CENTER);
        lblGroup.setVerticalTextPosition(JLabel.BOTTOM);
        lblGroup.setTransferHandler(new GroupTransferHandler(lm));
        lblGroup.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(final MouseEvent evt) {
                // The source is the label that was pressed, so its own handler decides what is
                // dragged. The drag starts on the press itself, without waiting for mouse motion.
                final JComponent comp = (JComponent) evt.getSource();
                final TransferHandler th = comp.getTransferHandler();
                th.exportAsDrag(comp, evt, TransferHandler.COPY);
            }

        });
        add(lblGroup);

        Label lblImage = new Label(IMAGE_IMG);
        lblImage.setText(Bundle.MiscSettingsPanel_image());
        lblImage.setHorizontalTextPosition(JLabel.CENTER);
        lblImage.setVerticalTextPosition(JLabel.BOTTOM);
        lblImage.setTransferHandler(new ImageTransferHandler(lm));
        lblImage.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(final MouseEvent evt) {
                // Starts the drag the same way as the workgroup tile, here going through the
                // ImageTransferHandler.
                final JComponent comp = (JComponent) evt.getSource();
                final TransferHandler th = comp.getTransferHandler();
                th.exportAsDrag(comp, evt, TransferHandler.COPY);
            }

        });
        add(lblImage);

    }

}

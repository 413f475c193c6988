/*
 * A borderless, icon-only close button that swaps from a passive to an active icon while the
 * pointer hovers over it. Releasing the middle mouse button fires the same action as a normal
 * click. Releasing the right button opens an optional popup menu set through setPopupMenu.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.ui.theme.ImageIconLoader;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class CloseButton extends JButton {

    /**
     * Each icon is loaded through ImageIconLoader from a pair of resource paths, one under
     * defaultui and one under darkui; the button starts out with the passive icon.
     */
    private static final ImageIcon CLOSE_PASSIVE_ICON = ImageIconLoader.getImageIcon(
            "de/welberen/draco/components/resources/defaultui/16x16/closePassive.png",
            "de/welberen/draco/components/resources/darkui/16x16/closePassive.png");

    private static final ImageIcon CLOSE_ACTIVE_ICON = ImageIconLoader.getImageIcon(
            "de/welberen/draco/components/resources/defaultui/16x16/closeActive.png",
            "de/welberen/draco/components/resources/darkui/16x16/closeActive.png");


    private JPopupMenu popupMenu;

    public CloseButton() {
        this.setIcon(CLOSE_PASSIVE_ICON);
        this.setContentAreaFilled(false);
        // The extra two pixels per dimension make room for the one-pixel empty border set below,
        // so a 16x16 icon gives an 18x18 button.
        this.setPreferredSize(new Dimension(CLOSE_PASSIVE_ICON.getIconWidth() + 2, CLOSE_PASSIVE_ICON.getIconHeight() + 2));
        this.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

        this.addMouseListener(
                new MouseAdapter() {

                    @Override
                    public void mouseEntered(MouseEvent event) {
                        CloseButton.this.setIcon(CLOSE_ACTIVE_ICON);
                    }

                    @Override
                    public void mouseExited(MouseEvent event) {
                        CloseButton.this.setIcon(CLOSE_PASSIVE_ICON);
                    }

                    @Override
                    public void mouseReleased(MouseEvent event) {
                        if (event.getButton() == MouseEvent.BUTTON3) {
                            // With no popup menu set, a right click does nothing.
                            if (null != popupMenu) {
                                popupMenu.show(event.getComponent(), event.getX(), event.getY());
                            }
                        } else if (event.getButton() == MouseEvent.BUTTON2) {
                            CloseButton.this.doClick();
                        }
                    }
                });
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

}

/*
 * Draws a borderless close button whose icon switches between a passive and an active image while
 * the pointer is over it. Besides the normal left click, a middle-button release also fires the
 * button, and a right-button release opens an attached popup menu.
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
     * Each icon is resolved by ImageIconLoader from a pair of resource paths, one under defaultui
     * and one under darkui. Both icons are static, so every instance shares them.
     */
    private static final ImageIcon CLOSE_PASSIVE_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/components/resources/defaultui/16x16/closePassive.png", "de/welberen/draco/components/resources/darkui/16x16/closePassive.png");
    private static final ImageIcon CLOSE_ACTIVE_ICON = ImageIconLoader.getImageIcon("de/welberen/draco/components/resources/defaultui/16x16/closeActive.png", "de/welberen/draco/components/resources/darkui/16x16/closeActive.png");

    private JPopupMenu popupMenu;

    public CloseButton() {
        setIcon(CLOSE_PASSIVE_ICON);
        setContentAreaFilled(false);
        // Adds 2 pixels to each dimension to make room for the 1-pixel empty border on every side,
        // so a 16x16 icon gives an 18x18 button.
        setPreferredSize(new Dimension(CLOSE_PASSIVE_ICON.getIconWidth() + 2, CLOSE_PASSIVE_ICON.getIconHeight() + 2));
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        
        addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseEntered(MouseEvent event) {
                // Hover swaps are skipped while the button is disabled, so it keeps whichever icon
                // it showed when it was disabled.
                if (isEnabled()) {
                    setIcon(CLOSE_ACTIVE_ICON);
                }
            }
            
            @Override
            public void mouseExited(MouseEvent event) {
                if (isEnabled()) {
                    setIcon(CLOSE_PASSIVE_ICON);
                }
            }
            
            @Override
            public void mouseReleased(MouseEvent event) {
                if (isEnabled()) {
                    // A right-button release shows the popup at the pointer position, if one is
                    // set. A middle-button release calls doClick, which notifies the same action
                    // listeners as a left click.
                    if (event.getButton() == MouseEvent.BUTTON3) {
                        if (null != popupMenu) {
                            popupMenu.show(event.getComponent(), event.getX(), event.getY());
                        }
                    } else if (event.getButton() == MouseEvent.BUTTON2) {
                        CloseButton.this.doClick();
                    }
                }
            }
        });
    }

    public void setPopupMenu(final JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
    }

}

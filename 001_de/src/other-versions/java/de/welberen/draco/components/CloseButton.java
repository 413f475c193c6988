package de.welberen.draco.components;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * The close button ought to replace the close icon on a close tab and thus is completely transparent and its size must be just
 * big enough to hold one icon.
 * 
 */
public class CloseButton extends JButton {

	private ImageIcon closePassive;
	private ImageIcon closeActive;
	private JPopupMenu popupMenu;

	/**
	 * Icons are loaded from a resources folder next to this class. The button paints no
	 * background, only the icon.
	 */
	public CloseButton() {
		super();
		closePassive = new ImageIcon(getClass().getResource("resources/closePassive.png"));
		closeActive = new ImageIcon(getClass().getResource("resources/closeActive.png"));

		setIcon(closePassive);
		setContentAreaFilled(false);
		// Icon plus a 1 px border on each side, e.g. a 16x16 icon gives 18x18.
		setPreferredSize(new Dimension(closePassive.getIconWidth() + 2, closePassive.getIconHeight() + 2));
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(final MouseEvent event) {
				setIcon(closeActive);
			}

			@Override
			public void mouseExited(final MouseEvent event) {
				setIcon(closePassive);
			}

			@Override
			public void mouseReleased(final MouseEvent event) {
				// The right button shows the popup, if one is set. The middle button fires the
				// action through doClick, and a left click is handled by JButton itself.
				if (event.getButton() == MouseEvent.BUTTON3) {
					if (null != popupMenu) {
						popupMenu.show(event.getComponent(), event.getX(), event.getY());
					}
				} else if (event.getButton() == MouseEvent.BUTTON2) {
					doClick();
				}
			}
		});
	}

	public void setPopupMenu(final JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}
}

/*
 * Shows a row of sixteen small key boxes, labeled F1 to F16, that mirror a MacroKeyTableModel. A
 * table listener outlines a box in the full-access color when the model lists its id among the
 * active keys. A shared mouse listener makes a single click set the model's current key. Both
 * listeners are detached in removeNotify and attached again in addNotify, so only a displayed
 * panel reacts to the model.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.macro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A component to visualize the current configuration of the key in the macro key
 * panel.
 */
public class KeyStatusPanel extends JPanel {
	/**
	 * Holds ids 0 to 15 in list order, matching the F1 to F16 labels.
	 */
	private final List<Key> keys = new ArrayList<Key>();
	private final MacroKeyTableModel model;
	private TableModelListener tableModelListener;
	private KeyMouseListener keyMouseListener;

	public KeyStatusPanel(final MacroKeyTableModel model) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));

		this.model = model;

		model.addTableModelListener(tableModelListener = new TableModelListener() {
			@Override
			public void tableChanged(final TableModelEvent e) {
				// Recomputes every key from getActiveKeys on any table change, whatever rows the
				// event names.
				for (Key key : keys) {
					key.setActivated(model.getActiveKeys().contains(key.getId()));
					key.repaint();
				}
			}
		});

		// One listener instance is shared by all keys, so it can be removed from each key by
		// identity.
		keyMouseListener = new KeyMouseListener(model);

		for (int i = 0; i < 16; ++i) {
			final Key key = new Key(i, "F" + (i + 1));

			key.addMouseListener(keyMouseListener);

			keys.add(key);
			this.add(key);
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// register again, also after an earlier removeNotify; removing first avoids a double
		// registration
		model.removeTableModelListener(tableModelListener);
		model.addTableModelListener(tableModelListener);

		// Same remove-then-add pattern as for the table listener, so a key never carries the click
		// listener twice.
		for (final Key key : keys) {
			key.removeMouseListener(keyMouseListener);
			key.addMouseListener(keyMouseListener);
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		model.removeTableModelListener(tableModelListener);

		for (Key key : keys) {
			key.removeMouseListener(keyMouseListener);
		}
	}

	/**
	 * Private class to hold the key selection action for the key panel.
	 */
	private static final class KeyMouseListener extends MouseAdapter {
		private MacroKeyTableModel model;

		public KeyMouseListener(final MacroKeyTableModel model) {
			this.model = model;
		}

		@Override
		public void mouseClicked(final MouseEvent e) {
			// A double click's second event has a click count of 2 and is ignored, so a quick
			// double click sets the key only once.
			if ((e.getClickCount() == 1) && (e.getSource() instanceof Key)) {
				model.setCurrentKey(((Key)e.getSource()).getId());
			}
		}
	}

	/**
	 * Nested class to hold the layout of the key in the KeyStatusPanel.
	 */
	private static final class Key extends JComponent {
		/**
		 * Preferred width and height in pixels; the painting code also assumes this size.
		 */
		private static final int SIZE = 20;

		private int id;
		private String text;

		private boolean activated = false;
		private boolean isHighlighting = false;

		public Key(final int id, final String text) {
			this.id = id;
			this.text = text;

			setPreferredSize(new Dimension(SIZE, SIZE));

			// Hover tracking stays attached for the key's whole life, separate from the click
			// listener that the panel detaches.
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(final MouseEvent e) {
					isHighlighting = true;
					repaint();
				}

				@Override
				public void mouseExited(final MouseEvent e) {
					isHighlighting = false;
					repaint();
				}

			});
		}

		public int getId() {
			return id;
		}

		public void setActivated(final boolean activated) {
			this.activated = activated;
		}

		@Override
		protected void paintComponent(final Graphics g) {
			Graphics2D g2 = (Graphics2D)g;

			if (isHighlighting) { // render a filled background when highlighing is activated (when hovering the mouse over the object)
				g2.setColor(Color.WHITE);
				g2.fillRect(0, 0, SIZE - 1, SIZE - 1);
			}

			g2.setFont(g2.getFont().deriveFont(9f));
			// Outline and text share one color: the brightened FullAccessColor from UIManager for
			// active keys, light gray otherwise.
			g2.setColor(activated ? UIManager.getColor("FullAccessColor").brighter() : Color.LIGHT_GRAY);
			g2.drawRect(0, 0, SIZE - 1, SIZE - 1);

			final FontMetrics metrics = g2.getFontMetrics();
			final int textWidth = metrics.stringWidth(text);
			// Centers the text horizontally with integer division; a 10-pixel-wide label starts at
			// (20 - 10) / 2 = 5, and the baseline is fixed at 14.
			g2.drawString(text, (SIZE - textWidth) / 2, 14);
		}
	}
}

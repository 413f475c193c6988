/*
 * Paints table header cells under Nimbus. Every state that draws puts a one-pixel grid-colour line
 * along the bottom and right edges, and some states also fill the rest of the cell. doPaint maps
 * the state fixed at construction to a paint method, and each method decodes rectangles into the
 * shared rect field and fills them one at a time. The inner fill colour marks hover, sorted or
 * disabled-sorted cells, while plain enabled and disabled cells look the same.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

public final class TableHeaderRendererPainter extends AbstractRegionPainter {

	private static final Logger LOG = Logger.getLogger(TableHeaderRendererPainter.class.getName());

	/**
	 * State ids 1..8; which ones draw anything is decided only by doPaint's switch.
	 */
	public static final int BACKGROUND_DISABLED = 1;
	public static final int BACKGROUND_ENABLED = 2;
	public static final int BACKGROUND_ENABLED_FOCUSED = 3;
	public static final int BACKGROUND_MOUSEOVER = 4;
	public static final int BACKGROUND_PRESSED = 5;
	public static final int BACKGROUND_ENABLED_SORTED = 6;
	public static final int BACKGROUND_ENABLED_FOCUSED_SORTED = 7;
	public static final int BACKGROUND_DISABLED_SORTED = 8;
	private final int state;
	private final PaintContext ctx;
	/**
	 * Each decodeRect method overwrites and returns this one rectangle, so it must be filled
	 * before the next decode.
	 */
	private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
	/**
	 * Lines use the table's grid colour so header edges match the grid; all three colours are read
	 * once, when the painter is built.
	 */
	private final Color borderColor = UIManager.getColor("Table.gridColor");
	private final Color hoverColor = UIManager.getColor("metroBackgroundEnabled");
	private final Color sortingColor = UIManager.getColor("metroPressed");

	public TableHeaderRendererPainter(final int state) {
		this.state = state;
		// Every inset is 5, so an encoded 2.8 lands one pixel short of the far edge: decodeY(2.8)
		// = height-5+0.8*5 = height-1.
		ctx = new AbstractRegionPainter.PaintContext(new Insets(5, 5, 5, 5), new Dimension(22, 20), false);
	}

	@Override
	protected void doPaint(final Graphics2D g, final JComponent c, final int width, final int height, final Object[] extendedCacheKeys) {
		switch (state) {
			case BACKGROUND_DISABLED: this.paintBackgroundDisabled(g); break;
			case BACKGROUND_ENABLED: this.paintBackgroundEnabled(g); break;
			case BACKGROUND_MOUSEOVER: this.paintBackgroundMouseOver(g); break;
			case BACKGROUND_ENABLED_SORTED: this.paintBackgroundEnabledAndSorted(g); break;
			case BACKGROUND_DISABLED_SORTED: this.paintBackgroundDisabledAndSorted(g); break;
			// Focused, focused-sorted and pressed draw nothing at all, not even the grid lines.
			case BACKGROUND_ENABLED_FOCUSED: break;
			case BACKGROUND_ENABLED_FOCUSED_SORTED: break;
			case BACKGROUND_PRESSED: break;

			// An unknown id is logged at WARNING on each paint call and leaves the cell unpainted.
			default: LOG.log( Level.WARNING, "Unknown state " + state );
		}
	}

	@Override
	protected PaintContext getPaintContext() {
		return ctx;
	}

	/**
	 * Disabled and enabled cells are drawn the same way: two grid lines, with the inner area left
	 * unpainted.
	 */
	private void paintBackgroundDisabled(final Graphics2D g) {
		rect = this.decodeRect1();
		g.setPaint(borderColor);
		g.fill(rect);
		rect = this.decodeRect2();
		g.setPaint(borderColor);
		g.fill(rect);
	}

	private void paintBackgroundEnabled(final Graphics2D g) {
		rect = this.decodeRect1();
		g.setPaint(borderColor);
		g.fill(rect);
		rect = this.decodeRect2();
		g.setPaint(borderColor);
		g.fill(rect);
	}

	/**
	 * The inner fill comes after the lines but does not overlap them, so the order does not change
	 * the result.
	 */
	private void paintBackgroundMouseOver(final Graphics2D g) {
		rect = this.decodeRect1();
		g.setPaint(borderColor);
		g.fill(rect);
		rect = this.decodeRect2();
		g.setPaint(borderColor);
		g.fill(rect);
		rect = this.decodeRect3();
		g.setPaint(hoverColor);
		g.fill(rect);
	}

	private void paintBackgroundEnabledAndSorted(final Graphics2D g) {
		rect = this.decodeRect1();
		g.setPaint(borderColor);
		g.fill(rect);
		rect = this.decodeRect2();
		g.setPaint(borderColor);
		g.fill(rect);
		rect = this.decodeRect3();
		g.setPaint(sortingColor);
		g.fill(rect);
	}

	/**
	 * A disabled sorted cell gets a fixed gray fill instead of a themed colour.
	 */
	private void paintBackgroundDisabledAndSorted(final Graphics2D g) {
		rect = this.decodeRect1();
		g.setPaint(borderColor);
		g.fill(rect);
		rect = this.decodeRect2();
		g.setPaint(borderColor);
		g.fill(rect);
		rect = this.decodeRect3();
		g.setPaint(Color.GRAY);
		g.fill(rect);
	}

	/**
	 * Bottom line: the full width, from encoded y 2.8 to 3.
	 */
	private Rectangle2D decodeRect1() {
		rect.setRect(this.decodeX(0.0F), this.decodeY(2.8F), this.decodeX(3.0F) - this.decodeX(0.0F), this.decodeY(3.0F) - this.decodeY(2.8F));
		return rect;
	}

	/**
	 * Right line: encoded x 2.8..3, stopping at y 2.8 where the bottom line begins, so the corner
	 * pixel is painted once.
	 */
	private Rectangle2D decodeRect2() {
		rect.setRect(this.decodeX(2.8F), this.decodeY(0.0F), this.decodeX(3.0F) - this.decodeX(2.8F), this.decodeY(2.8F) - this.decodeY(0.0F));
		return rect;
	}

	/**
	 * Inner area: everything above and to the left of the two lines.
	 */
	private Rectangle2D decodeRect3() {
		rect.setRect(this.decodeX(0.0F), this.decodeY(0.0F), this.decodeX(2.8F) - this.decodeX(0.0F), this.decodeY(2.8F) - this.decodeY(0.0F));
		return rect;
	}

}

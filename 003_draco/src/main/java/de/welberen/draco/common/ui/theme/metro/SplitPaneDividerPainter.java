/*
 * Paints a split-pane divider under Nimbus: a background strip, a horizontal bar or a vertical
 * bar. The caller supplies the insets, canvas size and inverted flag, which decodeX and decodeY
 * read through getPaintContext. doPaint picks the drawing from the state fixed at construction,
 * and each decodeRect method rewrites the one shared rect just before it is filled.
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

public final class SplitPaneDividerPainter extends AbstractRegionPainter {

	private static final Logger LOG = Logger.getLogger(SplitPaneDividerPainter.class.getName());

	public static final int BACKGROUND_ENABLED = 1;
	public static final int BACKGROUND_FOCUSED = 2;
	public static final int FOREGROUND_ENABLED = 3;
	public static final int FOREGROUND_ENABLED_VERTICAL = 4;
	private final int state;
	private final PaintContext ctx;
	/**
	 * Shared buffer: each decodeRect call overwrites and returns this same rectangle.
	 */
	private Rectangle2D rect = new Rectangle2D.Float(0, 0, 0, 0);
	/**
	 * Read from UIManager once, when the painter is built.
	 */
	private final Color backgroundEnabledColor = UIManager.getColor("nimbusBorder");
	/**
	 * A fixed gray that both foreground bars use, independent of the theme.
	 */
	private final Color foregroundEnabledColor = Color.GRAY;

	public SplitPaneDividerPainter(final int state, final Insets insets, final Dimension dim, final boolean inverted) {
		this.state = state;
		this.ctx = new AbstractRegionPainter.PaintContext(insets, dim, inverted);
	}

	@Override
	protected void doPaint(final Graphics2D g, final JComponent c, final int width, final int height, final Object[] extendedCacheKeys) {
		switch (state) {
			case BACKGROUND_ENABLED: this.paintBackgroundEnabled(g); break;
			// Focused uses exactly the enabled background.
			case BACKGROUND_FOCUSED: this.paintBackgroundEnabled(g); break;
			case FOREGROUND_ENABLED: this.paintForegroundEnabled(g); break;
			case FOREGROUND_ENABLED_VERTICAL: this.paintForegroundEnabledAndVertical(g); break;

			// Any other id is logged as a warning and nothing is painted.
			default: LOG.log( Level.WARNING, "Unknown state " + state );

		}
	}

	@Override
	protected PaintContext getPaintContext() {
		return ctx;
	}

	private void paintBackgroundEnabled(final Graphics2D g) {
		rect = this.decodeRect1();
		g.setPaint(backgroundEnabledColor);
		g.fill(rect);
	}

	private void paintForegroundEnabled(final Graphics2D g) {
		rect = this.decodeRect2();
		g.setPaint(foregroundEnabledColor);
		g.fill(rect);
	}

	private void paintForegroundEnabledAndVertical(final Graphics2D g) {
		rect = this.decodeRect3();
		g.setPaint(foregroundEnabledColor);
		g.fill(rect);
	}

	/**
	 * Covers the centre column, from decodeX(1) to decodeX(2), over the full encoded height 0..3.
	 */
	private Rectangle2D decodeRect1() {
		rect.setRect(this.decodeX(1.0F), this.decodeY(0.0F), this.decodeX(2.0F) - this.decodeX(1.0F), this.decodeY(3.0F) - this.decodeY(0.0F));
		return rect;
	}

	/**
	 * Horizontal bar at encoded y 1.3..1.8; it starts at x 1.05 and takes the full centre-column
	 * width, decodeX(2) minus decodeX(1).
	 */
	private Rectangle2D decodeRect2() {
		rect.setRect(this.decodeX(1.05F), this.decodeY(1.3F), this.decodeX(2.0F) - this.decodeX(1.0F), this.decodeY(1.8F) - this.decodeY(1.3F));
		return rect;
	}

	/**
	 * Vertical bar: encoded x 1.3..1.7 and y 1.0428572..1.9214284, both within the centre cell.
	 */
	private Rectangle2D decodeRect3() {
		rect.setRect(this.decodeX(1.3F), this.decodeY(1.0428572F), this.decodeX(1.7F) - this.decodeX(1.3F), this.decodeY(1.9214284F) - this.decodeY(1.0428572F));
		return rect;
	}

}

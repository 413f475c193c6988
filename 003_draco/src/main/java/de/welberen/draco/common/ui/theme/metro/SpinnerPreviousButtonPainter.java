/*
 * Paints one spinner button under Nimbus: either a rectangular background with a one-pixel border,
 * or a downward-pointing chevron. The constructor stores a state id that picks the insets in ctx,
 * and doPaint dispatches on that same id to a paint method. Each paint method decodes a shape
 * against ctx and fills it with a colour read from UIManager. All shapes share the single path
 * field, so a fill has to follow its decode before any other shape is decoded.
 */
package de.welberen.draco.common.ui.theme.metro;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Path2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

public final class SpinnerPreviousButtonPainter extends AbstractRegionPainter {

	private static final Logger LOG = Logger.getLogger(SpinnerPreviousButtonPainter.class.getName());

	/**
	 * Ids 1..7 mean background drawing and 8..14 mean foreground drawing; both the constructor and
	 * doPaint compare against these exact numbers.
	 */
	public static final int BACKGROUND_DISABLED = 1;
	public static final int BACKGROUND_ENABLED = 2;
	public static final int BACKGROUND_FOCUSED = 3;
	public static final int BACKGROUND_MOUSEOVER_FOCUSED = 4;
	public static final int BACKGROUND_PRESSED_FOCUSED = 5;
	public static final int BACKGROUND_MOUSEOVER = 6;
	public static final int BACKGROUND_PRESSED = 7;
	public static final int FOREGROUND_DISABLED = 8;
	public static final int FOREGROUND_ENABLED = 9;
	public static final int FOREGROUND_FOCUSED = 10;
	public static final int FOREGROUND_MOUSEOVER_FOCUSED = 11;
	public static final int FOREGROUND_PRESSED_FOCUSED = 12;
	public static final int FOREGROUND_MOUSEOVER = 13;
	public static final int FOREGROUND_PRESSED = 14;
	private final int state;
	private final PaintContext ctx;
	/**
	 * Each decodePath method resets and refills this same instance and returns it, so the previous
	 * shape is gone once another decode runs.
	 */
	private Path2D path = new Path2D.Float();
	/**
	 * Read once, as the painter is created; later UIManager changes leave an existing painter's
	 * colours as they were.
	 */
	private final Color metroBorderDisabled = UIManager.getColor("metroBorderDisabled");
	private final Color backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
	private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
	private final Color focusColor = UIManager.getColor("metroFocus");
	private final Color borderEnabledColor = UIManager.getColor("metroBorderEnabled");
	private final Color selectedColor = UIManager.getColor("metroSelected");
	private final Color disabledSelectedColor = UIManager.getColor("metroDisabledSelected");

	public SpinnerPreviousButtonPainter(final int state) {
		this.state = state;
		final Insets insets;
		// Any id outside the seven background ids, unknown ones included, falls to the foreground
		// insets.
		if( state == BACKGROUND_DISABLED
         || state == BACKGROUND_ENABLED
         || state == BACKGROUND_FOCUSED
         || state == BACKGROUND_MOUSEOVER
         || state == BACKGROUND_MOUSEOVER_FOCUSED
         || state == BACKGROUND_PRESSED
         || state == BACKGROUND_PRESSED_FOCUSED) {
            // On a 20x12 area, decodeY(2.6666667) is 12-6+0.667*6 = 10 and decodeY(2.5) is 9,
            // while decodeX gives 18 and 17 as the right edges, so the border shows on the bottom
            // and right and the last two rows stay unpainted.
            insets = new Insets(0, 1, 6, 7);
		}
		else {
            // With these insets on a 20x12 area the chevron's ends sit at y 3 and its tip near
            // (8.9, 6.2), below them.
            insets = new Insets(3, 6, 5, 9);
		}
		this.ctx = new AbstractRegionPainter.PaintContext(insets, new Dimension(20, 12), false);
	}

	/**
	 * The component, size and cache-key arguments are ignored; the state fixed at construction
	 * alone picks the drawing.
	 */
	@Override
	protected void doPaint(final Graphics2D g, final JComponent c, final int width, final int height, final Object[] extendedCacheKeys) {
		switch (state) {
			case BACKGROUND_DISABLED: this.paintBackgroundDisabled(g); break;
			case BACKGROUND_ENABLED: this.paintBackgroundEnabled(g); break;
			case BACKGROUND_MOUSEOVER: this.paintBackgroundEnabled(g); break;
			case BACKGROUND_PRESSED: this.paintBackgroundPressed(g); break;
			// Focused backgrounds paint nothing, and mouseover repeats the enabled background
			// above.
			case BACKGROUND_FOCUSED: break;
			case BACKGROUND_MOUSEOVER_FOCUSED: break;
			case BACKGROUND_PRESSED_FOCUSED: break;
			case FOREGROUND_DISABLED: this.paintForegroundDisabled(g); break;
			case FOREGROUND_ENABLED: this.paintForegroundEnabled(g); break;
			case FOREGROUND_MOUSEOVER: this.paintForegroundMouseOver(g); break;
			case FOREGROUND_PRESSED: this.paintForegroundPressed(g); break;
			case FOREGROUND_FOCUSED: this.paintForegroundFocused(g); break;
			case FOREGROUND_MOUSEOVER_FOCUSED: this.paintForegroundMouseOverAndFocused(g); break;
			case FOREGROUND_PRESSED_FOCUSED: this.paintForegroundPressedAndFocused(g); break;
			// Unknown ids are logged at WARNING each time the painter runs, and no shape is drawn.
			default: LOG.log( Level.WARNING, "Unknown state " + state );
		}
	}

	@Override
	protected AbstractRegionPainter.PaintContext getPaintContext() {
		return ctx;
	}

	/**
	 * Border colour goes down first and the inner rectangle covers all but a one-pixel edge; this
	 * order keeps the border visible.
	 */
	private void paintBackgroundDisabled(final Graphics2D g) {
		path = this.decodePath1();
		g.setPaint(metroBorderDisabled);
		g.fill(path);
		path = this.decodePath2();
		g.setPaint(backgroundDisabledColor);
		g.fill(path);
	}

	private void paintBackgroundEnabled(final Graphics2D g) {
		path = this.decodePath1();
		g.setPaint(borderEnabledColor);
		g.fill(path);
		path = this.decodePath2();
		g.setPaint(backgroundEnabledColor);
		g.fill(path);
	}

	/**
	 * A single fill of the outer rectangle in the focus colour, with no inner layer, so no border
	 * is drawn.
	 */
	private void paintBackgroundPressed(final Graphics2D g) {
		path = this.decodePath1();
		g.setPaint(focusColor);
		g.fill(path);
	}

	/**
	 * Every foreground method fills the same chevron; only the colour differs: disabled-selected
	 * for disabled, the enabled background colour for pressed, and the selected colour otherwise.
	 */
	private void paintForegroundDisabled(final Graphics2D g) {
		path = this.decodePath9();
		g.setPaint(disabledSelectedColor);
		g.fill(path);
	}

	private void paintForegroundEnabled(final Graphics2D g) {
		path = this.decodePath9();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundFocused(final Graphics2D g) {
		path = this.decodePath9();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundMouseOverAndFocused(final Graphics2D g) {
		path = this.decodePath9();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundPressedAndFocused(final Graphics2D g) {
		path = this.decodePath9();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundMouseOver(final Graphics2D g) {
		path = this.decodePath9();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundPressed(final Graphics2D g) {
		path = this.decodePath9();
		g.setPaint(backgroundEnabledColor);
		g.fill(path);
	}

	/**
	 * Outer frame from encoded y 1.0 to 2.667 and x 0 to 2.714, so its top sits on the component's
	 * top edge.
	 */
	private Path2D decodePath1() {
		path.reset();
		path.moveTo(this.decodeX(0.0F), this.decodeY(1.0F));
		path.lineTo(this.decodeX(0.0F), this.decodeY(2.6666667F));
		path.lineTo(this.decodeX(2.7142859F), this.decodeY(2.6666667F));
		path.lineTo(this.decodeX(2.7142859F), this.decodeY(1.0F));
		path.lineTo(this.decodeX(0.0F), this.decodeY(1.0F));
		path.closePath();
		return path;
	}


	/**
	 * One encoded step smaller on the right (2.714 to 2.571) and bottom (2.667 to 2.5), each one
	 * pixel with insets of 7 and 6.
	 */
	private Path2D decodePath2() {
		path.reset();
		path.moveTo(this.decodeX(0.0F), this.decodeY(1.0F));
		path.lineTo(this.decodeX(0.0F), this.decodeY(2.5F));
		path.lineTo(this.decodeX(2.5714285F), this.decodeY(2.5F));
		path.lineTo(this.decodeX(2.5714285F), this.decodeY(1.0F));
		path.lineTo(this.decodeX(0.0F), this.decodeY(1.0F));
		path.closePath();
		return path;
	}

	/**
	 * Mirror of the upward chevron: ends at encoded y 1.0, tip at y 1.8 below them, with the inner
	 * notch at 1.3 and the outer points at 0.7.
	 */
	private Path2D decodePath9() {
		path.reset();
		path.moveTo(this.decodeX(0.7F), this.decodeY(1.0F));
		path.lineTo(this.decodeX(1.58F), this.decodeY(1.8F));
		path.lineTo(this.decodeX(2.3F), this.decodeY(1.0F));
		path.lineTo(this.decodeX(2.1F), this.decodeY(0.7F));
		path.lineTo(this.decodeX(1.58F), this.decodeY(1.3F));
		path.lineTo(this.decodeX(1.05F), this.decodeY(0.7F));
		path.lineTo(this.decodeX(0.7F), this.decodeY(1.0F));
		path.closePath();
		return path;
	}

}

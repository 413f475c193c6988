/*
 * Paints one spinner button under Nimbus: either a rectangular background with a one-pixel border,
 * or an upward-pointing chevron. The state id is fixed at construction and decides both the insets
 * in ctx and which paint method doPaint calls. Each paint method decodes a shape and fills it with
 * a colour read from UIManager. decodeX and decodeY map encoded coordinates 0..3 through ctx's
 * insets, so ctx controls where every shape lands. Each shape is built into the one path field, so
 * each fill must happen before the next decode call.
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

public final class SpinnerNextButtonPainter extends AbstractRegionPainter {

	private static final Logger LOG = Logger.getLogger(SpinnerNextButtonPainter.class.getName());

	/**
	 * Ids 1..7 select background drawing and 8..14 select foreground drawing; the constructor and
	 * doPaint both test these exact values.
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
	/**
	 * Fixed for the painter's lifetime; it selects both the insets placed in ctx and the branch
	 * taken in doPaint.
	 */
	private final int state;
	private final PaintContext ctx;
	/**
	 * Reused buffer: each decodePath method resets and refills this same object and returns it, so
	 * a returned path is valid only until the next decode call.
	 */
	private Path2D path = new Path2D.Float();
	/**
	 * Colours are looked up once, when the painter is built, so a later change to these UIManager
	 * keys does not reach an existing instance.
	 */
	private final Color metroBorderDisabled = UIManager.getColor("metroBorderDisabled");
	private final Color backgroundDisabledColor = UIManager.getColor("metroBackgroundDisabled");
	private final Color backgroundEnabledColor = UIManager.getColor("metroBackgroundEnabled");
	private final Color focusColor = UIManager.getColor("metroFocus");
	private final Color borderEnabledColor = UIManager.getColor("metroBorderEnabled");
	private final Color selectedColor = UIManager.getColor("metroSelected");
	private final Color disabledSelectedColor = UIManager.getColor("metroDisabledSelected");

	public SpinnerNextButtonPainter(final int state) {
		this.state = state;
		final Insets insets;
		// Only the seven background ids get the frame insets; every other value, including an
		// unknown id, gets the foreground insets.
		if( state == BACKGROUND_DISABLED
         || state == BACKGROUND_ENABLED
         || state == BACKGROUND_FOCUSED
         || state == BACKGROUND_MOUSEOVER
         || state == BACKGROUND_MOUSEOVER_FOCUSED
         || state == BACKGROUND_PRESSED
         || state == BACKGROUND_PRESSED_FOCUSED) {
            // On a 20x12 area, decodeX(2.7142859) is 20-7+0.714*7 = 18 and decodeX(2.5714285) is
            // 17, while decodeY(0.2857143) is 0.286*7 = 2 and decodeY(0.42857143) is 3, so the
            // inner fill leaves a one-pixel border on the right and top only.
            insets = new Insets(7, 1, 1, 7);
		}
		else {
            // Foreground insets used by decodePath7: on a 20x12 area the chevron's tip lands near
            // (8.9, 5.8) and its two ends at y 9.
            insets = new Insets(5, 6, 3, 9);
		}
		// The 20x12 canvas size and the false inverted flag go to Nimbus unchanged; decodeX and
		// decodeY reach them through getPaintContext.
		this.ctx = new AbstractRegionPainter.PaintContext(insets, new Dimension(20, 12), false);
	}

	/**
	 * Only the fixed state decides what is drawn; the component, size and cache-key arguments are
	 * not read here.
	 */
	@Override
	protected void doPaint(final Graphics2D g, final JComponent c, final int width, final int height, final Object[] extendedCacheKeys) {
		switch (state) {
			case BACKGROUND_DISABLED: this.paintBackgroundDisabled(g); break;
			case BACKGROUND_ENABLED: this.paintBackgroundEnabled(g); break;
			// Hover reuses the enabled background, so it looks the same as the plain enabled
			// button.
			case BACKGROUND_MOUSEOVER: this.paintBackgroundEnabled(g); break;
			case BACKGROUND_PRESSED: this.paintBackgroundPressed(g); break;
			// The three focused background states draw nothing, leaving the button area unpainted.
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
			// An unknown id logs a warning on every paint call and draws nothing.
			default: LOG.log( Level.WARNING, "Unknown state " + state );
		}
	}

	@Override
	protected AbstractRegionPainter.PaintContext getPaintContext() {
		return ctx;
	}

	/**
	 * Fills the outer rectangle in the border colour, then the smaller inner rectangle over it;
	 * reversing the order would hide the border.
	 */
	private void paintBackgroundDisabled(final Graphics2D g) {
		path = this.decodePath3();
		g.setPaint(metroBorderDisabled);
		g.fill(path);
		path = this.decodePath4();
		g.setPaint(backgroundDisabledColor);
		g.fill(path);
	}

	private void paintBackgroundEnabled(final Graphics2D g) {
		path = this.decodePath3();
		g.setPaint(borderEnabledColor);
		g.fill(path);
		path = this.decodePath4();
		g.setPaint(backgroundEnabledColor);
		g.fill(path);
	}

	/**
	 * Only the outer rectangle is filled, so the whole face takes the focus colour with no
	 * separate border.
	 */
	private void paintBackgroundPressed(final Graphics2D g) {
		path = this.decodePath3();
		g.setPaint(focusColor);
		g.fill(path);
	}

	/**
	 * The foreground methods differ only in colour: disabled uses the disabled-selected colour,
	 * pressed uses the enabled background colour, and every other state uses the selected colour.
	 */
	private void paintForegroundDisabled(final Graphics2D g) {
		path = this.decodePath7();
		g.setPaint(disabledSelectedColor);
		g.fill(path);
	}

	private void paintForegroundEnabled(final Graphics2D g) {
		path = this.decodePath7();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundFocused(final Graphics2D g) {
		path = this.decodePath7();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundMouseOverAndFocused(final Graphics2D g) {
		path = this.decodePath7();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundPressedAndFocused(final Graphics2D g) {
		path = this.decodePath7();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundMouseOver(final Graphics2D g) {
		path = this.decodePath7();
		g.setPaint(selectedColor);
		g.fill(path);
	}

	private void paintForegroundPressed(final Graphics2D g) {
		path = this.decodePath7();
		g.setPaint(backgroundEnabledColor);
		g.fill(path);
	}

	/**
	 * Outer frame: encoded x 0..2.714 and y 0.286..3, a rectangle whose top and right edges lie
	 * inside the insets.
	 */
	private Path2D decodePath3() {
		path.reset();
		path.moveTo(this.decodeX(0.0F), this.decodeY(3.0F));
		path.lineTo(this.decodeX(0.0F), this.decodeY(0.2857143F));
		path.lineTo(this.decodeX(2.7142859F), this.decodeY(0.2857143F));
		path.lineTo(this.decodeX(2.7142859F), this.decodeY(3.0F));
		path.lineTo(this.decodeX(0.0F), this.decodeY(3.0F));
		path.closePath();
		return path;
	}

	/**
	 * The frame shrunk by 1/7 of an encoded unit on the right and top, which is exactly one pixel
	 * because those insets are 7.
	 */
	private Path2D decodePath4() {
		path.reset();
		path.moveTo(this.decodeX(0.0F), this.decodeY(3.0F));
		path.lineTo(this.decodeX(0.0F), this.decodeY(0.42857143F));
		path.lineTo(this.decodeX(2.5714285F), this.decodeY(0.42857143F));
		path.lineTo(this.decodeX(2.5714285F), this.decodeY(3.0F));
		path.lineTo(this.decodeX(0.0F), this.decodeY(3.0F));
		path.closePath();
		return path;
	}

	/**
	 * Six-point chevron with its tip at encoded y 1.2, above both ends at y 2.0; the inner notch
	 * at y 1.7 and the outer points at y 2.2 give the stroke its thickness.
	 */
	private Path2D decodePath7() {
		path.reset();
		path.moveTo(this.decodeX(0.7F), this.decodeY(2.0F));
		path.lineTo(this.decodeX(1.58F), this.decodeY(1.2F));
		path.lineTo(this.decodeX(2.3F), this.decodeY(2.0F));
		path.lineTo(this.decodeX(2.1F), this.decodeY(2.2F));
		path.lineTo(this.decodeX(1.58F), this.decodeY(1.7F));
		path.lineTo(this.decodeX(1.05F), this.decodeY(2.2F));
		path.lineTo(this.decodeX(0.7F), this.decodeY(2.0F));
		path.closePath();
		return path;
	}

}

/*
 * Provides a zoom control made of a minus label, a slider, a plus label and a percent label. The
 * slider works on an internal scale that stateChanged converts to a percentage, and it publishes
 * that percentage as the PROPERTY_ZOOM property change. setZoom converts a percentage back onto
 * the slider. The minus and plus labels step the slider. A separate path, mouseWheelMoved,
 * bypasses the slider and changes the zoom of the attached Zoomable directly, by 10 or 20, and
 * then centres its view on the mouse position.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.Zoomable;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ZoomComponent extends JPanel implements ChangeListener, MouseWheelListener {

    public final static String PROPERTY_ZOOM = "ZoomComponent.zoom";

    /*
     * 0 - 100 %
     * 101 - 300 %
     */
    private static final int INTERAL_MIN = 10;
    /**
     * Internal values 10 to 100 equal the percentage directly. Above 100, every 9 internal units
     * stand for 20 percent, so 190 = 100 + 10*9 maps to 100 + 10*20 = 300.
     */
    private static final int INTERNAL_MAX = 190;

    private static final int INTERNAL_START = 100;

    // nur bei internal_max > 100 verwenden
    private static final int STEP_GREATER_100 = 9;  // passt mit 181px (STEP * 20 per Feststellung) gut in den Bereich 100 - 300 %

    private static final int STEP_LESS_100 = 5;     // passt mit 91 (Verdoppelung) gut in den Bereich 0 - 100 %

    // nur für Label

    private static final int MAX_PERCENT = 300;

    private Zoomable zoomableComponent;
    private JSlider slZoom;
    private Label lblPercent;
    private Label lblMinus;
    private Label lblPlus;

    public ZoomComponent() {
        super(new GridBagLayout());

        initComponent();
    }

    private void initComponent() {
        lblMinus = new Label("-");

        if (lblMinus.getFont() != null) {
            lblMinus.setFont(lblMinus.getFont().deriveFont((float) lblMinus.getFont().getSize() + 2));
        }

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        add(lblMinus, gbcb.build());

        // The tick-spacing overrides store the new spacing without calling the JSlider versions,
        // and repaint only when the value really changes and ticks are painted. setValue sets
        // spacing 9 for targets above 100 and 5 otherwise before moving, so snapping uses the step
        // size of the region being entered.
        slZoom = new JSlider(JSlider.HORIZONTAL, INTERAL_MIN, INTERNAL_MAX, INTERNAL_START) {

            @Override
            public void setMajorTickSpacing(int n) {
                // Don't know if this is the fastest, but presumably
                // repainting only when the majorSpacing actually changes
                // is faster than doing so all the time.

                int oldValue = majorTickSpacing;
                majorTickSpacing = n;
                if (majorTickSpacing != oldValue && getPaintTicks()) {
                    repaint();
                }
            }

            @Override
            public void setMinorTickSpacing(int n) {
                // Don't know if this is the fastest, but presumably
                // repainting only when the minorSpacing actually changes
                // is faster than doing so all the time.

                int oldValue = minorTickSpacing;
                minorTickSpacing = n;
                if (minorTickSpacing != oldValue && getPaintTicks()) {
                    repaint();
                }
            }

            @Override
            public void setValue(int n) {
                if (n > INTERNAL_START) {
                    slZoom.setMajorTickSpacing(STEP_GREATER_100);
                    slZoom.setMinorTickSpacing(STEP_GREATER_100);
                } else {
                    slZoom.setMajorTickSpacing(STEP_LESS_100);
                    slZoom.setMinorTickSpacing(STEP_LESS_100);
                }
                super.setValue(n);
            }

        };
        gbcb = new GridBagConstraintsBuilder(1, 0);
        gbcb.fill(GridBagConstraints.HORIZONTAL);
        gbcb.weightx(1);
        add(slZoom, gbcb.build());
        slZoom.setSnapToTicks(true);
        slZoom.addChangeListener(this);

        lblPlus = new Label("+");
        if (lblPlus.getFont() != null) {
            lblPlus.setFont(lblPlus.getFont().deriveFont((float) lblPlus.getFont().getSize() + 2));
        }
        gbcb = new GridBagConstraintsBuilder(2, 0);
        gbcb.insets(new Insets(0, 0, 0, 10));
        add(lblPlus, gbcb.build());

        // A minimum width of 40 keeps the label from shrinking when the percentage text gets
        // shorter.
        lblPercent = new Label(String.format("%d%%", INTERNAL_START)) {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(40, super.getPreferredSize().height);
            }
        };
        gbcb = new GridBagConstraintsBuilder(3, 0);
        add(lblPercent, gbcb.build());

        lblMinus.addMouseListener(new DecrementAdapter());
        lblPlus.addMouseListener(new IncrementAdapter());
    }

    /**
     * Forwards the enabled state to the four child components.
     */
    @Override
    public void setEnabled(boolean enabled) {
        lblMinus.setEnabled(enabled);
        slZoom.setEnabled(enabled);
        lblPlus.setEnabled(enabled);
        lblPercent.setEnabled(enabled);
    }

    // call by external component
    public void setZoom(int percent) {
        // Rounds down onto the slider grid. For example, 47 becomes 45. For 250: (250-100)/20 = 7,
        // and 7*9+100 = 163, which stateChanged shows as 240%. Values outside 10..190 are limited
        // by the slider's model.
        if (percent <= 100) {
            int value = percent;
            value = value / STEP_LESS_100;
            value = value * STEP_LESS_100;
            setValue(value);
        } else {
            int value = percent - 100;
            value = value / 20;     // per Feststellung 20
            value = value * STEP_GREATER_100 + INTERNAL_START;

            setValue(value);
        }
    }

    public enum ZoomMode {

        DEFAULT,
        CTRL
    };
    /**
     * DEFAULT reacts to every wheel movement. CTRL reacts only while Ctrl is held.
     */
    private ZoomMode zoomMode = ZoomMode.DEFAULT;

    public void setZoomMode(ZoomMode zoomMode) {
        this.zoomMode = zoomMode;
    }

    private void setValue(int value) {
        //
        // fires stateChanged
        //
        slZoom.setValue(value);
    }

    private int valueToPercent(int zoom) {
        int percent;
        if (zoom <= 100) {
            percent = zoom;
        } else {
            // For example, 163 gives (63/9)*20+100 = 240.
            percent = ((zoom - INTERNAL_START) / STEP_GREATER_100) * 20 + INTERNAL_START;
        }
        return percent;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        JSlider source = (JSlider) e.getSource();

        int percent = valueToPercent(source.getValue());
        lblPercent.setText(String.format("%d%%", percent));

        // With 0 as the old value, listeners are notified even when the percentage did not change,
        // because the percentage is never 0.
        firePropertyChange(PROPERTY_ZOOM, 0, percent);
    }

    public void setZoomableComponent(Zoomable zoomableComponent) {
        this.zoomableComponent = zoomableComponent;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Negative rotation zooms in and positive zooms out. The step is 20 at or above 100 when
        // zooming in and above 100 when zooming out, otherwise 10. For example, 100 goes to 120 or
        // 90.
        if (zoomableComponent != null
                && (zoomMode == ZoomMode.DEFAULT || (zoomMode == ZoomMode.CTRL && e.isControlDown()))) {
            int zoom = zoomableComponent.getZoom();
            if (e.getWheelRotation() < 0) {
                if (zoom >= 100) {
                    zoomableComponent.setZoom(zoom + 20);
                } else {
                    zoomableComponent.setZoom(zoom + 10);
                }
            } else if (e.getWheelRotation() > 0) {
                if (zoom > 100) {
                    zoomableComponent.setZoom(zoom - 20);
                } else {
                    zoomableComponent.setZoom(zoom - 10);
                }
            }
            zoomableComponent.centerViewPort(e.getPoint());
        }
    }

    private final class DecrementAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            int value = slZoom.getValue();
            // At the lower end nothing happens.
            if (value == INTERAL_MIN) {
                return;
            }

            // From 109 this gives 100 (100%). From 100 it gives 95.
            if (value > INTERNAL_START) {
                value = value - STEP_GREATER_100;
            } else {
                value = value - STEP_LESS_100;
            }

            setValue(value);
        }
    }

    private final class IncrementAdapter extends MouseAdapter {

        @Override
        public void mouseReleased(MouseEvent e) {
            int value = slZoom.getValue();
            // At the upper end nothing happens.
            if (value == INTERNAL_MAX) {
                return;
            }

            // From 100 this gives 109 (120%). From 95 it gives 100.
            if (value >= INTERNAL_START) {
                value = value + STEP_GREATER_100;
            } else {
                value = value + STEP_LESS_100;
            }

            setValue(value);
        }
    }

}

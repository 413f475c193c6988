/*
 * Draws one frame of the game whenever Swing paints the panel, reading all state from the
 * controller's Game, and passes key presses to the controller. paintComponent paints in a fixed
 * order, buildings, craters over them, sun, gorillas, banana and status line, so later layers
 * cover earlier ones. Game y grows upwards from the ground and is flipped by toScreenY; the status
 * bar starts at the game's height, just below the field.
 */
package de.welberen.draco.common.util.allirog;

import de.welberen.draco.common.ui.util.allirog.Banana;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.JPanel;

/**
 * Paints the game of a GameController: the field of game height at the top, with the y axis of the
 * game turned upwards, and a status line below it. The panel takes the key focus and passes the
 * keys to the controller.
 */
public class GameGUI extends JPanel {

    private static final Color SKY_COLOR = new Color(0, 0, 170);
    private static final Color WINDOW_LIGHT_COLOR = new Color(252, 252, 84);
    private static final Color WINDOW_DARK_COLOR = new Color(84, 84, 84);
    private static final Color GORILLA_COLOR = new Color(252, 170, 84);
    private static final Color BANANA_COLOR = new Color(252, 252, 84);
    private static final Color SUN_COLOR = new Color(252, 252, 84);
    private static final Color STATUS_COLOR = Color.BLACK;
    private static final Color TEXT_COLOR = Color.WHITE;
    private static final int STATUS_HEIGHT = 20;
    private static final int BANANA_FRAMES = 18;

    private final GameController controller;

    public GameGUI(final GameController controller) {
        this.controller = controller;
        setBackground(SKY_COLOR);
        setFocusable(true);
        // Keys reach the controller only while this panel holds the focus.
        addKeyListener(controller);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(final MouseEvent e) {
                // A click takes the focus back after another component had it.
                requestFocusInWindow();
            }
        });
    }

    /**
     * Asks for the key focus; it is granted once the window is focused.
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // Asked for here because the panel is displayable by now, and a focus request before that
        // has no effect.
        requestFocus();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        // Works on a copy so the rendering hint, colours and font set here stay out of the
        // graphics Swing uses for other components; the finally disposes only the copy.
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            final Game game = controller.getGame();
            paintBuildings(g2, game);
            paintHits(g2, game);
            paintSun(g2, game);
            paintGorillas(g2, game);
            paintBanana(g2, game);
            paintStatus(g2, game);
        } finally {
            g2.dispose();
        }
    }

    /**
     * Turns a game y (upwards from the ground) into a panel y (downwards from the top).
     */
    private int toScreenY(final Game game, final double y) {
        return (int) Math.round(game.getHeight() - y);
    }

    private void paintBuildings(final Graphics2D g2, final Game game) {
        final Iterator<Building> bi = game.getBuildingIterator();
        while (bi.hasNext()) {
            final Building b = bi.next();
            // The panel top is the flipped upper edge: a building with bottom 0 and height 120 in
            // a game 350 high starts at row 230.
            final int top = toScreenY(game, b.getBottom() + b.getHeight());
            g2.setColor(b.getColor());
            // One pixel less than the width, so neighbouring buildings show a gap between them.
            g2.fillRect(b.getLeft(), top, b.getWidth() - 1, b.getHeight());
            // Windows in rows and columns; the lit ones follow from their position, so they stay
            // the same from frame to frame.
            for (int wx = b.getLeft() + 5; wx + 4 < b.getLeft() + b.getWidth() - 3; wx += 10) {
                for (int wy = top + 5; wy + 7 < toScreenY(game, b.getBottom()); wy += 15) {
                    g2.setColor(((wx * 7 + wy * 13) % 5) == 0 ? WINDOW_DARK_COLOR : WINDOW_LIGHT_COLOR);
                    g2.fillRect(wx, wy, 4, 7);
                }
            }
        }
    }

    private void paintHits(final Graphics2D g2, final Game game) {
        // Craters are sky-coloured circles painted over the buildings, so they look like holes.
        g2.setColor(SKY_COLOR);
        final Iterator<Hit> hi = game.getHitIterator();
        while (hi.hasNext()) {
            final Hit hit = hi.next();
            final int r = (int) Math.round(hit.getRadius());
            // The hit's left and bottom serve as the circle's centre, so the oval's box starts one
            // radius up and to the left.
            g2.fillOval((int) Math.round(hit.getLeft()) - r, toScreenY(game, hit.getBottom()) - r, 2 * r, 2 * r);
        }
    }

    private void paintSun(final Graphics2D g2, final Game game) {
        final Sun sun = game.getSun();
        final int top = toScreenY(game, sun.getBottom() + sun.getHeight());
        final Image image = sun.getImage();
        if (image != null) {
            g2.drawImage(image, sun.getLeft(), top, sun.getWidth(), sun.getHeight(), null);
        } else {
            g2.setColor(SUN_COLOR);
            g2.fillOval(sun.getLeft(), top, sun.getWidth(), sun.getHeight());
        }
    }

    private void paintGorillas(final Graphics2D g2, final Game game) {
        final Iterator<Gorilla> gi = game.getGorillaIterator();
        while (gi.hasNext()) {
            final Gorilla gorilla = gi.next();
            final int top = toScreenY(game, gorilla.getBottom() + gorilla.getHeight());
            final Image image = gorilla.getImage();
            if (image != null) {
                // The image is drawn at its own size, while the fallback rectangle uses the
                // gorilla's width and height.
                g2.drawImage(image, gorilla.getLeft(), top, null);
            } else {
                g2.setColor(GORILLA_COLOR);
                g2.fillRect(gorilla.getLeft(), top, gorilla.getWidth(), gorilla.getHeight());
            }
        }
    }

    private void paintBanana(final Graphics2D g2, final Game game) {
        final Banana banana = game.getBanana();
        if (banana == null) {
            return;
        }
        final int r = (int) Banana.RADIUS;
        final int x = (int) Math.round(banana.getX());
        final int y = toScreenY(game, banana.getY());
        // The image changes every second tick and repeats after 18 images, every 36 ticks: frame
        // 37 shows image (37 / 2) % 18 = 0.
        final Image image = banana.getImage((controller.getFrame() / 2) % BANANA_FRAMES);
        if (image != null) {
            g2.drawImage(image, x - r, y - r, 2 * r, 2 * r, null);
        } else {
            g2.setColor(BANANA_COLOR);
            g2.fillOval(x - r, y - r, 2 * r, 2 * r);
        }
    }

    /**
     * The status line shows the scores, the round, the wind and the aim of the current player, or
     * the winner once the game is over.
     */
    private void paintStatus(final Graphics2D g2, final Game game) {
        final int top = game.getHeight();
        g2.setColor(STATUS_COLOR);
        g2.fillRect(0, top, getWidth(), STATUS_HEIGHT);
        g2.setColor(TEXT_COLOR);
        g2.setFont(getFont().deriveFont(Font.BOLD, 12f));
        final FontMetrics fm = g2.getFontMetrics();
        // Centres the text in the bar: with ascent 12 and descent 3 the baseline is top + (20 + 12
        // - 3) / 2 = top + 14.
        final int baseline = top + (STATUS_HEIGHT + fm.getAscent() - fm.getDescent()) / 2;

        final StringBuilder scores = new StringBuilder();
        final Iterator<Gorilla> gi = game.getGorillaIterator();
        while (gi.hasNext()) {
            final Gorilla gorilla = gi.next();
            if (scores.length() > 0) {
                scores.append("  ");
            }
            scores.append(gorilla.getName()).append(": ").append(gorilla.getScore());
        }
        g2.drawString(scores.toString(), 5, baseline);

        final String info;
        if (game.isGameOver()) {
            final Gorilla winner = game.getWinningGorilla();
            // When getWinningGorilla returns null, only the key help is shown.
            info = (winner == null ? "" : winner.getName() + " wins!  ") + "Enter: new game  Esc: quit";
        } else {
            final double wind = game.getWindSpeed();
            // The sign of the wind picks which of two symbols comes before its absolute value,
            // shown with two decimals.
            final String windText = wind == 0.0 ? "calm" : String.format("%s %.2f", wind < 0 ? "\u2192" : "\u2190", Math.abs(wind));
            info = String.format("Round %d/%d  Wind %s  %s: angle %d\u00b0 velocity %d",
                    Math.min(game.getRound() + 1, game.getNumRounds()), game.getNumRounds(), windText,
                    game.getCurrentGorilla().getName(), controller.getAngle(), controller.getVelocity());
        }
        g2.drawString(info, getWidth() - fm.stringWidth(info) - 5, baseline);
    }
}

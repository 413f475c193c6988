/*
 * Runs the game loop and turns keys into aiming and throws. A Swing timer calls tick, which
 * advances the Game by a fixed time step, checks the banana's collisions and repaints the viewer;
 * key presses change the angle and velocity kept here per gorilla and call into Game to throw or
 * restart. setViewer must be called for repaints and for Escape to close the window. Timer and key
 * events both arrive on the event dispatch thread, so their handlers never run at the same time.
 */
package de.welberen.draco.common.util.allirog;

import de.welberen.draco.common.ui.util.allirog.Banana;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Iterator;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Drives a Game: a Swing timer ticks it, checks where the banana is, and repaints the viewer. The
 * keys aim and throw: Left/Right change the angle, Up/Down the velocity, Space or Enter throws.
 * After the last round Enter starts a new game; Escape closes the window.
 */
public class GameController implements KeyListener, WindowListener {

    /**
     * Milliseconds between two ticks. Game counts its arm and cheer animations in ticks.
     */
    private static final int TICK_MILLIS = 20;
    /**
     * Game time that passes per tick.
     */
    private static final double TICK_TIME = 0.1;

    private static final int MIN_ANGLE = 0;
    private static final int MAX_ANGLE = 90;
    private static final int MIN_VELOCITY = 1;
    private static final int MAX_VELOCITY = 100;
    private static final int DEFAULT_ANGLE = 45;
    private static final int DEFAULT_VELOCITY = 50;

    private final Game game;
    private final Timer timer;
    private GameGUI viewer;
    /**
     * Angle above the horizontal in degrees and velocity, one entry per gorilla.
     */
    private final int[] angles;
    private final int[] velocities;
    /**
     * Ticks since construction; it is never reset, and GameGUI picks the banana's animation image
     * from it.
     */
    private int frame = 0;

    public GameController(final Game game) {
        this.game = game;
        // getTurn indexes these arrays, so it has to stay below the gorilla count read here.
        this.angles = new int[game.getNumGorillas()];
        this.velocities = new int[game.getNumGorillas()];
        resetAim();
        this.timer = new Timer(TICK_MILLIS, new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                tick();
            }
        });
    }

    public void setViewer(final GameGUI viewer) {
        this.viewer = viewer;
    }

    public Game getGame() {
        return game;
    }

    /**
     * Starts the ticks. They stop when the window is closed.
     */
    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }

    /**
     * Angle in degrees above the horizontal of the gorilla whose turn it is.
     */
    public int getAngle() {
        return angles[game.getTurn()];
    }

    public int getVelocity() {
        return velocities[game.getTurn()];
    }

    /**
     * Number of ticks so far, used to animate the banana.
     */
    public int getFrame() {
        return frame;
    }

    private void resetAim() {
        for (int i = 0; i < angles.length; i++) {
            angles[i] = DEFAULT_ANGLE;
            velocities[i] = DEFAULT_VELOCITY;
        }
    }

    private void tick() {
        // At 20 ms per tick, 50 ticks add 0.1 game time each, so game time nominally runs five
        // times faster than wall time.
        frame++;
        game.tick(TICK_TIME);
        checkBanana();
        if (viewer != null) {
            viewer.repaint();
        }
    }

    /**
     * Marks what the flying banana touches: a gorilla is hit, a building makes it splat (unless it
     * flies through an earlier crater), and leaving the field ends the throw. The sun only looks
     * surprised while a banana flies past it.
     */
    private void checkBanana() {
        final Banana banana = game.getBanana();
        if (banana == null) {
            // With no banana in flight the sun's hit flag is cleared, ending its surprised look
            // once a throw is over.
            game.getSun().setWasHit(false);
            return;
        }
        // A splatting banana has already struck something and is not checked again.
        if (banana.isSplatting()) {
            return;
        }
        final double x = banana.getX();
        final double y = banana.getY();
        final double radius = Banana.RADIUS;

        final Sun sun = game.getSun();
        if (Game.circleIntersectsRectangle(x, y, radius, sun.getLeft(), sun.getBottom(), sun.getWidth(), sun.getHeight())) {
            sun.setWasHit(true);
        }

        final Iterator<Gorilla> gi = game.getGorillaIterator();
        while (gi.hasNext()) {
            final Gorilla gorilla = gi.next();
            if (Game.circleIntersectsRectangle(x, y, radius, gorilla.getLeft(), gorilla.getBottom(), gorilla.getWidth(), gorilla.getHeight())) {
                // A gorilla hit returns at once, so the banana cannot also splat on a building or
                // end the throw in the same tick.
                gorilla.setWasHit(true);
                return;
            }
        }

        // Only the left and right sides and the ground end a throw; a banana above the top of the
        // field keeps flying and can fall back in.
        if (x < 0 || x > game.getWidth() || y < 0) {
            game.nextPlayer();
            return;
        }

        final Iterator<Building> bi = game.getBuildingIterator();
        while (bi.hasNext()) {
            final Building building = bi.next();
            // A building stops the banana only where no earlier crater holds it, which lets shots
            // pass through holes left by earlier splats.
            if (Game.circleIntersectsRectangle(x, y, radius, building.getLeft(), building.getBottom(), building.getWidth(), building.getHeight())
                    && !isInCrater(x, y, radius)) {
                banana.splat();
                return;
            }
        }
    }

    private boolean isInCrater(final double x, final double y, final double radius) {
        final Iterator<Hit> hi = game.getHitIterator();
        while (hi.hasNext()) {
            final Hit hit = hi.next();
            // The first crater that Game.circleInsideCircle accepts ends the search.
            if (Game.circleInsideCircle(x, y, radius, hit.getLeft(), hit.getBottom(), hit.getRadius())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first gorilla throws to the right, the others to the left. Game measures the angle from
     * the vertical, in radians.
     */
    private void throwBanana() {
        // Turns the angle above the horizontal into one from the vertical: 30 degrees above the
        // horizontal is 60 degrees, about 1.047 radians.
        final double fromVertical = Math.toRadians(MAX_ANGLE - getAngle());
        game.tossBanana(game.getTurn() == 0 ? fromVertical : -fromVertical, getVelocity());
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        // Escape is checked before any game state, so it works during a throw and after the game
        // ends.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            stop();
            final Window window = viewer == null ? null : SwingUtilities.getWindowAncestor(viewer);
            if (window != null) {
                window.dispose();
            }
            return;
        }
        if (game.isGameOver()) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                game.startNewGame();
                resetAim();
            }
            return;
        }
        // Aim keys and throws are ignored while a banana is in the air or the turn is not in the
        // aiming state, so a second throw cannot start mid-flight.
        if (game.getTurnState() != Game.AIMING || game.getBanana() != null) {
            return;
        }
        final int turn = game.getTurn();
        // Shift makes the step 10: from 45, Shift+Left gives 55, and from 85 the angle stops at
        // 90.
        final int step = e.isShiftDown() ? 10 : 1;
        switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                angles[turn] = Math.min(MAX_ANGLE, angles[turn] + step);
                break;
            case KeyEvent.VK_RIGHT:
                angles[turn] = Math.max(MIN_ANGLE, angles[turn] - step);
                break;
            case KeyEvent.VK_UP:
                velocities[turn] = Math.min(MAX_VELOCITY, velocities[turn] + step);
                break;
            case KeyEvent.VK_DOWN:
                velocities[turn] = Math.max(MIN_VELOCITY, velocities[turn] - step);
                break;
            case KeyEvent.VK_SPACE:
            case KeyEvent.VK_ENTER:
                throwBanana();
                break;
            default:
                break;
        }
        // Repaints at once so the status line shows the new aim without waiting for the next tick.
        if (viewer != null) {
            viewer.repaint();
        }
    }

    @Override
    public void keyTyped(final KeyEvent e) {
    }

    @Override
    public void keyReleased(final KeyEvent e) {
    }

    @Override
    public void windowOpened(final WindowEvent e) {
    }

    /**
     * Stops the ticks and releases the window, so a closed game uses no time.
     */
    @Override
    public void windowClosing(final WindowEvent e) {
        stop();
        // Disposes the window here, so it closes whatever default close operation it has.
        e.getWindow().dispose();
    }

    @Override
    public void windowClosed(final WindowEvent e) {
        // Also stops on closed, which covers windows disposed elsewhere, such as by Escape;
        // stopping twice does no harm.
        stop();
    }

    @Override
    public void windowIconified(final WindowEvent e) {
    }

    @Override
    public void windowDeiconified(final WindowEvent e) {
    }

    @Override
    public void windowActivated(final WindowEvent e) {
    }

    @Override
    public void windowDeactivated(final WindowEvent e) {
    }
}

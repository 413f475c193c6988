/*
 * Runs a turn-based banana-throwing game between gorillas standing on a random skyline of
 * buildings. Each player name gets one gorilla, and reset builds the buildings and places exactly
 * two gorillas on them. tossBanana starts a throw, and tick(time) then advances the flight, the
 * arm-raise and cheer countdowns, scoring, turn changes and round changes. tick does not detect
 * collisions itself; it reacts to Banana.isSplatting and Gorilla.wasHit flags set elsewhere. The
 * static circle helpers provide the geometry tests for those checks.
 */
package de.welberen.draco.common.ui.util.allirog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;

public class Game {
    private static final Color RED_BUILDING_COLOR = new Color(0xac0204);
    private static final Color GRAY_BUILDING_COLOR = new Color(0xacacac);
    private static final Color CYAN_BUILDING_COLOR = new Color(0x04aaac);

    private final ArrayList<Gorilla> gorillas;
    private final ArrayList<Building> buildings;
    private final ArrayList<Hit> hits;

    /**
     * Values of turnState reported by getTurnState; tossBanana sets BANANA_THROWN and turn changes
     * set AIMING.
     */
    public static final int AIMING = 0;
    public static final int BANANA_THROWN = 1;
    public static final int CHEERING = 2;
    /**
     * Tick counts: how long the thrower's arm stays raised, and how long a cheer lasts, with the
     * arms swapping every 20 ticks.
     */
    private static final int RAISE_ARM_TICKER = 50;
    private static final int CHEER_TICKER = 100;

    private final int width;
    private final int height;

    private final int numRounds;
    private final String[] playerNames;

    private int turnState = AIMING;
    private int currentGorilla = 0;
    private int currentRound = 0;

    private final double gravity;
    private Banana banana = null;
    private boolean nextPlayer = false;
    private boolean gameOver = false;

    private double windSpeed;
    private final Random r = new Random();

    private int raiseArmCountDown = RAISE_ARM_TICKER;
    private int cheerCountDown = 0;

    private final Sun sun;

    /**
     * Takes height before width. The player names are copied, so later changes to the caller's
     * array do not affect the gorillas that reset(true) creates.
     */
    public Game(int numRounds, String[] playerNames, int height, int width, double gravity) {
        this.numRounds = numRounds;
        this.playerNames = Arrays.copyOf(playerNames, playerNames.length);
        this.height = height;
        this.width = width;
        this.gravity = gravity;
        this.buildings = new ArrayList();
        this.gorillas = new ArrayList<>();
        this.hits = new ArrayList<>();
        this.sun = new Sun(width/2 - 20, height - 80);
        reset(true);
    }

    private void reset(boolean fullReset) {
        banana = null; 
        turnState = AIMING;
        // Wind lies in [-0.25, 0.25) and snaps to 0 within ±0.02. Example: nextDouble 0.53 gives
        // 0.03 / 2 = 0.015, which becomes 0.
        windSpeed = (r.nextDouble() - .5) / 2;
        if (windSpeed < 0.02 && windSpeed > -0.02) {
            windSpeed = 0;
        }
                
        hits.clear();

        // A full reset recreates the gorillas from the names. A round reset keeps the same gorilla
        // objects and their scores, clearing only the hit flags and poses.
        if (fullReset) {
            currentRound = 0;
            gameOver = false;
            currentGorilla = 0;
            gorillas.clear();
            for (String player : playerNames) {
                gorillas.add(new Gorilla(player, false));
            }
        } else if (gorillas != null) {
            for (Gorilla gorilla : gorillas) {
                gorilla.setWasHit(false);
                gorilla.setState(Gorilla.State.DEFAULT);
            }
        }

        buildings.clear();
        boolean gorilla1Placed = false;
        boolean gorilla2Placed = false;
        // Lays buildings left to right, each 50 to 90 wide, until the width is covered. The last
        // one is clipped to fit: width 640, x 600 and a drawn width of 70 give 40.
        for (int x = 0; x < width;) {
            int colorId = Utils.random(1, 3);
            int height = 0;
            // Buildings after the first gorilla and before the second are drawn taller.
            if (gorilla1Placed && !gorilla2Placed) {
                height = Utils.random(150, 330);
            } else {
                height = Utils.random(100, 300);
            }
            int width = Utils.random(50, 90);
            if (x + width > this.width) {
                width = this.width - x;
            }
            // Placement happens only with exactly two gorillas. Each gorilla goes on the first
            // building past its threshold (x > 100 and below a third of the width, or beyond two
            // thirds). That building is forced to 70 wide and the gorilla is centred on it with dx
            // = (70 - gorilla width) / 2.
            if (gorillas.size() == 2) {
                if (!gorilla1Placed && x > 100 && x < this.width/3) {
                    width = 70;
                    int dx = (width - gorillas.get(0).getWidth()) / 2;
                    gorillas.get(0).place(x + dx, height);
                    gorilla1Placed = true;
                }
                if (!gorilla2Placed && x > this.width / 3 * 2) {
                    width = 70;
                    int dx = (width - gorillas.get(1).getWidth()) / 2;
                    gorillas.get(1).place(x + dx, height);
                    gorilla2Placed = true;
                }
            }
            buildings.add(new Building(x, 0, height, width, getBuildingColor(colorId)));
            x = x + width;
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getNumGorillas() {
        return gorillas.size();
    }

    public int getTurn() {
        return currentGorilla;
    }

    public Gorilla getCurrentGorilla() {
        return gorillas.get(currentGorilla);
    }

    public int getTurnState() {
        return turnState;
    }

    public Banana getBanana() {
        return banana;
    }

    public void nextPlayer() {
        nextPlayer = true;
    }

    /**
     * The angle is in radians from the vertical, so sin gives vx and cos gives vy; 0 throws
     * straight up. The banana starts at the gorilla's middle, 30 above its top. Gorilla 0 raises
     * its left arm and every other gorilla its right.
     */
    public void tossBanana(double angle, double velocity) {
        turnState = BANANA_THROWN;

        final int x = getCurrentGorilla().getMiddle();
        final int y = getCurrentGorilla().getBottom() + getCurrentGorilla().getHeight() + 30;
        final double vx = velocity * Math.sin(angle);
        final double vy = velocity * Math.cos(angle);
                
        banana = new Banana(x, y, vx, vy);

        getCurrentGorilla().setState(currentGorilla == 0 ? Gorilla.State.RAISE_LEFT_ARM : Gorilla.State.RAISE_RIGHT_ARM);
        raiseArmCountDown = RAISE_ARM_TICKER;
    }

    /**
     * Each call advances, in order: the banana, the arm countdown, hit checks, the cheer
     * countdown, and a pending turn change. A splat sets nextPlayer, and the turn change at the
     * end of the same call clears the banana, so each splat records one Hit.
     */
    public void tick(double time) {
        if (gameOver) {
            return;
        }

        if (banana != null) {
            if (banana.isSplatting()) {
                addHit(new Hit(banana.getX(), banana.getY(), banana.getCurrentShockWaveRadius()));
                nextPlayer = true;
            } else {
                banana.tick(time, gravity, windSpeed);
            }
        }

        if (raiseArmCountDown > 0) {
            raiseArmCountDown--;
            if (raiseArmCountDown == 0) {
                getCurrentGorilla().setState(Gorilla.State.DEFAULT);
            }
        }

        Iterator<Gorilla> gi = getGorillaIterator();
        while (gi.hasNext()) {
            Gorilla g = gi.next();
            // A hit counts only while no cheer is running. If the current gorilla hit itself, the
            // turn first passes on and the new current gorilla scores; otherwise the thrower
            // scores. Clearing nextPlayer keeps the scorer as current, so that gorilla cheers.
            if (g.wasHit() && cheerCountDown == 0) {
                // Get killed explosion plus next turn.
                addHit(new Hit(banana.getX(), banana.getY(), 60));
                if (getCurrentGorilla().equals(g)) {
                    nextGorilla();
                    getCurrentGorilla().setScore(getCurrentGorilla().getScore() + 1);
                } else {
                    getCurrentGorilla().setScore(getCurrentGorilla().getScore() + 1);
                }
                nextPlayer = false;
                banana = null;
                cheerCountDown = CHEER_TICKER;
            }
        }

        // Arms swap when the countdown reaches 80, 60, 40, 20 and 0. At 0 the round ends: if
        // rounds remain, the turn passes and reset(false) builds a new skyline; otherwise gameOver
        // stops all further ticks.
        if (cheerCountDown > 0) {
            cheerCountDown--;
            if (cheerCountDown % 20 == 0) {
                if (getCurrentGorilla().getState() == Gorilla.State.RAISE_LEFT_ARM) {
                    getCurrentGorilla().setState(Gorilla.State.RAISE_RIGHT_ARM);
                } else {
                    getCurrentGorilla().setState(Gorilla.State.RAISE_LEFT_ARM);
                }
            }
            if (cheerCountDown == 0) {
                currentRound++;
                if (currentRound < numRounds) {
                    nextGorilla();
                    reset(false);
                } else {
                    gameOver = true;
                }
            }
        }

        // Passes the turn and draws new wind. Unlike reset, this draw does not snap small values
        // to 0.
        if (nextPlayer) {
            banana = null;
            nextGorilla();
            windSpeed = (r.nextDouble() - .5) / 2;
            turnState = AIMING;
            nextPlayer = false;
        }
    }

    /**
     * Wraps back to 0 after the last gorilla.
     */
    private void nextGorilla() {
        currentGorilla++;
        if (gorillas.size() == currentGorilla) {
            currentGorilla = 0;
        }
    }

    public int getRound() {
        return currentRound;
    }

    public int getNumRounds() {
        return numRounds;
    }

    public boolean isGameOver() {
        return gameOver;
    }

    /**
     * Returns the highest score. Because the comparison is strict, ties keep the earlier gorilla;
     * with no gorillas it returns null.
     */
    public Gorilla getWinningGorilla() {
        Gorilla winningGorilla = null;
        for (Gorilla gorilla : gorillas) {
            if (winningGorilla == null || winningGorilla.getScore() < gorilla.getScore()) {
                winningGorilla = gorilla;
            }
        }
        return winningGorilla;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void startNewGame() {
        reset(true);
    }

    public Iterator<Building> getBuildingIterator() {
        return buildings.iterator();
    }

    public Iterator<Gorilla> getGorillaIterator() {
        return gorillas.iterator();
    }

    public void addHit(Hit hit) {
        hits.add(hit);
    }

    public Iterator<Hit> getHitIterator() {
        return hits.iterator();
    }

    public Sun getSun() {
        return sun;
    }
    
    /**
     * Measures the distance from the circle centre to the nearest point of the rectangle [left,
     * left+width] × [bottom, bottom+height]; each of dx and dy stays 0 when the centre lies within
     * that axis span. Example: centre (5, 50), radius 10, left 10, with 50 inside the vertical
     * span, gives dx -5, dy 0, distance 5 ≤ 10, so true.
     */
    public static boolean circleIntersectsRectangle(double x, double y, double radius, int left, int bottom, int width, int height) {
        double dx = 0.0;
        if(x < left) {
            dx = x - left;
        }
        else if(x > left + width) {
            dx = x - (left + width);
        }

        double dy = 0.0;
        if(y < bottom) {
            dy = y - bottom;
        }
        else if(y > bottom + height) {
            dy = y - (bottom + height);
        }

        return (dx == 0.0 && dy == 0.0) || Math.sqrt((dx * dx) + (dy * dy)) <= radius;
    }
    
    /**
     * Computes the same nearest-point test as circleIntersectsRectangle.
     */
    public static boolean circleIntersectsRectangle2(double x, double y, double radius, int left, int bottom, int width, int height) {
        double dx = 0.0;
        if(x < left) {
            dx = x - left;
        }
        else if(x > left + width) {
            dx = x - (left + width);
        }

        double dy = 0.0;
        if(y < bottom) {
            dy = y - bottom;
        }
        else if(y > bottom + height) {
            dy = y - (bottom + height);
        }

        return (dx == 0.0 && dy == 0.0) || Math.sqrt((dx * dx) + (dy * dy)) <= radius;
    }
    
    /**
     * Uses the absolute per-axis distances and requires dx + r1 < r2 and dy + r1 < r2, so each
     * axis is checked separately rather than by Euclidean distance. Example: (0,0,5) against
     * (3,4,10) gives 8 < 10 and 9 < 10, so true.
     */
    public static boolean circleInsideCircle(double x1, double y1, double r1, double x2, double y2, double r2) {
        double dx = 0.0;
        if(x1 < x2) {
            dx = x2-x1;
        }
        else if(x1 > x2) {
            dx = x1-x2;
        }

        double dy = 0.0;
        if(y1 < y2) {
            dy = y2-y1;
        }
        else if(y1 > y2) {
            dy = y1-y2;
        }

        return dx + r1 < r2 && dy + r1 < r2;
    }
    
    /**
     * Index 1 is cyan, 2 red and 3 gray; any other index falls back to red.
     */
    private Color getBuildingColor(int index) {
        switch(index) {
            case 1: return CYAN_BUILDING_COLOR;
            case 2: return RED_BUILDING_COLOR;
            case 3: return GRAY_BUILDING_COLOR; 
        }
        return  RED_BUILDING_COLOR;
    }
}

/*
 * Holds the state of a turn-based throwing duel and advances it one step per tick call. reset lays
 * out a new skyline, rolls the wind and, when there are exactly two players, puts each gorilla on
 * a building in the left or right third. tossBanana starts a throw from the current gorilla. tick
 * then moves the banana, runs the arm and cheer countdowns, scores hits, and either hands over the
 * turn or ends the round. Positions use a y-up frame with the ground at 0. The turn index, banana,
 * countdowns and nextPlayer flag are shared between these calls.
 */
package de.welberen.draco.common.util.allirog;

import de.welberen.draco.common.ui.util.allirog.Banana;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 * Contains all the game logic of a GorillaGame. This class is responsible for
 * keeping track of which player's turn it is, whether the game is still in a
 * 'throw phase' or 'hit phase' and the positions of the objects.
 */

public class Game {
    
    private ArrayList<Gorilla> gorillas;
    private ArrayList<Building> buildings;
    /**
     * Explosion marks collected during a round; every reset empties the list.
     */
    private ArrayList<Hit> hits; // TODO rename to explosion
    
    // game states
    public static final int AIMING = 0;
    public static final int BANANA_THROWN = 1;
    public static final int CHEERING = 2;
    
    /**
     * Number of tick calls a throwing arm stays raised before the pose returns to DEFAULT.
     */
    private static final int RAISE_ARM_TICKER = 50;
    /**
     * Length in ticks of the victory animation after a hit; the round ends when it runs out.
     */
    private static final int CHEER_TICKER = 100;

    private int width, height, numRounds;
    private String[] playerNames;
    private int turnState = AIMING;
    private int currentGorilla = 0; // index of currentGorilla
    private int currentRound = 0;
    private double gravity;
    
    private Banana banana = null;
    
    private boolean nextPlayer = false; // signals that the game should proceed with the next player
    private boolean gameOver = false;
    private double windSpeed;
    private Random r = new Random();
    private int raiseArmCountDown = RAISE_ARM_TICKER;
    /**
     * Zero means no cheering is in progress; tick also uses a non-zero value to stop further hit
     * checks while cheering.
     */
    private int cheerCountDown = 0;
    
    private Sun sun;
    
    public Game(int numRounds, String[] playerNames, int height, int width, double gravity) {
        this.numRounds = numRounds;
        this.playerNames = playerNames;
        this.height = height;
        this.width = width;
        this.gravity = gravity;
        
        buildings = new ArrayList<Building>();
        gorillas = new ArrayList<Gorilla>();
        hits = new ArrayList<Hit>();
        
        // Sun is 40 wide, so subtracting 20 centres it: a width of 800 gives left 380, and a
        // height of 600 gives bottom 520.
        sun = new Sun(width/2-20, height-80);
        
        reset(true);
    }
    
    /**
     * fullReset true starts a new game with round 0, the first gorilla's turn and newly built
     * gorillas, so scores restart at 0. false keeps gorillas, scores and turn but clears hit flags
     * and poses. Both roll new wind, clear explosions and rebuild the skyline.
     */
    private void reset(boolean fullReset) {
        banana = null;
        turnState = AIMING;
        
        // Example: nextDouble 0.9 gives (0.9 - 0.5) / 2 = 0.2.
        windSpeed = (r.nextDouble() - 0.5) / 2.0; // -0.25 ... 0.25 m/s^2
        // Dead zone: nextDouble 0.51 gives 0.005, which becomes exactly 0.0.
        if (windSpeed < 0.02 && windSpeed > -0.02) {
            windSpeed = 0.0;
        }
        hits.clear();
        
        if (fullReset) {
            currentRound = 0;
            gameOver = false;
            
            currentGorilla = 0;
            gorillas.clear();
            for (String player : playerNames) {
                gorillas.add(new Gorilla(player, false));
            }
        } else {
            // reset always the wasHit and state in case of dramatic endings
            if (gorillas != null) {
                for (Gorilla gorilla : gorillas) {
                    gorilla.setWasHit(false);
                    gorilla.setState(Gorilla.State.DEFAULT);
                }
            }
        }
        
        // Make the buildings
        buildings.clear();
        
        boolean gorilla1Placed = false;
        boolean gorilla2Placed = false;
        
        int bHeight, bWidth, bColorIndex;
        
        // Place first gorilla above first building that is in the first third
        // Place last gorilla above first building that is in the last third
        for (int x=0; x < width; x += bWidth) {
            // The index picks one of the colours in getBuildingColor.
            bColorIndex = Utils.random(1,3);
            
            // Height
            // first building cannot be too high, nor the building where 2nd gorilla goes on
            if (!gorilla1Placed || gorilla2Placed) {
                // The flags are read before this iteration's placement. The first gorilla's
                // building and everything before it use bounds 100/300. Buildings after it, up to
                // and including the one the second gorilla lands on, use 150/330.
                bHeight = Utils.random(100, 300);
            } else {
                bHeight = Utils.random(150, 330);
            }
            
            // Width
            bWidth = Utils.random(50, 90);
            // Clamps so the last building ends exactly at the field edge: x 760 with a drawn width
            // 60 on an 800 field becomes 40.
            if (x + bWidth > width) {
                bWidth = width - x;
            }
            
            // Gorilla Placement
            if (gorillas.size() == 2) {
                // The first gorilla takes the first building whose left edge is strictly between
                // 100 and width/3 (101..265 for width 800), and that building is forced to 70
                // wide.
                if (!gorilla1Placed && x > 100 && x < width/3) {
                    bWidth = 70;
                    // Centres the sprite on the 70-wide roof: a 40-pixel sprite gives dx 15. The
                    // bottom equals the building height, so the gorilla stands on top of it.
                    int dx = (bWidth - gorillas.get(0).getWidth()) / 2;
                    gorillas.get(0).place(x + dx, bHeight);
                    gorilla1Placed = true;
                }
                // Integer division: width 800 gives 800/3*2 = 532, so the second gorilla takes the
                // first building starting past 532.
                if (!gorilla2Placed && x > width/3*2) {
                    bWidth = 70;
                    int dx = (bWidth - gorillas.get(1).getWidth()) / 2;
                    gorillas.get(1).place(x + dx, bHeight);
                    gorilla2Placed = true;
                }
            }
            buildings.add(new Building(x, 0, bHeight, bWidth, getBuildingColor(bColorIndex)));
        }
        
    }
    
    
    // GETTERS
    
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
    
    // Kick the game to the next player
    public void nextPlayer() {
        // Only raises the flag; the turn actually changes at the end of the next tick.
        nextPlayer = true;
    }
    
    /**
     * angle is in radians measured from vertical: sin gives the horizontal part, cos the vertical.
     * Example: angle π/4 with velocity 10 gives vx ≈ vy ≈ 7.07. The banana starts at the gorilla's
     * middle, 30 units above its head.
     */
    public void tossBanana(double angle, double velocity) {
        turnState = BANANA_THROWN;
        
        int x = getCurrentGorilla().getMiddle();
        int y = getCurrentGorilla().getBottom() + getCurrentGorilla().getHeight() + 30;
        double vx = velocity * Math.sin(angle);
        double vy = velocity * Math.cos(angle);
        banana = new Banana(x, y, vx, vy);
        // Gorilla 0 raises its left arm and every other gorilla its right; the pose is undone by
        // the countdown in tick.
        getCurrentGorilla().setState(currentGorilla == 0 ? Gorilla.State.RAISE_LEFT_ARM : Gorilla.State.RAISE_RIGHT_ARM);
        raiseArmCountDown = RAISE_ARM_TICKER;
    }
    
    /**
     * Does nothing once the game is over. Otherwise each call runs, in order: banana step or
     * splat, arm countdown, hit check, cheer countdown, turn handover. Because the handover comes
     * last, a splat in this tick passes the turn within the same call.
     */
    public void tick(double time) {
        
        if (gameOver) {
            return;
        }
        
        // THROWING BANANA
        if (banana != null) {
            // A splatting banana leaves an explosion mark with its shock-wave radius and requests
            // the turn change instead of moving further.
            if (banana.isSplatting()) {
                addHit(new Hit(banana.getX(), banana.getY(), banana.getCurrentShockWaveRadius()));
                nextPlayer = true;
            } else {
                banana.tick(time, gravity, windSpeed);
            }
        }
        
        // After RAISE_ARM_TICKER calls the current gorilla's arm drops back to DEFAULT.
        if (raiseArmCountDown > 0) {
            raiseArmCountDown--;
            if (raiseArmCountDown == 0) {
                getCurrentGorilla().setState(Gorilla.State.DEFAULT);
            }
        }
        
        // CHECK IF GORILLA IS HIT
        Iterator<Gorilla> gi = getGorillaIterator();
        while (gi.hasNext()) {
            Gorilla g = gi.next();
            // cheerCountDown == 0 makes one hit count once: the first match starts the countdown,
            // which blocks this check until it runs out.
            if (g.wasHit() && cheerCountDown == 0) {
                addHit(new Hit(banana.getX(), banana.getY(), 60.0));
                // Hitting yourself moves the turn on first, so the point goes to the next gorilla;
                // with two players that is the opponent. Either way the gorilla now current wins
                // the round and does the cheering.
                if (getCurrentGorilla().equals(g)) {
                    // you hit yourself...
                    nextGorilla();
                    getCurrentGorilla().setScore(getCurrentGorilla().getScore() + 1);
                } else {
                    getCurrentGorilla().setScore(getCurrentGorilla().getScore() + 1);
                }                
                nextPlayer = false; // explosion has already kicked you back to this player
                banana = null;
                cheerCountDown = CHEER_TICKER;
            }
        }
        
        // CHEER COUNTDOWN
        if (cheerCountDown > 0) {
            cheerCountDown--;

            // Alternates arms every 20 ticks: counting down from 100, the toggles fall at 80, 60,
            // 40, 20 and 0, five in all.
            if (cheerCountDown % 20 == 0) {
                if (getCurrentGorilla().getState() == Gorilla.State.RAISE_LEFT_ARM) {
                    getCurrentGorilla().setState(Gorilla.State.RAISE_RIGHT_ARM);
                } else {
                    getCurrentGorilla().setState(Gorilla.State.RAISE_LEFT_ARM);
                }
            }
            
            // With 3 rounds, rounds 0, 1 and 2 are played. The third round win makes currentRound
            // 3 and ends the game; otherwise the gorilla after the winner starts the next round on
            // a fresh skyline.
            if (cheerCountDown == 0) {
                // Round is over
                currentRound++;
                if (currentRound < numRounds) {
                    // next round
                    nextGorilla();
                    reset(false);
                } else {
                    // Game is over
                    gameOver = true;
                }
            }
        }
        
        // NEXT PLAYER
        if (nextPlayer) {
            // Handover drops the banana, advances the turn, rolls new wind and returns to AIMING,
            // then clears the request so it fires once.
            banana = null;
            nextGorilla();
            windSpeed = (r.nextDouble() - 0.5) / 2.0; // -0.25 ... 0.25 m/s^2
            turnState = AIMING;
            nextPlayer = false;
        }
        
    }
    
    /**
     * Cycles the turn index: with two gorillas it goes 0, 1, 0.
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
     * The highest score wins. On a tie the earlier gorilla in list order is kept, because equal
     * scores are skipped. Returns null when there are no gorillas.
     */
    public Gorilla getWinningGorilla() {
        Gorilla winningGorilla = null;
        for (Gorilla gorilla : gorillas) {
            if (winningGorilla != null && winningGorilla.getScore() >= gorilla.getScore()) {
                continue;
            }
            winningGorilla = gorilla;
        }
        return winningGorilla;
    }
    
    public double getWindSpeed() {
        return windSpeed;
    }
    
    public void startNewGame() {
        reset(true);
    }
    
    
    // GET ITERATORS
    
    public Iterator<Building> getBuildingIterator() {
        // The iterator runs over the internal list itself, so Iterator.remove changes the game's
        // skyline.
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
    
    
    // STATIC MATH
    
    public static boolean circleIntersectsRectangle(double x, double y, double radius, int left, int bottom, int width, int height) {
        // Takes the centre's distance to the rectangle on each axis, which is 0 within the
        // rectangle's span. Returns true when the centre is inside or the remaining distance is at
        // most radius. Example: centre (110, 50) with radius 12 against left 0, width 100, bottom
        // 0, height 40 gives dx 10, dy 10, distance ≈ 14.1, so false.
        double dx = 0.0;
        if (x < left) {
            dx = x - left;
        } else if (x > left + width) {
            dx = x - (left + width);
        }

        double dy = 0;
        if (y < bottom) {
            dy = y - bottom;
        } else if (y > bottom + height) {
            dy = y - (bottom + height);
        }

        return ((dx == 0.0 && dy == 0) || (Math.sqrt(dx * dx + dy * dy) <= radius));
    }

    /**
     * Same computation as circleIntersectsRectangle, step for step.
     */
    public static boolean circleIntersectsRectangle2(double x, double y, double radius, int left, int bottom, int width, int height) {
        double dx = 0.0;
        if (x < left) {
            dx = x - left;
        } else if (x > left + width) {
            dx = x - (left + width);
        }

        double dy = 0;
        if (y < bottom) {
            dy = y - bottom;
        } else if (y > bottom + height) {
            dy = y - (bottom + height);
        }

        return ((dx == 0.0 && dy == 0) || (Math.sqrt(dx * dx + dy * dy) <= radius));
    }
    
    /**
     * Checks each axis separately: true when |dx| + r1 < r2 and |dy| + r1 < r2, both strictly.
     * Example: circle 1 at (3, 4) with r1 1 inside circle 2 at the origin with r2 5 gives 4 < 5
     * but 5 < 5 fails, so false.
     */
    public static boolean circleInsideCircle(double x1, double y1, double r1, double x2, double y2, double r2) {
        double dx = 0.0;
        if (x1 < x2) {
            dx = x2 - x1;
        } else if (x1 > x2) {
            dx = x1 - x2;
        }
        
        double dy = 0.0;
        if (y1 < y2) {
            dy = y2 - y1;
        } else if (y1 > y2) {
            dy = y1 - y2;
        }
        
        return (dx+r1 < r2 && dy+r1 < r2);
    }
    
    private static final Color RED_BUILDING_COLOR = new Color(172,2,4);
    private static final Color GRAY_BUILDING_COLOR = new Color(172,172,172);
    private static final Color CYAN_BUILDING_COLOR = new Color(4,170,172);
    
    /**
     * Index 1 gives cyan, 2 red and 3 gray; any other index falls back to red.
     */
    private Color getBuildingColor(int index) {
        switch(index) {
            case 1: 
                return CYAN_BUILDING_COLOR;
            case 2: 
                return RED_BUILDING_COLOR;
            case 3: 
                return GRAY_BUILDING_COLOR;
            default: 
                return RED_BUILDING_COLOR;
        }
    }
    
}

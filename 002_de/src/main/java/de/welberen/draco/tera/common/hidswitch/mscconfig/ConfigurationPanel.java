/*
 * Draws an editor for placing screens of a multi-screen layout: a dashed 35-pixel grid on the left
 * and, from x 281 rightwards, a docking area with help text and the screens not yet placed.
 * Setting the screen data, device type or layout each calls update, which rebuilds the Screen list
 * from the ScreenData collection, sizes the grid and gives each screen a starting rectangle. The
 * inner mouse adapter shares selectedScreen, the screen list and the grid extent with the painting
 * code. A press selects a screen and dragging moves or resizes it. A release snaps it to the grid,
 * sends it back to the dock when it overflows the right edge, or restores its old rectangle on
 * overlap.
 */
package de.welberen.draco.tera.common.hidswitch.mscconfig;

import de.welberen.draco.components.Label;
import de.welberen.draco.tera.common.hidswitch.DeviceType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthGraphicsUtils;
import javax.swing.plaf.synth.SynthLabelUI;

import org.openide.util.ImageUtilities;

public class ConfigurationPanel extends JPanel {

    private static final Image DUAL_SCREEN_IMAGE = ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/hidswitch/mscconfig/resources/dualhead.png", false).getImage();

    private static final int MAX_SCREENS = 8;
    /**
     * Extra vertical offset added, together with 20, to every docking position.
     */
    private static final int V_GAP = 10;
    /**
     * Grid extent in pixels, set by update for the current layout and device type; painting draws
     * lines up to it, and mouseReleased clamps to it and treats a drop past the right edge as a
     * return to the dock.
     */
    private int maxWidth;
    private int maxHeight;

    private DeviceType type;
    private MscLayout layout = MscLayout.HORIZONTAL;
    /**
     * Rebuilt on every update; a dual-head ScreenData contributes two entries.
     */
    private final List<Screen> screens = new ArrayList<>();
    private final MovingAdapter ma = new MovingAdapter();

    /**
     * Screen chosen by the last press, or null; the adapter moves and resizes it, and painting
     * draws it last so it stays on top.
     */
    private Screen selectedScreen;

    /**
     * Never added to the panel; only its font and Synth context are borrowed to paint text, so the
     * casts in painting need its UI to be a SynthLabelUI.
     */
    private final Label lblStyleReference = new Label();

    /**
     * Starts empty, so an update before setScreenData creates no screens.
     */
    private Collection<ScreenData> screenDatas = Collections.EMPTY_LIST;

    public ConfigurationPanel() {
        addMouseMotionListener(ma);
        addMouseListener(ma);
        setOpaque(true);
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(570, 300));
    }

    public void setScreenData(Collection<ScreenData> screenDatas) {
        this.screenDatas = screenDatas;
        update();
    }

    public void setType(DeviceType type) {
        this.type = type;
        update();
    }

    public MscLayout getMscLayout() {
        return layout;
    }

    public void setMscLayout(MscLayout layout) {
        this.layout = layout;
        update();
    }

    /**
     * Drops the current selection and screens, then picks the grid size. In HORIZONTAL, VERTICAL
     * and BLOCK the four-port device types get half the length, and every ScreenData is set to
     * single-head and has initDefaults2 applied. FREE leaves the data untouched and uses a 280 by
     * 280 grid.
     */
    public void update() {

        boolean valid = true;

        selectedScreen = null;
        screens.clear();

        switch (layout) {
            case HORIZONTAL:
                // Example: USWITCH20_4 gives 140 pixels, four 35-pixel cells in a row; any other
                // type gives 280, eight cells.
                maxWidth = type == DeviceType.USWITCH10_4 || type == DeviceType.USWITCH20_4 
                        || type == DeviceType.USWITCH20_4_MODGPIO || type == DeviceType.USWITCH20_4_MORGPIO ? 140 : 280;
                maxHeight = 35;
                for (ScreenData screenData : screenDatas) {
                    screenData.setDualhead(false);
                    screenData.initDefaults2();
                }
                break;
            case VERTICAL:
                maxWidth = 35;
                maxHeight = type == DeviceType.USWITCH10_4 || type == DeviceType.USWITCH20_4 
                        || type == DeviceType.USWITCH20_4_MODGPIO || type == DeviceType.USWITCH20_4_MORGPIO ? 140 : 280;
                for (ScreenData screenData : screenDatas) {
                    screenData.setDualhead(false);
                    screenData.initDefaults2();
                }
                break;
            case BLOCK:
                maxWidth = type == DeviceType.USWITCH10_4 || type == DeviceType.USWITCH20_4 
                        || type == DeviceType.USWITCH20_4_MODGPIO || type == DeviceType.USWITCH20_4_MORGPIO ? 70 : 140;
                // BLOCK is two rows of 35 pixels: 2 by 2 cells for the four-port types, 4 by 2
                // otherwise.
                maxHeight = 70;
                for (ScreenData screenData : screenDatas) {
                    screenData.setDualhead(false);
                    screenData.initDefaults2();
                }
                break;
            case FREE:
                maxWidth = 280;
                maxHeight = 280;
                break;
            // Any other layout leaves a zero-sized grid and creates no screens, though positioning
            // still runs on the empty list.
            default:
                maxWidth = 0;
                maxHeight = 0;
                valid = false;
                break;
        }
        
        if (valid) {
            for (ScreenData screenData : screenDatas) {
                // Labels are the zero-based id plus one; a dual-head ScreenData with id 0 yields
                // two screens, 1.1 built with 0 and 1.2 built with 1 as second argument.
                String text = String.valueOf(screenData.getId() + 1);
                screens.add(new Screen(screenData, 0, screenData.isDualhead() ? text + ".1" : text));
                if (screenData.isDualhead()) {
                    screens.add(new Screen(screenData, 1, text + ".2"));
                }
            }
        }
        
        // Must follow the list rebuild, since positions come from ids and the list size.
        initScreenPosition();
        repaint();
    }

    /**
     * Gives each new screen its starting rectangle from its id: one 35-pixel cell per id along a
     * row in HORIZONTAL or a column in VERTICAL, two rows in BLOCK, and a dock slot in FREE for
     * screens whose rectangle is still all zero.
     */
    private void initScreenPosition() {
        switch (layout) {
            case HORIZONTAL:
                for (Screen screen : screens) {
                    screen.setX(screen.getId() * 35);
                    screen.setY(0);
                    screen.setWidth(35);
                    screen.setHeight(35);
                }
                break;
            case VERTICAL:
                for (Screen screen : screens) {
                    screen.setX(0);
                    screen.setY(screen.getId() * 35);
                    screen.setWidth(35);
                    screen.setHeight(35);
                }
                break;
            case BLOCK:
                for (Screen screen : screens) {
                    // Column is the id modulo half the screen count; ids below that half go to the
                    // top row for four-port types and to the bottom row otherwise. Example: 8
                    // screens, id 5 on another type gives x 35 and y 0.
                    int x = (screen.getId() % (screens.size() / 2)) * 35;
                    screen.setX(x);
                    if (type == DeviceType.USWITCH10_4 || type == DeviceType.USWITCH20_4 
                            || type == DeviceType.USWITCH20_4_MODGPIO || type == DeviceType.USWITCH20_4_MORGPIO) {
                        final int y;
                        y = screen.getId() < (screens.size() / 2) ? 0 : 35;
                         screen.setY(y);
                    } else {
                        final int y;
                        y = screen.getId() < (screens.size() / 2) ? 35 : 0;
                         screen.setY(y);
                    }
                    screen.setWidth(35);
                    screen.setHeight(35);
                }
                break;
            case FREE:
                for (Screen screen : screens) {
                    // Only a rectangle that is entirely zero sends the screen to the dock; any
                    // other rectangle is kept as it is.
                    if (screen.getX() == 0 && screen.getY() == 0 && screen.getWidth() == 0 && screen.getHeight() == 0) {
                        calculateDockingPosition(screen);
                    }
                }
                break;
            default:
                for (Screen screen : screens) {
                    calculateDockingPosition(screen);
                }
                break;
        }
    }

    /**
     * Places a screen in the dock as a 35-pixel square in two column pairs 45 pixels apart: ids up
     * to 3 without a second head use the left pair, all others the pair 110 further right; odd ids
     * take the right column of a pair and each id pair one 45-pixel row. Example: id 5, sub id 0
     * gives x 330+155=485 and y 0+30=30; id 2 gives x 330 and y 75.
     */
    private void calculateDockingPosition(Screen screen) {
        final int x;
        final int y;
        if (screen.getId() <= 3 && screen.getSubId() <= 0) {
            x = screen.getId() %2 != 0 ?  45 : 0;
        } else {
            x = 110 + (screen.getId() %2 != 0 ?  45 : 0);
        }
        if (screen.getId() > 3 ) {
            y = ((screen.getId() -4) / 2) * 45;
        } else {
            y = (screen.getId() / 2) * 45;
        }
        screen.setRect(280 + 50 + x, y + V_GAP + 20, 35, 35, true);
    }

    /**
     * A screen whose x exceeds 280, the grid's widest extent, counts as sitting in the dock.
     */
    private boolean isDockingMode(Screen screen) {
        return screen.getX() > 280;
    }

    /**
     * Returns the list field itself, so callers see later rebuilds and mouse edits.
     */
    public Collection<Screen> getScreens() {
        return screens;
    }

    /**
     * Paints in layers: grid, cell numbers, dock background and help text, then the screens, so
     * screens in the dock cover its box.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Hints and the dashed stroke go to a copy so the caller's graphics stay unchanged;
        // screens are painted later on the original.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(Color.lightGray);
        Stroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{5}, 0);
        g2d.setStroke(dashed);
        // Both ends are included, so a 280-wide grid gets nine vertical lines, at 0 to 280.
        for (int x = 0; x <= maxWidth; x += 35) {
            g2d.drawLine(x, 0, x, maxHeight);
        }
        for (int y = 0; y <= maxHeight; y += 35) {
            g2d.drawLine(0, y, maxWidth, y);
        }
        // Cells are numbered from 1 row by row; for USWITCH10_8 in BLOCK the numbering starts at
        // the bottom row, where BLOCK positioning puts the lower ids for non-four-port types.
        if(getMscLayout() != MscLayout.FREE) {
            int i = 0;
            if (type == DeviceType.USWITCH10_8 && getMscLayout() == MscLayout.BLOCK) {
                for (int y = maxHeight - 35; y >= 0; y -= 35) {
                    for (int x = 0; x < maxWidth; x += 35) {
                        drawGridText(g2d, String.valueOf(++i), x, y);
                    }
                }
            } else {
                for (int y = 0; y < maxHeight; y += 35) {
                    for (int x = 0; x < maxWidth; x += 35) {
                        drawGridText(g2d, String.valueOf(++i), x, y);
                    }
                }
            }
        }

        // One pixel right of the 280-pixel grid edge, so the grid's last line stays visible.
        int dockingStartX = 281;

        // The dock background covers the full remaining width and height, over any grid lines
        // drawn there.
        g2d.setColor(UIManager.getColor("background")); //NOI18N
        g2d.fillRect(dockingStartX, 0, (getWidth() - dockingStartX), getHeight());
        g2d.setColor(getForeground());

        g2d.setColor(Color.WHITE);
        // White box from y 20 to 120; the dock rows at y 30 and 75 fall inside it.
        g2d.fillRect(dockingStartX + 20, 20, 255, 100);
        g2d.setColor(getForeground());

        Graphics2D g2dNew = (Graphics2D) g2d.create();
        g2dNew.setFont(lblStyleReference.getFont());

        SynthGraphicsUtils s = new SynthGraphicsUtils();
        SynthContext sc = ((SynthLabelUI) lblStyleReference.getUI()).getContext(lblStyleReference);

        s.paintText(sc, g2dNew, Bundle.ConfigurationPanel_available_screens(), dockingStartX + 20, 0, -1);
        drawString(g2d, Bundle.ConfigurationPanel_move(), dockingStartX + 20, 105);
        drawString(g2d, Bundle.ConfigurationPanel_remove(), dockingStartX + 20, 145);

        // The dual-head heading, text and image appear only for the three USWITCH20_4 types.
        if (type == DeviceType.USWITCH20_4 || type == DeviceType.USWITCH20_4_MODGPIO || type == DeviceType.USWITCH20_4_MORGPIO) {
            s.paintText(sc, g2dNew, Bundle.ConfigurationPanel_dualhead_title(), dockingStartX + 20, 194, -1);
            drawString(g2d, Bundle.ConfigurationPanel_dualhead_desc(), dockingStartX + 20, 195);
            g2d.drawImage(DUAL_SCREEN_IMAGE, dockingStartX + 100, 260, null);
        }
        g2dNew.dispose();
        g2d.dispose();

        // Screens paint after both copies are disposed, directly on the original graphics; the
        // selected one is painted a second time so it lies over any screen it overlaps.
        for (Screen screen : screens) {
            screen.paint(g);
        }
        if (selectedScreen != null) {
            selectedScreen.paint(g);
        }
    }

    /**
     * Centres text in the 35-pixel cell whose top left is x, y, in a 20-point font; the half width
     * uses int division. Example: a 12-pixel wide number at x 0 is drawn from x 11.
     */
    private void drawGridText(Graphics2D g, String text, int x, int y) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setFont(g2d.getFont().deriveFont(20f));

        int stringWidth = g2d.getFontMetrics().stringWidth(text);
        int stringHeight = g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent();

        double xPos = x + 17 - stringWidth / 2;
        // Baseline is the cell top plus the ascent plus half the space left over after ascent and
        // descent.
        double yPos = y + g2d.getFontMetrics().getAscent() + (35 - stringHeight) / 2;

        g2d.drawString(text, (float) xPos, (float) yPos);
        g2d.dispose();
    }

    /**
     * Draws the text split at <br> markers, one piece per line, moving y down by the font height
     * before each line, so the first baseline lies one line height below y.
     */
    private void drawString(Graphics2D g2d, String text, int x, int y) {
        int yNew = y;
        for (String line : text.split("<br>")) {
            SynthGraphicsUtils s = new SynthGraphicsUtils();
            SynthContext sc = ((SynthLabelUI) lblStyleReference.getUI()).getContext(lblStyleReference);
            yNew += g2d.getFontMetrics().getHeight();
            s.paintText(sc, g2d, line, x, yNew, -1);
        }
    }

    /**
     * Mouse handling for selecting, dragging and resizing screens; x and y hold the last mouse
     * point, resizeType the edge code 0 to 8 read on hover, and backupRect the rectangle held
     * before the press.
     */
    private final class MovingAdapter extends MouseAdapter {

        private int x;
        private int y;
        /**
         * Set on press only when the preceding hover found a resize edge, and cleared on release
         * while a screen is selected.
         */
        private boolean resizeMode = false;
        private boolean resizeModeAvailable = false;
        private int resizeType = 0;
        private Rectangle2D.Double backupRect;

        /**
         * Chooses the cursor: for the selected screen in FREE, outside the dock and not
         * mid-resize, getPosition codes 1 to 8 map clockwise from north to resize cursors and 0 to
         * a hand; over any other screen a hand; otherwise the default cursor.
         */
        @Override
        public void mouseMoved(MouseEvent e) {
            int x1 = e.getX();
            int y1 = e.getY();
            // Reset on every move so a press counts as a resize only if this last hover hit an
            // edge.
            resizeModeAvailable = false;
            Cursor cursor = Cursor.getDefaultCursor();
            for (Screen screen : screens) {
                if (screen.equals(selectedScreen) && !resizeMode && !isDockingMode(screen) && getMscLayout() == MscLayout.FREE) {
                    resizeType = selectedScreen.getPosition(x1, y1);
                    switch (resizeType) {
                        case 0:
                            cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                            resizeModeAvailable = false;
                            break;
                        case 1:
                            cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 2:
                            cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 3:
                            cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 4:
                            cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 5:
                            cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 6:
                            cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 7:
                            cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 8:
                            cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        default:
                            resizeModeAvailable = false;
                            break;
                    }
                } else if (screen.getRect().contains(x1, y1)) {
                    cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                    break;
                }
            }
            setCursor(cursor);
        }

        /**
         * Selects the screen under the point and deselects the rest; if several contain it, the
         * last one in the list becomes selectedScreen. Dragging is enabled only in FREE, and the
         * clone keeps the pre-drag rectangle for mouseReleased.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            if (resizeModeAvailable) {
                resizeMode = true;
            }
            x = e.getX();
            y = e.getY();
            selectedScreen = null;

            for (Screen screen : screens) {
                if (screen.contains(x, y)) {
                    screen.setSelected(true);
                    if (getMscLayout() == MscLayout.FREE) {
                        screen.setDragable(true);
                    }
                    selectedScreen = screen;

                    backupRect = (Rectangle2D.Double) selectedScreen.getRect().clone();
                } else {
                    screen.setSelected(false);
                    screen.setDragable(false);
                }
            }
        }

        /**
         * Snaps the selected screen to 35-pixel cells: position and size round to whole cells, a
         * remainder above 17 rounding up. Example: x 53 with width 35 gives 53/35=1 with remainder
         * 18, so x 70; width 60 gives 1 plus 1 cells, so 70.
         */
        public void mouseReleased(MouseEvent e) {

            if (selectedScreen != null) {

                int xFactor = (int) selectedScreen.getX() / 35;
                // Position rounding applies only to screens at least one cell wide; a 35-wide
                // screen hanging past maxWidth is not pushed one more cell right.
                if (selectedScreen.getWidth() >= 35 && (int) selectedScreen.getX() % 35 > 17) {
                    if (selectedScreen.getX() + selectedScreen.getWidth() > maxWidth) {
                        xFactor +=  selectedScreen.getWidth() != 35 ? +1 : 0;
                    } else {
                        xFactor++;
                    }
                }
                int yFactor = (int) selectedScreen.getY() / 35;
                if (selectedScreen.getHeight() >= 35) {
                    yFactor += (int) selectedScreen.getY() % 35 > 17 ? +1 : 0;
                }

                double x = xFactor * 35;
                double y = yFactor * 35;

                int widthFactor = ((int) selectedScreen.getWidth() / 35);
                widthFactor += (int) selectedScreen.getWidth() % 35 > 17 ? +1 : 0;
                double width = (widthFactor) * 35;
                int heightFactor = ((int) selectedScreen.getHeight() / 35);
                heightFactor += (int) selectedScreen.getHeight() % 35 > 17 ? +1 : 0;
                double height = (heightFactor) * 35;

                // A right edge past maxWidth sends the screen back to the dock instead of clamping
                // it.
                boolean dockingStation = false;
                if (x < 0) {
                    x = 0;
                } else if ((x + width) > maxWidth) {
                        dockingStation = true;
                }

                // Vertical overflow is clamped so the bottom edge meets maxHeight.
                if (y < 0) {
                    y = 0;
                } else if ((y + height) > maxHeight) {
                    y = maxHeight - height;
                }

                // Sizes that rounded to 0, meaning below 18 pixels, become one cell.
                if (height == 0) {
                    height = 35;
                }
                if (width == 0) {
                    width = 35;
                }

                if (dockingStation) {
                    calculateDockingPosition(selectedScreen);
                } else {
                    // Fixed layouts pin the screen to its id slot: x in HORIZONTAL, y in VERTICAL,
                    // both in BLOCK, using the same rows as initScreenPosition.
                    if(getMscLayout() == MscLayout.HORIZONTAL) {
                        x = selectedScreen.getId() * 35;
                    } else if (getMscLayout() == MscLayout.VERTICAL) {
                        y = selectedScreen.getId() * 35;
                    } else if (getMscLayout() == MscLayout.BLOCK) {
                        if(!(type == DeviceType.USWITCH10_4 || type == DeviceType.USWITCH20_4
                                || type == DeviceType.USWITCH20_4_MODGPIO || type == DeviceType.USWITCH20_4_MORGPIO)) {
                        x = (selectedScreen.getId() % (screens.size() / 2)) * 35;
                        y = selectedScreen.getId() < (screens.size() / 2) ? 35: 0;
                        } else {
                        x = (selectedScreen.getId() % (screens.size() / 2)) * 35;
                        y = selectedScreen.getId() < (screens.size() / 2) ? 0: 35;
                        }
                    }
                    selectedScreen.setRect(x, y, width, height, false);
                }

                // Any overlap with another screen restores the rectangle saved on press, also
                // after a move to the dock.
                boolean hasCollision = false;
                for (Screen screen : screens) {
                    if (!screen.equals(selectedScreen) && screen.getRect().intersects(selectedScreen.getRect())) {
                        hasCollision = true;
                        break;
                    }
                }
                if (hasCollision) {
                    selectedScreen.setRect(backupRect.x, backupRect.y, backupRect.width, backupRect.height, false);
                }
                resizeMode = false;
            }
            // Repaints even with nothing selected, so a click on empty space clears the drawn
            // selection.
            repaint();
        }

        /**
         * In resize mode the edge code picks the handlers, corners calling two; otherwise the
         * screen moves by the mouse delta while the last point still lies inside it, and the
         * stored point always advances.
         */
        public void mouseDragged(MouseEvent e) {

            if (selectedScreen != null) {
                if (resizeMode) {
                    switch (resizeType) {
                        case 1:
                            resizeNorth(e);
                            break;
                        case 2:
                            resizeNorth(e);
                            resizeEast(e);
                            break;
                        case 3:
                            resizeEast(e);
                            break;
                        case 4:
                            resizeSouth(e);
                            resizeEast(e);
                            break;
                        case 5:
                            resizeSouth(e);
                            break;
                        case 6:
                            resizeSouth(e);
                            resizeWest(e);
                            break;
                        case 7:
                            resizeWest(e);
                            break;
                        case 8:
                            resizeNorth(e);
                            resizeWest(e);
                            break;
                        default:
                            break;
                    }
                    repaint();
                } else {
                    int dx = e.getX() - x;
                    int dy = e.getY() - y;
                    if (selectedScreen.contains(x, y)) {
                        selectedScreen.setX(selectedScreen.getX() + dx);
                        selectedScreen.setY(selectedScreen.getY() + dy);
                        repaint();
                    }
                    x += dx;
                    y += dy;
                }
            }
        }

        /**
         * Keeps the bottom edge fixed and moves the top to the mouse; skipped when the height
         * would be 17 or less. Example: y 35, height 35, mouse at y 20 gives y 20 and height 50.
         */
        private void resizeNorth(MouseEvent e) {
            double dy = selectedScreen.getY() - e.getY();
            double newHeight = selectedScreen.getHeight() + dy;
            if (newHeight > 17) {
                selectedScreen.setY(e.getY());
                selectedScreen.setHeight(newHeight);
            }
        }

        /**
         * Moves the right edge to the mouse x, keeping the left edge; widths of 17 or less are
         * refused.
         */
        private void resizeEast(MouseEvent e) {
            double dx = e.getX() - (selectedScreen.getX() + selectedScreen.getWidth());
            double newWidth = selectedScreen.getWidth() + dx;
            if (newWidth > 17) {
                selectedScreen.setWidth(newWidth);
            }
        }

        /**
         * Moves the bottom edge to the mouse y, with the same 17-pixel floor.
         */
        private void resizeSouth(MouseEvent e) {
            double dy = e.getY() - (selectedScreen.getY() + selectedScreen.getHeight());
            double newHeight = selectedScreen.getHeight() + dy;
            if (newHeight > 17) {
                selectedScreen.setHeight(newHeight);
            }
        }

        /**
         * Moves the left edge to the mouse x, keeping the right edge fixed, with the same floor.
         */
        private void resizeWest(MouseEvent e) {
            double dx = selectedScreen.getX() - e.getX();
            double newWidth = selectedScreen.getWidth() + dx;
            if (newWidth > 17) {
                selectedScreen.setX(e.getX());
                selectedScreen.setWidth(newWidth);
            }
        }
    }
}

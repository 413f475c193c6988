/*
 * Draws one session as a fixed 200 by 100 rounded tile in an overview list and lets the user
 * toggle it, open it or delete it. The mouse handlers set in the constructor flip the selected and
 * hover flags, setSelected notifies registered ItemListeners, and paintComponent reads both flags
 * to choose the fill colour. The display name is word-wrapped on the first paint and cached in
 * formattedText and lines, so later paints only lay out the cached lines. A right click opens a
 * popup whose open and delete actions receive the config path at construction, and an HTML tooltip
 * describing the session is also built once there.
 */
package de.welberen.draco.conappgui.panels.overview;

import de.welberen.draco.conappgui.action.DeleteSessionAction;
import de.welberen.draco.conappgui.action.OpenSessionAction;
import de.welberen.draco.conappgui.datamodel.SessionData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.ItemSelectable;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

import org.openide.util.NbBundle;

/**
 * Session component which is shown in the list
 */
public class SessionComponent extends JComponent implements ItemSelectable {

    private static final System.Logger LOG = System.getLogger(SessionComponent.class.getName());
    
    /**
     * Tile size in pixels; it is also the wrap width for the name and the box the text is centred
     * in vertically.
     */
    private static final int WIDTH  = 200;
    private static final int HEIGHT = 100;
    
    private JPopupMenu popupMenu;
    
    private final String fileName;
    private final SessionData sessionData;
    /**
     * selected drives the highlight fill and getSelectedObjects; entered is true while the pointer
     * is over an enabled tile and gives the hover fill.
     */
    private boolean selected;
    private boolean entered;
    
    // Number of text lines and the wrapped text, computed once on first paint
    private int lines = 1;
    /**
     * Null until the first paint; once set, the name is not wrapped again, whatever text later
     * calls to drawStringCentered pass.
     */
    private String formattedText = null;
    
    /**
     * Set the session data and prepare the popup menu.
     * @param fileName the configuration file name
     * @param sessionData the session data
     */
    public SessionComponent(String fileName, SessionData sessionData) {
        this.selected = false;
        this.entered  = false;
        // fileName has to be assigned before the popup items are built, because getConfigPath
        // reads it.
        this.fileName = fileName;
        this.sessionData = sessionData;
        
        setOpaque(false);
        // All three sizes are pinned so that layout managers keep the tile at the size the paint
        // code assumes.
        setSize(new Dimension(WIDTH, HEIGHT));
        setMaximumSize(new Dimension(WIDTH, HEIGHT));
        setPreferredSize(new Dimension(WIDTH, HEIGHT));
        
        popupMenu = new JPopupMenu();
        // The actions receive the config path and session name as strings taken at this moment.
        popupMenu.add(new JMenuItem(new OpenSessionAction(getConfigPath())));
        popupMenu.add(new JMenuItem(new DeleteSessionAction(sessionData.getName(), getConfigPath())));
        
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                // BUTTON3 shows the popup at the click point and never changes selection; any
                // other button toggles selection, but only while the component is enabled.
                if (e.getButton() == MouseEvent.BUTTON3) {
                    if (null != popupMenu)
                        popupMenu.show(e.getComponent(), e.getX(), e.getY());
                } else {
                    if (isEnabled()) {
                        // setSelected only fires the item event; this repaint is what shows the
                        // new fill colour.
                        setSelected(!isSelected());                        
                        repaint();
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Hover tracking is skipped while disabled, so entered keeps whatever value it
                // had.
                if (isEnabled()) {
                    entered = true;
                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (isEnabled()) {
                    entered = false;
                    repaint();
                }
            }
            
        });
        
        // The tooltip is built once here; color2Hex dereferences UIManager colours, so the look
        // and feel must define the keys used.
        setToolTipText(createSessionDataToolTip());
    }

    @Override
    public void addItemListener(ItemListener l) {
        // Listeners go into JComponent's shared listenerList, keyed by ItemListener.class next to
        // any other listener types.
        listenerList.add(ItemListener.class, l);
    }
    
    @Override
    public void removeItemListener(ItemListener l) {
        listenerList.remove(ItemListener.class, l);
    }

    public ItemListener[] getItemListeners() {
        return listenerList.getListeners(ItemListener.class);
    }
    
    protected void fireItemStateChanged(ItemEvent e) {
        // The list holds class and listener pairs, so the loop steps by two from the end: even
        // slots are classes, odd slots the listeners, and the most recently added listener is
        // called first.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == ItemListener.class)
                ((ItemListener)listeners[i + 1]).itemStateChanged(e);
    }

    public SessionData getSessionData() {
        return sessionData;
    }
    
    /**
     * Returns the plain session name, while painting uses the display name, which may carry
     * line-break markers.
     */
    public String getText() {
        return sessionData.getName();
    }
    
    /**
     * Relative path under cfg/ built from the file name given at construction; the open and delete
     * actions receive this value.
     */
    public String getConfigPath() {
        return "cfg/" + fileName;
    }
    
    /**
     * Return the current selection flag.
     * @return the selection flag
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Set the selection value
     * @param selected 
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        // An event is fired on every call, even when the flag did not change; its state is
        // SELECTED or DESELECTED to match the new value.
        fireItemStateChanged(new ItemEvent(this,
                ItemEvent.ITEM_STATE_CHANGED, this,
                isSelected()? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    @Override
    protected void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Three stacked round rectangles form the frame: the dark one at full size, the light one
        // a pixel narrower and shorter so a dark edge stays on the right and bottom, then the
        // state fill inset by one pixel.
        g2d.setColor(UIManager.getColor("metroToggleButtonDarkBorder"));
        g2d.fillRoundRect(0, 0, WIDTH, HEIGHT, 16, 16);
        g2d.setColor(UIManager.getColor("metroToggleButtonLightBorder"));
        g2d.fillRoundRect(0, 0, WIDTH - 1, HEIGHT - 1, 16, 16);

        // Selection takes precedence over hover, so a selected tile keeps the focus colour under
        // the pointer.
        if (selected)
            g2d.setColor(UIManager.getColor("metroFocus"));
        else if (entered)
            g2d.setColor(UIManager.getColor("metroToggleButtonSelectedPressed"));
        else
            g2d.setColor(UIManager.getColor("metroToggleButtonSelectedEnabled"));
        g2d.fillRoundRect(1, 1, WIDTH - 2, HEIGHT - 2, 15, 15);

        // The name is drawn before the dynamic label because drawDynamicString switches the
        // graphics font to 11 point.
        g2d.setColor(Color.WHITE);
        drawStringCentered(g2d, sessionData.getDisplayName(), 0, 0);

        if (sessionData.isDynamicConnect())
            drawDynamicString(g2d);
    }
    
    /**
     * Help method to draw a string with new line option centered inside 
     * the text box.
     * 
     * Words are wrapped to the box width and a literal "\n" marker in the
     * text starts a new line.
     * 
     * @param g2d the graphics 2d
     * @param text the text
     * @param x x value
     * @param y y value
     */
    private void drawStringCentered(Graphics2D g2d, String text, int x, int y) {
        StringBuilder sb = new StringBuilder();
        String[] split = null;
        int textWidth = 0;
        int xCentered = 0;
        int yCentered = 0;

        FontMetrics fm = g2d.getFontMetrics();
        
        // Wrapping runs only on the first call: each space-separated word joins the current line
        // while the running width stays below WIDTH, otherwise a newline starts the next line.
        // With WIDTH 200, words of 120 and 90 pixels give 120, then 210, which is not below 200,
        // so the second word begins line two, textWidth resets to 90 and lines becomes 2.
        if (formattedText == null) {
            split = text.split(" ");
            for (String item : split) {
                // Check if a new line exists
                item = item.replace("\\n", "\n");
                if (item.contains("\n"))
                    lines++;

                // Get the width between the current position and the item width
                textWidth = textWidth + fm.stringWidth(item);
                
                // The fit test runs after the word's width has been added, so it asks whether the
                // line including this word is still narrower than the tile; the first word never
                // gets a separator.
                if (sb.length() > 0) {
                    // Does  the item fit into the current line?    
                    if ((WIDTH - textWidth) > 0) {
                        textWidth += fm.stringWidth(" ");
                        sb.append(" ");
                    } else {
                        sb.append("\n");
                        textWidth = fm.stringWidth(item);
                        lines++;
                    }
                }
                sb.append(item);
            }
            formattedText = sb.toString();
        }

        // The block height is ascent plus descent times the line count; the block is centred in
        // HEIGHT and raised by 4 pixels. A 16 pixel font with 2 lines gives (100 - 32) / 2 - 4 =
        // 30.
        int fontHeight = fm.getDescent() + fm.getAscent();
        yCentered = y + (HEIGHT - (fontHeight * lines)) / 2;
        yCentered -= 4;
        
        // Split lines
        split = formattedText.split("\n");
        for (String line: split) {
            xCentered = x + (WIDTH - fm.stringWidth(line)) / 2;
            // drawString takes a baseline, so yCentered is advanced by the font height before each
            // line, and each line is centred horizontally on its own width.
            g2d.drawString(line,xCentered, yCentered += fm.getHeight());
        }
    }
    
    private void drawDynamicString(Graphics2D g2d) {
        int x = 10 - 3; // -3 magic for centering
        int y = HEIGHT - 2 * 2 - 3; // -2*2 magic, which is the font descent; -3 magic for centering  

        Font font = g2d.getFont();
        // deriveFont keeps family and style and changes only the size; the new font stays on the
        // Graphics for the rest of this paint.
        font = font.deriveFont(11f);
        g2d.setFont(font);
        
        g2d.drawString(Bundle.SessionComponent_dynamic(), x, y);
    }
    
    @Override
    public Object[] getSelectedObjects() {
        // Following the ItemSelectable contract, the result is null when not selected, otherwise a
        // one-element array holding the session name, not the display name.
        if (!isSelected())
            return null;

        Object[] selectedObjects = new Object[1];
        selectedObjects[0] = getText();
        return selectedObjects;
    }

    private String createSessionDataToolTip() {
        // Builds an HTML table for Swing's tooltip: a coloured header row, five general rows, an
        // empty spacer row, a second header and three application rows. Labels come from the
        // SessionData message bundle, the port row shows video and configuration port separated by
        // a comma, and each application row formats the host key name into its message.
        StringBuilder sb = new StringBuilder("<html><table>");
        sb.append("<tr color='").append(color2Hex(UIManager.getColor("titleForeground2"))).append("' bgcolor='").append(color2Hex(UIManager.getColor("titleBackground2"))).append("'><td><b>").append(Bundle.SessionComponent_general()).append("</td><td>&nbsp;</td></tr>");
        sb.append("<tr><td><b>").append(NbBundle.getMessage(SessionData.class, "SessionData.if")).append("</b></td><td>").append(sessionData.getNetworkInterface().getName()).append("</td></tr>");
        sb.append("<tr><td><b>").append(NbBundle.getMessage(SessionData.class, "SessionData.ad")).append("</b></td><td>").append(sessionData.getAudioDevice().getName()).append("</td></tr>");
        sb.append("<tr><td><b>").append(NbBundle.getMessage(SessionData.class, "SessionData.vp")).append("</b></td><td>").append(sessionData.getVideoPort()).append(", ").append(sessionData.getConfigurationPort()).append("</td></tr>");
        sb.append("<tr><td><b>").append(NbBundle.getMessage(SessionData.class, "SessionData.hk")).append("</b></td><td>").append(sessionData.getOsdHotKey().getName()).append("</td></tr>");
        sb.append("<tr><td><b>").append(NbBundle.getMessage(SessionData.class, "SessionData.fk")).append("</b></td><td>").append(sessionData.getOsdFastKey().getName()).append("</td></tr>");

        sb.append("<tr><td><b>&nbsp;</td><td>&nbsp;</td></tr>");
        
        sb.append("<tr color='").append(color2Hex(UIManager.getColor("titleForeground2"))).append("' bgcolor='").append(color2Hex(UIManager.getColor("titleBackground2"))).append("'><td><b>").append(Bundle.SessionComponent_application()).append("</td><td>&nbsp;</td></tr>");
        sb.append("<tr><td><b>").append(Bundle.SessionComponent_toggle_hid_input_key()).append("</b></td><td>").append(Bundle.SessionComponent_toggle_hid_input_value(sessionData.getHostKey().getName())).append("</td></tr>");
        sb.append("<tr><td><b>").append(Bundle.SessionComponent_toggle_mouse_mode_key()).append("</b></td><td>").append(Bundle.SessionComponent_toggle_mouse_mode_value(sessionData.getHostKey().getName())).append("</td></tr>");
        sb.append("<tr><td><b>").append(Bundle.SessionComponent_toggle_fullscreen_key()).append("</b></td><td>").append(Bundle.SessionComponent_toggle_fullscreen_value(sessionData.getHostKey().getName())).append("</td></tr>");

        return sb.toString();
    }
    
    private String color2Hex(Color color) {
        // Formats red, green and blue as two lowercase hex digits each and drops alpha, so
        // Color(255, 128, 0) becomes #ff8000.
        return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
    }
    
}

/*
 * Paints the current frame of a VideoServer, scaled to fit the panel with its aspect ratio kept
 * and centred on a black background. With autoRefresh, addNotify starts a Swing timer that
 * repaints every 30 ms, and removeNotify stops it. With previewPopup, addNotify attaches a
 * PreviewWindowPopupListener from the lookup as a mouse listener. destroy detaches that listener
 * and drops the lookup and server references.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.feature.Destroyable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.view.control.Constants;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

public class VideoPreviewPanel extends JPanel implements Destroyable, Constants {
    private static final int INTERVAL = 30; // 30 ms
    
    private LookupModifiable lm;
    private VideoServer server;
    private final boolean autoRefresh;
    private Timer timer;
    private final boolean previewPopup;

    public VideoPreviewPanel(LookupModifiable lm, String name, VideoServer server, boolean autoRefresh) {
        this(lm, name, server, autoRefresh, false);
    }
    
    /**
     * autoRefresh and previewPopup are fixed at construction; only the server can be swapped later
     * through setServer, and the next paint uses the new one.
     */
    public VideoPreviewPanel(LookupModifiable lm, String name, VideoServer server, boolean autoRefresh, boolean previewPopup) {
        this.lm = lm;
        this.server = server;
        this.autoRefresh = autoRefresh;
        this.previewPopup = previewPopup;
        setName(name);

        setOpaque(true);
        setBackground(Color.BLACK);
    }

    public LookupModifiable getLookupModifiable() {
        return lm;
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        // The listener is looked up each time the panel is added, so it is attached only if the
        // lookup holds one at that moment.
        if (previewPopup) {
            PreviewWindowPopupListener listener = lm.getLookup().lookup(PreviewWindowPopupListener.class);
            if (listener != null) {
                addMouseListener(listener);
            }
        }
        if (autoRefresh) {
            start();
        }
    }

    @Override
    public void registerKeyboardAction(ActionListener anAction, KeyStroke aKeyStroke, int aCondition) {
        super.registerKeyboardAction(anAction, aKeyStroke, aCondition);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Stopping here halts refreshing while the panel is out of the hierarchy; with
        // autoRefresh, addNotify starts a new timer when the panel returns.
        if (timer != null) {
            timer.stop();
        }
    }

    @Override
    public void destroy() {
        PreviewWindowPopupListener listener = lm.getLookup().lookup(PreviewWindowPopupListener.class);
        if (listener != null) {
            removeMouseListener(listener);
        }
        lm = null;
        server = null;
    }
    
    public void setServer(VideoServer server) {
        this.server = server;
    }
    
    public VideoServer getServer() {
        return server;
    }
    
    /**
     * Each call creates a new timer; its repaint requests run on the event thread because Swing
     * timers fire there.
     */
    public void start() {
        ActionListener timerTask = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                repaint();
            }
        };
        timer = new Timer(INTERVAL, timerTask);
        timer.start();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // A frame is fetched from the server only while the panel is showing.
        if (isShowing()) {
            Graphics2D g2d = (Graphics2D) g;
            Image image = server.getImage();
            if (image != null) {
                int imageWidth = image.getWidth(null);
                int imageHeight = image.getHeight(null);
                int screenWidth = getWidth();
                int screenHeight = getHeight();
                int newImageWidth = screenWidth;
                int newImageHeight = screenHeight;
                // The smaller factor decides the size. For a 800 x 400 panel and a 1920 x 1080
                // image the factors are 0.417 and 0.370, so the width becomes 711 and the height
                // stays 400, with x = (800 - 711) / 2 = 44 and y = 0. Equal factors keep the full
                // panel size.
                double widthFactor = screenWidth / (imageWidth * 1d);
                double heightFactor = screenHeight / (imageHeight * 1d);
                if (widthFactor > heightFactor) {
                    newImageWidth = (int) (imageWidth * heightFactor);
                }
                else if (heightFactor > widthFactor) {
                    newImageHeight = (int) (imageHeight * widthFactor);
                }
                int x = 0;
                int y = 0;
                if (screenWidth > newImageWidth) {
                    x = (screenWidth - newImageWidth) / 2;
                }
                if (screenHeight > newImageHeight) {
                    y = (screenHeight - newImageHeight) / 2;
                }
                
                // Bilinear interpolation smooths the scaled frame when drawImage resizes it.
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BILINEAR);

                g2d.drawImage(image, x, y, newImageWidth, newImageHeight, null);
            }
        }
    }
}

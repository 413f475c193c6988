/*
 * Places a ScreenView in a borderless scroll pane at the centre of a BorderLayout, with an
 * optional component along the bottom. Full-screen mode is a bound property: setFullScreenEnabled
 * fires a property change, and the panel's own listener answers it by removing or re-adding the
 * bottom component and switching the ScreenView's icon. Showing or hiding this panel is passed on
 * to the ScreenView.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.feature.Destroyable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TabPanel extends JPanel implements Destroyable {
    
    private static final String PROPERTY_FULLSCREENENABLED = "TabPanel.FullScreenEnabled";

    private boolean fullScreenEnabled = false;
    private ScreenView screenView;
    private Component bottomPanel;
    
    public TabPanel() {
        super(new BorderLayout());
        // Passing visibility on lets ScreenView's own component listener hide its screen panels
        // and clear the selection when this panel is hidden.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                if (screenView != null) {
                    screenView.setVisible(true);
                }
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                if (screenView != null) {
                    screenView.setVisible(false);
                }
            }
        });
        addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // setScreenView and setBottomComponent must both have run before full-screen mode
                // is toggled, since both fields are used here without null checks.
                if (PROPERTY_FULLSCREENENABLED.equals(evt.getPropertyName())) {
                    if (Boolean.class.cast(evt.getNewValue())) {
                        screenView.setFullScreenEnabled(true);
                        remove(bottomPanel);
                    }
                    else {
                        add(bottomPanel, BorderLayout.SOUTH);
                        screenView.setFullScreenEnabled(false);
                    }
                }
            }
        });
    }
    
    public ScreenView getScreenView() {
        return screenView;
    }

    public void setScreenView(ScreenView screenView) {
        this.screenView = screenView;
        JScrollPane pane = new JScrollPane(screenView);
        pane.setBorder(BorderFactory.createEmptyBorder());
        add(pane, BorderLayout.CENTER);
    }

    public void setBottomComponent(Component panel) {
        this.bottomPanel = panel;
        add(bottomPanel, BorderLayout.SOUTH);
    }
    
    public boolean isFullScreenEnabled() {
        return fullScreenEnabled;
    }

    public void setFullScreenEnabled(boolean fullScreenEnabled) {
        boolean oldValue = this.fullScreenEnabled;
        this.fullScreenEnabled = fullScreenEnabled;
        // firePropertyChange sends nothing when the old and new values are equal, so setting the
        // same mode twice does not add the bottom component twice.
        firePropertyChange(PROPERTY_FULLSCREENENABLED, oldValue, fullScreenEnabled);
    }

    @Override
    public void destroy() {
        // Only drops references to the view and the bottom component; ScreenView.destroy is not
        // called here.
        if (screenView != null) {
            remove(screenView);
            screenView = null;
        }
        if (bottomPanel != null) {
            remove(bottomPanel);
            bottomPanel = null;
        }
    }
}

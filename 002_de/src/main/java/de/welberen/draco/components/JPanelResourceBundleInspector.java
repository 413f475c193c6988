/*
 * Shows the name of the component under the mouse while Ctrl is held. A toolkit-wide AWT listener,
 * registered in the constructor, receives mouse and mouse-motion events from the whole
 * application. With Ctrl down it takes the event source, searches it for a JLabel under the
 * pointer, and writes the name of that label (or of the source itself) in bold into an HTML text
 * pane. removeNotify unregisters the listener.
 */
package de.welberen.draco.components;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class JPanelResourceBundleInspector extends JPanel {

    private final EventListener eventListener;
    private final JTextPane textPane;
    
    public JPanelResourceBundleInspector() {
        super(new BorderLayout());
        
        // Including motion events means hovering alone delivers events, so the pane updates as the
        // pointer moves with Ctrl held.
        final long eventMask = AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK;
        Toolkit.getDefaultToolkit().addAWTEventListener(eventListener  = new EventListener(), eventMask);
        
        JLabel lblDescription = new JLabel("<html><b>Usage: Press CTRL + Mouseover on component");
        lblDescription.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5)); 

        add(lblDescription, BorderLayout.NORTH);
        add(textPane = new JTextPane(), BorderLayout.CENTER);
        textPane.setContentType("text/html");
        textPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        textPane.setEditable(false);
        textPane.setBackground(Color.WHITE);
        textPane.setPreferredSize(new Dimension(600, 100));
    }
    
    /**
     * The toolkit keeps the listener until it is removed; removal happens here, when the panel
     * leaves its displayed hierarchy.
     */
    @Override
    public void removeNotify() {
        super.removeNotify();
        
        Toolkit.getDefaultToolkit().removeAWTEventListener(eventListener);
    }
    
    private final class EventListener implements AWTEventListener {
        
        @Override
        public void eventDispatched(AWTEvent e) {
            if (e instanceof MouseEvent && ((MouseEvent)e).isControlDown()) {
                
                final StringBuilder sb = new StringBuilder("<html>");
                
                Object obj = e.getSource();
                System.out.println(obj.toString());
                
                if (obj instanceof Container) {
                    final Container c = (Container)obj;
                    // MouseInfo gives screen coordinates, matching the getLocationOnScreen values
                    // that findLabel compares against.
                    final Point p = MouseInfo.getPointerInfo().getLocation(); 
                    final Component label = findLabel(c, p);
                    // When no label is under the pointer, the name shown is that of the event
                    // source itself.
                    if ((label instanceof JLabel)) {
                        obj = label;
                    }   
                }
                
                String indention = "";
                
                if (indention.isEmpty()) {
                    sb.append("<b>");
                }
                
                sb.append(indention);
                
                if (obj instanceof Component) {
                    final String name = ((Component)obj).getName();
                    if (name != null) sb.append(name);
                }
                
                if (indention.isEmpty()) {
                    sb.append("</b>");
                }
                
                textPane.setText(sb.toString());
            }
        }
    }
    
    /**
     * Depth-first search of showing children whose on-screen bounds contain the point; the first
     * hit in child order wins, and null means no label was found. A child at screen (100, 50)
     * sized 40x20 contains points with x from 100 to 139 and y from 50 to 69.
     */
    private Component findLabel(Container container, Point point) {
        for(Component child : container.getComponents()) {
            
            // getLocationOnScreen throws IllegalComponentStateException for a component that is
            // not showing, so such children are skipped first.
            if (child.isShowing()) {
            
                Point absolutePoint = child.getLocationOnScreen(); 
                if (point.x >= absolutePoint.x && point.x < absolutePoint.x + child.getWidth())
                    if (point.y >= absolutePoint.y && point.y < absolutePoint.y + child.getHeight()) {
                        // JLabel is itself a Container, so it is tested first; otherwise the
                        // search would descend into the label instead of returning it.
                        if (child instanceof JLabel) 
                            return child;
                        else if (child instanceof Container) {
                            Component nested = findLabel((Container)child, point);
                            if (nested != null) return nested;
                        }    
                    }
            }
        }
        
        return null;
    }    
}

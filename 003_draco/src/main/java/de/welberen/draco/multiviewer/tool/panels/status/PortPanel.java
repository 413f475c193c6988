/*
 * Draws one 44x23 port tile. The tile is green when its active bit is set in the latest status
 * value and red otherwise. Its localized label is centred on it, and a red cross marks a port that
 * is not connectable. setAbsoluteLocation places the tile by adding its fixed offset to a parent
 * origin. Input tiles also get a context menu with a switch-source action. Ports are addressed by
 * id and sub-id, which map to a zero-based index into the configuration's input or output list.
 */
package de.welberen.draco.multiviewer.tool.panels.status;

import de.welberen.draco.common.data.BaseObject;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.component.ContextMenuAdapter;
import de.welberen.draco.datamodel.utils.Utilities;
import de.welberen.draco.multiviewer.datamodel.datacontainer.MultiviewerStatusData;
import de.welberen.draco.multiviewer.datamodel.switchmodel.MultiviewerSwitchDataModel;
import de.welberen.draco.multiviewer.tool.panels.status.action.SwitchSourceAction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

public class PortPanel<T extends BaseObject> extends JComponent {

    private static final int WIDTH = 44;
    private static final int HEIGHT = 23;
    
    public static enum Type {
        IN,
        OUT,
    }
    
    /**
     * Inputs and outputs per sub-id, used to flatten (id, subId) into list indices.
     */
    public static final int MAX_IN = 4;
    public static final int MAX_OUT = 2;
    
    /**
     * Translucent fills with alpha 100 of 255.
     */
    private static final Color RED = new Color(255, 0, 0, 100);
    private static final Color GREEN = new Color(0, 255, 0, 100);
    
    private final LookupModifiable lm;
    private final int id;
    private final int subId;
    private final PortPanel.Type type;
    private final String label;
    private final int relX;
    private final int relY;
    /**
     * Bit mask tested against status to choose connected or disconnected and green or red.
     */
    private final int activeBit;
    /**
     * Holds 0 until setStatus is first called.
     */
    private int status;
    private boolean connectable = true;

    private final List<Action> defaultActions;
    private final ContextMenuAdapter rcma;
    
    public PortPanel(final LookupModifiable lm, final int id, final int subId, final PortPanel.Type type, final int activeBit, final int relX, int relY) {
        this.lm = lm;
        this.id = id;
        this.subId = subId;
        this.type = type;
        final String text = (type == Type.IN) ? Bundle.PortPanel_type_in() : Bundle.PortPanel_type_out();
        this.label = Bundle.PortPanel_title(text, id, subId);
        this.activeBit = activeBit;
        this.relX = relX;
        this.relY = relY;
        setMinimumSize(new Dimension(WIDTH, HEIGHT));
        setMaximumSize(new Dimension(WIDTH, HEIGHT));
        setPreferredSize(new Dimension(WIDTH, HEIGHT));
        setSize(new Dimension(WIDTH, HEIGHT));

        defaultActions = new ArrayList<Action>();
        rcma = new ContextMenuAdapter(defaultActions);
        addMouseListener(rcma);
        
        final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
        if (model != null && Type.IN == type) {
            // Input index = id - 1 + (subId - 1) * MAX_IN; for id 2 and subId 2 that is 1 + 4 = 5.
            // Without a model no context action is added.
            defaultActions.add(new SwitchSourceAction(lm, model.getConfigData().getInputData(id -1 + (subId-1)*MAX_IN)));
        }
        
    }
    
    /**
     * Detaches the context-menu listener and empties the action list the menu adapter was built
     * with.
     */
    public void destroy() {
        removeMouseListener(rcma);
        defaultActions.clear();
    }
    
    public int getSubId() {
        return subId;
    }

    public PortPanel.Type getType() {
        return type;
    }
    
    public void setAbsoluteLocation(int x, int y) {
        // relX and relY are offsets from the origin passed in; the size stays fixed at WIDTH x
        // HEIGHT.
        setBounds(x + relX, y + relY, WIDTH, HEIGHT);  
    }
    
    @SuppressWarnings("unchecked") 
    public T getConnector() {
        // Uses the same flat index as the constructor, but outputs step by MAX_OUT: output id 1
        // with subId 2 gives 1 + 2 - 1 = 2. The cast to T is unchecked.
        final MultiviewerSwitchDataModel model = lm.getLookup().lookup(MultiviewerSwitchDataModel.class);
        if (type == Type.IN) { 
            return (T) model.getConfigData().getInputData(id + (subId - 1)*MAX_IN -1);
        }
        else {
            return (T) model.getConfigData().getOutputData(id + (subId -1)*MAX_OUT - 1);
        }
    }
    
    public boolean isConnectable() {
        return connectable;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }
    
    public void setStatus(final MultiviewerStatusData multiviewerStatusData) {
        // Only getStatus2 is kept; the tooltip says connected when Utilities.areBitsSet reports
        // activeBit set in it.
        this.status = multiviewerStatusData.getStatus2();
        setToolTipText(Bundle.PortPanel_tooltip_text(label, Utilities.areBitsSet(status, activeBit) ? Bundle.PortPanel_status_connected() : Bundle.PortPanel_status_disconnected()));
    }

    @Override
    protected void paintComponent(Graphics g) {
        final int x = getBounds().x;
        final int y = getBounds().y;
        final Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(Utilities.areBitsSet(status, activeBit) ? GREEN : RED);
        // Leaves a 2-pixel inset: the fill is 40x17.
        g2d.fillRect(x + 2, y + 2, WIDTH - 4, HEIGHT - 6);
        g2d.setColor(Color.WHITE);
        g2d.setFont(g2d.getFont().deriveFont(10f));
        final int stringWidth = g2d.getFontMetrics().stringWidth(label);
        // Centres the label horizontally; a 30-pixel-wide label starts at (44 - 30) / 2 = 7.
        g2d.drawString(label, x + (WIDTH - stringWidth) / 2, (getLocation().y + 15));
        // Two diagonal strokes form a red cross over a tile that is not connectable.
        if (!isConnectable()) {
            g2d.setColor(Color.red);
            g2d.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
            g2d.drawLine(x + 1, y + 1 + HEIGHT - 4, x + 1 + WIDTH - 2, y + 1);
            g2d.drawLine(x + 1, y + 1, x + WIDTH - 2, y + 1 + HEIGHT - 4);
        }
    }

}

/*
 * Renders the progress column of an outline view during a firmware update. For each row it finds
 * the NetBeans Node and builds a key from its BaseNodeData. Rows for extender items, IO board
 * items, slot items and slots that are selected for update get a ProgressBar cached under that
 * key. The cell's Node.Property value is read as an integer: positive values are progress, and
 * negative values are status codes that change the caption. Each row's last value, kept in
 * oldValueMap, decides when a bar restarts. Backgrounds are chosen last, from selection and row
 * type.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.common.progress.ProgressBar;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderItemNode;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNode;
import de.welberen.draco.tera.firmware.nodes.extender.io.IOBoardItemNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotItemNode;
import de.welberen.draco.tera.firmware.nodes.slot.SlotNode;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

import org.netbeans.swing.outline.DefaultOutlineCellRenderer;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

/**
 * Implements a cell renderer for drawing the outline view status information.
 * 
 */
public final class UpdateTreeTableCellRenderer extends DefaultOutlineCellRenderer {
    
    private static final Logger LOG = Logger.getLogger(UpdateTreeTableCellRenderer.class.getName());
    
    /**
     * One bar per node key, created on first use and kept between paints so its timing carries on;
     * entries are never removed.
     */
    private final Map<String, ProgressBar> progressMap;
    /**
     * Last value drawn for each view row index, so it belongs to whichever node occupied that row
     * at the previous paint.
     */
    private final Map<Integer, Integer> oldValueMap;
    /**
     * Shared blank cell for rows without a bar; it is opaque so that the background chosen at the
     * end is visible.
     */
    private final JLabel dummyLabel;
    /**
     * Captions start from Bundle and can be replaced through the setters; a new caption shows the
     * next time its status code is painted, because formatters are rebuilt on each paint.
     */
    private String completed;
    private String verify;
    private String failed;
    private String aborted;
    private String waitForIoBoard;
    
    public UpdateTreeTableCellRenderer() {
        this.progressMap = new HashMap<String, ProgressBar>();
        this.oldValueMap = new HashMap<Integer, Integer>();
        dummyLabel = new JLabel();
        dummyLabel.setOpaque(true);
        this.completed = Bundle.UpdateTableCellRenderer_labelUpdateCompleted_text();
        this.verify = Bundle.UpdateTableCellRenderer_labelUpdateVerify_text();
        this.failed = Bundle.UpdateTableCellRenderer_labelUpdateFailed_text();
        this.aborted = Bundle.UpdateTableCellRenderer_labelUpdateAborted_text();
        this.waitForIoBoard = Bundle.UpdateTableCellRenderer_labelUpdateWaitForIoBoard_text();
    }
    
    public void setCompletedText(String text) {
        completed = text;
    }
    
    public void setVerifyText(String text) {
        verify = text;
    }
    
    public void setFailedText(String text) {
        failed = text;
    }
    
    public void setAbortedText(String text) {
        aborted = text;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        
        boolean updateSelected = false;
        String name = null;
        
        int cols = table.getColumnCount();
        Node node = null;
        for (int col = 0; col < cols; col++) {
            Object object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        }
        if (node != null) {
            BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null) {
                // Example: levels 2, 5 and 1 give the key "2_5_1". A row without BaseNodeData
                // keeps name null and updateSelected false, so it never reaches getProgressBar.
                name = MessageFormat.format("{0}_{1}_{2}", baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3());
                updateSelected = baseData.isSelected();
            }
        }
        
        Component c = super.getTableCellRendererComponent(table, isSelected, isSelected, hasFocus, row, column);
        
        if (value instanceof Node.Property) {
            Node.Property property = (Node.Property) value;
            try {
                Object propertyValue = property.getValue();
                if ((node instanceof ExtenderItemNode || node instanceof IOBoardItemNode || node instanceof SlotItemNode || node instanceof SlotNode) && updateSelected) {
                    ProgressBar progressBar = getProgressBar(name);
                    // The property value must print as an integer; a NumberFormatException, or a
                    // null value, is not among the exceptions caught below.
                    Integer intValue = Integer.valueOf(propertyValue.toString());
                    // Restarts the bar for -4, or for a positive value that follows a negative or
                    // larger last value. Example: last 1000 and new 5 restarts; last 400 and new
                    // 500 continues; last -2 and new 0 does not restart, because 0 is not
                    // positive.
                    if (intValue == -4 || (oldValueMap.get(row) != null && (oldValueMap.get(row) < 0 || oldValueMap.get(row) > intValue) && intValue > 0)) {
                        resetProgressBar(progressBar);
                    }
                    // -5, -6 and -3 fill the bar to its maximum under a caption; -2 and -1 change
                    // only the caption and pass the code itself to setValue; other values are
                    // drawn as progress.
                    switch (intValue) {
                        case -5:
                            progressBar.setFormatter(new ProgressBar.BasicString(verify));
                            intValue = progressBar.getMaximum();
                            break;
                        case -6:
                            progressBar.setFormatter(new ProgressBar.BasicString(waitForIoBoard));
                            intValue = progressBar.getMaximum();
                            break;
                        case -3:
                            progressBar.setFormatter(new ProgressBar.BasicString(completed), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                            intValue = progressBar.getMaximum();
                            break;
                        case -2:
                            progressBar.setFormatter(new ProgressBar.BasicString(failed));
                            break;
                        case -1:
                            progressBar.setFormatter(new ProgressBar.BasicString(aborted), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                            break;
                        default:
                            break;
                    }
                    progressBar.setValue(intValue);
                    // Stores the value after mapping, so verify, wait and completed are remembered
                    // as the maximum and any smaller positive value later restarts the bar, while
                    // failed and aborted are stored as negative values.
                    oldValueMap.put(row, intValue);
                    c = progressBar;
                } else {
                    c = dummyLabel;
                } 
            } catch (IllegalAccessException ex) {
                LOG.log(Level.WARNING, null, ex);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.WARNING, null, ex);
            } catch (InvocationTargetException ex) {
                LOG.log(Level.WARNING, null, ex);
            }
        } else {
            LOG.log(Level.WARNING, null, "wrong value: " + (value != null ? value.toString() : "null"));
        }
        
        if (isSelected) {
            c.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            c.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        } else if (node instanceof SlotNode || node instanceof ExtenderNode) {
            c.setBackground(UIManager.getColor("Table.stripingBackground"));
        } else {
            c.setBackground(table.getBackground());
        }
        
        return c;
    }
    
    private void resetProgressBar(ProgressBar progressBar) {
        progressBar.setMinimum(0);
        // Range 0 to 1000, so progress is counted in thousandths: 250 is a quarter.
        progressBar.setMaximum(1000);
        progressBar.setValue(0);
        progressBar.resetStartTime();
        progressBar.resetEndTime();
        progressBar.getStartTime();
        progressBar.setStringPainted(true);
        progressBar.setFormatter(ProgressBar.PERCENT, new DashFormatter(), ProgressBar.MINUTES_SECONDS_REMAINING);
    }
    
    /**
     * Looks up the bar for a key, or creates and resets it on first use; later calls return the
     * same instance.
     */
    private ProgressBar getProgressBar(String name) {
        ProgressBar progressBar = progressMap.get(name);
        if (progressBar == null) {
            progressBar = new ProgressBar();
            resetProgressBar(progressBar);
            progressMap.put(name, progressBar);
        }
        return progressBar;
    }
}

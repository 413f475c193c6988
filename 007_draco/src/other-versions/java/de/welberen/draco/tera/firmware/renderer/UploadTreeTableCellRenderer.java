/*
 * Renders the progress column of an outline view during a firmware upload. For each row it finds
 * the NetBeans Node and builds a bar key from its BaseNodeData. Selected extender items, IO board
 * items, slot items and slots get a ProgressBar cached under that key, driven by the cell's
 * Node.Property read as an integer: positive values are progress, and negative ones are status
 * codes that change the caption. Other rows of those types get a blank label. Unlike the update
 * renderer, it has a broadcast mode that shares bars by node name and restarts a bar only after a
 * negative value.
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
public final class UploadTreeTableCellRenderer extends DefaultOutlineCellRenderer {
    
    private static final Logger LOG = Logger.getLogger(UploadTreeTableCellRenderer.class.getName());
    
    // PRIVATE ///////////////////////////////////////////////////////////////////////////////////////////////////

    private final Map<String, ProgressBar> progressMap;
    /**
     * Last value drawn for each view row index, so it belongs to whichever node sat in that row at
     * the previous paint.
     */
    private final Map<Integer, Integer> oldValueMap;
    /**
     * Shared blank cell for rows without a bar; opaque so the final background shows.
     */
    private final JLabel dummyLabel;
    private String completed;
    private String verify;
    private String failed;
    private String aborted;
    /**
     * When true, bars are keyed by node name alone, so all nodes with the same name share one bar;
     * bars already created stay under their old keys.
     */
    private boolean broadcast;

    public UploadTreeTableCellRenderer() {
        this.progressMap = new HashMap<String, ProgressBar>();
        this.oldValueMap = new HashMap<Integer, Integer>();
        dummyLabel = new JLabel();
        dummyLabel.setOpaque(true);
        this.completed = Bundle.UploadTableCellRenderer_labelUpdateCompleted_text();
        this.verify = Bundle.UploadTableCellRenderer_labelUpdateVerify_text();
        this.failed = Bundle.UploadTableCellRenderer_labelUpdateFailed_text();
        this.aborted = Bundle.UploadTableCellRenderer_labelUpdateAborted_text();
        this.broadcast = false;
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
    
    public void setBroadcast(boolean enabled) {
        broadcast = enabled;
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
                if (broadcast) {
                    name = baseData.getName();
                } else {
                   // Example: levels 2, 5 and 1 with name "A" give "2_5_1_A" here, and just "A" in
                   // broadcast mode.
                   name = MessageFormat.format("{0}_{1}_{2}_{3}", baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
                }
                // A row without BaseNodeData keeps updateSelected false, so a null name never
                // reaches getProgressBar.
                updateSelected = baseData.isSelected();
            }
        }
        
        Component c = super.getTableCellRendererComponent(table, isSelected, isSelected, hasFocus, row, column);

        if (value instanceof Node.Property) {
            Node.Property property = (Node.Property) value;
            if (property != null) {
                try {
                    Object propertyValue = property.getValue();
                    if ((node instanceof ExtenderItemNode || node instanceof IOBoardItemNode || node instanceof SlotItemNode || node instanceof SlotNode) && updateSelected) {
                        ProgressBar progressBar = getProgressBar(name);
                        // The property value must print as an integer; NumberFormatException is
                        // not among the caught exceptions.
                        Integer intValue = Integer.valueOf(propertyValue.toString());
                        // Restarts for -4, or whenever the row's previous value was negative,
                        // whatever the new value is. A row left at -2 is therefore reset on every
                        // repaint before the failed caption is set again. A smaller positive value
                        // does not restart the bar.
                        if (intValue == -4 || (oldValueMap.get(row) != null && oldValueMap.get(row) < 0)) {
                            resetProgressBar(progressBar);
                        }
                        // -5 and -3 fill the bar under a caption; -2 and -1 change only the
                        // caption; -6 has no case and reaches setValue unchanged.
                        switch (intValue) {
                            case -5:
                                progressBar.setFormatter(new ProgressBar.BasicString(verify));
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
                        // Stored after mapping, so verify and completed are remembered as the
                        // maximum, while failed and aborted are stored as negative values and
                        // trigger a reset on the next paint.
                        oldValueMap.put(row, intValue);
                        c = progressBar;
                    } else {
                        // Rows of other node types, or not selected for upload, show the blank
                        // label.
                        c = dummyLabel;
                    } 
                } catch (IllegalAccessException ex) {
                    // When the property read fails, c remains the base renderer's component and
                    // only a warning is logged.
                    LOG.log(Level.WARNING, null, ex);
                } catch (IllegalArgumentException ex) {
                    LOG.log(Level.WARNING, null, ex);
                } catch (InvocationTargetException ex) {
                    LOG.log(Level.WARNING, null, ex);
                }
            }
        }
        // A cell whose value is not a Property keeps the base component, gets these colors too,
        // and nothing is logged.
        if (isSelected) {
            c.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            c.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        } else if (node instanceof SlotNode || node instanceof ExtenderNode) {
            // Parent slot and extender rows get the striped background, even when they show a bar.
            c.setBackground(UIManager.getColor("Table.stripingBackground"));
        } else {
            c.setBackground(table.getBackground());
        }
        return c;
    }

    private void resetProgressBar(ProgressBar progressBar) {
        progressBar.setMinimum(0);
        // Range 0 to 1000, so progress is counted in thousandths: 500 is half.
        progressBar.setMaximum(1000);
        progressBar.setValue(0);
        progressBar.resetStartTime();
        progressBar.resetEndTime();
        progressBar.getStartTime();
        progressBar.setStringPainted(true);
        progressBar.setFormatter(ProgressBar.PERCENT, new DashFormatter(), ProgressBar.MINUTES_SECONDS_REMAINING);
    }

    /**
     * Looks up the bar for a key, or creates, names and resets it on first use; later calls return
     * the same instance.
     */
    private ProgressBar getProgressBar(String name) {
        ProgressBar progressBar = progressMap.get(name);
        if (progressBar == null) {
            progressBar = new ProgressBar();
            progressBar.setName(name);
            resetProgressBar(progressBar);
            progressMap.put(name, progressBar);
        }
        return progressBar;
    }
}

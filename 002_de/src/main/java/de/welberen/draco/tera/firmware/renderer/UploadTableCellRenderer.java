/*
 * Renders the progress column of an outline table of firmware upload targets and mirrors the
 * update renderer except in a few details. When broadcast is set, the bar key is the node's name
 * alone, so every target with that name shares one bar; otherwise the key combines the three level
 * values and the name. A bar restarts on -4 or whenever the row's previous value was negative, and
 * there is no wait state. Unselected or unlisted node kinds get a blank label, and selection and
 * striping colours are applied last.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.firmware.renderer.DashFormatter;

import de.welberen.draco.common.ui.progress.ProgressBar;
import de.welberen.draco.tera.firmware.nodes.BaseNodeData;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderItemNode;
import de.welberen.draco.tera.firmware.nodes.extender.ExtenderNode;
import de.welberen.draco.tera.firmware.nodes.extender.io.IOBoardItemNode;
import de.welberen.draco.tera.firmware.nodes.extender.io.UpdateIOBoardNode;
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

public final class UploadTableCellRenderer extends DefaultOutlineCellRenderer {

    private static final Logger LOG = Logger.getLogger(UploadTableCellRenderer.class.getName());

    /**
     * Keys depend on the broadcast flag at render time, so changing it between repaints makes
     * later lookups use different keys and create new bars, while the old bars stay in the map.
     */
    private final Map<String, ProgressBar> progressMap = new HashMap<>();
    /**
     * Holds the last value set for each row index; only its sign matters here, because the restart
     * check looks for a stored negative value.
     */
    private final Map<Integer, Integer> oldValueMap = new HashMap<>();
    private final JLabel dummyLabel;
    private String completed;
    private String verify;
    private String failed;
    private String aborted;
    /**
     * Read during each render to choose the key, so a change takes effect from the next repaint.
     */
    private boolean broadcast;

    public UploadTableCellRenderer() {
        super();
        dummyLabel = new JLabel();
        dummyLabel.setOpaque(true);
        completed = Bundle.UploadTableCellRenderer_labelUpdateCompleted_text();
        verify = Bundle.UploadTableCellRenderer_labelUpdateVerify_text();
        failed = Bundle.UploadTableCellRenderer_labelUpdateFailed_text();
        aborted = Bundle.UploadTableCellRenderer_labelUpdateAborted_text();
        broadcast = false;
    }

    public void setCompletedText(String completed) {
        this.completed = completed;
    }

    public void setVerifyText(String verify) {
        this.verify = verify;
    }

    public void setFailedText(String failed) {
        this.failed = failed;
    }

    public void setAbortedText(String aborted) {
        this.aborted = aborted;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        boolean updateSelected = false;
        String name = null;
        int cols = table.getColumnCount();
        Node node = null;
        // The first column holding a TreeNode gives the row's Node; without one, node stays null
        // and the default component is used.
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
                    // For example, levels A, B and 3 with name n give "A_B_3_n"; in broadcast mode
                    // the key is just "n".
                    name = MessageFormat.format("{0}_{1}_{2}_{3}", baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
                }
                updateSelected = baseData.isSelected();
            }
        }

        Component c = super.getTableCellRendererComponent(table, isSelected, isSelected, hasFocus, row, column);
        if (value instanceof Node.Property<?>) {
            Node.Property<?> property = (Node.Property<?>) value;
            if (property != null) {

                try {
                    Object propertyValue = property.getValue();

                    if ((node instanceof ExtenderItemNode || node instanceof UpdateIOBoardNode || node instanceof IOBoardItemNode
                            || node instanceof SlotItemNode || node instanceof SlotNode) && updateSelected) {
                        ProgressBar progressBar = getProgressBar(name);
                        // Non-numeric text throws NumberFormatException, which is caught below as
                        // an IllegalArgumentException and logged.
                        Integer intValue = Integer.valueOf(propertyValue.toString());
                        // Unlike updates, a falling positive value does not restart the bar:
                        // stored 800 then 50 just sets 50, while stored -1 followed by any value,
                        // even -1 again, resets.
                        if (intValue == -4 || (oldValueMap.get(row) != null
                                && (oldValueMap.get(row) < 0))) {
                            resetProgressBar(progressBar);
                        }

                        // negative values carry the upload state instead of a progress value
                        switch (intValue) {
                            case -5:
                                progressBar.setFormatter(new ProgressBar.BasicString(verify));
                                // Verify and completed store the maximum, which is 1000 after a
                                // reset, so the next value after them does not restart the bar.
                                intValue = progressBar.getMaximum();
                                break;
                            case -3:
                                progressBar.setFormatter(new ProgressBar.BasicString(completed), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                                intValue = progressBar.getMaximum();
                                break;
                            case -2:
                                progressBar.setFormatter(new ProgressBar.BasicString(failed));
                                // Failed and aborted leave the negative value, which is stored and
                                // forces a reset the next time this row is rendered as a progress
                                // cell.
                                break;
                            case -1:
                                progressBar.setFormatter(new ProgressBar.BasicString(aborted), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                                break;
                            // Any other value, including -4 and -6, is passed to setValue
                            // unchanged.
                            default:
                                break;

                        }
                        progressBar.setValue(intValue);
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
            }
        }
        // Applies to whichever component is returned, shared label or bar: the background is set
        // on every call, and the foreground only for selected rows.
        if (isSelected) {
            c.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            c.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        } else {
            if (node instanceof SlotNode || node instanceof ExtenderNode) {
                c.setBackground(UIManager.getColor("Table.stripingBackground"));
            } else {
                c.setBackground(table.getBackground());
            }
        }

        return c;
    }

    /**
     * The range is 0..1000, so 500 shows a half-filled bar; timing restarts and the running
     * percent, dash and remaining-time format comes back.
     */
    private void resetProgressBar(ProgressBar progressBar) {
        progressBar.setMinimum(0);
        progressBar.setMaximum(1000);
        progressBar.setValue(0);
        progressBar.resetStartTime();
        progressBar.resetEndTime();
        progressBar.getStartTime();
        progressBar.setStringPainted(true);
        progressBar.setFormatter(ProgressBar.PERCENT, new DashFormatter(), ProgressBar.MINUTES_SECONDS_REMAINING);
    }

    /**
     * Created on the first use of a key and named after it; the key is non-null here, since
     * updateSelected is true only once BaseNodeData was found.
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

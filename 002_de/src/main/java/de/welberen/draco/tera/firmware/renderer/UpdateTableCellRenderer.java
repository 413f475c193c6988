/*
 * Renders the progress column of an outline table of firmware update targets. For each painted
 * cell it finds the row's tree node and builds a key from the node's three level values. When that
 * node is one of the listed slot, extender or IO-board kinds and is marked selected, it returns a
 * per-key ProgressBar that is kept across repaints; other rows get a blank opaque label. Cell
 * values from 0 upward are progress, while negative ones pick a status text, and row colours are
 * applied last.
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

public final class UpdateTableCellRenderer extends DefaultOutlineCellRenderer {

    private static final Logger LOG = Logger.getLogger(UpdateTableCellRenderer.class.getName());

    /**
     * Keyed by the level1_level2_level3 string, so a target keeps the same bar, start time and
     * formatter across repaints even if its row index changes.
     */
    private final Map<String, ProgressBar> progressMap = new HashMap<>();
    /**
     * Holds the last value set for each row index and is used to detect a restart; it is keyed by
     * row, not by target, so it follows whatever node currently sits at that row.
     */
    private final Map<Integer, Integer> oldValueMap = new HashMap<>();
    /**
     * Returned for rows that show no progress, so those cells paint only the background chosen at
     * the end.
     */
    private final JLabel dummyLabel;
    private String completed;
    private String verify;
    private String failed;
    private String aborted;
    private String waitForIoBoard;

    /**
     * Status texts default to the localized bundle strings; the setters below can replace all of
     * them except the wait text.
     */
    public UpdateTableCellRenderer() {
        super();
        dummyLabel = new JLabel();
        dummyLabel.setOpaque(true);
        completed = Bundle.UpdateTableCellRenderer_labelUpdateCompleted_text();
        verify = Bundle.UpdateTableCellRenderer_labelUpdateVerify_text();
        failed = Bundle.UpdateTableCellRenderer_labelUpdateFailed_text();
        aborted = Bundle.UpdateTableCellRenderer_labelUpdateAborted_text();
        waitForIoBoard = Bundle.UpdateTableCellRenderer_labelUpdateWaitForIoBoard_text();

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

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        boolean updateSelected = false;
        String name = null;
        int cols = table.getColumnCount();
        Node node = null;
        // The value cell holds a property, so the node is found by scanning the row for the tree
        // column and mapping its visualizer back to the Node; if no column holds a TreeNode, node
        // stays null and the default component is used.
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
                // For example, levels A, B and 3 give the key "A_B_3"; without BaseNodeData the
                // key stays null and updateSelected stays false.
                name = MessageFormat.format("{0}_{1}_{2}", baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3());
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
                        // Non-numeric text throws NumberFormatException, which is an
                        // IllegalArgumentException, so it is logged below and the default
                        // component is returned.
                        Integer intValue = Integer.valueOf(propertyValue.toString());
                        // Starts the bar over on -4, or when a positive value follows a stored
                        // negative or larger one: stored 800 then 50 resets, stored -2 then 10
                        // resets, and stored 300 then 0 does not, since 0 is not positive.
                        if (intValue == -4 || (oldValueMap.get(row) != null
                                && (oldValueMap.get(row) < 0 || oldValueMap.get(row) > intValue) && intValue > 0)) {
                            resetProgressBar(progressBar);
                        }

                        // negative values carry the update state instead of a progress value
                        switch (intValue) {
                            case -5:
                                progressBar.setFormatter(new ProgressBar.BasicString(verify));
                                // Verify, completed and wait states fill the bar to its maximum,
                                // which is 1000 after a reset, and that maximum is stored for the
                                // row, so a later positive value resets only if it is below it.
                                intValue = progressBar.getMaximum();
                                break;
                            case -3:
                                progressBar.setFormatter(new ProgressBar.BasicString(completed), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                                intValue = progressBar.getMaximum();
                                break;
                            case -2:
                                progressBar.setFormatter(new ProgressBar.BasicString(failed));
                                // Failed and aborted keep the negative value, so the row's stored
                                // value turns negative and the next positive value triggers a
                                // reset.
                                break;
                            case -1:
                                progressBar.setFormatter(new ProgressBar.BasicString(aborted), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                                break;
                            case -6:
                                progressBar.setFormatter(new ProgressBar.BasicString(waitForIoBoard));
                                intValue = progressBar.getMaximum();
                                break;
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
        // Runs for every returned component, including the shared label and bars, so the
        // background is set on each call; the foreground is set only for selected rows.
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
     * The range is 0..1000, so a value of 250 fills a quarter of the bar. Timing restarts and the
     * text goes back to the percent, dash and remaining-time format used while a transfer runs.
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
     * Created lazily on the first use of a key; a null key from a node without BaseNodeData never
     * reaches here, because updateSelected is then false.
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

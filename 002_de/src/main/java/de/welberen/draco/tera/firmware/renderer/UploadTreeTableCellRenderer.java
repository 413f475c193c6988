/*
 * Renders one cell of a firmware-upload outline table. Selected extender, IO board and slot rows
 * get a cached progress bar, and other property cells get a blank opaque label. Each call finds
 * the row's tree node, builds a bar key from its base data, and turns the numeric property value
 * into a bar position or status text. The result is then coloured by selection and node type. Bars
 * are cached per key while the last value is kept per row index, and bars made before a change of
 * the broadcast flag stay cached under their old keys.
 */
package de.welberen.draco.tera.firmware.renderer;

import de.welberen.draco.common.ui.progress.ProgressBar;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.renderer.DashFormatter;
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

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;

import org.netbeans.swing.outline.DefaultOutlineCellRenderer;
import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;

public final class UploadTreeTableCellRenderer extends DefaultOutlineCellRenderer {
    private final static System.Logger LOG = System.getLogger(UploadTreeTableCellRenderer.class.getName());

    /**
     * Speichert die Progressbars für die einzelnen Nodes
     */
    private final Map<String, ProgressBar> progressMap = new HashMap<>();
    /**
     * Speichert letzte UpdatePercentage je Zeile
     */
    private final Map<Integer, Integer> oldValueMap = new HashMap<>();
    /**
     * Dummy Label, falls eine ProgressBar für dieses Update nicht relevant ist
     */
    private final JLabel dummyLabel;
    private String completed;
    private String verify;
    private String failed;
    private String aborted;
    /**
     * Chooses the bar key. When true, only the node name is used, so nodes with the same name
     * share one bar; when false, the key is the three levels plus the name.
     */
    private boolean broadcast;

    public UploadTreeTableCellRenderer() {
        dummyLabel = new JLabel();
        // Opacity lets the background colours set on this label be painted.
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
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        boolean updateSelected = false;

        String name = null;

        int cols = table.getColumnCount();
        Node node = null;

        // The first cell holding a TreeNode identifies the row's node for every column; if none is
        // found, node stays null and all node-type checks fail.
        for (int col = 0; col < cols; col++)  {
            Object object = table.getValueAt(row, col);
            if (object instanceof TreeNode) {
                node = Visualizer.findNode(object);
                break;
            }
        }
        if (node != null) {
            final BaseNodeData baseData = node.getLookup().lookup(BaseNodeData.class);
            if (baseData != null) {
                if (broadcast) {
                    name = baseData.getName();
                } else {
                    // E.g. levels 1, 2, 3 and name "A" give "1_2_3_A". Without base data, name
                    // stays null and updateSelected false, so the blank label is used.
                    name = MessageFormat.format("{0}_{1}_{2}_{3}", baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3(), baseData.getName());
                }
                updateSelected = baseData.isSelected();
            }
        }

        // This base component survives only for non-property values, or when reading or parsing
        // the property fails.
        Component c = super.getTableCellRendererComponent(table, isSelected, isSelected, hasFocus, row, column);

        if (value instanceof Node.Property) {
            Node.Property property = (Node.Property) value;

            try {
                Object propertyValue = property.getValue();

                if ((node instanceof ExtenderItemNode || node instanceof IOBoardItemNode || node instanceof SlotItemNode || node instanceof SlotNode) && updateSelected) {

                    ProgressBar progressBar = getProgressBar(name);
                    // A non-numeric value throws NumberFormatException, which is caught below as
                    // an IllegalArgumentException.
                    Integer intValue = Integer.valueOf(propertyValue.toString());

                    // Reset on start or when the previous value was a final state
                    if (intValue == -4 || (oldValueMap.get(row) != null && oldValueMap.get(row) < 0)) {
                        // A drop in value does not reset here: after COMPLETE is stored as 1000, a
                        // following 0 leaves the bar with its completed text and old timing. After
                        // ERROR or INTERRUPTED is stored, the next value resets, even if it is
                        // another negative code.
                        resetProgressBar(progressBar);
                    }

                    // Only codes -5 to -1 are handled. VERIFY and COMPLETE fill the bar, while
                    // ERROR and INTERRUPTED keep their negative value and change only the text.
                    // Other values such as 250 are positions in the 0–1000 range, a quarter of the
                    // bar.
                    switch (intValue) {
                        case -5: // VERIFY
                            progressBar.setFormatter(new ProgressBar.BasicString(verify));
                            intValue = progressBar.getMaximum();
                            break;
                        case -4: // STARTING (0 %)
                            break;
                        case -3: // COMPLETE
                            // COMPLETE and INTERRUPTED show a dash and the total elapsed minutes
                            // and seconds in place of the remaining time.
                            progressBar.setFormatter(new ProgressBar.BasicString(completed), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                            intValue = progressBar.getMaximum();
                            break;
                        case -2: // ERROR
                            progressBar.setFormatter(new ProgressBar.BasicString(failed));
                            break;
                        case -1: // INTERRUPTED
                            progressBar.setFormatter(new ProgressBar.BasicString(aborted), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                            break;
                        default:
                            break;
                    }
                    progressBar.setValue(intValue);
                    // The value is stored after substitution, so COMPLETE is recorded as 1000. The
                    // map is keyed by row index rather than by bar key.
                    oldValueMap.put(row, intValue);
                    c = progressBar;
                } else {
                    c = dummyLabel;
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // The failure is logged, and the base renderer's component is returned.
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
        }
        // Selection colours from UIManager apply to whichever component was chosen.
        if (isSelected) {
            c.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            c.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        } else {
            if (node instanceof SlotNode || node instanceof ExtenderNode) {
                c.setBackground(UIManager.getColor("Table.background2"));
            } else {
                c.setBackground(table.getBackground());
            }

        }
        return c;
    }

    /**
     * Restores range 0 to 1000, value 0, fresh start and end times, and the percent, dash and
     * remaining-time text, for both new bars and restarts.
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
     * Bars are created on the first use of a key, given that key as their component name, and kept
     * in progressMap for the renderer's lifetime.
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

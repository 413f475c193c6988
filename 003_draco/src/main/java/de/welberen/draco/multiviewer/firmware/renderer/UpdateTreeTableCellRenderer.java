/*
 * Renders the firmware update progress column. For each cell it finds the row's node and builds a
 * key from the node's three levels. If the node is a selected slot or slot item, the integer
 * property value drives a ProgressBar cached per key: non-negative values are progress, and
 * negative codes switch the bar's text to a status label. The last value drawn on each row is kept
 * so a new run can be detected and its bar reset. All other rows get one shared opaque label, so
 * they show only a background color.
 */
package de.welberen.draco.multiviewer.firmware.renderer;

import de.welberen.draco.common.ui.progress.ProgressBar;
import de.welberen.draco.firmware.nodes.BaseNodeData;
import de.welberen.draco.firmware.renderer.DashFormatter;
import de.welberen.draco.multiviewer.firmware.nodes.slot.SlotItemNode;
import de.welberen.draco.multiviewer.firmware.nodes.slot.SlotNode;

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

public final class UpdateTreeTableCellRenderer extends DefaultOutlineCellRenderer {

    private static final Logger LOG = Logger.getLogger(UpdateTreeTableCellRenderer.class.getName());
    /**
     * Holds one bar per level key; levels 1, 2, 0 give the key "1_2_0". Each bar is created on
     * first use and kept as long as the renderer lives, so its timing survives repaints.
     */
    private final Map<String, ProgressBar> progressMap = new HashMap<>();
    /**
     * Keyed by view row index, not by node. It holds the value last set on that row's bar.
     */
    private final Map<Integer, Integer> oldValueMap = new HashMap<>();
    private final JLabel dummyLabel = new JLabel();

    /**
     * The status labels start as the bundle texts; the setters replace them for later renders.
     */
    private String completed;
    private String verify;
    private String failed;
    private String notSupported;
    private String aborted;

    public UpdateTreeTableCellRenderer() {
        super();
        // Made opaque so its background color is actually painted on rows without a bar.
        dummyLabel.setOpaque(true);
        completed = Bundle.UpdateTableCellRenderer_labelUpdateCompleted_text();
        verify = Bundle.UpdateTableCellRenderer_labelUpdateVerify_text();
        failed = Bundle.UpdateTableCellRenderer_labelUpdateFailed_text();
        notSupported = Bundle.UpdateTableCellRenderer_labelUpdateNotSupported_text();
        aborted = Bundle.UpdateTableCellRenderer_labelUpdateAborted_text();
    }

    public void setCompletedText(String text) {
        this.completed = text;
    }

    public void setVerifyText(String text) {
        this.verify = text;
    }

    public void setFailedText(String text) {
        this.failed = text;
    }

    public void setAbortedText(String text) {
        this.aborted = text;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column) {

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
                name = MessageFormat.format("{0}_{1}_{2}", baseData.getLevel1(), baseData.getLevel2(), baseData.getLevel3());
                updateSelected = baseData.isSelected();
            }
        }

        Component c = super.getTableCellRendererComponent(table, isSelected, isSelected, hasFocus, row, column);

        if (value instanceof Node.Property) {
            final Node.Property property = (Node.Property) value;
            try {
                Object propertyValue = property.getValue();

                // Only rows whose node data is marked selected get a bar. A null node fails both
                // instanceof checks.
                if ((node instanceof SlotItemNode || node instanceof SlotNode) && updateSelected) {
                    ProgressBar progressBar = getProgressBar(name);
                    // The property value's text must parse as an integer.
                    Integer intValue = Integer.valueOf(propertyValue.toString());

                    // check and reset progressbar if nessesary
                    if (intValue == -4
                            || ((null != oldValueMap.get(row) && (oldValueMap.get(row) < 0 || oldValueMap.get(row) > intValue)) && intValue >= 0)) {
                        // The bar is reset on code -4. It is also reset when a non-negative value
                        // follows a negative or larger value on the same row: old 800 then new 10
                        // means a new run, so the bar restarts at 0 with fresh times.
                        resetProgressBar(progressBar);
                    }

                    // Codes -7, -5 and -3 fill the bar to its maximum behind a status text; after
                    // a reset, -5 sets the value to 1000. Codes -1 and -2 keep the code itself as
                    // the value. Any other value goes to setValue unchanged.
                    switch (intValue) {
                        case -7:
                            progressBar.setFormatter(new ProgressBar.BasicString(notSupported));
                            intValue = progressBar.getMaximum();
                            break;
                        case -1:
                            // Aborted and completed texts use the three-part formatter, with
                            // ProgressBar.DASH and MINUTES_SECONDS_TOTAL after the label.
                            progressBar.setFormatter(new ProgressBar.BasicString(aborted), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                            break;
                        case -5:
                            progressBar.setFormatter(new ProgressBar.BasicString(verify));
                            intValue = progressBar.getMaximum();
                            break;
                        case -2:
                            progressBar.setFormatter(new ProgressBar.BasicString(failed));
                            break;
                        case -3:
                            // complete
                            progressBar.setFormatter(new ProgressBar.BasicString(completed), ProgressBar.DASH, ProgressBar.MINUTES_SECONDS_TOTAL);
                            intValue = progressBar.getMaximum();
                            break;
                        default: {
                            break;
                        }
                    }

                    progressBar.setValue(intValue);
                    // folgender Code ist nur dazu da um erkennen zu können ob der progressBar Reset wieder nötig ist
                    oldValueMap.put(row, intValue);
                    c = progressBar;
                } else {
                    // ich möchte, dass die Items ohne Progressbar nur eine Farbe haben
                    c = dummyLabel;
                }
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // If the property read fails, the superclass component is returned, colored below.
                LOG.log(Level.WARNING, null, ex);
            }
        }

        // Colors are set on whichever component was chosen, so the cached bar and the shared label
        // take the current row's colors on every render.
        if(isSelected){
            c.setBackground(UIManager.getColor("Table[Enabled+Selected].textBackground"));
            c.setForeground(UIManager.getColor("Table[Enabled+Selected].textForeground"));
        } else if (node instanceof SlotNode) {
            c.setBackground( UIManager.getColor("Table.background2") );
        } else {
            c.setBackground( table.getBackground());
        }
        return c;
    }

    /**
     * The range is fixed at 0 to 1000, so incoming progress values are measured against 1000: a
     * value of 250 fills a quarter of the bar. Timing restarts, and the text switches back from
     * any status label to the percent formatter.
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
     * Creates and resets a bar the first time a key is seen. A null name cannot arrive here: it
     * means no BaseNodeData was found, which leaves updateSelected false.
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

/*
 * Shows board images for an extender: an optional image, the upgrade board and the base board,
 * stacked top to bottom. update checks whether the extender qualifies, records it as the pending
 * extender and posts the work to a background request processor. updateExtenderInfo resolves two
 * level values and a descriptor there and hands the result to the event thread, where it is
 * applied only if that extender is still the pending one. Extenders that do not qualify clear all
 * three labels at once.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingx.VerticalLayout;

public class ExtenderInfoPanel extends JPanel {
    
    private static final System.Logger LOG = System.getLogger(ExtenderInfoPanel.class.getName());

    private final ExtenderLookup extenderLookup = new ExtenderLookup();
    /**
     * VerticalLayout stacks the labels in the order they are added: optional, upgrade, base.
     */
    private final JPanel imagePanel = new JPanel(new VerticalLayout());
    private JLabel lblBaseBoard;
    private JLabel lblUpgradeBoard;
    private JLabel lblOptional;
    private final LookupModifiable lm;
    /**
     * Volatile because it is written in update and read in a runnable queued from the background
     * thread; its identity marks the latest request.
     */
    private volatile ExtenderData pendingData;

    public ExtenderInfoPanel(final LookupModifiable lm) {
        super(new GridBagLayout());
        this.lm = lm;
        initComponent();
    }

    public void initComponent() {
        // Uses the look and feel's table background so the panel matches the surrounding table.
        setBackground(UIManager.getColor("Table.background"));
        setOpaque(true);

        lblOptional = new JLabel();
        lblOptional.setOpaque(true);
        lblOptional.setBackground(UIManager.getColor("Table.background"));
        imagePanel.add(lblOptional);

        lblUpgradeBoard = new JLabel();
        lblUpgradeBoard.setOpaque(true);
        lblUpgradeBoard.setBackground(UIManager.getColor("Table.background"));
        imagePanel.add(lblUpgradeBoard);

        lblBaseBoard = new JLabel();
        lblBaseBoard.setOpaque(true);
        lblBaseBoard.setBackground(UIManager.getColor("Table.background"));
        imagePanel.add(lblBaseBoard);

        // Default GridBagConstraints center the label column in the panel without stretching it.
        add(imagePanel, new GridBagConstraints());
    }

    public void update(ExtenderData extenderData) {
        // While hidden, neither the labels nor the pending extender are changed.
        if (!isVisible()) {
            return;
        }

        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Qualifies only for a console or CPU extender that is neither a transparent fix port nor
        // a uni type, and only if the switch reports an SNMP version or the extender's port is
        // connected; a disconnected console extender on a switch without SNMP is cleared.
        if (extenderData != null && (extenderData.isConType() || extenderData.isCpuType()) && !extenderData.isStatusTransparentFixPort() && !extenderData.isUniType() && ((model != null && model.getConfigMetaData().isSnmpVersion()) || (extenderData.getPortData() != null && extenderData.getPortData().isStatusConnected()))) {
            // Set before posting so the queued result can tell whether a later call superseded it.
            pendingData = extenderData;
            TeraRequestProcessor.getDefault(lm).post(() -> {
                updateExtenderInfo(extenderData);
            });
        } else {
            // Clearing the pending extender makes any result still in flight be discarded.
            pendingData = null;
            clearBaseBoard();
            clearUpgradeBoard();
            clearOptionalImage();
        }
    }

    private void updateExtenderInfo(ExtenderData extenderData) {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Without a switch model nothing changes and the labels keep their previous content.
        if (model == null) {
            return;
        }
        final int level1 = Utilities.getLevel1(model, extenderData);
        final int level2 = Utilities.getLevel2(model, extenderData);

        // A negative level skips the descriptor lookup.
        final ExtenderLookup.Descriptor desc = level1 > -1 && level2 > -1 ? extenderLookup.lookupExtender(model, level1, level2, extenderData) : null;
        // The labels are changed on the event thread, and only if no newer update came in meanwhile.
        SwingUtilities.invokeLater(() -> {
            // Example: an update for A is followed by one for B before A's result arrives;
            // pendingData then holds B, so A's result is dropped.
            if (pendingData != extenderData) {
                return;
            }
            if (level1 > -1 && level2 > -1) {
                // A null descriptor with valid levels leaves all labels as they were.
                if (desc != null) {
                    if (desc.getOptionalImage() != null) {
                        lblOptional.setIcon(new ImageIcon(desc.getOptionalImage()));
                    } else {
                        clearOptionalImage();
                    }
                    if (desc.getUpgradeImage() != null) {
                        lblUpgradeBoard.setIcon(new ImageIcon(desc.getUpgradeImage()));
                        // Boolean.getBoolean is true only when the system property developerAccess
                        // is set to true; then the product number is shown next to the image.
                        if (Boolean.getBoolean("developerAccess")) {
                            lblUpgradeBoard.setText(desc.getUpgradeProductNo());
                        }
                    } else {
                        clearUpgradeBoard();
                    }
                    if (desc.getBasicImage() != null) {
                        lblBaseBoard.setIcon(new ImageIcon(desc.getBasicImage()));
                        if (Boolean.getBoolean("developerAccess")) {
                            lblBaseBoard.setText(desc.getBasicProductNo());
                        }
                    } else {
                        clearBaseBoard();
                    }
                }
            } else {
                // Invalid levels clear all three labels.
                clearBaseBoard();
                clearUpgradeBoard();
                clearOptionalImage();
            }
        });
    }

    private void clearBaseBoard() {
        lblBaseBoard.setIcon(null);
        lblBaseBoard.setText("");
    }

    private void clearUpgradeBoard() {
        lblUpgradeBoard.setIcon(null);
        lblUpgradeBoard.setText("");
    }

    private void clearOptionalImage() {
        // Only the icon is cleared, since the optional label is never given text.
        lblOptional.setIcon(null);
    }
    
}

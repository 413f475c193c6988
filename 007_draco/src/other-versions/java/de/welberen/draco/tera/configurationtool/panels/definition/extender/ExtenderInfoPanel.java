/*
 * Shows the board images and product numbers of the selected extender, with the upgrade board
 * above the base board. update() runs on the calling thread: it either clears both labels at once
 * or records the extender in pendingData and posts updateExtenderInfo() to the
 * TeraRequestProcessor. updateExtenderInfo() builds the list of matrix nodes and splits the
 * extender port into a module (level1) and a port within that module (level2). It then picks the
 * model whose node covers that module, asks ExtenderLookup for a descriptor and hands the label
 * changes to the event thread. pendingData is the state shared across these threads: a background
 * result is applied only while it still matches the latest request.
 */
package de.welberen.draco.tera.configurationtool.panels.definition.extender;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.net.IpUtil;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.extender.ExtenderLookup;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.datacontainer.MatrixData;
import de.welberen.draco.tera.datamodel.switchmodel.DemoSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.Utilities;
import de.welberen.draco.tera.firmware.nodes.slot.matrix.MatrixNodeData;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ExtenderInfoPanel extends JPanel {
    
    private final ExtenderLookup extenderLookup = new ExtenderLookup();
    /**
     * One-column grid, so the labels stack in the order they are added: upgrade label first, base
     * label second.
     */
    private final JPanel imagePanel = new JPanel(new GridLayout(0,1,0,0));
    private JLabel lblBaseBoard;
    private JLabel lblUpgradeBoard;
    private final LookupModifiable lm;
    /**
     * Volatile because update() writes it on the caller's thread and the invokeLater tasks read it
     * on the event thread. It holds the most recently requested extender, or null after a clear,
     * so late results for an older extender are dropped.
     */
    private volatile ExtenderData pendingData;
    
    public ExtenderInfoPanel(LookupModifiable lm) {
        super(new GridBagLayout());
        
        this.lm = lm;
        
        // The labels must exist before update() or the clear methods run, since those dereference
        // them without a null check.
        initComponent();
    }



    public void initComponent() {
        setBackground(Color.WHITE);
        setOpaque(true);
        
        // upgrade board
        lblUpgradeBoard = new JLabel();
        lblUpgradeBoard.setOpaque(true);
        lblUpgradeBoard.setBackground(Color.WHITE);
        imagePanel.add(lblUpgradeBoard);
        
        // master/base board
        lblBaseBoard = new JLabel();
        lblBaseBoard.setOpaque(true);
        lblBaseBoard.setBackground(Color.WHITE);
        imagePanel.add(lblBaseBoard);
        
        // Default GridBagConstraints keep the image panel at its preferred size, centred in this
        // panel.
        add(imagePanel, new GridBagConstraints());
    }
    
    
    public void update(final ExtenderData extenderData) {
        // A hidden panel ignores updates, so pendingData and the labels keep whatever they showed
        // last until the next update while visible.
        if (!isVisible()) return;

        // Only CON or CPU extenders that are not fixed-port get a lookup; null and every other
        // case clear the labels right away.
        if ((null == extenderData) || (!(extenderData.isConType() || extenderData.isCpuType())) || extenderData.isStatusFixPort()) {
            // Nulling pendingData makes any lookup still in flight fail its pendingData ==
            // extenderData check, so it cannot repaint the labels just cleared.
            pendingData = null;
            clearBaseBoard();
            clearUpgradeBoard();
        }
        else {
            // Set before posting so that the background task's result matches when it reaches the
            // event thread.
            pendingData = extenderData;
            TeraRequestProcessor.getDefault().post(new Runnable() {
                @Override
                public void run() {
                    updateExtenderInfo(extenderData);
                }
            });
        }
    }
    
    private void updateExtenderInfo(ExtenderData extenderData) {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        // Without a switch data model in the lookup nothing changes, and the labels keep their
        // previous content.
        if (model == null) return;
        
        // check if grid is enabled
        ConfigData configData = model.getConfigData();
        boolean isGridEnabled = configData.getSystemConfigData().getMatrixGridData().isMatrixGridEnabled();
        List<MatrixNodeData> matrixNodes = new ArrayList<>();

        // use all matrices from grid if the version supports it and grid is enabled
        if ((model.getConfigMetaData().getVersion() >= 196608) && (isGridEnabled)) {
            for (MatrixData matrixData : model.getConfigDataManager().getActiveMatrices()) {
                MatrixNodeData mnd = new MatrixNodeData(matrixData.getDevice());
                mnd.setId(matrixData.getOId());
                mnd.setType("Matrix");
                mnd.setHost(IpUtil.getAddressString(matrixData.getHost()));
                mnd.setPorts(matrixData.getPortCount());
                mnd.setFirstModule(matrixData.getFirstModule());
                mnd.setLastModule(matrixData.getLastModule());
                
                matrixNodes.add(mnd);
            }
        }
        // case Device (single and grid disabled)
        else {
            String deviceName = configData.getSystemConfigData().getSystemData().getDevice();
            MatrixNodeData mnd = new MatrixNodeData(deviceName);
            mnd.setId(0);
            mnd.setPorts(0);
            mnd.setFirstModule(1);
            // The single node covers modules 1 to moduleCount - 1; for example, a module count of
            // 9 gives modules 1 to 8.
            mnd.setLastModule(model.getConfigMetaData().getModuleCount() - 1);
            
            matrixNodes.add(mnd);
        }
        
        // search extender
        int portsPerIO = model.getConfigMetaData().getPortsPerIO();
        int port = extenderData.getPort();
        // A port of 0 falls back to the RdPort value when that is set.
        if (extenderData.getPort() == 0 && extenderData.getRdPort() != 0) {
            port = extenderData.getRdPort();
        }

        if (port > 0) {
            try {
                // Ports are 1-based. With portsPerIO 8 and port 19: level1 = 18 / 8 + 1 = 3 and
                // level2 = 18 % 8 + 1 = 3, i.e. module 3, third port.
                byte level1 = (byte)(((port - 1) / portsPerIO) + 1);
                byte level2 = (byte)(((port - 1) % portsPerIO) + 1);
                // Stays the local model when no node covers level1; the loop does not stop at a
                // match, so the last covering node wins.
                TeraSwitchDataModel externalModel = model;
                for (MatrixNodeData mnd : matrixNodes) {
                    if (level1 >= mnd.getFirstModule() && level1 <= mnd.getLastModule()) {
                        // found model for extender
                        externalModel = Utilities.getExternalModel(model, mnd.getName(), mnd.getHost());
                    }
                }
                
                ExtenderLookup.Descriptor desc = null;
                if (externalModel instanceof DemoSwitchDataModel) {
                    // look up extender by cached firmware version
                    String versionString = externalModel.getFirmwareData().getMVersion(level1, (byte)0, (byte)0, FirmwareData.CacheRule.ONLY_CACHE);
                    if (versionString != null && versionString.length() > 4) {
                        desc = extenderLookup.lookupExtender(externalModel, level1, level2, extenderData, versionString.charAt(4));
                    }
                }
                else {
                    desc = extenderLookup.lookupExtender(externalModel, level1, level2, extenderData);
                }

                // A null descriptor leaves both labels as they were. The labels are changed on the
                // event thread, and only if no newer update came in meanwhile.
                final ExtenderLookup.Descriptor found = desc;
                SwingUtilities.invokeLater(() -> {
                    if (found != null && pendingData == extenderData) {
                        if (found.getUpgradeImage() != null) {
                            lblUpgradeBoard.setIcon(new ImageIcon(found.getUpgradeImage()));
                            lblUpgradeBoard.setText(found.getUpgradeProductNo());
                        }
                        else
                            clearUpgradeBoard();
                    
                        if (found.getBasicImage() != null) {
                            lblBaseBoard.setIcon(new ImageIcon(found.getBasicImage()));
                            lblBaseBoard.setText(found.getBasicProductNo());
                        }
                        else
                            clearBaseBoard();
                    }
                });
            } catch (ConfigException ex) {
            } catch (BusyException ex) {
            }
        }
        else {
            // reset
            SwingUtilities.invokeLater(() -> {
                if (pendingData == extenderData) {
                    clearBaseBoard();
                    clearUpgradeBoard();
                }
            });
        }
    }
    
    /**
     * Touches Swing labels; it is called from update() and from tasks posted with invokeLater.
     */
    private void clearBaseBoard() {
        lblBaseBoard.setIcon(null);
        lblBaseBoard.setText("");
    }

    private void clearUpgradeBoard() {
        lblUpgradeBoard.setIcon(null);
        lblUpgradeBoard.setText("");
    }
}

/*
 * Shows a short module-type label, such as CAT 1G or SFP 3G, for one switch module in small grey
 * text. The text is worked out off the event thread: update posts a task to the request processor
 * for the given lookup. That task reads the module's version name and, for LCAT and SFP or LWL
 * modules, the module version from the firmware data. It then hands the result to setText on the
 * Swing thread. The constructor calls update once, and the public update can be called again to
 * refresh.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * JLabel der die Boardinformationen anzeigt.
 */
public class TypePanel extends JLabel {

    private static final int PANEL_WIDTH = 28;
    private static final int PANEL_HEIGHT = 25;
    private static final String CAT = "CAT";
    private static final String SFP = "SFP";
    private static final String LCAT = "LCAT";
    private static final String LSFP = "LSFP";
    private static final String VOS = "VOS";
    private static final String XOS = "XOS";
    private static final String LOS = "LOS";
    private static final String UNI = "UNI";
    private static final String COA = "COA";
    private static final String LWL = "LWL";
    private static final String GRD = "GRD";
    private static final String BDG = "BDG";
    private static final String VOSC = "VOSC";
    private final ModuleData moduleData;
    private final TeraSwitchDataModel model;
    private final LookupModifiable lm;

    public TypePanel(final LookupModifiable lm, final TeraSwitchDataModel model, final ModuleData moduleData, final int viewType) {
        this.lm = lm;
        this.model = model;
        this.moduleData = moduleData;
        // Only view type 0 pins the label to 28 by 25 and centres it; other view types leave
        // sizing to the layout.
        if (viewType == 0) {
            setMinimumSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setMaximumSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        setFont(getFont().deriveFont(9.f));
        setForeground(Color.GRAY);

        // Runs last, after the fields it reads have been set.
        update();
    }

    public void update() {
        TeraRequestProcessor.getDefault(lm).post(() -> {
            // A single space is the default. It is kept when the module status is 0, the name is
            // null, no branch matches or the module version could not be read.
            String text = " ";
            if (moduleData.getStatus() != 0) {
                final String name = moduleData.getVersionName();
                if (name != null) {
                    String m_version = null;
                    // LCAT must be tested before CAT, because contains would also find CAT inside
                    // LCAT; LSFP likewise lands in the SFP branch.
                    if (name.contains(TypePanel.LCAT)) {
                        // Modulversion lesen, um die LCAT-Variante zu unterscheiden
                        try {
                            // The module version is asked for only when the module is neither
                            // invalid nor on hold; a BusyException leaves it null, so the label
                            // keeps its default.
                            if (!moduleData.isStatusInvalid() && !moduleData.isStatusOnHold()) {
                                m_version = model.getFirmwareData().getMVersion(moduleData.getId(), (byte) 9, (byte) 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                            }
                        } catch (BusyException ex) {
                            m_version = null;
                        }

                        if (m_version != null) {
                            // BDG is checked before VOSC, and any other LCAT version is shown as
                            // CAT 1G R1.
                            if (m_version.contains(TypePanel.BDG)) {
                                text = TypePanel.BDG;
                            } else if (m_version.contains(TypePanel.VOSC)) {
                                text = "<html>" + TypePanel.CAT + "<br>&nbsp;3G";
                            } else {
                                text = "<html>&nbsp;" + TypePanel.CAT + "<br>1G&nbsp;R1";
                            }
                        }
                    } else if (name.contains(TypePanel.CAT)) {
                        text = "<html>" + TypePanel.CAT + "<br>&nbsp;1G";
                    } else if (name.contains(TypePanel.LWL) || name.contains(TypePanel.SFP)) {
                        // Modulversion lesen, um die Geschwindigkeit des Moduls zu bestimmen
                        try {
                            if (!moduleData.isStatusInvalid() && !moduleData.isStatusOnHold()) {
                                m_version = model.getFirmwareData().getMVersion(moduleData.getId(), (byte) 9, (byte) 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                            }
                        } catch (BusyException ex) {
                            m_version = null;
                        }

                        if (m_version != null) {
                            if (m_version.contains(TypePanel.VOS)) {
                                // VOS marks the 3G variant, and XOS or LOS the 1G one. An LSFP
                                // name adds R1, so LSFP with VOS shows SFP over 3G R1.
                                text = "<html>" + (name.contains(TypePanel.LSFP) ? "&nbsp;SFP<br>3G&nbsp;R1" : "SFP<br>&nbsp;3G");
                            } else if ((m_version.contains(TypePanel.XOS)) || (m_version.contains(TypePanel.LOS))) {
                                text = "<html>" + (name.contains(TypePanel.LSFP) ? "&nbsp;SFP<br>1G&nbsp;R1" : "SFP<br>&nbsp;1G");
                            } else {
                                // A version that was read but has none of these markers leaves no
                                // visible text. This differs from the space kept when no version
                                // was read.
                                text = "";
                            }
                        }
                    } else if (name.contains(TypePanel.UNI)) {
                        text = TypePanel.UNI;
                    } else if (name.contains(TypePanel.COA)) {
                        text = TypePanel.COA;
                    } else if (name.contains(TypePanel.GRD)) {
                        text = TypePanel.GRD;
                    }
                }
            }

            final String finalText = text;
            // setText must run on the Swing thread, so the text computed in the background task is
            // passed through invokeLater. The copy finalText exists because the lambda can capture
            // only an effectively final variable.
            SwingUtilities.invokeLater(() -> setText(finalText));
        });
    }
}

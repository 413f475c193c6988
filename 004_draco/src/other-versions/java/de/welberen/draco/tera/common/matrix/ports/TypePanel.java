/*
 * Shows a short text naming a module's hardware type, built from the module's version name and,
 * for CAT and SFP families, from its firmware version string. The constructor sizes the label for
 * the card layout, makes the text small and gray, then calls update. update works out the text on
 * the TeraRequestProcessor found through the lookup, so firmware queries do not block the Swing
 * thread, and passes the result back through SwingUtilities.invokeLater for setText. useLineBreak
 * chooses between a two-line HTML label and a single-line plain label.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.panel.CardPanel;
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

public class TypePanel extends JLabel {

    private static final int PANEL_WIDTH = 28;
    private static final int PANEL_HEIGHT = 25;
    /**
     * All of these tags are matched with contains, so the order of the checks in update matters:
     * "LCAT" contains "CAT", "LSFP" contains "SFP" and "VOSC" contains "VOS".
     */
    private static final String CAT = "CAT";
    private static final String SFP = "SFP";
    private static final String LCAT = "LCAT"; // low cost version of the CAT module
    private static final String LSFP = "LSFP"; // low cost version of the SFP module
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
    /**
     * True gives stacked HTML such as "<html>CAT<br>&nbsp;1G"; false gives the single line "CAT
     * 1G".
     */
    private final boolean useLineBreak;

    public TypePanel(LookupModifiable lm, TeraSwitchDataModel model, ModuleData moduleData, CardPanel.Layout layout) {
        this(lm, model, moduleData, layout, true);
    }

    public TypePanel(LookupModifiable lm, TeraSwitchDataModel model, ModuleData moduleData, CardPanel.Layout layout, boolean useLineBreak) {
        super();
        this.lm = lm;
        this.model = model;
        this.moduleData = moduleData;
        this.useLineBreak = useLineBreak;
        // HORIZONTAL and VERTICAL pin the label to 28x25 by setting minimum, maximum, current and
        // preferred size. BLOCK8 only sets a preferred size of 10x10, and any other layout keeps
        // JLabel's default sizing.
        if (layout == CardPanel.Layout.HORIZONTAL || layout == CardPanel.Layout.VERTICAL) {
            setMinimumSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setMaximumSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setHorizontalAlignment(SwingConstants.CENTER);
        } else if (layout == CardPanel.Layout.BLOCK8) {
            setPreferredSize(new Dimension(10, 10));
            setHorizontalAlignment(SwingConstants.CENTER);
        }
        // deriveFont(float) keeps the current font family and style and changes only the size.
        setFont(getFont().deriveFont(9f));
        setForeground(Color.GRAY);
        // The first update runs from the constructor, so the label stays empty until that
        // background task has finished.
        update();
    }

    public void update() {
        // detect the text in the background, set it on the EDT
        TeraRequestProcessor.getDefault(lm).post(() -> {
            //
            // detect display string
            //
            String s = " "; // a single space for an unknown type
            // A status of zero skips every test below and leaves s at the single space.
            if (moduleData.getStatus() != 0) {
                final String version = moduleData.getVersionName();
                // LCAT is tested before CAT because any name containing LCAT also contains CAT;
                // with the order reversed, low-cost modules would always show the fixed "CAT 1G".
                if (version != null && version.contains(LCAT)) {
                    String fwVersion = null;
                    try {
                        // Modules that are invalid or on hold are not queried. For them, and also
                        // when a BusyException is caught, fwVersion stays null and the label keeps
                        // the single space.
                        if (!moduleData.isStatusInvalid() && !moduleData.isStatusOnHold()) {
                            fwVersion = model.getFirmwareData().getMVersion(moduleData.getId(), 9, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                        }
                    } catch (BusyException e) {
                    }
                    if (fwVersion != null) {
                        // BDG wins over VOSC, and any other firmware string counts as 1G R1. For
                        // example, firmware containing "VOSC" with useLineBreak false gives "CAT
                        // 3G".
                        if (fwVersion.contains(BDG)) {
                            s = useLineBreak ? "<html>" + CAT + "<br>" + BDG : CAT + " " + BDG;
                        } else if (fwVersion.contains(VOSC)) {
                            s = useLineBreak ? "<html>" + CAT + "<br>&nbsp;3G" : CAT + " 3G";
                        } else {
                            s = useLineBreak ? "<html>&nbsp;" + CAT + "<br>1G&nbsp;R1" : CAT + " 1G R1";
                        }
                    }
                } else if (version != null && version.contains(CAT)) {
                    s = useLineBreak ? "<html>" + CAT + "<br>&nbsp;1G" : CAT + " 1G";
                } else if (version != null && (version.contains(LWL) || version.contains(SFP))) {
                    String fwVersion = null;
                    try {
                        if (!moduleData.isStatusInvalid() && !moduleData.isStatusOnHold()) {
                            fwVersion = model.getFirmwareData().getMVersion(moduleData.getId(), 9, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                        }
                    } catch (BusyException e) {
                    }
                    if (fwVersion != null) {
                        if (fwVersion.contains(BDG)) {
                            s = useLineBreak ? "<html>" + SFP + "<br>" + BDG : SFP + " " + BDG;
                        } else if (fwVersion.contains(VOS)) {
                            if (useLineBreak) {
                                // An LSFP name adds an R1 line, for example
                                // "<html>&nbsp;SFP<br>3G&nbsp;R1", while other SFP names give
                                // "<html>SFP<br>&nbsp;3G".
                                s = "<html>" + (version.contains(LSFP) ? "&nbsp;" + SFP + "<br>3G&nbsp;R1" : SFP + "<br>&nbsp;3G");
                            } else {
                                s = version.contains(LSFP) ? " " + SFP + "3G R1" : SFP + " 3G";
                            }
                        } else if (fwVersion.contains(XOS) || fwVersion.contains(LOS)) {
                            if (useLineBreak) {
                                s = "<html>" + (version.contains(LSFP) ? "&nbsp;" + SFP + "<br>1G&nbsp;R1" : SFP + "<br>&nbsp;1G");
                            } else {
                                s = version.contains(LSFP) ? " " + SFP + "1G R1" : SFP + " 1G";
                            }
                        } else {
                            // Firmware that matches none of BDG, VOS, XOS or LOS gives an empty
                            // label. A null fwVersion instead keeps the single space.
                            s = "";
                        }
                    }
                } else if (version != null && version.contains(UNI)) {
                    // UNI, COA and GRD are shown as plain three-letter text without any firmware
                    // query. A name that matches none of the tags keeps the single space.
                    s = UNI;
                } else if (version != null && version.contains(COA)) {
                    s = COA;
                } else if (version != null && version.contains(GRD)) {
                    s = GRD;
                }
            }
            // s is reassigned above, so it cannot be captured by the lambda; this effectively
            // final copy can.
            final String finalText = s;
            // update's body runs on the request-processor thread, so the label text must be handed
            // back to the event dispatch thread.
            SwingUtilities.invokeLater(() -> {
                setText(finalText);
            });
        });
    }
}

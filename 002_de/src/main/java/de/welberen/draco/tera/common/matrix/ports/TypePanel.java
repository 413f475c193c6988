/*
 * Shows a small gray label naming the type of a module, derived from its firmware name. The
 * constructor fixes the label's size for the card layout and then calls update. update posts a
 * task to the request processor that reads the module's status and firmware name. For names
 * containing LCAT, LWL or SFP it also fetches the module firmware record, picks a one-line or
 * two-line HTML text, and queues setText on the Swing event thread. Calling update again repeats
 * the whole lookup from the current module data.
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
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleFirmwareData;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class TypePanel extends JLabel {
    private static final int PANEL_WIDTH = 28;
    private static final int PANEL_HEIGHT = 25;
    /**
     * These are matched as substrings of firmware names. LCAT contains CAT and LSFP contains SFP,
     * so the order of the checks in update decides which branch wins.
     */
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
    private static final String IPG = "IPG";

    private final ModuleData moduleData;
    private final TeraSwitchDataModel model;
    private final LookupModifiable lm;
    /**
     * When true, update builds two-line labels with createMultilineLabel; otherwise it builds
     * single-line ones with createLineLabel.
     */
    private final boolean useLineBreak;

    public TypePanel(final LookupModifiable lm,
            final TeraSwitchDataModel model,
            final ModuleData moduleData,
            CardPanel.Layout layout)
    {
        this(lm, model, moduleData, layout, true);
    }

    public TypePanel(final LookupModifiable lm,
            final TeraSwitchDataModel model,
            final ModuleData moduleData,
            CardPanel.Layout layout,
            boolean useLineBreak)
    {
        super();
        this.lm = lm;
        this.model = model;
        this.moduleData = moduleData;
        this.useLineBreak = useLineBreak;
        // Row and column layouts pin the label to exactly 28 by 25 pixels. BLOCK8 only suggests 10
        // by 10, and any other layout keeps the label's default sizing.
        if (layout == CardPanel.Layout.HORIZONTAL || layout == CardPanel.Layout.VERTICAL) {
            setMinimumSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setMaximumSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
            setHorizontalAlignment(JLabel.CENTER);
        } else if (layout == CardPanel.Layout.BLOCK8) {
            setPreferredSize(new Dimension(10, 10));
            setHorizontalAlignment(JLabel.CENTER);
        }
        setFont(getFont().deriveFont(9f));
        setForeground(Color.GRAY);
        // This runs last because the posted task reads lm, model, moduleData and useLineBreak,
        // which must already be assigned.
        update();
    }

    /**
     * Each call posts a fresh task that recomputes the text from whatever the module data holds at
     * that moment.
     */
    public void update() {
        TeraRequestProcessor.getDefault(lm).post(() -> {
           // The text stays a single space when the status is 0, the firmware name is null, no
           // substring matches, or no firmware record is obtained.
           String text = " ";
           if (moduleData.getStatus() != 0) {
               String name = moduleData.getFirmwareName();
               if (name != null) {
                   // Checked before CAT because every name containing LCAT also contains CAT.
                   if (name.contains(TypePanel.LCAT)) {
                       ModuleFirmwareData mfd = null;
                       try {
                           // The firmware record is only requested when the status is neither
                           // invalid nor on hold. A BusyException is swallowed, and in either case
                           // mfd stays null and the text stays a single space.
                           if (!moduleData.isStatusInvalid() && !moduleData.isStatusOnHold()) {
                               mfd = model.getFirmwareData().getMFirmware(moduleData.getId(), 9, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                           }
                       } catch (BusyException ex) {
                       }
                       // The sub-label comes from the name in the module firmware record, not from
                       // the main firmware name. BDG is tested before VOSC, and any other record
                       // name falls back to 1G with R1.
                       if (mfd != null && mfd.getName() != null) {
                           if (mfd.getName().contains(BDG)) {
                               // With useLineBreak false this yields "<html>CAT&nbsp;1G&nbsp;BDG".
                               // With it true it yields "<html>&nbsp;CAT<br>&nbsp;BDG&nbsp;",
                               // where BDG takes the second line in place of 1G.
                               text = useLineBreak
                                       ? createMultilineLabel(CAT, "BDG", "", true, true)
                                       : createLineLabel(CAT, "1G", BDG);
                           } else if (mfd.getName().contains(VOSC)) {
                               text = useLineBreak
                                       ? createMultilineLabel(CAT, "3G", "", false, true)
                                       : createLineLabel(CAT, "3G", "");
                           } else {
                               text = useLineBreak
                                       ? createMultilineLabel(CAT, "1G", "R1", true, false)
                                       : createLineLabel(CAT, "1G", "R1");
                           }
                       }
                   } else if (name.contains(CAT)) {
                       // Plain CAT names need no firmware record and are always shown as CAT with
                       // 1G.
                       text = useLineBreak
                               ? createMultilineLabel(CAT, "1G", "", false, true)
                               : createLineLabel(CAT, "1G", "");
                   } else if (name.contains(LWL) || name.contains(SFP)) {
                       // Names with LWL or SFP are all labelled SFP. The record name then chooses
                       // the second part, tested in the order BDG, VOS, then XOS or LOS.
                       ModuleFirmwareData mfd = null;
                       try {
                           if (!moduleData.isStatusInvalid() && !moduleData.isStatusOnHold()) {
                               mfd = model.getFirmwareData().getMFirmware(moduleData.getId(), 9, 0, TeraConstants.CpuType.DEFAULT, FirmwareData.CacheRule.PREFER_CACHE);
                           }
                       } catch (BusyException ex) {
                       }
                       if (mfd != null && mfd.getName() != null) {
                           if (mfd.getName().contains(BDG)) {
                               text = useLineBreak
                                       ? createMultilineLabel(SFP, BDG, "", true, true)
                                       : createLineLabel(SFP, "1G", BDG);
                           } else if (mfd.getName().contains(VOS)) {
                               if (useLineBreak) {
                                   // LSFP in the main firmware name adds the R1 suffix. For
                                   // example, the one-line text is "<html>SFP&nbsp;3G&nbsp;R1" for
                                   // an LSFP name, against "<html>SFP&nbsp;3G&nbsp;" for other SFP
                                   // names.
                                   text = name.contains(LSFP)
                                           ? createMultilineLabel(SFP, "3G", "R1", true, false)
                                           : createMultilineLabel(SFP, "3G", "", false, true);
                               } else {
                                   text = name.contains(LSFP)
                                           ? createLineLabel(SFP, "3G", "R1")
                                           : createLineLabel(SFP, "3G", "");
                               }
                           } else if (mfd.getName().contains(XOS) || mfd.getName().contains(LOS)) {
                               if (useLineBreak) {
                                   text = name.contains(LSFP)
                                           ? createMultilineLabel(SFP, "1G", "R1", true, false)
                                           : createMultilineLabel(SFP, "1G", "", false, true);
                               } else {
                                   text = name.contains(LSFP)
                                           ? createLineLabel(SFP, "1G", "R1")
                                           : createLineLabel(SFP, "1G", "");
                               }
                           } else {
                               // A record name matching none of the tests sets empty text. This
                               // differs from the single space kept when no record is available.
                               text = "";
                           }
                       }
           } else if (name.contains(TypePanel.UNI)) {
               text = "UNI";
           } else if (name.contains(TypePanel.COA)) {
               text = "COA";
           } else if (name.contains(TypePanel.GRD)) {
               text = "GRD";
           } else if (name.contains(TypePanel.IPG)) {
               text = "IP";
                        }
                   }
               }
            // Copied into an effectively final local so the inner Runnable can capture it.
            final String finalText = text;
            // Swing components are to be changed on the event dispatch thread, so setText is
            // queued there instead of running inside the posted task.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    setText(finalText);
                }
            });
        });
    }

    /**
     * Builds a one-line HTML tag. For example, ("CAT", "1G", "R1") gives
     * "<html>CAT&nbsp;1G&nbsp;R1". An empty suffix still leaves a trailing &nbsp;.
     */
    private String createLineLabel(final String moduleName, final String linkInterface, final String suffix) {
        return String.format("<html>%s&nbsp;%s&nbsp;%s", moduleName, linkInterface, suffix);
    }

    /**
     * Builds a two-line HTML tag, and each blank flag puts one &nbsp; in front of its line. For
     * example, ("SFP", "3G", "R1", true, false) gives "<html>&nbsp;SFP<br>3G&nbsp;R1".
     */
    private String createMultilineLabel(final String moduleName, final String linkInterface, final String suffix, final boolean topLineBlank, final boolean bottomLineBlank) {
        return String.format(
                "<html>%s%s<br>%s%s&nbsp;%s",
                topLineBlank ? "&nbsp;" : "", moduleName,
                bottomLineBlank ? "&nbsp;" : "", linkInterface, suffix);
    }
}

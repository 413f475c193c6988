/*
 * JLabel showing a short type tag for a module, chosen from substrings of its version name. In
 * horizontal alignment the tag is three plain letters in a fixed 28×25 box; otherwise HTML line
 * breaks stack the letters vertically. update recomputes the text from the current module data and
 * is called once by the constructor; callers call it again after the module changes. For optical
 * modules it asks the model's firmware data, cache first, whether the version marks an XV module.
 */
package de.welberen.draco.tera.common.matrix.ports;

import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.openide.util.Exceptions;

public class TypePanel extends JLabel {

  private static final int PANEL_WIDTH = 28;
  private static final int PANEL_HEIGHT = 25;
  private static final String CAT = "CAT";
  private static final String SFP = "SFP";
  private static final String XV = "XV";
  private static final String UNI = "UNI";
  private static final String COA = "COA";
  private static final String LWL = "LWL";
  private static final String GRD = "GRD";
  private final ModuleData moduleData;
  private final int alignment;
  private TeraSwitchDataModel model;

  public TypePanel(TeraSwitchDataModel model, ModuleData moduleData, int alignment) {
    this.model = model;
    this.moduleData = moduleData;
    this.alignment = alignment;

    // HORIZONTAL is the SwingConstants value inherited by JLabel; only that alignment gets a fixed
    // size and centred text, and any other value leaves sizing to the layout.
    if (this.alignment == HORIZONTAL) {
      setMinimumSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
      setMaximumSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
      setSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
      setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
      setHorizontalAlignment(SwingConstants.CENTER);
    }

    setForeground(Color.GRAY);

    update();
  }

  public void update() {
    // The single space stays when the status is 0, the name is null or no tag matches.
    String text = " ";

    if (this.moduleData.getStatus() != 0) {
      final String name = this.moduleData.getVersionName();
      if (name != null) {
        // Tags are tested in order, so a name containing both CAT and SFP shows CAT.
        if (name.contains(CAT)) {
          if (this.alignment == HORIZONTAL) {
            text = CAT;
          } else {
            text = "<html><b>C<br>A<br>T";
          }
        } else if (name.contains(LWL) || name.contains(SFP)) {
          String version = null;
          try {
            version = model.getFirmwareData().getMVersion(this.moduleData.getId(), (byte) 9, (byte) 0, FirmwareData.CacheRule.PREFER_CACHE);
          } catch (BusyException ex) {
            Exceptions.printStackTrace(ex);
          }

          if (version != null && version.contains(XV)) {
            if (this.alignment == HORIZONTAL) {
              text = XV;
            } else {
              text = "<html><b>X<br>V";
            }
          } else {
            if (alignment == HORIZONTAL) {
              text = SFP;
            } else {
              text = "<html><b>S<br>F<br>P";
            }
          }
        } else if (name.contains(UNI)) {
          if (this.alignment == HORIZONTAL) {
            text = UNI;
          } else {
            text = "<html><b>U<br>N<br>I";
          }
        } else if (name.contains(COA)) {
          if (this.alignment == HORIZONTAL) {
            text = COA;
          } else {
            text = "<html><b>C<br>O<br>A";
          }
        } else if (name.contains(GRD)) {
          if (this.alignment == HORIZONTAL) {
            text = GRD;
          } else {
            text = "<html><b>G<br>R<br>D";
          }
        }
      }
    }

    setText(text);
  }
}

/*
 * Renders the cells of both CPU/CON grids, with isCPU telling whether rows are CPUs or CONs. Each
 * call first lets the alternating-row superclass render. Then, in a finally block, it picks the
 * background from firmware status and access rights and the foreground from the value, and writes
 * the column number as bold text. paintComponent later adds a selection border when the cell just
 * rendered was selected.
 */
package de.welberen.draco.major.configurationtool.panels.status;

import de.welberen.draco.common.ui.table.SelectionBorderPainter;
import de.welberen.draco.common.ui.table.renderer.AlternatingRowTableCellRenderer;
import de.welberen.draco.major.datamodel.MajorSwitchDataModel;
import de.welberen.draco.major.datamodel.utils.Utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.SwingConstants;

final class CpuConStatusRenderer extends AlternatingRowTableCellRenderer {

  private final AbstractPortStatusPanel tableTaskPanePanel;
  private final CpuConType cpuConType;

  private final MajorSwitchDataModel switchDataModel;
  /**
   * Background for cells whose CPU or CON is inactive or has no access; numberColor is the text
   * colour for value 0 and for focused empty cells.
   */
  private final Color spaceColor;
  private final Color numberColor;
  private final boolean isCPU;
  /**
   * Kept from the latest render call, since one component paints every cell and paintComponent
   * needs the flag.
   */
  private boolean isSelected = false;

  //<editor-fold defaultstate="collapsed" desc=" constructor ">
  public CpuConStatusRenderer(final AbstractPortStatusPanel tableTaskPanePanel,
          final CpuConType cpuConType, 
          final Color emptyColor, final Color spaceColor, final Color numberColor, final boolean isCPU) {
    this.tableTaskPanePanel = tableTaskPanePanel;
    this.cpuConType = cpuConType;
    switchDataModel = tableTaskPanePanel.getSwitchDataModel();

    this.spaceColor = spaceColor;
    this.numberColor = numberColor;

    this.isCPU = isCPU;
    setHorizontalAlignment(SwingConstants.CENTER);
    setVerticalAlignment(SwingConstants.CENTER);
  }

  //</editor-fold>
  //<editor-fold defaultstate="collapsed" desc=" Overrides ">
  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (isSelected) {
      // Drawn after the normal painting so the border lies on top.
      SelectionBorderPainter.paintBorder(this, g, SelectionBorderPainter.Segment.STARTEND);
    }
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    try {
      this.isSelected = isSelected;
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    } finally {

      int idCPU;
      int idCON;
      // In a CPU table, row 4 and column 3 give CPU 4 and CON 2; in a CON table the roles swap.
      if (isCPU) {
        idCPU = row;
        idCON = column - 1;
      } else {
        idCPU = column - 1;
        idCON = row;
      }

      // Cells whose CPU or CON bit is not set in the firmware status, or that the type marks
      // NoAccess, get spaceColor on even rows and a brighter shade on odd rows.
      if (!Utilities.getCountBit(idCPU, switchDataModel.getFirmwareData().getFirmCpuStatus())
              || !Utilities.getCountBit(idCON, switchDataModel.getFirmwareData().getFirmConStatus())
              || CpuConType.EnabledState.NoAccess.equals(cpuConType.isCellEditable(tableTaskPanePanel, idCPU, idCON))) {
        setBackground((0 == row % 2) ? spaceColor : spaceColor.brighter());
      } else if ((switchDataModel.isIOCapable()) && (CpuConType.Status.equals(cpuConType)) && (0 == row % 2)) {
        // In Status tables on an IO-capable switch, even rows get a fixed light grey instead.
        setBackground(new Color(230, 230, 230));
      } else if (isSelected) {
        if ((0 == row % 2)) {
          setBackground(getBackgroundColor());
        } else {
          setBackground(getBackgroundColorAlternate());
        }
      }

      Color fgColor;
      if (null == value) {
        fgColor = null;
      } else {
        // Non-null values must be Integer or the cast throws; values above 3 get no colour, like
        // null.
        switch (Integer.class.cast(value)) {
          case 0:
            fgColor = numberColor;
            break;
          case 1:
            fgColor = JPanelStatusConPorts.COLOR_MON;
            break;
          case 2:
            fgColor = JPanelStatusConPorts.COLOR_KM;
            break;
          case 3:
            fgColor = JPanelStatusConPorts.COLOR_MON_KM;
            break;
          default:
            fgColor = null;
        }
      }

      if (null != fgColor) {
        // For column 7 this gives "<html><b>07</b>", the same number the column header shows.
        setText("<html><b>" + String.format("%02d", column) + "</b>");
        setEnabled(true);
        setForeground(fgColor);
      } else if (hasFocus || isSelected) {
        setText("<html><b>" + String.format("%02d", column) + "</b>");
        setForeground(numberColor);
      }

    }
  }

  //</editor-fold>
}

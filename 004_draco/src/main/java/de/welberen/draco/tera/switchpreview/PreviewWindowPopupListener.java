/*
 * Shows a shared video preview in a modeless dialog when a watched component is clicked. The
 * constructor builds one VideoPreviewPanel at 960 by 540 that lasts for the life of the listener.
 * Each click chooses which VideoServer the panel shows, then opens the dialog on the event thread
 * via invokeLater. The dialog is created on the first click and reused after that. setOwner
 * disposes it, so the next click rebuilds it for the new owner frame.
 */
package de.welberen.draco.tera.switchpreview;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class PreviewWindowPopupListener extends MouseAdapter {

  private BaseDialog dlg = null;
  private final VideoPreviewPanel previewPanel;
  private final VideoServer screenServer;
  private final VideoServer previewServer;
  private JFrame owner;
  public PreviewWindowPopupListener(LookupModifiable lm, VideoServer screenServer, VideoServer previewServer) {
    previewPanel = new VideoPreviewPanel(lm, "Preview Window", previewServer, true, false);
    previewPanel.setPreferredSize(new Dimension(960, 540));
    this.screenServer = screenServer;
    this.previewServer = previewServer;
  }

  public void setOwner(JFrame owner) {
    this.owner = owner;
    // The existing dialog belongs to the old owner, so it is dropped here and showPreview creates
    // a new one under the new owner.
    if (dlg != null) {
      dlg.dispose();
      dlg = null;
    }
  }

  
  @Override
  public void mouseClicked(final MouseEvent event) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (event.getSource() instanceof VideoPreviewPanel
                && !(event.getSource() instanceof LayoutableScreenPanel)) {
          // The instanceof exclusion keeps LayoutableScreenPanel sources out of this branch, so
          // the else-if below handles them.
          previewPanel.setServer(previewServer);
        } else if (event.getSource() instanceof LayoutableScreenPanel) {
          LayoutableScreenPanel screen = (LayoutableScreenPanel) event.getSource();
          final ExtenderData extenderData = screen.getExtenderData();
          if (extenderData != null) {
            previewPanel.setServer(previewServer);
          } else {
            previewPanel.setServer(screenServer);
          }
        }
        // Sources of any other type leave the server unchanged, so the panel keeps showing
        // whatever it showed last.
        showPreview();
      }
    });
  }

  private void showPreview() {
    if (dlg != null) {
      dlg.setVisible(true);
      // Reusing the dialog keeps the single preview panel in one window instead of building a new
      // dialog on each click.
      return;
    }
    dlg = BaseDialog.create(owner, Bundle.PreviewWindowPopupListener_Title(),
            Dialog.ModalityType.MODELESS,
            previewPanel);
    dlg.setVisible(true);
  }
}

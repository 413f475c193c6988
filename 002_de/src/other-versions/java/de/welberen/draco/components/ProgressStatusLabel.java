/*
 * Small label that shows an animated row of dots while work runs, then a success, partial-failure
 * or failure icon. startProgress spawns a thread that changes the text every 500 ms while a
 * running flag is set. Each result method first calls stopProgress, which clears the flag, waits
 * until that thread reports it has left its loop, and then clears the text.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.server.util.ServerUtilities;

import java.awt.Dimension;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.openide.util.ImageUtilities;

public class ProgressStatusLabel extends JLabel {

  private final AtomicBoolean isProgressRunning = new AtomicBoolean(false);
  private final AtomicBoolean hasProgressFinished = new AtomicBoolean(false);
  private final static ImageIcon SUCCESS_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/check.png", false); // NOI18N
  private final static ImageIcon PARTIALLYFAILED_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/yellow_cross.png", false); // NOI18N
  private final static ImageIcon FAILED_ICON = ImageUtilities.loadImageIcon("de/welberen/draco/common/ui/resources/delete_cross.png", false); // NOI18N

  public ProgressStatusLabel() {
    super();
    setPreferredSize(new Dimension(50, 20));
  }

  public void reset() {
    this.setIcon(null);
    this.setText("");
  }

  public void setSuccessful() {
    stopProgress();

    this.setIcon(SUCCESS_ICON);
  }

  public void setPartiallyFailed() {
    stopProgress();

    this.setIcon(PARTIALLYFAILED_ICON);
  }

  public void setFailed() {
    stopProgress();

    this.setIcon(FAILED_ICON);
  }

  public void startProgress() {
    isProgressRunning.getAndSet(true);
    // Reset here so that stopProgress waits for this new thread and not for one that finished
    // earlier.
    hasProgressFinished.getAndSet(false);

    setIcon(null);

    Thread th = new Thread(() -> {
      // Starts at index 1, so one dot appears first, then two, three and four dots, then empty,
      // and the cycle repeats.
      String[] progress = {"", ".", "..", "...", "...."};
      int i = 1;
      while (isProgressRunning.get()) {
        setText("<html><b>" + progress[i]);
        if (i == (progress.length - 1)) {
          i = 0;
        }
        else {
          i++;
        }

        ServerUtilities.sleep(500);
      }

      hasProgressFinished.getAndSet(true);
    });

    th.start();
  }

  public void stopProgress() {
    if (isProgressRunning.get()) {
      isProgressRunning.getAndSet(false);

      // Polls every 50 ms until the animation thread has left its loop, so its last setText cannot
      // land after the clearing below. The caller can be held for about half a second.
      while (!hasProgressFinished.get()) {
        ServerUtilities.sleep(50);
      }

      this.setText("");
    }
  }

}

/*
 * A label that animates a cycling dot sequence on a background thread while a task runs, then
 * shows a success or failure icon. startProgress sets the running flag and starts the thread.
 * stopProgress clears the flag and waits for the thread to set the finished flag before it clears
 * the text, so the icon is set only after the animation has ended.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.server.util.ServerUtilities;

import java.awt.Dimension;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.openide.util.ImageUtilities;

public class ProgressStatusLabel extends JLabel {
  private AtomicBoolean isProgressRunning = new AtomicBoolean(false);
  private AtomicBoolean hasProgressFinished = new AtomicBoolean(false);
  private static ImageIcon imgSuccess = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_accept.png", false);
  private static ImageIcon imgFailed = ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/icon_delete_cross.png", false);

  public ProgressStatusLabel() {
    super();
    setPreferredSize(new Dimension(50, 20));
  }

  public void setSuccessful() {
    stopProgress();
    setIcon(imgSuccess);
  }

  public void setFailed() {
    stopProgress();
    setIcon(imgFailed);
  }

  public void startProgress() {
    hasProgressFinished.set(false);
    isProgressRunning.getAndSet(true);
    setIcon(null);
    Thread th = new Thread(new Runnable() {
      @Override
      public void run() {
        final String[] progress = new String[]{"", ".", "..", "...", "...."};
        // Starting at 1 makes the first frame one dot; the order then runs 1, 2, 3, 4, 0, 1 and so
        // on.
        int i = 1;
        while (isProgressRunning.get()) {
          setText("<html><b>" + progress[i]);
          if (i == progress.length - 1) 
            i = 0;
          else 
            i++;
          ServerUtilities.sleep(500);
        }
        // Signals stopProgress that the loop has ended and will not set the text again.
        hasProgressFinished.getAndSet(true);
      }
    });
    th.start();
  }

  public void stopProgress() {
    // If nothing is running, this returns at once, so calling it without a prior start does not
    // wait.
    if (isProgressRunning.get()) {
      isProgressRunning.getAndSet(false);
      // Polls every 50 ms and may wait up to one 500 ms animation sleep before the thread notices
      // the cleared flag.
      while (!hasProgressFinished.get()) {
        ServerUtilities.sleep(50);
      }
      setText("");
    }
  }
}

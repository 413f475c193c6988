/*
 * Static helper that pauses the current thread, absorbing InterruptedException.
 */
package de.welberen.draco.common.server.util;

public final class ServerUtilities {

  private ServerUtilities() {
  }

  public static void sleep(long time) {
    try {
      Thread.sleep(time);
    } catch (InterruptedException ignore) {
    }
  }
}

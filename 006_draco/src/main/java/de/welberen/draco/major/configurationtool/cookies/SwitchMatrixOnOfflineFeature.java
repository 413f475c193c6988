/*
 * Declares only an online flag with a setter and a getter, and no other behavior.
 */
package de.welberen.draco.major.configurationtool.cookies;

public interface SwitchMatrixOnOfflineFeature {

    public void setOnline(boolean value);

    public boolean isOnline();
}

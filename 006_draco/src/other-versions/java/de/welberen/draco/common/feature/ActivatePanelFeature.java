/*
 * Declares a single operation that activates the panel chosen by tab name.
 */
package de.welberen.draco.common.feature;

public interface ActivatePanelFeature {
	public void setActivePanel(String tabname);
}

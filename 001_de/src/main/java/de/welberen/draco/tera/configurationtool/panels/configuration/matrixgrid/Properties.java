/*
 * Wizard descriptor keys for the entries to edit and the online flag; MatrixGridWizardPanel reads
 * both.
 */
package de.welberen.draco.tera.configurationtool.panels.configuration.matrixgrid;

public interface Properties {
  public static final String PROPERTY_VALID_DATA = "WizardPanel.data.valid";
  public static final String PROPERTY_ONLINE = "WizardPanel.online";
}

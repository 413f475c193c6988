/*
 * Lets an object carry a help ID string that can be read and set.
 */
package de.welberen.draco.common.feature;

public interface HelpFeature {
    public void setHelpID(final String helpID);
    public String getHelpID();
}

/*
 * An ArrayList of SessionData under its own type name, adding no behavior.
 */
package de.welberen.draco.conappgui.panels.overview;

import de.welberen.draco.conappgui.datamodel.SessionData;

import java.util.ArrayList;

public class ActiveSessionsList extends ArrayList<SessionData> {
}

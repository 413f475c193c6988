/*
 * Private constructor keeps OIDDATAFLAVOR the only instance; transfer handlers request dropped
 * oids under it.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import java.awt.datatransfer.DataFlavor;

public final class OidDataFlavor extends DataFlavor {
    public static final OidDataFlavor OIDDATAFLAVOR = new OidDataFlavor();
    
    private OidDataFlavor() {
        super(Integer.class, "Integer");
    }

}

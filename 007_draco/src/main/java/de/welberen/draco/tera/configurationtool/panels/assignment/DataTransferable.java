/*
 * Carries an array of object ids through a Swing transfer, such as drag and drop, under the single
 * OidDataFlavor.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class DataTransferable implements Transferable {

    /**
     * The caller's array is stored as it is, so the caller's later changes to it show in the
     * transferred data.
     */
    private int[] oids;

    public DataTransferable(int[] oids) {
        this.oids = oids;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{OidDataFlavor.OIDDATAFLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Flavors match by MIME type string, not by DataFlavor.equals.
        for (DataFlavor df : getTransferDataFlavors()) {
            if (df.getMimeType().equals(flavor.getMimeType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // The same array is returned whatever flavor is asked for.
        return oids;
    }
}

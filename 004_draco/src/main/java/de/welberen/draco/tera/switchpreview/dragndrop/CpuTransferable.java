/*
 * Carries one CPU id through drag and drop and offers CPU_DATA_FLAVOR as its only flavor.
 */
package de.welberen.draco.tera.switchpreview.dragndrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class CpuTransferable implements Transferable {

    private final int deviceId;

    public CpuTransferable(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // A new one-element array is built on each call, so callers can't alter a shared one.
        DataFlavor[] flavors = new DataFlavor[1];
        flavors[0] = CpuDataFlavor.CPU_DATA_FLAVOR;
        return flavors;
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Any CpuDataFlavor instance counts as supported; other flavors give false.
        return (flavor instanceof CpuDataFlavor ? true : false);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // The flavor argument is not consulted, and the id comes back boxed as an Integer.
        return deviceId;
    }

}

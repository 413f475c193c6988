/*
 * Base transferable that offers one CSV payload under five flavors: the string flavor, plus the
 * given MIME type and text/csv each in their default stream form and as java.lang.String.
 * getTransferData checks that the flavor is offered and then delegates to getCsvData.
 */
package de.welberen.draco.common.ui.table.transferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

abstract class CsvTransferable implements Transferable {

    public static final String MIME_TYPE_TEXT_CSV = "text/csv";
    private final String mimeType;

    CsvTransferable(final String mimeType) {
        this.mimeType = mimeType;
    }

    protected final String getMimeType() {
        return this.mimeType;
    }

    @Override
    public Object getTransferData(final DataFlavor flavor)
            throws UnsupportedFlavorException, IOException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return getCsvData(flavor);
    }

    protected abstract Object getCsvData(final DataFlavor flavor);

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // Flavors built without a class parameter use InputStream as their representation class,
        // so each MIME type is offered both as a stream and as a String.
        return new DataFlavor[]{
            DataFlavor.stringFlavor,
            new DataFlavor(mimeType, null),
            new DataFlavor(mimeType + "; class=java.lang.String", null),
            new DataFlavor(MIME_TYPE_TEXT_CSV, null),
            new DataFlavor(MIME_TYPE_TEXT_CSV + "; class=java.lang.String", null)
        };
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        for (DataFlavor df : getTransferDataFlavors()) {
            // Compares full MIME strings including parameters, so flavors that differ only in
            // representation class count as distinct.
            if (df.getMimeType().equals(flavor.getMimeType())) {
                return true;
            }
        }
        return false;
    }

}

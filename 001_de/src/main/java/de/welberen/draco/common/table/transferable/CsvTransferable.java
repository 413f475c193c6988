/*
 * Base for CSV transferables: offers plain text, the caller's MIME type and text/csv as flavors,
 * and returns subclass-built data only for a flavor whose MIME type matches one of them.
 */
package de.welberen.draco.common.table.transferable;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

abstract class CsvTransferable implements Transferable {

    public static final String MIME_TYPE_TEXT_CSV = "text/csv";

    private final String mimeType;

    public CsvTransferable(final String mimeType) {
        this.mimeType = mimeType;
    }

    protected final String getMimeType() {
        return mimeType;
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        if (isDataFlavorSupported(flavor)) {
            return getCsvData(flavor);
        } else {
            throw new UnsupportedFlavorException(flavor);
        }
    }

    protected abstract Object getCsvData(DataFlavor flavor);

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        // Flavors without a class parameter use java.io.InputStream as representation class, those
        // with class=java.lang.String deliver a String; getCsvData must return the kind the flavor
        // asks for.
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

        // Compares full MIME type strings, parameters included, so a flavor only counts when type
        // and representation class both agree.
        for (final DataFlavor df : getTransferDataFlavors()) {
            if (df.getMimeType().equals(flavor.getMimeType())) {
                return true;
            }
        }

        return false;
    }
}

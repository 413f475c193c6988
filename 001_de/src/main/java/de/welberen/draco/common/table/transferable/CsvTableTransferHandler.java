/*
 * Gives a JTable copy and paste of CSV text tagged with a caller-chosen MIME type. install stores
 * a TableTransferHelper as a client property of the table, sets this handler and registers the
 * standard copy and paste actions. Copying builds a TypedTableCsvTransferable from the table;
 * pasting looks for a flavor whose data starts with the line "# Flavor=" plus the same MIME type,
 * parses it into a header and rows with CSVReader and hands these to the helper's importData. The
 * helper is looked up from the client property on each call, so install must run before any
 * transfer.
 */
package de.welberen.draco.common.table.transferable;

import de.welberen.draco.common.io.StringInputStream;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import net.sf.csv4j.CSVReader;
import net.sf.csv4j.ParseException;

import org.openide.util.Exceptions;
import org.openide.util.Parameters;

/**
 * to add support for copy and paste of tables simply add this handler to the
 * table
 * <pre>
 * CsvTableTransferHandler.install(table, "your context specific mime type", new TableTransferHelper() {
 * ...
 * });
 * </pre>
 * At the moment there is no distinction between Copy and Cut.
 */
public final class CsvTableTransferHandler extends TransferHandler {

    /* package */ final static Logger LOG = Logger.getLogger(CsvTableTransferHandler.class.getName());

    /**
     * Marks data produced by this handler; pasted data is accepted only when its first line names
     * this type, whatever flavor carries it.
     */
    private final String mimeType;

    private CsvTableTransferHandler(final String mimeType) {
        // A null property name means no bean property is transferred; copy and paste go only
        // through createTransferable and importData.
        super(null);
        Parameters.notNull("mimeType", mimeType);
        this.mimeType = mimeType;
    }

    public static void install(final JTable table, final String mimeType, final TableTransferHelper tableTransferHelper) {
        // Keyed by the interface class, which is how createTransferable, canImport and importData
        // find the helper again.
        table.putClientProperty(TableTransferHelper.class, tableTransferHelper);

        table.putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.TRUE);

        table.setTransferHandler(new CsvTableTransferHandler(mimeType));
        // Maps the standard copy and paste action names to TransferHandler's shared actions, which
        // delegate to the table's transfer handler.
        table.getActionMap().put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        table.getActionMap().put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
    }

    @Override
    protected Transferable createTransferable(final JComponent jc) {
        if (jc instanceof JTable) {
            final Object trgValue = jc.getClientProperty(TableTransferHelper.class);
            if (trgValue instanceof TableTransferHelper) {
                // When the helper reports that no rows can be taken and configure also declines,
                // null is returned and nothing is copied; a table without a helper is still
                // copied.
                final boolean noRows = !TableTransferHelper.class.cast(trgValue).canGetRows(JTable.class.cast(jc));
                // configure is only asked when no rows can be taken
                if (noRows && !TableTransferHelper.class.cast(trgValue).configure(JTable.class.cast(jc))) {
                    return null;
                }
            }

            return new TypedTableCsvTransferable((JTable) jc, mimeType);
        }

        // Components other than tables yield no transferable.
        return null;
    }

    @Override
    public boolean canImport(final TransferHandler.TransferSupport support) {
        // getReader fetches and checks the transfer data, so each canImport call reads the offered
        // contents.
        return (support.getComponent() instanceof JTable)
                && (JTable.class.cast(support.getComponent()).getClientProperty(TableTransferHelper.class) instanceof TableTransferHelper)
                && (null != getReader(support, mimeType));
    }

    @Override
    public boolean importData(final TransferHandler.TransferSupport support) {
        if (!canImport(support)) {
            cancelDnD(support);
            return false;
        }

        // A new reader is built because the one made while checking canImport was not kept.
        CSVReader csvReader = getReader(support, mimeType);
        List<List<String>> lists = new ArrayList<List<String>>();
        List<String> header = null;
        try {
            // The first record read becomes the header whose names select the model columns for
            // every row.
            header = csvReader.readLine();
            boolean proceed = true;
            do {
                final List<String> fields = csvReader.readLine();
                // An empty field list ends reading; each non-empty record is copied into a new
                // list before being stored.
                if (fields.isEmpty()) {
                    proceed = false;
                } else {
                    lists.add(new ArrayList<String>(fields));
                }
            } while (proceed);
        } catch (IOException | ParseException ex) {
            // Read or parse errors abort the paste without calling the helper.
            LOG.log(Level.SEVERE, null, ex);
            cancelDnD(support);
            return false;
        } finally {
            if (null != csvReader) {
                try {
                    csvReader.close();
                } catch (IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
        }

        final JTable table = JTable.class.cast(support.getComponent());
        final TableTransferHelper transferImporter = TableTransferHelper.class.cast(table.getClientProperty(TableTransferHelper.class));
        // The drag state is reset before delegating, so it happens whether or not the helper
        // applies the rows.
        cancelDnD(support);
        return transferImporter.importData(table, header, lists);
    }

    @Override
    public int getSourceActions(final JComponent c) {
        // Only copying is offered as a source action, so exported rows are never removed from the
        // table.
        return COPY;
    }

    /**
     * Tries flavors in a fixed order: the handler's own MIME type with CSVReader's defaults, then
     * text/csv with ';' as separator, then plain text with tab as separator, both with '#' as
     * comment character. Each branch checks the data against this handler's MIME type, so CSV or
     * text lacking the flavor line is refused.
     */
    private static CSVReader getReader(final TransferHandler.TransferSupport support, final String mimeType) {
        final Transferable transferable = support.getTransferable();
        final Map<String, Map<Class, DataFlavor>> supportedFlavors = getSupportedFlavors(support);

        InputStream inputStream = getInputStream(transferable, mimeType, supportedFlavors.get(mimeType));
        if (null != inputStream) {
            return new CSVReader(new InputStreamReader(inputStream));
        }

        inputStream = getInputStream(transferable, mimeType, supportedFlavors.get("text/csv"));
        if (null != inputStream) {
            return new CSVReader(new InputStreamReader(inputStream), ';', '#');
        }

        inputStream = getInputStream(transferable, mimeType, supportedFlavors.get(DataFlavor.stringFlavor.getPrimaryType() + "/" + DataFlavor.stringFlavor.getSubType()));
        if (null != inputStream) {
            return new CSVReader(new InputStreamReader(inputStream), '\t', '#');
        }

        return null;
    }

    /**
     * For one MIME type, tries the InputStream representation first and then the String one;
     * canParse reads and closes the data to look at its first line, so on success the transfer
     * data is fetched a second time for the returned stream.
     */
    private static InputStream getInputStream(final Transferable transferable, final String mimeType, final Map<Class, DataFlavor> flavorMap) {
        if (null == transferable || null == mimeType || null == flavorMap || flavorMap.isEmpty()) {
            return null;
        }

        // 1st try parsing InputStream
        final DataFlavor flavorInputStream = flavorMap.get(InputStream.class);
        final Object dataInputStream = getTransferData(transferable, flavorInputStream);
        if ((dataInputStream instanceof InputStream) && canParse(new InputStreamReader(InputStream.class.cast(dataInputStream)), mimeType)) {
            return InputStream.class.cast(getTransferData(transferable, flavorInputStream));
        }

        // 2nd try parsing String
        final DataFlavor flavorString = flavorMap.get(String.class);
        final Object dataString = getTransferData(transferable, flavorString);
        if ((dataString instanceof String) && canParse(new InputStreamReader(new StringInputStream(String.class.cast(dataString))), mimeType)) {
            return new StringInputStream(String.class.cast(getTransferData(transferable, flavorString)));
        }

        return null;
    }

    /**
     * A null transferable or flavor gives null; unsupported flavors and I/O failures are logged
     * and also give null, so callers only test the result.
     */
    private static Object getTransferData(final Transferable transferable, final DataFlavor dataFlavor) {
        try {
            return ((null != transferable) && (null != dataFlavor)) ? transferable.getTransferData(dataFlavor) : null;
        } catch (UnsupportedFlavorException | IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }

        return null;
    }

    /**
     * Reads only the first line and compares it, trimmed, with "# Flavor=" plus the type; e.g. for
     * text/x-table the line must read "# Flavor=text/x-table". Closing the BufferedReader also
     * closes the reader passed in.
     */
    private static boolean canParse(final Reader reader, final String mimeType) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(reader);
            final String line = br.readLine();
            final String expect = "# Flavor=" + mimeType;
            return (null != line) && expect.equals(line.trim());
        } catch (IOException ioe) {
            Exceptions.printStackTrace(ioe);
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    LOG.log(Level.WARNING, null, ioe);
                }
            }
        }

        return false;
    }

    /**
     * Groups the offered flavors by primary/sub type and then by representation class, e.g.
     * "text/csv" to {String: flavor, InputStream: flavor}; a later flavor with the same type and
     * class replaces an earlier one.
     */
    private static Map<String, Map<Class, DataFlavor>> getSupportedFlavors(final TransferHandler.TransferSupport support) {
        if (!(support.getComponent() instanceof JTable)) {
            return Collections.emptyMap();
        }

        final Map<String, Map<Class, DataFlavor>> dataFlavorMap = new HashMap<String, Map<Class, DataFlavor>>();
        for (DataFlavor dataFlavor : support.getDataFlavors()) {
            final String mt = dataFlavor.getPrimaryType() + "/" + dataFlavor.getSubType();
            Map<Class, DataFlavor> map = dataFlavorMap.get(mt);

            if (null == map) {
                map = new HashMap<Class, DataFlavor>();
                dataFlavorMap.put(mt, map);
            }

            map.put(dataFlavor.getRepresentationClass(), dataFlavor);
        }

        return dataFlavorMap;
    }

    /**
     * Called on every exit of importData, so it runs for rejected, failed and successful pastes.
     */
    protected void cancelDnD(final TransferHandler.TransferSupport support) {
        // resets the drag and drop state of the support via reflection;
        // any problem is ignored
        try {
            final Method m = support.getClass().getDeclaredMethod("setDNDVariables", Component.class, DropTargetEvent.class);
            m.setAccessible(true);
            m.invoke(support, null, null);
        } catch (Exception e) {
            // ignored
        }
    }

}

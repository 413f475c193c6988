/*
 * Swing transfer handler that copies a JTable selection as CSV and pastes CSV into it. install
 * stores a TableTransferHelper as a client property, and the copy, canImport and paste paths all
 * look the helper up from there. On paste it tries reader sources in order: the handler's own MIME
 * type, then text/csv, then the plain string flavor, with the reader's default delimiter, ';' and
 * a tab respectively. Data is accepted only when its first line is "# Flavor=" followed by this
 * handler's MIME type. The first parsed line becomes the header and the rest become rows handed to
 * the helper's importData. Only copy is offered as a source action.
 */
package de.welberen.draco.common.ui.table.transferable;

import de.welberen.draco.common.table.transferable.TableTransferHelper;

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

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import net.sf.csv4j.CSVReader;
import net.sf.csv4j.ParseException;

import org.openide.util.Parameters;

public final class CsvTableTransferHandler extends TransferHandler {

    static final System.Logger LOG = System.getLogger(CsvTableTransferHandler.class.getName());

    private final String mimeType;

    private CsvTableTransferHandler(final String mimeType) {
        // No property name is given, so the superclass's property-based transfer is not used and
        // the overrides below do all the work.
        super(null);
        Parameters.notNull("mimeType", mimeType);
        this.mimeType = mimeType;
    }

    public static void install(final JTable table, final String mimeType, final TableTransferHelper tableTransferHelper) {
        table.putClientProperty(TableTransferHelper.class, tableTransferHelper);
        table.putClientProperty("CutCopyPasteFocusFeature.enabled", Boolean.TRUE);
        table.setTransferHandler(new CsvTableTransferHandler(mimeType));
        // Puts TransferHandler's shared copy and paste actions into the table's action map under
        // their own names. When invoked, they call this handler's export and import.
        table.getActionMap().put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        table.getActionMap().put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
    }

    @Override
    protected Transferable createTransferable(final JComponent jc) {
        if (jc instanceof JTable) {
            final Object trgValue = jc.getClientProperty(TableTransferHelper.class);
            if (trgValue instanceof TableTransferHelper) {
                // A helper that cannot provide rows gets one chance to configure itself. If that
                // fails, null is returned and nothing is copied.
                if (!TableTransferHelper.class.cast(trgValue).canGetRows(JTable.class.cast(jc))) {
                    if (!TableTransferHelper.class.cast(trgValue).configure(JTable.class.cast(jc))) {
                        return null;
                    }
                }
            }
            return new TypedTableCsvTransferable(JTable.class.cast(jc), mimeType);
        }
        return null;
    }

    @Override
    public boolean canImport(final TransferSupport support) {
        // getReader fetches and inspects the transfer data, so every canImport call reads from the
        // transferable.
        return (support.getComponent() instanceof JTable
                && JTable.class.cast(support.getComponent()).getClientProperty(TableTransferHelper.class) instanceof TableTransferHelper
                && null != getReader(support, mimeType));
    }

    @Override
    public boolean importData(final TransferSupport support) {
        if (!canImport(support)) {
            cancelDnD(support);
            return false;
        }
        // A new reader is built, because the one created inside canImport is discarded.
        final CSVReader csvReader = getReader(support, mimeType);
        final List<List<String>> lists = new ArrayList<>();
        List<String> header = null;
        TableTransferHelper transferImporter;
        try {
            // The first line the reader returns is used as the header row.
            header = csvReader.readLine();
            
            boolean proceed = true;
            do {
                final List<String> fields = csvReader.readLine();
                // Reading stops at the first line that yields no fields. Any lines after it are
                // not imported.
                if (fields.isEmpty()) {
                    proceed = false;
                }
                else {
                    lists.add(new ArrayList<>(fields));
                }
            } while (proceed);
        }
        catch (IOException | ParseException ex) {
            // On a read or parse failure nothing is written to the table, and the drag state is
            // still reset.
            LOG.log(System.Logger.Level.ERROR, "", ex);
            cancelDnD(support);
            return false;
        }
        finally {
            if (null != csvReader) {
                try {
                    csvReader.close();
                }
                catch (IOException ioe) {
                    LOG.log(System.Logger.Level.WARNING, "", ioe);
                }
            }
        }
        final JTable table = JTable.class.cast(support.getComponent());
        transferImporter = TableTransferHelper.class.cast(table.getClientProperty(TableTransferHelper.class));
        // The drag state is reset before the helper writes, so the outcome of importData does not
        // depend on it.
        cancelDnD(support);
        return transferImporter.importData(table, header, lists);
    }


    @Override
    public int getSourceActions(final JComponent c) {
        // Only COPY is offered, so dragging or cutting never removes rows from the source table.
        return TransferHandler.COPY;
    }

    private static CSVReader getReader(final TransferSupport support, final String mimeType) {
        final Transferable transferable = support.getTransferable();
        final Map<String, Map<Class, DataFlavor>> supportedFlavors = getSupportedFlavors(support);
        // try InputStream based transfer
        InputStream inputStream = getInputStream(transferable, mimeType, supportedFlavors.get(mimeType));
        if (null != inputStream) {
            // Used for data copied from a table with the same handler MIME type, which
            // TypedTableCsvTransferable writes with the CSV exporter's default delimiter.
            return new CSVReader(new InputStreamReader(inputStream));
        }
        // try text/csv InputStream based transfer
        inputStream = getInputStream(transferable, mimeType, supportedFlavors.get(CsvTransferable.MIME_TYPE_TEXT_CSV));
        if (null != inputStream) {
            return new CSVReader(new InputStreamReader(inputStream), ';', '#');
        }
        // try standard text string flavor based transfer
        inputStream = getInputStream(transferable, mimeType, supportedFlavors.get(DataFlavor.stringFlavor.getPrimaryType() + "/" + DataFlavor.stringFlavor.getSubType()));
        if (null != inputStream) {
            return new CSVReader(new InputStreamReader(inputStream), '\t', '#');
        }
        return null;
    }

    /**
     * Within one MIME type, an InputStream representation is tried before a String one. Null is
     * returned when neither exists or neither carries the marker line.
     */
    private static InputStream getInputStream(final Transferable transferable, final String mimeType, final Map<Class, DataFlavor> supportedFlavors) {
        if (null == transferable || null == mimeType || null == supportedFlavors || supportedFlavors.isEmpty()) {
            return null;
        }

        DataFlavor flavor = supportedFlavors.get(InputStream.class);
        final Object dataInputStream = getTransferData(transferable, flavor);
            if (dataInputStream instanceof InputStream && canParse(new InputStreamReader(InputStream.class.cast(dataInputStream)), mimeType)) {
            // The data is fetched a second time because canParse has already consumed and closed
            // the first stream.
            return InputStream.class.cast(getTransferData(transferable, flavor));
        }
        flavor = supportedFlavors.get(String.class);
        final Object dataString = getTransferData(transferable, flavor);

        if (dataString instanceof String && canParse(new InputStreamReader(new StringInputStream(String.class.cast(dataString))), mimeType)) {
            return new StringInputStream(String.class.cast(getTransferData(transferable, flavor)));
        }
        return null;
    }

    /**
     * Returns null when the flavor is missing or the transfer fails. Failures are logged at error
     * level.
     */
    private static Object getTransferData(final Transferable transferable, final DataFlavor dataFlavor) {
        try {
            return null != transferable && null != dataFlavor ? transferable.getTransferData(dataFlavor) : null;
        }
        catch (UnsupportedFlavorException | IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            return null;
        }
    }

    /**
     * Example: for MIME type M, the first line trimmed must equal "# Flavor=M". A blank input
     * gives a null line and returns false. Closing the buffered reader also closes the stream it
     * wraps.
     */
    private static boolean canParse(final Reader reader, final String mimeType) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(reader);
            final String line = br.readLine();
            final String expect = "# Flavor=" + mimeType;
            return null != line && expect.equals(line.trim());
        }
        catch (IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
            return false;
        }
        finally {
            if (null != br) {
                try {
                    br.close();
                }
                catch (IOException ioe) {
                    LOG.log(System.Logger.Level.WARNING, "", ioe);
                }
            }
        }
    }

    /**
     * Groups the offered flavors by "primary/sub" type, which ignores parameters such as class.
     * Within each group they are keyed by representation class, and a later flavor with the same
     * type and class replaces an earlier one.
     */
    private static Map<String, Map<Class, DataFlavor>> getSupportedFlavors(final TransferSupport support) {
        if (!(support.getComponent() instanceof JTable)) {
            return Collections.emptyMap();
        }
        final Map<String, Map<Class, DataFlavor>> dataFlavorMap = new HashMap<>();
        for (DataFlavor dataFlavor : support.getDataFlavors()) {
            final String mt = dataFlavor.getPrimaryType() + "/" + dataFlavor.getSubType();
            Map<Class, DataFlavor> map = dataFlavorMap.get(mt);
            if (null == map) {
                map = new HashMap<>();
                dataFlavorMap.put(mt, map);
            }
            map.put(dataFlavor.getRepresentationClass(), dataFlavor);
        }
        return dataFlavorMap;
    }

    protected void cancelDnD(final TransferSupport support) {
        // reset the drag and drop state of the transfer support via reflection
        try {
            // Reaches a non-public method of the Swing support object by reflection. Any failure,
            // including a missing method, is swallowed, so the reset is then simply skipped.
            Method m = support.getClass().getDeclaredMethod("setDNDVariables", Component.class, DropTargetEvent.class);
            m.setAccessible(true);
            m.invoke(support, (Component) null, (DropTargetEvent) null);
        } catch (Exception e) {
            // ignored, the reset is optional
        }

    }

}

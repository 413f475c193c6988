package de.welberen.draco.components.listener;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Drop target for file drags: only copy or move is offered, and file names come either from a
 * java.io.File list or from a text/uri-list read through a Reader. Subclasses decide per name
 * through validate and loader.
 */
public abstract class DragAndDropManager extends DropTargetAdapter {
    private enum Flavor {

        WINDOWS, LINUX, UNKNOWN
    };

    /**
     * Erkennt welches Object Gezogen wird und
     * verwirft den Drag, wenn eine der Dateien nicht passt.
     *
     * @param ev drag event
     */
    @Override
    public void dragEnter(final DropTargetDragEvent ev) {
        try {
            // The source must allow copy or move; a drag offering only other actions, such as
            // link, is rejected at once.
            if ((ev.getSourceActions() & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0) {
                ev.rejectDrag();
            } else {
                ev.acceptDrag(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);
                final Transferable trans = ev.getTransferable();
                DataFlavor[] flavors = trans.getTransferDataFlavors();
                // Some sources report no flavors through the Transferable, so the event's own
                // flavor list is used instead.
                flavors = flavors.length == 0 ? ev.getCurrentDataFlavors() : flavors;
                final DataFlavor flavor = identifyFlavor(flavors);

                final Flavor flavorType = getFlavorType(flavor);

                if (flavorType == Flavor.LINUX || flavorType == Flavor.WINDOWS) {

                    final List<String> fileNames = getFileNames(flavorType, trans, flavor);
                    // The drag is rejected if any entry is null or if validate returns true for
                    // any name; the earlier acceptDrag only holds when every name passes.
                    for (String fileName : fileNames) {
                        if (fileName != null) {
                            if (validate(fileName)) {
                                ev.rejectDrag();
                            }
                        } else {
                            ev.rejectDrag();
                        }
                    }
                } else {
                    ev.rejectDrag();
                }
            }
        } catch (final UnsupportedFlavorException ex) {
            ev.rejectDrag();
        } catch (final IOException ex) {
            ev.rejectDrag();
        } catch (final ClassNotFoundException ex) {
            ev.rejectDrag();
        } catch (ArrayIndexOutOfBoundsException ex) {
            ev.rejectDrag();
        }
    }

    /**
     * Erkennt welches Object Gezogen wird und
     * läd darauf hin alle Dateien.
     *
     * @param ev Drop event
     */
    @Override
    public void drop(final DropTargetDropEvent ev) {

        try {
            if ((ev.getSourceActions() & (DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE)) == 0) {
                ev.rejectDrop();
            } else {

                // The drop is accepted before the Transferable is read, as the AWT drop protocol
                // expects.
                ev.acceptDrop(DnDConstants.ACTION_COPY | DnDConstants.ACTION_MOVE);
                final Transferable trans = ev.getTransferable();
                DataFlavor[] flavors = trans.getTransferDataFlavors();
                flavors = flavors.length == 0 ? ev.getCurrentDataFlavors() : flavors;
                final DataFlavor flavor = identifyFlavor(flavors);
                final Flavor flavorType = getFlavorType(flavor);
                if (flavorType == Flavor.LINUX || flavorType == Flavor.WINDOWS) {
                    // Completion is signalled once, as successful if the loader reports any name
                    // as loaded. An empty list, for example a uri-list whose first line is blank
                    // or "Unsupported type", therefore fails the drop. |= does not short-circuit,
                    // so the loader runs for every name.
                    boolean loaded = false;
                    for (String fileName : getFileNames(flavorType, trans, flavor)) {
                        loaded |= loader(fileName);
                    }
                    ev.dropComplete(loaded);
                } else {
                    ev.dropComplete(false);
                }
            }
        } catch (final UnsupportedFlavorException | IOException | ClassNotFoundException | ArrayIndexOutOfBoundsException e) {
            ev.dropComplete(false);
        }
    }

    /**
     * Returning true rejects the drag for this name.
     */
    public abstract boolean validate(String typeOfFile);

    /**
     * Returning true marks the drop as completed successfully.
     */
    public abstract boolean loader(String typeOfFile);

    /**
     * Liest die Liste der Dateinamen aus dem Transferable.
     */
    @SuppressWarnings("unchecked")
    private List<String> getFileNames(Flavor type, final Transferable trans, final DataFlavor ddf) throws UnsupportedFlavorException, IOException {
        final List<String> fileNames = new ArrayList<String>();
        if (type == Flavor.LINUX) {
            // Only the first non-comment line of the uri-list is used, so this flavor yields at
            // most one file per drop.
            final BufferedReader read = new BufferedReader(ddf.getReaderForText(trans));
            String line = read.readLine();
            while (line != null && line.startsWith("#")) {
                line = read.readLine();
            }
            if (line != null) {
                if (!line.isEmpty() && !line.equals("Unsupported type")) {
                    String fileName = line;
                    if (line.startsWith("file://")) {
                        fileName = line.substring(7);
                    }
                    fileName = decodePath(fileName);
                    if (fileName.startsWith("localhost")) {
                        fileName = fileName.substring(9);
                    }
                    fileNames.add(fileName);
                }
            }
            read.close();
        } else if (type == Flavor.WINDOWS) {
            // javaFileListFlavor delivers a List of File, which makes this unchecked cast hold.
            final List<File> list = (List<File>) trans.getTransferData(ddf);
            for (File file : list) {
                fileNames.add(file.getPath());
            }
        }
        return fileNames;
    }

    private static String decodePath(final String path) throws IOException {
        try {
            return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Identifiziert den Typ von Daten in Transferable.
     *
     */
    private DataFlavor identifyFlavor(final DataFlavor[] flavors) {
        // javaFileListFlavor is not a text flavor, so it can only be chosen through the fallback
        // to the first entry.
        DataFlavor df = DataFlavor.selectBestTextFlavor(flavors);
        if (df == null) {
            // if we are here - there's something gone wrong (= we got nothing to handle)
            // anyway - try to pick the first one
            df = flavors[0];
        }
        return df;
    }

    /**
     * Ermittelt, ob der Flavor eine Linux-URI-Liste oder eine Windows-Dateiliste ist.
     *
     */
    private Flavor getFlavorType(final DataFlavor flavor) throws ClassNotFoundException {
        // DataFlavor.equals compares MIME type and representation class, so a uri-list offered as
        // anything other than a Reader counts as UNKNOWN.
        final DataFlavor linux = new DataFlavor("text/uri-list;class=java.io.Reader");
        final DataFlavor windows = DataFlavor.javaFileListFlavor;
        if (flavor.equals(linux)) {
            return Flavor.LINUX;
        } else if (flavor.equals(windows)) {
            return Flavor.WINDOWS;
        } else {
            return Flavor.UNKNOWN;
        }
    }
}

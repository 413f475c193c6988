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
 * Drop target that accepts copy or move drags of files. Files arrive either as a java file list or
 * as a text/uri-list read through a Reader. Subclasses decide through validate and loader what
 * happens to each path.
 */
public abstract class DragAndDropManager extends DropTargetAdapter {

    /**
     * Defines the flavor or rather to which OS this Flavor belongs to.
     */
    private enum Flavor {
        WINDOWS, LINUX, UNKNOWN
    }

    @Override
    public void dragEnter(DropTargetDragEvent ev) {
        try {
            // A source has to offer copy or move. Link-only drags are rejected here.
            if ((ev.getSourceActions() & DnDConstants.ACTION_COPY_OR_MOVE) == 0) {
                //check if action matches the predefined ones (Copy or Move) otherwise reject the drag.
                ev.rejectDrag();
            } else {
                //accept the drag and get the transferable and data flavors to identify how to retieve the data.
                ev.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
                Transferable trans = ev.getTransferable();
                DataFlavor[] flavors = trans.getTransferDataFlavors();
                //if the transferable offers no flavors use the DataFlavors stored in the drag event.
                flavors = flavors.length == 0 ? ev.getCurrentDataFlavors() : flavors;
                //identify the main flavor type.
                DataFlavor flavor = identifyFlavor(flavors);
                Flavor flavorType = getFlavorType(flavor);
                // UNKNOWN means neither the file-list flavor nor the uri-list Reader flavor was
                // picked, so no file names can be read.
                if (flavorType != Flavor.LINUX && flavorType != Flavor.WINDOWS) {
                    //check for if the Flavor is Linux/WINDOWS otherwise reject the drag.
                    ev.rejectDrag();
                } else {
                    //get the data and add to the custom list
                    List<String> fileNames = getFileNames(flavorType, trans, flavor);
                    //validate the dragged in files.
                    for (String fileName : fileNames) {
                        if (fileName != null) {
                            // Every name is checked, even after an earlier rejection. A name for
                            // which validate returns true rejects the drag.
                            if (validate(fileName)) {
                                ev.rejectDrag();
                            }
                        } else {
                            ev.rejectDrag();
                        }
                    }
                }
            }
        } catch (UnsupportedFlavorException ex) {
            ev.rejectDrag();
        } catch (IOException ex) {
            ev.rejectDrag();
        } catch (ClassNotFoundException ex) {
            ev.rejectDrag();
        } catch (ArrayIndexOutOfBoundsException ex) {
            ev.rejectDrag();
        }
    }

    @Override
    public void drop(DropTargetDropEvent ev) {
        try {
            //check if action matches the predefined ones (Copy or Move) otherwise reject the drop.
            if ((ev.getSourceActions() & DnDConstants.ACTION_COPY_OR_MOVE) == 0) {
                ev.rejectDrop();
            } else {
                //accept the drop and get the transferable and data flavors to identify how to retieve the data.
                ev.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                Transferable trans = ev.getTransferable();
                DataFlavor[] flavors = trans.getTransferDataFlavors();
                //if the transferable offers no flavors use the DataFlavors stored in the drop event.
                flavors = flavors.length == 0 ? ev.getCurrentDataFlavors() : flavors;
                //identify the main flavor type.
                DataFlavor flavor = identifyFlavor(flavors);
                Flavor flavorType = getFlavorType(flavor);
                if (flavorType != Flavor.LINUX && flavorType != Flavor.WINDOWS) {
                    //check for if the Flavor is Linux/WINDOWS otherwise fail the drop.
                    ev.dropComplete(false);
                } else {
                    //get the data and add to the custom list
                    List<String> fileNames = getFileNames(flavorType, trans, flavor);
                    if (!fileNames.isEmpty()) {
                        //loading dragged in files.
                        boolean loaded = false;
                        for (String fileName : fileNames) {
                            // dropComplete is called once, with true if loader accepts any name.
                            if (loader(fileName)) {
                                loaded = true;
                            }
                        }
                        ev.dropComplete(loaded);

                    } else {
                        ev.dropComplete(false);
                    }
                }
            }
        } catch (UnsupportedFlavorException ex) {
            ev.dropComplete(false);
        } catch (IOException ex) {
            ev.dropComplete(false);
        } catch (ClassNotFoundException ex) {
            ev.dropComplete(false);
        } catch (ArrayIndexOutOfBoundsException ex) {
            ev.dropComplete(false);
        }
    }

    /**
     * Method to validate the file.
     *
     * @param fileName to check.
     * @return corresponds to the result 
     */
    public abstract boolean validate(String fileName);

    /**
     * Method to implement the load function of the File
     *
     * @param fileName to load.
     * @return corresponds to the result 
     */
    public abstract boolean loader(String fileName);

    /**
     * Method to identify the path of the dragged file.
     *
     * @param type corresponds to the operating system type.
     * @param trans corresponds to the transferable.
     * @param flavor corresponds to the dataFlavour.
     * @return corresponds to the List of files (full path) that were dragged
     * in.(for LINUX only the first file). 
     * @throws UnsupportedFlavorException
     * @throws IOException
     */
    private List<String> getFileNames(Flavor type, Transferable trans, DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        List<String> fileNames = new ArrayList<>();
        if (type == Flavor.LINUX) {
            // Only the first non-comment line of the uri-list is used, so at most one file is
            // returned on this path.
            BufferedReader read = new BufferedReader(flavor.getReaderForText(trans));
            String line = read.readLine();
            while (line != null && line.startsWith("#")) {
                line = read.readLine();
            }
            // An empty list or the "Unsupported type" placeholder text yields no names. drop
            // ends unsuccessfully on an empty list, and the dragEnter loop then checks nothing.
            if (line == null || line.isEmpty() || line.equals("Unsupported type")) {
                //ignore
            } else {
                String fileName = decodePath(line.substring("file://".length ()));
                if (fileName.startsWith("localhost")) {
                    fileName = fileName.substring("localhost".length());
                }
                fileNames.add(fileName);
            }
            read.close();
        } else if (type == Flavor.WINDOWS) {
            // javaFileListFlavor always delivers a java.util.List of File objects, so this
            // unchecked cast matches that flavor.
            List<File> list = (List<File>) trans.getTransferData(flavor);
            for (File file : list) {
                fileNames.add(file.getPath());
            }
        }
        return fileNames;
    }

    private static String decodePath(String path) throws IOException {
        try {
            return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Method to identify the correct DataFlavour to use to retrieve the data
     * from the transferable.
     *
     * @param flavors to look for the defined MIME types.
     * @return corresponds to the selected DataFlavor in the transferable. 
     */
    private DataFlavor identifyFlavor(DataFlavor[] flavors) {
        // Returns null when no text flavor is offered. The first flavor is then used, typically
        // the java file list.
        DataFlavor flavor = DataFlavor.selectBestTextFlavor(flavors);
        return flavor == null ? flavors[0] : flavor;
    }

    /**
     * Method to identify the Flavor type using the MIME defined in the library.
     *
     * @param flavor to look for the defined MIME types.
     * @return corresponds to the corresponding Flavor. 
     * @throws ClassNotFoundException
     */
    private Flavor getFlavorType(DataFlavor flavor) throws ClassNotFoundException {
        // DataFlavor.equals compares MIME type and representation class, so only a uri-list
        // offered as a Reader counts as LINUX. This constructor throws ClassNotFoundException,
        // which callers turn into a rejection.
        DataFlavor linux = new DataFlavor("text/uri-list;class=java.io.Reader");
        DataFlavor windows = DataFlavor.javaFileListFlavor;
        if (flavor.equals(linux)) {
            return Flavor.LINUX;
        } else if (flavor.equals(windows)) {
            return Flavor.WINDOWS;
        } else {
            return Flavor.UNKNOWN;
        }
    }

}

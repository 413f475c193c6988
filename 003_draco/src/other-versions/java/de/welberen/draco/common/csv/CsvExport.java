package de.welberen.draco.common.csv;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.sf.csv4j.CSVWriter;

/**
 * Class CsvExport
 * Exports data provided by a CsvExporter to a CSV target.
 */
public class CsvExport {

    private static final Logger LOG = Logger.getLogger(CsvExport.class.getName());
    private final Component parent;
    private final String title;
    private final CsvExporter exporter;
    /**
     * Null keeps the CSVWriter's own default delimiter.
     */
    private Character delimChar = null;
    
    /**
     * Public constructor.
     * 
     * @param exporter the exporter providing the content.
     * @param parent may be null.
     * @param title the title of the message dialogs.
     */
    public CsvExport(CsvExporter exporter, Component parent, String title){
        this.exporter = exporter;
        this.title = title;
        this.parent = parent;
    }
    
    /**
     *
     * @param exporter the exporter providing the content.
     * @param parent may be null.
     */
    public CsvExport(CsvExporter exporter, Component parent){
        this(exporter, parent, Bundle.DEFAULT_EXPORT_TITLE());
    }

    /**
     *
     * @param exporter the exporter providing the content.
     * @param title the title of the message dialogs.
     */
    public CsvExport(CsvExporter exporter, String title){
        this(exporter, null, title);
    }
    
    /**
     *
     * @param exporter the exporter providing the content.
     */
    public CsvExport(CsvExporter exporter){
        this(exporter, null, Bundle.DEFAULT_EXPORT_TITLE());
    }

    public void setDelimChar(Character delimChar) {
        this.delimChar = delimChar;
    }

    /**
     * Exports to the given Writer. Afterwards it flushes the Writer.
     * @param out the target writer.
     * @throws IOException If an error occurred while writing.
     */
    public void export(Writer out) throws IOException{
        // A new CSVWriter wraps the target on every call, so a delimiter set in between applies to
        // the next export.
        final CSVWriter csvWriter = null == delimChar ? new CSVWriter(out) : new CSVWriter(out, delimChar);
        exporter.startExport(csvWriter);
        // The writer is flushed but not closed; closing stays with whoever opened it.
        out.flush();        
    }

    /**
     * Exports to the given OutputStream. Afterwards it flushes the created Writer.
     * @param out the target stream.
     * @throws IOException If an error occurred while writing.
     */
    public void export(OutputStream out) throws IOException{
        // The OutputStreamWriter uses the platform default charset and is never closed, so the
        // stream remains open for the caller.
        this.export(new OutputStreamWriter(out));
    }

    /**
     * Will export as csv-file into out. 
     * 
     * @param out This File will be filled and a writer to it will be created.
     * @throws IOException If an error occurred while creating or writing the file.
     */
    public void export(File out) throws IOException{
        FileWriter writer = null;
        try {
            // Created inside try so the finally block closes it. If creation throws, writer stays
            // null and nothing is closed.
            writer = new FileWriter(out);
            this.export(writer);
        } finally {
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException ex) {
                    // A close failure is only logged, so the caller sees the export's own
                    // exception or a normal return.
                    LOG.log(Level.SEVERE, "Error closing FileWriter: "+ex.getMessage(), ex);
                }
            }
        }    
    }

    /**
     * Will export as csv-file into out. 
     * 
     * @param out The file-path for some File to write the CSV-File to.
     * @throws IOException If an error occurred while creating or writing the file.
     */
    public void export(String out) throws IOException{
        this.export(new File(out));
    }

    /**
     * Will export as csv-file into out. 
     * If there occur any errors they will be catched up and shown to the user.
     * 
     * @param out This File will be filled and a writer to it will be created.
     */
    public void exportAndCatch(File out){
        try {
            this.export(out);
            // Shown only after the export returned without an IOException.
            this.showMessageBox(Bundle.EXPORT_SUCCESSFULL(), JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            // Only IOException is caught; runtime exceptions from the exporter still reach the
            // caller.
            LOG.log(Level.SEVERE, "Error exporting to CSV: "+ex.getMessage(), ex);
            this.showMessageBox(Bundle.EXPORT_FAILED(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Will export as csv-file into out. 
     * If there occur any errors they will be catched up and shown to the user.
     * 
     * @param out The file-path for some File to write the CSV-File to.
     */
    public void exportAndCatch(String out){
        try {
            this.export(out);
            this.showMessageBox(Bundle.EXPORT_SUCCESSFULL(), JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Error exporting to CSV: "+ex.getMessage(), ex);
            this.showMessageBox(Bundle.EXPORT_FAILED(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Creates a JOptionDialog with the given parameters.
     * 
     * @param message The message to be shown to the user.
     * @param messageType The Message type like {@link JOptionPane#INFORMATION_MESSAGE }
     */
    private void showMessageBox(String message, int messageType) {
        // Posted to the Swing event thread, so this can be called from any thread and returns
        // before the dialog is dismissed.
        SwingUtilities.invokeLater(new DialogDisplayer(parent, message, title, messageType));
    }
    
    /**
     * Carries the dialog arguments to the event thread; actionName becomes the dialog title.
     */
    private static final class DialogDisplayer implements Runnable {
        
        private final String actionName;
        private final Component parent;
        private final String message;
        private final int messageType;
        
        DialogDisplayer(Component parent, String message, String actionName, int messageType) {
            this.actionName = actionName;
            this.parent = parent;
            this.message = message;
            this.messageType = messageType;
        }
        
        @Override
        public void run() {
            JOptionPane.showMessageDialog(this.parent, this.message, this.actionName, this.messageType);
        }
    }
    
}

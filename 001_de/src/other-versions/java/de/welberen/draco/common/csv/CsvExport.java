/*
 * Writes CSV through a CsvExporter to a writer, stream, file or path, and can report the outcome
 * in a message box. Each target narrows down to export(Writer), which wraps the writer in a csv4j
 * CSVWriter, hands it to the exporter's startExport to reset its column check and run the subclass
 * output, and then flushes. The parent component and the title are used only for the message
 * dialogs.
 */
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

public class CsvExport {

    private static final Logger LOG = Logger.getLogger(CsvExport.class.getName());

    private final Component parent;
    private final String title;

    private final CsvExporter exporter;
    /**
     * Null means the CSVWriter is built with its default delimiter; any other value is passed to
     * it as the separator.
     */
    private Character delimChar = null;

    public CsvExport(final CsvExporter exporter, final Component parent, final String title) {
        super();
        this.exporter = exporter;
        this.title = title;
        this.parent = parent;
    }

    public CsvExport(final CsvExporter exporter, final Component parent) {
        this(exporter, parent, Bundle.DEFAULT_EXPORT_TITLE());
    }

    public CsvExport(final CsvExporter exporter, final String title) {
        this(exporter, null, title);
    }

    public CsvExport(final CsvExporter exporter) {
        this(exporter, null, Bundle.DEFAULT_EXPORT_TITLE());
    }

    public void setDelimChar(final Character delimChar) {
        this.delimChar = delimChar;
    }

    public void export(final Writer writer) throws IOException {
        final CSVWriter csvWriter = null == delimChar ? new CSVWriter(writer) : new CSVWriter(writer, delimChar);
        exporter.startExport(csvWriter);
        // Flushed but not closed; the writer stays owned by the caller.
        writer.flush();
    }

    public void export(final OutputStream outputStream) throws IOException {
        // Wraps the stream using the platform's default charset; the wrapper is flushed, but
        // neither it nor the stream is closed.
        export(new OutputStreamWriter(outputStream));
    }

    public void export(final File file) throws IOException {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file);
            export(fileWriter);
        } finally {
            if (null != fileWriter) {
                try {
                    fileWriter.close();
                } catch (final IOException ex) {
                    LOG.log(Level.SEVERE, "Error closing FileWriter: " + ex.getMessage(), ex);
                }
            }
        }
    }

    public void export(final String filePath) throws IOException {
        export(new File(filePath));
    }

    public void exportAndCatch(final File file) {
        try {
            export(file);
            // The dialog is queued with invokeLater, so this method returns before it appears and
            // may be called off the event thread.
            showMessageBox(Bundle.EXPORT_SUCCESSFULL(), JOptionPane.INFORMATION_MESSAGE);
        } catch (final IOException ex) {
            LOG.log(Level.SEVERE, "Error exporting to CSV: " + ex.getMessage(), ex);
            // Failures are logged with their cause and shown with the same information message
            // type as a success.
            showMessageBox(Bundle.EXPORT_FAILED(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public void exportAndCatch(final String filePath) {
        try {
            export(filePath);
            showMessageBox(Bundle.EXPORT_SUCCESSFULL(), JOptionPane.INFORMATION_MESSAGE);
        } catch (final IOException ex) {
            LOG.log(Level.SEVERE, "Error exporting to CSV: " + ex.getMessage(), ex);
            showMessageBox(Bundle.EXPORT_FAILED(), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void showMessageBox(final String message, final int messageType) {
        SwingUtilities.invokeLater(new DialogDisplayer(parent, message, title, messageType));
    }

    /**
     * Holds the dialog arguments until the event thread runs it; the export title becomes the
     * dialog title.
     */
    private static final class DialogDisplayer implements Runnable {

        private final String actionName;
        private final Component parent;
        private final String message;
        private final int messageType;

        public DialogDisplayer(final Component parent, final String message, final String actionName, final int messageType) {
            this.actionName = actionName;
            this.parent = parent;
            this.message = message;
            this.messageType = messageType;
        }

        @Override
        public void run() {
            JOptionPane.showMessageDialog(parent, message, actionName, messageType);
        }
    }

}

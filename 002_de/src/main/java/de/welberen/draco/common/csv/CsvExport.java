package de.welberen.draco.common.csv;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.sf.csv4j.CSVWriter;

/**
 * Drives a CsvExporter into a writer, stream or file. The exportAndCatch methods turn the outcome
 * into a dialog instead of an exception.
 */
public class CsvExport {

  private static final System.Logger LOG = System.getLogger(CsvExport.class.getName());
  private final Component parent;
  private final String title;
  private final CsvExporter exporter;
  /**
   * Null leaves the choice of delimiter to CSVWriter's own default.
   */
  private Character delimChar = null;

  /**
   * Creates a new instance of the CsvExport class, with the specified
   * parameters.
   * 
   * @param exporter
   * 
   * @param parent
   *          The parent of the message dialogs shown by the exportAndCatch
   *          methods.
   * 
   * @param title
   *          The title of the message dialogs shown by the exportAndCatch
   *          methods.
   */
  public CsvExport(CsvExporter exporter, Component parent, String title) {
      this.exporter = exporter;
      this.title = title;
      this.parent = parent;
  }

  /**
   * Creates a new instance of the CsvExport class with the specified parameters
   * and the default title.
   * 
   * @param exporter
   * 
   * @param parent
   *          The parent of the message dialogs shown by the exportAndCatch
   *          methods.
   */
  public CsvExport(CsvExporter exporter, Component parent) {
      this(exporter, parent, Bundle.DEFAULT_EXPORT_TITLE());
  }

  /**
   * Creates a new instance of the CsvExport class with the specified title and
   * no parent.
   * 
   * @param exporter
   * 
   * @param title
   *          The title of the message dialogs shown by the exportAndCatch
   *          methods.
   */
  public CsvExport(CsvExporter exporter, String title) {
    this(exporter, null, title);
  }

  /**
   * Creates a new instance of the CsvExport class with the default title and
   * no parent.
   * 
   * @param exporter
   */
  public CsvExport(CsvExporter exporter) {
    this(exporter, null, Bundle.DEFAULT_EXPORT_TITLE());
  }

  public void setDelimChar(Character delimChar) {
      this.delimChar = delimChar;
  }
  
  
  /**
   * Starts the CSV export. Afterwards the specified writer will be flushed but
   * not closed.
   * 
   * @param writer
   * 
   * @throws IOException
   */
  public void export(Writer writer) throws IOException {
    final CSVWriter csvWriter = null == delimChar ? new CSVWriter(writer) : new CSVWriter(writer, delimChar);
    exporter.startExport(csvWriter);
    // Flushes but never closes, so the caller keeps ownership of the writer.
    writer.flush();
  }
  
  /**
   * Starts the CSV export. Internally a OutputStreamWriter will be used to
   * write the stream. Afterwards the Writer will be flushed but not closed.
   * 
   * @param outputStream
   * 
   * @throws IOException
   * 
   * @see OutputStreamWriter
   */
  public void export(OutputStream outputStream) throws IOException {
    // The wrapper is only flushed, so the stream stays open. The platform default charset is used.
    export(new OutputStreamWriter(outputStream));
  }

  /**
   * Starts the CSV export. For this a FileWriter will be used to write the
   * data. This method automatically closes the FileWriter.
   * 
   * @param file
   * 
   * @throws IOException
   */
  public void export(File file) throws IOException {
    FileWriter writer = null;
    try {
      // Creates the file or truncates an existing one, and writes in the platform default charset.
      writer = new FileWriter(file);
      export(writer);
    } finally {
      // Closing runs even when export throws. A close failure is only logged, so it never replaces
      // the export exception and never reaches the caller.
      if (null != writer) {
        try {
          writer.close();
        } catch (IOException ex) {
          LOG.log(System.Logger.Level.ERROR, "Error closing FileWriter: " + ex.getMessage(), ex);
        }
      }
    }
  }

  /**
   * Creates a new File with the specified filePath and starts the CSV export.
   * For this a FileWriter will be used to write the data.
   * 
   * @param filePath
   * 
   * @throws IOException
   */
  public void export(String filePath) throws IOException {
    export(new File(filePath));
  }

  /**
   * Starts the CSV export using the specified File. This method provides
   * default error handling.
   * 
   * @param file
   * 
   * @see #export(File)
   */
  public void exportAndCatch(File file) {
    try {
      export(file);
      // Shown only after the file is closed, since export(File) returns only then.
      showMessageBox(Bundle.EXPORT_SUCCESSFULL(), JOptionPane.INFORMATION_MESSAGE);
    } catch (IOException ex) {
      LOG.log(System.Logger.Level.ERROR, "Error exporting to CSV: " + ex.getMessage(), ex);
      showMessageBox(Bundle.EXPORT_FAILED(), JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * Creates a new File using the specified filePath and starts the CSV export.
   * This method provides default error handling.
   * 
   * @param filePath
   * 
   * @see #export(String)
   */
  public void exportAndCatch(String filePath) {
    try {
      export(filePath);
      showMessageBox(Bundle.EXPORT_SUCCESSFULL(), JOptionPane.INFORMATION_MESSAGE);
    } catch (IOException ex) {
      LOG.log(System.Logger.Level.ERROR, "Error exporting to CSV: " + ex.getMessage(), ex);
      showMessageBox(Bundle.EXPORT_FAILED(), JOptionPane.INFORMATION_MESSAGE);
    }
  }

  private void showMessageBox(final String message, final int messageType) {
      // Queued on the Swing event thread so any calling thread can report. This returns before the
      // dialog is shown.
      SwingUtilities.invokeLater(new DialogDisplayer(parent, message, title, messageType));
  }

  /**
   * actionName receives the dialog title.
   */
  private final static class DialogDisplayer implements Runnable {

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
      JOptionPane.showMessageDialog(parent, message, actionName, messageType);
    }
  }
}

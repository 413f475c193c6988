/*
 * Imports a CSV file into a TeraConfigDataModel in two stages. The final performImport(model,
 * file) checks the file's first line against the type from getMimeType, reads the file with a
 * delimiter chosen by locale, and skips lines before the header that look like comments. It checks
 * the header against the subclass's required columns, collects every later row, and passes the
 * header and rows to the subclass's abstract performImport. The file is opened twice: once to
 * probe its first line, then again to parse it from the start.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.sf.csv4j.CSVReader;
import net.sf.csv4j.ParseException;

public abstract class AbstractTeraCsvImport implements TeraCsvImport {

    protected abstract Collection<String> getRequiredColumns();

    protected abstract void performImport(TeraConfigDataModel configDataModel, List<String> header, List<List<String>> rows) throws IOException;

    @Override
    public final void performImport(TeraConfigDataModel configDataModel, File file) throws IOException {
        CSVReader csvReader = getReader(file, getMimeType());
        // getReader yields null when the file is null, missing or not a regular file, or when its
        // first line matches neither flavor form.
        if (null == csvReader) {
            throw new IOException("Cannot import file " + file);
        }
        Collection<String> requiredColumns = getRequiredColumns();
        List<List<String>> lists = new ArrayList<List<String>>();
        List<String> header = null;
        try {
            // read the header, skipping comment lines
            header = csvReader.readLine();
            // isComment calls getRequiredColumns again on each test, so the subclass should return
            // the same columns every time.
            while (isComment(header)) {
                header = csvReader.readLine();
            }
            // Passes only if every header cell is a required column name and there are no more
            // cells than required columns: with required {A,B,C}, header [A,C] passes and [A,D]
            // fails.
            boolean proceed = header.size() <= requiredColumns.size() && requiredColumns.containsAll(header);
            if (!proceed) {
                throw new IOException("Not all required columns are not present.");
            }
            while (proceed) {
                List<String> fields = csvReader.readLine();
                // An empty list from readLine ends the data rows; anything after it is not read.
                if (fields.isEmpty()) {
                    proceed = false;
                } else if (fields.size() != header.size()) {
                    // incomplete line
                    List<String> list = new ArrayList<String>(header.size());
                    list.addAll(fields);
                    // Short rows are padded with empty strings to the header width, so a 3-column
                    // header and row [x] give [x, "", ""]. Rows longer than the header also reach
                    // this branch but keep all their fields, because the loop does not run.
                    while (list.size() < header.size()) {
                        list.add("");
                    }
                    lists.add(list);
                } else {
                    lists.add(new ArrayList<String>(fields));
                }
            }
        } catch (ParseException pe) {
            // Wrapping the ParseException means callers only ever see IOException from this
            // method.
            throw new IOException("Error whie parsing.", pe);
        } finally {
            try {
                // Closing in finally runs on success and on failure; a failed close is dropped so
                // it cannot mask the parse outcome.
                csvReader.close();
            } catch (IOException ioe) {
                // ignored
            }
        }
        // The subclass is called only after the reader has been closed, and it receives the
        // collected lists.
        performImport(configDataModel, header, lists);
    }

    private static CSVReader getReader(File file, String mimeType) throws IOException {
        InputStream inputStream = getInputStream(file, mimeType);
        if (null != inputStream) {
            // The "default.charset" system property must hold a charset name; the same property is
            // used when exporting.
            // The export writes with the delimiter CsvExporter picks for the locale; read with the same.
            final char csvDelimiter = Locale.GERMANY.toString().equals(System.getProperty("Default.Locale")) ? ';' : ',';
            return new CSVReader(new InputStreamReader(inputStream, System.getProperty("default.charset")), csvDelimiter, '#');
        }
        return null;
    }

    private static InputStream getInputStream(File file, String mimeType) throws IOException {
        if (null != file && file.exists() && file.isFile()) {
            Reader fileReader = null;
            try {
                fileReader = new FileReader(file);
                // This probe reads through FileReader with the platform default charset, not the
                // "default.charset" used for parsing.
                if (canParse(fileReader, mimeType)) {
                    // A fresh stream is returned so the CSV reader starts at the first byte,
                    // flavor line included.
                    return new FileInputStream(file);
                } else {
                    return null;
                }
            } finally {
                if (null != fileReader) {
                    try {
                        fileReader.close();
                    } catch (IOException ioe) {
                        // ignored
                    }
                }
            }
        }
        return null;
    }

    private boolean isComment(List<String> header) {
        // A row counts as a comment only if its first cell starts with "#", it has exactly as many
        // cells as there are required columns, and not all of its cells are required names.
        return !header.isEmpty() && header.get(0).startsWith("#") 
                && header.size() == getRequiredColumns().size()
                && !getRequiredColumns().containsAll(header);
    }

    private static boolean canParse(Reader reader, String mimeType) throws IOException {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(reader);
            String line = bufferedReader.readLine();
            // With mimeType " x/y " the expected text is "Flavor:x/y"; contains lets it sit
            // anywhere in the trimmed first line.
            String expect = MessageFormat.format("Flavor:{0}", mimeType.trim());
            int firstDot = mimeType.indexOf('.') + 1;
            int lastDot = mimeType.lastIndexOf('.');
            boolean valid = null != line && line.trim().contains(expect);

            if (!valid) {
                // For mimeType "a.b.c", firstDot is 2 and lastDot is 3, giving "a." + bundle text
                // + ".c", with no "Flavor:" prefix. If the first test fails and mimeType has no
                // dot, substring(-1) throws.
                String oldExpect = MessageFormat.format("{0}{1}{2}", mimeType.substring(0, firstDot), Bundle.AbstractTeraCsvImport_oldMimeType(), mimeType.substring(lastDot));
                valid = null != line && line.trim().contains(oldExpect);
            }
            
            return valid;
        } finally {
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (IOException ioe) {
                    // ignored
                }
            }
        }
    }

}

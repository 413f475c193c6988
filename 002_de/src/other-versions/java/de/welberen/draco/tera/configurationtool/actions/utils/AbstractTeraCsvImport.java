/*
 * Reads a CSV file into a Tera configuration model in stages. getInputStream opens the file only
 * if its first line carries the expected flavor header, and getReader loads all bytes, strips a
 * UTF-8 BOM and wraps them in a CSVReader with a locale-dependent delimiter. performImport then
 * parses a header and data rows and hands them to the abstract performImport. Subclasses supply
 * the allowed column names and the row handling.
 */
package de.welberen.draco.tera.configurationtool.actions.utils;

import de.welberen.draco.tera.datamodel.TeraConfigDataModel;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.sf.csv4j.CSVReader;
import net.sf.csv4j.ParseException;

public abstract class AbstractTeraCsvImport implements TeraCsvImport {

    private static final System.Logger LOG = System.getLogger(AbstractTeraCsvImport.class.getName());

    private static final String OLD_MIME_TYPE = "ihse.draco.tera";

    public AbstractTeraCsvImport() {
    }

    protected abstract Collection<String> getRequiredColumns();

    protected abstract void performImport(TeraConfigDataModel configDataModel, List<String> header, List<List<String>> lines) throws IOException;

    /**
     * Fails with an IOException when the file is missing, is not a regular file or lacks the
     * flavor header, since getReader then returns null.
     */
    @Override
    public final void performImport(TeraConfigDataModel configDataModel, File file) throws IOException {
        CSVReader cr = getReader(configDataModel, file, getMimeType());
        if (null == cr) {
            throw new IOException(Bundle.AbstractTeraCsvImport_exception_import_file(file));
        }
        Collection<String> requiredColumns = getRequiredColumns();
        List<List<String>> lines = new ArrayList<>();
        List<String> header = null;
        try {
            header = cr.readLine();
            // Leading lines recognised by isComment are skipped until the real header line is
            // reached.
            while (isComment(header)) {
                header = cr.readLine();
            }

            // The header may be any subset of the required columns but no other name: with
            // required {A, B, C}, header [A, C] passes, while [A, D] throws.
            boolean proceed = (header.size() <= requiredColumns.size() && requiredColumns.containsAll(header));
            if (!proceed) {
                throw new IOException(Bundle.AbstractTeraCsvImport_exception_columns_missing());
            }

            while (proceed) {
                List<String> fields = cr.readLine();

                // An empty field list from the reader ends the data section.
                if (fields.isEmpty()) {
                    proceed = false;
                } else if (fields.size() != header.size()) {
                    List<String> list = new ArrayList<>(header.size());
                    list.addAll(fields);
                    while (list.size() < header.size()) {
                        list.add("");
                    }
                    lines.add(list);
                } else {
                    lines.add(new ArrayList<>(fields));
                }
            }
        } catch (ParseException pe) {
            throw new IOException(Bundle.AbstractTeraCsvImport_exception_parsing(), pe);
        } finally {
            try {
                // The reader is closed even after a parse error, and close failures are swallowed
                // so they cannot hide the original exception.
                cr.close();
            } catch (IOException ignored) {
                // dont care
            }
        }

        performImport(configDataModel, header, lines);
    }

    private static CSVReader getReader(TeraConfigDataModel configDataModel, File file, String mimeType) throws IOException {
        InputStream inputStream = getInputStream(file, mimeType);
        if (null != inputStream) {
            String csvDelimiter = ",";
            // The delimiter is ';' only when the Default.Locale system property equals the string
            // form of Locale.GERMANY; otherwise it is ','.
            String locale = System.getProperty("Default.Locale");
            if (Locale.GERMANY.toString().equals(locale)) {
                csvDelimiter = ";";
            }
            byte[] bytes;
            try {
                bytes = readAllBytes(inputStream);
            } finally {
                inputStream.close();
            }
            // Any file reaching here passed canParse, whose first line contained the flavor text,
            // so at least three bytes exist for the BOM check.
            bytes = removeBOM(bytes);
            final Reader reader = new InputStreamReader(new ByteArrayInputStream(bytes), configDataModel.getCharset().name());
            return new CSVReader(reader, csvDelimiter.charAt(0), '#');
        }
        return null;
    }

    private static byte[] readAllBytes(InputStream is) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(10 * 1024);
        final byte[] buffer = new byte[10 * 1024];

        int read;
        try {
            while (true) {
                // Loops until read returns -1; a read error is logged and the bytes collected so
                // far are returned.
                read = is.read(buffer);
                if (read > 0) {
                    baos.write(buffer, 0, read);
                }
                if (read < 0) {
                    break;
                }
            }
        } catch (IOException ioe) {
            LOG.log(System.Logger.Level.ERROR, ioe.getMessage(), ioe);
        }
        return baos.toByteArray();
    }

    private static byte[] removeBOM(byte[] bytes) {
        // Matches the UTF-8 byte order mark EF BB BF and drops exactly those three bytes.
        if (((bytes[0] & 0xFF) == 0xEF) && ((bytes[1] & 0xFF) == 0xBB) && ((bytes[2] & 0xFF) == 0xBF)) {
            return Arrays.copyOfRange(bytes, 3, bytes.length);
        } else {
            return bytes;
        }
    }

    private static InputStream getInputStream(File file, String mimeType) throws IOException {
        if ((null != file) && file.exists() && file.isFile()) {
            Reader fr = null;
            try {
                // The file is opened twice: first a character reader that only inspects the first
                // line and is closed in finally, then a fresh byte stream that the caller must
                // close.
                fr = new FileReader(file);
                if (!canParse(fr, mimeType)) {
                    return null;
                } else {
                    return new FileInputStream(file);
                }
            } finally {
                if (null != fr) {
                    try {
                        fr.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return null;
    }

    private boolean isComment(List<String> header) {
        // A line counts as a comment only if it starts with '#', has exactly as many fields as
        // there are required columns, and is not made up of required column names.
        return (!header.isEmpty() && header.get(0).startsWith("#")
                && (header.size() == getRequiredColumns().size())
                && !(getRequiredColumns().containsAll(header)));
    }

    private static boolean canParse(Reader reader, String mimeType) throws IOException {
        BufferedReader br = null;
        try {
            br = new BufferedReader(reader);
            String line = br.readLine();
            String expect = MessageFormat.format("Flavor:{0}", new Object[]{mimeType.trim()});
            int firstDot = mimeType.indexOf('.') + 1;
            int lastDot = mimeType.lastIndexOf('.');

            boolean valid = (null != line && line.trim().contains(expect));
            if (!valid) {
                // As a fallback, the text between the first and last dot is replaced by
                // OLD_MIME_TYPE, with no Flavor: prefix; for a MIME type a.b.c this looks for a. +
                // OLD_MIME_TYPE + .c.
                String oldExpect = MessageFormat.format("{0}{1}{2}", mimeType.substring(0, firstDot), OLD_MIME_TYPE, mimeType.substring(lastDot));
                valid = (null != line && line.trim().contains(oldExpect));
            }
            return valid;
        } finally {
            if (null != br) {
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

}

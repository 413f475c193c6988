/*
 * Static helpers that turn a PdfDocumentVisitor's output into a landscape A4 PDF file with a
 * contents table, and that lay out PdfTableModel data as tables inside a Section. createPdf runs
 * the private passes in a fixed order: createContent fills a ContentEvent with entry names and
 * their pages, calulateLastIndexPage renders the title and index to learn where the content will
 * start, and createIndex then writes the real index with page numbers shifted by that amount. The
 * table helpers only read from the model and add one PdfPTable to the given section. scaleToFit
 * fits an image between a document's margins.
 */
package de.welberen.draco.common.report.pdf;

import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * util class for PDF-export.
 *
 */
public final class PdfUtils {

    static final Logger LOG = Logger.getLogger(PdfUtils.class.getName());

    public static final int DEFAULT_MARGIN_LEFT = 34; // in pt, based on 72 dpi
    public static final int DEFAULT_MARGIN_RIGHT = 34; // in pt, based on 72 dpi
    public static final int DEFAULT_MARGIN_TOP = 55; // in pt, based on 72 dpi
    public static final int DEFAULT_MARGIN_BOTTOM = 50; // in pt, based on 72 dpi
    private static final Color DEFAULT_BACKGROUND = Color.LIGHT_GRAY;
    /**
     * Background for cells the model reports as not enabled, a little lighter than the header
     * grey.
     */
    private static final Color DISABLED_COLOR = new Color(220, 220, 220);
    /**
     * Bold font for column headers, the "#" cell and the first column of property tables.
     */
    private static final Font HEADER_FONT = new Font(Font.HELVETICA, 8, Font.BOLD);
    public final static Font TABLE_FONT = new Font(Font.HELVETICA, 8, Font.NORMAL);
    public final static Font INDEX_FONT = new Font(Font.HELVETICA, 9, Font.NORMAL);

    /**
     * Hidden constructor, this class should provide only static methods.
     */
    private PdfUtils() {
    }

    /**
     * Builds the PDF in three passes: content into a scratch buffer to fill the index entries in
     * event, then title and index into another scratch buffer to count their pages, then the real
     * file. A path that cannot be opened is logged and passed on to the caller as a
     * DocumentException.
     */
    public static void createPdf(String filenname, PdfDocumentVisitor visitor) throws DocumentException {
        // Only FileNotFoundException from opening the output stream is caught here;
        // DocumentExceptions from any pass propagate unchanged.
        try {
            // first create content for index
            final ContentEvent event = new ContentEvent();

            // get pdf content
            final List<Chapter> chapterList = createContent(visitor, event);

            // get last page of index
            final int lastIndexPage = calulateLastIndexPage(visitor, event);

            // create final pdf
            final Document document = new Document(PageSize.A4.rotate(),
                    DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
            final DefaultHeaderFooter headerFooter = new DefaultHeaderFooter(false);
            // The file is opened only after both scratch passes succeed, so a failure in them
            // leaves no partial file.
            final FileOutputStream os = new FileOutputStream(filenname);
            try {
                // get pdf writer
                final PdfWriter writer = PdfWriter.getInstance(document, os);
                writer.setPageEvent(headerFooter);
                document.open();
                visitor.addMetaData(document);
                // Title page and header data are added in the same order as in
                // calulateLastIndexPage, so the index lands on the same pages that were counted
                // there.
                visitor.addTitlePage(writer);
                visitor.addHeaderData(headerFooter);

                // create index
                createIndex(document, event, lastIndexPage);

                // visit content
                for (Chapter c : chapterList) {
                    // These are the same chapter objects produced in the first pass, re-added so
                    // the final layout matches the one whose pages were recorded.
                    document.add(c);
                }
                // Closing the document writes the rest of the PDF to the stream, so it must happen
                // before the stream is closed in the finally block.
                document.close();
            } finally {
                try {
                    // Runs even when the document fails, so the file handle is released. A close
                    // failure is only printed, never thrown.
                    os.close();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        } catch (FileNotFoundException ex) {
            LOG.log(Level.WARNING, null, ex);
            throw new DocumentException(ex);
        }
    }

    /**
     * First pass: output goes to a discarded in-memory buffer. It is rendered only so that the
     * ContentEvent sees the pages on which entries fall.
     */
    private static List<Chapter> createContent(PdfDocumentVisitor visitor, ContentEvent event) throws DocumentException {
        // final document
        final Document content = new Document(PageSize.A4.rotate(),
                DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
        final DefaultHeaderFooter headerFooter = new DefaultHeaderFooter(false);
        final PdfWriter writer = PdfWriter.getInstance(content, new ByteArrayOutputStream());
        writer.setPageEvent(event);
        // With a second page event registered, both the ContentEvent and the header/footer receive
        // the page callbacks.
        writer.setPageEvent(headerFooter);
        content.open();
        visitor.addHeaderData(headerFooter);
        visitor.addContent(content);
        content.close();
        // Returns the chapters as the visitor reports them after addContent, for reuse in the
        // final document.
        return visitor.getChapterList();
    }

    /**
     * Second pass: renders the title page and an index built from the entries collected so far,
     * then returns the page number the writer has reached. createPdf uses that as the content
     * offset. The index text depends only on the entry names and page numbers, so its length
     * should match the final index closely.
     */
    private static int calulateLastIndexPage(PdfDocumentVisitor visitor, ContentEvent event) throws DocumentException {
        // document for index
        final Document content = new Document(PageSize.A4.rotate(),
                DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
        final DefaultHeaderFooter headerFooter = new DefaultHeaderFooter(false);
        final PdfWriter writer = PdfWriter.getInstance(content, new ByteArrayOutputStream());
        writer.setPageEvent(headerFooter);
        content.open();
        visitor.addTitlePage(writer);
        visitor.addHeaderData(headerFooter);

        // get page count
        createIndex(content, event, 0); // use page 0 in this run
        return writer.getPageNumber();
    }

    /**
     * Adds a "Contents" chapter with a two-column borderless table: entry name on the left, and on
     * the right its recorded page plus contentStartPage. Entries appear in the iteration order of
     * the map that event.getIndex() returns.
     */
    private static void createIndex(Document document, ContentEvent event, int contentStartPage) throws DocumentException {
        // index chapter
        Chapter indexChapter = new Chapter("Contents", -1);
        indexChapter.setNumberDepth(-1);

        // index table
        PdfPTable table = new PdfPTable(2);

        // add chapters to index
        for (Map.Entry<String, Integer> index : event.getIndex().entrySet()) {
            // create cell for index text
            PdfPCell left = new PdfPCell(new Phrase(index.getKey(), INDEX_FONT));
            left.setBorder(0);

            // create page number with 'link' to the chapter
            Chunk pageNumber = new Chunk(index.getValue() + contentStartPage + "", INDEX_FONT);
            // Makes the page number a link to the local destination that has the same name as the
            // entry.
            pageNumber.setLocalGoto(index.getKey());
            PdfPCell right = new PdfPCell(new Phrase(pageNumber));
            right.setHorizontalAlignment(Element.ALIGN_RIGHT);
            right.setBorder(0);

            table.addCell(left);
            table.addCell(right);
        }

        // add table to index
        indexChapter.add(table);

        // add index to document
        document.add(indexChapter);
    }

    public static void createTable(Section section, PdfTableModel model, boolean addRowHeader) throws DocumentException {
        createTable(section, model, addRowHeader, true, true);
    }

    public static void createTable(Section section, PdfTableModel model, boolean addRowHeader, boolean addColumnHeader, boolean showGrid) throws DocumentException {
        // Adds one extra column for automatic row numbers only when they are requested and the
        // model does not supply its own row header. For example, 3 model columns give a 4-column
        // table.
        final PdfPTable table = new PdfPTable(model.getColumnCount() + (addRowHeader && !model.hasCustomRowHeader() ? 1 : 0));
        table.setSpacingBefore(10f);
        table.setWidthPercentage(100);
        if (addColumnHeader) {
            // Marks the first row as a header row, which the table repeats on each page it spans.
            table.setHeaderRows(1);
        }

        // create row header column
        if (addRowHeader && !model.hasCustomRowHeader()) {
            final int[] widths = model.getWidths();
            final int[] newWidths = new int[widths.length + 1];
            newWidths[0] = 20;
            // Shifts the model's widths one place right behind the row-number width. For example,
            // {30, 50} becomes {20, 30, 50}.
            System.arraycopy(widths, 0, newWidths, 1, newWidths.length - 1);
            table.setWidths(newWidths);
            PdfPCell cell;
            cell = new PdfPCell(new Phrase("#", HEADER_FONT));
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBackgroundColor(DEFAULT_BACKGROUND);
            // The "#" corner cell is added only together with the column header row, so data rows
            // still start at the first cell when there are no headers.
            if (addColumnHeader) {
                table.addCell(cell);
            }
        } else {
            table.setWidths(model.getWidths());
        }

        if (addColumnHeader) {
            for (int i = 0; i < model.getColumnCount(); i++) {
                PdfPCell cell = new PdfPCell(new Phrase(model.getColumnName(i), HEADER_FONT));
                cell.setHorizontalAlignment(model.getAlignment(i));
                cell.setBackgroundColor(DEFAULT_BACKGROUND);
                // For rotated header text, the column's alignment is applied on the vertical axis.
                if (model.isVerticalHeaderText(i)) {
                    cell.setRotation(90);
                    cell.setVerticalAlignment(model.getAlignment(i));
                    cell.setHorizontalAlignment(Element.ALIGN_BOTTOM);
                } else {
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(model.getAlignment(i));
                }
                table.addCell(cell);
            }
        }
        for (int r = 0; r < model.getRowCount(); r++) {
            if (addRowHeader && !model.hasCustomRowHeader()) {
                // Row numbers are 1-based. The row with index 0 is labelled "1".
                PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(r + 1), TABLE_FONT));
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setBackgroundColor(DEFAULT_BACKGROUND);
                if (!showGrid) {
                    cell.setBorder(Rectangle.NO_BORDER);
                }
                table.addCell(cell);
            }
            for (int c = 0; c < model.getColumnCount(); c++) {
                boolean enabled = model.isEnabled(r, c);
                Object obj = model.getValueAt(r, c);
                // A null value is rendered as the text "null" by String.valueOf.
                PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(obj), TABLE_FONT));
                if (!showGrid) {
                    cell.setBorder(Rectangle.NO_BORDER);
                }
                // With a custom row header, the first model column gets the header background, and
                // this takes precedence over the disabled colour.
                if (model.hasCustomRowHeader() && c == 0) {
                    cell.setBackgroundColor(DEFAULT_BACKGROUND);
                } else if (!enabled) {
                    cell.setBackgroundColor(DISABLED_COLOR);
                }
                cell.setHorizontalAlignment(model.getAlignment(c));
                table.addCell(cell);
            }
            // Finishes the current row before the next one starts.
            table.completeRow();
        }
        table.setSpacingAfter(10f);
        section.add(table);
    }

    /**
     * Lays out key/value style rows. There is no header row, no row numbers, and column 0 is set
     * in the bold header font. The model's widths array must have one entry per column for
     * setWidths.
     */
    public static void createPropertyTable(Section section, PdfTableModel model, boolean showGrid) throws DocumentException {
        final PdfPTable table = new PdfPTable(model.getColumnCount());
        table.setSpacingBefore(5f);
        table.setWidthPercentage(100);
        table.setWidths(model.getWidths());
        for (int r = 0; r < model.getRowCount(); r++) {
            for (int c = 0; c < model.getColumnCount(); c++) {
                boolean enabled = model.isEnabled(r, c);
                Object obj = model.getValueAt(r, c);
                PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(obj), c == 0 ? HEADER_FONT : TABLE_FONT));
                if (!showGrid) {
                    cell.setBorder(Rectangle.NO_BORDER);
                }
                if (!enabled) {
                    cell.setBackgroundColor(DISABLED_COLOR);
                }
                cell.setHorizontalAlignment(model.getAlignment(c));
                table.addCell(cell);
            }
            table.completeRow();
        }
        table.setSpacingAfter(5f);
        section.add(table);
    }

    /**
     * Uses the space between the document's margins. For A4 landscape (842 x 595 pt) with the
     * default margins, this gives 774 x 490 pt. The image is scaled within that box.
     */
    public static void scaleToFit(Document document, Image image) {
        // get available sizes
        float pageWidth = document.right() - document.left();
        float pageHeight = document.top() - document.bottom();
        image.scaleToFit(pageWidth, pageHeight);
    }

}

/*
 * Builds landscape A4 PDF reports through a PdfDocumentVisitor with the com.lowagie PDF library.
 * createPdf renders in three passes. The first renders the content into a discarded buffer with a
 * ContentEvent attached, and that event supplies the title-to-page map for the index. The second
 * renders the title page and index into another buffer to learn the page on which they end. The
 * third writes the file, adding that page count to every index entry. The table helpers turn a
 * PdfTableModel into a PdfPTable inside a Section, using fonts chosen from the default locale when
 * the class loads.
 */
package de.welberen.draco.common.report.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PdfUtils {
    
    /**
     * This logger is used only when closing the output stream fails.
     */
    static final System.Logger LOG = System.getLogger(PdfUtils.class.getName());
    
    public static final int DEFAULT_MARGIN_LEFT = 34;
    
    public static final int DEFAULT_MARGIN_RIGHT = 34;
    
    public static final int DEFAULT_MARGIN_TOP = 55; // 55pt == 1,94cm
    
    public static final int DEFAULT_MARGIN_BOTTOM = 50; // 50pt == 1,76cm

    /**
     * This shading marks header cells and row-number cells.
     */
    private static final Color DEFAULT_BACKGROUND = Color.LIGHT_GRAY;
    
    /**
     * This lighter gray marks cells the model reports as disabled.
     */
    private static final Color DISABLED_COLOR = new Color(220, 220, 220);
    
    private static Font HEADER_FONT;
    
    public static Font TABLE_FONT;
    
    public static Font INDEX_FONT;

    static {
        // The locale is read once at class initialization, so later changes to the default locale
        // do not affect the fonts. Only exact matches count. zh_CN and ja_JP select the Asian
        // fonts, while plain zh, zh_TW or ja fall through to Helvetica.
        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            HEADER_FONT = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 8, Font.BOLD);
            TABLE_FONT = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 8, Font.NORMAL);
            INDEX_FONT = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 9, Font.NORMAL);
        } else if (Locale.getDefault().equals(Locale.JAPAN)) {
            HEADER_FONT = FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false, 8, Font.BOLD);
            TABLE_FONT = FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false, 8, Font.NORMAL);
            INDEX_FONT = FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false, 9, Font.NORMAL);
        } else {
            HEADER_FONT = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD);
            TABLE_FONT = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL);
            INDEX_FONT = FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL);
        }
    }
    
    private PdfUtils() {
    }

    /**
     * A FileNotFoundException is rethrown as a DocumentException. The file is opened only after
     * both buffer passes, so a failure while building the content creates no file.
     */
    public static void createPdf(final String filenname, final PdfDocumentVisitor visitor) throws DocumentException {
        try {
            final ContentEvent event = new ContentEvent();
            final List<Chapter> chapterList = createContent(visitor, event);
            final int lastIndexPage = calulateLastIndexPage(visitor, event);

            // This must use the same page size and margins as the two buffer passes. Otherwise the
            // page numbers recorded there would not match the file.
            final Document document = new Document(PageSize.A4.rotate(), DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
            final DefaultHeaderFooter headerFooter = new DefaultHeaderFooter(false);

            final FileOutputStream os = new FileOutputStream(filenname);
            try {
                // The page event is registered before open, so the first page also receives header
                // and footer events.
                final PdfWriter writer = PdfWriter.getInstance(document, os);
                writer.setPageEvent(headerFooter);

                document.open();
                visitor.addMetaData(document);
                visitor.addTitlePage(writer);
                visitor.addHeaderData(headerFooter);

                // The index goes after the title page and before the chapters, which is the layout
                // the second pass measured.
                createIndex(document, event, lastIndexPage);

                // These are the Chapter objects collected during the content pass, added again to
                // the real document.
                for (final Chapter c : chapterList) {
                    document.add(c);
                }

                document.close();
            } finally {
                try {
                    // The stream is closed even when adding content throws. A close failure is
                    // only logged.
                    os.close();
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                }
            }
        } catch (FileNotFoundException ex) {
            throw new DocumentException(ex);
        }
    }

    /**
     * Both page events are registered on one writer, and each receives the page events. The
     * rendered bytes are thrown away, and only the recorded index and the visitor's chapters are
     * kept.
     */
    private static List<Chapter> createContent(final PdfDocumentVisitor visitor, final ContentEvent event) throws DocumentException {
        final Document content = new Document(PageSize.A4.rotate(), DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
        final DefaultHeaderFooter headerFooter = new DefaultHeaderFooter(false);

        final PdfWriter writer = PdfWriter.getInstance(content, new ByteArrayOutputStream());
        writer.setPageEvent(event);
        writer.setPageEvent(headerFooter);
        content.open();

        visitor.addHeaderData(headerFooter);
        visitor.addContent(content);

        content.close();
        // The result comes from the visitor, which gathered its chapters while addContent ran.
        return visitor.getChapterList();
    }

    /**
     * This must run after createContent, because it lays out the index from the entries that pass
     * filled in.
     */
    private static int calulateLastIndexPage(final PdfDocumentVisitor visitor, final ContentEvent event) throws DocumentException {
        final Document content = new Document(PageSize.A4.rotate(), DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
        final DefaultHeaderFooter headerFooter = new DefaultHeaderFooter(false);

        final PdfWriter writer = PdfWriter.getInstance(content, new ByteArrayOutputStream());
        writer.setPageEvent(headerFooter);
        content.open();
        visitor.addTitlePage(writer);
        visitor.addHeaderData(headerFooter);

        // An offset of 0 is enough here because only the page count is needed.
        createIndex(content, event, 0);
        // This returns the current page number. For example, if the title page and index fill
        // pages 1 and 2, this returns 2, and an entry recorded as page 1 of the content prints as
        // 3.
        return writer.getPageNumber();
    }

    /**
     * Chapter number -1 and a number depth below 1 keep a number from being printed before the
     * contents title.
     */
    private static void createIndex(final Document document, final ContentEvent event, final int contentStartPage) throws DocumentException {
        final Chapter indexChapter = new Chapter(Bundle.PdfUtils_contents(), -1);
        indexChapter.setNumberDepth(-1);

        // There are two columns: the entry title on the left and its page on the right.
        final PdfPTable table = new PdfPTable(2);
        for (final Map.Entry<String, Integer> index : event.getIndex().entrySet()) {
            final PdfPCell left = new PdfPCell(new Phrase(index.getKey(), INDEX_FONT));
            left.setBorder(Rectangle.NO_BORDER);

            // The page number links to the local destination named by the entry's title. The link
            // resolves only if the content defines a destination with exactly that name.
            final Chunk pageNumber = new Chunk("" + (index.getValue() + contentStartPage), INDEX_FONT);
            pageNumber.setLocalGoto(index.getKey());
            final PdfPCell right = new PdfPCell(new Phrase(pageNumber));
            right.setHorizontalAlignment(Element.ALIGN_RIGHT);
            right.setBorder(Rectangle.NO_BORDER);

            table.addCell(left);
            table.addCell(right);
        }

        indexChapter.add(table);
        document.add(indexChapter);
    }

    /**
     * This overload turns on the column header and the grid.
     */
    public static void createTable(Section section, final PdfTableModel model, final boolean addRowHeader) throws DocumentException {
        createTable(section, model, addRowHeader, true, true);
    }

    public static void createTable(Section section, final PdfTableModel model, final boolean addRowHeader, final boolean addColumnHeader, final boolean showGrid) throws DocumentException {
        // A row-number column is added only when a row header is requested and the model has none
        // of its own. For example, 4 model columns give a 5-column table.
        final PdfPTable table = new PdfPTable(model.getColumnCount() + (addRowHeader && !model.hasCustomRowHeader() ? 1 : 0));

        table.setSpacingBefore(10);
        table.setWidthPercentage(100);

        if (addColumnHeader) {
            // One header row is set, and it repeats at the top of each page when the table breaks
            // across pages.
            table.setHeaderRows(1);
        }

        // adapt width
        if (addRowHeader && !model.hasCustomRowHeader()) {
            // Widths are relative. For example, {30, 70} becomes {20, 30, 70}, so the row-number
            // column takes 20/120 of the table width.
            final int[] widths = model.getWidths();
            final int[] newWidths = new int[widths.length + 1];
            newWidths[0] = 20;
            System.arraycopy(widths, 0, newWidths, 1, newWidths.length - 1);

            table.setWidths(newWidths);

            final PdfPCell cell = new PdfPCell(new Phrase("#", HEADER_FONT));
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBackgroundColor(DEFAULT_BACKGROUND);
            // Without a column header, the "#" cell is skipped, but the row-number column and its
            // numbers are still added.
            if (addColumnHeader) {
                table.addCell(cell);
            }
        } else {
            table.setWidths(model.getWidths());
        }

        if (addColumnHeader) {
            for (int i = 0; i < model.getColumnCount(); ++i) {
                final PdfPCell cell = new PdfPCell(new Phrase(model.getColumnName(i), HEADER_FONT));
                cell.setHorizontalAlignment(model.getAlignment(i));
                cell.setBackgroundColor(DEFAULT_BACKGROUND);

                if (model.isVerticalHeaderText(i)) {
                    // A 90 degree rotation prints the header text vertically, for narrow columns.
                    cell.setRotation(90);
                    cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
                    cell.setHorizontalAlignment(Element.ALIGN_BOTTOM);
                } else {
                    cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
                    cell.setHorizontalAlignment(model.getAlignment(i));
                }

                table.addCell(cell);
            }
        }

        for (int r = 0; r < model.getRowCount(); ++r) {
            if (addRowHeader && !model.hasCustomRowHeader()) {
                // Row numbers are 1-based, so row index 0 prints as 1.
                final PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(r + 1), TABLE_FONT));
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setBackgroundColor(DEFAULT_BACKGROUND);

                if (!showGrid) {
                    cell.setBorder(Rectangle.NO_BORDER);
                }

                table.addCell(cell);
            }

            for (int c = 0; c < model.getColumnCount(); ++c) {
                final boolean enabled = model.isEnabled(r, c);

                final PdfPCell cell = createPdfPCell(model.getValueAt(r, c));

                if (!showGrid) {
                    cell.setBorder(Rectangle.NO_BORDER);
                }

                // A model with its own row header has its first column shaded like a header, and
                // that column is never grayed out as disabled.
                if (model.hasCustomRowHeader() && c == 0) {
                    cell.setBackgroundColor(DEFAULT_BACKGROUND);
                } else {
                    if (!enabled) {
                        cell.setBackgroundColor(DISABLED_COLOR);
                    }
                }

                cell.setHorizontalAlignment(model.getAlignment(c));
                table.addCell(cell);
            }

            // This pads the row with default cells if fewer than the column count were added.
            table.completeRow();
        }

        table.setSpacingAfter(10);
        section.add(table);
    }

    private static PdfPCell createPdfPCell(final Object value) {
        PdfPCell cell;
        
        if (value instanceof Image) {
            try {
                // A null color keeps the image's transparency rather than replacing it with a fill
                // color.
                final com.lowagie.text.Image image = com.lowagie.text.Image.getInstance((Image) value, null);
                cell = new PdfPCell();
                cell.setBorder(Rectangle.BOTTOM);
                cell.addElement(image);
            } catch (BadElementException | IOException ex) {
                // If the image cannot be converted, the cell shows the placeholder text instead of
                // failing the table.
                cell = new PdfPCell(new Phrase("<image>", TABLE_FONT));
            }
        } else {
            // A null value prints as the text "null".
            cell = new PdfPCell(new Phrase(String.valueOf(value), TABLE_FONT));
        }
        
        return cell;
    }
    
    /**
     * Unlike createTable, this adds no header rows or row numbers. The first column is set in the
     * bold header font as the property label.
     */
    public static void createPropertyTable(final Section section, final PdfTableModel model, final boolean showGrid) throws DocumentException {
        final PdfPTable table = new PdfPTable(model.getColumnCount());

        table.setSpacingBefore(5);
        table.setWidthPercentage(100);

        table.setWidths(model.getWidths());

        for (int r = 0; r < model.getRowCount(); ++r) {
            for (int c = 0; c < model.getColumnCount(); ++c) {
                final boolean enabled = model.isEnabled(r, c);

                final Object value = model.getValueAt(r, c);
                final PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(value), c == 0 ? HEADER_FONT : TABLE_FONT));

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

        table.setSpacingAfter(5);
        section.add(table);
    }
    
    /**
     * The image is scaled to fit the area inside the margins, keeping its aspect ratio.
     */
    public static void scaleToFit(final Document document, final com.lowagie.text.Image image) {
        final float pageWidth = document.right() - document.left();
        final float pageHeight = document.top() - document.bottom();
        
        image.scaleToFit(pageWidth, pageHeight);
    }
}

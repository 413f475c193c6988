/*
 * Builds landscape A4 PDF reports with iText from a PdfDocumentVisitor, and offers helpers that
 * render a PdfTableModel as a grid or property table in a Section. createPdf lays everything out
 * twice in memory before writing the file, so that the table of contents can show final page
 * numbers. createContent must run first because it fills the shared ContentEvent with each entry's
 * page. calulateLastIndexPage then measures how many pages the title and index use, and that count
 * becomes the offset for every listed page. The fonts are static and are chosen once at class load
 * from the default locale.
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
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utils class to create PDF output.
 * <p>
 */
public final class PdfUtils {

  static final Logger LOG = Logger.getLogger(PdfUtils.class.getName());
  
  /**
   * All three Document instances use these margins and the same page size, so the trial layouts
   * break pages exactly like the final file; changing one pass alone would make the index page
   * numbers drift.
   */
  public static final int DEFAULT_MARGIN_LEFT = 34;
  public static final int DEFAULT_MARGIN_RIGHT = 34;
  public static final int DEFAULT_MARGIN_TOP = 55;
  public static final int DEFAULT_MARGIN_BOTTOM = 50;

  private static final Color DEFAULT_BACKGROUND = Color.LIGHT_GRAY;
  /**
   * Fill for cells the model reports as not enabled; it is lighter than DEFAULT_BACKGROUND, which
   * marks header cells.
   */
  private static final Color DISABLED_COLOR = new Color(220, 220, 220);

  /**
   * Assigned once in the static block below and shared by every table and index built here.
   */
  private static Font HEADER_FONT;  
  public static Font TABLE_FONT;
  public static Font INDEX_FONT;

  static {
    // Only an exact match with zh_CN selects the CJK font STSong-Light with UniGB-UCS2-H encoding,
    // not embedded; every other locale, including other Chinese ones, gets Helvetica at the same
    // sizes (8 bold, 8, 9).
    if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
      HEADER_FONT = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 8, Font.BOLD);
      TABLE_FONT = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 8, Font.NORMAL);
      INDEX_FONT = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 9, Font.NORMAL);
    } else {
      HEADER_FONT = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.BOLD);
      TABLE_FONT = FontFactory.getFont(FontFactory.HELVETICA, 8, Font.NORMAL);
      INDEX_FONT = FontFactory.getFont(FontFactory.HELVETICA, 9, Font.NORMAL);
    }
  }
  
  /**
   * All members are static, so no instances are made.
   */
  private PdfUtils() {
    
  }

  /**
   * The content is laid out three times. First it goes into memory to record the page of each
   * index entry. Then the title page and index go into memory to count the pages before the
   * content. Finally the real file is written. A FileNotFoundException is logged and passed on
   * to the caller as a DocumentException.
   */
  public static void createPdf(String filenname, PdfDocumentVisitor visitor) throws DocumentException {
    try {
      // Shared between passes: the content pass records each index entry with its page relative to
      // the content start, and both index layouts read it.
      ContentEvent event = new ContentEvent();
      List<Chapter> chapterList = createContent(visitor, event);
      // Page on which the title page plus index ends; added to every recorded page so the numbers
      // match the final file.
      int lastIndexPage = calulateLastIndexPage(visitor, event);
      Document document = new Document(PageSize.A4.rotate(), DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
      DefaultHeaderFooter headerFooter = new DefaultHeaderFooter(false);
      // Opened only after both in-memory passes succeed, so a layout failure there leaves no file
      // behind.
      FileOutputStream os = new FileOutputStream(filenname);
      try {
        PdfWriter writer = PdfWriter.getInstance(document, os);
        writer.setPageEvent(headerFooter);
        document.open();
        visitor.addMetaData(document);
        // Title page, header data and index are added in the same order as in
        // calulateLastIndexPage, which keeps the page count measured there valid here.
        visitor.addTitlePage(writer);
        visitor.addHeaderData(headerFooter);
        createIndex(document, event, lastIndexPage);

        // The chapters built during the first pass are added after the index, so the content
        // starts after lastIndexPage pages.
        for (Chapter c : chapterList) {
          document.add(c);
        }

        document.close();
      }
      finally {
        // Runs even if layout throws; an IOException on close is only logged so it cannot replace
        // the exception already in flight.
        try {
          os.close();
        }
        catch (IOException ex) {
          LOG.log(Level.WARNING, null, ex);
        }
      }
    }
    catch (FileNotFoundException ex) {
      LOG.log(Level.WARNING, null, ex);
      throw new DocumentException(ex);
    }
  }

  /**
   * The bytes are discarded; this pass exists for the pages that event records and the chapter
   * list the visitor holds afterwards. Both listeners are registered and both receive the page
   * events, so headers occupy the same space as in the final file.
   */
  private static List<Chapter> createContent(PdfDocumentVisitor visitor, ContentEvent event) throws DocumentException {
    final Document content = new Document(PageSize.A4.rotate(), DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
    final DefaultHeaderFooter headerFooter = new DefaultHeaderFooter(false);
    final PdfWriter writer = PdfWriter.getInstance(content, new ByteArrayOutputStream());
    writer.setPageEvent(event);
    writer.setPageEvent(headerFooter);
    content.open();
    visitor.addHeaderData(headerFooter);
    visitor.addContent(content);
    content.close();

    return visitor.getChapterList();
  }

  /**
   * Second trial pass, again into a discarded buffer, holding only the title page and the index.
   */
  private static int calulateLastIndexPage(PdfDocumentVisitor visitor, ContentEvent event) throws DocumentException {
    final Document content = new Document(PageSize.A4.rotate(), DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
    final DefaultHeaderFooter headerFooter = new DefaultHeaderFooter(false);
    final PdfWriter writer = PdfWriter.getInstance(content, new ByteArrayOutputStream());
    writer.setPageEvent(headerFooter);
    content.open();
    visitor.addTitlePage(writer);
    visitor.addHeaderData(headerFooter);
    // Offset 0 is enough because only the number of pages the index fills matters here, not the
    // printed numbers.
    createIndex(content, event, 0);

    // Read while the document is still open, so it is the page the index ends on; e.g. a one-page
    // title and one-page index give 2.
    return writer.getPageNumber();
  }

  private static void createIndex(final Document document, final ContentEvent event, int contentStartPage) throws DocumentException {
    // Number -1 together with number depth -1 keeps a numeric prefix out of the "contents"
    // heading.
    final Chapter indexChapter = new Chapter(Bundle.PdfUtils_contents(), -1);
    indexChapter.setNumberDepth(-1);
    final PdfPTable table = new PdfPTable(2);

    // One row per entry: title on the left and a linked page number on the right, in the iteration
    // order of the map that getIndex returns.
    for (Map.Entry<String, Integer> index : event.getIndex().entrySet()) {
      final PdfPCell left = new PdfPCell(new Phrase(index.getKey(), INDEX_FONT));
      left.setBorder(PdfPCell.NO_BORDER);

      // Evaluated left to right, so the ints are added before the string is built: a recorded page
      // 4 with offset 2 prints "6", not "42".
      final Chunk pageNumber = new Chunk(index.getValue() + contentStartPage + "", INDEX_FONT);
      // Links to a named local destination equal to the entry text; the jump only works if the
      // content declared a destination with the same name.
      pageNumber.setLocalGoto(index.getKey());
      
      final PdfPCell right = new PdfPCell(new Phrase(pageNumber));
      right.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
      right.setBorder(PdfPCell.NO_BORDER);

      table.addCell(left);
      table.addCell(right);
    }

    indexChapter.add(table);
    document.add(indexChapter);
  }

  public static void createTable(Section section, PdfTableModel model, boolean addRowHeader) throws DocumentException {
    createTable(section, model, addRowHeader, true, true);
  }

  public static void createTable(Section section, PdfTableModel model, boolean addRowHeader, boolean addColumnHeader, boolean showGrid) throws DocumentException {
    // One extra leading column for row numbers only when they are requested and the model has no
    // custom row header; e.g. 3 model columns become 4 table columns.
    final PdfPTable table = new PdfPTable(((addRowHeader && !model.hasCustomRowHeader()) ? 1 : 0) + model.getColumnCount());
    table.setSpacingBefore(10);
    table.setWidthPercentage(100);
    if (addColumnHeader) {
      // A header row repeats at the top of each page when the table spans pages.
      table.setHeaderRows(1);
    }

    if (addRowHeader && !model.hasCustomRowHeader()) {
      final int[] widths = model.getWidths();
      final int[] newWidths = new int[1 + widths.length];
      // Relative width for the row-number column; e.g. model widths {40, 40} become {20, 40, 40},
      // so numbers take 20% of the row.
      newWidths[0] = 20;
      System.arraycopy(widths, 0, newWidths, 1, newWidths.length - 1);
      
      table.setWidths(newWidths);
      PdfPCell cell = new PdfPCell(new Phrase("#", HEADER_FONT));
      cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
      cell.setHorizontalAlignment(Element.ALIGN_LEFT);
      cell.setBackgroundColor(DEFAULT_BACKGROUND);
      // The "#" corner cell is added only with a header row, so it stays above the row-number
      // column.
      if (addColumnHeader) {
        table.addCell(cell);
      }
    }
    else {
      table.setWidths(model.getWidths());
    }

    if (addColumnHeader) {
      for (int i = 0; i < model.getColumnCount(); i++) {
        final PdfPCell cell = new PdfPCell(new Phrase(model.getColumnName(i), HEADER_FONT));
        cell.setHorizontalAlignment(model.getAlignment(i));
        cell.setBackgroundColor(DEFAULT_BACKGROUND);
        // Vertical header text is rotated 90 degrees and middle-aligned in place of the model's
        // alignment.
        if (model.isVerticalHeaderText(i)) {
          cell.setRotation(90);
          cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
          cell.setHorizontalAlignment(Element.ALIGN_BOTTOM);
        }
        else {
          cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
          cell.setHorizontalAlignment(model.getAlignment(i));
        }
        table.addCell(cell);
      }
    }

    for (int r = 0; r < model.getRowCount(); r++) {
      if (addRowHeader && !model.hasCustomRowHeader()) {
        // 1-based row label: r = 0 prints "1", since the addition happens before the string
        // concatenation.
        final PdfPCell cell = new PdfPCell(new Phrase(r + 1 + "", TABLE_FONT));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        cell.setBackgroundColor(DEFAULT_BACKGROUND);
        if (!showGrid) {
          cell.setBorder(PdfPCell.NO_BORDER);
        }
        table.addCell(cell);
      }

      for (int c = 0; c < model.getColumnCount(); c++) {
        final boolean enabled = model.isEnabled(r, c);
        final Object obj = model.getValueAt(r, c);
        final PdfPCell cell = createPdfPCell(obj);
        if (!showGrid) {
          cell.setBorder(PdfPCell.NO_BORDER);
        }
        // With a custom row header, column 0 always gets header shading, even when the cell is
        // disabled.
        if (model.hasCustomRowHeader() && c == 0) {
          cell.setBackgroundColor(DEFAULT_BACKGROUND);
        }
        else if (!enabled) {
          cell.setBackgroundColor(DISABLED_COLOR);
        }
        cell.setHorizontalAlignment(model.getAlignment(c));
        table.addCell(cell);
      }

      // Fills any cells still missing from the current row; a row with all its cells is left
      // unchanged.
      table.completeRow();
    }

    table.setSpacingAfter(10);
    section.add(table);
  }

  /**
   * A java.awt.Image becomes an embedded PDF image, with the text "<image>" if conversion fails;
   * any other value is shown through string concatenation, so null prints as "null".
   */
  private static PdfPCell createPdfPCell(final Object obj) {
    PdfPCell cell;
    if (obj instanceof Image) {
      try {
        com.lowagie.text.Image image = com.lowagie.text.Image.getInstance((Image) obj, null);
        cell = new PdfPCell();
        // An image cell keeps only its bottom border unless showGrid later removes all borders.
        cell.setBorder(PdfPCell.BOTTOM);
        cell.addElement(image);
      } catch (BadElementException | IOException ex) {
        cell = new PdfPCell(new Phrase("<image>", TABLE_FONT));
      }
    } else {
      cell = new PdfPCell(new Phrase(obj + "", TABLE_FONT));
    }
    
    return cell;
  }
  
  /**
   * Label/value table without header row or row numbers; column 0 uses the bold header font as the
   * label.
   */
  public static void createPropertyTable(Section section, PdfTableModel model, boolean showGrid) throws DocumentException {
    final PdfPTable table = new PdfPTable(model.getColumnCount());
    table.setSpacingBefore(5);
    table.setWidthPercentage(100);
    table.setWidths(model.getWidths());

    for (int r = 0; r < model.getRowCount(); r++) {
      for (int c = 0; c < model.getColumnCount(); c++) {
        final boolean enabled = model.isEnabled(r, c);
        final Object obj = model.getValueAt(r, c);
        PdfPCell cell = new PdfPCell(new Phrase(obj + "", c == 0 ? HEADER_FONT : TABLE_FONT));
        if (!showGrid) {
          cell.setBorder(PdfPCell.NO_BORDER);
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
   * Limits the image to the area inside the margins; scaleToFit keeps the aspect ratio, so one
   * side may end short of the limit.
   */
  public static void scaleToFit(Document document, com.lowagie.text.Image image) {
    float pageWidth = document.right() - document.left();
    float pageHeight = document.top() - document.bottom();
    image.scaleToFit(pageWidth, pageHeight);   
  }
}

/*
 * Helpers for building landscape A4 PDF reports. createPdf opens a document with fixed margins and
 * registers a DefaultHeaderFooter that skips page 1. It then calls the visitor in a fixed order:
 * metadata, title page, header data, content. createTable turns a PdfTableModel into a table added
 * to a section, with an optional numbered "#" column. scaleToFit shrinks an image to the area
 * between a document's margins.
 */
package de.welberen.draco.common.report.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PdfUtils {
    static final Logger LOG = Logger.getLogger(PdfUtils.class.getName());

    /**
     * Left plus right margin is 68, which leaves the 774-point width that DefaultHeaderFooter uses
     * for its header and footer tables.
     */
    public static final int DEFAULT_MARGIN_LEFT = 34;
    public static final int DEFAULT_MARGIN_RIGHT = 34;
    public static final int DEFAULT_MARGIN_TOP = 55;
    public static final int DEFAULT_MARGIN_BOTTOM = 50;
    
    private static final Color DEFAULT_BACKGROUND = Color.LIGHT_GRAY;
    private static final Color DISABLED_COLOR = new Color(220, 220, 220);

    private static final Font HEADER_FONT = new Font(Font.HELVETICA, 8f, Font.BOLD);
    private static final Font TABLE_FONT = new Font(Font.HELVETICA, 8f, Font.NORMAL);
    
    /**
     * non-public default constructor.
     */
    private PdfUtils() {
        // prohibit instantiation
    }
    
    /**
     * A FileNotFoundException is logged and passed on as a DocumentException. Document errors
     * propagate to the caller.
     */
    public static void createPdf(String filenname, PdfDocumentVisitor visitor) throws DocumentException {
        try {
            final Document document = new Document(PageSize.A4.rotate(), DEFAULT_MARGIN_LEFT, DEFAULT_MARGIN_RIGHT, DEFAULT_MARGIN_TOP, DEFAULT_MARGIN_BOTTOM);
            // Passing false keeps the header and footer off page 1, where addTitlePage puts its
            // content.
            final DefaultHeaderFooter header = new DefaultHeaderFooter(false);
            final PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(filenname));
            
            // Must be registered before open so that onOpenDocument creates the page-total
            // template.
            writer.setPageEvent(header);
            document.open();
            
            visitor.addMetaData(document);
            visitor.addTitlePage(writer);
            // Header text and image are used in onEndPage, so they are set before addContent fills
            // and ends the first content page.
            visitor.addHeaderData(header);
            visitor.addContent(document);
            // Closing fires onCloseDocument, which writes the final page count into every footer.
            document.close();
        } catch (FileNotFoundException fnfe) {
            LOG.log(Level.WARNING, null, fnfe);
            throw new DocumentException(fnfe);
        }
    }
    
    public static void createTable(final Section section, final PdfTableModel model, final boolean addRowHeader) throws DocumentException {
        // One extra column is added when the "#" row-number column is requested.
        final PdfPTable table = new PdfPTable(model.getColumnCount() + (addRowHeader ? 1 : 0));
        table.setSpacingBefore(10);
        table.setWidthPercentage(100);
        // The first row, holding the column names, is repeated at the top of each page the table
        // spans.
        table.setHeaderRows(1);
        
        if (addRowHeader) {
            final int[] widths = model.getWidths();
            final int[] newWidths = new int[widths.length + 1];
            // The "#" column gets relative width 20 ahead of the model's widths. For example, {30,
            // 70} becomes {20, 30, 70}. The model's widths array must have getColumnCount entries,
            // or setWidths rejects it.
            newWidths[0] = 20;
            System.arraycopy(widths, 0, newWidths, 1, newWidths.length - 1);
            table.setWidths(newWidths);
            
            final PdfPCell cell = new PdfPCell(new Phrase("#", HEADER_FONT));
            cell.setVerticalAlignment(Element.ALIGN_BOTTOM);
            cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            cell.setBackgroundColor(DEFAULT_BACKGROUND);
            table.addCell(cell);
        } else {
            table.setWidths(model.getWidths());
        }
        
        for (int i = 0; i < model.getColumnCount(); i++) {
            final PdfPCell cell = new PdfPCell(new Phrase(model.getColumnName(i), HEADER_FONT));
            cell.setHorizontalAlignment(model.getAlignment(i));
            cell.setBackgroundColor(DEFAULT_BACKGROUND);
            // rotated header text swaps the roles of the horizontal and vertical alignment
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
        
        // Each data row is a "#" cell when requested, then one cell per model column, in the same
        // column order as the header row.
        for (int r = 0; r < model.getRowCount(); r++) {
            if (addRowHeader) {
                // Row numbers start at 1.
                final PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(r + 1), TABLE_FONT));
                cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cell.setBackgroundColor(DEFAULT_BACKGROUND);
                table.addCell(cell);
            }
            
            for (int c = 0; c < model.getColumnCount(); c++) {
                final boolean enabled = model.isEnabled(r, c);
                final Object obj = model.getValueAt(r, c);
                // A null value prints as the text "null", because String.valueOf(Object) renders
                // it that way.
                final PdfPCell cell = new PdfPCell(new Phrase(String.valueOf(obj), TABLE_FONT));
                if (!enabled) {
                    // Disabled cells are shaded with a lighter grey (220) than the header
                    // background (LIGHT_GRAY, 192), so the two stay distinct.
                    cell.setBackgroundColor(DISABLED_COLOR);
                }
                cell.setHorizontalAlignment(model.getAlignment(c));
                table.addCell(cell);
            }            
        }
        table.setSpacingAfter(10);
        section.add(table);
    }

    public static void scaleToFit(final Document document, final Image image) {
        // With the default margins this area is 774 by 490 points on landscape A4. scaleToFit
        // keeps the image's proportions, so a 1000 by 500 image becomes 774 by 387.
        final float pageWidth = document.right() - document.left();
        final float pageHeight = document.top() - document.bottom();

        image.scaleToFit(pageWidth, pageHeight);
    }
    
}

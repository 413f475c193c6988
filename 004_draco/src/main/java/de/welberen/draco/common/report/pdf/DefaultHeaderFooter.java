/*
 * Draws a header and a footer on each PDF page as iText page events, and can skip the first page.
 * The header row holds the header text and an image; the footer holds today's date, a page label
 * and the total page count. The total is a template that is created when the document opens and
 * placed as an image in every footer. It is filled in only when the document closes, so every page
 * shows the final count.
 */
package de.welberen.draco.common.report.pdf;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultHeaderFooter extends PdfPageEventHelper {

    private static final Logger LOG = Logger.getLogger(DefaultHeaderFooter.class.getName());
    private String header;
    private PdfTemplate total;
    private final boolean headerFooterOnFirstPage;
    private Image image;

    public DefaultHeaderFooter(final boolean headerFooterOnFirstPage) {
        this.headerFooterOnFirstPage = headerFooterOnFirstPage;
    }

    @Override
    public void onOpenDocument(final PdfWriter writer, final Document document) {
        // The 30 by 16 point template is a placeholder for the total; it must exist before the
        // first onEndPage, which embeds it.
        total = writer.getDirectContent().createTemplate(30, 16);
    }

    public void setHeader(final String header) {
        this.header = header;
    }

    public void setImage(final Image image) {
        this.image = image;
    }

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        // Default: Do not display footer and header on first page (Title)
        if (!headerFooterOnFirstPage && writer.getPageNumber() <= 1) {
            return;
        }
        createHeader(writer);
        createFooter(writer);
    }

    private void createHeader(final PdfWriter writer) {
        PdfPTable table = new PdfPTable(2);
        try {
            // Column widths are relative: of the 774 locked points, 680/774 go to the text and
            // 94/774 to the image cell, so a row starting at x 34 ends at x 808.
            table.setWidths(new int[]{680, 94});
            table.setTotalWidth(774);
            table.setLockedWidth(true);
            table.getDefaultCell().setVerticalAlignment(Element.ALIGN_BOTTOM);
            table.getDefaultCell().setBorder(Rectangle.BOTTOM);
            table.getDefaultCell().setPaddingBottom(5);
            table.addCell(header);
            PdfPCell cell = new PdfPCell();
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            cell.addElement(image);
            cell.setBorder(Rectangle.BOTTOM);
            table.addCell(cell);
            // Rows are written straight onto the page with their top-left corner at x 34, y 580,
            // outside the normal document flow.
            table.writeSelectedRows(0, -1, 34, 580, writer.getDirectContent());
        }
        catch (BadElementException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    private void createFooter(final PdfWriter writer) {
        PdfPTable table = new PdfPTable(3);
        try {
            // The relative widths 24:24:2 give 371.52, 371.52 and 30.96 points of 774, so the last
            // cell roughly fits the 30-point-wide total template.
            table.setWidths(new int[]{24, 24, 2});
            table.setTotalWidth(774);
            table.setLockedWidth(true);
            table.getDefaultCell().setFixedHeight(20);
            table.getDefaultCell().setBorder(Rectangle.TOP);
            final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            table.addCell(formatter.format(new Date()));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(Bundle.DefaultHeaderFooter_page(writer.getPageNumber()));
            PdfPCell cell = new PdfPCell(Image.getInstance(total));
            cell.setBorder(Rectangle.TOP);
            table.addCell(cell);
            table.writeSelectedRows(0, -1, 34, 30, writer.getDirectContent());
        }
        catch (BadElementException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    @Override
    public void onCloseDocument(final PdfWriter writer, final Document document) {
        // At close the writer's page number is one past the last page, so subtracting one gives
        // the total; for example, 5 after four pages yields 4. The text is drawn 2 points in from
        // the template's corner.
        ColumnText.showTextAligned(total, Element.ALIGN_LEFT, new Phrase(String.valueOf(writer.getPageNumber() - 1)), 2, 2, 0);
    }
}

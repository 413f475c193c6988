/*
 * Draws a header and a footer on PDF pages as a page event of the com.lowagie PDF library.
 * onOpenDocument creates a small template, and onEndPage writes a header table with text and image
 * and a footer table with date, page label and that template. onCloseDocument finally writes the
 * page total into the template, so every page shows the same final count. The writer must call
 * onOpenDocument first, otherwise the footer has no template.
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

public class DefaultHeaderFooter extends PdfPageEventHelper {
    
    private final static System.Logger LOG = System.getLogger(DefaultHeaderFooter.class.getName());

    // membervariables
    private String header;
    private PdfTemplate total;
    private final boolean headerFooterOnFirstPage;
    private Image image;

    // constructor
    public DefaultHeaderFooter(boolean headerFooterOnFirstPage) {
        this.headerFooterOnFirstPage = headerFooterOnFirstPage;
    }

    // initialization of the template that will hold the total page count
    @Override
    public void onOpenDocument(PdfWriter writer, Document document) {
        // The 30 by 16 point area is later filled with the total page number.
        total = writer.getDirectContent().createTemplate(30, 16);
    }

    public void setHeader(String header) {
        this.header = header;
    }
    
    public void setImage(Image image) {
        this.image = image;
    }

    // filling header and footer
    @Override
    public void onEndPage(PdfWriter writer, Document document) {

        // When the flag is false, page 1 gets neither header nor footer.
        if (headerFooterOnFirstPage || writer.getPageNumber() > 1) {
            createHeader(writer);
            createFooter(writer);
        }
    }

    private void createHeader(final PdfWriter writer) {

        PdfPTable table = new PdfPTable(2);

        try {
            // Widths are relative, so with a locked total of 774 the text column gets 680 and the
            // image column 94.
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
            // Rows 0 to -1 means all rows, drawn with the table's top-left corner at x 34, y 580
            // directly on the page content.
            table.writeSelectedRows(0, -1, 34, 580, writer.getDirectContent());
        } catch (BadElementException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    private void createFooter(PdfWriter writer) {

        PdfPTable table = new PdfPTable(3);

        try {
            // The ratio 24:24:2 over 774 gives about 371.5, 371.5 and 31 points, so the last
            // column fits the 30-point template.
            table.setWidths(new int[]{24, 24, 2});
            table.setTotalWidth(774);
            table.setLockedWidth(true);
            table.getDefaultCell().setFixedHeight(20);
            table.getDefaultCell().setBorder(Rectangle.TOP);

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            table.addCell(formatter.format(new Date()));

            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
            table.addCell(Bundle.DefaultHeaderFooter_page(writer.getPageNumber()));

            // The template is still empty here; its text appears on every page once
            // onCloseDocument fills it.
            PdfPCell cell = new PdfPCell(Image.getInstance(total));
            cell.setBorder(Rectangle.TOP);
            table.addCell(cell);
            table.writeSelectedRows(0, -1, 34, 30, writer.getDirectContent());
        } catch (BadElementException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        } catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    // filling total page count
    @Override
    public void onCloseDocument(PdfWriter writer, Document document) {
        ColumnText.showTextAligned(total,
                Element.ALIGN_LEFT,
                new Phrase(String.valueOf(writer.getPageNumber() - 1)),
                2, 2, 0);
    }

}

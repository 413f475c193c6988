/*
 * A page event handler that stamps a header and a footer onto each finished page and fills in the
 * total page count when the document closes. onOpenDocument creates a small template that every
 * footer places as an image after "Page n of". onCloseDocument later writes the final count into
 * that template, so each page shows the total. The header text and image come from setHeader and
 * setImage and must be set before the pages they belong on end. The constructor flag decides
 * whether page 1 also gets a header and footer.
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

import org.openide.util.Exceptions;

/**
 * <p>Default implementation of {@link PdfPageEventHelper}.</p>
 */
public class DefaultHeaderFooter extends PdfPageEventHelper {

    private String header;
    private PdfTemplate total;
    /**
     * When this is false, onEndPage skips page 1, for example a title page.
     */
    private boolean headerFooterOnFirstPage;
    private Image image;

    public DefaultHeaderFooter(boolean headerFooterOnFirstPage) {
        this.headerFooterOnFirstPage = headerFooterOnFirstPage;
    }

    /**
     * Inicializa o template de total de páginas.
     */
    @Override
    public void onOpenDocument(final PdfWriter writer, final Document document) {
        // This is a 30 by 16 point placeholder, left empty until onCloseDocument. Every footer
        // shows the same template, so every page ends up displaying the same total.
        total =
                writer.getDirectContent().createTemplate(30, 16);
    }

    /**
     * <p>Sets the header.</p>
     */
    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * <p>Sets the image, shown at the header of the page.</p>
     */
    public void setImage(Image image) {
        this.image = image;
    }

    /**
     * <p>Adiciona um cabecalho e um rodape</p>
     */
    @Override
    public void onEndPage(final PdfWriter writer, final Document document) {
        // The writer's page number here is the page that is ending, so "> 1" excludes only the
        // first page.
        if (headerFooterOnFirstPage || writer.getPageNumber() > 1) {
            createHeader(writer);
            createFooter(writer);
        }
    }

    private void createHeader(final PdfWriter writer) {
        PdfPTable table =
                new PdfPTable(2);
        try {
            // The relative widths 680:94 split the fixed 774 points, which is a landscape A4 width
            // of 842 minus 34-point margins on each side.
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
            // Writes all rows (rowEnd of -1) with the table's top-left corner at x 34, y 580,
            // which is 15 points below the top of a 595-point-high landscape page.
            table.writeSelectedRows(0, -1, 34, 580, writer.getDirectContent());
        } catch (BadElementException ex) {
            Exceptions.printStackTrace(ex);
        } catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }

    private void createFooter(final PdfWriter writer) {
        final PdfPTable table =
                new PdfPTable(3);
        try {
            // Of 774 points, 24:24:2 gives 371.52, 371.52 and 30.96. The last column is just wide
            // enough for the 30-point total template.
            table.setWidths(new int[]{24, 24, 2});
            table.setTotalWidth(774);
            table.setLockedWidth(true);
            table.getDefaultCell().setFixedHeight(20);
            table.getDefaultCell().setBorder(Rectangle.TOP);
            // Stamps the date at the moment each page ends, not a fixed report date.
            final DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
            table.addCell(formatter.format(new Date()));
            table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);

            table.addCell(String.format("Page %d of", writer.getPageNumber()));
            PdfPCell cell = new PdfPCell(Image.getInstance(total));
            cell.setBorder(Rectangle.TOP);
            table.addCell(cell);
            // Top edge at y 30 with a fixed cell height of 20, so the footer ends 10 points above
            // the page bottom.
            table.writeSelectedRows(0, -1, 34, 30, writer.getDirectContent());

        } catch (BadElementException ex) {
            Exceptions.printStackTrace(ex);
        } catch (DocumentException de) {
            throw new ExceptionConverter(de);
        }
    }


    @Override
    public void onCloseDocument(final PdfWriter writer, final Document document) {
        // At close the writer's page number is one past the last page. For example, after 5 pages
        // it reads 6, and "5" is drawn at offset 2,2 inside the template.
        ColumnText.showTextAligned(total, Element.ALIGN_LEFT,
                new Phrase(String.valueOf(writer.getPageNumber() - 1)),
                2, 2, 0);
    }
}

package de.welberen.draco.common.report.pdf;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfWriter;

import java.util.List;

/**
 * PdfUtils.createPdf calls these on an open document in order: addMetaData, addTitlePage,
 * addHeaderData, addContent.
 */
public interface PdfDocumentVisitor {

    /**
     * Adds the back- and foreground of the header and footer of the document.
     * @param header 
     * @see DefaultHeaderFooter 
     */
    void addHeaderData(DefaultHeaderFooter header);

    void addMetaData(Document document);

    void addTitlePage(PdfWriter writer);

    void addContent(Document document) throws DocumentException;

    /**
     * The chapters that addContent added to the document, so that PdfUtils can add them again to the
     * final document.
     */
    List<Chapter> getChapterList();
    
}

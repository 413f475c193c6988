/*
 * Builds a title-to-page map in writing order from the iText page events fired for chapters and
 * sections. The caller reads it through getIndex once the document has been written.
 */
package de.welberen.draco.common.report.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Page event that records the title of each chapter and section with the page it starts on, in
 * the order they are written. PdfUtils builds the index from it.
 */
public class ContentEvent extends PdfPageEventHelper {

    /**
     * Title text (as used for the local destination) to page number, counted from the first page
     * of the document the event is registered on. A title seen twice keeps its first page, the
     * one its local destination points to.
     */
    private final Map<String, Integer> index = new LinkedHashMap<>();

    @Override
    public void onChapter(final PdfWriter writer, final Document document, final float paragraphPosition, final Paragraph title) {
        addEntry(writer, title);
    }

    @Override
    public void onSection(final PdfWriter writer, final Document document, final float paragraphPosition, final int depth, final Paragraph title) {
        addEntry(writer, title);
    }

    private void addEntry(final PdfWriter writer, final Paragraph title) {
        if (title != null) {
            // The page number is the writer's current page at the moment the chapter or section is
            // written. A null title is not recorded.
            index.putIfAbsent(title.getContent(), writer.getPageNumber());
        }
    }

    /**
     * @return the recorded entries in the order they were written
     */
    public Map<String, Integer> getIndex() {
        // A read-only view, not a copy, so entries added later still show up through it.
        return Collections.unmodifiableMap(index);
    }
}

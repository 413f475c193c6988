package de.welberen.draco.common.report.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Page event that tracks whether the body of the document is being written.
 */
public class IndexEvent extends PdfPageEventHelper {
    /**
     * Set by callers to mark that body content is being written; read through isBody.
     */
    private boolean body;

    @Override
    public void onEndPage(final PdfWriter writer, final Document document) {
        if (body) {
        }
    }

    public boolean isBody() {
        return body;
    }

    public void setBody(final boolean body) {
        this.body = body;
    }
}

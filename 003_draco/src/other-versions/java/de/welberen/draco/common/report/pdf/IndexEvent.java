/*
 * A PDF page event listener holding a body flag that callers set and read through its accessors.
 */
package de.welberen.draco.common.report.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

public class IndexEvent extends PdfPageEventHelper {

    private boolean body;

    @Override
    public void onEndPage(PdfWriter writer, Document document) {
    }

    public boolean isBody() {
        return body;
    }

    public void setBody(boolean body) {
        this.body = body;
    }

}

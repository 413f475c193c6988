/*
 * A page event for the com.lowagie PDF writer that carries a body flag, set by callers, and checks
 * it as each page ends.
 */
package de.welberen.draco.common.report.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

/** 
 * Index Event
 */
public class IndexEvent extends PdfPageEventHelper {
    
    /**
     * False until setBody is called; onEndPage reads it each time a page finishes.
     */
    private boolean body;

    public IndexEvent() {
    }
    
    /**
     * The PdfWriter calls this once per finished page after this object is registered as its page
     * event.
     */
    @Override
    public void onEndPage(PdfWriter writer, Document document) {
        if (body) {
        }
    }
    
    /**
     * @return the body
     */
    public boolean isBody() {
        return body;
    }

    /**
     * @param body the body to set
     */
    public void setBody(boolean body) {
        this.body = body;
    }
    
}

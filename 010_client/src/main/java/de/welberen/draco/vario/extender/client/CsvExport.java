/*
 * Builds semicolon-separated text from the main panel's parts grid and opens it in a new browser
 * window. registerCsvExportFunction binds export to a global window.exportCsv function so page
 * scripts can start it. export takes the header from the grid's field names, writes part number,
 * product and slot for each PartRecord row, and hands the text to createCsvFile.
 */
package de.welberen.draco.vario.extender.client;

import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;

/**
 * The Class CsvExport.
 */
public final class CsvExport {
    
    public static void export() {
        ListGrid list = MainPanel.getInstance().getPartsList();
        ArrayList<String> fieldNames = new ArrayList<String>();
        ListGridField[] fields = list.getFields();
        // A grid without fields yields no export and no window.
        if (fields == null || fields.length == 0) {
            return;
        }
        
        for (ListGridField field : fields) {
            fieldNames.add(field.getName());
        }
        
        // The header leaves out the grid's last field.
        fieldNames.remove(fieldNames.size() - 1);
        StringBuilder sb = new StringBuilder();
        
        for (int i = 0; i < fieldNames.size(); i++) {
            sb.append(fieldNames.get(i));
            if (i < fieldNames.size() - 1) {
                sb.append((";"));
            }
        }
        
        sb.append(("\n"));
        for (ListGridRecord record : list.getRecords()){
            if (record instanceof PartRecord) {
                PartRecord partRecord = (PartRecord) record;
                sb.append(partRecord.getPartNo());
                sb.append(";");
                sb.append(partRecord.getProduct());
                sb.append(";");
                
                int slot = partRecord.getSlot();
                // A slot of zero or below gives an empty cell, e.g. slot 0 ends the row with a
                // bare ';'.
                sb.append(slot > 0 ? slot : "");
                sb.append(("\n"));
            }
        }
        createCsvFile(sb.toString());        
    }
    
    public static native void registerCsvExportFunction()/*-{
        $wnd.exportCsv = function(){
            @de.welberen.draco.vario.extender.client.CsvExport::export()();
        };
        
    }-*/;
    /**
     * Internet Explorer user agents get the text written into a blank window; other browsers open
     * a data URL with the text appended as is.
     */
    public static native void createCsvFile(String data)/*-{
        if (navigator.userAgent.toLowerCase().indexOf('msie') != -1) {
            var dialog = $wnd.open("about:blank");
            dialog.document.open("text/html","replace");
            dialog.document.write(data);
            dialog.document.close();
        } else {
            $wnd.open('data:application/csv;charset=utf-8,' + data);
        }
    }-*/;              
}

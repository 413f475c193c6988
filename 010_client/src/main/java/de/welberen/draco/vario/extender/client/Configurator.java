/*
 * On module load, publishes the CSV export as window.exportCsv, then draws the singleton main
 * panel.
 */
package de.welberen.draco.vario.extender.client;

import com.google.gwt.core.client.EntryPoint;

public class Configurator implements EntryPoint {
    
    @Override
    public void onModuleLoad() {
        CsvExport.registerCsvExportFunction();
        MainPanel mainPanel = MainPanel.getInstance();
        mainPanel.draw();
    }

}

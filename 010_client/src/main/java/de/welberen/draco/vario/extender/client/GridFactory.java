/*
 * Builds the SmartGWT list grids that show the product catalogue, one per part group, each loading
 * its rows from an XML file under "components/". Every factory method creates its own XML
 * DataSource, picks one record element path, declares the columns and returns a grid that fetches
 * on its own once drawn. Column titles come from the shared message bundle, and some columns are
 * given an empty title. The basic, upgrade, USB and accessories grids also override cell styling
 * so that chosen columns get a coloured background. A call's grid shares no DataSource with any
 * other call.
 */
package de.welberen.draco.vario.extender.client;

import com.google.gwt.core.client.GWT;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.DataSourceField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;
import com.smartgwt.client.types.DSDataFormat;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import de.welberen.draco.vario.extender.client.resources.Bundle;

final class GridFactory {

    /**
     * Deferred binding supplies the generated Bundle implementation; it is the only state and is
     * used only to read column titles.
     */
    private final Bundle bundle = GWT.create(Bundle.class);

    public GridFactory() {
    }

    /**
     * The enclosure grid reads each /list/chassisgroup element as one row, with fields taken from
     * the child elements of the same names.
     */
    public ListGrid createEnclosureGrid() {
        final DataSource dataSource = new DataSource();
        dataSource.setDataFormat(DSDataFormat.XML);
        // Only elements that match this path become records, so data under any other element in
        // chassis.xml is ignored.
        dataSource.setRecordXPath("/list/chassisgroup");
        final DataSourceTextField tfProduct = new DataSourceTextField("product", bundle.tcDescription());
        final DataSourceTextField tfPartNo = new DataSourceTextField("partNo", bundle.tcPartNo());
        final DataSourceTextField tfRecommendedCurrentConsumption = new DataSourceTextField("recommendedCurrentConsumption", "");
        final DataSourceTextField tfMaxCurrentConsumption = new DataSourceTextField("maxCurrentConsumption", bundle.tcMaxCurrentConsumption());
        final DataSourceTextField tfEfficiency = new DataSourceTextField("efficiency", "");
        final DataSourceTextField tfInternalPSU = new DataSourceTextField("internalPSU", "");
        final DataSourceTextField tfSupportRedPSU = new DataSourceTextField("supportRedundantPSU", "");

        // The grid declares no fields of its own, so the order of this array sets the column
        // order: part number first, then product, unlike the other grids.
        dataSource.setFields(new DataSourceField[]{tfPartNo, tfProduct, tfRecommendedCurrentConsumption, tfMaxCurrentConsumption, tfEfficiency, tfInternalPSU, tfSupportRedPSU});
        dataSource.setDataURL("components/chassis.xml");

        final ListGrid grid = new ListGrid();
        grid.setDataSource(dataSource);
        // With auto fetch the grid requests the data URL when it is drawn, so callers need not
        // call fetchData themselves.
        grid.setAutoFetchData(true);
        grid.setWrapCells(true);
        // Together with wrapped cells, variable record heights let a row grow to fit long product
        // text instead of clipping it.
        grid.setFixedRecordHeights(false);
        return grid;
    }

    /**
     * Builds the enclosure accessories grid from /list/chassisaccessoriesgroup in
     * chassisaccessories.xml, with the same fetch and wrapping setup as the enclosure grid.
     */
    public ListGrid createEnclosureAccessoriesGrid() {
        final DataSource dataSource = new DataSource();
        dataSource.setDataFormat(DSDataFormat.XML);
        dataSource.setRecordXPath("/list/chassisaccessoriesgroup");
        final DataSourceTextField tfPartNo = new DataSourceTextField("partNo", bundle.tcPartNo());
        final DataSourceTextField tfProduct = new DataSourceTextField("product", bundle.tcDescription());
        final DataSourceTextField tfCurrentConsumption = new DataSourceTextField("currentConsumption", "");
        final DataSourceTextField tfDependency = new DataSourceTextField("dependency", "");

        // Product comes first here and part number third, because the array order, not the order
        // of construction, decides the columns.
        dataSource.setFields(new DataSourceField[]{tfProduct, tfCurrentConsumption, tfPartNo, tfDependency});
        dataSource.setDataURL("components/chassisaccessories.xml");
        final ListGrid grid = new ListGrid();
        grid.setDataSource(dataSource);
        grid.setAutoFetchData(true);
        grid.setWrapCells(true);
        grid.setFixedRecordHeights(false);
        return grid;
    }

    /**
     * Builds the base module grid from /list/mainboardgroup in mainboard.xml and colours the
     * display, USB and data transfer columns through a cell style override.
     */
    public ListGrid createBasicGrid() {
        final DataSource dataSource = new DataSource();
        dataSource.setDataFormat(DSDataFormat.XML);
        dataSource.setRecordXPath("/list/mainboardgroup");
        final DataSourceTextField tfProduct = new DataSourceTextField("product", bundle.tcDescription());
        final DataSourceTextField tfMonitor = new DataSourceTextField("numberOfMonitors", bundle.tcNumberOfMonitors());
        final DataSourceTextField tfLinkResolution = new DataSourceTextField("linkResolution", bundle.tcLinkResolution());
        final DataSourceTextField tfResolution = new DataSourceTextField("resolution", bundle.tcResolution());
        final DataSourceTextField tfUsb = new DataSourceTextField("usb", bundle.tcUsb());
        final DataSourceTextField tfDataTransfer = new DataSourceTextField("dataTransfer", bundle.tcDataTransfer());
        final DataSourceTextField tfCurrentConsumption = new DataSourceTextField("currentConsumption", "");
        final DataSourceTextField tfPartNo = new DataSourceTextField("partNo", bundle.tcPartNo());

        dataSource.setFields(new DataSourceField[]{tfProduct, tfMonitor, tfLinkResolution, tfResolution, tfUsb, tfDataTransfer, tfCurrentConsumption, tfPartNo});
        dataSource.setDataURL("components/mainboard.xml");

        final ListGrid grid = new ListGrid() {
            @Override
            protected String getCellCSSText(final ListGridRecord record,
                    final int rowNum, final int colNum) {
                // The first column of the display group gets only a background; its neighbours add
                // a one pixel left border so that adjacent cells of the same colour stay visually
                // apart.
                if (getFieldName(colNum).equals("numberOfMonitors")) {
                    return "background-color:#DAE7D4;";
                }
                else if (getFieldName(colNum).equals("linkResolution")) {
                    return "border-left:1px solid #FFFFFF; background-color:#DAE7D4;";
                }
                else if (getFieldName(colNum).equals("resolution")) {
                    return "border-left:1px solid #FFFFFF; background-color:#DAE7D4;";
                }
                else if (getFieldName(colNum).equals("usb")) {
                    return "border-left:1px solid #FFFFFF; background-color:#D8DBEF;";
                }
                else if (getFieldName(colNum).equals("dataTransfer")) {
                    return "border-left:1px solid #FFFFFF; background-color:#F3DEE9;";
                }
                else {
                    // Columns not named above, such as product or partNo, keep the grid's default
                    // cell style.
                    return super.getCellCSSText(record, rowNum, colNum);
                }
            }
        };
        grid.setDataSource(dataSource);
        grid.setAutoFetchData(true);
        grid.setWrapCells(true);
        grid.setFixedRecordHeights(false);
        return grid;
    }

    /**
     * Builds the upgrade grid from /list/upgradegroup in upgrade.xml, styling the USB, RS232 and
     * audio columns.
     */
    public ListGrid createUpgradeGrid() {
        final DataSource dataSource = new DataSource();
        dataSource.setDataFormat(DSDataFormat.XML);
        dataSource.setRecordXPath("/list/upgradegroup");
        final DataSourceTextField tfProduct = new DataSourceTextField("product", bundle.tcDescription());
        final DataSourceTextField tfUsb = new DataSourceTextField("usb", bundle.tcUsb());
        final DataSourceTextField tfRs232 = new DataSourceTextField("rs232", bundle.tcRs232());
        final DataSourceTextField tfAudio = new DataSourceTextField("audio", bundle.tcAudio());
        // Unlike the other grids, current consumption is declared as an integer field here, so its
        // values are parsed as numbers rather than kept as text.
        final DataSourceIntegerField tfCurrentConsumption = new DataSourceIntegerField("currentConsumption", "");
        final DataSourceTextField tfPartNo = new DataSourceTextField("partNo", bundle.tcPartNo());

        dataSource.setFields(new DataSourceField[]{tfProduct, tfUsb, tfRs232, tfAudio, tfCurrentConsumption, tfPartNo});
        dataSource.setDataURL("components/upgrade.xml");

        final ListGrid grid = new ListGrid() {
            @Override
            protected String getCellCSSText(final ListGridRecord record,
                    final int rowNum, final int colNum) {
                if (getFieldName(colNum).equals("usb")) {
                    return "background-color:#D8DBEF;";
                }
                else if (getFieldName(colNum).equals("rs232")) {
                    return "border-left:1px solid #FFFFFF; background-color:#D8DBEF;";
                }
                else if (getFieldName(colNum).equals("audio")) {
                    // The audio column also uses a smaller font in addition to its border and
                    // background.
                    return "font-size:x-small; border-left:1px solid #FFFFFF; background-color:#DCCEC0;";
                }
                else {
                    return super.getCellCSSText(record, rowNum, colNum);
                }
            }
        };
        grid.setDataSource(dataSource);
        grid.setAutoFetchData(true);
        grid.setWrapCells(true);
        grid.setFixedRecordHeights(false);
        return grid;
    }

    /**
     * Builds the USB grid from /list/usbgroup in usb.xml, reusing the USB and data transfer
     * colours of the basic grid.
     */
    public ListGrid createUSBGrid() {
        final DataSource dataSource = new DataSource();
        dataSource.setDataFormat(DSDataFormat.XML);
        dataSource.setRecordXPath("/list/usbgroup");
        final DataSourceTextField tfProduct = new DataSourceTextField("product", bundle.tcDescription());
        final DataSourceTextField tfUsb = new DataSourceTextField("usb", bundle.tcUsb());
        final DataSourceTextField tfDataTransfer = new DataSourceTextField("dataTransfer", bundle.tcDataTransfer());
        final DataSourceTextField tfCurrentConsumption = new DataSourceTextField("currentConsumption", "");
        final DataSourceTextField tfPartNo = new DataSourceTextField("partNo", bundle.tcPartNo());

        dataSource.setFields(new DataSourceField[]{tfProduct, tfUsb, tfDataTransfer, tfCurrentConsumption, tfPartNo});
        dataSource.setDataURL("components/usb.xml");

        final ListGrid grid = new ListGrid() {
            @Override
            protected String getCellCSSText(final ListGridRecord record,
                    final int rowNum, final int colNum) {
                if (getFieldName(colNum).equals("usb")) {
                    return "background-color:#D8DBEF;";
                }
                else if (getFieldName(colNum).equals("dataTransfer")) {
                    return "border-left:1px solid #FFFFFF; background-color:#F3DEE9;";
                }
                else {
                    return super.getCellCSSText(record, rowNum, colNum);
                }
            }
        };
        grid.setDataSource(dataSource);
        grid.setAutoFetchData(true);
        grid.setWrapCells(true);
        grid.setFixedRecordHeights(false);
        return grid;
    }

    /**
     * Builds the accessories grid from /list/accessoriesgroup in accessories.xml, where only the
     * data transfer column is coloured.
     */
    public ListGrid createAccessoriesGrid() {
        final DataSource dataSource = new DataSource();
        dataSource.setDataFormat(DSDataFormat.XML);
        dataSource.setRecordXPath("/list/accessoriesgroup");
        final DataSourceTextField tfProduct = new DataSourceTextField("product", bundle.tcDescription());
        final DataSourceTextField tfDataTransfer = new DataSourceTextField("dataTransfer", bundle.tcDataTransfer());
        final DataSourceTextField tfCurrentConsumption = new DataSourceTextField("currentConsumption", "");
        final DataSourceTextField tfDependency = new DataSourceTextField("dependency", "");
        final DataSourceTextField tfPartNo = new DataSourceTextField("partNo", bundle.tcPartNo());

        // The dependency column is placed after partNo, so it appears last.
        dataSource.setFields(new DataSourceField[]{tfProduct, tfDataTransfer, tfCurrentConsumption, tfPartNo, tfDependency});

        dataSource.setDataURL("components/accessories.xml");
        final ListGrid grid = new ListGrid() {
            @Override
            protected String getCellCSSText(final ListGridRecord record,
                    final int rowNum, final int colNum) {
                // Data transfer keeps its left border even though product is the column before it
                // here.
                if (getFieldName(colNum).equals("dataTransfer")) {
                    return "border-left:1px solid #FFFFFF; background-color:#F3DEE9;";
                }
                else {
                    return super.getCellCSSText(record, rowNum, colNum);
                }
            }
        };
        grid.setDataSource(dataSource);
        grid.setAutoFetchData(true);
        grid.setWrapCells(true);
        grid.setFixedRecordHeights(false);
        return grid;
    }

}

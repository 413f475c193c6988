/*
 * Builds a printable snapshot of the current configuration and opens it in a new browser window,
 * all from within the constructor. The constructor scans the parts list for the chassis, rack
 * mount kit, fan and PSU, draws an EnclosureView when a chassis is present, then adds current,
 * heat and warning figures, a print-styled copy of the parts list and a blind plate count. The
 * finished widget tree is put into a GWT panel, its inner HTML is read, image paths are rewritten,
 * and the HTML is written into a new window linked to print.css. partsList and bundle are kept as
 * fields so the helper methods can read the same records.
 */
package de.welberen.draco.vario.extender.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Img;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.VStack;

import de.welberen.draco.vario.extender.client.resources.Bundle;

import java.util.List;

public class PrintPreview {

    private final Bundle bundle;
    private final ListGrid partsList;

    /**
     * No further call is needed: building an instance opens the preview window at once.
     */
    public PrintPreview(String description, final ListGrid partsList, List<SlotItem> slotItems) {
        this.partsList = partsList;

        bundle = GWT.create(Bundle.class);

        SimplePanel printablePanel = new SimplePanel();

        VStack masterLayout = new VStack();
        Image logo = new Image("images/logo.png");
        // The logo gets a fixed pixel size so that it keeps a set width in the copied HTML.
        logo.setSize("793px", "160px");
        logo.setStyleName("logo");
        masterLayout.addMember(logo);

        HLayout hLayout = new HLayout();
        // An empty label 50 pixels wide serves as the left margin for all content that follows.
        Label spacerLabel = new Label();
        spacerLabel.setWidth(50);
        hLayout.addMember(spacerLabel);

        VLayout innerLayout = new VLayout();
        innerLayout.addMember(new LayoutSpacer());
        Label lblDescription = new Label(description);
        lblDescription.setWidth(650);
        innerLayout.addMember(lblDescription);

        String chassisID = null;
        String rmkID = null;
        boolean hasFan = false;
        boolean hasPSU = false;
        // Only PartRecord rows are considered; if several rows share a type, the last chassis or
        // rack mount id wins, while fan and PSU only need to appear once.
        for (ListGridRecord record : partsList.getRecords()) {
            if (record instanceof PartRecord) {
                PartRecord partRecord = (PartRecord) record;
                switch (partRecord.getType()) {
                    case CHASSIS:
                        chassisID = partRecord.getId();
                        break;
                    case RMK:
                        rmkID = partRecord.getId();
                        break;
                    case FAN:
                        hasFan = true;
                        break;
                    case PSU:
                        hasPSU = true;
                        break;
                    default:
                        break;
                }
            }
        }

        EnclosureView view = new EnclosureView(slotItems);
        // Without a chassis row the enclosure picture is left out entirely and no rack mount is
        // drawn, even if an RMK row exists.
        if (chassisID != null) {
            view.createEnclosure(chassisID);
            if (rmkID != null) {
                view.setRackMountVisible(true, rmkID);
            }
            view.setWidth("700px");
            view.setHeight("230px");
            view.addStyleName("viewerPanel");
            view.update();
            innerLayout.addMember(view);
        }

        addPowerConsumptionAndInfo(innerLayout, hasFan, hasPSU);

        Canvas partsListCanvas = new Canvas();
        partsListCanvas.addChild(createPrintablePartsList(partsList));
        innerLayout.addMember(partsListCanvas);
        innerLayout.addMember(createBlindPlatesLabel(partsList));
        hLayout.addMember(innerLayout);
        masterLayout.addMember(hLayout);
        printablePanel.add(masterLayout);
        // Only the HTML markup of the panel is passed on, so widget behaviour such as grid
        // scrolling does not exist in the preview window.
        preparePreview(printablePanel.getElement().getInnerHTML());
    }

    /**
     * Adds total and maximum current in mA, heat dissipation in W, and the info row holding the
     * consumption warning and the fan and PSU icons.
     */
    private void addPowerConsumptionAndInfo(VLayout layout, boolean hasFan, boolean hasPSU) {
        Label label = new Label("" + Utilities.calculateCurrentConsumption(partsList));
        layout.addMember(Utilities.createTextField(bundle.totalConsumption(), label, "mA", 190));

        label = new Label("" + getMaximumPowerConsumption(partsList));
        layout.addMember(Utilities.createTextField(bundle.maxCurrentConsumption(), label, "mA", 190));

        double externalPSUHeatDissipation = Utilities.calculateHeatDissipation(partsList, true);
        double heatDissipation = Utilities.calculateHeatDissipation(partsList, false);
        // The part that an external PSU dissipates is taken out of the total, so the two figures
        // shown do not count the same heat twice.
        if (externalPSUHeatDissipation > 0) {
            heatDissipation -= externalPSUHeatDissipation;
        }
        // Divides by 1000 and rounds up, so for example 12500 is shown as 13 and 12001 also as 13.
        label = new Label(NumberFormat.getFormat("#0").format(Math.ceil(heatDissipation / 1000)));

        HLayout dissipationLayout = new HLayout();
        dissipationLayout.setMembersMargin(10);
        dissipationLayout.addMember(Utilities.createTextField(bundle.heatDissipation(), label, "W", 190));
        // The external figure is shown only when it is positive, beside the internal one in the
        // same row.
        if (externalPSUHeatDissipation > 0) {
            label = new Label(NumberFormat.getFormat("#0").format(Math.ceil(externalPSUHeatDissipation / 1000)));
            dissipationLayout.addMember(Utilities.createTextField(bundle.externalHeatDissipation(), label, "W", 120));
        }
        layout.addMember(dissipationLayout);

        HLayout hLayoutInfo = new HLayout();
        hLayoutInfo.setMembersMargin(10);
        layout.addMember(hLayoutInfo);
        // check for warnings
        int currentConsumption = Utilities.calculateCurrentConsumption(partsList);
        // The warning appears when total current exceeds the recommended value and no fan is
        // fitted; if the first row is not an EnclosureRecord the recommended value is 0, so any
        // positive consumption triggers it.
        if (getRecommendedCurrentConsumption(partsList) < currentConsumption && !hasFan) {
            final Label lblInfo = new Label(bundle.infConsumption());
            lblInfo.setAlign(Alignment.LEFT);
            lblInfo.setWidth(600);
            lblInfo.setHeight(40);
            hLayoutInfo.addMember(lblInfo, 2);
        }
        if (hasFan) {
            Img imgFan = new Img("fan.png", 26, 26);
            hLayoutInfo.addMember(imgFan);
        }
        if (hasPSU) {
            Img imgPsu = new Img("psu.png", 26, 26);
            hLayoutInfo.addMember(imgPsu);
        }
    }

    /**
     * Copies every row except the blind plates into a new grid styled for print, with columns for
     * part number, product and slot.
     */
    private ListGrid createPrintablePartsList(ListGrid partsGrid) {
        ListGrid printablePartsGrid = new ListGrid();
        printablePartsGrid.setBaseStyle("printGridCell");
        printablePartsGrid.setHeaderBaseStyle("printGridHeader");
        printablePartsGrid.setLeaveScrollbarGap(false);
        printablePartsGrid.setBorder("0px solid white");
        printablePartsGrid.setWrapCells(true);
        printablePartsGrid.setFixedRecordHeights(false);

        // Starts at 1 so the header row is counted in the height.
        int rows = 1;
        for (ListGridRecord record : partsGrid.getRecords()) {
            // Blind plate rows are left out here because createBlindPlatesLabel reports them as a
            // single summary line.
            if (!record.getAttribute("id").equals("474-BLND1")) {
                printablePartsGrid.addData(record);
                ++rows;
            }
        }

        ListGridField partNoField = new ListGridField("partNo", bundle.tcPartNo(), 130);
        ListGridField productField = new ListGridField("product", bundle.tcDescription(), 545);
        // The field is named "position", but the formatter ignores the field value and prints each
        // record's slot instead.
        ListGridField numberField = new ListGridField("position", bundle.tcSlot(), 50);
        numberField.setType(ListGridFieldType.INTEGER);
        numberField.setAlign(Alignment.CENTER);
        numberField.setCellFormatter(new SlotCellFormatter());
        printablePartsGrid.setFields(partNoField, productField, numberField);

        printablePartsGrid.setPrintAutoFit(true);
        printablePartsGrid.setShouldPrint(true);

        printablePartsGrid.setShowAllRecords(true);
        printablePartsGrid.setWidth(735);
        // The height is set so that all rows show without scrolling: with 4 parts and a cell
        // height of 22 it is 5 * (22 - 3) + 20 = 115 pixels.
        printablePartsGrid.setHeight(rows * (printablePartsGrid.getCellHeight() - 3) + 20);

        return printablePartsGrid;
    }

    /**
     * Counts the blind plate rows and takes the part number from the last one found; with none,
     * the label is empty but still takes up 20 pixels.
     */
    private Label createBlindPlatesLabel(ListGrid partsList) {
        int blindPlates = 0;
        String partNo = "";
        for (ListGridRecord record : partsList.getRecords()) {
            if (record instanceof PartRecord) {
                PartRecord partRecord = (PartRecord) record;
                if (partRecord.getId().equals("474-BLND1")) {
                    partNo = partRecord.getPartNo();
                    ++blindPlates;
                }
            }
        }
        Label label = new Label(blindPlates > 0 ? bundle.blindPlates(blindPlates, partNo) : "");
        label.setSize("700px", "20px");

        return label;
    }

    /**
     * Uses the current consumption of the first row as the maximum, and returns 0 for an empty
     * list.
     */
    private int getMaximumPowerConsumption(ListGrid partsList) {
        if (partsList.getRecords().length == 0) {
            return 0;
        }
        return ((PartRecord) partsList.getRecord(0)).getCurrentConsumption();
    }

    /**
     * Reads the recommended value only when the first row is an EnclosureRecord; otherwise, and
     * for an empty list, it is 0.
     */
    private int getRecommendedCurrentConsumption(ListGrid partsList) {
        if (partsList.getRecords().length == 0) {
            return 0;
        }
        if (partsList.getRecord(0) instanceof EnclosureRecord) {
            return ((EnclosureRecord) partsList.getRecord(0)).getRecommendedConsumption();
        }
        return 0;
    }

    /**
     * Each src attribute that begins with images gets a ../ prefix, so src="images/logo.png"
     * becomes src="../images/logo.png"; the pattern has no regex special characters, so it matches
     * literally.
     */
    private void preparePreview(String html) {
        // adopt image tags
        final String localHtml = html.replaceAll("src=\"images", "src=\"../images");
        // open print preview window
        showPreview(bundle.title(), localHtml);
    }

    /**
     * Opens a blank window through JSNI and writes a whole HTML document into it, with the given
     * title, a link to print.css and the content centred; closing the document stream finishes
     * loading the page.
     */
    public static native void showPreview(String title, String html) /*-{
     preview = $wnd.open();
     preview.document.open();
     preview.document.title = title;
     preview.document.write(
     "<html><head><title>" + title + "</title>" +
     "<link type=\"text/css\" rel=\"stylesheet\" href=\"print.css\">" +
     "</head>" + 
     "<body><center>" 
     + html +
     "</center></body></html>"
     );	
     preview.document.close();
     }-*/;
}

package de.welberen.draco.vario.extender.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HTMLTable;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Img;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.grid.HoverCustomizer;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;

import de.welberen.draco.vario.extender.client.handler.AccessoriesGridClickHandler;
import de.welberen.draco.vario.extender.client.handler.BasicGridClickHandler;
import de.welberen.draco.vario.extender.client.handler.ChassisAccessoriesGridClickHandler;
import de.welberen.draco.vario.extender.client.handler.ChassisGridClickHandler;
import de.welberen.draco.vario.extender.client.handler.DeletePartsListItemClickHandler;
import de.welberen.draco.vario.extender.client.handler.PrintPreviewClickHandler;
import de.welberen.draco.vario.extender.client.handler.ResetClickHandler;
import de.welberen.draco.vario.extender.client.handler.USB20GridClickHandler;
import de.welberen.draco.vario.extender.client.handler.UpgradeGridClickHandler;
import de.welberen.draco.vario.extender.client.resources.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton main view holding the description form, catalogue tabs, parts list, consumption labels
 * and enclosure view. slotItems is the slot model, and the parts list mirrors it with one row per
 * slot after the enclosure row.
 */
public class MainPanel extends VLayout {

    // singleton
    private static final MainPanel INSTANCE = new MainPanel();
    // max. consumption
    private static final int BODY2_4AMP_MAX = 3200;
    // rec. cons. of 2.7 A
    private static final int BODY2_4AMP_REC = 2700;

    /**
     * Number of view columns, set by reset: slots / 2 for 6 and 12 slots, the slot count for 21.
     */
    private int maxCol = 0;
    /**
     * Selected slot index, -1 for none.
     */
    private int selectionIndex = -1;

    /**
     * One entry per slot index: null means free, and a _DOUBLE_ item marks the second slot of a
     * double module. Index i is parts list slot i + 1.
     */
    private final List<SlotItem> slotItems = new ArrayList<SlotItem>();
    // parts list
    private ListGrid partsList;
    /** accessory list */
    private ListGrid enclosureAccessoriesList;
    private GridFactory dataParser;
    private Bundle bundle;
    private TabSet topTabSet;
    // click handler for next button
    private NextClickHandler nextClick;
    // labels for the consumption values
    private Label lblMaxCurrentConsumption;
    private Label lblCurrentConsumption;
    private Label lblHeatDissipation;
    private Label lblexternalHeatDissipation;
    private Label lblInfo;
    private HLayout externalHeatDissipationComp;
    // text area for the description
    private TextAreaItem taDescription;
    /**
     * The backup values keep the enclosure's own limits while a BXTC/BXTS raises them on a
     * 474-BODY2.
     */
    private int recommendedCurrentConsumption;
    private int recommendedCurrentConsumptionBackupValue;
    private int maxCurrentConsumption;
    private int maxCurrentConsumptionBackupValue;
    // view for the enclosure
    private EnclosureView view;
    // id of the selected chassis
    private String chassisId;
    // accessories list
    private ListGrid accessoriesListGrid;
    // fan added
    private boolean chassisFanAdded = false;
    private boolean chassisFanManuallyAdded = false;
    // fan forced when using TERA8 in 6-slot chassis
    private boolean chassisFanForTera8Added = false;

    /**
     * True while a rack mount or a redundant PSU row is in the parts list.
     */
    boolean rackMountAdded = false;
    boolean redundantPsuAdded = false;
    private HLayout hLayoutSymbols;
    // img for fan
    private Img imgFan;
    // img for redundant psu 
    private Img imgPsu;
    private HandlerRegistration viewClickHandler;
    // record of the blind plate
    private ListGridRecord blindPlateRecord;
    /**
     * Same id as the literal used by addChassisFan and removeChassisFan.
     */
    public static final String CHASSIS_474_6FAN = "474-6FAN";

    /**
     * Slot count of the current chassis, taken from EnclosureUtilities.getSlots.
     */
    private int slotCount;

    /**
     * static method which returns the instance of this singleton
     * @return instance of this singleton
     */
    public static MainPanel getInstance() {
        return INSTANCE;
    }

    /**
     * private constructor for singleton
     */
    private MainPanel() {
        init();
    }

    /**
     * initialization of the buttons, the grid and the panel
     */
    private void init() {
        // receive l10n bundle via GWT.create
        bundle = GWT.create(Bundle.class);
        // error handler which prints the stack trace of all uncaught exceptions
        GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
            @Override
            public void onUncaughtException(final Throwable e) {
                e.printStackTrace();
            }
        });

        // text area panel
        initForm();

        // generate the data for the grid
        dataParser = new GridFactory();

        // tab set for the grids
        topTabSet = new TabSet();
        topTabSet.setTabBarPosition(Side.TOP);
        topTabSet.setTabBarAlign(Side.LEFT);
        topTabSet.setWidth(680);
        topTabSet.setHeight(295);
        // Members are stacked in the order they are added: form, tabs, viewer, buttons, version.
        // The init calls below also fix the tab order.
        addMember(topTabSet);

        // enclosures
        initEnclosures();

        // enclosures accessories 
        initEnclosuresAccessories();

        // basic modules
        initBasicComponents();

        // upgrades
        initUpgradeModules();

        // usb20
        initUSB20Modules();

        // accessories
        initAccessoriesModules();

        // parts list
        initPartsList();

        // initialize the view of the enclosure
        initViewerPanel();

        // insert form buttons
        initButtons();

        // version label
        Label lblVersion = new Label(bundle.version());
        lblVersion.setBaseStyle("version");
        lblVersion.setSize("100px", "20px");
        addMember(lblVersion);
    }

    /**
     * initialize a dynamic form containing a text area for the description
     */
    private void initForm() {
        // description
        DynamicForm form = new DynamicForm();
        form.setWidth(620);
        form.setHeight(65);
        taDescription = new TextAreaItem();
        taDescription.setHeight(50);
        taDescription.setWidth(615);
        taDescription.setTitle(bundle.description());
        form.setFields(taDescription);
        form.show();
        addMember(form);
    }

    /**
     * initialize the grid for the enclosures
     */
    private void initEnclosures() {
        // enclosure grid
        ListGrid listGrid = dataParser.createEnclosureGrid();
        Utilities.configureListGridDefaults(listGrid);
        listGrid.setShowRecordComponents(true);
        listGrid.setShowRecordComponentsByCell(true);
        listGrid.setShowAllRecords(true);

        ListGridField partNoField = new ListGridField("partNo", bundle.tcPartNo(), 110);
        ListGridField maxCurrentConsumptionField = new ListGridField("maxCurrentConsumption", bundle.tcMaxCurrentConsumption(), 80);
        maxCurrentConsumptionField.setAlign(Alignment.CENTER);
        ListGridField descriptionField = new ListGridField("product", bundle.tcDescription());
        listGrid.setFields(partNoField, maxCurrentConsumptionField, descriptionField);
        // Drawn after setFields: drawn before it, the grid keeps its first header, which breaks the
        // tab set's draw. Drawing it here also fetches its data at start.
        listGrid.show();
        listGrid.addCellClickHandler(new ChassisGridClickHandler(this, listGrid));

        Tab tab = new Tab(bundle.enclosureForms());
        tab.setPane(listGrid);
        topTabSet.addTab(tab);
    }

    /**
     * initialize the grid for the accessories
     */
    private void initEnclosuresAccessories() {
        enclosureAccessoriesList = dataParser.createEnclosureAccessoriesGrid();
        Utilities.configureListGridDefaults(enclosureAccessoriesList);
        enclosureAccessoriesList.setShowRecordComponents(true);
        enclosureAccessoriesList.setShowRecordComponentsByCell(true);
        enclosureAccessoriesList.setShowAllRecords(true);

        ListGridField partNoField = new ListGridField("partNo", bundle.tcPartNo(), 120);
        ListGridField currentConsumptionField = new ListGridField("currentConsumption", bundle.tcCurrentConsumption(), 70);
        currentConsumptionField.setAlign(Alignment.CENTER);
        ListGridField descriptionField = new ListGridField("product", bundle.tcDescription());
        enclosureAccessoriesList.setFields(partNoField, currentConsumptionField, descriptionField);
        // Drawn after setFields: drawn before it, the grid keeps its first header, which breaks the
        // tab set's draw. Drawing it here also fetches its data at start.
        enclosureAccessoriesList.show();
        enclosureAccessoriesList.addCellClickHandler(new ChassisAccessoriesGridClickHandler(this, enclosureAccessoriesList));

        Tab tab = new Tab(bundle.enclosureAccessories());
        tab.setPane(enclosureAccessoriesList);
        topTabSet.addTab(tab);
    }

    /*
     * initialize basic components
     */
    private void initBasicComponents() {
        // grid for all types of connections
        ListGrid listGrid = dataParser.createBasicGrid();
        Utilities.configureListGridDefaults(listGrid);
        listGrid.setShowRecordComponents(true);
        listGrid.setShowRecordComponentsByCell(true);
        listGrid.setShowAllRecords(true);
        listGrid.setAutoFetchData(true);
        listGrid.setShowFilterEditor(true);
        listGrid.setFilterOnKeypress(true);
        // Filter edits fetch 500 ms after the last keypress.
        listGrid.setFetchDelay(500);
        listGrid.setHoverWidth(250);

        ListGridField partNoField = new ListGridField("partNo", bundle.tcPartNo(), 110);

        ListGridField monitorField = new ListGridField("numberOfMonitors", bundle.tcNumberOfMonitors(), 70);
        monitorField.setShowHover(true);
        monitorField.setHoverCustomizer(new HoverCustomizer() {

            @Override
            public String hoverHTML(Object value, ListGridRecord record, int rowNum, int colNum) {
                // Hover text for the numberOfMonitors values; an unknown value shows nothing.
                if ("1monitor".equals(record.getAttribute("numberOfMonitors")))
                    return "1 Monitor / Single-Head";
                else if ("2monitors".equals(record.getAttribute("numberOfMonitors")))
                    return "2 Monitors / Dual-Head";
                else if ("4monitors".equals(record.getAttribute("numberOfMonitors")))
                    return "4 Monitors / Quad-Head";
                else
                    return "";
            }
        });
        Utilities.configureListGridFieldImageAttributes(monitorField);

        ListGridField resolutionField = new ListGridField("resolution", bundle.tcResolution(), 65);
        resolutionField.setAlign(Alignment.CENTER);

        ListGridField usbField = new ListGridField("usb", bundle.tcUsb(), 38);
        usbField.setAlign(Alignment.CENTER);

        ListGridField dataTransferField = new ListGridField("dataTransfer", bundle.tcDataTransfer(), 58);
        dataTransferField.setShowHover(true);
        dataTransferField.setHoverCustomizer(new DataTransferHoverCustomizer());
        Utilities.configureListGridFieldImageAttributes(dataTransferField);
        dataTransferField.setImageWidth(58);

        ListGridField currentConsumptionField = new ListGridField("currentConsumption", bundle.tcCurrentConsumption(), 70);
        currentConsumptionField.setAlign(Alignment.CENTER);

        ListGridField descriptionField = new ListGridField("product", bundle.tcDescription());
        descriptionField.setShowHover(true);
        descriptionField.setHoverCustomizer(new HoverCustomizer() {

            @Override
            public String hoverHTML(Object value, ListGridRecord record, int rowNum, int colNum) {
                return record.getAttribute("description");
            }
        });
        listGrid.setFields(partNoField, monitorField, resolutionField, usbField, dataTransferField, currentConsumptionField, descriptionField);
        listGrid.addCellClickHandler(new BasicGridClickHandler(this, listGrid));

        Tab tab = new Tab(bundle.basicModules());
        tab.setPane(listGrid);
        topTabSet.addTab(tab);
    }

    /*
     * initialize upgrade modules
     */
    private void initUpgradeModules() {
        // grid for connectors modules
        ListGrid listGrid = dataParser.createUpgradeGrid();
        Utilities.configureListGridDefaults(listGrid);
        listGrid.setShowRecordComponents(true);
        listGrid.setShowRecordComponentsByCell(true);
        listGrid.setShowAllRecords(true);
        listGrid.setAutoFetchData(true);
        listGrid.setShowFilterEditor(true);
        listGrid.setFilterOnKeypress(true);
        listGrid.setFetchDelay(500);

        ListGridField partNoField = new ListGridField("partNo", bundle.tcPartNo(), 85);

        ListGridField productField = new ListGridField("product", bundle.tcDescription());

        ListGridField usbField = new ListGridField("usb", bundle.tcUsb(), 70);
        usbField.setAlign(Alignment.CENTER);

        ListGridField rs232Field = new ListGridField("rs232", bundle.tcRs232(), 45);
        Utilities.configureListGridFieldImageAttributes(rs232Field, "haken_");

        ListGridField audioField = new ListGridField("audio", bundle.tcAudio(), 120);
        Utilities.configureListGridFieldImageAttributes(audioField);
        audioField.setImageWidth(110);
        audioField.setAlign(Alignment.CENTER);

        ListGridField currentConsumptionField = new ListGridField("currentConsumption", bundle.tcCurrentConsumption(), 70);
        currentConsumptionField.setAlign(Alignment.CENTER);

        listGrid.setFields(partNoField, usbField, rs232Field, audioField, currentConsumptionField, productField);
        listGrid.addCellClickHandler(new UpgradeGridClickHandler(this, listGrid));

        Tab tab = new Tab(bundle.upgradeModules());
        tab.setPane(listGrid);
        topTabSet.addTab(tab);
    }

    /*
     * initialize usb modules
     */
    private void initUSB20Modules() {
        // grid for connectors modules
        ListGrid listGrid = dataParser.createUSBGrid();
        Utilities.configureListGridDefaults(listGrid);
        listGrid.setShowRecordComponents(true);
        listGrid.setShowRecordComponentsByCell(true);
        listGrid.setShowAllRecords(true);

        ListGridField productField = new ListGridField("product", bundle.tcDescription(), 350);

        ListGridField usbField = new ListGridField("usb", bundle.tcUsb(), 70);
        usbField.setAlign(Alignment.CENTER);

        ListGridField dataTransferField = new ListGridField("dataTransfer", bundle.tcDataTransfer(), 70);
        dataTransferField.setShowHover(true);
        dataTransferField.setHoverCustomizer(new DataTransferHoverCustomizer());
        Utilities.configureListGridFieldImageAttributes(dataTransferField);
        dataTransferField.setImageWidth(58);

        ListGridField currentConsumptionField = new ListGridField("currentConsumption", bundle.tcCurrentConsumption(), 70);
        currentConsumptionField.setAlign(Alignment.CENTER);

        ListGridField partNoField = new ListGridField("partNo", bundle.tcPartNo());

        listGrid.setFields(partNoField, usbField, dataTransferField, currentConsumptionField, productField);
        listGrid.addCellClickHandler(new USB20GridClickHandler(this, listGrid));

        Tab tab = new Tab(bundle.usbModules());
        tab.setPane(listGrid);
        topTabSet.addTab(tab);
    }

    /*
     * initialize accessories
     */
    private void initAccessoriesModules() {
        // grid for connectors modules
        accessoriesListGrid = dataParser.createAccessoriesGrid();
        Utilities.configureListGridDefaults(accessoriesListGrid);
        accessoriesListGrid.setShowRecordComponents(true);
        accessoriesListGrid.setShowRecordComponentsByCell(true);
        accessoriesListGrid.setShowAllRecords(true);

        ListGridField partNoField = new ListGridField("partNo", bundle.tcPartNo(), 100);

        ListGridField productField = new ListGridField("product", bundle.tcDescription());

        ListGridField dataTransferField = new ListGridField("dataTransfer", bundle.tcDataTransfer(), 70);
        dataTransferField.setShowHover(true);
        dataTransferField.setHoverCustomizer(new DataTransferHoverCustomizer());
        Utilities.configureListGridFieldImageAttributes(dataTransferField);
        dataTransferField.setImageWidth(58);

        ListGridField currentConsumptionField = new ListGridField("currentConsumption", bundle.tcCurrentConsumption(), 70);
        currentConsumptionField.setAlign(Alignment.CENTER);

        accessoriesListGrid.setFields(partNoField, dataTransferField, currentConsumptionField, productField);
        // Drawn after setFields: drawn before it, the grid keeps its first header, which breaks the
        // tab set's draw. Drawing it here also fetches its data at start.
        accessoriesListGrid.show();
        accessoriesListGrid.addCellClickHandler(new AccessoriesGridClickHandler(this, accessoriesListGrid));

        Tab tab = new Tab(bundle.accessoriesModules());
        tab.setPane(accessoriesListGrid);

        topTabSet.addTab(tab);
    }

    /**
     * initialize the consumption labels, the symbol bar and the enclosure view
     */
    private void initViewerPanel() {
        VLayout layout = new VLayout();
        layout.setMembersMargin(10);
        layout.addMember(new LayoutSpacer());

        // consumption and heat dissipation labels
        VLayout labelLayout = new VLayout();
        lblCurrentConsumption = new Label("0");
        labelLayout.addMember(Utilities.createTextField(bundle.totalConsumption(), lblCurrentConsumption, "mA", 155));
        lblMaxCurrentConsumption = new Label("0");
        labelLayout.addMember(Utilities.createTextField(bundle.maxCurrentConsumption(), lblMaxCurrentConsumption, "mA", 155));
        lblHeatDissipation = new Label("0");
        HLayout dissipationLayout = new HLayout();
        dissipationLayout.setMembersMargin(10);
        dissipationLayout.addMember(Utilities.createTextField(bundle.heatDissipation(), lblHeatDissipation, "W", 155));
        lblexternalHeatDissipation = new Label("0");
        externalHeatDissipationComp = Utilities.createTextField(bundle.externalHeatDissipation(), lblexternalHeatDissipation, "W", 110);
        externalHeatDissipationComp.setVisible(false);
        dissipationLayout.addMember(externalHeatDissipationComp);
        labelLayout.addMember(dissipationLayout);
        layout.addMember(labelLayout);

        // symbols and info text
        hLayoutSymbols = new HLayout();
        hLayoutSymbols.setMembersMargin(10);
        lblInfo = new Label("");
        lblInfo.setAlign(Alignment.LEFT);
        lblInfo.setSize("675", "20px");
        hLayoutSymbols.addMember(lblInfo, 2);
        imgPsu = new Img("psu.png", 26, 26);
        imgPsu.setTooltip(bundle.psu());
        imgFan = new Img("fan.png", 26, 26);
        imgFan.setTooltip(bundle.fan());
        layout.addMember(hLayoutSymbols);

        // enclosure view
        view = new EnclosureView(slotItems);
        view.setSelectionIndexEnabled(true);
        view.setSize("680px", "230px");
        view.setTitle("Upgrade");
        view.addStyleName("viewerPanel");
        layout.addMember(view);
        addMember(layout);
    }

    /**
     * initialize the parts list
     */
    private void initPartsList() {
        partsList = new ListGrid() {

            @Override
            protected String getCellCSSText(ListGridRecord record, int rowNum, int colNum) {
                // the first row holds the enclosure
                if (rowNum > 0 && getFieldName(colNum).equals("delete"))
                    return "font-weight:bold; background-color:#F3DEE9;";
                // Row 0 is the enclosure, so its delete cell gets a different background from
                // module rows.
                if (rowNum == 0 && getFieldName(colNum).equals("delete"))
                    return "font-weight:bold; background-color:#FFFFF0;";
                return super.getCellCSSText(record, rowNum, colNum);
            }
        };
        partsList.setShowRecordComponents(true);
        partsList.setShowRecordComponentsByCell(true);
        partsList.setCanRemoveRecords(false);
        partsList.setShowHeaderContextMenu(false);
        partsList.setWidth(668);
        partsList.setHeight(260);
        partsList.setShowAllRecords(true);
        partsList.setWrapCells(true);
        partsList.setFixedRecordHeights(false);

        ListGridField partNoField = new ListGridField("partNo", bundle.tcPartNo(), 110);
        ListGridField productField = new ListGridField("product", bundle.tcDescription(), 430);
        ListGridField numberField = new ListGridField("slot", bundle.tcSlot(), 50);
        numberField.setType(ListGridFieldType.INTEGER);
        numberField.setAlign(Alignment.CENTER);
        numberField.setCellFormatter(new SlotCellFormatter());
        ListGridField deleteField = new ListGridField("delete", bundle.tcDelete());
        deleteField.setAlign(Alignment.CENTER);
        partsList.setFields(partNoField, productField, numberField, deleteField);
        partsList.setCanResizeFields(true);
        partsList.addCellClickHandler(new DeletePartsListItemClickHandler(this));

        Tab tab = new Tab(bundle.form());
        tab.setPane(partsList);
        topTabSet.addTab(tab);
    }

    /**
     * initialize the form buttons
     */
    private void initButtons() {
        HLayout buttonLayout = new HLayout();
        // The CSV export link's inline button style uses the same 100px by 40px, so keep both in
        // step.
        final String BUTTON_WIDTH = "100px";
        final String BUTTON_HEIGHT = "40px";

        Button btnPrevious = new Button(bundle.previous());
        btnPrevious.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        btnPrevious.addClickHandler(new PreviousClickHandler());
        buttonLayout.addMember(btnPrevious);

        Button btnNext = new Button(bundle.next());
        btnNext.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        // Kept in a field so addChassis can step the selection to the first slot.
        nextClick = new NextClickHandler();
        btnNext.addClickHandler(nextClick);
        buttonLayout.addMember(btnNext);

        LayoutSpacer spacer = new LayoutSpacer();
        spacer.setSize("10px", BUTTON_HEIGHT);
        buttonLayout.addMember(spacer);

        Button btnDelete = new Button(bundle.clearSlot());
        btnDelete.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        btnDelete.addClickHandler(new DeleteClickHandler());
        buttonLayout.addMember(btnDelete);

        spacer = new LayoutSpacer();
        spacer.setSize("10px", BUTTON_HEIGHT);
        buttonLayout.addMember(spacer);

        Button btnReset = new Button(bundle.reset());
        btnReset.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        btnReset.addClickHandler(new ResetClickHandler(this));
        buttonLayout.addMember(btnReset);

        spacer = new LayoutSpacer();
        spacer.setSize("10px", BUTTON_HEIGHT);
        buttonLayout.addMember(spacer);

        // csv export via a javascript function of the host page
        Label printFrame = new Label("<a href='#' download='data.csv' id='csvExport' onclick=\"window.csvExport()\"><button style='width:100px; height:40px;'>"
                + bundle.csvExport() + "</button></a>");
        buttonLayout.addMember(printFrame);

        Button btnPrintPreview = new Button(bundle.printPreview());
        btnPrintPreview.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
        btnPrintPreview.addClickHandler(new PrintPreviewClickHandler(this));
        buttonLayout.addMember(btnPrintPreview);

        addMember(buttonLayout);
    }

    /**
     * access to the boolean value that indicates whether the chassis fan is
     * manually added or not
     *
     * @param chassisFanManuallyAdded boolean value that indicates whether the
     * chassis fan is manually added or not
     */
    public void setChassisFanManuallyAdded(boolean chassisFanManuallyAdded) {
        this.chassisFanManuallyAdded = chassisFanManuallyAdded;
    }

    /**
     * access to the boolean value that indicates whether the chassis fan was
     * added or not
     *
     * @return boolean value that indicates whether the chassis fan was added or
     * not
     */
    public boolean hasChassisFanAdded() {
        return chassisFanAdded;
    }

    /**
     * access to the parts list
     *
     * @return the parts list
     */
    public ListGrid getPartsList() {
        return partsList;
    }

    /**
     * access to the description text
     *
     * @return the description text
     */
    public String getDescription() {
        return taDescription.getValueAsString();
    }

    /**
     * access to the slot items
     *
     * @return the slot items
     */
    public List<SlotItem> getSlotItems() {
        return slotItems;
    }

    /**
     * checks for the next free slot (index) for the new part
     *
     * @param id the ID
     * @param partNo the part no
     * @param vertical flag that indicates whether this part will be installed
     * vertical or not
     * @param isDouble flag that indicates whether the part occupies two slots
     * @param isStandalone flag that indicates whether the part is a standalone
     * variant or an upgradeable one
     * @param remote flag that indicates whether the part is a remote variant or
     * not
     * @return the next free slot (index), or -1 if there is none
     */
    private int getNextFreeSlot(String id, String partNo, boolean vertical, boolean isDouble, boolean isStandalone, boolean remote) {
        // obtain the start index
        int start = selectionIndex < 0 ? 0 : selectionIndex;

        // look for the next free slot
        for (int i = start; i < slotItems.size(); i++) {
            // Occupied slots are skipped. The first empty slot from the start index decides the
            // outcome, and most branches below return or report an error there instead of
            // searching further.
            SlotItem slotItem = slotItems.get(i);

            // no slot item found
            if (slotItem == null) {
                // Non-vertical means the 6/12-slot layout, where index 2k and 2k + 1 form one
                // column. The even/odd checks rely on an even slot count, so that i + 1 exists for
                // an even i.
                if (!vertical) {
                    // Only one B480-08 variant is allowed in a BODY6BP chassis. Any other slot
                    // already holding one ends the search with an error.
                    if (id.contains("B480-08") && chassisId.contains("BODY6BP") && id.contains("B480-08")) {
                        for (SlotItem otherItem : slotItems) {
                            if (otherItem != null && otherItem.getId().contains("B480-08")) {
                                SC.say(bundle.error(), bundle.errTera008Limits(partNo));
                                return -1;
                            }
                        }
                        // force the chassis fan to be added for a TERA8 in a 6-slot unit
                        if ("B480-08F".equals(id) && (addChassisFan())) {
                            // Marks the fan as forced, so removeChassisFan keeps it until this
                            // module is removed again; insertModule drops it if the module is not
                            // inserted.
                            chassisFanForTera8Added = true;
                            updateInfoPanel();
                            lblInfo.setContents(bundle.infFanTera008());
                        }
                    }

                    // even vs. odd index
                    if (i % 2 == 0) {
                        // next slot item in the bottom-up...
                        SlotItem tmp = slotItems.get(i + 1);

                        // ...is not available
                        if (tmp == null) {
                            // standalone -> just use the current free slot
                            if (isStandalone)
                                return i;
                            else {
                                // Upgrade modules need an upgradeable module at the preceding even
                                // index, so an even index always rejects them.
                                SC.say(bundle.error(), bundle.errBasic());
                                return -1;
                            }
                        } // ... is available
                        else {
                            // standalone -> not allowed
                            if (!isStandalone) {
                                SC.say(bundle.error(), bundle.errBasic());
                                return -1;
                            } else {
                                // double modules don't fit here
                                if (isDouble) {
                                    // A double module would need i + 1, which is occupied here.
                                    SC.say(bundle.error(), bundle.errFreeSlots());
                                    return -1;
                                } // a non-upgradeable next slot item must match the remote flag
                                else if (!tmp.isUpgradeable() && tmp.isRemote() != remote) {
                                    // If the item at i + 1 is not upgradeable, its remote flag
                                    // must equal the new module's. An upgradeable item there is
                                    // accepted either way.
                                    SC.say(bundle.error(), bundle.errMatch());
                                    return -1;
                                } else {
                                    return i;
                                }
                            }
                        }

                    } // odd index...
                    else {
                        // standalone -> use the current free slot
                        if (isStandalone) {
                            // A double module cannot start at an odd index, because i + 1 already
                            // belongs to the next column.
                            if (!isDouble)
                                return i;
                            // double modules don't fit here
                            else {
                                SC.say(bundle.error(), bundle.errFreeSlots());
                                return -1;
                            }
                        } // upgrade module
                        else {
                            // previous slot item...
                            SlotItem tmp = slotItems.get(i - 1);

                            // ...is an upgradeable module
                            if (tmp != null && tmp.isUpgradeable()) {
                                // An upgrade module extends the upgradeable base at i - 1 and must
                                // match its remote flag.
                                if (tmp.isRemote() == remote)
                                    return i;
                                else {
                                    SC.say(bundle.error(), bundle.errMatch());
                                    return -1;
                                }
                            } // ...is a standalone module or empty
                            else {
                                SC.say(bundle.error(), bundle.errBasic());
                                return -1;
                            }
                        }
                    }
                } else if (!isStandalone) {
                    // With 21 slots the base of an upgrade module is the neighbour at i - 1. Index
                    // 0 has none and is rejected.
                    SlotItem tmp = i > 0 ? slotItems.get(i - 1) : null;

                    // ...is an upgradeable module
                    if (tmp != null && tmp.isUpgradeable()) {
                        if (tmp.isRemote() == remote)
                            return i;
                        else {
                            SC.say(bundle.error(), bundle.errMatch());
                            return -1;
                        }
                    } // ...is a standalone module or empty
                    else {
                        SC.say(bundle.error(), bundle.errBasic());
                        return -1;
                    }
                } else if (!isDouble) {
                    return i;
                } else if (i >= slotItems.size() - 1) {
                    // A double module at the last index has no second slot.
                    SC.say(bundle.error(), bundle.errFreeSlots());
                    return -1;
                } else {
                    // next slot item in the right-left...
                    SlotItem tmp = slotItems.get(i + 1);

                    // ...is not available
                    if (tmp == null)
                        return i;
                }
            }
        }

        // Reached when no empty slot exists from the start index on. With 21 slots it is also
        // reached when no two adjacent free slots remain there for a double module. The search
        // never wraps to indices before the selection.
        SC.say(bundle.error(), bundle.errFreeSlots());
        return -1;
    }

    /**
     * returns the slot index of the passed cell
     *
     * @param row the current row
     * @param col the current column
     * @return the slot index
     */
    private int getCurrentCell(int row, int col) {
        // Maps a view cell to a slot index. The 21-slot view is one row, where column 1 is index
        // 0. The 6/12-slot view has row 2 for odd indices and row 3 for even ones, and its columns
        // count down from the highest index. With 12 slots, row 3 col 1 gives 12 - 1 - 0 - 1 = 10,
        // row 2 col 1 gives 11, and row 3 col 6 gives 0. Cells beyond the grid, e.g. row 2 col 7,
        // give a negative index.
        if (maxCol == Constants.MAX_SLOTS)
            return col - 1;
        else
            return slotCount - (row - 2) - ((col - 1) * 2) - 1;
    }

    /**
     * Only the 21-slot layout has maxCol above 6, since 6 slots give 3 and 12 give 6. Its single
     * slot row is row 1.
     */
    private int getCurrentRow(int index) {
        if (maxCol > 6)
            return 1;
        else
            return indexToRow(index, false);
    }

    /**
     * With 21 slots each index has its own column, starting at column 1. Otherwise two indices
     * share a column.
     */
    private int getCurrentCol(int index) {
        if (maxCol == Constants.MAX_SLOTS)
            return index + 1;
        else
            return indexToColumn(index);
    }

    /**
     * adds a module to the parts list
     *
     * @param id the ID
     * @param product the description of the part
     * @param partNo the part no
     * @param currentConsumption the current consumption of the part in mA
     * @param fillIndex the index to fill
     * @param isDouble flag that indicates whether the part has two sub modules
     * or not
     */
    private void addModuleToPartsList(String id, String product, String partNo, int currentConsumption, int fillIndex, boolean isDouble) {
        // Parts list slots are 1-based, so index 0 is slot 1.
        int slot = fillIndex + 1;
        PartRecord record = new PartRecord(id, product, partNo, PartRecord.Type.MODULE, currentConsumption, (fillIndex + 1), true);
        // to update the existing parts list records the retrieved record list 
        // is used and the new (part) record will be set with the `addAt` method
        RecordList rl = partsList.getRecordList();
        // start with the second record due to the header
        int i = 1;
        // Row 0 is the enclosure. Fan, PSU and rack mount rows carry slot 0 and are never matched.
        while (i < rl.getLength()) {
            PartRecord pr = (PartRecord) rl.get(i);
            if (slot != pr.getSlot()) {
                i++;
                continue;
            }
            // The blind plate of this slot is replaced in place, so the list keeps slot order. For
            // a double module, the next row is expected to be the plate of slot + 1. If no row
            // carries this slot, nothing is added.
            rl.removeAt(i);
            rl.addAt(record, i);
            // remove an additional blind plate for a double module
            if (isDouble)
                rl.removeAt(i + 1);

            break;
        }

    }

    /**
     * dependency is a comma-separated list of chassis ids, matched exactly without trimming, and
     * an empty value allows every chassis. Example: "474-BODY2,474-BODY2R" accepts chassis
     * 474-BODY2R. The attribute must be present, since isEmpty is called on it.
     */
    public boolean isValidChassisAccessory(ListGridRecord record) {
        boolean isValid = true;

        String dependency = record.getAttribute("dependency");

        // check for dependencies in case of an enclosure
        if (!dependency.isEmpty()) {
            List<String> dependencies = Arrays.asList(dependency.split(","));
            if (!dependencies.contains(chassisId)) {
                SC.say(record.getAttribute("partNo"), bundle.notAvailable());
                isValid = false;
            }
        }

        return isValid;
    }

    /**
     * inserts the selected chassis into the parts list and the image panel
     *
     * @param enclosureRecord the record of the selected enclosure
     */
    public void addChassis(EnclosureRecord enclosureRecord) {
        // The backups are taken before any module can raise the limits, so removeModule can
        // restore the enclosure's own values.
        maxCurrentConsumption = enclosureRecord.getCurrentConsumption();
        maxCurrentConsumptionBackupValue = maxCurrentConsumption;

        recommendedCurrentConsumption = enclosureRecord.getRecommendedConsumption();
        recommendedCurrentConsumptionBackupValue = recommendedCurrentConsumption;
        
        chassisId = enclosureRecord.getId();
        
        slotCount = EnclosureUtilities.getSlots(chassisId);
       
        // reset must run first: it clears the parts list and refills slotItems with slotCount free
        // entries. The selection and the blind plate rows below rely on these.
        reset(slotCount);
        view.createEnclosure(chassisId);
        // select first slot block
        nextClick.onClick(null);
        lblMaxCurrentConsumption.setContents(String.valueOf(maxCurrentConsumption));

        // The enclosure is added first so it stays row 0, which the cell styling and the slot
        // searches assume.
        partsList.addData(enclosureRecord);

        // search for the blind plate and set it for the filling function
        if (blindPlateRecord == null && blindPlateRecord == null) {
            // The blind plate is looked up once and cached. createBlindPlate needs it for the loop
            // below.
            for (ListGridRecord r : enclosureAccessoriesList.getRecords()) {
                if (r.getAttribute("id").equals("474-BLND1")) {
                    blindPlateRecord = r;
                    // disable the blind plate
                    blindPlateRecord.setEnabled(false);
                    enclosureAccessoriesList.draw();
                    break;
                }
            }
        }

        // add initially blank plates
        for (int slot = 1; slot <= slotCount; slot++) {
            // One plate per slot, numbered 1 to slotCount like fillIndex + 1.
            partsList.addData(createBlindPlate(slot));
        }

        // click handler for the viewer panel, removed again on reset
        viewClickHandler = view.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                HTMLTable.Cell src = view.getCellForEvent(event);
                int row = src.getRowIndex();
                int col = src.getCellIndex();
                // for 21-slot grid
                if (slotCount == Constants.MAX_SLOTS) {
                    // With 21 slots a _DOUBLE_ half is counted as no cell, so the clicked cell
                    // number is raised by the markers passed. Example: for items A, _DOUBLE_, B,
                    // clicking cell 2 counts A as 1, skips the marker and reaches B at 2. col
                    // becomes 3, which getCurrentCell turns into index 2.
                    int realCol = 0, doubleCol = 0;
                    for (SlotItem slotItem : slotItems) {
                        // real slot
                        if (slotItem != null && "_DOUBLE_".equals(slotItem.getId()))
                            doubleCol++;
                        else
                            realCol++;

                        if (col == realCol)
                            break;
                    }
                    col += doubleCol;
                } // 6 or 12 slot grid
                else {
                    // Only rows 2 and 3 hold slots in the 6/12-slot view; clicks on other rows are
                    // ignored.
                    if (row < 2 || row > 3)
                        return;

                    // Only row 3 is corrected. Columns are walked from the highest odd index down,
                    // i.e. from column 1 on. Each column whose odd slot holds _DOUBLE_ adds one to
                    // col.
                    if (row == 3) {
                        int realCol = 0, doubleCol = 0;
                        for (int i = slotItems.size() - 1; i >= 0; i--) {
                            // uneven index / odd numbers
                            if (i % 2 == 1) {
                                SlotItem slotItem = slotItems.get(i);

                                if (slotItem != null && "_DOUBLE_".equals(slotItem.getId()))
                                    doubleCol++;
                                else
                                    realCol++;

                                if (col == realCol)
                                    break;
                            }
                        }
                        col += doubleCol;
                    }
                }

                // With a rack mount shown, row 3 cells are shifted by one more column.
                if (rackMountAdded && row == 3)
                    col++;

                // Clicks outside the slot grid give a negative index and leave the selection
                // unchanged.
                int index = getCurrentCell(row, col);
                // no valid slot
                if (index < 0)
                    return;

                // update model
                selectionIndex = index;
                // update view
                view.updateSelection(index);
            }
        });
    }

    /**
     * Adds the 474-6FAN accessory automatically unless the user added the fan by hand. Returns
     * false if the fan is not in the accessory grid, not valid for this chassis, or already added.
     */
    private boolean addChassisFan() {
        boolean b = false;

        for (ListGridRecord record : enclosureAccessoriesList.getRecords()) {
            String id = record.getAttribute("id");
            if (id.equals("474-6FAN") && !chassisFanManuallyAdded) {
                b = addChassisFan(record);
                break;
            }
        }

        return b;
    }

    public boolean addChassisFan(ListGridRecord record) {
        boolean b = false;

        // At most one fan: a call while chassisFanAdded is set does nothing.
        if (isValidChassisAccessory(record) && !chassisFanAdded) {
            RecordList rl = partsList.getRecordList();

            String id = record.getAttribute("id");
            String partNo = record.getAttribute("partNo");
            String description = record.getAttribute("product");
            // currentConsumption must be numeric, otherwise Integer.valueOf throws a
            // NumberFormatException.
            int currentConsumption = Integer.valueOf(record.getAttribute("currentConsumption"));
            PartRecord partRecord = new PartRecord(id, description, partNo, PartRecord.Type.FAN, currentConsumption, 0, true);

            // Inserted at row 1 right after the enclosure, with slot 0 so module slot searches
            // never match it.
            rl.addAt(partRecord, 1);
            partsList.setData(rl);
            chassisFanAdded = true;
            // add image of the fan
            hLayoutSymbols.addMember(imgFan, 0);
            b = true;
        }

        return b;
    }

    /**
     * Finds the fan row in the parts list; the overload decides whether it may be removed.
     */
    private boolean removeChassisFan() {
        boolean b = false;

        for (ListGridRecord record : partsList.getRecords()) {
            String id = record.getAttribute("id");
            if (id.equals("474-6FAN")) {
                b = removeChassisFan(record);
                break;
            }
        }

        return b;
    }

    /**
     * Drops the fan forced by a TERA8 during this insert attempt when the module was not inserted.
     */
    private void releaseTera8Fan(boolean forcedBefore) {
        if (forcedBefore || !chassisFanForTera8Added)
            return;
        chassisFanForTera8Added = false;
        removeChassisFan();
        updateInfoPanel();
    }

    public boolean removeChassisFan(ListGridRecord record) {
        boolean b = false;

        // only an automatically added fan that isn't forced by a TERA8 is removed
        if (!chassisFanAdded || chassisFanManuallyAdded || chassisFanForTera8Added)
            return b;

        RecordList rl = partsList.getRecordList();
        rl.remove(record);
        partsList.setData(rl);
        chassisFanAdded = false;
        // remove img of the fan
        hLayoutSymbols.removeMember(imgFan);
        b = true;

        return b;
    }

    /**
     * At most one redundant PSU, inserted at row 1 with slot 0 like the fan.
     */
    public boolean addRedundantPSU(ListGridRecord record) {
        boolean b = false;

        if (isValidChassisAccessory(record) && !redundantPsuAdded) {
            RecordList rl = partsList.getRecordList();

            String id = record.getAttribute("id");
            String partNo = record.getAttribute("partNo");
            String description = record.getAttribute("product");
            int currentConsumption = Integer.valueOf(record.getAttribute("currentConsumption"));
            PartRecord partRecord = new PartRecord(id, description, partNo, PartRecord.Type.PSU, currentConsumption, 0, true);
            rl.addAt(partRecord, 1);
            partsList.setData(rl);
            redundantPsuAdded = true;
            // add image of the psu
            hLayoutSymbols.addMember(imgPsu, 0);
            b = true;
        }

        return b;
    }

    public boolean removeRedundantPSU(ListGridRecord record) {
        boolean b = false;

        // check whether the redundant psu is inserted or not
        if (!redundantPsuAdded)
            return b;

        RecordList rl = partsList.getRecordList();
        rl.remove(record);
        partsList.setData(rl);
        redundantPsuAdded = false;
        // remove img of the psu
        hLayoutSymbols.removeMember(imgPsu);
        b = true;

        return b;
    }

    /**
     * add the rack mount, replacing an already added one
     *
     * @param record the record of the rack mount
     * @return true, if the rack mount has been added, false otherwise
     */
    public boolean addRackMount(ListGridRecord record) {
        boolean b = false;

        if (isValidChassisAccessory(record)) {

            // already added -> replace
            if (rackMountAdded) {
                // Only one rack mount row exists at a time, so the first match clears
                // rackMountAdded and the add below proceeds.
                for (ListGridRecord r : partsList.getRecords()) {
                    String id = r.getAttribute("id");
                    if (id.contains("RMK") || id.contains("BRACKET") || id.contains("VSNAP") || id.contains("VPLATE"))
                        removeRackMount(r);
                }
            }

            // add 
            if (!rackMountAdded) {
                RecordList rl = partsList.getRecordList();

                String id = record.getAttribute("id");
                String partNo = record.getAttribute("partNo");
                String description = record.getAttribute("product");
                // Rack mounts draw 0 mA and take slot 0.
                PartRecord partRecord = new PartRecord(id, description, partNo, PartRecord.Type.RMK, 0, 0, true);
                rl.addAt(partRecord, 1);
                partsList.setData(rl);
                rackMountAdded = true;
                view.setRackMountVisible(true, id);

                b = true;
            }
        }

        return b;
    }

    /**
     * remove the rack mount
     *
     * @param record the record of the rack mount
     * @return true, if the rack mount has been removed, false otherwise
     */
    public boolean removeRackMount(ListGridRecord record) {
        boolean b = false;

        // check whether the rack mount is inserted or not
        if (!rackMountAdded)
            return b;

        RecordList rl = partsList.getRecordList();
        rl.remove(record);
        partsList.setData(rl);
        String id = record.getAttribute("id");
        rackMountAdded = false;
        view.setRackMountVisible(false, id);
        // repaint 
        view.update();

        b = true;

        return b;
    }

    /**
     * inserts a module into the parts list and the image panel
     *
     * @param id the ID
     * @param partNo the part no
     * @param product the description
     * @param isStandalone flag that indicates whether this module is a
     * standalone variant or not
     * @param isUpgradeable flag that indicates whether this module is an
     * upgradeable variant or not
     * @param milliAmpere the current consumption of the part in mA
     * @return false, if the current consumption would exceed the maximum or the
     * module doesn't fit the slot, true otherwise
     */
    public boolean insertModule(String id, String partNo, String product, boolean isStandalone, boolean isUpgradeable, int milliAmpere) {
        // checks whether this module is a remote or local module
        boolean isRemote = id.startsWith("R") ? true : false;
        // checks whether this module occupies two slots
        boolean isDouble = Utilities.isDouble(id);
        boolean tera8FanForced = chassisFanForTera8Added;
        // vertical is true only for the 21-slot layout.
        int pos = getNextFreeSlot(id, partNo, slotCount == Constants.MAX_SLOTS, isDouble, isStandalone, isRemote);
        // module slot item
        SlotItem slotItem = new SlotItem(id, partNo, isUpgradeable, isRemote);

        // valid position
        if (pos >= 0) {
            // Row 0 of the parts list holds the enclosure added by addChassis.
            ListGridRecord record = partsList.getRecord(0);
            int previousMaxCurrentConsumption = maxCurrentConsumption;
            int previousRecommendedCurrentConsumption = recommendedCurrentConsumption;

            // The BXTC/BXTS override runs before the consumption check, so the raised 3200 mA
            // limit already counts for this module.
            if (record instanceof EnclosureRecord) {
                EnclosureRecord enclosure = (EnclosureRecord) record;

                // R474-BXTC/R474-BXTS in a 474-BODY2 enclosure set the max. consumption
                // to 3,2 A and the recommended consumption to 2,7 A
                if (("R474-BXTC".equals(id) || "R474-BXTS".equals(id)) && (enclosure.getId().equals("474-BODY2") || enclosure.getId().equals("474-BODY2R"))) {
                    // update current consumption
                    maxCurrentConsumption = BODY2_4AMP_MAX;
                    recommendedCurrentConsumption = BODY2_4AMP_REC;

                    // removeModule restores these from the backup values taken in addChassis.
                    enclosure.setCurrentConsumption(maxCurrentConsumption);
                    enclosure.setRecommendedConsumption(recommendedCurrentConsumption);

                    lblMaxCurrentConsumption.setContents(String.valueOf(maxCurrentConsumption));
                }
            }

            // get the current consumption and checks the threshold of the maximum value
            int currentConsumption = Utilities.calculateCurrentConsumption(partsList);
            // Example: 2900 mA in use plus 400 mA requested is 3300, above a 3200 mA maximum. The
            // module is refused and the message reports 300 mA left.
            if ((currentConsumption + milliAmpere) > maxCurrentConsumption) {
                String message = bundle.errMPCMessage().replace("%d", ("" + (maxCurrentConsumption - currentConsumption)));
                SC.say(bundle.errMPCTitle(), message);
                if (maxCurrentConsumption != previousMaxCurrentConsumption || recommendedCurrentConsumption != previousRecommendedCurrentConsumption) {
                    maxCurrentConsumption = previousMaxCurrentConsumption;
                    recommendedCurrentConsumption = previousRecommendedCurrentConsumption;
                    if (record instanceof EnclosureRecord) {
                        ((EnclosureRecord) record).setCurrentConsumption(maxCurrentConsumption);
                        ((EnclosureRecord) record).setRecommendedConsumption(recommendedCurrentConsumption);
                    }
                    lblMaxCurrentConsumption.setContents(String.valueOf(maxCurrentConsumption));
                }
                releaseTera8Fan(tera8FanForced);
                return false;
            }

            // The selection is set to the chosen slot so the selection updates below advance from
            // there.
            selectionIndex = pos;

            boolean second = false;

            // grid for 21 slots is used 
            if (slotCount == Constants.MAX_SLOTS) {
                // checks whether the module is double or not
                if (isDouble) {
                    // A double module needs pos + 1 inside the 21 slots.
                    if (pos >= (slotCount - 1)) {
                        SC.say(bundle.error(), bundle.errFreeSlots());
                        return true;
                    }

                    slotItems.set(pos, slotItem);
                    second = true;
                }

                // the index for the fill buffer has to consider also a double value
                int fillBufferIndex = pos + (second ? 1 : 0);
                // Example: a double module at pos 4 is stored at 4, with a non-upgradeable
                // _DOUBLE_ marker carrying its remote flag at 5. A single module only fills pos.
                slotItems.set(fillBufferIndex, second ? new SlotItem("_DOUBLE_", "_DOUBLE_", false, isRemote) : slotItem);

                // add the new module to the parts list
                addModuleToPartsList(id, product, partNo, milliAmpere, pos, isDouble);
            } // 6 and 12 slots are used
            else {
                // these modules need an even slot with a free slot next to it
                if ((((id.endsWith("V") && id.startsWith("L")) || ((id.endsWith("W") || id.endsWith("WR")) && id.startsWith("R"))) && (pos % 2 != 0 || slotItems.get(pos + 1) != null))) {
                    // Ids starting with L and ending in V, or starting with R and ending in W or
                    // WR, need an even index with pos + 1 free. For example, index 3 is rejected,
                    // and so is index 2 when 3 is taken.
                    SC.say(bundle.error(), bundle.errFreeSlots());
                    return false;
                }

                // checks whether the module is double or not
                if (isDouble) {
                    slotItems.set(pos, slotItem);
                    second = true;
                }

                // the index for the fill buffer has to consider also a double value
                int fillBufferIndex = pos + (second ? 1 : 0);
                slotItems.set(fillBufferIndex, second ? new SlotItem("_DOUBLE_", "_DOUBLE_", false, isRemote) : slotItem);

                // add the new module to the parts list
                addModuleToPartsList(id, product, partNo, milliAmpere, pos, isDouble);
            }

            // update the current consumption in the label field
            updateInfoPanel();

            // update the selection two times in case of a double module
            if (isDouble) {
                // Two steps skip the _DOUBLE_ half, so a double module at 4 leaves the selection
                // at 6.
                updateSelection();
            }

            updateSelection();
        } else {
            releaseTera8Fan(tera8FanForced);
        }

        // The view is repainted even when no slot was found.
        view.update();

        return true;
    }

    /**
     * Recomputes the consumption and heat labels and adds or removes the automatic fan. Call it
     * after every parts list change.
     */
    public void updateInfoPanel() {
        // With no chassis the parts list is empty and chassisId may still be null, so nothing is
        // updated.
        if (partsList.getTotalRows() > 0) {
            int currentConsumption = Utilities.calculateCurrentConsumption(partsList);

            // check for recommended max value: if exceeded than switch text field color or 
            // add the chassis fan
            if (recommendedCurrentConsumption < currentConsumption) {
                // In a BODY6BP chassis an overload adds the fan instead of showing a warning, and
                // the fan's own consumption is then counted. If the fan was already there, the
                // label stays unchanged.
                if (chassisId.contains("BODY6BP")) {
                    if (addChassisFan()) {
                        // update current consumption after adding the chassis fan
                        currentConsumption = Utilities.calculateCurrentConsumption(partsList);
                        lblInfo.setContents(bundle.infFanPower());
                    }
                } else {
                    lblCurrentConsumption.setStyleName("warningColor");
                    lblInfo.setContents(bundle.infConsumption());
                }
            } else {
                // remove the chassis fan
                if (chassisFanAdded) {
                    // Removes only an automatically added fan that no TERA8 forces.
                    removeChassisFan();
                    // update current consumption after removing the chassis fan
                    currentConsumption = Utilities.calculateCurrentConsumption(partsList);
                }
                lblCurrentConsumption.setStyleName("defaultColor");
                lblInfo.setContents("");
            }

            lblCurrentConsumption.setContents(String.valueOf(currentConsumption));

            // update heat dissipation
            double externalPSUHeatDissipation = Utilities.calculateHeatDissipation(partsList, true);
            // The external PSU share is taken out of the total. Both values are divided by 1000
            // and rounded up, e.g. 12345 is shown as 13.
            double heatDissipation = Utilities.calculateHeatDissipation(partsList, false);
            if (externalPSUHeatDissipation > 0)
                heatDissipation -= externalPSUHeatDissipation;
            // round up value
            lblHeatDissipation.setContents(NumberFormat.getFormat("#0").format(Math.ceil(heatDissipation / 1000)));

            // The external field is hidden again only by reset.
            if (externalPSUHeatDissipation > 0) {
                lblexternalHeatDissipation.setContents(NumberFormat.getFormat("#0").format(Math.ceil(externalPSUHeatDissipation / 1000)));
                externalHeatDissipationComp.setVisible(true);
            }
        }
    }

    /**
     * moves the grid cell selection to the next slot
     */
    private void updateSelection() {
        updateSelection(Direction.NEXT);
    }

    /**
     * The selection wraps around. With 12 slots, NEXT from 11 gives 0 and PREVIOUS from 0 gives
     * 11.
     */
    private void updateSelection(Direction direction) {
        // Before a chassis is chosen there are no slots and nothing to select.
        if (slotItems.isEmpty())
            return;

        final int newSelectionIndex;
        if (direction == Direction.NEXT) {
            // reached the last cell
            if (selectionIndex == slotItems.size() - 1)
                selectionIndex = -1;

            newSelectionIndex = selectionIndex + 1;
        } else {
            // reached the first cell
            if (selectionIndex == 0)
                newSelectionIndex = selectionIndex = slotItems.size() - 1;
            else
                newSelectionIndex = selectionIndex - 1;
        }

        selectionIndex = newSelectionIndex;
        view.updateSelection(newSelectionIndex);
    }

    /**
     * Even indices sit in row 3 and odd ones in row 2, so index 2k and 2k + 1 share one column.
     * The indicator rows 5 and 0 follow the same parity.
     */
    private int indexToRow(int index, boolean isIndicator) {
        if (isIndicator) {
            return index % 2 == 0 ? 5 : 0;
        } else {
            return 2 + (index % 2 == 0 ? 1 : 0);
        }
    }

    /**
     * Inverse of the column part of getCurrentCell for 6/12 slots. With 12 slots, indices 0 and 1
     * give column 6, and indices 10 and 11 give column 1.
     */
    private int indexToColumn(int index) {
        int maxColumns = slotCount / 2;
        return (maxColumns - 1 - (index / 2)) + 1;
    }

    /**
     * remove the module from the parts list and the image panel
     *
     * @param index the slot index which should be removed
     */
    public void removeModule(int index) {
        // selectionIndex is -1 when nothing is selected, e.g. when the clear button is pressed
        // with no selection.
        if (index < 0)
            return;
        
        SlotItem slotItem = slotItems.get(index);
        int row = getCurrentRow(index);
        int col = getCurrentCol(index);
        int slot = (index + 1);
        if (slotItem != null) {
            // the fan forced by a TERA8 is removed together with the module
            if (chassisId.contains("BODY6BP") && slotItem.getId().equals("B480-08F")) {
                // The flag is cleared first, otherwise removeChassisFan keeps a fan forced by a
                // TERA8.
                chassisFanForTera8Added = false;
                removeChassisFan();
            }

            // Both the first half and the _DOUBLE_ marker free the whole double module.
            boolean isDouble = Utilities.isDouble(slotItem.getId()) || "_DOUBLE_".equals(slotItem.getId());
            if (isDouble) {
                // the second half of a double module refers to the first slot
                if ("_DOUBLE_".equals(slotItem.getId())) {
                    // The marker at index i belongs to the module at i - 1, whose 1-based slot
                    // equals i. With 21 slots that module is one column to the left.
                    slot = index;
                    if (slotCount == Constants.MAX_SLOTS)
                        col--;
                }

                // 21 slots are used
                if (slotCount == Constants.MAX_SLOTS) {
                    // Example: a double module at indices 4 and 5 clears cells (1, 5) and (1, 6),
                    // which map to indices 4 and 5.
                    slotItems.set(getCurrentCell(row, col), null);
                    slotItems.set(getCurrentCell(row, col + 1), null);
                } // 6 / 12 slot are used  
                else {
                    // remove both top and bottom slots
                    slotItems.set(getCurrentCell(2, col), null);
                    // Rows 2 and 3 of one column hold its odd and even index, e.g. column 1 of 12
                    // slots holds indices 11 and 10.
                    slotItems.set(getCurrentCell(3, col), null);
                }
            } // single module is used
            else {
                // remove module only if the column is valid
                if (slotCount != Constants.MAX_SLOTS && col >= (maxCol + 1))
                    return;

                slotItems.set(getCurrentCell(row, col), null);
            }

            // find the index to remove
            int partsListIndex = 0;
            RecordList rl = partsList.getRecordList();
            // Starts at row 1 since row 0 is the enclosure. partsListIndex stays 0 when no row has
            // this slot, and then the parts list is left unchanged.
            for (int i = 1; i < rl.getLength(); i++) {
                PartRecord pr = (PartRecord) rl.get(i);
                if (slot != pr.getSlot())
                    continue;
                partsListIndex = i;
                break;
            }

            // index must be in a valid range for the deletion
            if (partsListIndex > 0) {
                // restore the consumption values of the base unit if one of these
                // modules is removed

                ListGridRecord record = partsList.getRecord(0);
                if (record instanceof EnclosureRecord) {
                    EnclosureRecord enclosure = (EnclosureRecord) record;
                    // Removing an R474-BXTC or R474-BXTS from a 474-BODY2 or 474-BODY2R restores
                    // the limits stored by addChassis.
                    if ((slotItem.getId().equals("R474-BXTC") || slotItem.getId().equals("R474-BXTS")) && (enclosure.getId().equals("474-BODY2") || enclosure.getId().equals("474-BODY2R"))) {
                        // update current consumption
                        maxCurrentConsumption = maxCurrentConsumptionBackupValue;
                        recommendedCurrentConsumption = recommendedCurrentConsumptionBackupValue;
                        lblMaxCurrentConsumption.setContents(String.valueOf(maxCurrentConsumption));

                        enclosure.setCurrentConsumption(maxCurrentConsumption);
                        enclosure.setRecommendedConsumption(recommendedCurrentConsumption);
                    }
                }

                // The module row becomes a blind plate at the same position. A double module also
                // gets a second plate for slot + 1 right after it, e.g. slots 5 and 6.
                rl.removeAt(partsListIndex);
                rl.addAt(createBlindPlate(slot), partsListIndex);

                // add an additional blind plate for a double module
                if (isDouble)
                    rl.addAt(createBlindPlate(slot + 1), partsListIndex + 1);

                partsList.refreshFields();
            }

            // update the current consumption in the label field
            updateInfoPanel();
            // repaint 
            view.update();
        }

    }

    /**
     * resets the current state of the application by cleaning the contents of
     * the parts list and the image panel
     *
     * @param slots the slot count of the new enclosure
     */
    public void reset(int slots) {
        // Each addChassis registers a new view handler, so the old one is removed to keep clicks
        // from being handled twice.
        if (viewClickHandler != null) {
            viewClickHandler.removeHandler();
            viewClickHandler = null;
        }

        selectionIndex = -1;

        // re-set flags
        if (chassisFanAdded) {
            // The images are members of hLayoutSymbols only while their flags are set.
            hLayoutSymbols.removeMember(imgFan);
            chassisFanAdded = false;
        }
        chassisFanManuallyAdded = false;
        chassisFanForTera8Added = false;
        rackMountAdded = false;
        if (redundantPsuAdded) {
            hLayoutSymbols.removeMember(imgPsu);
            redundantPsuAdded = false;
        }
        lblInfo.setContents("");

        // view panel
        view.clear();
        // re-set items
        slotItems.clear();
        // part list of the upgradable modules
        partsList.selectAllRecords();
        // Removes every row, including the enclosure.
        partsList.removeSelectedData();

        // re-set the current consumption to zero 
        lblCurrentConsumption.setContents("0");
        lblCurrentConsumption.setStyleName("defaultColor");

        // re-set the maximum current consumption to zero 
        lblMaxCurrentConsumption.setContents("0");
        // re-set the current heat dissipation to zero 
        lblHeatDissipation.setContents("0");
        externalHeatDissipationComp.setVisible(false);
        lblexternalHeatDissipation.setContents("0");

        // Example: 12 slots give 6 columns of two, and 21 slots give 21 columns.
        maxCol = slots != Constants.MAX_SLOTS ? (slots / 2) : slots;

        // fill item array
        for (int i = 0; i < slots; i++) {
            // The list is shared with the view, so it is refilled in place with one null entry per
            // slot.
            slotItems.add(i, null);
        }

        // re-set selection to standard slot
        view.updateSelection(0);
    }

    /**
     * creates a blank plate record for the parts list
     *
     * @param slot the slot of the blank plate
     * @return a blank plate record for the parts list
     */
    public PartRecord createBlindPlate(int slot) {
        // blindPlateRecord is set by the first addChassis, so before that this call throws a
        // NullPointerException.
        String id = blindPlateRecord.getAttribute("id");
        String partNo = blindPlateRecord.getAttribute("partNo");
        String descr = blindPlateRecord.getAttribute("product");
        // Blind plates draw 0 mA.
        return new PartRecord(id, descr, partNo, PartRecord.Type.MODULE, 0, slot, false);
    }

    private enum Direction {

        NEXT, PREVIOUS
    }

    /**
     * handler class for the next button click event
     */
    private final class NextClickHandler implements ClickHandler {

        @Override
        public void onClick(ClickEvent event) {
            updateSelection(Direction.NEXT);
        }
    }

    /**
     * handler class for the previous button click event
     */
    private final class PreviousClickHandler implements ClickHandler {

        @Override
        public void onClick(ClickEvent event) {
            updateSelection(Direction.PREVIOUS);
        }
    }

    /**
     * handler class for the delete button click event
     */
    private final class DeleteClickHandler implements ClickHandler {

        @Override
        public void onClick(ClickEvent event) {
            removeModule(selectionIndex);
        }
    }

}

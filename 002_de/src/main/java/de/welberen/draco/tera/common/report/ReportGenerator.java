/*
 * Builds a PDF report of a matrix switch configuration by supplying the callbacks of a document
 * visitor: header data, document metadata, an absolutely positioned title page, then the content
 * chapters, which addContent writes in a fixed order for each selected content item. Every chapter
 * takes the next number from a shared counter, is filled with numbered sections through the
 * createTitle helpers and with tables built by PdfUtils from table models, is added to the
 * document and is appended to the chapter list that getChapterList returns. All data comes from
 * lookups on the supplied LookupModifiable on each call. Switch-only parts are skipped or replaced
 * by a note when no TeraSwitchDataModel is found. The macro section also writes back to the model,
 * clearing and committing function keys whose targets are no longer active.
 */
package de.welberen.draco.tera.common.report;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.report.pdf.DefaultHeaderFooter;
import de.welberen.draco.common.report.pdf.PdfDocumentVisitor;
import de.welberen.draco.common.report.pdf.PdfUtils;
import de.welberen.draco.common.ui.component.ComponentImage;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.tera.common.matrix.MatrixPanel;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.Version;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleChannelData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModuleConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.IpModulePortData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

public class ReportGenerator implements PdfDocumentVisitor {

    /**
     * Every failure logged through this logger has an empty message; the exception carries the
     * detail.
     */
    private static final System.Logger LOG = System.getLogger(ReportGenerator.class.getName());

    /**
     * The font levels map to the heading levels: level 1 is the title on the title page, level 2
     * chapter headings, level 3 createTitle2 sections, level 4 createTitle3 and level 5
     * createTitle4; STANDARD_FONT is for the title page rows.
     */
    private static Font TITLE_FONT_1;
    private static Font TITLE_FONT_2;
    private static Font TITLE_FONT_3;
    private static Font TITLE_FONT_4; 
    private static Font TITLE_FONT_5; 
    private static Font STANDARD_FONT;

    static {
        // Locale.equals compares language, country, script and variant exactly, so only zh_CN and
        // ja_JP get the CJK fonts; plain "zh" or zh_TW fall through to Helvetica. The CJK fonts
        // use the iText CMap encodings with the embedded flag false, so the glyphs come from the
        // PDF viewer.
        if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
            TITLE_FONT_1 = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 20, Font.NORMAL);
            TITLE_FONT_2 = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 16, Font.BOLD);
            TITLE_FONT_3 = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 14, Font.BOLD);
            TITLE_FONT_4 = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 12, Font.BOLD);
            TITLE_FONT_5 = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 11, Font.BOLD);
            STANDARD_FONT = FontFactory.getFont("STSong-Light", "UniGB-UCS2-H", false, 10, Font.NORMAL);
        } else if (Locale.getDefault().equals(Locale.JAPAN)) {
            TITLE_FONT_1 = FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false, 20, Font.NORMAL);
            TITLE_FONT_2 = FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false, 16, Font.BOLD);
            TITLE_FONT_3 = FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false, 14, Font.BOLD);
            TITLE_FONT_4 = FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false, 12, Font.BOLD);
            TITLE_FONT_5 = FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false, 11, Font.BOLD);
            STANDARD_FONT = FontFactory.getFont("HeiseiMin-W3", "UniJIS-UCS2-H", false, 10, Font.NORMAL);
        } else {
            TITLE_FONT_1 = FontFactory.getFont("Helvetica", 20, Font.NORMAL);
            TITLE_FONT_2 = FontFactory.getFont("Helvetica", 16, Font.BOLD);
            TITLE_FONT_3 = FontFactory.getFont("Helvetica", 14, Font.BOLD);
            TITLE_FONT_4 = FontFactory.getFont("Helvetica", 12, Font.BOLD);
            TITLE_FONT_5 = FontFactory.getFont("Helvetica", 11, Font.BOLD);
            STANDARD_FONT = FontFactory.getFont("Helvetica", 10, Font.NORMAL);
        }
    }

    /**
     * Holds both chapter flags (SYSTEM, USER, and so on) and detail flags (CON_ACL, USER_MACROS,
     * and so on). It is only queried with contains, so its order has no effect on the order of
     * chapters.
     */
    private final List<ReportConstants.Content> selectedContent;
    /**
     * Queried again in every create method rather than cached, so each chapter reads whatever
     * model the lookup holds at that moment.
     */
    private final LookupModifiable lm;

    /**
     * Starts at 1 and is post-incremented in createChapter, so chapter numbers follow creation
     * order and only selected chapters use one. With only SYSTEM and USER selected, System is
     * chapter 1 and User is chapter 2. It is never reset.
     */
    private int chapterIndex = 1;
    /**
     * Each create method appends its chapter here right after adding it to the document, so the
     * list mirrors the document's chapters in output order.
     */
    private final List<Chapter> chapterList = new ArrayList<>();

    /**
     * Stores both references as given; no copy of the selection list is made.
     */
    public ReportGenerator(LookupModifiable lm, List<ReportConstants.Content> selectedContent) {
        this.lm = lm;
        this.selectedContent = selectedContent;
    }

    @Override
    public void addHeaderData(DefaultHeaderFooter dhf) {
        try {
            final ImageIcon  imageIcon = (ImageIcon) UIManager.getIcon("InfoLogo");
            dhf.setImage(Image.getInstance(imageIcon.getImage(), (Color) null));
        } catch (BadElementException | IOException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        dhf.setHeader(Bundle.ReportGenerator_title());
    }

    @Override
    public void addMetaData(Document dcmnt) {
        // The title matches the one shown on the title page and in the header, all from the same
        // bundle key.
        dcmnt.addCreationDate();
        dcmnt.addTitle(Bundle.ReportGenerator_title());
    }

    @Override
    public void addTitlePage(PdfWriter writer) {
        // The title page is one two-column table of label and value rows. The first row holds the
        // logo and the report title, followed by device, name, info and date.
        PdfPTable table = new PdfPTable(2);
        table.setLockedWidth(true);
        try {
            // The widths are relative. With the locked total of 350 points, the columns become
            // 350*120/320 = 131.25 and 350*200/320 = 218.75 points. A DocumentException, raised
            // when the array length does not match the column count, is only logged.
            table.setWidths(new int[]{120, 200});
        } catch (DocumentException ex) {
            LOG.log(System.Logger.Level.WARNING, "", ex);
        }
        // setLockedWidth(true) makes this absolute total width take effect instead of a page
        // percentage; writeSelectedRows needs a fixed width.
        table.setTotalWidth(350);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        
        PdfPCell cell;
	// The icon is cast to ImageIcon because Image.getInstance needs a java.awt.Image.
	final ImageIcon  imageIcon = (ImageIcon) UIManager.getIcon("InfoLogo");
        try {
            Image image = Image.getInstance(imageIcon.getImage(), (Color) null);
            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(image);
            // Both cells of the first row use the same fixed height of 60 points, so the logo and
            // the title line up.
            cell.setFixedHeight(60);
        } catch (BadElementException | IOException ex) {
            // If the logo cannot be converted, the literal text "<image>" takes its place so the
            // two-column row layout stays intact.
            cell = new PdfPCell(new Phrase("<image>", STANDARD_FONT));
        }
        
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        
        cell = createTitleTextCell(Bundle.ReportGenerator_title(), TITLE_FONT_1);
        cell.setFixedHeight(60);
        table.addCell(cell);
        
        // Unlike the switch-only features, the title page needs a TeraConfigDataModel, and its
        // result is dereferenced without a null check.
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        final SystemData systemData = model.getConfigData().getSystemConfigData().getSystemData();

        table.addCell(createTitleTextCell(Bundle.ReportGenerator_device(), STANDARD_FONT));
        table.addCell(createTitleTextCell(systemData.getDevice(), STANDARD_FONT));

        table.addCell(createTitleTextCell(Bundle.ReportGenerator_name(), STANDARD_FONT));
        table.addCell(createTitleTextCell(systemData.getName(), STANDARD_FONT));

        table.addCell(createTitleTextCell(Bundle.ReportGenerator_info(), STANDARD_FONT));
        table.addCell(createTitleTextCell(systemData.getInfo(), STANDARD_FONT));

        table.addCell(createTitleTextCell(Bundle.ReportGenerator_date(), STANDARD_FONT));
        // The date is taken from the local clock when the report is generated and formatted as a
        // four-digit year, month and day joined by hyphens.
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        table.addCell(createTitleTextCell(LocalDate.now().format(formatter), STANDARD_FONT));

        PdfContentByte canvas = writer.getDirectContent();
        // The rows are written directly onto the page canvas, bypassing the document flow. Row 0
        // to -1 means all rows, and (34, 200) is the table's top-left corner in PDF coordinates
        // measured from the page's bottom-left, so the table hangs down from 200 points above the
        // bottom edge.
        table.writeSelectedRows(0, -1, 34, 200, canvas);
    }

    /** Writes the selected content chapters into the document.
     * @param dcmnt the target document
     * @throws DocumentException
     */
    @Override
    public void addContent(Document dcmnt) throws DocumentException {
        // viewport content
        if (selectedContent.contains(ReportConstants.Content.MATRIX_VIEW)) {
            // The chapter order is fixed by this sequence of checks. Each create method builds,
            // adds and registers its own chapter, so moving a block here reorders the report and
            // its chapter numbers.
            createMatrixView(dcmnt);
        }

        // settings content
        if (selectedContent.contains(ReportConstants.Content.SYSTEM)) {
            createSystem(dcmnt);
        }

        if (selectedContent.contains(ReportConstants.Content.ASSIGNMENT)) {
            createAssignment(dcmnt);
        }

        if (selectedContent.contains(ReportConstants.Content.EXT_UNITS)) {
            createExtUnits(dcmnt);
        }

        if (selectedContent.contains(ReportConstants.Content.CPU_DEVICES)) {
            createCpuDevices(dcmnt);
        }
        
        if (selectedContent.contains(ReportConstants.Content.CPU_GROUPS)) {
            createCpuGroups(dcmnt);
        }

        if (selectedContent.contains(ReportConstants.Content.IP_SESSION_CONFIG)) {
            createIpSessionConfig(dcmnt);
        }

        if (selectedContent.contains(ReportConstants.Content.CON_DEVICES)) {
            createConDevices(dcmnt);
        }

        if (selectedContent.contains(ReportConstants.Content.USER)) {
            createUser(dcmnt);
        }

        if (selectedContent.contains(ReportConstants.Content.USER_GROUPS)) {
            createUserGroups(dcmnt);
        }

        if (selectedContent.contains(ReportConstants.Content.EXTENDER_MODULES)) {
            createExtModules(dcmnt);
        }

        if (selectedContent.contains(ReportConstants.Content.IP_IO_BOARDS)) {
            // This is the only chapter that can be skipped entirely: without a switch model,
            // createIpIoBoards creates no chapter and uses no chapter number.
            createIpIoBoards(dcmnt);
        }
   }

    private void createMatrixView(Document dcmnt) throws DocumentException {
        // The chapter is created first, so it takes its number even when the matrix type cannot be
        // determined.
        Chapter chapter = createChapter(ReportConstants.Content.MATRIX_VIEW.getName());

        TeraConstants.TeraVersion teraVersion = null;
        // Ends as the OId of the last module reporting an available status, or stays -1 if none
        // does. It only serves as an "any module available" test before the firmware name is read.
        int lastIndex = -1;
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        SwitchModuleData smd = model.getSwitchModuleData();
        for (ModuleData moduleData : smd.getModuleDatas()) {
            if (moduleData.isStatusAvailable()) {
                lastIndex = moduleData.getOId();
            }
        }
        if (lastIndex > -1) {
            // Module 0's firmware name decides the matrix type. valueOf needs an exact enum
            // constant name; any other name is logged and leaves teraVersion null, which selects
            // the generic image layout below.
            ModuleData cpuModuleData = smd.getModuleData(0);
            String name = cpuModuleData.getFirmwareName();
            try {
                teraVersion = TeraConstants.TeraVersion.valueOf(name);
            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.ERROR, "", ex);
            }
        }
        
        // The panel is told to include DVI HID or PXP content only when the version is known and
        // reports one of them; an unknown version passes false.
        MatrixPanel matrixPanel = new MatrixPanel(lm, teraVersion != null ? teraVersion.hasDviHid() || teraVersion.hasPxp() : false);
        // Blocks the calling thread, polling every 100 ms, until the panel has finished loading
        // its data. There is no timeout. An interrupt is ignored and polling continues.
        while (matrixPanel.isUpdating()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        matrixPanel.getPreferredSize();
        // The panel is placed as the content pane of a frame that is never shown, giving it a
        // container before ComponentImage renders it into a BufferedImage.
        final JFrame frame = new JFrame();
        frame.setContentPane(matrixPanel);

        BufferedImage bi = ComponentImage.createImage(matrixPanel);

        // No known version: the image is placed by addImage, which centers small images and scales
        // large ones.
        if (null == teraVersion) {
            addImage(dcmnt, chapter, bi);
        } else {
            switch (teraVersion) {
                case MATX288:
                case MATL288:
                    // 288 matrices fit on one page and are scaled and anchored at the bottom-left
                    // of the page.
                    add288Image(dcmnt, chapter, bi);
                    break;
                case MATL576:
                case MATX576M:
                case MATX576S:
                case MATL576M:
                case MATL576S:
                    // 576 matrices are split into a top and a bottom half, one per page. Both
                    // halves use height/2, so for a 2001-pixel image the halves are rows 0–999 and
                    // 1000–1999, and the last row is not included.
                    BufferedImage subBi = bi.getSubimage(0, 0, bi.getWidth(), bi.getHeight() / 2);
                    add288Image(dcmnt, chapter, subBi);
                    chapter.newPage();

                    subBi = bi.getSubimage(0, bi.getHeight() / 2, bi.getWidth(), bi.getHeight() / 2);
                    add288Image(dcmnt, chapter, subBi);
                    break;
                default:
                    addImage(dcmnt, chapter, bi);
                    break;
            }
        }
        // The chapter goes into the document before being recorded, matching every other create
        // method.
        dcmnt.add(chapter);
        chapterList.add(chapter);
        // Detaches the panel once its image has been taken.
        matrixPanel.removeNotify();
    }

    private void createSystem(Document dcmnt) throws DocumentException {
        // SNMP-version configurations show only network and date/time data. Matrix grid data
        // additionally requires a switch model with the cascading license.
        Chapter chapter = createChapter(ReportConstants.Content.SYSTEM.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        ConfigMetaData cfgMetaData = model.getConfigMetaData();
        
        // System, access and switch sections are skipped for SNMP-version configurations.
        if (!cfgMetaData.isSnmpVersion()) {
            createSystemData(chapter);
            createAccessData(chapter);
            createSwitchData(chapter);
        }
        createNetworkData(chapter);
        createDateAndTimeData(chapter);
        // Both the SNMP check and the instanceof test come before the cast, so license data is
        // only read from a real switch model.
        if (!cfgMetaData.isSnmpVersion()
            && model instanceof TeraSwitchDataModel
            && ((TeraSwitchDataModel) model).getLicenseData().hasLicenseCascading()) {
            createMatrixGridData(chapter);
        }
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createSystemData(Chapter chapter) throws DocumentException {
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // The sections below appear in this order: general, automatic ID, OSD settings (from V0308
        // on), OSD (conditional) and synchronization mode.
        final Section section = createTitle2(chapter, Bundle.ReportGenerator_systemdata());

      
        createTitle3(section, Bundle.ReportGenerator_systemdata_general());
        final SystemGeneralPdfTableModel sgdTableModel = new SystemGeneralPdfTableModel(model.getConfigData().getSystemConfigData().getSystemData());
        PdfUtils.createPropertyTable(section, sgdTableModel, false);

        createTitle3(section, Bundle.ReportGenerator_systemdata_automaticId());
        final SystemAutomaticIdPdfTableModel sadTableModel = new SystemAutomaticIdPdfTableModel(model.getConfigData().getSystemConfigData().getAutoIdData());
        PdfUtils.createPropertyTable(section, sadTableModel, false);

        // The general OSD settings exist only from configuration version V0308 on; older versions
        // skip this subsection.
        if (Version.greaterOrEquals(model.getConfigMetaData().getVersion(), Version.V0308)) {
            createTitle3(section, Bundle.ReportGenerator_systemdata_general_osd_settings());
            final SystemGeneralOsdSettingsPdfTableModel sgosTableModel = new SystemGeneralOsdSettingsPdfTableModel(model.getConfigData().getSystemConfigData());
            PdfUtils.createPropertyTable(section, sgosTableModel, false);
        }

        // A plain config model always shows the OSD subsection. A switch model shows it only if
        // its module-0 firmware name parses and the version is not flex and has DVI HID or PXP; an
        // unparsable name hides it.
        boolean osdVisible = true;
        if (model instanceof TeraSwitchDataModel) {
            String firmwareName = ((TeraSwitchDataModel) model).getSwitchModuleData().getModuleData(0).getFirmwareName();
            TeraConstants.TeraVersion teraVersion = null;

            try {
                teraVersion = TeraConstants.TeraVersion.valueOf(firmwareName);

            } catch (IllegalArgumentException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }
            osdVisible = teraVersion != null ? (!(teraVersion.isFlex()) && (teraVersion.hasDviHid() || teraVersion.hasPxp())) : false;
        }
        if (osdVisible) {
            createTitle3(section, Bundle.ReportGenerator_systemdata_osd());
            final SystemOsdPdfTableModel sodTableModel = new SystemOsdPdfTableModel(model.getConfigData().getSystemConfigData().getDisplayData());
            PdfUtils.createPropertyTable(section, sodTableModel, false);
        }

        createTitle3(section, Bundle.ReportGenerator_systemdata_synchronizationMode());
        final SystemSynchronizationModePdfTableModel ssmdTableModel = new SystemSynchronizationModePdfTableModel(model.getConfigData().getSystemConfigData().getSystemData());
        PdfUtils.createPropertyTable(section, ssmdTableModel, false);
    }

    private void createAccessData(Chapter chapter) throws DocumentException {
        // The returned section is not used: the access table is added to the chapter itself and
        // follows this section heading in the chapter's element list.
        createTitle2(chapter, Bundle.ReportGenerator_access());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        final AccessPdfTableModel tableModel = new AccessPdfTableModel(model.getConfigData().getSystemConfigData().getAccessData());
        PdfUtils.createPropertyTable(chapter, tableModel, false);
    }

    private void createSwitchData(Chapter chapter) throws DocumentException {
        // As with access data, the switch table goes into the chapter rather than into the new
        // section.
        createTitle2(chapter, Bundle.ReportGenerator_switch());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        final SwitchPdfTableModel tableModel = new SwitchPdfTableModel(model.getConfigData().getSystemConfigData().getSwitchData());
        PdfUtils.createPropertyTable(chapter, tableModel, false);
    }

    private void createNetworkData(Chapter chapter) throws DocumentException {
        // Interface 1 is always listed. CPU 2 and LDAP are listed only for non-SNMP versions,
        // interface 2 only from V0400 on and when interface 1 reports dual-interface mode, and
        // syslog and SNMP only when licensed on a switch model.
        final Section section = createTitle2(chapter, Bundle.ReportGenerator_network());
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        ConfigMetaData cfgMetaData = model.getConfigMetaData();
        SystemConfigData systemConfigData = model.getConfigData().getSystemConfigData();

        createTitle3(section, Bundle.ReportGenerator_network_general());
        final NetworkGeneralPdfTableModel ngdTableModel = new NetworkGeneralPdfTableModel(systemConfigData);
        PdfUtils.createPropertyTable(section, ngdTableModel, false);

        /* interface 1 */
        Section title3Section = createTitle3(section, Bundle.ReportGenerator_network_interface1());
        // The boolean selects which interface of a network data set is shown: true here for
        // interface 1, false in the interface-2 block.
        final NetworkInterfaceGeneralPdfTableModel nicg1cpu1TableModel = new NetworkInterfaceGeneralPdfTableModel(systemConfigData.getNetworkDataCurrent1(), true);
        PdfUtils.createPropertyTable(title3Section, nicg1cpu1TableModel, false);
        
        // createTitle4 only adds a heading. The table is added to the enclosing title3Section, so
        // the heading and the table are siblings in that section.
        createTitle4(title3Section, Bundle.ReportGenerator_network_cpu1());
        final NetworkInterfacePdfTableModel nid1cpu1TableModel = new NetworkInterfacePdfTableModel(systemConfigData.getNetworkDataCurrent1(), true);
        PdfUtils.createPropertyTable(title3Section, nid1cpu1TableModel, false);
        
        if (!cfgMetaData.isSnmpVersion()) {
           createTitle4(title3Section, Bundle.ReportGenerator_network_cpu2());
           final NetworkInterfacePdfTableModel nid1cpu2TableModel = new NetworkInterfacePdfTableModel(systemConfigData.getNetworkDataCurrent2(), true);
           PdfUtils.createPropertyTable(title3Section, nid1cpu2TableModel, false);
        }

        /* interface 2 */
        if (Version.greaterOrEquals(cfgMetaData.getVersion(), Version.V0400) &&
                systemConfigData.getNetworkDataCurrent1().isDualInterface()) {
            title3Section = createTitle3(section, Bundle.ReportGenerator_network_interface2());
            final NetworkInterfaceGeneralPdfTableModel nicg2cpu1TableModel = new NetworkInterfaceGeneralPdfTableModel(systemConfigData.getNetworkDataCurrent1(), false);
            PdfUtils.createPropertyTable(title3Section, nicg2cpu1TableModel, false);
            
            createTitle4(title3Section, Bundle.ReportGenerator_network_cpu1());
            final NetworkInterfacePdfTableModel nid2cpu1TableModel = new NetworkInterfacePdfTableModel(systemConfigData.getNetworkDataCurrent1(), false);
            PdfUtils.createPropertyTable(title3Section, nid2cpu1TableModel, false);
            
            createTitle4(title3Section, Bundle.ReportGenerator_network_cpu2());
            final NetworkInterfacePdfTableModel nid2cpu2TableModel = new NetworkInterfacePdfTableModel(systemConfigData.getNetworkDataCurrent2(), false);
            PdfUtils.createPropertyTable(title3Section, nid2cpu2TableModel, false);
        }
        
        // Both default to true, so a plain config model always shows syslog and SNMP; only a
        // switch model consults its license data.
        boolean hasLicenseSyslog = true;
        boolean hasLicenseSnmp = true;
        
        if (model instanceof TeraSwitchDataModel) {
            hasLicenseSyslog = ((TeraSwitchDataModel) model).getLicenseData().hasLicenseSyslog();
            hasLicenseSnmp = ((TeraSwitchDataModel) model).getLicenseData().hasLicenseSnmp();
        }
        if (hasLicenseSyslog) {
            title3Section = createTitle3(section, Bundle.ReportGenerator_network_syslog());
            createTitle4(title3Section, Bundle.ReportGenerator_network_syslog_server1());
            // The index selects the syslog server, 1 or 2. The same table model class renders
            // both, and each is preceded by its own level-4 heading.
            NetworkSyslogPdfTableModel tableModel = new NetworkSyslogPdfTableModel(model, 1);
            PdfUtils.createPropertyTable(title3Section, tableModel, false);

            createTitle4(title3Section, Bundle.ReportGenerator_network_syslog_server2());
            tableModel = new NetworkSyslogPdfTableModel(model, 2);
            PdfUtils.createPropertyTable(title3Section, tableModel, false);
        }

        if (hasLicenseSnmp) {
            title3Section = createTitle3(section, Bundle.ReportGenerator_network_snmp());
            // The general SNMP table comes first, followed by one table per trap receiver, indexes
            // 1 and 2.
            NetworkSnmpPdfTableModel tableModel = new NetworkSnmpPdfTableModel(model);
            PdfUtils.createPropertyTable(title3Section, tableModel, false);
        
            createTitle4(title3Section, Bundle.ReportGenerator_network_trap_receiver1());
            NetworkSnmpTrapPdfTableModel trapTableModel = new NetworkSnmpTrapPdfTableModel(model, 1);
            PdfUtils.createPropertyTable(title3Section, trapTableModel, false);
        
            createTitle4(title3Section, Bundle.ReportGenerator_network_trap_receiver2());
            trapTableModel = new NetworkSnmpTrapPdfTableModel(model, 2);
            PdfUtils.createPropertyTable(title3Section, trapTableModel, false);
        }
        
        if (!cfgMetaData.isSnmpVersion()) {
           createTitle3(section, Bundle.ReportGenerator_network_ldap());
           final NetworkLdapPdfTableModel ldapTableModel = new NetworkLdapPdfTableModel(model);
           PdfUtils.createPropertyTable(section, ldapTableModel, false);
        }
    }

    private void createDateAndTimeData(Chapter chapter) throws DocumentException {
        final Section section = createTitle2(chapter, Bundle.ReportGenerator_dateandtime());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        final DateAndTimePdfTableModel tableModel = new DateAndTimePdfTableModel(model.getConfigData().getSystemConfigData());
        PdfUtils.createPropertyTable(section, tableModel, false);
    }

    private void createMatrixGridData(Chapter chapter) throws DocumentException {
        final Section section = createTitle2(chapter, Bundle.ReportGenerator_matrixgrid());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);

        final MatrixGridDataTableModel mgdTableModel = new MatrixGridDataTableModel(model.getConfigData());
        PdfUtils.createPropertyTable(section, mgdTableModel, false);

        final MatrixPdfTableModel mdTableModel = new MatrixPdfTableModel(model.getConfigData());
        // The boolean flags are passed to PdfUtils.createTable exactly as in the favorites, macro
        // and MSC tables.
        PdfUtils.createTable(section, mdTableModel, false, true, true);
    }

    private void createAssignment(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(ReportConstants.Content.ASSIGNMENT.getName());
        // May be null when the lookup holds only a plain config model. Virtual CPU and console
        // sections do not need it.
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        createVirtualCpuData(chapter);
        createVirtualConData(chapter);
        
        // With no switch model, the MSC section is still created and shows the "online only" note.
        // With a switch model, it appears only if the multi-screen-control license is present.
        if (model == null ||  model.getLicenseData().hasLicenseMultiScreenControl()) {
            createMultiScreenControl(chapter);
        }
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createVirtualCpuData(Chapter chapter) throws DocumentException {
        Section section = createTitle2(chapter, Bundle.ReportGenerator_vcpu());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Only CPUs with VIRTUAL status are listed. The collection is copied into a list for the
        // table model.
        List<CpuData> list = new ArrayList<>(model.getConfigDataManager().getCpus(TeraConstants.Cpu.Status.VIRTUAL));
        VirtualCpuPdfTableModel tableModel = new VirtualCpuPdfTableModel(list);
        // An empty result gets a "missing" paragraph instead of an empty table, so the section
        // never appears without content.
        if (tableModel.getRowCount() != 0) {
            PdfUtils.createTable(section, tableModel, true);
        } else {
            section.add(new Paragraph(Bundle.ReportGenerator_vcpu_missing(), PdfUtils.TABLE_FONT));
        }
    }

    private void createVirtualConData(Chapter chapter) throws DocumentException {
        Section section = createTitle2(chapter, Bundle.ReportGenerator_vcon());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Virtual console data is taken from the active consoles, not from a status filter as on
        // the CPU side.
        VirtualConPdfTableModel tableModel = new VirtualConPdfTableModel(model.getConfigDataManager().getActiveConsoles());
        if (tableModel.getRowCount() != 0) {
            PdfUtils.createTable(section, tableModel, true);
        } else {
            section.add(new Paragraph(Bundle.ReportGenerator_vcon_missing(), PdfUtils.TABLE_FONT));
        }
    }

    private void createMultiScreenControl(Chapter chapter) throws DocumentException {
        Section section = createTitle2(chapter, Bundle.ReportGenerator_msc());

        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        boolean mscEnabled = false;

        if (model != null) {
            // Each control group with a master extender gets its own "Block <name>" subsection
            // with a property form and a member table. Groups without a master are skipped.
            for (ControlGroupData cgd : model.getConfigData().getControlGroupDatas()) {
                if (cgd.getMasterExtender()!= null) {
                    Section section2 = createTitle3(section, "Block " + cgd.getName());
                    MscFormPdfTableModel mscFormTableModel = new MscFormPdfTableModel(cgd);
                    PdfUtils.createPropertyTable(section2, mscFormTableModel, false);
                    MscPdfTableModel mscTableModel = new MscPdfTableModel(cgd);
                    PdfUtils.createTable(section2, mscTableModel, false, true, true);
                    mscEnabled = true;
                }
            }
            // Set only when at least one group produced a block; otherwise a single note tells
            // that no MSC is configured.
            if (!mscEnabled) {
                section.add(new Paragraph(Bundle.ReportGenerator_msc_missing(), PdfUtils.TABLE_FONT));
            }
        } else {
            section.add(new Paragraph(Bundle.ReportGenerator_msc_onlineonly(), PdfUtils.TABLE_FONT));
        } 
    }

    private void createExtUnits(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(ReportConstants.Content.EXT_UNITS.getName());
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        final ExtenderPdfTableModel tableModel = new ExtenderPdfTableModel(model.getConfigDataManager().getActiveExtenders());
        // The extender table is always written, even when there are no active extenders; this
        // chapter has no "missing" note.
        PdfUtils.createTable(chapter, tableModel, true);
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createCpuDevices(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(ReportConstants.Content.CPU_DEVICES.getName());
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // Like the extender chapter, the CPU table is written unconditionally.
        final CpuDevicePdfTableModel tableModel = new CpuDevicePdfTableModel(model.getConfigDataManager().getActiveCpus());

        PdfUtils.createTable(chapter, tableModel, true);
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }
    
     private void createCpuGroups(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(ReportConstants.Content.CPU_GROUPS.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        CpuGroupsPdfTableModel tableModel = new CpuGroupsPdfTableModel(model.getConfigDataManager().getActiveCpuGroups());
        // An empty group list produces a note instead of a table.
        if (tableModel.getRowCount() != 0) {
            PdfUtils.createTable(chapter, tableModel, true);
         } else {
            chapter.add(new Paragraph(Bundle.ReportGenerator_cpugroups_missing(), PdfUtils.TABLE_FONT));
         }
         dcmnt.add(chapter);
         chapterList.add(chapter);
     }
     
         private void createIpSessionConfig(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(ReportConstants.Content.IP_SESSION_CONFIG.getName());
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        final RemotesPdfTableModel tableModel = new RemotesPdfTableModel(model.getConfigDataManager().getActiveRemotes());
        // With no active remotes, the chapter contains only its heading; no note is added.
        if (tableModel.getRowCount() != 0) {
            PdfUtils.createTable(chapter, tableModel, true);
        }
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createConDevices(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(ReportConstants.Content.CON_DEVICES.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        ConDevicePdfTableModel tableModel = new ConDevicePdfTableModel(model.getConfigDataManager().getActiveConsoles());

        // The device table comes first; per-console detail sections follow only when a console
        // detail flag is selected.
        PdfUtils.createTable(chapter, tableModel, true);

        createConsoleDetails(chapter, model);

        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createUser(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(ReportConstants.Content.USER.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        UserPdfTableModel tableModel = new UserPdfTableModel(model.getConfigDataManager().getActiveUsers());

        // The user table comes first, followed by per-user detail sections driven by the USER_*
        // detail flags.
        PdfUtils.createTable(chapter, tableModel, true);

        createUserDetails(chapter, model);

        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createUserGroups(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(ReportConstants.Content.USER_GROUPS.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        UserGroupsPdfTableModel tableModel = new UserGroupsPdfTableModel(model.getConfigDataManager().getActiveUserGroups());
        // Group details are only generated when there is at least one group row.
        if (tableModel.getRowCount() != 0) {
            PdfUtils.createTable(chapter, tableModel, true);
            createUserGroupsDetails(chapter, model);
        } else {
            chapter.add(new Paragraph(Bundle.ReportGenerator_usergroups_missing(), PdfUtils.TABLE_FONT));
        }
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createExtModules(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(ReportConstants.Content.EXTENDER_MODULES.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // This table model also receives the lookup, unlike the other chapter tables, which
        // receive only data collections.
        ExtenderModulesPdfTableModel tableModel = new ExtenderModulesPdfTableModel(lm, model.getConfigDataManager().getActiveExtenders());
        PdfUtils.createTable(chapter, tableModel, true);
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createIpIoBoards(Document dcmnt) throws DocumentException {
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {

            try {
                // Fresh IP I/O module data is requested before the table is built. If the model is
                // busy, the report uses whatever module data is already loaded.
                model.reloadIpIoModuleData();
            } catch (BusyException ex) {
                LOG.log(System.Logger.Level.WARNING, "", ex);
            }

            // The chapter is created inside the null check, so no chapter number is used when the
            // switch model is absent.
            Chapter chapter = createChapter(ReportConstants.Content.IP_IO_BOARDS.getName());
            IpIoBoardsPdfTableModel tableModel = new IpIoBoardsPdfTableModel(model.getConfigDataManager().getAvailableIpModuleConfigDatas());
            PdfUtils.createTable(chapter, tableModel, true);
            createIpIoBoardChannels(chapter, model);
            dcmnt.add(chapter);
            chapterList.add(chapter);
        }
    }

    private void createIpIoBoardChannels(Chapter chapter, TeraSwitchDataModel model) throws DocumentException {
        for (IpModuleConfigData moduleConfigData : model.getConfigDataManager().getAvailableIpModuleConfigDatas()) {
            // One section per available module, titled with its slot id. It lists the same modules
            // as the board table above.
            Section section = createTitle2(chapter, "Slot " + moduleConfigData.getId());

            List<IpModulePortData> portDatas = moduleConfigData.getPorts();
            if(!portDatas.isEmpty()) {

                // Only the channels of the first port are tabulated. A module with no ports keeps
                // its slot heading with nothing beneath it.
                List<IpModuleChannelData> channelDatas = portDatas.get(0).getChannel();

                IpIoBoardChannelsPdfTableModel tableModel = new IpIoBoardChannelsPdfTableModel(channelDatas);
                PdfUtils.createTable(section,tableModel,true);
            }
        }
    }

    private void createConsoleDetails(Chapter chapter, TeraConfigDataModel model) throws DocumentException {
        // The per-console loop runs only if at least one console detail flag is set, so consoles
        // get no empty sections.
        if (selectedContent.contains(ReportConstants.Content.CON_ACL)
            || selectedContent.contains(ReportConstants.Content.CON_FAVORITES)
            || selectedContent.contains(ReportConstants.Content.CON_MACROS)
            || selectedContent.contains(ReportConstants.Content.CON_GPIOS)) {
            for (ConsoleData console : model.getConfigDataManager().getActiveConsoles()) {
                // The console name becomes the section title and its link destination, so consoles
                // with identical names share one destination name.
                Section section = createTitle2(chapter, console.getName());

                // get full access array
                List<CpuData> fullAccessCpus = new ArrayList<>(model.getConfigData().getConfigDataManager().getActiveCpus());
                // Full access is every active CPU minus the video-only and no-access CPUs. With
                // active {A, B, C, D}, video {B} and no access {D}, full access is {A, C}.
                fullAccessCpus.removeAll(console.getVideoAccessCpuDatas());
                fullAccessCpus.removeAll(console.getNoAccessCpuDatas());

                if (selectedContent.contains(ReportConstants.Content.CON_ACL)) {
                    createACLs(section,fullAccessCpus, new ArrayList<>(console.getVideoAccessCpuDatas()));
                }
                if (selectedContent.contains(ReportConstants.Content.CON_FAVORITES)) {
                    // A TreeMap keeps favorites ordered by slot index. Empty slots (null) are
                    // skipped, so a console with favorites in slots 0 and 3 gets entries keyed 0
                    // and 3.
                    Map<Integer, CpuData> map = new TreeMap<>();
                    for (int i = 0; i < model.getConfigMetaData().getFavoritesCount(); i++) {
                        CpuData cpuData = console.getFavoriteData(i);
                        if (cpuData != null) {
                            map.put(i, cpuData);
                        }
                    }
                    createFavorites(section, map);
                }
                if (selectedContent.contains(ReportConstants.Content.CON_MACROS)) {
                    // Macro keys store a 1-based owner id, where 0 means no owner, so the
                    // zero-based OId is shifted by one. For example, OId 4 matches keys whose id
                    // field is 5.
                    createMacros(section, console.getOId() + 1, model.getConfigData(), true);
                }
                if (selectedContent.contains(ReportConstants.Content.CON_GPIOS)) {
                    createGpios(section, console, model.getConfigData());
                }
            }
        }
    }

    private void createUserDetails(Chapter chapter, TeraConfigDataModel model) throws DocumentException {

        // Same structure as console details, with login lock taking the place of GPIOs.
        if (selectedContent.contains(ReportConstants.Content.USER_ACL)
            || selectedContent.contains(ReportConstants.Content.USER_FAVORITES)
            || selectedContent.contains(ReportConstants.Content.USER_MACROS)
            || selectedContent.contains(ReportConstants.Content.USER_LOGINLOCK)) {
            for (UserData user : model.getConfigDataManager().getActiveUsers()) {
                Section section = createTitle2(chapter, user.getName());

                // get full access array
                List<CpuData> fullAccessCpus = new ArrayList<>(model.getConfigData().getConfigDataManager().getActiveCpus());
                fullAccessCpus.removeAll(user.getVideoAccessCpuDatas());
                fullAccessCpus.removeAll(user.getNoAccessCpuDatas());

                if (selectedContent.contains(ReportConstants.Content.USER_ACL)) {
                    createACLs(section,fullAccessCpus, new ArrayList<>(user.getVideoAccessCpuDatas()));
                }
                if (selectedContent.contains(ReportConstants.Content.USER_FAVORITES)) {

                    Map<Integer, CpuData> map = new TreeMap<>();
                    for (int i = 0; i < model.getConfigMetaData().getFavoritesCount(); i++) {
                        CpuData cpuData = user.getFavoriteData(i);
                        if (cpuData != null) {
                            map.put(i, cpuData);
                        }
                    }
                    createFavorites(section, map);
                }
                if (selectedContent.contains(ReportConstants.Content.USER_MACROS)) {
                    // false selects user-owned macro keys, whose console bit is clear.
                    createMacros(section, user.getOId() + 1, model.getConfigData(), false);
                }
                if (selectedContent.contains(ReportConstants.Content.USER_LOGINLOCK)) {
                    // Lists the consoles this user is bound to at login, if any.
                    createLoginLock(section, user.getLoginLockConsoleDatas());
                }
            }
        }
    }

    private void createUserGroupsDetails(Chapter chapter, TeraConfigDataModel model) throws DocumentException {
        
        // Groups are stored as UserData entries. Only USER_ACL affects them; favorites, macros and
        // login lock are not reported for groups.
        if (selectedContent.contains(ReportConstants.Content.USER_ACL)) {
            for (UserData user : model.getConfigDataManager().getActiveUserGroups()) {
                Section section = createTitle2(chapter, user.getName());

                // get full access array
                List<CpuData> fullAccessCpus = new ArrayList<>(model.getConfigData().getConfigDataManager().getActiveCpus());
                fullAccessCpus.removeAll(user.getVideoAccessCpuDatas());
                fullAccessCpus.removeAll(user.getNoAccessCpuDatas());

                if (selectedContent.contains(ReportConstants.Content.USER_ACL)) {
                    createACLs(section,fullAccessCpus, new ArrayList<>(user.getVideoAccessCpuDatas()));
                }
            }
        }
    }

    private void createFavorites(Section section, Map<Integer, CpuData> favorites) throws DocumentException {
        Section subSection = createTitle3(section, Bundle.ReportGenerator_favorites());
        // Favorites are passed on in the map's ascending slot order.
        if (favorites.size() > 0) {
            FavoritesPdfTableModel tableModel = new FavoritesPdfTableModel(favorites);
            PdfUtils.createTable(subSection, tableModel, true, true, true);
        } else {
            subSection.add(new Paragraph(Bundle.ReportGenerator_favorites_missing(), PdfUtils.TABLE_FONT));
        }
    }

    /**
     * Builds one table per function key that has macro steps for the given owner. Keys 0–15 print
     * as F1–F16 and keys 16–31 as S1–S16; key 17 prints as S2. Every key pass scans all function
     * key entries of the configuration.
     */
    private void createMacros(Section section, int currentId, ConfigData configData, boolean isDataTypeConsole) throws DocumentException {
        Section subSection = createTitle3(section, Bundle.ReportGenerator_macros());
        boolean hasMacros = false;

        // iterate through keys
        for (int currentKey = 0; currentKey < 32; currentKey++) {
            List<Integer> positionList = new ArrayList<>();
            Map<Integer, FunctionKeyData> data = new HashMap<>();

            // iterate through the keydata
            for (FunctionKeyData fkd : configData.getFunctionKeyDatas()) {
                int key = fkd.getKey();
                // The key word packs several fields: bits 0–15 owner id, bits 16–20 key number
                // (0–31), bits 21–24 step position (0–15), bits 25–28 command and bit 29 the
                // console flag. For example, 0x24230005 decodes to id 5, key 3, position 1,
                // command 2, console true.
                int id = 0x0000FFFF & key;
                int fkey = (0x001F0000 & key) >> 16;
                int pos = (0x01E00000 & key) >> 21;
                int cmd = (0x1E000000 & key) >> 25;
                boolean isConsole = (0x20000000 & key) == 0x20000000;
                TeraConstants.FunctionKey.Cmd.Command command;
                try {
                     command =  TeraConstants.FunctionKey.Cmd.Command.valueOf(cmd);
                } catch (IllegalArgumentException ex) {
                    LOG.log(System.Logger.Level.WARNING, "", ex);
                    command = TeraConstants.FunctionKey.Cmd.Command.NoFunction;
                }

                // The parameter holds two 16-bit references. 0x00030007 gives p1 = 3 and p2 = 7,
                // which are looked up below as zero-based indexes 2 and 6.
                int p1 = (~0xFFFF & fkd.getParameter()) >> 16;
                int p2 = (0xFFFF & fkd.getParameter());

                // if command usually has a param, but param is not registered or deleted we don't print the macro
                boolean valid = true;
                // A macro is invalid when a referenced console or CPU exists but is neither active
                // nor newly added. A lookup returning null does not invalidate it. Which
                // references are checked depends on the command.
                if (command == TeraConstants.FunctionKey.Cmd.Command.Connect
                    || command == TeraConstants.FunctionKey.Cmd.Command.ConnectVideo
                    || command == TeraConstants.FunctionKey.Cmd.Command.ConnectPrivate) {
                    ConsoleData consoleData = configData.getConfigDataManager().getConsoleData(p1 - 1);
                    if (consoleData != null && !consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                        valid = false;
                    }
                    CpuData cpuData = configData.getConfigDataManager().getCpuData(p2 - 1);
                    if (cpuData != null && !cpuData.isStatusActive() && !cpuData.isStatusNewData()) {
                        valid = false;
                    }
                } else if (command == TeraConstants.FunctionKey.Cmd.Command.Disconnect
                    || command == TeraConstants.FunctionKey.Cmd.Command.Get
                    || command == TeraConstants.FunctionKey.Cmd.Command.GetVideo
                    || command == TeraConstants.FunctionKey.Cmd.Command.Push
                    || command == TeraConstants.FunctionKey.Cmd.Command.PushVideo) {
                    ConsoleData consoleData = configData.getConfigDataManager().getConsoleData(p1 - 1);
                    if (consoleData != null && !consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                        valid = false;
                    }
                } else if (command == TeraConstants.FunctionKey.Cmd.Command.AssignCpu) {
                    CpuData cpuData = configData.getConfigDataManager().getCpuData(p1 - 1);
                    if (cpuData != null && !cpuData.isStatusActive() && !cpuData.isStatusNewData()) {
                        valid = false;
                    }
                    cpuData = configData.getConfigDataManager().getCpuData(p2 - 1);
                    if (cpuData != null && !cpuData.isStatusActive() && !cpuData.isStatusNewData()) {
                        valid = false;
                    }
                } else if (command == TeraConstants.FunctionKey.Cmd.Command.AssignCon) {
                    ConsoleData consoleData = configData.getConfigDataManager().getConsoleData(p1 - 1);
                    if (consoleData != null && !consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                        valid = false;
                    }
                    consoleData =  configData.getConfigDataManager().getConsoleData(p2 - 1);
                    if (consoleData != null && !consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                        valid = false;
                    }
                }

                // Validation runs before the owner and key filter, so an invalid entry is cleared
                // for any owner, not only the current one. It is committed back to the
                // configuration, and from then on its id field is 0, so it never matches.
                if(!valid) {
                    // clear invalid functionkeydata to avoid printing
                    fkd.setKey(0);
                    fkd.setParameter(0);
                    fkd.commit();
                    continue;
                    }

                // Only entries of the requested owner type, owner id and key number are collected.
                if (isDataTypeConsole == isConsole
                    && id != 0 && fkey != -1
                    && id == currentId && fkey == currentKey) {

                    positionList.add(pos);
                    // Steps are keyed by position. A second entry with the same position replaces
                    // the first in the map, while positionList records the position twice.
                    data.put(pos, fkd);
                }
            }
            if (!data.isEmpty()) {
                hasMacros = true;
                // Keys 0–15 print as F1–F16 and keys 16–31 as S1–S16, so key 17 prints as S2.
                if (currentKey < 16) {
                    subSection.add(new Paragraph("F" + (currentKey + 1)));
                } else {
                    subSection.add(new Paragraph("S" + (currentKey + 1 - 16)));
                }

                MacroPdfTableModel tableModel = new MacroPdfTableModel(configData, positionList, data);
                PdfUtils.createTable(subSection, tableModel, true, true, true);
            }
        }
        // Set only when at least one key produced a table; otherwise a single note tells that
        // there are no macros.
        if (!hasMacros) {
            subSection.add(new Paragraph(Bundle.ReportGenerator_macros_missing(), PdfUtils.TABLE_FONT));
        }
    }

    private void createLoginLock(Section section, Collection<ConsoleData> loginLockConsoleDatas) throws DocumentException {
        Section subSection = createTitle3(section, Bundle.ReportGenerator_loginLocks());
        if (loginLockConsoleDatas.size() > 0) {
            int cols = 6;
            // Consoles are laid out six per row with size/6 + 1 rows; 7 consoles give 2 rows.
            int rows = (loginLockConsoleDatas.size() / cols) + 1;
            MultiColumnPdfTableModel tableModel = new MultiColumnPdfTableModel(new ArrayList<>(loginLockConsoleDatas),rows,cols);
            PdfUtils.createTable(subSection, tableModel, false, false , false);
        } else {
            subSection.add(new Paragraph(Bundle.ReportGenerator_loginLocks_missing(), PdfUtils.TABLE_FONT));
        }
    }

    private void createGpios(Section section, ConsoleData consoleData, ConfigData configData) throws DocumentException {
        Section subSection = createTitle3(section, Bundle.ReportGenerator_gpios());
        boolean hasGpio = false;
        // Any nonzero entry among the first getGpioCount GPIO slots is enough to show the table.
        // The table model is built from the lookup and the console, not from the values checked
        // here.
        for(int i = 0; i < configData.getConfigMetaData().getGpioCount(); i++) {
            if (consoleData.getGpio(i) != 0) {
                hasGpio = true;
            }
        }
        if (hasGpio) {
            GpioPdfTableModel tableModel = new GpioPdfTableModel(lm, consoleData);
            PdfUtils.createTable(subSection, tableModel, true, true, true);
        } else {
            subSection.add(new Paragraph(Bundle.ReportGenerator_gpios_missing(), PdfUtils.TABLE_FONT));
        }
    }
    
    /**
     * Both lists are shown in six-column grids. The row count is computed separately for each list
     * as size/6 + 1, so 13 CPUs give 3 rows. An empty list shows its "missing" note instead.
     */
    private void createACLs(Section section, List fullAccessList, List videoAccessList) throws DocumentException {
        int cols = 6;
        int rows = (fullAccessList.size() / cols) + 1;
        MultiColumnPdfTableModel tableModel;
        
        Section subSection = createTitle3(section, Bundle.ReportGenerator_fullAccess());
        if (fullAccessList.size() > 0) {            
            tableModel = new MultiColumnPdfTableModel(fullAccessList, rows, cols);
            PdfUtils.createTable(subSection, tableModel, false, false , false);
        } else {
            subSection.add(new Paragraph(Bundle.ReportGenerator_fullAccess_missing(), PdfUtils.TABLE_FONT));
        }
        
        rows = (videoAccessList.size() / cols) + 1;
        subSection = createTitle3(section, Bundle.ReportGenerator_videoAccess());
        if (videoAccessList.size() > 0) {
            tableModel = new MultiColumnPdfTableModel(videoAccessList, rows, cols);
            PdfUtils.createTable(subSection, tableModel, false, false , false);
        } else {
            subSection.add(new Paragraph(Bundle.ReportGenerator_videoAccess_missing(), PdfUtils.TABLE_FONT));
        }
    }

    private Chapter createChapter(String title) {
        Chunk c = new Chunk(title, TITLE_FONT_2);
        // The chapter number comes from the shared counter. Post-increment makes the first chapter
        // number 1.
        Chapter chapter = new Chapter(new Paragraph(c), chapterIndex++);
        // The destination name is the chapter's title text, so bookmarks and links can jump to it
        // by title.
        c.setLocalDestination(chapter.getTitle().getContent());

        return chapter;
    }
    private Section createTitle2(Chapter chapter, String title) {
        Chunk c = new Chunk(title, TITLE_FONT_3);
        Paragraph p = new Paragraph(c);
        p.setSpacingBefore(5.0f);
        // Only level-2 headings get 5 points of spacing above and below; deeper headings use the
        // default.
        p.setSpacingAfter(5.0f);
        
        // Uses the chapter's default number depth. The level-3 and level-4 helpers pass depths 3
        // and 4, which set how many levels of the section number are printed, for example 1.2.3.
        Section section = chapter.addSection(p);
        c.setLocalDestination(section.getTitle().getContent());
        return section;
    }

    private Section createTitle3(Section section, String title) {
        Chunk c = new Chunk(title, TITLE_FONT_4);
        Paragraph p = new Paragraph(c);
        Section subSection = section.addSection(p, 3);
        c.setLocalDestination(subSection.getTitle().getContent());
        return subSection;
    }

    private Section createTitle4(Section section, String title) {
        Chunk c = new Chunk(title, TITLE_FONT_5);
        Paragraph p = new Paragraph(c);
        Section subSection = section.addSection(p, 4);
        c.setLocalDestination(subSection.getTitle().getContent());
        return subSection;
    }

    /**
     * A borderless, left-aligned cell, so the title page reads as plain text rather than as a
     * grid.
     */
    private PdfPCell createTitleTextCell(String name, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(name, font));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);

        return cell;
    }

    /**
     * Places the image at an absolute position on the page. The working area is the box inside the
     * document margins, with 30 points less height to leave room for the chapter heading.
     */
    private void addImage(Document dcmnt, Chapter chapter, BufferedImage bi) {
        try {
            Image image = Image.getInstance(bi, (Color) null);

            float workingAreaWidth = dcmnt.right() - dcmnt.left();
            float workingAreaHeight = dcmnt.top() - dcmnt.bottom() - 30;

            // Images narrower than half the working width keep their natural size and are
            // positioned at ((right − width)/2, (top − height)/2). With right 560, width 200, top
            // 800 and height 300, that gives (180, 250). Larger images are scaled to fit and
            // placed 34 points from the left edge.
            if (image.getWidth() < workingAreaWidth / 2) {
                image.scalePercent(100.0f);
                image.setAbsolutePosition((dcmnt.right() - image.getWidth()) / 2, (dcmnt.top() - image.getHeight()) / 2);
            } else {
                image.scaleToFit(workingAreaWidth, workingAreaHeight);
                image.setAbsolutePosition(34, (dcmnt.top() - image.getHeight()) / 2);
            }
            chapter.add(image);
        } catch (BadElementException | IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    /**
     * Always scales the image to fit the working area and anchors its bottom-left corner at x 34
     * on the bottom margin. The 576 layout calls this once per half, each on its own page.
     */
    private void add288Image(Document dcmnt, Chapter chapter, BufferedImage bi) {
        try {
            Image image = Image.getInstance(bi, (Color) null);

            float workingAreaWidth = dcmnt.right() - dcmnt.left();
            float workingAreaHeight = dcmnt.top() - dcmnt.bottom() - 30;
            image.scaleToFit(workingAreaWidth, workingAreaHeight);
            image.setAbsolutePosition(34, dcmnt.bottom());
            chapter.add(image);
        } catch (BadElementException | IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
    }

    @Override
    public List<Chapter> getChapterList() {
        // Returns the same list that the create methods append to, so callers see every chapter
        // added so far in document order.
        return chapterList;
    }
}

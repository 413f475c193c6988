/*
 * Turns a TERA matrix configuration into PDF report content through the PdfDocumentVisitor
 * callbacks: header data, metadata, an absolutely placed title page, then one numbered chapter per
 * selected report topic. All data comes from models fetched from the shared lookup on each call,
 * so the lookup must already hold a TeraConfigDataModel and, for the matrix view, the system
 * chapter and the online-only parts, a TeraSwitchDataModel. Each chapter builder adds its chapter
 * both to the document and to chapterList, and getChapterList exposes that list to the caller.
 * Chapter numbers come from a counter shared by every builder, so they follow the fixed order used
 * in addContent.
 */
package de.welberen.draco.tera.common.report;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import de.welberen.draco.common.component.ComponentImage;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.report.pdf.DefaultHeaderFooter;
import de.welberen.draco.common.report.pdf.PdfDocumentVisitor;
import de.welberen.draco.common.report.pdf.PdfUtils;
import de.welberen.draco.tera.common.matrix.MatrixPanel;
import de.welberen.draco.tera.common.report.ReportConstants.Content;
import de.welberen.draco.tera.datamodel.SwitchModuleData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.TeraConstants;
import de.welberen.draco.tera.datamodel.TeraConstants.FUNCTION_KEY.CMD.Command;
import de.welberen.draco.tera.datamodel.TeraConstants.TeraVersion;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigData;
import de.welberen.draco.tera.datamodel.datacontainer.ConfigMetaData;
import de.welberen.draco.tera.datamodel.datacontainer.ConsoleData;
import de.welberen.draco.tera.datamodel.datacontainer.ControlGroupData;
import de.welberen.draco.tera.datamodel.datacontainer.CpuData;
import de.welberen.draco.tera.datamodel.datacontainer.FunctionKeyData;
import de.welberen.draco.tera.datamodel.datacontainer.SystemData;
import de.welberen.draco.tera.datamodel.datacontainer.UserData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.switchmodel.datacontainer.ModuleData;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.openide.util.Exceptions;

/**
 * Visitor that a PDF driver calls back. addContent fills chapterList as a side effect, so
 * getChapterList only returns something useful after addContent has run.
 */
public class ReportGenerator implements PdfDocumentVisitor {

    private static final Logger LOG = Logger.getLogger(ReportGenerator.class.getName());

    /**
     * Fonts for the heading levels: chapter (16pt), section (14pt), subsection (12pt) and
     * sub-subsection (11pt), plus 10pt plain text for the title page cells.
     */
    private static final Font TITLE_FONT = new Font(Font.BOLD, 16f, Font.BOLD);
    private static final Font TITLE2_FONT = new Font(Font.BOLD, 14f, Font.BOLD);
    private static final Font TITLE3_FONT = new Font(Font.BOLD, 12f, Font.BOLD);
    private static final Font TITLE4_FONT = new Font(Font.BOLD, 11f, Font.BOLD);
    private static final Font STANDARD_FONT = new Font(Font.BOLD, 10f, Font.NORMAL);

    /**
     * Topics chosen for the report; addContent and the console and user detail builders check
     * membership here, so the order of the list has no effect.
     */
    private List<Content> selectedContent;
    /**
     * Source of the data models, looked up again in each builder rather than cached.
     */
    private LookupModifiable lm;
    /**
     * Number given to the next chapter; createChapter increments it, so selecting SYSTEM and USER
     * alone gives chapters 1 and 2.
     */
    private int chapterIndex = 1;
    /**
     * Every chapter added to the document so far, in creation order.
     */
    private List<Chapter> chapterList = new ArrayList<Chapter>();

    /**
     * Creates a new instance of ReportGenerator
     */
    public ReportGenerator(LookupModifiable lm, List<Content> selectedContent) {
        this.lm = lm;
        this.selectedContent = selectedContent;
    }

    /**
     * Puts the "InfoLogo" look-and-feel icon and the report title into the page header. If the
     * icon cannot be turned into a PDF image, the failure is logged and the header text is still
     * set.
     */
    @Override
    public void addHeaderData(DefaultHeaderFooter dhf) {
        try {
            ImageIcon imageIcon = (ImageIcon) UIManager.getIcon("InfoLogo");
            dhf.setImage(Image.getInstance(imageIcon.getImage(), null));
        } catch (BadElementException ex) {
            LOG.log(Level.WARNING, null, ex);
        } catch (IOException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        dhf.setHeader(Bundle.ReportGenerator_title());
    }

    /**
     * Stamps the creation date and report title into the PDF document properties.
     */
    @Override
    public void addMetaData(Document dcmnt) {
        dcmnt.addCreationDate();
        dcmnt.addTitle(Bundle.ReportGenerator_title());
    }

    /**
     * Draws the title page as a borderless two-column table written straight onto the page canvas,
     * not added to the document flow. The locked total width of 350 is split 120:200, so the
     * columns are 131.25 and 218.75 points wide. Row one holds the logo and the title. The
     * following rows pair a label with the device, name and info from the system data, then
     * today's date.
     */
    @Override
    public void addTitlePage(PdfWriter writer) {
        final Font titleFont = new Font(Font.BOLD, 20f, Font.NORMAL);
        final PdfPTable table = new PdfPTable(2);
        PdfPCell cell;
        table.setLockedWidth(true);
        try {
            table.setWidths(new int[]{120, 200});
        } catch (DocumentException ex) {
            LOG.log(Level.WARNING, null, ex);
        }
        table.setTotalWidth(350f);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        //row1
        ImageIcon imageIcon = (ImageIcon) UIManager.getIcon("InfoLogo");
        // If the logo cannot be converted, a "<image>" text cell takes its place so the table
        // still has two cells in the first row.
        try {
            Image image = Image.getInstance(imageIcon.getImage(), null);
            cell = new PdfPCell();
            cell.setBorder(Rectangle.NO_BORDER);
            cell.addElement(image);
            cell.setFixedHeight(60);
        } catch (BadElementException ex) {
            cell = new PdfPCell(new Phrase("<image>", STANDARD_FONT));
        } catch (IOException ex) {
            cell = new PdfPCell(new Phrase("<image>", STANDARD_FONT));
        }
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        cell = createTitleTextCell(Bundle.ReportGenerator_title(), titleFont);
        cell.setFixedHeight(60);
        table.addCell(cell);
        //row2
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        SystemData systemData = model.getConfigData().getSystemConfigData().getSystemData();
        table.addCell(createTitleTextCell(Bundle.ReportGenerator_device(), STANDARD_FONT));
        table.addCell(createTitleTextCell(systemData.getDevice(), STANDARD_FONT));
        //row3
        table.addCell(createTitleTextCell(Bundle.ReportGenerator_name(), STANDARD_FONT));
        table.addCell(createTitleTextCell(systemData.getName(), STANDARD_FONT));
        //row4
        table.addCell(createTitleTextCell(Bundle.ReportGenerator_info(), STANDARD_FONT));
        table.addCell(createTitleTextCell(systemData.getInfo(), STANDARD_FONT));
        //row5
        table.addCell(createTitleTextCell(Bundle.ReportGenerator_date(), STANDARD_FONT));
        // Local date in ISO form, for example 2-digit month and day padded as yyyy-MM-dd.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        LocalDate localDate = new LocalDate();
        table.addCell(createTitleTextCell(localDate.toString(formatter), STANDARD_FONT));

        PdfContentByte canvas = writer.getDirectContent();
        // Writes rows 0 to the last row (-1) with the top-left corner at x=34, y=200 in page
        // coordinates, so the block sits low on the page under whatever the driver draws above it.
        table.writeSelectedRows(0, -1, 34, 200, canvas);
    }

    /**
     * Builds chapters in this fixed sequence, whatever order selectedContent has. The ACL,
     * favorites and macro options for consoles and users are read only inside createConDevices and
     * createUserDetails, so they have an effect only together with CON_DEVICES or USER.
     */
    @Override
    public void addContent(Document dcmnt) throws DocumentException {
        //add only selected datas to the pdf document
        if (selectedContent.contains(Content.MATRIX_VIEW)) {
            createMatrixView(dcmnt);
        }
        if (selectedContent.contains(Content.SYSTEM)) {
            createSystem(dcmnt);
        }
        if (selectedContent.contains(Content.ASSIGNMENT)) {
            createAssignment(dcmnt);
        }
        if (selectedContent.contains(Content.EXT_UNITS)) {
            createExtUnits(dcmnt);
        }
        if (selectedContent.contains(Content.CPU_DEVICES)) {
            createCpuDevices(dcmnt);
        }
        if (selectedContent.contains(Content.CON_DEVICES)) {
            createConDevices(dcmnt);
        }
        if (selectedContent.contains(Content.USER)) {
            createUser(dcmnt);
        }
    }

    /**
     * Renders the live matrix panel to a bitmap and places it in its own chapter. It needs a
     * TeraSwitchDataModel in the lookup.
     */
    private void createMatrixView(Document dcmnt) throws DocumentException {
        final Chapter chapter = createChapter(Content.MATRIX_VIEW.getName());
        TeraVersion teraVersion = null;
        // check if online TERA matrix version is MATX288
        int lastIndex = -1;
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        final SwitchModuleData smd = model.getSwitchModuleData();
        // lastIndex keeps the OId of the last module whose status is available. Here it only
        // serves as an "any module available" flag that gates reading the version.
        for (ModuleData moduleData : smd.getModuleDatas()) {
            if (moduleData.isStatusAvailable()) {
                lastIndex = moduleData.getOId();
            }
        }
        if (lastIndex > -1) {
            // The version name of module 0 selects the TeraVersion. An unknown name is logged and
            // leaves teraVersion null, and then the panel is built with hasDviHid false and a
            // single page.
            final ModuleData cpuData = smd.getModuleData(0);
            final String name = cpuData.getVersionName();
            try {
                teraVersion = TeraConstants.TeraVersion.valueOf(name);
            } catch (IllegalArgumentException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
        }
        final MatrixPanel matrixPanel = new MatrixPanel(lm, ((teraVersion != null) ? teraVersion.hasDviHid() : false));
        // Polls every 100 ms until the panel has finished loading its data, so the snapshot shows
        // complete content. An interrupt is printed and the wait continues.
        while (matrixPanel.isUpdating()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        // The panel is packed inside a frame that is never shown, so it gets a layout and a size
        // before it is painted into an image.
        JFrame frame = new JFrame();
        frame.setContentPane(matrixPanel);
        frame.pack();

        BufferedImage bi = ComponentImage.createImage(matrixPanel);
        //add two pages for the MATX288
        if (teraVersion == TeraVersion.MATX288) {
            BufferedImage subBi = bi.getSubimage(0, 0, bi.getWidth(), bi.getHeight() / 2);
            addImage(dcmnt, chapter, subBi);
            chapter.newPage();
            subBi = bi.getSubimage(0, bi.getHeight() / 2 - 2, bi.getWidth(), (bi.getHeight() / 2));
            addImage(dcmnt, chapter, subBi);
        } else {
            addImage(dcmnt, chapter, bi);
        }

        dcmnt.add(chapter);
        chapterList.add(chapter);

        // Releases the panel's native peer now that the image has been taken.
        matrixPanel.removeNotify();
    }

    /**
     * Builds the system chapter. Configurations whose metadata reports an SNMP version only get
     * the network and date/time sections. The matrix grid section also needs a non-SNMP
     * configuration, a version of at least 0x30000 and the cascading license.
     */
    private void createSystem(Document dcmnt) throws DocumentException {
        final Chapter chapter = createChapter(Content.SYSTEM.getName());
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        ConfigMetaData cfgMetaData = model.getConfigMetaData();

        if (!cfgMetaData.isSnmpVersion()) {
            createSystemData(chapter);
            createAccessData(chapter);
            createSwitchData(chapter);
        }
        createNetworkData(chapter);
        createDateAndTimeData(chapter);

        if (!cfgMetaData.isSnmpVersion() && cfgMetaData.getVersion() >= 0x30000 && model.getLicenseData().hasLicenseCascading()) {
            createMatrixGridData(chapter);
        }

        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    /**
     * Adds the general, automatic-ID and, when allowed, OSD property tables as subsections of one
     * system data section.
     */
    private void createSystemData(Chapter chapter) throws DocumentException {
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        final Section section = createTitle2(chapter, Bundle.ReportGenerator_systemdata());
        //General
        createTitle3(section, Bundle.ReportGenerator_systemdata_general());
        SystemGeneralPdfTableModel sgdTableModel = new SystemGeneralPdfTableModel(model.getConfigData().getSystemConfigData().getSystemData());
        PdfUtils.createPropertyTable(section, sgdTableModel, false);
        //AutomaticId
        createTitle3(section, Bundle.ReportGenerator_systemdata_automaticId());
        SystemAutomaticIdPdfTableModel sadTableModel = new SystemAutomaticIdPdfTableModel(model.getConfigData().getSystemConfigData().getAutoIdData());
        PdfUtils.createPropertyTable(section, sadTableModel, false);
        // OSD
        boolean osdVisible = true;
        // With a switch model, OSD visibility follows hasDviHid of module 0's version. An unknown
        // version name throws IllegalArgumentException out of this method, because valueOf is not
        // wrapped in a try block here as it is in createMatrixView. Other models always show the
        // OSD table.
        if (model instanceof TeraSwitchDataModel) {
            final String versionName = ((TeraSwitchDataModel) model).getSwitchModuleData().getModuleData(0).getVersionName();
            osdVisible = TeraConstants.TeraVersion.valueOf(versionName).hasDviHid();
        }
        if (osdVisible) {
            createTitle3(section, Bundle.ReportGenerator_systemdata_osd());
            SystemOsdPdfTableModel sodTableModel = new SystemOsdPdfTableModel(model.getConfigData().getSystemConfigData().getDisplayData());
            PdfUtils.createPropertyTable(section, sodTableModel, false);
        }
    }

    /**
     * Access and switch settings are placed directly under their section heading's chapter, as one
     * property table each, without subsections.
     */
    private void createAccessData(Chapter chapter) throws DocumentException {
        createTitle2(chapter, Bundle.ReportGenerator_access());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        AccessPdfTableModel tableModel = new AccessPdfTableModel(model.getConfigData().getSystemConfigData().getAccessData());
        PdfUtils.createPropertyTable(chapter, tableModel, false);
    }

    private void createSwitchData(Chapter chapter) throws DocumentException {
        createTitle2(chapter, Bundle.ReportGenerator_switch());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        SwitchPdfTableModel tableModel = new SwitchPdfTableModel(model.getConfigData().getSystemConfigData().getSwitchData());
        PdfUtils.createPropertyTable(chapter, tableModel, false);
    }

    /**
     * Builds the network section. Syslog and SNMP parts depend on licenses only when the model is
     * a switch model; otherwise both default to shown. The second syslog server, the second trap
     * receiver and the LDAP part are added only for configuration versions of at least 0x30001.
     */
    private void createNetworkData(Chapter chapter) throws DocumentException {
        final Section section = createTitle2(chapter, Bundle.ReportGenerator_network());
        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        //General
        createTitle3(section, Bundle.ReportGenerator_network_general());
        NetworkGeneralPdfTableModel ngdTableModel = new NetworkGeneralPdfTableModel(model.getConfigData().getSystemConfigData());
        PdfUtils.createPropertyTable(section, ngdTableModel, false);
        //Syslog
        boolean hasLicenseSyslog = true;
        boolean hasLicenseSnmp = true;
        if (model instanceof TeraSwitchDataModel) {
            hasLicenseSyslog = ((TeraSwitchDataModel) model).getLicenseData().hasLicenseSyslog();
            hasLicenseSnmp = ((TeraSwitchDataModel) model).getLicenseData().hasLicenseSnmp();
        }
        if (hasLicenseSyslog) {
            createTitle3(section, Bundle.ReportGenerator_network_syslog());
            createTitle4(section, Bundle.ReportGenerator_network_syslog_server1());
            NetworkSyslogPdfTableModel tableModel = new NetworkSyslogPdfTableModel(model, 1);
            PdfUtils.createPropertyTable(section, tableModel, false);
            //Server2
            if (model.getConfigMetaData().getVersion() >= 0x30001) {
                createTitle4(section, Bundle.ReportGenerator_network_syslog_server2());
                tableModel = new NetworkSyslogPdfTableModel(model, 2);
                PdfUtils.createPropertyTable(section, tableModel, false);
            }
        }
        //Snmp
        if (hasLicenseSnmp) {
            createTitle3(section, Bundle.ReportGenerator_network_snmp());
            NetworkSnmpPdfTableModel tableModel = new NetworkSnmpPdfTableModel(model);
            PdfUtils.createPropertyTable(section, tableModel, false);
            //TrapServer1
            createTitle4(section, Bundle.ReportGenerator_network_trap_receiver1());
            NetworkSnmpTrapPdfTableModel trapTableModel = new NetworkSnmpTrapPdfTableModel(model, 1);
            PdfUtils.createPropertyTable(section, trapTableModel, false);
            //TrapServer2
            if (model.getConfigMetaData().getVersion() >= 0x30001) {
                createTitle4(section, Bundle.ReportGenerator_network_trap_receiver2());
                trapTableModel = new NetworkSnmpTrapPdfTableModel(model, 2);
                PdfUtils.createPropertyTable(section, trapTableModel, false);
            }
        }
        //LDAP
        if (model.getConfigMetaData().getVersion() >= 0x30001) {
            createTitle3(section, Bundle.ReportGenerator_network_ldap());
            NetworkLdapPdfTableModel ldapTableModel = new NetworkLdapPdfTableModel(model);
            PdfUtils.createPropertyTable(section, ldapTableModel, false);
        }
    }

    private void createDateAndTimeData(Chapter chapter) throws DocumentException {
        Section section = createTitle2(chapter, Bundle.ReportGenerator_dateandtime());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        DateAndTimePdfTableModel tableModel = new DateAndTimePdfTableModel(model.getConfigData().getSystemConfigData());
        PdfUtils.createPropertyTable(section, tableModel, false);
    }

    /**
     * A property table of grid settings followed by the matrix table. createTable is called with
     * the extra true, true arguments here, as in the other tabular builders that use the
     * five-argument form.
     */
    private void createMatrixGridData(Chapter chapter) throws DocumentException {
        Section section = createTitle2(chapter, Bundle.ReportGenerator_matrixgrid());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        MatrixGridDataTableModel mgdTableModel = new MatrixGridDataTableModel(model.getConfigData());
        PdfUtils.createPropertyTable(section, mgdTableModel, false);
        MatrixPdfTableModel mdTableModel = new MatrixPdfTableModel(model.getConfigData());
        PdfUtils.createTable(section, mdTableModel, false, true, true);
    }

    /**
     * The multi-screen control section is also built when no switch model is in the lookup, and in
     * that case it shows only the online-only notice.
     */
    private void createAssignment(Document dcmnt) throws DocumentException {
        final Chapter chapter = createChapter(Content.ASSIGNMENT.getName());
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        createVirtualCpuData(chapter);
        createVirtualConData(chapter);
        if (model == null || model.getLicenseData().hasLicenseMultiScreenControl()) {
            createMultiScreenControl(chapter);
        }

        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createVirtualCpuData(Chapter chapter) throws DocumentException {
        Section section = createTitle2(chapter, Bundle.ReportGenerator_vcpu());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        // 0x10000 selects the virtual CPUs
        final List<CpuData> list = new ArrayList<CpuData>(model.getConfigDataManager().getCpus(0x10000));
        VirtualCpuPdfTableModel tableModel = new VirtualCpuPdfTableModel(list);
        // With no virtual CPUs, a notice paragraph replaces the table so the section is never left
        // empty; createVirtualConData does the same for consoles.
        if (tableModel.getRowCount() != 0) {
            PdfUtils.createTable(section, tableModel, true);
        } else {
            section.add(new Paragraph(Bundle.ReportGenerator_vcpu_missing(), PdfUtils.TABLE_FONT));
        }
    }

    private void createVirtualConData(Chapter chapter) throws DocumentException {
        Section section = createTitle2(chapter, Bundle.ReportGenerator_vcon());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        VirtualConPdfTableModel tableModel = new VirtualConPdfTableModel(model.getConfigDataManager().getActiveConsoles());
        if (tableModel.getRowCount() != 0) {
            PdfUtils.createTable(section, tableModel, true);
        } else {
            section.add(new Paragraph(Bundle.ReportGenerator_vcon_missing(), PdfUtils.TABLE_FONT));
        }
    }

    /**
     * Adds one "Block <name>" subsection for each control group that has a master extender. Each
     * block holds a property table and a member table. The missing notice is added only when no
     * group qualified.
     */
    private void createMultiScreenControl(Chapter chapter) throws DocumentException {
        Section section = createTitle2(chapter, Bundle.ReportGenerator_msc());
        TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        boolean mscEnabled = false;
        if (model != null) {
            for (ControlGroupData cgd : model.getConfigData().getControlGroupData()) {
                if (cgd.getMasterExtender() != null) {
                    Section section2 = createTitle3(section, "Block " + cgd.getName());
                    MscFormPdfTableModel mscFormTableModel = new MscFormPdfTableModel(cgd);
                    PdfUtils.createPropertyTable(section2, mscFormTableModel, false);
                    MscPdfTableModel mscTableModel = new MscPdfTableModel(cgd);
                    PdfUtils.createTable(section2, mscTableModel, false, true, true);
                    mscEnabled = true;
                }
            }
            if (!mscEnabled) {
                section.add(new Paragraph(Bundle.ReportGenerator_msc_missing(), PdfUtils.TABLE_FONT));
            }
        } else {
            section.add(new Paragraph(Bundle.ReportGenerator_msc_onlineonly(), PdfUtils.TABLE_FONT));
        }
    }

    /**
     * Each of these device chapters is a single table of the active items; consoles and users can
     * then have per-item detail sections appended.
     */
    private void createExtUnits(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(Content.EXT_UNITS.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        ExtenderPdfTableModel tableModel = new ExtenderPdfTableModel(model.getConfigDataManager().getActiveExtenders());
        PdfUtils.createTable(chapter, tableModel, true);
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createCpuDevices(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(Content.CPU_DEVICES.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        CpuDevicePdfTableModel tableModel = new CpuDevicePdfTableModel(model.getConfigDataManager().getActiveCpus());
        PdfUtils.createTable(chapter, tableModel, true);
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createConDevices(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(Content.CON_DEVICES.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        ConDevicePdfTableModel tableModel = new ConDevicePdfTableModel(model.getConfigDataManager().getActiveConsoles());
        PdfUtils.createTable(chapter, tableModel, true);
        createConsoleDetails(chapter,model);
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    private void createUser(Document dcmnt) throws DocumentException {
        Chapter chapter = createChapter(Content.USER.getName());
        TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        UserPdfTableModel tableModel = new UserPdfTableModel(model.getConfigDataManager().getActiveUsers());
        PdfUtils.createTable(chapter, tableModel, true);
        createUserDetails(chapter,model);
        dcmnt.add(chapter);
        chapterList.add(chapter);
    }

    /**
     * Adds one section per active console when any console detail option is selected. Full access
     * is worked out as all active CPUs minus the console's video-access CPUs and minus its
     * no-access CPUs. With 10 active CPUs, 3 video-only and 2 blocked, that leaves 5.
     */
    private void createConsoleDetails(Chapter chapter,TeraConfigDataModel model) throws DocumentException {
        if (selectedContent.contains(Content.CON_ACL) || (selectedContent.contains(Content.CON_FAVORITES) || (selectedContent.contains(Content.CON_MACROS)))) {
            for (ConsoleData console : model.getConfigDataManager().getActiveConsoles()) {
                Section section = createTitle2(chapter, console.getName());

                List<CpuData> fullAccessCpus = new ArrayList<CpuData>(model.getConfigData().getConfigDataManager().getActiveCpus());
                fullAccessCpus.removeAll(console.getVideoAccessCpuDatas());
                fullAccessCpus.removeAll(console.getNoAccessCpuDatas());

                if (selectedContent.contains(Content.CON_ACL)) {
                    // The video-access collection is copied into a raw ArrayList because
                    // createACLs takes untyped lists.
                    createACLs(section, fullAccessCpus, new ArrayList(console.getVideoAccessCpuDatas()));
                }
                if (selectedContent.contains(Content.CON_FAVORITES)) {
                    // Favorites come from the 16 slots 0 to 15. Empty slots are skipped, and the
                    // TreeMap keeps the rest ordered by slot index.
                    Map<Integer, CpuData> map = new TreeMap<Integer, CpuData>();
                    for (int i = 0; i < 16; i++) {
                        CpuData cpuData = console.getFavoriteData(i);
                        if (cpuData != null) {
                            map.put(i, cpuData);
                        }
                    }
                    createFavorites(section, map);
                }
                if (selectedContent.contains(Content.CON_MACROS)) {
                    // Macros are matched by a 1-based id, hence OId + 1, and the flag true
                    // restricts the matching to console-owned keys.
                    createMacros(section, console.getOId() + 1, model.getConfigData(), true);
                }

            }
        }
    }
    
    /**
     * Same flow as createConsoleDetails, using the user's access lists, favorites and macros. The
     * false flag restricts macro matching to user-owned keys.
     */
    private void createUserDetails(Chapter chapter,TeraConfigDataModel model) throws DocumentException {
        if (selectedContent.contains(Content.USER_ACL) || (selectedContent.contains(Content.USER_FAVORITES) || (selectedContent.contains(Content.USER_MACROS)))) {
            for (UserData user : model.getConfigDataManager().getActiveUsers()) {
                Section section = createTitle2(chapter, user.getName());

                List<CpuData> fullAccessCpus = new ArrayList<CpuData>(model.getConfigData().getConfigDataManager().getActiveCpus());
                fullAccessCpus.removeAll(user.getVideoAccessCpuDatas());
                fullAccessCpus.removeAll(user.getNoAccessCpuDatas());

                if (selectedContent.contains(Content.USER_ACL)) {
                    createACLs(section, fullAccessCpus, new ArrayList(user.getVideoAccessCpuDatas()));
                }
                if (selectedContent.contains(Content.USER_FAVORITES)) {
                    Map<Integer, CpuData> map = new TreeMap<Integer, CpuData>();
                    for (int i = 0; i < 16; i++) {
                        CpuData cpuData = user.getFavoriteData(i);
                        if (cpuData != null) {
                            map.put(i, cpuData);
                        }
                    }
                    createFavorites(section, map);
                }
                if (selectedContent.contains(Content.USER_MACROS)) {
                    createMacros(section, user.getOId() + 1, model.getConfigData(), false);
                }
            }
        }
    }

    /**
     * Writes the favorites table, or the missing notice when the map is empty.
     */
    private void createFavorites(Section section, Map<Integer, CpuData> favorites) throws DocumentException {
        final Section subSection = createTitle3(section, Bundle.ReportGenerator_favorites());

        if (favorites.size() > 0) {
            FavoritesPdfTableModel tableModel = new FavoritesPdfTableModel(favorites);
            PdfUtils.createTable(subSection, tableModel, true, true, true);
        } else {
            subSection.add(new Paragraph(Bundle.ReportGenerator_favorites_missing(), PdfUtils.TABLE_FONT));
        }
    }

    /**
     * Lists the macros of one console or user, one table for each of the function keys F1 to F16.
     * For each key it makes a full pass over all function key data, so the list is scanned 16
     * times.
     */
    private void createMacros(Section section, int currentId, ConfigData configData, boolean isDataTypeConsole) throws DocumentException {
        final Section subSection = createTitle3(section, Bundle.ReportGenerator_macros());
        boolean hasMacros = false;

        for (int currentKey = 0; currentKey < 16; currentKey++) {
            final List<Integer> positionList = new ArrayList<Integer>();
            final Map<Integer, FunctionKeyData> data = new HashMap<Integer, FunctionKeyData>();

            for (final FunctionKeyData fkd : configData.getFunctionKeyDatas()) {
                // The packed key holds the owner id in bits 0-15, the function key in bits 16-19,
                // the position in bits 20-23, the command in bits 24-27 (left unshifted for
                // Command.valueOf) and the console flag in bit 31. For example, 0x81230005 gives
                // console true, command 0x01000000, position 2, function key 3 (F4) and id 5.
                final int key = fkd.getKey();
                final int id = 0x0000FFFF & key;
                final int fkey = (0x000F0000 & key) >> 16;
                final int pos = (0x00F00000 & key) >> 20;
                final boolean isConsole = (0x80000000 & key) == 0x80000000;
                final int cmd = 0x0F000000 & fkd.getKey();
                final Command command = Command.valueOf(cmd);
                // The parameter packs two 1-based ids: for example, 0x00030007 gives param1 3 and
                // param2 7, which are looked up at indexes 2 and 6.
                final int param1 = (~0x0000FFFF & fkd.getParameter()) >> 16;
                final int param2 = 0x0000FFFF & fkd.getParameter();
                boolean valid = true;

                // An entry counts as invalid when a console or CPU it refers to exists but is
                // neither active nor holding new data. Ids that resolve to null leave it valid,
                // and commands not listed here are not checked.
                if (command == Command.Connect || command == Command.ConnectVideo || command == Command.ConnectPrivate) {
                    ConsoleData consoleData = configData.getConfigDataManager().getConsoleData(param1 - 1);
                    if (consoleData != null && !consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                        valid = false;
                    }
                    CpuData cpuData = configData.getConfigDataManager().getCpuData(param2 - 1);
                    if (cpuData != null && !cpuData.isStatusActive() && !cpuData.isStatusNewData()) {
                        valid = false;
                    }
                } else if (command == Command.Disconnect || command == Command.Get || command == Command.GetVideo || command == Command.Push || command == Command.PushVideo) {
                    ConsoleData consoleData = configData.getConfigDataManager().getConsoleData(param1 - 1);
                    if (consoleData != null && !consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                        valid = false;
                    }
                } else if (command == Command.AssignCpu) {
                    CpuData cpuData = configData.getConfigDataManager().getCpuData(param1 - 1);
                    if (cpuData != null && !cpuData.isStatusActive() && !cpuData.isStatusNewData()) {
                        valid = false;
                    }
                    cpuData = configData.getConfigDataManager().getCpuData(param2 - 1);
                    if (cpuData != null && !cpuData.isStatusActive() && !cpuData.isStatusNewData()) {
                        valid = false;
                    }
                } else if (command == Command.AssignCon) {
                    ConsoleData consoleData = configData.getConfigDataManager().getConsoleData(param1 - 1);
                    if (consoleData != null && !consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                        valid = false;
                    }
                    consoleData = configData.getConfigDataManager().getConsoleData(param2 - 1);
                    if (consoleData != null && !consoleData.isStatusActive() && !consoleData.isStatusNewData()) {
                        valid = false;
                    }
                }
                // Invalid entries are cleared to key 0 and parameter 0 and committed to the
                // configuration, so producing the report changes the data. A cleared entry has id
                // 0, so later passes skip it.
                if (!valid) {
                    fkd.setKey(0);
                    fkd.setParameter(0);
                    fkd.commit();
                    continue;
                }

                // The entry is kept only when its owner type, id and function key match the
                // current pass. It is stored by position; a repeated position overwrites the map
                // entry but appears twice in positionList.
                if (isDataTypeConsole == isConsole
                        && id != 0 && fkey != -1 && id == currentId && fkey == currentKey) {
                    positionList.add(pos);
                    data.put(pos, fkd);
                }
            }
            if (!data.isEmpty()) {
                hasMacros = true;
                // Keys are labelled from 1, so pass 0 is titled F1.
                subSection.add(new Paragraph("F" + (currentKey + 1)));
                MacroPdfTableModel tableModel = new MacroPdfTableModel(configData, positionList, data);
                PdfUtils.createTable(subSection, tableModel, true, true, true);
            }
        }
        //add a information when no macros are available
        if (!hasMacros) {
            subSection.add(new Paragraph(Bundle.ReportGenerator_macros_missing(), PdfUtils.TABLE_FONT));
        }

    }

    /**
     * Lays out the full-access and video-access CPU lists in 6 columns. Rows are size / 6 + 1, so
     * 12 CPUs give 3 rows and 7 give 2. Each empty list gets its missing notice instead of a
     * table.
     */
    private void createACLs(Section section, List fullAccessList, List videoAccessList) throws DocumentException {

        int cols = 6;
        int rows = (fullAccessList.size() / cols) + 1;

        Section subSection = createTitle3(section, Bundle.ReportGenerator_fullAccess());
        if (fullAccessList.size() > 0) {
            MultiColumnPdfTableModel<CpuData> tableModel = new MultiColumnPdfTableModel<CpuData>(fullAccessList, rows, cols);
            PdfUtils.createTable(subSection, tableModel, false, false, false);
        } else {
            subSection.add(new Paragraph(Bundle.ReportGenerator_fullAccess_missing(), PdfUtils.TABLE_FONT));
        }
        rows = (videoAccessList.size() / cols) + 1;
        subSection = createTitle3(section, Bundle.ReportGenerator_videoAccess());
        if (videoAccessList.size() > 0) {
            MultiColumnPdfTableModel<CpuData> tableModel = new MultiColumnPdfTableModel<CpuData>(videoAccessList, rows, cols);
            PdfUtils.createTable(subSection, tableModel, false, false, false);
        } else {
            subSection.add(new Paragraph(Bundle.ReportGenerator_videoAccess_missing(), PdfUtils.TABLE_FONT));
        }
    }

    /**
     * Creates a numbered chapter and uses its title content as the chunk's local destination, so
     * links and bookmarks can jump to it.
     */
    private Chapter createChapter(String title) {
        Chunk c = new Chunk(title, TITLE_FONT);
        Chapter chapter = new Chapter(new Paragraph(c), chapterIndex++);
        c.setLocalDestination(chapter.getTitle().getContent()); // create a pointer
        return chapter;
    }

    /**
     * Section heading with 5 points of space above and below, anchored by a local destination
     * named after the section's title content.
     */
    private Section createTitle2(Chapter chapter, String title) {
        Chunk c = new Chunk(title, TITLE2_FONT);
        Paragraph p = new Paragraph(c);
        p.setSpacingBefore(5);
        p.setSpacingAfter(5);
        final Section section = chapter.addSection(p);
        c.setLocalDestination(section.getTitle().getContent()); // create a pointer
        return section;
    }

    /**
     * The first setLocalDestination uses the plain title. The second, made after the section has
     * numbered its title, replaces it with the section's title content. Depth 3 sets the numbering
     * depth.
     */
    private Section createTitle3(Section section, String title) {
        Chunk c = new Chunk(title, TITLE3_FONT);
        c.setLocalDestination(title);
        Paragraph p = new Paragraph(c);
        final Section subSection = section.addSection(p, 3);
        c.setLocalDestination(subSection.getTitle().getContent()); // create a pointer
        return subSection;
    }

    /**
     * Same as createTitle3 at numbering depth 4, for the server and trap receiver headings.
     */
    private Section createTitle4(Section section, String title) {
        Chunk c = new Chunk(title, TITLE4_FONT);
        c.setLocalDestination(title);
        Paragraph p = new Paragraph(c);
        final Section subSection = section.addSection(p, 4);
        c.setLocalDestination(subSection.getTitle().getContent()); // create a pointer
        return subSection;
    }

    /**
     * Borderless, left-aligned text cell used for every title page entry except the logo.
     */
    private PdfPCell createTitleTextCell(String name, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(name, font));
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        return cell;
    }

    /**
     * Places an image at an absolute position. Images narrower than half the text width stay at
     * 100% and are centred by half the leftover width and height: with right 560 and width 200, x
     * is 180. Larger images are scaled to fit the text area minus 30 points of height and placed
     * at x=34. Conversion failures are printed and the image is left out.
     */
    private void addImage(Document dcmnt, Chapter chapter, BufferedImage bi) {
        try {
            Image image = Image.getInstance(bi, null);
            float workingAreaWidth = dcmnt.right() - dcmnt.left();
            float workingAreaHeight = dcmnt.top() - dcmnt.bottom() - 30;
            if (image.getWidth() < workingAreaWidth / 2) {
                // center small images
                image.scalePercent(100);
                image.setAbsolutePosition((dcmnt.right() - image.getWidth()) / 2, (dcmnt.top() - image.getHeight()) / 2);
            } else {
                image.scaleToFit(workingAreaWidth, workingAreaHeight);
                image.setAbsolutePosition(34, (dcmnt.top() - image.getHeight()) / 2);
            }
            chapter.add(image);
        } catch (BadElementException ex) {
            Exceptions.printStackTrace(ex);
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Returns the same list this generator fills, not a copy, holding chapters in the order
     * addContent created them.
     */
    @Override
    public List<Chapter> getChapterList() {
        return chapterList;
    }
}

/*
 * Swing wizard step that previews firmware from a chosen EFW archive or directory in a table and
 * writes the selected images onto a mounted drive while driving a progress bar. createComponent
 * has to run before readSettings, because readSettings resets the message panel, progress bar and
 * table model that the component builders create. When the analyzer reports a new EFW directory,
 * the device's firmware strings are fed into it and the table is refreshed, which in turn enables
 * or disables the update button. Clicking update starts a background thread: initUpdate turns
 * selected rows into typed items, reads or converts each image into itemsMap and sizes the
 * progress steps, then executeUpdate writes them in an order that depends on the device kind. The
 * analyzer and the update manager share one PropertyChangeSupport, and their events advance the
 * progress bar.
 */
package de.welberen.draco.tera.firmware.manual.extender;

import de.welberen.draco.common.file.extension.Extension;
import de.welberen.draco.common.lookup.AccessibleProxyLookup;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.label.OrderedListLabel;
import de.welberen.draco.common.ui.panel.message.Constants;
import de.welberen.draco.common.ui.panel.message.MessagePanel;
import de.welberen.draco.common.ui.table.ExtTable;
import de.welberen.draco.common.ui.table.util.CommonTableUtility;
import de.welberen.draco.common.ui.wizard.panel.AbstractWizardPanel;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.firmware.action.DeselectAllAction;
import de.welberen.draco.tera.datamodel.switchmodel.FirmwareData;
import de.welberen.draco.tera.datamodel.switchmodel.UpdType;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;
import de.welberen.draco.tera.firmware.manual.FirmwareUpdateManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.VerticalLayout;
import org.openide.WizardDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.ProxyLookup;

/**
 * Dieses Panel ermöglicht die 
 * Firmwareaktualisierung durch den Anwender.
 */
public class UpdateWizardPanel extends AbstractWizardPanel.Active<Component> implements LookupModifiable {

    private static final System.Logger LOG = System.getLogger(UpdateWizardPanel.class.getName());

    /**
     * Model column indices handed to the status renderer, which colours the current and update
     * version and date cells.
     */
    private static final int CURRENT_VERSION_COL = 2;
    private static final int UPDATE_VERSION_COL = 3;
    private static final int CURRENT_DATE_COL = 4;
    private static final int UPDATE_DATE_COL = 5;
    /*
     * Werte für die benötigte Zeit im entsprechenden Schritt.
     */
    // die gesamte Zeit, die für das Update benötigt wird
    private static final double PROGRESSBAR_UPDATE_USAGE1 = 0.90;
    /**
     * Bar share for writing when a delete pass comes first; with the 0.30 delete share it adds up
     * to the same 0.90 as PROGRESSBAR_UPDATE_USAGE1.
     */
    private static final double PROGRESSBAR_UPDATE_USAGE2 = 0.60;
    // die Zeit für das Löschen benötigt wird
    private static final double PROGRESSBAR_DELETE_USAGE = 0.30;
    // der komplette Wert, für eine vollständige Progressbar
    private static final int PROGRESSBAR_MAXIMUM = 10000;

    // Zeit, die nach der Initialisierung gebraucht wird 
    // und nicht von anderen Schritten abgedeckt wird 
    private static final int PROGRESSBAR_AFTER_INIT = 500;
    // Zeit, die nach dem Löschen gebraucht wird 
    // und nicht von anderen Schritten abgedeckt wird 
    private static final int PROGRESSBAR_AFTER_DELETE = 3500;

    /**
     * Descriptor key under which storeSettings publishes the map of selected row name to update
     * version.
     */
    public static final String PROPERTY_VERIFICATIONSTRING = "UpdateWizardPanel.verificationstrings";

    /**
     * These three widgets are assigned only while createComponent builds the UI and stay null
     * before that.
     */
    private MessagePanel messagePanel;
    private ProgressBar progressBar;
    private JButton btnUpdate;

    /**
     * Event bus shared by the analyzer, the update manager and the progress listener; it must
     * exist before the analyzer is constructed, since the constructor hands it over.
     */
    private final PropertyChangeSupport pcs;

    /**
     * Created in createFirmwarePreview; both initUpdate and storeSettings read its selected rows.
     */
    private FirmwareTableModel tableModel;
    private final EnhancedFirmwareAnalyzer firmwareAnalyzer;

    /**
     * Set from the descriptor in readSettings; the analyzer listener iterates it, so it must be
     * set before the analyzer reports an EFW directory.
     */
    private List<Utils.FirmwareEntry> deviceStatusFirmwares;

    /**
     * Rebuilt by initUpdate on every run from the rows selected at that moment.
     */
    private final List<UpdTypeWrapper> updateItems = new ArrayList<>();
    /**
     * Root path of the target drive; every write, backup and drive-availability wait resolves
     * against it.
     */
    private String drive;
    /**
     * Image bytes per item; as a HashMap, the order of writes within each pass of executeUpdate
     * follows hash iteration, not table order.
     */
    private final Map<UpdTypeWrapper, byte[]> itemsMap = new HashMap<>();
    private FirmwareUpdateManager fum;

    /**
     * Progress increments computed by initUpdate and added by the progress listener for each
     * delete-wait or write-progress event.
     */
    private double deleteStep = 0;
    private double updateStep = 0;

    /**
     * Turns true only after a complete successful update run; readSettings resets it whenever the
     * step is entered again.
     */
    private boolean isValid = false;
    /**
     * The same map instance is cleared and put into the descriptor on each storeSettings call.
     */
    private final Map<String, String> verificationMap = new HashMap<>();
    private ExtTable table;

    /**
     * True only while fum.delete runs inside write, so waiting events count towards the bar only
     * during deletes.
     */
    private boolean listenToDeleteProgress = false;

    // Lookup fuer den FirmwareAnalyzer
    private final InstanceContent instanceContent = new InstanceContent();
    private final AccessibleProxyLookup tokenLookup = new AccessibleProxyLookup();
    /**
     * Combines the local instance content, which holds the analyzer, with the token lookup into
     * the lookup returned by getLookup.
     */
    private final ProxyLookup lookup = new ProxyLookup(new AbstractLookup(instanceContent), tokenLookup);

    /**
     * Read from the descriptor in readSettings; together they pick both how images are read in
     * readFirmwareData and which write path executeUpdate takes.
     */
    private boolean isNextGen = false;
    private boolean isTechrefresh = false;

    public UpdateWizardPanel() {
        pcs = new PropertyChangeSupport(this);
        // The analyzer receives the shared pcs and is published in this panel's lookup so it can
        // be found through getLookup.
        firmwareAnalyzer = new EnhancedFirmwareAnalyzer(pcs);
        addLookupItem(firmwareAnalyzer);
    }

    @Override
    public String getName() {
        // Display name comes from the resource bundle, not from a fixed string.
        return NbBundle.getMessage(UpdateWizardPanel.class, "UpdateWizardPanel.name");
    }

    @Override
    protected Component createComponent() {
        final JPanel updatePanel = new JPanel(new BorderLayout());
        updatePanel.setName(UpdateWizardPanel.class.getCanonicalName());

        final JPanel innerPanel = new JPanel(new VerticalLayout(4));

        final OrderedListLabel lblStep1 = new OrderedListLabel("1", Bundle.UpdateWizardPanel_info_step1());
        lblStep1.setName("UpdateWizardPanel.info.step1");
        innerPanel.add(lblStep1);
        final OrderedListLabel lblStep2 = new OrderedListLabel("2", Bundle.UpdateWizardPanel_info_step2());
        lblStep2.setName("UpdateWizardPanel.info.step2");
        innerPanel.add(lblStep2);

        // createFirmwarePreview registers listeners that use messagePanel and btnUpdate, which are
        // only created by the next statements; this works because those listeners run only after
        // events fire later.
        innerPanel.add(createFileSelection(updatePanel));
        innerPanel.add(createFirmwarePreview());
        innerPanel.add(createUpdateAndProgress());

        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        // Equal preferred, minimum and maximum sizes keep the message area at a fixed 150 pixels
        // high in the vertical layout.
        messagePanel.setPreferredSize(new Dimension(100, 150));
        messagePanel.setMinimumSize(new Dimension(100, 150));
        messagePanel.setMaximumSize(new Dimension(100, 150));
        innerPanel.add(messagePanel);

        innerPanel.add(new JLabel(""));
        updatePanel.add(innerPanel, BorderLayout.NORTH);

        // The whole page is pinned to 700 by 440 the same way.
        updatePanel.setMinimumSize(new Dimension(700, 440));
        updatePanel.setMaximumSize(new Dimension(700, 440));
        updatePanel.setPreferredSize(new Dimension(700, 440));

        // EFW files dropped anywhere on the page are handled by the default drag-and-drop manager,
        // which is given this panel.
        final de.welberen.draco.components.listener.DragAndDropSupport drapAndDropPane = new DragAndDropSupport(updatePanel);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(this, TeraExtension.EFW));
        updatePanel.addAncestorListener(drapAndDropPane);

        return updatePanel;
    }

    @Override
    public void addLookupItem(Object obj) {
        // Null is ignored here and in the remove and replace variants, so callers may pass
        // optional objects.
        if (null != obj) {
            instanceContent.add(obj);
        }
    }

    @Override
    public void removeLookupItem(Object obj) {
        if (null != obj) {
            instanceContent.remove(obj);
        }
    }

    @Override
    public void replaceLookupItem(Object obj) {
        // Replacing is a remove followed by an add of the same object; null leaves the content
        // untouched.
        if (null != obj) {
            removeLookupItem(obj);
            addLookupItem(obj);
        }
    }

    @Override
    public Lookup getLookup() {
        return lookup;
    }

    @Override
    public void readSettings(final WizardDescriptor data) {
        // Each time the step is entered the messages, the bar, the table rows and the validity
        // flag are reset, so a previous run does not leak into this one.
        messagePanel.clear();
        progressBar.setPreciseValue(0);
        tableModel.clear();
        isValid = false;

        drive = (String) data.getProperty("SearchWizardPanel.drive");
        deviceStatusFirmwares = (List<Utils.FirmwareEntry>) data.getProperty("IdentificationWizardPanel.firmwarestrings");
        // Both casts unbox to boolean, so the descriptor must hold these two properties or this
        // method throws a NullPointerException.
        isTechrefresh = (Boolean) data.getProperty("IdentificationWizardPanel.isTechrefresh");
        isNextGen = (Boolean) data.getProperty("IdentificationWizardPanel.isNextGen");

        // Extender firmware strings are cleared first; a remembered EFW path is re-applied to the
        // analyzer only if it is an existing regular file, not a directory or missing file.
        firmwareAnalyzer.clearExtenderFirmwareStrings();
        File file = firmwareAnalyzer.getUpdatePath(TeraExtension.EFW);
        if (file != null && file.isFile()) {
            firmwareAnalyzer.setUpdatePath(file, TeraExtension.EFW, true);
        }
    }

    @Override
    public void storeSettings(final WizardDescriptor data) {
        // Only selected rows are recorded, keyed by row name; two rows with the same name would
        // leave the later row's update version.
        verificationMap.clear();
        for (FirmwareTableData ftd : tableModel.getRows()) {
            if (ftd.isSelected()) {
                verificationMap.put(ftd.getName(), ftd.getUpdateVersion());
            }
        }
        data.putProperty(PROPERTY_VERIFICATIONSTRING, verificationMap);
    }

    /**
     * Erzeugt das Panel für die EFW-Auswahl.
     *
     * @param parent das übergeordnete Panel
     * @return das erzeugte Panel
     */
    private JPanel createFileSelection(final JPanel parent) {
        // The 130 pixel label width matches the progress label below so both rows line up.
        final JPanel panel = new JPanel(new BorderLayout(5, 0));
        final JLabel label = new JLabel(Bundle.UpdateWizardPanel_file());
        label.setName("UpdateWizardPanel.file"); // NOI18N
        label.setPreferredSize(new Dimension(130, 27));
        panel.add(label, BorderLayout.WEST);
        // The directory chooser is restricted to the EFW extension.
        final JPanel directoryPanel = ButtonPanelUtils.createDirectoryBottomPanel(parent, this,
                Arrays.asList(new Extension[]{TeraExtension.EFW}), false, 489);
        panel.add(directoryPanel, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Erzeugt die Vorschautabelle für die alle Firmwaredateien
     * (erzeugt auch tableModel).
     *
     * @return das erzeugte Scrollpanel mit der Tabelle
     */
    private JScrollPane createFirmwarePreview() {
        // Column 0 is plain text, column 1 is fixed at 60 pixels, columns 2 and 3 use the status
        // renderer, and column 4 is the boolean selection column that storeSettings, initUpdate
        // and the deselect action rely on.
        tableModel = new FirmwareTableModel(firmwareAnalyzer);
        final StatusColoredCellRenderer renderer
                = new StatusColoredCellRenderer(CURRENT_VERSION_COL, CURRENT_DATE_COL, UPDATE_VERSION_COL, UPDATE_DATE_COL);
        final TableColumnModel columnModel = new DefaultTableColumnModel();
        columnModel.addColumn(CommonTableUtility.createColumnText(tableModel, 0, 16));
        TableColumn tc;
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 1, 16));
        tc.setMinWidth(60);
        tc.setMaxWidth(60);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 2, 16));
        tc.setCellRenderer(renderer);
        columnModel.addColumn(tc = CommonTableUtility.createColumnText(tableModel, 3, 16));
        tc.setCellRenderer(renderer);
        columnModel.addColumn(CommonTableUtility.createColumnBoolean(tableModel, 4, 50));
        table = CommonTableUtility.createTable(tableModel, columnModel);
        final JScrollPane pane = CommonTableUtility.createTablePaneWithRowHeader(table, true, false);
        pane.setPreferredSize(new Dimension(700, 145));
        pane.setMinimumSize(new Dimension(700, 145));
        pane.setMaximumSize(new Dimension(700, 145));

        // Any model change is answered off the event thread: an empty table reports analysis
        // failure and disables the update button, a non-empty one reports success and enables it.
        tableModel.addTableModelListener((TableModelEvent e) -> {
            RequestProcessor.getDefault().post(() -> {
                if (tableModel.getRowCount() == 0) {
                    messagePanel.stopProgress(Bundle.UpdateWizardPanel_analyze_failed(), Constants.Severity.ERROR);
                    btnUpdate.setEnabled(false);
                } else {
                    messagePanel.stopProgress(Bundle.UpdateWizardPanel_analyze_stop(), Constants.Severity.INFO);
                    btnUpdate.setEnabled(true);
                }
            });
        });

        // auf Änderungen des FirmwareAnalyzers reagieren
        firmwareAnalyzer.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("FirmwareAnalyzer.DirectoryEfw".equals(evt.getPropertyName())) {
                RequestProcessor.getDefault().post(() -> {
                    messagePanel.clear();
                    deviceStatusFirmwares.stream().forEach(firmwareAnalyzer::addFirmwareString);
                    tableModel.fireTableDataChanged();
                });
            }
        });

        final JPopupMenu popupMenu = new JPopupMenu();
        // The deselect action is bound to column 4 by that column's header name.
        popupMenu.add(new DeselectAllAction(table, tableModel.getColumnName(4)));
        // Um das Popup in der Tabelle und dem TableHeader zu erhalten
        table.getTableHeader().setComponentPopupMenu(popupMenu);
        table.setComponentPopupMenu(popupMenu);
        pane.setComponentPopupMenu(popupMenu);

        // The update manager receives the shared pcs, so its progress events reach the listener
        // registered in createUpdateAndProgress.
        fum = new FirmwareUpdateManager(pcs);

        return pane;
    }

    /**
     * Erzeugt den Update-Button und die Fortschrittsanzeige.
     *
     * @return das erzeugte Panel
     */
    private JPanel createUpdateAndProgress() {
        final JPanel panel = new JPanel(new BorderLayout(5, 0));
        final JLabel label = new JLabel(Bundle.UpdateWizardPanel_progress());
        label.setName("UpdateWizardPanel_progress");
        label.setPreferredSize(new Dimension(130, 20));
        panel.add(label, BorderLayout.WEST);
        progressBar = new ProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new Dimension(500, 25));
        panel.add(progressBar, BorderLayout.CENTER);

        // Progress-Listener
        pcs.addPropertyChangeListener((PropertyChangeEvent evt) -> {
            if ("FirmwareUpdateManager.update_progress".equals(evt.getPropertyName())) {
                double value = progressBar.getPreciseValue();
                value += updateStep;
                progressBar.setPreciseValue(value);
            } else if (listenToDeleteProgress && "FirmwareUpdateManager.waiting".equals(evt.getPropertyName())) {
                double value = progressBar.getPreciseValue();
                value += deleteStep;
                progressBar.setPreciseValue((int) value);
            } else if (listenToDeleteProgress && "FirmwareUpdateManager.waiting.finished".equals(evt.getPropertyName())) {
                progressBar.setPreciseValue(PROGRESSBAR_AFTER_DELETE);
            }
        });

        btnUpdate = new JButton(Bundle.UpdateWizardPanel_update());
        btnUpdate.setEnabled(false);

        // The update runs on its own thread so the dialog stays responsive. The finally block runs
        // even after the IOException branch returns, so failures still show the error, fill the
        // bar and re-enable the button and table. A run counts as successful only if initUpdate
        // returns true and executeUpdate returns normally; only then does isValid become true and
        // a change event fire.
        btnUpdate.addActionListener((ActionEvent e) -> {
            messagePanel.clear();
            btnUpdate.setEnabled(false);
            final Thread th = new Thread(() -> {
                boolean isSuccessful = false;
                try {
                    if (initUpdate()) {
                        executeUpdate();
                        isSuccessful = true;
                    }
                } catch (IOException ex) {
                    LOG.log(System.Logger.Level.ERROR, "", ex);
                    return;
                } finally {
                    if (isSuccessful) {
                        messagePanel.success(Bundle.UpdateWizardPanel_success());
                        isValid = true;
                        fireChangeEvent();
                    } else {
                        messagePanel.error(Bundle.UpdateWizardPanel_failed());
                    }
                    progressBar.setPreciseValue(PROGRESSBAR_MAXIMUM);
                    btnUpdate.setEnabled(true);
                    table.setEnabled(true);
                }
            });
            th.start();
        });
        panel.add(btnUpdate, BorderLayout.EAST);
        return panel;
    }

    /**
     * Vorbereitung für das Update. Konvertiert die Daten in eine passende
     * Form und stellt den Zeitrahmen für die Fortschrittsanzeige fest.
     *
     * @return true, wenn alles geklappt hat; false, wenn z.B. keine Updates
     * gefunden wurden
     */
    private boolean initUpdate() throws FileNotFoundException, IOException {
        boolean successful = true;
        // Button and table stay disabled for the whole run so the selection cannot change while
        // items are being built.
        btnUpdate.setEnabled(false);
        table.setEnabled(false);

        // Manager state, items and image bytes from a previous run are discarded before
        // rebuilding.
        fum.reset();
        updateItems.clear();
        itemsMap.clear();

        progressBar.setMaximum(PROGRESSBAR_MAXIMUM);
        progressBar.setPreciseValue(0);

        boolean deleteBeforeUpdate = false;

        //----------------------------------------------------------------------
        // Namen verarbeiten
        //----------------------------------------------------------------------
        for (FirmwareTableData ftd : tableModel.getRows()) {
            if (ftd.isSelected()) {
                String name = ftd.getName();
                int idx = ftd.getName().lastIndexOf("_");
                if (idx > 0) {
                    name = name.substring(0, idx);
                }
                if ("MODGPI".equals(name)) {
                    name = "MODGPIO";
                }
                UpdType updType = UpdType.getType(name);
                byte type = updType.getType();
                if (idx > 0) {
                    if (ftd.getName().endsWith("4")) {
                        if (UpdType.EXT_HID_CON.equals(updType) || UpdType.EXT_HID_CPU.equals(updType)) {
                            type = (byte) 0xaa;
                        } else {
                            type = (byte) ((updType.getType() & 0xf0) | 0xa);
                        }
                        LOG.log(System.Logger.Level.INFO, "Type modification 0xAA");
                    } else if (ftd.getName().endsWith("5")) {
                        if (UpdType.EXT_HID_CON.equals(updType) || UpdType.EXT_HID_CPU.equals(updType)) {
                            type = (byte) 0xab;
                        } else {
                            type = (byte) ((updType.getType() & 0xf0) | 0xb);
                        }
                        LOG.log(System.Logger.Level.INFO, "Type modification 0xAB");
                    }
                }
                // The full row name, suffix included, is kept because it becomes the file name on
                // the drive.
                updateItems.add(new UpdTypeWrapper(ftd.getName(), updType, type));
            }
        }
        messagePanel.startProgress(Bundle.UpdateWizardPanel_init_convert_start());

        //----------------------------------------------------------------------
        // Ausgewählte Updates müssen erst in ein passendes Format konvertiert
        // werden, bevor sie überspielt werden können.
        //----------------------------------------------------------------------
        final Upd2PwfConverter u2p = new Upd2PwfConverter();
        // Each item must have firmware information in the analyzer, keyed by its UpdType; the
        // first missing one aborts initialization with an error.
        for (final UpdTypeWrapper utw : updateItems) {
            final FirmwareData.FirmwareInformation firmwareInformation
                    = (FirmwareData.FirmwareInformation) firmwareAnalyzer.getFirmwareInformations().get(utw.getUpdType());
            if (firmwareInformation == null) {
                messagePanel.error(Bundle.UpdateWizardPanel_init_error());
                return false;
            }
            InputStream is = null;
            FileInputStream fis = null;
            BufferedInputStream bis = null;

            // prüfen, ob ein oder mehrere Löschvorgäng eintreten (für PROPERTY_WAITING)
            if (!deleteBeforeUpdate) {
                deleteBeforeUpdate = requiresDeleteBeforeUpdate(utw.getUpdType());
            }

            try {
                // A non-directory update path is read as a ZIP archive. The entries are scanned
                // for the item's file name, and the ZipInputStream is left positioned on that
                // entry so that reading it yields only that file's bytes.
                if (!firmwareAnalyzer.getUpdatePath().isDirectory()) {
                    fis = new FileInputStream(firmwareAnalyzer.getUpdatePath());
                    bis = new BufferedInputStream(fis);
                    ZipInputStream zis = new ZipInputStream(bis);
                    ZipEntry entry;
                    while ((entry = zis.getNextEntry()) != null) {
                        if (firmwareInformation.getFileName().equals(entry.getName())) {
                            is = zis;
                            break;
                        }
                    }
                    // No matching entry means the archive lacks this firmware, so the zip stream
                    // is closed and initialization fails with the file name.
                    if (is == null) {
                        zis.close();
                        messagePanel.error(Bundle.UpdateWizardPanel_file_error(firmwareInformation.getFileName()));
                        return false;
                    }
                } else {
                    // In directory mode the file must exist and be readable, otherwise
                    // initialization fails.
                    final File file = new File(firmwareAnalyzer.getUpdatePath(null), firmwareInformation.getFileName());
                    if (!file.canRead()) {
                        messagePanel.error(Bundle.UpdateWizardPanel_file_error(file.getName()));
                        return false;
                    }
                    is = new FileInputStream(file);
                }

                // je nach Gerätetyp direkt lesen oder konvertieren
                final byte[] data = readFirmwareData(is, isNextGen, isTechrefresh, u2p, utw);
                itemsMap.put(utw, data);
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException ignore) {
                        // ignore
                    }
                }
                if (fis != null) {
                    fis.close();
                }
                if (bis != null) {
                    bis.close();
                }
            }
        }

        // Initialization is counted as the first 500 of the 10000 bar units.
        progressBar.setPreciseValue(PROGRESSBAR_AFTER_INIT);

        //----------------------------------------------------------------------
        // speziell für die zeitvarianten Statusmeldungen (Fortschritt) in der
        // FirmwareUpdateManager-Klasse
        final int BUFFER = 2_048;
        int totalBytesLength = 0;
        for (final byte[] data : itemsMap.values()) {
            totalBytesLength += data.length;
        }
        // die Anzahl der Bufferupdates in der nötigen Gesamtzeit
        final double totalBufferSteps = totalBytesLength / (double) BUFFER;
        // With no items the division yields Infinity, but initUpdate then returns false and
        // nothing is written.
        if (deleteBeforeUpdate) {
            deleteStep = (PROGRESSBAR_DELETE_USAGE * PROGRESSBAR_MAXIMUM) / 280d;
            updateStep = (PROGRESSBAR_UPDATE_USAGE2 * PROGRESSBAR_MAXIMUM) / totalBufferSteps;
        } else {
            deleteStep = 0;
            updateStep = (PROGRESSBAR_UPDATE_USAGE1 * PROGRESSBAR_MAXIMUM) / totalBufferSteps;
        }
        //----------------------------------------------------------------------

        if (itemsMap.isEmpty()) {
            messagePanel.warning(Bundle.UpdateWizardPanel_init_noselection());
            successful = false;
        }
        messagePanel.stopProgress(Bundle.UpdateWizardPanel_init_convert_finished(), Constants.Severity.INFO);
        return successful;
    }

    /**
     * Liest die Firmwaredaten und konvertiert sie bei Bedarf.
     *
     * @param is InputStream für die Daten
     * @param isNextGen NextGen?
     * @param isTechrefresh Techrefresh?
     * @param u2p Konverter
     * @param utw UpdType-Wrapper, der die Namensdaten enthält
     * @return das Byte-Array mit konvertierten Daten
     * @throws IOException
     */
    private byte[] readFirmwareData(final InputStream is, final boolean isNextGen, final boolean isTechrefresh, final Upd2PwfConverter u2p, final UpdTypeWrapper utw) throws IOException {
        // NextGen images are copied unchanged. On tech-refresh devices only CONTROL-BOOT1 is
        // copied unchanged and every other item is converted by the tech-refresh routine.
        // Otherwise each image is converted using its UpdType and its possibly modified type byte.
        if (isNextGen) {
            return is.readAllBytes();
        } else {
            if (isTechrefresh) {
                if ("CONTROL-BOOT1".equals(utw.getName())) {
                    return is.readAllBytes();
                } else {
                    return u2p.convertUpd2PfwTechrefresh(is);
                }
            } else {
                return u2p.convertUpd2Pfw(is, utw.getUpdType(), utw.getType());
            }
        }
    }

    private void executeUpdate() throws IOException {
        //----------------------------------------------------------------------
        // MSD benötigt hier eine Sonderbehandlung:
        // CONFIG.TXT wird vorher gesichert und danach wiederhergestellt;
        // dazwischen wird gewartet, bis das Laufwerk wieder verfügbar ist.
        //----------------------------------------------------------------------
        if (isNextGen || isTechrefresh) {
            for (Map.Entry<UpdTypeWrapper, byte[]> entry : itemsMap.entrySet()) {
                try {
                    TimeUnit.SECONDS.sleep(5);
                } catch (InterruptedException ignore) {
                    // ignore
                }
                write(entry.getKey().getName(), entry.getValue(), false);
                final Path drivePath = Paths.get(drive);
                fum.waitForDriveAvailable(drivePath, false);
            }
            messagePanel.startProgress(Bundle.UpdateWizardPanel_finish_start());
        } else {
            // On the other devices items whose UpdType name contains MSD are written first.
            // CONFIG.TXT is backed up before each such write, and the flag keeps only the result
            // of the last backup.
            boolean msdUpdated = false;
            boolean configTxtBackuped = false;
            for (Map.Entry<UpdTypeWrapper, byte[]> entry : itemsMap.entrySet()) {
                final UpdType updType = entry.getKey().getUpdType();
                if (updType.getName().contains("MSD")) {
                    configTxtBackuped = fum.backupConfigTxt(drive);
                    write(entry.getKey().getName(), entry.getValue(), false);
                    msdUpdated = true;
                }
            }

            // After an MSD write the code waits for the drive to return before touching any other
            // item.
            if (msdUpdated) {
                final Path path = Paths.get(drive);
                messagePanel.startProgress(Bundle.UpdateWizardPanel_restart_start());
                fum.waitForDriveAvailable(path, true);
                messagePanel.stopProgress(Bundle.UpdateWizardPanel_restart_finished(), Constants.Severity.INFO);
            }

            // Interrupted sleeps are swallowed, so an interrupt only shortens a pause and never
            // cancels the update.
            try {
                TimeUnit.SECONDS.sleep(5);
            } catch (InterruptedException ignore) {
            }
            for (Map.Entry<UpdTypeWrapper, byte[]> entry : itemsMap.entrySet()) {
                final UpdType updType = entry.getKey().getUpdType();
                // The remaining items follow, each after a 5 second pause and followed by a drive
                // wait; only items that need it get a delete pass first.
                if (!updType.getName().contains("MSD")) {
                    try {
                        TimeUnit.SECONDS.sleep(5);
                    } catch (InterruptedException ignore) {
                    }
                    write(entry.getKey().getName(), entry.getValue(), requiresDeleteBeforeUpdate(updType));
                    final Path drivePath = Paths.get(drive);
                    fum.waitForDriveAvailable(drivePath, false);
                }
            }
            messagePanel.startProgress(Bundle.UpdateWizardPanel_finish_start());

            // CONFIG.TXT is restored only if an MSD item was written and the last backup
            // succeeded; a failed restore is reported as a warning, not as a failure.
            if (msdUpdated && configTxtBackuped) {
                if (!fum.restoreConfigTxt(drive)) {
                    messagePanel.warning(Bundle.UpdateWizardPanel_configtxt_reset());
                }
            }
        }
        // Every path ends with a 15 second pause before reporting the finish.
        try {
            TimeUnit.SECONDS.sleep(15);
        } catch (InterruptedException ignore) {
        }
        messagePanel.stopProgress(Bundle.UpdateWizardPanel_finish_stop(), Constants.Severity.INFO);
    }

    /**
     * Delegation und Kontrolle der Schreibprozesse.
     */
    private void write(final String filename, final byte[] bytes, final boolean deleteBeforeUpdate) throws IOException {
        // An existing file with the PFW extension on the drive is preferred; otherwise the UPD
        // name is used whether or not that file exists.
        Path path = Paths.get(drive, filename + "." + TeraExtension.PFW.getExtension());
        if (!Files.exists(path)) {
            path = Paths.get(drive, filename + "." + TeraExtension.UPD.getExtension());
        }

        // nur für FirmwareUpdateManager.PROPERTY_WAITING relevant
        if (Files.exists(path) && deleteBeforeUpdate) {
            listenToDeleteProgress = true;
            messagePanel.startProgress(Bundle.UpdateWizardPanel_delete_start(filename));
            fum.delete(path);
            messagePanel.stopProgress(Bundle.UpdateWizardPanel_delete_stop(filename), Constants.Severity.INFO);
            listenToDeleteProgress = false;
            messagePanel.startProgress(Bundle.UpdateWizardPanel_update_start(filename));
        } else {
            messagePanel.startProgress(Bundle.UpdateWizardPanel_update_start(filename));
        }

        // The delete flag is also passed to the manager's write.
        fum.write(path, bytes, deleteBeforeUpdate);
        messagePanel.stopProgress(Bundle.UpdateWizardPanel_update_finished(filename), Constants.Severity.INFO);
    }

    @Override
    public boolean isValid() {
        // Backs the wizard's validity check, so the step can be left only after a successful
        // update.
        return isValid;
    }

    private boolean requiresDeleteBeforeUpdate(final UpdType updType) {
        // Only EXT_USB_EFS needs its old file removed before writing; every other type returns
        // false.
        boolean deleteBeforeUpdate = false;
        switch (updType) {
            case EXT_USB_EFS:
                deleteBeforeUpdate = true;
                break;
            default:
                deleteBeforeUpdate = false;
        }
        return deleteBeforeUpdate;
    }

    //-------------------------------------------------------
    // Hilfsklasse, um den Namen "XYZ_1" und den ggf. angepassten
    // Typ zusammen mit dem UpdType zu behalten.
    //-------------------------------------------------------
    private static final class UpdTypeWrapper {

        /**
         * Full row name with its suffix, used for the drive file name and for the CONTROL-BOOT1
         * check; type holds the possibly adjusted byte passed to the converter. No equals or
         * hashCode is defined, so itemsMap keys by object identity.
         */
        private final String name;
        private final UpdType updType;
        private final byte type;

        UpdTypeWrapper(String name, UpdType updType, byte type) {
            this.name = name;
            this.updType = updType;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public UpdType getUpdType() {
            return updType;
        }

        public byte getType() {
            return type;
        }
    }
}

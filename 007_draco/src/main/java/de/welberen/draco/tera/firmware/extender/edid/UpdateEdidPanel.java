/*
 * Lets the user pick an EDID binary, shows its decoded fields, and writes it to every selected
 * extender listed in a table. Choosing a file fires a directory property on the switch model,
 * which reads the file into the shared data buffer and either lists its fields or reports an
 * error; the update button is enabled only for a matching extension. Pressing it starts a
 * background thread running an updater built on this panel; startUpdateProcess counts the selected
 * rows and sizes the progress bar, and executeUpdate pushes the buffer unit by unit before a fixed
 * wait. The panel listens on the switch model only between addNotify and removeNotify.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.AbstractSimpleUpdatePanel;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.components.listener.DragAndDropSupport;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;
import de.welberen.draco.tera.firmware.ButtonPanelUtils;
import de.welberen.draco.tera.firmware.DefaultDragAndDropManager;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * The UpdateEdidPanel is the container for writing an EDID file to the
 * selected extender units.
 */
public class UpdateEdidPanel extends JPanel implements Updateable {

    private static final Logger LOG = Logger.getLogger(UpdateEdidPanel.class.getName());

    public static final String NAME = "UPDATE_EDID";

    /**
     * Bounds the do/while loop in executeUpdate, which repeats a pass only while isSuccesful is
     * false.
     */
    private static final int MAXIMUM_RETRY = 10;
    /**
     * Fixed wait in milliseconds after all units are written; it is also added to the progress
     * maximum, so progress units equal milliseconds.
     */
    private static final int REFRESH_TIME = 30000;

    /**
     * Built in initComponent; its progress bar, message panel and update button are used by every
     * listener and by both update methods.
     */
    private AbstractSimpleUpdatePanel updatePanel;

    private PropertyChangeListener progressListener = null;
    private PropertyChangeListener directoryChangeListener = null;

    /**
     * Weak so the panel does not keep the switch model alive; addNotify replaces it and
     * removeNotify clears it.
     */
    private WeakReference<TeraSwitchDataModel> refModel;

    /**
     * Progress bar position saved when a negative progress event arrives; later non-negative
     * events start from it.
     */
    private int baseValue = 0;
    /**
     * Progress maximum for the current run: 1000 per selected unit plus REFRESH_TIME, or 100 if
     * the bar ended with a maximum of 0.
     */
    private int maxDuration = 0;

    private final EdidDataTableModel edidDataTableModel;

    private final LookupModifiable lm;

    /**
     * Number of selected units counted by initUpdate; executeUpdate divides by it, so it must be
     * set before the update runs.
     */
    private int steps = 0;

    /**
     * Raw bytes of the last chosen file; it is null whenever the file could not be read, was empty
     * or failed the checksum, and executeUpdate refuses to write in that case.
     */
    private byte[] data;

    public UpdateEdidPanel(final LookupModifiable lm, final EdidDataTableModel edidDataTableModel) {
        super(new BorderLayout());
        this.lm = lm;
        this.edidDataTableModel = edidDataTableModel;
        // Looked up once here as well, because addNotify swaps in a fresh reference each time the
        // panel is shown.
        this.refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
        add(createTitle(Bundle.UpdateEdidPanel_title(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor")), BorderLayout.NORTH);
        initComponent();
        setMinimumSize(new Dimension(700, 350));
        setPreferredSize(new Dimension(700, 350));

    }

    @Override
    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    private void initComponent() {
        updatePanel = new AbstractSimpleUpdatePanel(Bundle.UpdateEdidPanel_file()) {

            @Override
            protected JPanel createDirectoyPanel() {
                return ButtonPanelUtils.createDirectoryBottomPanel(UpdateEdidPanel.this.lm, TeraExtension.BIN, false, 489);
            }

            @Override
            protected JProgressBar createProgressBar() {
                return new ProgressBar();
            }

        };

        final JScrollPane pane = new JScrollPane(updatePanel);
        pane.setBorder(BorderFactory.createEmptyBorder());

        add(pane, BorderLayout.CENTER);

        // Reacts to every model property whose name starts with the extender firmware prefix; the
        // new value is parsed as an integer, so it must print as one.
        progressListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.EXT_")) {// NOI18N
                    final int d = 200;
                    final Integer intValue = Integer.valueOf(evt.getNewValue().toString());
                    if (intValue >= 0) {
                        updatePanel.getProgressBar().setValue(baseValue + intValue * (d / 1000));
                    } else {
                        baseValue = updatePanel.getProgressBar().getValue();
                    }
                }
            }
        };
        // Registered only for the BIN directory property. It enables the update button only when
        // the lower-cased file name ends with the BIN extension, but it reads and parses the file
        // in either case.
        directoryChangeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updatePanel.getMessagePanel().clear();
                // Needs the model still referenced; removeNotify unregisters this listener before
                // the reference is cleared.
                final File file = refModel.get().getFirmwareData().getUpdatePath(TeraExtension.BIN);
                updatePanel.getUpdateButton().setEnabled(file.getName().toLowerCase().endsWith(TeraExtension.BIN.getExtension()));
                readAndParseFile(file);
            }
        };
        // Runs the update off the event thread; when the work is done the finisher reloads through
        // the reload feature, but only if that feature reports it can.
        updatePanel.getUpdateButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                updatePanel.getMessagePanel().clear();
                // The runnable is not synchronized, and the write work is the EdidUpdater built on
                // this panel.
                Thread th = new Thread(new SpecialRunnable<UpdateEdidPanel>(UpdateEdidPanel.this, null) {

                    @Override
                    public boolean isSynchronized() {
                        return false;
                    }

                }.setFinisher(new Runnable() {
                    @Override
                    public void run() {
                        final DefaulReloadFeature reloadFeature = lm.getLookup().lookup(DefaulReloadFeature.class);
                        if (reloadFeature.canReload()) {
                            reloadFeature.reload();
                        }
                    }
                }).setRunnables(new EdidUpdater<>(UpdateEdidPanel.this)));
                th.start();
            }
        });
        // Drag & Drop
        final DragAndDropSupport drapAndDropPane = new DragAndDropSupport(this);
        drapAndDropPane.addDropTargetListener(new DefaultDragAndDropManager(getLookupModifiable(), TeraExtension.BIN));
        addAncestorListener(drapAndDropPane);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // A fresh reference is needed because removeNotify clears the previous one.
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
        refModel.get().addPropertyChangeListener(progressListener);
        refModel.get().addPropertyChangeListener("FirmwareAnalyzer.DirectoryBin", directoryChangeListener);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // The guard skips unregistering when the model has already been collected.
        if (refModel.get() != null) {
            refModel.get().removePropertyChangeListener(progressListener);
            refModel.get().removePropertyChangeListener(directoryChangeListener);
            refModel.clear();
        }
    }

    /**
     * Resets data first, so a failed read never leaves the previous file's bytes ready to be
     * written. The file is copied one byte at a time while available() reports more; an empty
     * result, an I/O error or a bad checksum each leave data null and post an error.
     */
    private void readAndParseFile(File file) {
        FileInputStream fis = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        data = null;
        try {
            fis = new FileInputStream(file);
            while (fis.available() > 0) {
                baos.write(fis.read());
            }
            data = baos.toByteArray();
            if (data != null && data.length > 0) {
                final EdidData edidData = EdidParser.parse(data);
                if (edidData.isValid()) {
                    // success!
                    showEdid(edidData);
                } else {
                    // An invalid checksum also clears the buffer, which blocks executeUpdate.
                    data = null;
                    updatePanel.getMessagePanel().error(Bundle.UpdateEdidPanel_invalid_checksum());
                }
            } else {
                updatePanel.getMessagePanel().error(Bundle.UpdateEdidPanel_invalid());
            }
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            updatePanel.getMessagePanel().error(Bundle.UpdateEdidPanel_invalid());
        } finally {
            // Both streams are closed on every path, and a close failure is only logged.
            try {
                baos.close();
            } catch (IOException ex) {
                LOG.log(Level.SEVERE, null, ex);
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    LOG.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Posts one message line per decoded EDID field. The date display is switched off after the
     * first line and on again at the end, so one block of lines carries a single date.
     */
    private void showEdid(EdidData edidData) {
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %s", Bundle.EdidDataNode_manufacturerCode(), edidData.getManufacturerID()));
        updatePanel.getMessagePanel().setDateEnabled(false);
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %s", Bundle.EdidDataNode_productCode(), edidData.getManufacturerProductCode()));
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %s", Bundle.EdidDataNode_serialNumber(), edidData.getSerialNumber()));
        // Under the EDID standard a week value of 0xFF marks the year field as a model year, so
        // the year is shown alone under that label.
        if (edidData.getManufactureWeek()== (char) 0xff) {
            updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %d", Bundle.EdidDataNode_modelYear(), edidData.getManufactureYear()));
        } else {
            updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %d", Bundle.EdidDataNode_weekOfManufacture(), edidData.getManufactureWeek()));
            updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %d", Bundle.EdidDataNode_yearOfManufacture(), edidData.getManufactureYear()));
        }
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %s", Bundle.EdidDataNode_version(), edidData.getEdidVersion()));
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %s", Bundle.EdidDataNode_checksum(), edidData.isValid() ? Bundle.EdidDataNode_valid() : Bundle.EdidDataNode_invalid()));
        // The EDID pixel clock is stored in 10 kHz units, so dividing by 100 gives MHz, for
        // example 14850 gives 148.50 MHz.
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %.2f %s", Bundle.EdidDataNode_pixelClock(), edidData.getPixelClock() / 100.0, "Mhz"));
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %d", Bundle.EdidDataNode_horActivePixel(), edidData.getHorizontalActivePixel()));
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %d", Bundle.EdidDataNode_verActiveLines(), edidData.getVerticalActivePixel()));
        int horPixels = edidData.getHorizontalActivePixel() + edidData.getHorizontalBlankingPixel();
        int verPixels = edidData.getVerticalActivePixel() + edidData.getVerticalBlankingPixel();
        // Totals include blanking. For example, with a clock of 14850, 2200 pixels per line and
        // 1125 lines, 148500 / 2200 gives roughly 67.5 kHz and 148500000 / (2200 * 1125) gives 60
        // Hz.
        double horFreq = edidData.getPixelClock() * 10 / horPixels;
        double verFreq = edidData.getPixelClock() * 10_000 / (horPixels * verPixels);
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %.2f %s", Bundle.EdidDataNode_horFrequency(), horFreq, "kHz"));
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %.2f %s", Bundle.EdidDataNode_verFrequency(), verFreq, "Hz"));
        updatePanel.getMessagePanel().info(String.format("<html><b>%s:</b> %s", Bundle.EdidDataNode_audio(), edidData.hasAudio() ? Bundle.EdidDataNode_yes() : Bundle.EdidDataNode_no()));
        updatePanel.getMessagePanel().setDateEnabled(true);
    }

    @Override
    public void startUpdateProcess() {
        // The firmware-update feature stays in the lookup only while this method runs; the finally
        // block removes it even when the update throws.
        final UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);
        try {
            maxDuration = initUpdate();
            updatePanel.getProgressBar().setMaximum(maxDuration);
            // With no selected unit only a warning is posted and nothing is written.
            if (steps == 0) {
                updatePanel.getMessagePanel().warning(Bundle.UpdateEdidPanel_noupdate());
            } else if (steps > 0) {
                executeUpdate(maxDuration);
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
            updatePanel.getMessagePanel().error(Bundle.UpdateEdidPanel_incomplete());
        } finally {
            // The finally block always leaves the bar full, and it sets a maximum of 100 first
            // when the maximum is 0.
            if (updatePanel.getProgressBar().getMaximum() == 0) {
                maxDuration = 100;
                updatePanel.getProgressBar().setMaximum(maxDuration);
            }
            updatePanel.getProgressBar().setValue(maxDuration);
            getLookupModifiable().removeLookupItem(uff);
        }
    }

    /**
     * Resets the progress base and counts the selection. For example, 3 selected units give 3 *
     * 1000 + 30000 = 33000.
     */
    private int initUpdate() {
        baseValue = 0;
        steps = getSelectedItemCount();
        final int duration = steps * 1000;
        return duration + REFRESH_TIME;
    }

    /**
     * Needs a parsed buffer and steps > 0. For each selected row it turns service mode on, waits
     * one second, writes the EDID and sends reset code 3, and turns service mode off in a finally
     * block even when the write throws.
     */
    protected void executeUpdate(final int maxDuration) throws ConfigException, BusyException {
        boolean isSuccesful;
        if (data == null || data.length == 0) {
            updatePanel.getMessagePanel().error(Bundle.UpdateEdidPanel_incomplete());
            return;
        }
        final TeraSwitchDataModel model = refModel.get();
        updatePanel.getMessagePanel().info(Bundle.UpdateEdidPanel_update_time());
        updatePanel.getMessagePanel().info(Bundle.UpdateEdidPanel_update_start());
        int counter = 0;
        do {
            isSuccesful = true;
            updatePanel.getProgressBar().setValue(0);
            // With the maximum from initUpdate this gives 1000 per unit, so after 3 units the bar
            // stands at 3000.
            final int step = (updatePanel.getProgressBar().getMaximum()-REFRESH_TIME) / steps;
            for (int row = 0; row < edidDataTableModel.getRowCount(); row++) {
                // Column -1 yields the row's data object; only FirmwareTableData rows that are
                // selected are written, the same filter getSelectedItemCount uses.
                final Object obj = edidDataTableModel.getValueAt(row, -1);
                if (obj instanceof FirmwareTableData) {
                    final FirmwareTableData ftd = (FirmwareTableData) obj;
                    if (ftd.isSelected()) {
                        // Service mode "ein"
                        model.setServiceMode((byte) ftd.getLevel1(), (byte) ftd.getLevel2(), true);
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException iex) {
                        }
                        // EDID schreiben
                        try {
                            model.setEdid((byte) ftd.getLevel1(), (byte) ftd.getLevel2(), (byte) ftd.getLevel3(), data);
                            model.reset((byte) ftd.getLevel1(), (byte) ftd.getLevel2(), (byte) 3);
                        } finally {
                            // Service mode "aus"
                            model.setServiceMode((byte) ftd.getLevel1(), (byte) ftd.getLevel2(), false);
                        }
                        updatePanel.getMessagePanel().info(Bundle.UpdateEdidPanel_update_step_completed(ftd.getExtenderName()));
                        updatePanel.getProgressBar().setValue(step * ++counter);
                    }
                }
            }
            if (!isSuccesful) {
                updatePanel.getMessagePanel().warning(Bundle.UpdateEdidPanel_update_failed());
            }
            counter++;
        } while (!isSuccesful && counter < MAXIMUM_RETRY);
        if (isSuccesful) {
            updatePanel.getMessagePanel().info(Bundle.UpdateEdidPanel_reload());
            // Waits REFRESH_TIME in one-second sleeps and adds 1000 each time, so with 3 units the
            // bar moves from 3000 to 33000.
            for (int i = 0; i < REFRESH_TIME; i += 1000) {
                try {
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException iex) {
                }
                updatePanel.getProgressBar().setValue(updatePanel.getProgressBar().getValue() + 1000);
            }
            updatePanel.getMessagePanel().success(Bundle.UpdateEdidPanel_update_completed());
        } else {
            updatePanel.getMessagePanel().error(Bundle.UpdateEdidPanel_incomplete());
        }
    }

    /**
     * Must use the same row filter as executeUpdate, or the per-unit step size and the bar's total
     * will not match the units that get written.
     */
    private int getSelectedItemCount() {
        int i = 0;
        for (int row = 0; row < edidDataTableModel.getRowCount(); row++) {
            final Object obj = edidDataTableModel.getValueAt(row, -1);
            if (obj instanceof FirmwareTableData) {
                final FirmwareTableData ftd = (FirmwareTableData) obj;
                if (ftd.isSelected()) {
                    i++;
                }
            }
        }
        return i;
    }

    /**
     * Builds the heading strip with a one-pixel top border, a gray background and a bold HTML
     * label pinned to the left with a 10-pixel inset.
     */
    private JPanel createTitle(String text, Font font, Color foreground) {
        final JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).weightx(1.0).
                anchor(GridBagConstraints.WEST).
                fill(GridBagConstraints.HORIZONTAL).
                insets(new Insets(0, 10, 0, 0));

        final JLabel label = new JLabel("<html><b>" + text);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setFont(font);
        label.setForeground(foreground);
        panel.setBackground(new java.awt.Color(210, 210, 210));
        label.setPreferredSize(new Dimension(100, 20));
        panel.add(label, gbcb.build());

        return panel;
    }

}

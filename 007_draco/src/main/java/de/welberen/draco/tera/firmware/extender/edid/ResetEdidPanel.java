/*
 * Resets the EDID of extenders chosen in a table and reports progress and messages in a panel.
 * Pressing the reset button starts a thread that runs an EdidUpdater for this panel, followed by a
 * finisher that reloads through DefaulReloadFeature when it can. startUpdateProcess counts the
 * selected rows, sizes the progress bar, and for each selected row switches service mode on,
 * resets twice and switches service mode off. It then waits through a fixed refresh period.
 * Listeners on the table model and the switch model are attached in addNotify and detached in
 * removeNotify, so they are live only while the panel is shown.
 */
package de.welberen.draco.tera.firmware.extender.edid;

import de.welberen.draco.common.feature.UpdateFirmwareFeature;
import de.welberen.draco.common.feature.impl.DefaultUpdateFirmwareFeature;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.panel.message.Constants;
import de.welberen.draco.common.panel.message.MessagePanel;
import de.welberen.draco.common.ui.runnable.SpecialRunnable;
import de.welberen.draco.components.feature.impl.DefaulReloadFeature;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.firmware.extender.FirmwareTableData;
import de.welberen.draco.tera.firmware.extender.io.ProgressBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ResetEdidPanel extends JPanel implements Updateable {
    private static final Logger LOG = Logger.getLogger(ResetEdidPanel.class.getName());
    public static final String NAME = "RESET_EDID";
    
    /**
     * The three times, in milliseconds, add up to the progress bar's maximum: each selected
     * extender adds RESET_TIME plus SERVICE_MODE_START_TIME, and REFRESH_TIME is added once at the
     * end.
     */
    private static final int MAXIMUM_RETRY = 10;
    private static final int REFRESH_TIME = 30 * 1000; // in ms
    private static final int SERVICE_MODE_START_TIME = 1 * 1000;    // in ms
    private static final int RESET_TIME = 500;    // in ms
    
    private final LookupModifiable lm;
    private final EdidDataTableModel edidDataTableModel;
    /**
     * Held weakly and looked up again in addNotify, so the panel does not keep the switch model
     * alive after it is removed.
     */
    private WeakReference<TeraSwitchDataModel> refModel;
    
    private ProgressBar progressBar;
    private MessagePanel messagePanel;
    private JButton btnUpdate;

    private PropertyChangeListener progressListener = null;
    private TableModelListener enableListener = null;
    
    /**
     * baseValue is the bar position that later progress events count from, maxDuration is the bar
     * maximum, and steps is the number of selected rows counted in initUpdate.
     */
    private int baseValue = 0;
    private int maxDuration = 0;
    private int steps = 0;
    
    public ResetEdidPanel(final LookupModifiable lm, final EdidDataTableModel edidDataTableModel) {
        super(new BorderLayout());
        this.lm = lm;
        this.edidDataTableModel = edidDataTableModel;
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
        
        add(createTitle(Bundle.ResetEdidPanel_title(), UIManager.getFont("controlFont"), UIManager.getColor("TitledBorder.titleColor")), BorderLayout.NORTH);
        initComponent();
        setMinimumSize(new Dimension(700, 310));
        setPreferredSize(new Dimension(700, 310));
  }

    private void initComponent() {
        final JPanel updatePanel = new JPanel(new GridBagLayout());
        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0);
        updatePanel.add(createUpdateAndProgress(), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(2, 10, 2, 0)).build());
        
        gbcb = new GridBagConstraintsBuilder(1, 0);
        updatePanel.add(new JLabel(" "), gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).weightx(1.0).insets(new Insets(5, 0, 2, 0)).build());

        gbcb = new GridBagConstraintsBuilder(0, 1);
        updatePanel.add(new JLabel(Bundle.ResetEdidPanel_messages()), gbcb.anchor(GridBagConstraints.WEST).insets(new Insets(5, 10, 2, 0)).build());
        messagePanel = new MessagePanel(false, false, Constants.InsertOrder.LAST);
        messagePanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        messagePanel.setPreferredSize(new java.awt.Dimension(100, 200));
        gbcb = new GridBagConstraintsBuilder(0, 2);
        updatePanel.add(messagePanel, gbcb.anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 10, 2, 0)).build());
        final JButton btnSave = new JButton(Bundle.ResetEdidPanel_save());
        gbcb = new GridBagConstraintsBuilder(0, 3);
        updatePanel.add(btnSave, gbcb.anchor(GridBagConstraints.EAST).insets(new Insets(0, 10, 2, 0)).build());
        btnSave.addActionListener(new MessagePanel.SaveActionListener(ResetEdidPanel.this, messagePanel));
        
        gbcb = new GridBagConstraintsBuilder(0, 4);
        updatePanel.add(new JLabel(""), gbcb.anchor(GridBagConstraints.NORTHWEST).fill(GridBagConstraints.BOTH).weighty(1.0).build());
        
        final JScrollPane pane = new JScrollPane(updatePanel);
        pane.setBorder(BorderFactory.createEmptyBorder());
        add(pane, BorderLayout.CENTER);
        
        this.progressListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only switch-model properties with the extender firmware prefix move the bar. A
                // value of zero or more sets the bar to baseValue plus a scaled offset, and a
                // negative value stores the current bar position as the new baseValue.
                if (evt.getPropertyName().startsWith("ReadWriteableFirmwareData.FirmwareData.EXT_")) {
                    int d = 200;
                    Integer intValue = Integer.valueOf(evt.getNewValue().toString());
                    if(intValue >= 0) {
                        ResetEdidPanel.this.progressBar.setValue(baseValue + (intValue * (d / SERVICE_MODE_START_TIME)));
                    } else {
                        baseValue = progressBar.getValue();
                    }
                }
            }
        };
        
        btnUpdate.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                messagePanel.clear();
                // The work runs on a separate thread, so the sleeps during the reset do not block
                // the event thread. The finisher then asks for a reload if the reload feature
                // allows one.
                Thread th = new Thread(new SpecialRunnable<ResetEdidPanel>(ResetEdidPanel.this, null) {
                    @Override
                    public boolean isSynchronized() {
                        return false;
                    }                    
                }
                .setFinisher(new Runnable() {
                    @Override
                    public void run() {
                        DefaulReloadFeature reloadFeature = lm.getLookup().lookup(DefaulReloadFeature.class);
                        if (reloadFeature.canReload()) {
                            reloadFeature.reload();
                        }
                    }})
                .setRunnables(new EdidUpdater<>(ResetEdidPanel.this)));
                th.start();
            }
        });

        // Enables the reset button only while at least one row is selected, and re-checks on every
        // table model change.
        enableListener = new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                btnUpdate.setEnabled(getSelectedItemCount() > 0);
            }
        };
    }
    
    @Override
    public void addNotify() {
        super.addNotify();
        edidDataTableModel.addTableModelListener(this.enableListener);
        refModel = new WeakReference<>(lm.getLookup().lookup(TeraSwitchDataModel.class));
        // Dereferences the lookup result without a check, so a TeraSwitchDataModel must be in the
        // lookup when the panel is shown.
        refModel.get().addPropertyChangeListener(progressListener);
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        edidDataTableModel.removeTableModelListener(this.enableListener);
        // The weak reference may already be cleared, so the listener is removed only when the
        // model is still reachable.
        if (refModel.get() != null) {
            refModel.get().removePropertyChangeListener(progressListener);
            refModel.clear();
        }
    }
    
    private JPanel createUpdateAndProgress() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

        final JLabel label = new JLabel(Bundle.ResetEdidPanel_progress());
        label.setPreferredSize(new java.awt.Dimension(115, 20));
        panel.add(label);
        
        progressBar = new ProgressBar();
        progressBar.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
        progressBar.setPreferredSize(new java.awt.Dimension(500, 25));
        panel.add(progressBar);
        
        btnUpdate = new JButton(Bundle.ResetEdidPanel_reset());
        btnUpdate.setEnabled(false);
        panel.add(btnUpdate);
        return panel;
    }
    
    private JPanel createTitle(String text, Font font, Color foreground) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, UIManager.getColor("nimbusBorder")));

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(0, 0).weightx(1.0).anchor(GridBagConstraints.WEST).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(0, 10, 0, 0));
        JLabel label = new JLabel("<html><b>" + text);
        label.setHorizontalTextPosition(SwingConstants.LEFT);
        label.setFont(font);
        label.setForeground(foreground);
        panel.setBackground(new java.awt.Color(210, 210, 210));
        label.setPreferredSize(new java.awt.Dimension(100, 20));
        panel.add(label, gbcb.build());
        return panel;
    }
    
    @Override
    public LookupModifiable getLookupModifiable() {
        return lm;
    }

    @Override
    public void startUpdateProcess() {
        // The UpdateFirmwareFeature sits in the lookup only for the duration of this method,
        // because the finally block always removes it.
        UpdateFirmwareFeature uff = new DefaultUpdateFirmwareFeature();
        getLookupModifiable().addLookupItem(uff);
        
        try {
            maxDuration = initUpdate();
            progressBar.setMaximum(maxDuration);
            // With no row selected the method only shows a warning, and no service mode or reset
            // command is sent.
            if (steps == 0) {
                messagePanel.warning(Bundle.ResetEdidPanel_noreset());
            } else if (steps > 0) {
                executeUpdate();
            }
        } catch (BusyException | ConfigException ex) {
            LOG.log(Level.SEVERE, null, ex);
            messagePanel.error(Bundle.ResetEdidPanel_incomplete());
        } finally {
            // Whatever the outcome, the bar ends full. A zero maximum is first replaced with 100,
            // so the final value still shows as a complete bar.
            if (progressBar.getMaximum() == 0) {
                maxDuration = 100;
                progressBar.setMaximum(maxDuration);
            }
            progressBar.setValue(maxDuration);
            getLookupModifiable().removeLookupItem(uff);
        }
    }

    /**
     * Example: with 3 selected rows the duration is 3 × (500 + 1000) + 30000 = 34500 ms, which
     * becomes the bar maximum.
     */
    private int initUpdate() {
        baseValue = 0;
        steps = getSelectedItemCount();
        int duration = steps * (RESET_TIME + SERVICE_MODE_START_TIME);
        return duration + REFRESH_TIME;
    }

    protected void executeUpdate() throws ConfigException, BusyException {
        boolean isSuccesful = false;
        final TeraSwitchDataModel model = refModel.get();

        messagePanel.info(Bundle.ResetEdidPanel_reset_time());
        messagePanel.info(Bundle.ResetEdidPanel_reset_start());
        int counter = 0;
        do {
            isSuccesful = true;
            progressBar.setValue(0);
            // Splits the non-refresh part of the maximum evenly across rows. With 3 rows and a
            // maximum of 34500 this gives (34500 − 30000) / 3 = 1500 per completed row.
            int step = (progressBar.getMaximum() - REFRESH_TIME)/ steps;
            if (steps > 0) {
                for (int row = 0; row < edidDataTableModel.getRowCount(); row++) {
                    // Column index -1 returns the raw row object from the model rather than a cell
                    // value.
                    Object obj = edidDataTableModel.getValueAt(row, -1);
                    if (obj instanceof FirmwareTableData) {
                        FirmwareTableData ftd = (FirmwareTableData)obj;
                        if (ftd.isSelected()) {
                            // Service mode is switched on per extender, using the first two levels
                            // only, followed by a one-second pause before the reset commands.
                            model.setServiceMode((byte)ftd.getLevel1(), (byte)ftd.getLevel2(), true);
                            try  {
                                TimeUnit.MILLISECONDS.sleep(SERVICE_MODE_START_TIME);
                            } catch (InterruptedException ex) {
                            }
                            // The finally block switches service mode off even when a reset
                            // throws. The exception still propagates to startUpdateProcess, which
                            // shows the incomplete message.
                            try {
                                model.reset((byte)ftd.getLevel1(), (byte)ftd.getLevel2(), (byte)ftd.getLevel3());

                                try  {
                                    TimeUnit.MILLISECONDS.sleep(RESET_TIME);
                                } catch (InterruptedException ex) {
                                }
                                // The second reset uses the same first two levels but a fixed
                                // third level of 3 instead of the row's own level.
                                model.reset((byte)ftd.getLevel1(), (byte)ftd.getLevel2(), (byte)3);
                            } finally {
                                model.setServiceMode((byte)ftd.getLevel1(), (byte)ftd.getLevel2(), false);
                            }
                            messagePanel.info(Bundle.ResetEdidPanel_reset_step_completed(ftd.getExtenderName()));
                            // The counter is incremented before multiplying, so the first finished
                            // row moves the bar to one step, the second to two steps, and so on.
                            progressBar.setValue(step * ++counter);
                        }
                    }
                }                
            }
            if (!isSuccesful) {
                messagePanel.warning(Bundle.ResetEdidPanel_reset_failed());
            }
            counter++;
        } while (!isSuccesful && counter < MAXIMUM_RETRY);
        
        if (isSuccesful) {
            messagePanel.info(Bundle.ResetEdidPanel_reload());
            // Waits REFRESH_TIME in one-second slices, 30 iterations of 1000 ms, and advances the
            // bar by 1000 each time to fill the reserved refresh part of the maximum.
            for(int i = 0; i < REFRESH_TIME; i += SERVICE_MODE_START_TIME) {
                try  {
                    TimeUnit.MILLISECONDS.sleep(SERVICE_MODE_START_TIME);
                } catch (InterruptedException ex) {
                }
                progressBar.setValue(progressBar.getValue() + SERVICE_MODE_START_TIME);
            }
            messagePanel.success(Bundle.ResetEdidPanel_reset_completed());
        } else {
            messagePanel.error(Bundle.ResetEdidPanel_incomplete());
        }
    }
    
    /**
     * Counts the rows whose raw object is a FirmwareTableData marked selected. Rows of any other
     * type are skipped, and an empty model gives 0.
     */
    private int getSelectedItemCount() {
        int i = 0;
        for (int row = 0; row < edidDataTableModel.getRowCount(); row++) {
            Object obj = edidDataTableModel.getValueAt(row, -1);
            if (obj instanceof FirmwareTableData) {
                FirmwareTableData ftd = (FirmwareTableData)obj;
                if (ftd.isSelected()) {
                    i++;
                }
            }
        }
        return i;
    }
}

/*
 * Checks a switch-preview layout set and reports each result as a message, either in a modeless
 * dialog or for a caller who only needs the pass or fail result. Both entry points run the private
 * validate(LayoutsData): it checks the shared settings first, then the screens and CPUs of each
 * layout. The checks share the isValid flag and the messagePanel, so they must run in this order
 * on one instance. In dialog mode the checks run on a RequestProcessor thread while the dialog is
 * already showing.
 */
package de.welberen.draco.tera.switchpreview.editor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.dialog.BaseDialog;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.tera.common.panels.MessagePanel;
import de.welberen.draco.tera.common.view.control.data.ScreenData;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.ExtenderData;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.switchpreview.LayoutData;
import de.welberen.draco.tera.switchpreview.LayoutsData;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.JTextPane;

import org.openide.util.RequestProcessor;

public class Validator {

    /**
     * One panel is kept for the whole life of the validator and reused by each dialog, so each GUI
     * run clears it first. The 850x600 preferred size set in the constructor is what dlg.pack()
     * sizes the dialog to.
     */
    private final MessagePanel messagePanel = new MessagePanel(new JTextPane());
    private final LookupModifiable lm;
    private BaseDialog dlg;

    /**
     * Reset to true at the start of every run and only ever set to false by a failed check, so it
     * reads false if any single check in that run failed.
     */
    private boolean isValid = true;

    public Validator(final LookupModifiable lm) {
        this.lm = lm;
        messagePanel.setPreferredSize(new Dimension(850, 600));
    }

    public void validate() {
        // Repeated calls while the dialog is open bring the existing dialog forward instead of
        // opening a second one or starting another run.
        if (dlg != null && dlg.isVisible()) {
            dlg.toFront();
            return;
        }
        final SPEditorMainFrame parent = lm.getLookup().lookup(SPEditorMainFrame.class);
        dlg = BaseDialog.create(parent, Bundle.Validator_title(), Dialog.ModalityType.MODELESS, messagePanel, BaseDialog.Option.CLOSE);
        dlg.setDefaultButton(BaseDialog.Option.CLOSE);
        dlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(final WindowEvent e) {
                // Clearing the reference on close lets the next validate() call build a fresh
                // dialog rather than refronting a disposed one.
                Validator.this.dlg = null;
            }
        });
        dlg.pack();

        // The checks are posted to a background thread so they do not hold up showing the dialog.
        // The wait cursor is shown for the length of the run, and earlier messages are cleared
        // before the description is added.
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                Validator.this.dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Validator.this.messagePanel.clearMessages();
                Validator.this.messagePanel.addInfoMessage(Bundle.Validator_description());
                final LayoutsData layoutsData = parent.getLayoutsData();
                Validator.this.validate(layoutsData);
                Validator.this.dlg.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        });

        // The dialog is MODELESS, so this call returns at once while the posted task may still be
        // adding messages.
        dlg.setVisible(true);
    }

    /**
     * Runs the same checks without a dialog; messages still go into messagePanel, and only the
     * flag is returned.
     */
    public boolean validateWithoutGUI(final LayoutsData layoutsData) {
        validate(layoutsData);
        return isValid;
    }

    private void validate(final LayoutsData layoutsData) {
        // Resetting here keeps a failure from an earlier run from affecting this result.
        isValid = true;

        validateSettings(layoutsData);

        // With no layouts only the settings are checked, so the result depends only on the URLs
        // and device ids.
        for (LayoutData layoutData : layoutsData.getLayouts()) {
            messagePanel.addSubTitle("Layout - " + layoutData.getName());
            validateScreens(layoutData);
            validateCpus(layoutData);
        }
    }

    private void validateSettings(final LayoutsData layoutsData) {
        // Both URLs must pass UrlValidator with the RTSP protocol; each failure adds its own error
        // message.
        UrlValidator urlValidator = new UrlValidator(layoutsData.getPreviewUrl(), UrlValidator.Protocol.RTSP);
        messagePanel.addSubTitle(Bundle.Validator_settings());
        if (!urlValidator.isValid()) {
            isValid = false;
            messagePanel.addMessage(Bundle.Validator_settings_preview_url(), Bundle.Validator_settings_preview_url_desc(), "", MessagePanel.Type.ERROR);
        }

        urlValidator = new UrlValidator(layoutsData.getScreenUrl(), UrlValidator.Protocol.RTSP);
        if (!urlValidator.isValid()) {
            isValid = false;
            messagePanel.addMessage(Bundle.Validator_settings_screen_url(), Bundle.Validator_settings_screen_url_desc(), "", MessagePanel.Type.ERROR);
        }

        final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
        int deviceId = layoutsData.getPreviewDeviceId();
        // A device id that has no console data in the config model counts as invalid; the preview
        // and screen ids are checked separately.
        if (model.getConfigDataManager().getConsoleData4ID(deviceId) == null) {
            isValid = false;
            messagePanel.addMessage(Bundle.Validator_settings_preview_device(), Bundle.Validator_settings_preview_device_desc(), "", MessagePanel.Type.ERROR);
        }
        deviceId = layoutsData.getScreenDeviceId();
        if (model.getConfigDataManager().getConsoleData4ID(deviceId) == null) {
            isValid = false;
            messagePanel.addMessage(Bundle.Validator_settings_screen_device(), Bundle.Validator_settings_screen_device_desc(), "", MessagePanel.Type.ERROR);
        }

        // Because isValid was just reset and the settings are checked first, this OK line appears
        // only when all four settings checks passed.
        if (isValid) {
            messagePanel.addMessage(Bundle.Validator_settings(), "", "", MessagePanel.Type.OK);
        }
    }

    private void validateScreens(final LayoutData layoutData) {
        if (layoutData.getScreens().isEmpty()) {
            isValid = false;
            messagePanel.addMessage(Bundle.Validator_screens(), Bundle.Validator_screens_desc(), "", MessagePanel.Type.ERROR);
        } else {
            messagePanel.addMessage(Bundle.Validator_screens(), "", "", MessagePanel.Type.OK);
        }
    }

    private void validateCpus(final LayoutData layoutData) {
        // The && skips the CPU list entirely when no screen needs a CPU, so an empty CPU list is
        // then reported as OK. Example: with one screen on a con-type extender and no CPUs
        // assigned, an error is added and isValid becomes false.
        if (cpusRequired(layoutData) && layoutData.getCpus().isEmpty()) {
            isValid = false;
            messagePanel.addMessage(Bundle.Validator_cpus(), Bundle.Validator_cpus_desc(), "", MessagePanel.Type.ERROR);
        } else {
            messagePanel.addMessage(Bundle.Validator_cpus(), "", "", MessagePanel.Type.OK);
        }
    }

    /**
     * Returns true as soon as one screen's extender is found in the switch model and is a con
     * type; ids with no extender data are not counted.
     */
    private boolean cpusRequired(final LayoutData layoutData) {
        final Collection<ScreenData> screens = layoutData.getScreens();
        final TeraSwitchDataModel model = lm.getLookup().lookup(TeraSwitchDataModel.class);

        boolean cpuRequiered = false;

        for (final ScreenData screenData : screens) {
            int extenderId = screenData.getExtenderId();
            // -1 marks a screen without an assigned extender
            if (extenderId == -1) {
                // Unassigned screens are skipped and the scan moves on to the next screen.
                continue;
            }
            final ExtenderData extenderData = model.getConfigDataManager().getExtenderDataById(extenderId);
            if (extenderData != null && extenderData.isConType()) {
                cpuRequiered = true;
                break;
            }
        }

        return cpuRequiered;
    }

}

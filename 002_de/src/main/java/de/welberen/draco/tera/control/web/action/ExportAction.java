/*
 * Exports the web control layouts of the current configuration to a file the user picks. The
 * action is enabled only while the parent panel is enabled and not force-disabled, and the switch
 * model in the lookup reports online config mode. A click posts the work to the request processor
 * taken from the lookup. There, the save dialog is shown on the Swing thread through
 * invokeAndWait. On approval the extension is added to the chosen name, the directory is
 * remembered, and the layouts are written by LayoutsSerializer.
 */
package de.welberen.draco.tera.control.web.action;

import de.welberen.draco.common.feature.PropertyFeature;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.swing.SwingHelper;
import de.welberen.draco.datamodel.SwitchDataModel;
import de.welberen.draco.tera.common.panels.AbstractDefinitionAssignment;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConfigDataModel;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsSerializer;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

public class ExportAction extends AbstractConvenienceAction {

    private static final System.Logger LOG = System.getLogger(ExportAction.class.getName());

    private final AbstractDefinitionAssignment parent;
    private final LookupModifiable lm;

    public ExportAction(AbstractDefinitionAssignment parent, LookupModifiable lm) {
        super(Bundle.ExportAction_title());
        this.parent = parent;
        this.lm = lm;
        setShortDescription(Bundle.ExportAction_tooltip());
    }

    @Override
    public boolean isEnabled() {
        // If the lookup holds no SwitchDataModel, the action stays disabled.
        SwitchDataModel model = lm.getLookup().lookup(SwitchDataModel.class);
        if (model != null) {
            return parent.isEnabled() && !parent.isForceDisabled() && model.isOnlineConfigModeEnabled();
        }
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs in the background processor. saveAs switches to the Swing thread only for the
        // dialog.
        TeraRequestProcessor.getDefault(lm).post(() -> saveAs(TeraExtension.WCL));
    }

    private void saveAs(TeraExtension ext) {
        final PropertyFeature properties = lm.getLookup().lookup(PropertyFeature.class);
        final JFileChooser fc = FileChooserUtils.getFileChooser(ext);
        // The start directory is resolved only when a PropertyFeature is present. The order is its
        // "Directory" value, then the "current.wcl"-style property left by an earlier export or
        // import, then the "default" property, and last the user home. Without the feature, the
        // chooser keeps its own directory and no file name is preset.
        if (null != properties) {
            File directory = (File) properties.getValue("Directory");
            if (null == directory) {
                final String pathName = System.getProperty("current." + ext.getExtension() + ".dir");
                if (pathName != null) {
                    directory = new File(pathName);
                }
            }
            if (null == directory) {
                directory = new File(System.getProperty("default." + ext.getExtension() + ".dir", System.getProperty("user.home")));
            }
            fc.setCurrentDirectory(directory);
            // Proposes "Layout" as the file name. The extension is appended after approval.
            fc.setSelectedFile(new File("Layout"));
        }
        fc.setDialogTitle(fc.getCurrentDirectory().toString());
        // The state starts as CANCEL, so an interrupted or failing invokeAndWait leaves it
        // unchanged and the export is skipped.
        final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
        try {
            SwingHelper.invokeAndWait(() -> state.set(fc.showSaveDialog(parent)));
        } catch (InterruptedException | InvocationTargetException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
        }
        // react on button pressed
        if (state.get() == JFileChooser.APPROVE_OPTION) {
            // add file extension if missing
            String filename = FileChooserUtils.setExtension(fc);
            // remember the directory path for the next time
            System.setProperty("current." + ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
            // export the layouts to the selected file
            final TeraConfigDataModel model = lm.getLookup().lookup(TeraConfigDataModel.class);
            // The layouts container of the configuration data is written to the name that
            // setExtension returned.
            de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutsSerializer.exportLayouts(model.getConfigData().getWebControlLayoutsData(), filename);
        }

    }
}

/*
 * Opens a layout file into the current tab's LayoutView, using either a name given up front or one
 * picked in a file chooser. OpenRunnable does the work: it resolves the file name, passes it to
 * LayoutView.createLayouts and posts a temporary status message. The chooser's starting folder is
 * remembered in the action's directory field and in a system property keyed by the extension.
 * Later dialogs therefore reopen where the last approved selection was made. Whether enablement
 * follows the DisconnectFeature is chosen at construction.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class OpenAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.open";

    /**
     * Last folder used by the chooser. It is null until the first dialog, then filled from
     * properties or from the user's choice, and OpenRunnable reads and writes it through its
     * action reference.
     */
    private File directory;

    private final TeraExtension ext;

    /**
     * Stays null unless the constructor flag asks for DisconnectFeature tracking.
     */
    private Lookup.Result<DisconnectFeature> lookupResult;

    public OpenAction(TeraExtension ext) {
        // With the flag false no listener is registered, and the enabled state stays as the
        // superclass set it.
        this(false,ext);
    }

    public OpenAction(boolean useDisconnectFeature, TeraExtension ext) {
        super(Bundle.OpenAction_title());

        this.ext = ext;

        if (useDisconnectFeature) {
            lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
            lookupResult.addLookupListener(this);
        }

        setActionCommand(ID);
        setLargeIcon(ImageIconLoader
                .getImageIcon("de/welberen/draco/common/ui/resources/defaultui/28x28/open.png",
                        "de/welberen/draco/common/ui/resources/darkui/24x24/open.png"));
        setShortDescription(Bundle.OpenAction_tooltip());
        // The initial enabled state is computed only when a lookup result was created above.
        if (useDisconnectFeature) {
            resultChanged(null);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Runs synchronously with no preset file name, so the chooser dialog is shown.
        new OpenRunnable(this).run();
    }

    @Override
    public void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean isEnabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        setEnabled(isEnabled);
    }

    public static final class OpenRunnable implements Runnable {

        private final OpenAction action;

        /**
         * When non-null, run skips the chooser and opens this name directly.
         */
        private String fileName;

        public OpenRunnable(OpenAction action) {
            this(action, null);
        }

        public OpenRunnable(OpenAction action, String fileName){
            this.action = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            String layoutFileName = (fileName != null) ? fileName : getFileName();

            // A null name means the chooser was not approved, so nothing is opened or reported.
            if (null == layoutFileName) {
                return;
            }

            TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
            layoutView.createLayouts(layoutFileName);
            tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.OpenAction_loading(layoutFileName), tabPanel));
        }

        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);

            // The folder is picked in this order: the field, the current.<ext>.dir property, the
            // default.<ext>.dir property, then user.home. For an extension xyz with neither
            // property set and the field null, the dialog opens in the home folder.
            if (null == action.directory) {
                final String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");
                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }

            if (null == action.directory) {
                action.directory = new File(System.getProperty("default." + action.ext.getExtension() + ".dir",
                        System.getProperty("user.home")));
            }

            fc.setCurrentDirectory(action.directory);

            // Starts as cancel, so any dialog result other than an explicit approve returns null.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));

            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // The folder the user ended in is stored in the field and in the system property,
                // so other OpenAction instances for the same extension whose field is still null
                // also start there.
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                // The returned name is whatever FileChooserUtils.setExtension derives from the
                // chooser's selection.
                return FileChooserUtils.setExtension(fc);
            }
            return null;
        }
    }
}

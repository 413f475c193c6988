/*
 * Opens a layout file in the current tab's LayoutView. OpenRunnable either takes a given file name
 * or asks the user through a file chooser. It then calls createLayouts and posts a temporary
 * loading message naming the file. The last chooser directory is kept both in the action's
 * directory field and in the system property current.<extension>.dir. Listening for
 * DisconnectFeature is optional: without it, lookupResult stays null and resultChanged is never
 * registered or called.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.action.AbstractConvenienceAction;
import de.welberen.draco.common.action.filechooser.FileChooserUtils;
import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.components.StatusBar;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFileChooser;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * Used to open a layout.
 *
 */
public class OpenAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.open";

    /**
     * Directory the chooser starts in; set lazily by getFileName and updated after each approved
     * selection, so it is shared by every OpenRunnable built on this action.
     */
    private File directory;
    private final TeraExtension ext;
    private Lookup.Result<DisconnectFeature> lookupResult;

    public OpenAction(final TeraExtension ext) {
        // The one-argument form does not listen for DisconnectFeature, so the action keeps its
        // default enabled state.
        this(false, ext);
    }

    public OpenAction(boolean useDisconnectFeature, final TeraExtension ext) {
        super(Bundle.OpenAction_title());
        this.ext = ext;

        if (useDisconnectFeature) {
            lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
            lookupResult.addLookupListener(this);
        }

        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/open.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/common/resources/28x28/open.png", false));
        setShortDescription(Bundle.OpenAction_tooltip());

        // Only with the listener registered is the initial enabled state computed, because
        // lookupResult is null otherwise.
        if (useDisconnectFeature) {
            resultChanged(null);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Runs synchronously on the caller's thread, so the chooser dialog and the layout creation
        // happen on the thread that fired the action.
        new OpenRunnable(this).run();
    }

    @Override
    public void resultChanged(final LookupEvent le) {
        final TabPanel tabPanel =
                WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final boolean isEnabled =
                !lookupResult.allInstances().isEmpty()
                && (null != tabPanel)
                && tabPanel.getModel() instanceof TeraSwitchDataModel;

        setEnabled(isEnabled);
    }

    /**
     * Public and static so other code can open a known file directly, passing a file name and
     * skipping the chooser.
     */
    public static final class OpenRunnable implements Runnable {

        private final OpenAction action;
        private String fileName;

        public OpenRunnable(final OpenAction action) {
            this(action, null);
        }

        public OpenRunnable(final OpenAction action, final String fileName) {
            this.action = action;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            // A given file name wins; otherwise the chooser is shown, and a null result means the
            // user cancelled, so nothing is opened.
            final String layoutFileName = (fileName != null) ? fileName : getFileName();
            if (null == layoutFileName) {
                return;
            }

            final TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
            final LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
            layoutView.createLayouts(layoutFileName);
            tabPanel.addLookupItem(StatusBar.createTemporary(Bundle.OpenAction_loading(layoutFileName), tabPanel));
        }

        /**
         * The start directory is resolved in this order: the action's directory field, then the
         * system property current.<ext>.dir, then default.<ext>.dir, then user.home. For an
         * extension e that has no properties set, the chooser opens in the user's home directory.
         */
        private String getFileName() {
            final JFileChooser fc = FileChooserUtils.getFileChooser(action.ext);

            if (null == action.directory) {
                final String pathName = System.getProperty("current." + action.ext.getExtension() + ".dir");

                if (null != pathName) {
                    action.directory = new File(pathName);
                }
            }

            if (null == action.directory) {
                action.directory = new File(System.getProperty("default." + action.ext.getExtension() + ".dir", System.getProperty("user.home")));
            }

            fc.setCurrentDirectory(action.directory);
            // The state starts as CANCEL_OPTION and is overwritten by the dialog result; only
            // APPROVE_OPTION leads to a file name.
            final AtomicInteger state = new AtomicInteger(JFileChooser.CANCEL_OPTION);
            state.set(fc.showOpenDialog(WindowManager.getInstance().getMainFrame()));
            if (state.get() == JFileChooser.APPROVE_OPTION) {
                // The chosen directory is stored in the field and in the system property, so later
                // choosers for the same extension start there, even in other OpenAction instances.
                action.directory = new File(fc.getCurrentDirectory().getAbsolutePath());
                System.setProperty("current." + action.ext.getExtension() + ".dir", fc.getCurrentDirectory().getAbsolutePath());
                // The returned name comes from FileChooserUtils.setExtension, applied with this
                // action's extension.
                return FileChooserUtils.setExtension(fc, action.ext);
            }

            return null;
        }
    }
}

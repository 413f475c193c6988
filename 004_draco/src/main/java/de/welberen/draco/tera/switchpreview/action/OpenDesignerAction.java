package de.welberen.draco.tera.switchpreview.action;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.common.validator.UrlValidator;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.datamodel.communication.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.switchpreview.editor.SPEditorMainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class OpenDesignerAction extends AbstractConvenienceAction implements LookupListener {

    public final static String ID = "action.opendesigner";
    private final static Logger LOG = Logger.getLogger(OpenDesignerAction.class.getName());

    private Lookup.Result<DisconnectFeature> lookupResult;
    private SPEditorMainFrame frame;

    public OpenDesignerAction() {
        this(true);
    }

    /**
     * When false, no lookup result is created and resultChanged is not called here; resultChanged
     * depends on lookupResult being set.
     */
    public OpenDesignerAction(boolean useDisconnectFeature) {
        super(Bundle.OpenDesignerAction_title());
        if (useDisconnectFeature) {
            lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
            lookupResult.addLookupListener(this);
        }
        setActionCommand(ID);
        setSmallIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/designer.png", false));
        setLargeIcon(ImageUtilities.loadImageIcon("de/welberen/draco/tera/common/view/control/resources/28x28/designer.png", false));
        setLongDescription(Bundle.OpenDesignerAction_tooltip());
        if (useDisconnectFeature) {
            // Sets the initial enabled state, because the listener fires only on later lookup
            // changes.
            resultChanged(null);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Assumes an active TabPanel holding a LayoutView exists; with the disconnect feature in
        // use, resultChanged enables the action only while a TabPanel is present.
        TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
        final String filename = layoutView.getFilename();
        SwingUtilities.invokeLater(() -> {
            // An editor still open for this tab is kept; this action is shared by all tabs.
            if (frame != null && frame.isVisible() && frame.getLookupModifiable() == tabPanel) {
                return;
            }
            // Replaces the tracked frame; an editor open for another tab stays open but is no
            // longer referenced.
            frame = createMainFrame(tabPanel);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Cleared on closing so the next action builds a new editor; DISPOSE_ON_CLOSE
                    // then frees the window.
                    frame = null;
                }
            });
            frame.setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
            frame.pack();
            // A frame just created and packed is not yet visible, so this branch fills and shows
            // it.
            if (!frame.isVisible()) {
                if ((filename == null) || (filename.isEmpty())) {
                    frame.newLayout();
                } else {
                    if (filename.startsWith("ftp://")) {    // NOI18N
                        // If the FTP load fails, the editor starts with an empty layout instead.
                        if (!loadDefault(filename)) {
                            frame.newLayout();
                        }
                    } else {
                        frame.openLayout(filename);
                    }
                }
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    protected SPEditorMainFrame createMainFrame(TabPanel<TeraSwitchDataModel> tabPanel) {
        return new SPEditorMainFrame(tabPanel);
    }

    /**
     * Reads the file named by the URL's path from the "config/" directory on its FTP host.
     * Exceptions are logged and return false; an empty file returns true without opening anything.
     */
    private boolean loadDefault(final String url) {
        boolean successful = true;
        try {
            UrlValidator urlValidator = new UrlValidator(url, UrlValidator.Protocol.FTP);
            byte[] bytes = FileTransfer.read(urlValidator.getHostname(), "config/", urlValidator.getPath());
            if (bytes.length > 0) {
                frame.openLayout(Bundle.OpenDesignerAction_default(), bytes);
                // Records the ftp URL as the editor's filename after opening the bytes under the
                // default title.
                frame.setFilename(url);
            }
        } catch (ConfigException | BusyException | IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            successful = false;
        }
        return successful;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        final boolean isEnabled = !lookupResult.allInstances().isEmpty() && null != tabPanel && tabPanel.getModel() instanceof TeraSwitchDataModel;
        setEnabled(isEnabled);
        if (!isEnabled) {
            frame = null;
        }
    }

}

/*
 * Opens a single cached EditorMainFrame on the Swing event thread and loads into it the layout
 * named by the active LayoutView. That is a new layout when there is no name, a layout read from
 * the switch controller when the name starts with config/, or a local file otherwise. The frame
 * reference is shared between actionPerformed, the frame's window listener and resultChanged;
 * closing the window or disabling the action drops it, so the next call builds a new frame. When
 * constructed with useDisconnectFeature, enabling follows DisconnectFeature instances in the
 * window manager lookup.
 */
package de.welberen.draco.tera.common.view.control.action;

import de.welberen.draco.common.feature.DisconnectFeature;
import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.common.ui.window.WindowManager;
import de.welberen.draco.components.TabPanel;
import de.welberen.draco.datamodel.exception.BusyException;
import de.welberen.draco.datamodel.exception.ConfigException;
import de.welberen.draco.tera.common.view.control.LayoutView;
import de.welberen.draco.tera.common.view.control.editor.EditorMainFrame;
import de.welberen.draco.tera.datamodel.communication.nio.FileTransfer;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;
import de.welberen.draco.tera.datamodel.utils.TeraExtension;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

public class OpenDesignerAction extends AbstractConvenienceAction implements LookupListener {

    public static final String ID = "action.opendesigner";

    private static final System.Logger LOG = System.getLogger(OpenDesignerAction.class.getName());

    /**
     * Stays null when built without useDisconnectFeature; then no listener is registered and the
     * constructor does not set the enabled state.
     */
    private Lookup.Result<DisconnectFeature> lookupResult;

    private EditorMainFrame frame;

    public OpenDesignerAction() {
        this(true);
    }

    public OpenDesignerAction(boolean useDisconnectFeature) {
        super(Bundle.OpenDesignerAction_title());
        if (useDisconnectFeature) {
            lookupResult = WindowManager.getInstance().getLookup().lookupResult(DisconnectFeature.class);
            lookupResult.addLookupListener(this);
        }
        setActionCommand(ID);
        setLargeIcon(ImageIconLoader.getImageIcon("de/welberen/draco/tera/common/view/control/resources/defaultui/28x28/designer.png", "de/welberen/draco/tera/common/view/control/resources/darkui/24x24/designer.png"));
        setLongDescription(Bundle.OpenDesignerAction_tooltip());
        if (useDisconnectFeature) {
            resultChanged(null);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        TabPanel<TeraSwitchDataModel> tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        LayoutView layoutView = tabPanel.getLookup().lookup(LayoutView.class);
        String filename = layoutView.getFilename();
        // The filename is read on the calling thread, while frame creation and loading run later
        // on the event thread. An already visible frame is left as it is, so a second invocation
        // does not reload it.
        SwingUtilities.invokeLater(() -> {
            if (frame == null) {
                frame = createMainFrame(tabPanel);
                frame.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        // Drops the cached frame so the next action creates a fresh one;
                        // DISPOSE_ON_CLOSE below disposes the window itself.
                        frame = null;
                    }
                });
                frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            }
            if (!frame.isVisible()) {
                frame.pack();
                if ((filename == null) || filename.isEmpty()) {
                    frame.newLayout();
                } else if (filename.startsWith("config/")) {
                    if (!loadDefault(tabPanel.getModel(), filename)) {
                        frame.newLayout();
                    }
                } else {
                    frame.openLayout(filename);
                }
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }
        });
    }

    /**
     * Factory hook called once per cached frame, on the event thread; subclasses can return a
     * different frame.
     */
    protected EditorMainFrame createMainFrame(TabPanel<TeraSwitchDataModel> tabPanel) {
        return new EditorMainFrame(tabPanel);
    }

    /**
     * Returns false only when reading threw. A name that does not split into exactly two parts
     * ending in the DTL extension, such as config/a/b, or a read returning no bytes opens nothing
     * yet still returns true.
     */
    private boolean loadDefault(TeraSwitchDataModel model, String filename) {
        boolean successful = true;
        try {
            String[] path = filename.split("/");
            if (path.length == 2 && filename.endsWith(TeraExtension.DTL.getExtension())) {
                byte[] bytes = FileTransfer.read(model.getController(), path[0], path[1]);
                if (bytes.length > 0) {
                    frame.openLayout(Bundle.OpenDesignerAction_default(), bytes);
                    frame.setFilename(filename);
                }
            }
        } catch (ConfigException | BusyException | IOException ex) {
            LOG.log(System.Logger.Level.ERROR, "", ex);
            successful = false;
        }
        return successful;
    }

    @Override
    public void resultChanged(LookupEvent le) {
        TabPanel tabPanel = WindowManager.getInstance().getLookup().lookup(TabPanel.class);
        boolean isEnabled = !lookupResult.allInstances().isEmpty() && (null != tabPanel) && (tabPanel.getModel() instanceof TeraSwitchDataModel);
        setEnabled(isEnabled);
        if (!isEnabled) {
            // Only the reference is cleared; an open frame is not closed here.
            frame = null;
        }
    }

}

/*
 * Offers deletion of one session's configuration file. The action stays disabled while a session
 * with the same name is in the active-sessions list held in the window manager's lookup. The
 * constructor subscribes to changes of that list and evaluates it once. actionPerformed asks for
 * confirmation and then deletes the file at the stored path.
 */
package de.welberen.draco.conappgui.action;

import de.welberen.draco.common.ui.action.AbstractConvenienceAction;
import de.welberen.draco.common.ui.swing.OptionPane;
import de.welberen.draco.common.window.WindowManager;
import de.welberen.draco.conappgui.datamodel.SessionData;
import de.welberen.draco.conappgui.panels.overview.ActiveSessionsList;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JOptionPane;

import org.openide.util.Lookup;
import org.openide.util.LookupEvent;
import org.openide.util.LookupListener;

/**
 * The delete menu item; deletes the configuration file of a session that is not active
 */
public class DeleteSessionAction extends AbstractConvenienceAction implements LookupListener {

    private static final System.Logger LOG = System.getLogger(DeleteSessionAction.class.getName());
    public static final String ID = "action.delete";

    private final String sessionName;
    private final String cfgPath;
    /**
     * Held in a field so the lookup result, and with it the registered listener, stays reachable
     * for the life of the action.
     */
    private final Lookup.Result<ActiveSessionsList> lookupResult;

    public DeleteSessionAction(final String sessionName, final String cfgPath) {
        super(Bundle.DeleteSessionAction_title());
        this.sessionName = sessionName;
        this.cfgPath = cfgPath;
        setActionCommand(ID);
        setShortDescription(Bundle.DeleteSessionAction_tooltip());

        lookupResult = WindowManager.getInstance().getLookup().lookupResult(ActiveSessionsList.class);
        lookupResult.addLookupListener(this);

        // Sets the initial enabled state; the listener only reacts to later changes.
        resultChanged(null);
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        int state = OptionPane.showConfirmDialog(WindowManager.getInstance().getMainFrame(),
                Bundle.DeleteSessionAction_message(),
                Bundle.DeleteSessionAction_title(),
                JOptionPane.YES_NO_OPTION);
        if (state == JOptionPane.YES_OPTION) {
            try {
                // Failures, including a file that no longer exists, are only logged at WARNING,
                // and the user sees no error.
                Files.delete(Path.of(cfgPath));
            } catch (IOException ex) {
                LOG.log(System.Logger.Level.WARNING, ex);
            }
        }
    }

    @Override
    public void resultChanged(LookupEvent le) {
        // The event is ignored and the current list is fetched again. Example: with active
        // sessions "alpha" and "beta", an action for "beta" is disabled and one for "gamma" stays
        // enabled. With no list in the lookup, the action is enabled.
        final var list = WindowManager.getInstance().getLookup().lookup(ActiveSessionsList.class);
        boolean isEnabled = true;
        if (list != null) {
            for (SessionData sessionData : list) {
                if (sessionData.getName().equals(sessionName)) {
                    isEnabled = false;
                }
            }
        }

        setEnabled(isEnabled);
    }
}

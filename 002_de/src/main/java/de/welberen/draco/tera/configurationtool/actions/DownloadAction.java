/*
 * Download action that sets its tooltip from the bundle and hands every click to one
 * DownloadPlugin, created in the constructor and kept for the action's lifetime.
 */
package de.welberen.draco.tera.configurationtool.actions;

import de.welberen.draco.common.ui.action.AbstractDownloadAction;
import de.welberen.draco.tera.configurationtool.cookies.support.DownloadPlugin;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

@SuppressWarnings("serial")
public class DownloadAction extends AbstractDownloadAction {
    private final DownloadPlugin plugin;

    public DownloadAction() {
        setShortDescription(NbBundle.getMessage(DownloadAction.class, "action.download.tooltip")); // NOI18N
        plugin = new DownloadPlugin();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The ActionEvent is not used; each click calls download on the same plugin.
        plugin.download();
    }
    
    
    
}

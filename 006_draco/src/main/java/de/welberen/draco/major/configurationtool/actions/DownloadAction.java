/*
 * Hands every invocation to the single DownloadPlugin created with the action, so all downloads
 * through one action instance share that plugin.
 */
package de.welberen.draco.major.configurationtool.actions;

import de.welberen.draco.common.action.AbstractDownloadAction;
import de.welberen.draco.major.configurationtool.cookies.support.DownloadPlugin;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

public class DownloadAction extends AbstractDownloadAction {

    private DownloadPlugin plugin;
    
    public DownloadAction() {
        setShortDescription(NbBundle.getMessage(DownloadAction.class, "action.download.tooltip"));
        plugin = new DownloadPlugin();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        plugin.download();
    }
}

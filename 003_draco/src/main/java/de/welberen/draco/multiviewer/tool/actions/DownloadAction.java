/*
 * Starts a configuration download by delegating to a DownloadPlugin created once in the
 * constructor. The action adds no enablement logic and holds no other state.
 */
package de.welberen.draco.multiviewer.tool.actions;

import de.welberen.draco.common.ui.action.AbstractDownloadAction;
import de.welberen.draco.common.ui.theme.ImageIconLoader;
import de.welberen.draco.multiviewer.tool.cookies.support.DownloadPlugin;

import java.awt.event.ActionEvent;

import org.openide.util.NbBundle;

@SuppressWarnings("ucd")
@NbBundle.Messages({"DownloadAction.action_download=Download",
		"DownloadAction.action_download_tooltip=Download configuration data.",
})
public class DownloadAction extends AbstractDownloadAction {

	private final DownloadPlugin plugin;

	public DownloadAction() {
		// Each icon call names a default-theme resource and a dark-theme resource, which use
		// different pixel sizes.
		setSmallIcon(ImageIconLoader.getImageIcon(
				"de/welberen/draco/multiviewer/tool/actions/resources/defaultui/16x16/download.png",
				"de/welberen/draco/multiviewer/tool/actions/resources/darkui/18x18/download.png"));
		setLargeIcon(ImageIconLoader.getImageIcon(
				"de/welberen/draco/multiviewer/tool/actions/resources/defaultui/28x28/download.png",
				"de/welberen/draco/multiviewer/tool/actions/resources/darkui/24x24/download.png"));
		setShortDescription(Bundle.DownloadAction_action_download_tooltip());
		// One plugin instance serves every invocation of this action.
		plugin = new DownloadPlugin();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		plugin.download();
	}

}

/*
 * Builds an administration page with three tabs (license, FPGA design update and OSD update)
 * inside a scroll pane. It hands refresh requests and data-change events to the license tab. The
 * license tab gets this panel as its PropertyChangeListener, so edits in its fields come back
 * through propertyChange and are passed to LicenseFormPanel.changed.
 */
package de.welberen.draco.tera.configurationtool.panels.misc;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.tera.configurationtool.panels.SystemButtonPanel;
import de.welberen.draco.tera.configurationtool.panels.configuration.AbstractConfigPanel;
import de.welberen.draco.tera.firmware.design.JPanelUpdateDesign;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.openide.util.NbBundle;

public class JPanelMiscellaneous extends AbstractConfigPanel implements PropertyChangeListener {

    public static final String NAME = "ADMIN_MISC";
    private LicenseFormPanel licenseFormPanel;

    public JPanelMiscellaneous(LookupModifiable lookupModifiable) {
        super(NAME, "JPanelMiscellaneous.Title", lookupModifiable);
    }

    @Override
    protected void initComponent() {
        final JTabbedPane pane = new JTabbedPane();
        // Only the license tab is kept in a field, because updateImpl and propertyChange forward
        // to it; the design and OSD tabs are never referenced again.
        pane.addTab(NbBundle.getMessage(JPanelMiscellaneous.class, "JPanelMiscellaneous.Tab.License"), licenseFormPanel = new LicenseFormPanel(this, getLookupModifiable()));
        pane.addTab(NbBundle.getMessage(JPanelMiscellaneous.class, "JPanelMiscellaneous.Tab.Fpga"), new JPanelUpdateDesign(getLookupModifiable()));
        pane.addTab(NbBundle.getMessage(JPanelMiscellaneous.class, "JPanelMiscellaneous.Tab.OsdUpdate"), new OsdUpdateFormPanel(getLookupModifiable()));

        // The base initialization runs only after the tabs exist, and the bottom content is then
        // cleared, so the scroll pane set below is the only content.
        super.initComponent();
        clearBottomContent();

        setContentContainer(new JScrollPane(pane));
        // Fills the license tab once right after the tabs are built.
        updateImpl();
    }

    @Override
    public void removeNotify() {
        super.removeNotify();
        // Clearing the field turns later updateImpl calls into no-ops once the panel has left the
        // hierarchy.
        licenseFormPanel = null;
    }

    @Override
    protected SystemButtonPanel createButtonPanel() {
        return null;
    }

    @Override
    protected void updateImpl() {
        // Guards the calls that come before initComponent has built the tab or after removeNotify
        // has cleared it.
        if (licenseFormPanel != null) {
            licenseFormPanel.updateImpl();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        licenseFormPanel.changed(evt);
    }

}

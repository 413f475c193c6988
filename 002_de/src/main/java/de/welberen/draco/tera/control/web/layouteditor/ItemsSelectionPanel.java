/*
 * Builds the side panel of the layout editor: one expanded, titled section holding a
 * ScreenSettingsPanel for the shared layout reference, laid out in a single GridBag column.
 */
package de.welberen.draco.tera.control.web.layouteditor;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.object.ObjectReference;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.components.panel.SectionPanel;
import de.welberen.draco.tera.datamodel.datacontainer.web.control.LayoutData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ItemsSelectionPanel extends JPanel {

	private final LookupModifiable lm;
	
	private SectionPanel screenSectionPanel;
	
	private final ObjectReference<LayoutData> objectReference;
	
	public ItemsSelectionPanel(LookupModifiable lm, ObjectReference<LayoutData> objectReference) {
		super(new GridBagLayout());
		
		this.lm = lm;
		this.objectReference = objectReference;
		
		initComponent();
	}
		
	private void initComponent() {
		
		GridBagConstraintsBuilder builder = new GridBagConstraintsBuilder(0, 0);
		
		screenSectionPanel = createCustomSectionPanel(new ScreenSettingsPanel(lm, objectReference), Bundle.ItemsSelectionPanel_screen(), true);
		builder.anchor(GridBagConstraints.FIRST_LINE_START);
		builder.fill(GridBagConstraints.VERTICAL);
		add(screenSectionPanel, builder.build());

		// An empty label in row 1 with weighty 1 takes all spare vertical space, keeping the
		// section pinned to the top.
		builder = new GridBagConstraintsBuilder(0, 1);
		builder.weighty(1.0);
		add(new JLabel(), builder.build());

	}
	
	private SectionPanel createCustomSectionPanel(JPanel panel, String title, boolean expanded) {
		// Title font and color come from the UIManager keys PanelFontNormal and
		// TitledBorder.titleColor, so they follow the installed look-and-feel defaults.
		return new SectionPanel(panel, title, UIManager.getFont("PanelFontNormal"), UIManager.getColor("TitledBorder.titleColor"), expanded);
	}
	
	@Override
	public void removeNotify() {
		super.removeNotify();
		
		// Drops the section reference once the panel is removed from its parent.
		screenSectionPanel = null;
	}
}

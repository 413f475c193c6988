/*
 * Base for task pane panels that build their contents only when first shown. The constructor loads
 * the subclass's resource bundle, creates the title panel and prepares an F1 handler; a one-shot
 * componentShown listener does the rest. That listener publishes the help feature and the panel to
 * the lookup, adds the title, creates the bottom bar, calls initComponent and fires
 * PROPERTY_PANEL_INITIALIZED. Content sits in the CENTER of a BorderLayout, the title in NORTH and
 * a button bar in SOUTH. The button bar is a three-column grid whose row counter moves on between
 * calls. The F1 post processor is registered only while the panel is displayable.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.HelpFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.components.help.Helper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.JXPanel;
import org.openide.util.NbBundle;

public abstract class AbstractTaskPanePanel extends JXPanel implements Reloadable {
    /**
     * Fired from false to true right after initComponent has run on first show.
     */
    public static final String PROPERTY_PANEL_INITIALIZED = "Panel.Initialized";
    /**
     * Pixel height the bottom bar is padded up to with a spacer panel when its buttons are
     * shorter.
     */
    private static final int MINIMUM_HEIGHT = 55;
    private Component contentContainer;
    private JComponent bottomContainerContent;
    private final LookupModifiable lookupModifiable;
    private final ResourceBundle bundle;
    /**
     * Shared by every panel; its ID is overwritten with the name of whichever panel was shown most
     * recently.
     */
    private static final HelpFeature HELPFEATURE = new HelpPlugin();
    /**
     * Grid row for the next bottom component; it starts at 0 and becomes 1 during first show, when
     * addBottomContent(null) runs.
     */
    private int rows = 0;
    /**
     * Filler placed below the bottom grid to reach MINIMUM_HEIGHT; at most one exists at a time.
     */
    private JPanel spacerPanel = null;
    private boolean reloading = false;
    private TitledPanel titledPanel;
    private final KeyEventPostProcessor helpKeyPostProcessor;
    private String helpID;

    public AbstractTaskPanePanel(final String name, final String panelTitlekey, final LookupModifiable lookupModifiable) {
        super(new BorderLayout());

        // Using getClass() resolves the bundle in the concrete subclass's package, so
        // panelTitlekey and later keys are looked up there.
        bundle = new SaveResourceBundle(NbBundle.getBundle(getClass()));
        this.lookupModifiable = lookupModifiable;
        setName(name);
        titledPanel = new TitledPanel(bundle.getString(panelTitlekey));

        // F1 opens the manual page of the visible panel. The post processor is global, so
        // isShowing limits F1 to panels that are on screen; returning false lets later post
        // processors see the event as well.
        helpKeyPostProcessor = e -> {
            if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F1 && isShowing()) {
                Helper.openManual(getHelpID());
            }
            return false;
        };

        // The listener removes itself after its first run, so the lookup update, title insertion
        // and initComponent happen once per panel.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(final ComponentEvent e) {
                setBorder(BorderFactory.createEmptyBorder());
                setBackground(UIManager.getColor("TaskPane.panelBackground"));
                HELPFEATURE.setID(e.getComponent().getName());
                // HELPFEATURE is shared by all panels, so it is replaced rather than added each
                // time another panel is shown.
                getLookupModifiable().replaceLookupItem(HELPFEATURE);
                getLookupModifiable().replaceLookupItem(AbstractTaskPanePanel.this);
                if (isTitleEnabled()) {
                    titledPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));
                    titledPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                    AbstractTaskPanePanel.this.add(titledPanel, BorderLayout.NORTH);
                }
                // With null this only creates the bottom bar and advances rows from 0 to 1, so the
                // first real bottom content goes on row 1.
                addBottomContent(null);
                initComponent();
                removeComponentListener(this);
                // Fired last so listeners see a panel whose content is already built.
                firePropertyChange(AbstractTaskPanePanel.PROPERTY_PANEL_INITIALIZED, false, true);
            }
        });
    }

    /**
     * Subclass hook, run once on first show after the title and the empty bottom bar exist.
     */
    protected void initComponent() {
    }

    /**
     * The anchor in the manual that F1 opens while this panel is showing.
     */
    public String getHelpID() {
        return helpID;
    }

    public void setHelpID(final String helpID) {
        this.helpID = helpID;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Registered here and removed in removeNotify, so the global processor exists only while
        // the panel is in a displayable hierarchy.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(helpKeyPostProcessor);
    }

    /**
     * The F1 post processor is registered again in addNotify.
     */
    @Override
    public void removeNotify() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(helpKeyPostProcessor);
        super.removeNotify();
    }

    protected final ResourceBundle getBundle() {
        return bundle;
    }

    /**
     * Replaces any earlier content in CENTER; only a JComponent gets the top and left border line.
     */
    public void setContentContainer(final Component contentContainer) {
        if (this.contentContainer != null) {
            this.remove(this.contentContainer);
        }
        add(contentContainer, BorderLayout.CENTER);
        this.contentContainer = contentContainer;
        if (contentContainer instanceof JComponent) {
            ((JComponent) contentContainer).setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, UIManager.getColor("nimbusBorder")));
        }
    }

    public final Component getContentContainer() {
        // Creates a transparent, borderless panel in CENTER on first call, so callers always
        // receive a container they can add to.
        if (contentContainer == null) {
            contentContainer = new JXPanel();
            ((JXPanel) contentContainer).setOpaque(false);
            ((JXPanel) contentContainer).setBorder(BorderFactory.createEmptyBorder());
            this.add(contentContainer, BorderLayout.CENTER);
        }
        return contentContainer;
    }

    private void initBottomContainer() {
        // Builds the SOUTH bar only once: an outer BorderLayout panel holds the GridBag grid in
        // CENTER and leaves its own SOUTH free for the spacer.
        if (null == bottomContainerContent) {
            final JPanel bottomContainer = new JPanel(new BorderLayout());
            bottomContainer.setBackground(UIManager.getColor("buttonPanelBackground"));
            bottomContainer.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));
            add(bottomContainer, BorderLayout.SOUTH);
            bottomContainerContent = new JPanel(new GridBagLayout());
            bottomContainerContent.setOpaque(false);
            bottomContainer.add(bottomContainerContent, BorderLayout.CENTER);
            // add a filler to the end, so the component to the left will be
            // stretched along the full panel
            final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(1, 0);
            // Column 1 takes all extra width, which pushes column 0 to the left edge and column 2
            // to the right edge.
            gbcb.gridheight(GridBagConstraints.REMAINDER).weightx(1.0).anchor(GridBagConstraints.PAGE_START).fill(GridBagConstraints.BOTH);
            bottomContainerContent.add(new JLabel(), gbcb.build());
        }
    }

    /**
     * Later left or right components go on the next grid row.
     */
    public final void addBottomContentNext() {
        rows++;
    }

    public final void addBottomContentLeft(final Component component) {
        addBottomContentSide(component, 0);
    }

    public final void addBottomContentRight(final Component component) {
        addBottomContentSide(component, 2);
    }

    /**
     * Puts the component on the right of the current row, then moves to the next row, so repeated
     * calls stack components vertically.
     */
    public final void addBottomContent(final Component component) {
        addBottomContentRight(component);
        addBottomContentNext();
    }

    /**
     * Removes the whole bottom bar; the next add rebuilds it through initBottomContainer. Setting
     * rows to 1 matches the state left after first show.
     */
    public void clearBottomContent() {
        rows = 1;
        if (bottomContainerContent != null) {
            JComponent jc = JComponent.class.cast(bottomContainerContent.getParent());

            if (null != spacerPanel) {
                jc.remove(spacerPanel);
                spacerPanel = null;
                jc.validate();
            }

            bottomContainerContent.removeAll();
            bottomContainerContent = null;
            jc.removeAll();
            // Taking the outer panel out of SOUTH lets initBottomContainer add a fresh one.
            this.remove(jc);
            jc = null;
        }
    }

    /**
     * side is the grid column: 0 for left, 2 for right, with column 1 reserved for the stretching
     * filler. A null component still creates the bar but adds nothing.
     */
    private void addBottomContentSide(final Component component, final int side) {
        initBottomContainer();
        if (null == component) {
            return;
        }
        // to avoid empty spaces when adding large buttons next to small ones,
        // we will have to add a spacer below the buttons to make sure every
        // button gets the same height
        if (bottomContainerContent.getParent() instanceof JComponent) {
            JComponent jc = JComponent.class.cast(bottomContainerContent.getParent());
            jc.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, UIManager.getColor("nimbusBorder")));
            // remove old spacer panel
            if (null != spacerPanel) {
                jc.remove(spacerPanel);
                spacerPanel = null;
                jc.validate();
            }
            // add 4 pixels for each row insets - border takes 1 pixel
            final int borderAndInsetsHeight = 1 + rows * 4;
            final int parentPanelHeight = jc.getPreferredSize().height;
            int currentHeight = bottomContainerContent.getPreferredSize().height > component.getPreferredSize().height ? bottomContainerContent.getPreferredSize().height : component.getPreferredSize().height;
            // On the first row nothing is stacked above, so only the new component's own height
            // counts.
            currentHeight = rows > 1 ? currentHeight : 0;
            // check if we need to create a spacer
            if (null == spacerPanel && parentPanelHeight < MINIMUM_HEIGHT && parentPanelHeight + component.getPreferredSize().height + currentHeight + 4 < MINIMUM_HEIGHT) {
                spacerPanel = new JPanel();
                spacerPanel.setOpaque(false);
                spacerPanel.setPreferredSize(new Dimension(0, MINIMUM_HEIGHT - borderAndInsetsHeight - currentHeight - component.getPreferredSize().height));
                jc.add(spacerPanel, BorderLayout.SOUTH);
            }
        }
        // Every cell anchors to the top, stretches horizontally and has 2-pixel insets on each
        // side; these insets are the 4 pixels per row counted above.
        final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(side, rows).anchor(GridBagConstraints.PAGE_START).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 2, 2, 2));
        bottomContainerContent.add(component, gbcb.build());
    }

    public final LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    @Override
    public void setReloading(final boolean reloading) {
        final boolean oldValue = this.reloading;
        this.reloading = reloading;
        // Reported under the name Reloadable.Reloading; Swing sends no event when the old and new
        // values are equal.
        firePropertyChange("Reloadable.Reloading", oldValue, reloading);
    }

    @Override
    public boolean isReloading() {
        return reloading;
    }

    @Override
    public boolean allowReload() {
        return true;
    }

    public void setInfo(final String infotext) {
        // Shorthand that shows the text in white with no icon.
        titledPanel.setInfo(null, infotext, Color.WHITE);
    }

    public void setInfo(final Icon icon, final String infotext, final Color textColor) {
        titledPanel.setInfo(icon, infotext, textColor);
    }

    /**
     * Override this function if you would not like to show the title in the alternative way,
     * i.e., you would like to keep using the title property on the taskpanes
     *
     * @return true if the title panel is shown
     */
    protected boolean isTitleEnabled() {
        return true;
    }

    public interface BottomContentProvider {
        Collection<BottomContent> getBottomContents();
    }

    /**
     * Sorts by position ascending. The one-argument constructor uses position 0 and
     * SwingConstants.RIGHT.
     */
    public static final class BottomContent implements Comparable<BottomContent> {
        private final int position, alignment;
        private final Component component;

        public BottomContent(final int position, final int alignment, final Component component) {
            this.position = position;
            this.alignment = alignment;
            this.component = component;
        }

        public BottomContent(final Component component) {
            this(0, SwingConstants.RIGHT, component);
        }

        public Component getComponent() {
            return component;
        }

        public int getPosition() {
            return position;
        }

        public int getAlignment() {
            return alignment;
        }

        @Override
        public int compareTo(final BottomContent o) {
            // A smaller position sorts first; alignment and component are ignored, so equal
            // positions compare as 0.
            return getPosition() - o.getPosition();
        }
    }

    /**
     * Holds the name of the most recently shown panel, the value lookup consumers read as the help
     * ID.
     */
    private static final class HelpPlugin implements HelpFeature {
        private String id = null;
        @Override
        public void setID(final String id) {
            this.id = id;
        }

        @Override
        public String getID() {
            return id;
        }
    }
}

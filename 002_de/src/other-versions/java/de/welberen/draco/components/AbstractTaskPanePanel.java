/*
 * Provides an abstract task-pane panel in a BorderLayout, with a titled header in the north, a
 * content component in the center and a button area in the south. Building is deferred to the
 * first componentShown event. That event registers the panel in its lookup, adds the header and
 * bottom area, calls the initComponent hook and then fires PROPERTY_PANEL_INITIALIZED. The bottom
 * area is a GridBagLayout driven by a shared row counter. Components go into column 0 (left) or
 * column 2 (right), and a stretching filler label in column 1 pushes the two sides apart. While
 * the panel is in a window hierarchy, a global key post-processor opens the help page for
 * getHelpID on F1.
 */
package de.welberen.draco.components;

import de.welberen.draco.common.feature.HelpFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;
import de.welberen.draco.common.ui.layout.GridBagConstraintsBuilder;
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
import javax.swing.UIManager;

import org.jdesktop.swingx.JXPanel;
import org.openide.util.NbBundle;

public abstract class AbstractTaskPanePanel extends JXPanel implements Reloadable, HelpFeature {

    private static final System.Logger LOG = System.getLogger(AbstractTaskPanePanel.class.getName());

    public static final String PROPERTY_PANEL_INITIALIZED = "Panel.Initialized";
    /**
     * Target height in pixels for the bottom button area; short areas are padded up to it with a
     * spacer panel.
     */
    private static final int MINIMUM_HEIGHT = 55;

    private Component contentContainer;
    private JComponent bottomContainerContent;

    private final LookupModifiable lookupModifiable;
    private final ResourceBundle bundle;
    /**
     * Grid row that the next bottom component goes into. The first show moves it from 0 to 1, and
     * clearBottomContent resets it to 1.
     */
    private int rows = 0;
    private JPanel spacerPanel = null;
    
    private boolean reloading = false;
    private TitledPanel titledPanel;
    private final KeyEventPostProcessor helpKeyPostProcessor;
    private String helpID;

    public AbstractTaskPanePanel(String name, String panelTitlekey, LookupModifiable lookupModifiable) {
        super(new BorderLayout());

        // The bundle is looked up for the concrete subclass through getClass(), so keys such as
        // panelTitlekey come from the subclass's own package bundle.
        bundle = new SaveResourceBundle(NbBundle.getBundle(getClass()));
        
        this.lookupModifiable = lookupModifiable;
        setName(name);

        titledPanel = new TitledPanel(bundle.getString(panelTitlekey));

        // F1 opens the manual page of the visible panel
        helpKeyPostProcessor = e -> {
            // isShowing keeps F1 from acting for panels that are registered but not visible.
            // Returning false lets the event continue to other post-processors and normal
            // handling.
            if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F1 && isShowing()) {
                Helper.openManual(getHelpID());
            }
            return false;
        };

        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                // Styling, the lookup registration and the header are set up here rather than in
                // the constructor, so a subclass is fully constructed before any of it runs.
                setBorder(BorderFactory.createEmptyBorder());
                setBackground(UIManager.getColor("TaskPane.panelBackground"));
                getLookupModifiable().replaceLookupItem(AbstractTaskPanePanel.this);
                if (isTitleEnabled()) {
                    titledPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));
                    titledPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                    add(titledPanel, BorderLayout.NORTH);
                }
                // Passing null only creates the empty bottom container and its filler, then
                // advances rows to 1, so content that subclasses add in initComponent starts at
                // row 1.
                addBottomContent(null);
                initComponent();
                // Removing the listener makes this set-up run only on the first show; later shows
                // would otherwise add the header and bottom area again.
                removeComponentListener(this);
                firePropertyChange(PROPERTY_PANEL_INITIALIZED, false, true);
            }
        });
    }
    
    protected void initComponent() {
    }

    @Override
    public String getHelpID() {
        return helpID;
    }

    @Override
    public void setHelpID(String helpID) {
        this.helpID = helpID;
    }


    @Override
    public void addNotify() {
        super.addNotify();
        // Registering here and removing in removeNotify keeps exactly one registration while
        // attached, so repeated attach and detach cycles do not pile up processors in the global
        // focus manager.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(helpKeyPostProcessor);
    }

    @Override
    public void removeNotify() {
        // the F1 post processor is registered again in addNotify
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(helpKeyPostProcessor);
        super.removeNotify();
    }

    protected final ResourceBundle getBundle() {
        return bundle;
    }
    
    protected boolean isTitleEnabled() {
        return true;
    }

    /**
     * Replaces any previous content component in the center. A JComponent also gets a 1-pixel top
     * and left matte border in the nimbusBorder color.
     */
    public void setContentContainer(Component contentContainer) {
        if (this.contentContainer != null) {
            remove(this.contentContainer);
        }
        add(contentContainer, BorderLayout.CENTER);
        this.contentContainer = contentContainer;
        if(contentContainer instanceof JComponent){
            ((JComponent) contentContainer).setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, UIManager.getColor("nimbusBorder")));
        }
    }

    /**
     * Lazily creates a transparent, borderless JXPanel as the content, so subclasses can add to it
     * without calling setContentContainer first.
     */
    public final Component getContentContainer() {
        if (contentContainer == null) {
            contentContainer = new JXPanel();
            ((JXPanel)contentContainer).setOpaque(false);
            ((JXPanel)contentContainer).setBorder(BorderFactory.createEmptyBorder());
            add(contentContainer, BorderLayout.CENTER);
        }
        return contentContainer;
    }
    
    /**
     * Builds the south area only once, as an outer panel holding a GridBagLayout panel. A blank
     * label at column 1, spanning the remaining rows with weightx 1, absorbs the free width.
     */
    private void initBottomContainer() {
        if (null == bottomContainerContent) {
            final JPanel bottomContainer = new JPanel(new BorderLayout());
            bottomContainer.setBackground(UIManager.getColor("buttonPanelBackground"));
            bottomContainer.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));
            add(bottomContainer, BorderLayout.SOUTH);

            bottomContainerContent = new JPanel(new GridBagLayout());
            bottomContainerContent.setOpaque(false);
            bottomContainer.add(bottomContainerContent, BorderLayout.CENTER);
            
            final GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(1, 0);
            gbcb.gridheight(GridBagConstraints.REMAINDER).weightx(1).anchor(GridBagConstraints.PAGE_START).fill(GridBagConstraints.BOTH);
            bottomContainerContent.add(new JLabel(), gbcb.build());
        }
    }
    
    /**
     * Moves later left and right components to the next grid row. addBottomContent does this after
     * each right-side add, so each such call gets its own row.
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
    
    public final void addBottomContent(final Component component) {
        addBottomContentRight(component);
        addBottomContentNext();
    }

    /**
     * Removes the spacer, every bottom component and the outer container itself. The next add
     * rebuilds the area through initBottomContainer, starting again at row 1.
     */
    public void clearBottomContent() {
        rows = 1;
        if (bottomContainerContent != null) {
            JComponent jc = (JComponent) JComponent.class.cast(bottomContainerContent.getParent());
            if (null != spacerPanel) {
                jc.remove(spacerPanel);
                spacerPanel = null;
                jc.validate();
            }
            bottomContainerContent.removeAll();
            bottomContainerContent = null;
            jc.removeAll();
            remove(jc);
            jc = null;
        }
    }

    /**
     * side is the grid column: 0 for left and 2 for right. A null component still forces the
     * container to exist but adds nothing.
     */
    private void addBottomContentSide(final Component component, final int side) {
        initBottomContainer();
        if (null == component) {
            return;
        }
        
        if (bottomContainerContent.getParent() instanceof JComponent) {
            JComponent jc = (JComponent) JComponent.class.cast(bottomContainerContent.getParent());
            // Once real content exists, the outer border gains a top line as well as the left
            // line.
            jc.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, UIManager.getColor("nimbusBorder")));
            if (null != spacerPanel) {
                jc.remove(spacerPanel);
                spacerPanel = null;
                jc.validate();
            }
            
            // Allows 1 pixel for the top border plus 4 pixels per row, matching the 2-pixel top
            // and bottom insets given to each cell below.
            int borderAndInsetsHeight = 1 + rows * 4;
            int parentPanelHeight = jc.getPreferredSize().height;
            int currentHeight = bottomContainerContent.getPreferredSize().height > component.getPreferredSize().height
                    ? bottomContainerContent.getPreferredSize().height : component.getPreferredSize().height;
            // The taller of the existing content and the new component counts only from the second
            // row on. On row 1 it is treated as 0.
            currentHeight = rows > 1 ? currentHeight : 0;

            // pad the bottom area up to the minimum height
            if (null == spacerPanel && parentPanelHeight < MINIMUM_HEIGHT
                    && (parentPanelHeight + component.getPreferredSize().height + currentHeight + 4) < MINIMUM_HEIGHT) {
                spacerPanel = new JPanel();
                spacerPanel.setOpaque(false);
                // Worked example: with rows 1, a 25-pixel component and a 10-pixel outer area, 10
                // + 25 + 0 + 4 = 39 is below 55. The spacer then gets 55 - 5 - 0 - 25 = 25 pixels.
                spacerPanel.setPreferredSize(new Dimension(0, MINIMUM_HEIGHT - borderAndInsetsHeight - currentHeight - component.getPreferredSize().height));
                jc.add(spacerPanel, BorderLayout.SOUTH);
            }
        }

        GridBagConstraintsBuilder gbcb = new GridBagConstraintsBuilder(side, rows).anchor(GridBagConstraints.PAGE_START).fill(GridBagConstraints.HORIZONTAL).insets(new Insets(2, 2, 2, 2));
        bottomContainerContent.add(component, gbcb.build());
    }
    
    public final LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }

    @Override
    public void setReloading(boolean reloading) {
        // The boolean form of firePropertyChange sends no event when the old and new values are
        // equal, so listeners only hear real changes.
        final boolean oldValue = this.reloading;
        this.reloading = reloading;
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

    public void setInfo(String infotext) {
        // The short form shows the text with no icon, in white.
        titledPanel.setInfo(null, infotext, Color.WHITE);
    }
    
    public void setInfo(Icon icon, String infotext, Color textColor) {
        titledPanel.setInfo(icon, infotext, textColor);
    }
    
    public interface BottomContentProvider {
        
        public Collection<BottomContent> getBottomContents();
        
    }
    
    /**
     * Holds a bottom-area component with a position and an alignment value. Ordering compares
     * positions only, in ascending order.
     */
    public static final class BottomContent implements Comparable<BottomContent> {
        
        private final int position;
        private final int alignment;
        private final Component component;

        public BottomContent(int position, int alignment, Component component) {
            this.position = position;
            this.alignment = alignment;
            this.component = component;
        }
        
        public BottomContent(Component component) {
            // Defaults to position 0 and alignment 4.
            this(0, 4, component);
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
        public int compareTo(BottomContent o) {
            return getPosition() - o.getPosition();
        }
        
    }
    
}

package de.welberen.draco.components;

import de.welberen.draco.common.feature.HelpFeature;
import de.welberen.draco.common.feature.Reloadable;
import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.resources.SaveResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.openide.util.NbBundle;

/**
 * <p>
 * Diese Klasse repräsentiert ein Panel der TaskPane mit (internationalisiertem)
 * Titel, Hilfe und Infos.<br>
 * Beim ersten Anzeigen des Panels wird die Methode <code>initComponent</code>
 * aufgerufen, bei welcher alle UI-Elemente erzeugt und angeordnet werden
 * sollen. Alle Services in Form von <code>Cookies</code> sollten in der Lookup
 * abgelegt werden. Diese erhält man mittels <code>getLookupModifiable()</code>. Komponente werden in
 * den Contentbereich der TaskPane-Gruppe mit <code>setContentContainer</code>
 * eingefügt. Zusätlich kann mit Hilfe von <code>addBottomContent</code> eine
 * Reihe von Komponenten hinzugefügt werden, die jeweils unterhalb der
 * Contentkomponente angeordnet werden, wobei die Links- bzw. Rechtsbündigkeit
 * mittels <code>addBottomContentLeft</code> bzw. <code>addBottomContentRight</code>
 * bei Komponenten gewählt werden kann, die Positionierung von Komponenten
 * untereinander erfolgt durch den ersten Aufruf bzw. nach einem
 * <code>addBottomContentNext</code>.
 * </p>
 */
public abstract class AbstractTaskPanePanel extends org.jdesktop.swingx.JXPanel implements Reloadable {
    
    public static final String PROPERTY_PANEL_INITIALIZED = "Panel.Initialized";

    private static final int MINIMUM_HEIGHT = 55;
    
    // ein gemeinsamer Hilfe-Provider für alle Panels
    private static final HelpFeature helpFeature = new HelpPlugin();

    private int rows = 0;
    private JPanel spacerPanel = null;

    private Component contentContainer;
    private JComponent bottomContainerContent;
    
    private final LookupModifiable lookupModifiable;
    
    private final ResourceBundle bundle;
    private TitledPanel titledPanel;
    
    private boolean reloading = false;
    
    /**
     * Erzeugt <code>this</code> mit einem Titel aus dem ResourceBundle der
     * Klasse.
     * 
     * @param panelTitlekey
     *            Schlüssel für den String im ResourceBundle für den Titel des
     *            Panels
     */
    public AbstractTaskPanePanel(String name, String panelTitlekey, LookupModifiable lookupModifiable) {
        // The content container goes in CENTER, the title in NORTH and the bottom area in SOUTH of
        // this BorderLayout.
        super(new BorderLayout());

        // The bundle is looked up by the runtime class, so a subclass reads titles from its own
        // package's bundle, not this one.
        bundle = new SaveResourceBundle(NbBundle.getBundle(getClass()));
        this.lookupModifiable = lookupModifiable;
        
        setName(name);
        
        // This listener stays registered. Every showing points the one shared help feature at this
        // panel's name, so the help ID follows whichever panel was shown last.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                helpFeature.setID(e.getComponent().getName());
                
                // immer rauf damit und zwar egal ob bereits einmal ausgewählt oder nicht
                getLookupModifiable().replaceLookupItem(helpFeature);
                getLookupModifiable().replaceLookupItem(AbstractTaskPanePanel.this);
            }
        });
        
        titledPanel = new TitledPanel(bundle.getString(panelTitlekey));
        
        
        // One-time setup on the first showing; it removes itself at the end. The title and the
        // bottom area are added before initComponent runs, so the subclass adds bottom content
        // into an existing container.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                setBorder(BorderFactory.createEmptyBorder());
                setBackground(UIManager.getColor("TaskPane.panelBackground"));
                
                // Titel links mit Linie abtrennen
                titledPanel.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));
                
                titledPanel.putClientProperty("ComponentUtility.Ignore", Boolean.TRUE);
                add(titledPanel, BorderLayout.NORTH);
                // With null this only creates the bottom container and advances rows from 0 to 1,
                // so subclass rows start at 1.
                addBottomContent(null);
                
                initComponent();
            
                // nur beim ersten Anzeigen initialisieren
                removeComponentListener(this);
                // Fired after initComponent, so listeners see the finished content.
                firePropertyChange(PROPERTY_PANEL_INITIALIZED, false, true);
            }
        });
    }

    /**
     * Initialisiert die Komponente. Methode kann durch abgeleitete Klasse
     * überschrieben werden.
     */
    protected void initComponent() {
        // EMPTY
    }

    /**
     * Liefert das ResourceBundle dieser Komponente.
     * 
     * @return ResourceBundle
     */
    protected final ResourceBundle getBundle() {
        return bundle;
    }


    /**
     * Setzt die zentrale Komponente. Eine zuvor gesetzte Komponente wird
     * dabei entfernt.
     * 
     * @param contentContainer
     *            Komponente
     */
    public void setContentContainer(final Component contentContainer) {
        if (this.contentContainer != null) {
            remove(this.contentContainer);
        }

        add(contentContainer, BorderLayout.CENTER);

        this.contentContainer = contentContainer;
        
        if (contentContainer instanceof JComponent) {
            final JComponent jc = (JComponent) contentContainer;
            
            // oben und links Border setzen
            jc.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, UIManager.getColor("nimbusBorder")));
        }
    }

    /**
     * Lazily creates a transparent, borderless placeholder, so this never returns null. A later
     * setContentContainer removes and replaces it.
     */
    public final Component getContentContainer() {
        if (contentContainer == null) {
            contentContainer = new org.jdesktop.swingx.JXPanel();
            ((org.jdesktop.swingx.JXPanel)contentContainer).setOpaque(false);
            ((org.jdesktop.swingx.JXPanel)contentContainer).setBorder(BorderFactory.createEmptyBorder());
            add(contentContainer, BorderLayout.CENTER);
        }
        
        return contentContainer;
    }

    /**
     * Methode stellt sicher, dass der Container erzeugt wurde. 
     */
    private void initBottomContainer() {
        if (null == bottomContainerContent) {
            // The GridBag grid is wrapped in a BorderLayout panel so that a height spacer can sit
            // in its SOUTH slot below the grid.
            JPanel bottomContainer = new JPanel(new BorderLayout());
            bottomContainer.setOpaque(false);
            
            bottomContainer.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, UIManager.getColor("nimbusBorder")));
            
            add(bottomContainer, BorderLayout.SOUTH);
            bottomContainerContent = new JPanel(new GridBagLayout());
            bottomContainerContent.setOpaque(false);
            bottomContainer.add(bottomContainerContent, BorderLayout.CENTER);

            // Invisible filler in column 1 with weightx 1 and gridheight 0, which is REMAINDER. It
            // takes all spare width, pushing column 0 left and column 2 right on every row.
            bottomContainerContent.add(new JLabel(), new GridBagConstraints(1, 0, 1, 0, 1d, 0d, GridBagConstraints.PAGE_START, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
    }
        
    /**
     * F\u00FCgt den nachfolgenden Komponenten neben dem Content hinzu, der
     * n\u00E4chste Aufruf von einer der addBottomContent-Methoden wird in der
     * n\u00E4chsten Zeile positioniert.
     */
    protected final void addBottomContentNext() {
        rows++;
    }

    /**
     * F\u00FCgt den nachfolgenden Komponenten neben dem Content hinzu, die
     * Komponente wird linksb\u00FCndig ausgerichtet.
     * 
     * @param component
     *            hinzuzuf\u00FCgende Komponente
     */
    protected final void addBottomContentLeft(final Component component) {
        // Column 0 holds left-aligned components.
        addBottomContentSide(component, 0);
    }

    /**
     * F\u00FCgt den nachfolgenden Komponenten neben dem Content hinzu, die
     * Komponente wird rechtsb\u00FCndig ausgerichtet.
     * 
     * @param component
     *            hinzuzuf\u00FCgende Komponente
     */
    protected final void addBottomContentRight(final Component component) {
        // Column 2 holds right-aligned components.
        addBottomContentSide(component, 2);
    }

    /**
     * F\u00FCgt den nachfolgenden Komponenten neben dem Content hinzu, die
     * Komponente wird rechtsb\u00FCndig ausgerichtet, der n\u00E4chste Aufruf
     * einer der addBottomContentSide-Methoden wird auf die n\u00E4chste Zeile
     * hinzugef\u00FCgtten. Kann auch mehrmals nacheinander aufgerufen werden,
     * um einen "Platzhalter" oder eine Leerzeile zu er\u00F6ffnen.
     * 
     * @param component
     *            hinzuzuf\u00FCgende Komponente
     */
    protected final void addBottomContent(final Component component) {
        // With a null component only the row advances, which leaves an empty row.
        addBottomContentRight(component);
        addBottomContentNext();
    }

    public void clearBottomContent() {
        // Reset to 1, not 0, to match the state after first-show setup. Row 0 is left to the
        // filler label when the container is recreated.
        rows = 1;

        if (bottomContainerContent != null) {
            // The parent is the BorderLayout wrapper. The wrapper is discarded with the grid, and
            // the next add builds both again.
            JComponent jc = (JComponent) bottomContainerContent.getParent();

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
     * side is the GridBag column: 0 for left, 2 for right.
     */
    private void addBottomContentSide(final Component component, final int side) {
        // The container is created even for a null component, so addBottomContent(null) still sets
        // up the area.
        initBottomContainer();

        if (null == component) {
            return;
        }

        
        if (bottomContainerContent.getParent() instanceof JComponent) {
            final JComponent jc = (JComponent) bottomContainerContent.getParent();
            
            // oben und links Border setzen
            jc.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 0, UIManager.getColor("nimbusBorder")));
            
            // The old spacer is removed before measuring, so its height is not counted in
            // parentPanelHeight.
            if (null != spacerPanel) {
                jc.remove(spacerPanel);
                spacerPanel = null;
                jc.validate();
            }
            // 1 px top border plus 4 px of insets (2 top, 2 bottom) per row. With rows = 2 this is
            // 9.
            int borderAndInsetsHeight = 1 + rows * 4;
            int parentPanelHeight = jc.getPreferredSize().height;
            // The larger of the grid's and the new component's preferred height.
            int currentHeight = bottomContainerContent.getPreferredSize().height > component.getPreferredSize().height ? bottomContainerContent.getPreferredSize().height
                    : component.getPreferredSize().height;

            // On the first content row the grid height is ignored.
            currentHeight = rows > 1 ? currentHeight : 0;

            // bleibt der untere Bereich auch mit der neuen Komponente unter
            // der Mindesthöhe, wird ein Spacer zum Auffüllen eingefügt
            if (null == spacerPanel && parentPanelHeight < MINIMUM_HEIGHT && parentPanelHeight + component.getPreferredSize().height + currentHeight + 4 < MINIMUM_HEIGHT) {
                spacerPanel = new JPanel();
                spacerPanel.setPreferredSize(new Dimension(0, MINIMUM_HEIGHT - borderAndInsetsHeight - currentHeight - component.getPreferredSize().height));
                
                jc.add(spacerPanel, BorderLayout.SOUTH);
            }
        }

        // No weight, so only the filler column grows. Each cell has 2 px of space on all sides.
        bottomContainerContent.add(component, new GridBagConstraints(side, rows, 1, 1, 0d, 0d, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    }

    /**
     * Liefert ein Modifizierbares Lookup. Hier koennen Objekte abgelegt werden
     * die spaeter von der uebergeordneten RCP-Applikation gesehen werden und man
     * arbeiten kann.
     * 
     * @return ModifiableLookup
     */
    public final LookupModifiable getLookupModifiable() {
        return lookupModifiable;
    }
    
    @Override
    public void setReloading(boolean reloading) {
        boolean oldValue = this.reloading;
        this.reloading = reloading;
        // Component.firePropertyChange skips equal booleans, so only real changes are reported.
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
    
    /**
     * Sets a information string to be bold displayed in the title bar.
     * 
     * @param infotext Information text to write into the title bar.
     */
    public void setInfo(String infotext) {
        titledPanel.setInfo(null, infotext, Color.BLACK);
    }

    /**
     * Sets a information string to be bold displayed in the title bar.
     * 
     * @param icon Icon to display in left corner of title bar.
     * @param infotext Information text to write into the title bar.
     * @param textColor Color to write information text in.
     */
    public void setInfo(Icon icon, String infotext, Color textColor) {
        titledPanel.setInfo(icon, infotext, textColor);
    }
    
    /**
     * <p>
     * Diese Klasse erzeugt ein {@link HelpFeature}.
     * </p>
     * <p>
     * Die ID wird beim Anzeigen eines Panels auf dessen Namen gesetzt.
     * </p>
     */
    private final static class HelpPlugin implements HelpFeature {

        /**
         * One instance is shared by all panels. It holds the name of the panel last shown, or null
         * before any panel has been shown.
         */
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
    
    public interface BottomContentProvider {
        
        Collection<BottomContent> getBottomContents();
    }
    
    /**
     * Komponente für den unteren Bereich mit Position und Alignment; sortiert
     * wird nach der Position.
     */
    public final static class BottomContent implements Comparable<BottomContent> {
        private final int position;
        private final int alignment;
        private final Component component;

        public BottomContent(int position, int alignment, Component component) {
            this.position = position;
            this.alignment = alignment;
            this.component = component;
        }
        
        public BottomContent(Component component) {
            // Position 0 and alignment 4.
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
            // Equal positions compare as 0, so their relative order depends on the sort used.
            return this.getPosition() - o.getPosition();
        }
    }
    
}

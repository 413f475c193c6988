/*
 * Draws a grid of 24-pixel cells with a docking area to its right, where the user places, moves
 * and resizes numbered screen rectangles and each placement is written into the MscScreenData
 * desktop the screen is bound to. setType, setArrangement and setAvailablePanelVisible go through
 * update(), which rebuilds the screens list from sixteen pre-built Screen objects and sets the
 * grid extent; updateData() then binds the data array to those screens and lays them out.
 * MovingAdapter snaps a released screen to the grid, undoes the drop on overlap, and posts the
 * row, column and size to a request processor. Indexed model events refresh the matching screen on
 * the event dispatch thread.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.Label;
import de.welberen.draco.tera.common.hidswitch.DeviceType;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants.ControlGroup.Arrangement;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData.Desktop;
import de.welberen.draco.tera.datamodel.switchmodel.TeraSwitchDataModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthGraphicsUtils;
import javax.swing.plaf.synth.SynthLabelUI;

/**
 * The panel to configure a multi master control.
 */
public class ConfigurationPanel extends JPanel {
	/**
	 * Caps the primary screens at 8, which sets the size of each initial list; times screenSize it
	 * gives the 192-pixel grid edge that the docking offset and isDockingMode use.
	 */
	private static final int MAX_SCREENS = 8;

    /**
     * Docked screens start 30 pixels below the panel top, which puts them inside the white box
     * drawn at y 20.
     */
    private static final int V_GAP = 30;
    
    /** The max width. */
    private int maxWidth;
    
    /** The max height. */
    private int maxHeight;
    
    /** The type. */
    private DeviceType type;
    
    /** The arrangement. */
    private Arrangement arrangement = Arrangement.HORIZONTAL;
    
    /** The initial screen list. */
    private final List<Screen> initialPrimaryScreenList = new ArrayList<>();
    /**
     * Secondary screens (subId 1) reuse ids 0 to 7 and are labelled "1.2" to "8.2"; in MSC20 they
     * show the second desktop of a dual-head entry.
     */
    private final List<Screen> initialSecondaryScreenList = new ArrayList<>();

	/** The entities which will placed at this panel. */
	private final List<Screen> screens = new CopyOnWriteArrayList<>();

	/** The data entities. */
	private MscScreenData[] mscScreenDatas;
    
    /** The ma. */
    private final MovingAdapter ma = new MovingAdapter();
    
    /** The selected screen. */
    private Screen selectedScreen;
    
    /** The lbl style reference. */
    private final Label lblStyleReference = new Label();
    
    /** The available screen width. */
    private final int availableScreenWidth;
    
    /** The available screen height. */
    private final int availableScreenHeight;
    
    /** The screen size. */
    private final int screenSize;
    
    /** The start dock x. */
    private final int startDockX;

    /** The available panel visible. */
    private boolean availablePanelVisible = true;

    /**
     * Kept so that removeNotify can unregister the exact instance that the constructor added.
     */
    private PropertyChangeListener screenUpdateListener;
	/**
	 * Looked up once in the constructor and set to null in removeNotify, so null means no listener
	 * is registered.
	 */
	private TeraSwitchDataModel model;

	/**
	 * Gives access to the model and to the request processor that receives every desktop write in
	 * this class.
	 */
	private final LookupModifiable lm;

	/**
	 * Instantiates a new configuration panel.
	 */
	public ConfigurationPanel(final LookupModifiable lm) {
        this.lm = lm;

        model = lm.getLookup().lookup(TeraSwitchDataModel.class);
        if (model != null) {
        	// One listener covers nine MscScreenData properties; when the lookup has no model, the
        	// panel never refreshes from model changes.
        	this.model.addPropertyChangeListener(Arrays.asList(
        			"ControlGroupData.MscScreenData.Row",
        			"ControlGroupData.MscScreenData.Col",
        			"ControlGroupData.MscScreenData.Width",
        			"ControlGroupData.MscScreenData.Height",
        			"ControlGroupData.MscScreenData.Dualhead",
        			"ControlGroupData.MscScreenData.Control",
        			"ControlGroupData.MscScreenData.Enabled",
        			"ControlGroupData.MscScreenData.Owner",
        			"ControlGroupData.MscScreenData.Frame"),
        			screenUpdateListener = new PropertyChangeListener() {
        				@Override
        				public void propertyChange(PropertyChangeEvent evt) {

        					// Only indexed events are handled, and the index is used directly as a
        					// position in screens. This matches model entries to the order
        					// update() builds: primary screens first.
        					if (evt instanceof IndexedPropertyChangeEvent) {
        						int index = ((IndexedPropertyChangeEvent) evt).getIndex();

        						// The Screen is fetched on the notifying thread; screens is a
        						// CopyOnWriteArrayList, so this read may overlap with update()
        						// refilling the list on the event thread.
        						final Screen screen = screens.get(index);

        						// Swing state must change on the event dispatch thread, so the
        						// update runs inline when already there and is queued otherwise.
        						// The queued task still works on the Screen captured above, even
        						// if the list changes in the meantime.
        						if (SwingUtilities.isEventDispatchThread()) {
        							screen.update();
        							repaint();
        						} else {
        							SwingUtilities.invokeLater(new Runnable() {

        								@Override
        								public void run() {

        									screen.update();
        									repaint();
        								}
        							});
        						}
        					}
        				}
        			});


        }

        // Cell size in pixels; grid, docking and snapping values are all built from this 24, with
        // 12 as the rounding cut-off in mouseReleased.
        screenSize = 24;
        // Size of the white available-screens box at (212, 20); every slot computed by
        // calculateDockingPosition lies inside it.
        availableScreenWidth = 300;
        availableScreenHeight = 80;
        // Gap between the grid's 192-pixel edge and the first docking column, so docked x values
        // start at 222.
        startDockX = 30;


        setFont(getFont().deriveFont(11f));
        // The 16 objects are built once; update() only chooses which of them go into screens, so a
        // Screen keeps its identity across type and arrangement changes.
        for (int i = 0; i < MAX_SCREENS; i++) {
            initialPrimaryScreenList.add(new Screen(i, 0, String.valueOf(i + 1)));
            initialSecondaryScreenList.add(new Screen(i, 1, String.valueOf(i + 1) + ".2"));
        }

        // A single adapter serves both listener roles because press, drag, move and release share
        // the last pointer position and the resize state.
        addMouseMotionListener(ma);
        addMouseListener(ma);

        setOpaque(true);
    }

	@Override
	public void removeNotify() {

		// The listener is added only in the constructor, so once it is removed here the panel
		// stops following model changes, even if it is added to a container again.
		if (model != null) {
			if (screenUpdateListener != null) {
				this.model.removePropertyChangeListener(screenUpdateListener);
			}

			model = null;
		}

		// unlink all ui-model-bindings
		for (Screen screen : screens) {
			// Drops each binding before the list is emptied, because the same Screen objects stay
			// in the initial lists.
			screen.setData(null);
		}

		// After this the panel shows no screens until update() runs again through setType,
		// setArrangement or setAvailablePanelVisible.
		screens.clear();
		mscScreenDatas = null;

		super.removeNotify();
	}

	/**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(final DeviceType type) {
        this.type = type;
        // Always rebuilds, and therefore always clears the selection, even when the same type is
        // set again.
        update();
    }

    /**
     * Gets the arrangement.
     *
     * @return the arrangement
     */
    public Arrangement getArrangement() {
        return arrangement;
    }

    /**
     * Sets the arrangement.
     *
     * @param a the new arrangement
     */
    public void setArrangement(final Arrangement a) {
        final Arrangement oldValue = this.arrangement;
        this.arrangement = a;
        // Setting the arrangement it already has changes nothing, so the current layout and
        // selection survive.
        if (oldValue != a) {
            update();
        }
    }

    /**
     * Sets the data.
     *
     * @param screenData the screen data entities
     */
    public void setData(final MscScreenData[] screenData) {

    	// Binds to whatever update() last put into screens and does not rebuild the list, so a
    	// type must already be set or the indexed loop in updateData finds no screens.
    	this.mscScreenDatas = screenData;
    	updateData();
    }

    /**
     * Updated the data for the configuration panel.
     */
    private void updateData() {

    	// update screens with new data - regardless of old or new data
    	for (Screen screen : screens) {
            // Every screen is reset before any rebinding, whether or not new data follows.
            screen.reset();
        }

    	// has new data been set?
        if (mscScreenDatas == null || mscScreenDatas.length == 0) {
        	initScreenPosition();
        	return;
        }

        // Primary screens fill positions 0 to n-1 of screens, where n is 4 for the 4-screen type
        // and 8 otherwise. The data array needs at least n entries, and entry i drives primary
        // screen i.
        for (int i = 0; i < (type == DeviceType.USWITCH10_4 ? 4 : 8); i++) {
            final MscScreenData mscScreenData = mscScreenDatas[i];
            final Screen indexedScreen = screens.get(i);
            updateScreenData(indexedScreen, mscScreenData);

            if (arrangement == Arrangement.MSC20) {
                if (mscScreenData.isDualhead()) {
                	// The secondary screen for entry i sits n positions later; for the 8-screen
                	// type, entry 2 maps to position 10, the screen labelled 3.2. It binds the
                	// same MscScreenData, and its subId of 1 later selects the second desktop.
                	final Screen dualScreen = screens.get(i + (type == DeviceType.USWITCH10_4 ? 4 : 8));
                	updateScreenData(dualScreen, mscScreenData);
                } else {
                    // without dual head the second desktop is cleared
                	TeraRequestProcessor.getDefault(lm).post(new Runnable() {

                		@Override
                		public void run() {

                			// The extender data is checked when the task runs, not when it is
                			// posted.
                			if (mscScreenData != null && mscScreenData.getExtenderData() != null) {
                				Threshold oldThreshold = mscScreenData.getThreshold();
                				mscScreenData.setThreshold(MscScreenData.THRESHOLD_UI_LOCAL_CHANGES);
                				mscScreenData.getExtenderData().getMscDesktop2().setHeight(0);
                				mscScreenData.getExtenderData().getMscDesktop2().setXMin(0);
                				mscScreenData.getExtenderData().getMscDesktop2().setYMin(0);
                				mscScreenData.getExtenderData().getMscDesktop2().setXMax(0);
                				mscScreenData.setThreshold(oldThreshold);
                			}
                		}
                	});


                }
            }
        }
    }

	/**
	 * Updates the screen with new data
	 * 
	 * @param screen new Screen-object
	 * @param screenData new/old ScreenData-Object
	 */
    private void updateScreenData(Screen screen, MscScreenData screenData) {
    	// Label example: in MSC20 with dual head, primary id 2 shows "3.1" and its secondary shows
    	// "3.2"; in every other case the label is just "3".
    	screen.setText(arrangement == Arrangement.MSC20 && screenData.isDualhead()
    			? String.format("%d.%d", screen.getId() + 1, screen.getSubId() + 1)
    			: String.format("%d", screen.getId() + 1));

		screen.setData(screenData);

		// With a display set, HORIZONTAL and BLOCK make the screen non-draggable, while FREE and
		// MSC20 dock it only if it is not assigned. initScreenPosition then lays out the whole
		// list again, not just this screen.
		if (screenData.getDisplay() != null) {
			// move screen in docking position
			if (arrangement == Arrangement.HORIZONTAL || arrangement == Arrangement.BLOCK) {
				screen.setDragable(false);
			} else {
				if (!screen.isAssigned()) {
					calculateDockingPosition(screen);
				}
			}
			initScreenPosition();
		} else {
			// Without a display, the screen always goes to its docking slot.
			calculateDockingPosition(screen);
		}
		

    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Painting and hit testing read Screen.isEnabled, so the panel's state has to be copied
        // onto each screen.
        for (Screen screen : screens) {
            screen.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * Set if the available panel should be visible.
     *
     * @param visible true, if the available panel should be visible
     */
    public void setAvailablePanelVisible(boolean visible) {
        this.availablePanelVisible = visible;
        // This only changes how the docking area is painted, yet it still runs the full update(),
        // which clears the selection and rebinds the data.
        update();
    }

    /**
     * Updates the configuration panel.
     */
    private void update() {
        boolean valid = true;
        // Cleared on every rebuild, so a drag still in progress has no target afterwards.
        selectedScreen = null;
        for (Screen screen : screens) {
            screen.setSelected(false);
        }
        
        if(mscScreenDatas!=null){
            // Every desktop of every entry gets initWithData before rebinding, including desktops
            // that no screen shows.
            for(MscScreenData data : mscScreenDatas){
                for(Desktop desk : data.getDesktops()){
                    desk.initWithData();
                }
            }
        }
        
        screens.clear();

        // Grid extent in pixels: for example, HORIZONTAL with the 4-screen type is 96 x 24, BLOCK
        // with the 8-screen type is 96 x 48 (two 2 x 2 blocks), and FREE and MSC20 are always 192
        // x 192. Any other arrangement yields a 0 x 0 grid and no screens.
        switch (arrangement) {
            case HORIZONTAL:
                maxWidth = type == DeviceType.USWITCH10_4 ? screenSize * 4 : screenSize * 8;
                maxHeight = screenSize;
                break;
            case BLOCK:
                maxWidth = type == DeviceType.USWITCH10_4 ? screenSize * 2 : screenSize * 4;
                maxHeight = screenSize * 2;
                break;
            case FREE:
                maxWidth = screenSize * 8;
                maxHeight = screenSize * 8;
                break;
                
            case MSC20:
                maxWidth = screenSize * 8;
                maxHeight = screenSize * 8;
                break;
                
            default:
                maxWidth = 0;
                maxHeight = 0;
                valid = false;
                break;
        }

        if (valid) {
            // Order is primary screens, then secondary screens; the listener's index and the i + n
            // lookup in updateData both depend on it. A type other than these two leaves the list
            // empty.
            if (type == DeviceType.USWITCH10_4) {
                screens.add(initialPrimaryScreenList.get(0));
                screens.add(initialPrimaryScreenList.get(1));
                screens.add(initialPrimaryScreenList.get(2));
                screens.add(initialPrimaryScreenList.get(3));
                screens.add(initialSecondaryScreenList.get(0));
                screens.add(initialSecondaryScreenList.get(1));
                screens.add(initialSecondaryScreenList.get(2));
                screens.add(initialSecondaryScreenList.get(3));
            } else if (type == DeviceType.USWITCH10_8) {
                screens.addAll(initialPrimaryScreenList);
                screens.addAll(initialSecondaryScreenList);
            }
        }
        
        updateData();

        repaint();
    }

    /**
     * Inits the screen position.
     */
    private void initScreenPosition() {
        switch (arrangement) {
            case HORIZONTAL:
                // The column comes from the id alone, so a primary and a secondary screen with the
                // same id share a cell; id 3, for example, lands at x 72.
                for (Screen screen : screens) {
                    if (screen.isAssigned() || screen.isEnabled()) {
                        screen.setX(screen.getId() * screenSize);
                        screen.setY(0);
                        screen.setWidth(screenSize);
                        screen.setHeight(screenSize);
                    } else {
                        calculateDockingPosition(screen);
                    }
                }
                break;
            case BLOCK:

                for (Screen screen : screens) {
                    if (screen.isAssigned() || screen.isEnabled()) {
                        int x;
                        int y;
                        // With the 4-screen type, screens holds 8 entries, so screens.size() / 4
                        // is 2: ids 0 and 1 fill the top row at x 0 and 24, and ids 2 and 3 fill
                        // the row at y 24.
                        if (type == DeviceType.USWITCH10_4) {
                            // type 4 create two blocks on x=0 and x=1
                            x = (screen.getId() % (screens.size() / 4)) * screenSize;
                            screen.setX(x);

                            // the id indicates the row
                            y = screen.getId() < (screens.size() / 4) ? 0 : screenSize;
                            screen.setY(y);
                        } else if (type == DeviceType.USWITCH10_8) {
                            // the upper ids are placed in the second block
                            int next_block_starts_x = screen.getId() >= screens.size() / 4 ? screenSize * (screens.size() / 8) : 0;
                            // With 16 screens, size / 4 is 4 and size / 8 is 2. Ids 0 to 3 form
                            // the left 2 x 2 block and ids 4 to 7 the right block starting at x
                            // 48; for example, id 5 lands at (72, 0) and id 6 at (48, 24).
                            x = next_block_starts_x + (screen.getId() % (screens.size() / 8)) * screenSize;
                            screen.setX(x);

                            // the id indicates the row within the block
                            y = (screen.getId() < 2 || screen.getId() > 3) && screen.getId() < 6 ? 0 : screenSize;
                            screen.setY(y);
                        }
                        screen.setWidth(screenSize);
                        screen.setHeight(screenSize);
                    } else {
                        calculateDockingPosition(screen);
                    }
                }
                break;
            // FREE and MSC20 leave assigned screens where they are and return only unassigned ones
            // to the dock.
            default:
                for (Screen screen : screens) {
                    if (!screen.isAssigned()) {
                        calculateDockingPosition(screen);
                    }
                }
       }
       repaint();
    }

    /**
     * Calculates the docking position.
     *
     * @param screen the screen
     */
    public void calculateDockingPosition(final Screen screen) {
        // Ids pair into columns 34 pixels apart (one cell plus a 10-pixel gap), even ids on the
        // top row and odd ids 34 pixels lower, and secondary screens continue after the four
        // primary columns. Example: primary id 3 is in column 1 at (256, 64); secondary id 3 gives
        // (3 + 8) / 2 = 5, so it sits at (392, 64).
        int x = ((screen.getId() + (screen.getSubId() == 1 ? 8 : 0)) / 2) * (screenSize + 10);

        int y = (screen.getId() % 2 != 0 ? screenSize + 10 : 0);
        
        screen.setRect((screenSize * MAX_SCREENS) + startDockX + x, V_GAP + y, screenSize, screenSize);
    }

    /**
     * Checks if is docking mode.
     *
     * @param screen the screen
     * @return true, if is docking mode
     */
    private boolean isDockingMode(final Screen screen) {
        // Uses the fixed eight-cell edge, not maxWidth, so a screen past x 192 counts as docked
        // whatever the arrangement.
        return screen.getX() > screenSize * MAX_SCREENS;
    }

    /**
     * Gets the screens.
     * @return the screens
     */
    public Collection<Screen> getScreens() {
        // Returns the live list that update() clears and refills; because it is a
        // CopyOnWriteArrayList, an iteration sees a snapshot.
        return screens;
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        final Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2d.setColor(Color.WHITE);
        // The white fill always covers the full 8 x 8 area, while the dashed lines below cover
        // only maxWidth by maxHeight.
        g2d.fillRect(0, 0, screenSize * 8, screenSize * 8);
        g2d.setColor(Color.lightGray);
        final Stroke dashed = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0f, new float[]{5f}, 0f);
        g2d.setStroke(dashed);
        int y;
        int x;
        // Lines are drawn at each multiple of 24 up to and including the extent, so a grid 96
        // pixels wide gets five vertical lines.
        for (x = 0; x <= maxWidth; x += screenSize) {
            g2d.drawLine(x, 0, x, maxHeight);

        }
        for (y = 0; y <= maxHeight; y += screenSize) {
            g2d.drawLine(0, y, maxWidth, y);
        }

        // GUI Desktop grid  
        if(getArrangement() != Arrangement.FREE && getArrangement() != Arrangement.MSC20){
	        int v = 0;
	        if (type == DeviceType.USWITCH10_8 && getArrangement() == Arrangement.BLOCK) {
	            
	            for (y = 0; y < maxHeight; y += screenSize) {
	                for (x = 0; x < maxWidth; x += screenSize) {
	                    v++;
	
	                    // offset for 8:4 block mode
	                    int offset= (y==0) ? ((x / screenSize) >= 2 ? 2 : 0) : ((x / screenSize) < 2 ? -2 : 0);
	                    
	                    // The offset makes the labels match the block layout: v runs 1 to 8 row by
	                    // row, the right half of the top row shifts by +2 and the left half of the
	                    // bottom row by -2, giving 1 2 5 6 over 3 4 7 8.
	                    drawGridText(g2d, String.valueOf(v + offset), x, y);
	                }
	            }
	        } else {
	            // Cells are numbered row by row from 1, which equals id + 1 for HORIZONTAL and
	            // gives 1 2 over 3 4 for the 4-screen BLOCK layout.
	            for (y = 0; y < maxHeight; y += screenSize) {
	                for (x = 0; x < maxWidth; x += screenSize) {
	                    v++;
	                    drawGridText(g2d, String.valueOf(v), x, y);
	                }
	            }
	        }
        }

        // The docking area starts 20 pixels right of the grid, at x 212; the title sits above the
        // white box, and the move and remove hints start at y 100 and y 140.
        if (availablePanelVisible) {
            int dockingStartX = screenSize * 8 + 20;
            g2d.setColor(UIManager.getColor("background"));
            g2d.fillRect(dockingStartX, 0, getWidth() - dockingStartX, getHeight());
            g2d.setColor(getForeground());
            g2d.setColor(Color.WHITE);
            g2d.fillRect(dockingStartX, 20, availableScreenWidth, availableScreenHeight);
            g2d.setColor(getForeground());

            // draw the available screen text
            Graphics2D g2dNew = (Graphics2D) g2d.create();
            g2dNew.setFont(lblStyleReference.getFont());
            SynthGraphicsUtils s = new SynthGraphicsUtils();
            // Text is drawn through the Synth context of an off-screen Label so it uses the look
            // and feel's label style; the cast needs that label's UI to be a SynthLabelUI.
            SynthContext sc = ((SynthLabelUI) lblStyleReference.getUI()).getContext(lblStyleReference);
            s.paintText(sc, g2dNew, Bundle.ConfigurationPanel_available_screens(), dockingStartX, 0, -1);
            g2dNew.dispose();

            // draw the move text
            g2d.setColor(Color.GRAY);
            drawString(g2d, Bundle.ConfigurationPanel_move(), dockingStartX, availableScreenHeight + 20);

            // draw the remove text
            drawString(g2d, Bundle.ConfigurationPanel_remove(), dockingStartX, availableScreenHeight + 60);
        }
        g2d.dispose();

        // Screens are painted with the original Graphics after g2d is disposed, and screens that
        // are neither assigned nor enabled are skipped.
        for (Screen s : screens) {
			if (s.isAssigned() || s.isEnabled()) {
				s.paint(g, arrangement);
			}
		}

        // If user mover or resize entity then entity is always in the front
        if (selectedScreen != null) {
            selectedScreen.paint(g, arrangement);
        }
    }

    /**
     * Draws the grid text.
     *
     * @param g the g
     * @param text the text
     * @param x the x
     * @param y the y
     */
    private void drawGridText(Graphics2D g, String text, int x, int y) {
        // Centring example: for text 8 pixels wide, xPos is x + 12 - 4 = x + 8; both halves use
        // integer division before widening to double.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setFont(g2d.getFont().deriveFont(14f));
        int w = g2d.getFontMetrics().stringWidth(text);
        int h = g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent();
        double xPos = x + screenSize / 2 - w / 2;
        double yPos = y + g2d.getFontMetrics().getAscent() + (screenSize - h) / 2;
        g2d.drawString(text, (float) xPos, (float) yPos);
        g2d.dispose();
    }

    /**
     * Support for ui-string with "<br>"
     *
     * @param g2d the graphics
     * @param text the text
     * @param x the x
     * @param y the y
     */
    private void drawString(Graphics2D g2d, String text, int x, int y) {
        // Each part split at "<br>" moves one font height down before it is painted, so the first
        // line is already one line below y; with a height of 15, two lines at y 100 go to 115 and
        // 130.
        int y2 = y;
        for (String string : text.split("<br>")) {
            SynthGraphicsUtils s = new SynthGraphicsUtils();
            SynthContext sc = ((SynthLabelUI) lblStyleReference.getUI()).getContext(lblStyleReference);
            y2 += g2d.getFontMetrics().getHeight();
            s.paintText(sc, g2d, string, x, y2, -1);
        }
    }

    /**
     * The listener interface and action receiver for moving .
     */
    private class MovingAdapter extends MouseAdapter {

        /** The x position of the mouse. */
        private int x;

        /** The y position of the mouse. */
        private int y;

        /** The resize mode. */
        private boolean resizeMode = false;

        /** The resize mode for the selected screen is available. */
        private boolean resizeModeAvailable = false;

        /** The type of resizing. */
        private int resizeType = 0;

        /** The backup rectangle of the selected screen for an undo. */
        private Rectangle2D.Double backupRect;

        /* (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseMoved(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseMoved(final MouseEvent e) {
            // A disabled panel leaves the cursor as it was.
            if (!isEnabled()) {
                return;
            }
            int xm = e.getX();
            int ym = e.getY();
            // Recomputed on every move, so a press enters resize mode only when the last move was
            // over a handle of the selected screen.
            resizeModeAvailable = false;
            Cursor cursor = Cursor.getDefaultCursor();
            for (Screen screen : screens) {
                // Handles are offered only for the already selected, undocked screen in FREE or
                // MSC20. getPosition codes 1 to 8 run clockwise from north (N, NE, E, SE, S, SW,
                // W, NW) and 0 is the body. The loop does not stop here, so a later screen under
                // the pointer can still set the move cursor.
                if (screen.equals(selectedScreen) && !resizeMode && !isDockingMode(screen) && (getArrangement() == Arrangement.FREE || getArrangement() == Arrangement.MSC20)) {
                    // The code is kept in resizeType so that mouseDragged knows which edges to
                    // move.
                    resizeType = selectedScreen.getPosition(xm, ym);
                    switch (resizeType) {

                        case 0:
                            cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                            resizeModeAvailable = false;
                            break;
                        case 1:
                            cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 2:
                            cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 3:
                            cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 4:
                            cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 5:
                            cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 6:
                            cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 7:
                            cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        case 8:
                            cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
                            resizeModeAvailable = true;
                            break;
                        default:
                            resizeModeAvailable = false;
                            break;
                    }
                } else if (screen.getRect().contains(xm, ym)) {
                    cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                    break;
                }
            }
            setCursor(cursor);
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(final MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            // Resize mode is decided from the last mouseMoved, before the selection below is
            // recomputed.
            if(resizeModeAvailable) {
                resizeMode = true;
            }
            x = e.getX();
            y = e.getY();
            selectedScreen = null;
            // The last enabled, draggable screen under the point wins, and its rectangle is copied
            // so that mouseReleased can undo an overlapping drop.
            for (Screen screen : screens) {
                if (screen.isEnabled() && screen.isDragable() && screen.contains(x, y)) {
                    screen.setSelected(true);
                    selectedScreen = screen;
                    backupRect = (Rectangle2D.Double) selectedScreen.getRect().clone();
                } else {
                    screen.setSelected(false);
                }
            }
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(final MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            if (selectedScreen != null) {

                // x-factor for the desktop placement
                int xFactor = (int) (selectedScreen.getX() / screenSize);

                // only rectangles of at least the grid size are rounded in the x dimension
                if (selectedScreen.getWidth() >= screenSize) {

                    // is the rounding up?
                    if ((int) (selectedScreen.getX() % screenSize) > (screenSize / 2)) {

                        // only increase the factor by x  if this is not the border and the rect has
                        // not the default size
                        if ((selectedScreen.getX() + selectedScreen.getWidth() > maxWidth)) {
                            // A one-cell screen that overhangs the right edge is not rounded up:
                            // for x 181 in a 192-pixel grid it snaps back to x 168 instead of
                            // being pushed to 192 and docked.
                            if (selectedScreen.getWidth() != screenSize) {
                                xFactor++;
                            }
                        } else {
                            xFactor++;
                        }
                    }
                }

                // y-factor for the placement of the desktop
                int yFactor = (int) (selectedScreen.getY() / screenSize);

                // only rectangles of at least the grid size are rounded in the y dimension
                if (selectedScreen.getHeight() >= screenSize) {

                    // any rest to add
                    yFactor += (int) (selectedScreen.getY() % screenSize) > (screenSize / 2) ? 1 : 0;
                }


                // Snap example with 24-pixel cells: x 40 and width 24 give factor 1 with remainder
                // 16 > 12, so x2 becomes 48, while remainders of 12 or less round down. A screen
                // narrower than one cell keeps the truncated factor.
                double x2 = xFactor * screenSize;
                double y2 = yFactor * screenSize;

                int widthFactor = (int) (selectedScreen.getWidth() / screenSize);
                // Sizes round to the nearest whole cell with 12 as the cut-off: a width of 40
                // becomes 2 cells (48) and a width of 30 becomes 1 cell (24).
                widthFactor += (int) (selectedScreen.getWidth() % screenSize) > (screenSize / 2) ? 1 : 0;
                double width2 = widthFactor * screenSize;


                int heightFactor = (int) (selectedScreen.getHeight() / screenSize);
                heightFactor += (int) (selectedScreen.getHeight() % screenSize) > (screenSize / 2) ? 1 : 0;
                double height2 = heightFactor * screenSize;


                boolean dockingStation = false;
                // Crossing the left or top edge clamps to 0 and overflowing the bottom shifts the
                // screen up, but overflowing the right edge counts as a drop into the dock.
                if (x2 < 0) {
                    x2 = 0;
                } else if (x2 + width2 > maxWidth) {
                    dockingStation = true;
                }

                if (y2 < 0) {
                    y2 = 0;
                } else if (y2 + height2 > (maxHeight)) {
                    y2 = maxHeight - height2;
                }
                
                // A zero cell count would leave nothing to draw, so the drawn size falls back to
                // one cell.
                if(height2 == 0){
                    height2 = screenSize;
                }
                
                if(width2 == 0){
                    width2 = screenSize;
                }

                if (dockingStation) {
                    calculateDockingPosition(selectedScreen);
                } else {
                    // HORIZONTAL fixes the column by id, so only y and size come from the drag. In
                    // BLOCK the cell is the one initScreenPosition gives the id.
                    if (getArrangement() == Arrangement.HORIZONTAL) {
                    	x2 = selectedScreen.getId() * screenSize;
                    } else if (getArrangement() == Arrangement.BLOCK) {
                        // the id indicates the block position
                        if(type == DeviceType.USWITCH10_8){
                            // Same id-to-cell formulas as initScreenPosition, so in BLOCK a
                            // dropped screen keeps its snapped size but returns to the cell its id
                            // owns.
                            x2 = (selectedScreen.getId() >= screens.size() / 4 ? screenSize * (screens.size() / 8) : 0) + selectedScreen.getId() % (screens.size() / 8) * screenSize;
                            y2 = (selectedScreen.getId() < 2 || selectedScreen.getId() > 3) && selectedScreen.getId() < 6 ? 0 : screenSize;
                        } else {
                            x2 = selectedScreen.getId() % (screens.size() / 4) * screenSize;
                            y2 = selectedScreen.getId() < (screens.size() / 4) ? 0 : screenSize;
                        }
                    }
                    selectedScreen.setRect(x2, y2, width2, height2);
                }

                // collision check
                boolean isCollision = false;
                // Only assigned screens are obstacles, and Rectangle2D.intersects needs a real
                // overlap, so screens sharing just an edge, such as x 0 to 24 and x 24 to 48, do
                // not collide.
                for (Screen screen : screens) {
                    if (screen.equals(selectedScreen) || !screen.isAssigned()) {
                    	continue;
                    }

                    if (screen.getRect().intersects(selectedScreen.getRect())) {
                        isCollision = true;
                        break;
                    }
                }

                if (isCollision) {
                    // On overlap the screen returns to where it was when pressed, and nothing is
                    // written to the model.
                    selectedScreen.setRect(backupRect.x, backupRect.y, backupRect.width, backupRect.height);
                } else {
                    // Captured because the task runs later, when selectedScreen may already point
                    // elsewhere.
                    final Screen target = selectedScreen;
                    if (dockingStation) {

        				TeraRequestProcessor.getDefault(lm).post(new Runnable() {

        					@Override
        					public void run() {

        						final MscScreenData mscData = target.getMscScreenData();
        						if (mscData != null) {
        							Threshold oldThreshold = mscData.getThreshold();
        							mscData.setThreshold(MscScreenData.THRESHOLD_UI_LOCAL_CHANGES);
        							// subId picks the desktop, 0 for a primary screen and 1 for
        							// its secondary, so docking clears only that desktop's row,
        							// column and size.
        							int idx = target.getSubId();
        							mscData.getDesktops()[idx].setRow(0);
        							mscData.getDesktops()[idx].setCol(0);
        							mscData.getDesktops()[idx].setWidth(0);
        							mscData.getDesktops()[idx].setHeight(0);
        							mscData.setThreshold(oldThreshold);
        						}
        					}
        				});


                    	
                    } else {
    					// Model rows and columns are 1-based and sizes are counted in cells: x2 48
    					// and y2 24 with a 2 x 1 cell rectangle post row 2, col 3, width 2, height
    					// 1.
    					final int row = ((int) y2 / screenSize) + 1;
    					final int col = ((int) x2 / screenSize) + 1;
    					final int w = widthFactor;
    					final int h = heightFactor;

                        TeraRequestProcessor.getDefault(lm).post(new Runnable() {

    						@Override
    						public void run() {

    		                    final MscScreenData mscData = target.getMscScreenData();
    		                    if (mscData != null) {
    		                    	Threshold oldThreshold = mscData.getThreshold();
    		                    	mscData.setThreshold(MscScreenData.THRESHOLD_UI_LOCAL_CHANGES);
    		                    	int idx = target.getSubId();
    		                    	mscData.getDesktops()[idx].setRow(row);
    		                    	mscData.getDesktops()[idx].setCol(col);
    		                    	mscData.getDesktops()[idx].setWidth(w);
    		                    	mscData.getDesktops()[idx].setHeight(h);
    		                    	mscData.setThreshold(oldThreshold);
    		                    }
    						}
                    	});

                    }
                }
                resizeMode = false;
            }
            repaint();
        }

        /* (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseDragged(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseDragged(final MouseEvent e) {
            if (selectedScreen != null) {
                if (resizeMode) {
                    // Corner codes combine two edge handlers; for example, 4 (SE) runs resizeSouth
                    // and then resizeEast, each working on the rectangle the previous one left.
                    switch (resizeType) {
                        case 3:
                            resizeEast(e);
                            break;
                        case 7:
                            resizeWest(e);
                            break;
                        case 1:
                            resizeNorth(e);
                            break;
                        case 5:
                            resizeSouth(e);
                            break;
                        case 2:
                            resizeNorth(e);
                            resizeEast(e);
                            break;
                        case 8:
                            resizeNorth(e);
                            resizeWest(e);
                            break;
                        case 4:
                            resizeSouth(e);
                            resizeEast(e);
                            break;
                        case 6:
                            resizeSouth(e);
                            resizeWest(e);
                            break;
                        default:
                            break;
                    }
                    repaint();
                } else {
                    // Moves by the delta since the previous event and then advances the stored
                    // point, so the screen follows the pointer. The contains check uses that
                    // previous point, which stays inside because the screen moved with it.
                    int dx = e.getX() - x;
                    int dy = e.getY() - y;
                    if (selectedScreen.contains(x, y)) {
                        selectedScreen.setX(selectedScreen.getX() + dx);
                        selectedScreen.setY(selectedScreen.getY() + dy);
                        repaint();
                    }
                    x += dx;
                    y += dy;
                }
            }
        }

        /**
         * Resize north.
         *
         * @param e the e
         */
        private void resizeNorth(final MouseEvent e) {
            // Keeps the bottom edge fixed: with top 48, height 24 and the pointer at 40, the
            // height becomes 32 and the top 40. A height of 12 pixels or less is refused and
            // leaves the rectangle unchanged.
            double dy = selectedScreen.getY() - e.getY();
            double nh = selectedScreen.getHeight() + dy;
            if(nh > 12.0) {
                selectedScreen.setY(e.getY());
                selectedScreen.setHeight(nh);
            }
        }

        /**
         * Resize east.
         *
         * @param e the e
         */
        private void resizeEast(final MouseEvent e) {
            // The new width is the pointer's distance from the left edge and must exceed 12
            // pixels.
            double dx = e.getX() - (selectedScreen.getX() + selectedScreen.getWidth());
            double nw = selectedScreen.getWidth() + dx;
            if(nw > 12.0) {
                selectedScreen.setWidth(nw);
            }
        }

        /**
         * Resize south.
         *
         * @param e the e
         */
        private void resizeSouth(final MouseEvent e) {
            // The new height is the pointer's distance from the top edge and must exceed 12
            // pixels.
            double dy = e.getY() - (selectedScreen.getY() + selectedScreen.getHeight());
            double nh = selectedScreen.getHeight() + dy;
            if(nh > 12.0) {
                selectedScreen.setHeight(nh);
            }
        }

        /**
         * Resize west.
         *
         * @param e the e
         */
        private void resizeWest(final MouseEvent e) {
           // Mirrors resizeNorth on the x axis: the right edge stays put while the left edge
           // follows the pointer.
           double dx = selectedScreen.getX() - e.getX();
           double nw = selectedScreen.getWidth() + dx;
           
           if(nw > 12.0) {
               selectedScreen.setX(e.getX());
                selectedScreen.setWidth(nw);
            }
        }

    }

}

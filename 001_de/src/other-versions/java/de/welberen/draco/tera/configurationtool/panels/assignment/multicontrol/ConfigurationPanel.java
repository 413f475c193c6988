/*
 * Draws an editable grid on which up to eight monitor screens of a control group are placed, and
 * writes each placement back to the switch data model. The constructor builds a fixed pool of
 * eight Screen objects. update() picks four or eight of them by device type, and
 * initScreenPosition() lays them out by the current Arrangement. MovingAdapter lets the user
 * select, drag and, in FREE mode, resize a screen; on release the rectangle is snapped to the
 * grid, checked for overlap and posted as row, column, width and height. Model property events
 * flow back through a listener that refreshes the matching Screen on the Swing event thread.
 */
package de.welberen.draco.tera.configurationtool.panels.assignment.multicontrol;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.common.rollback.Threshold;
import de.welberen.draco.components.Label;
import de.welberen.draco.tera.common.hidswitch.DeviceType;
import de.welberen.draco.tera.common.runnable.TeraRequestProcessor;
import de.welberen.draco.tera.datamodel.TeraConstants.CONTROLGROUP.Arrangement;
import de.welberen.draco.tera.datamodel.datacontainer.MscScreenData;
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

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthGraphicsUtils;
import javax.swing.plaf.synth.SynthLabelUI;

public class ConfigurationPanel extends JPanel {
  
  /**
   * Size of the screen pool and the number of grid cells per side of the white background square.
   */
  private static final int MAX_SCREENS = 8;
  /**
   * Pixel offset of the docking area: its x start beyond the grid and its y start.
   */
  private static final int V_GAP = 30;
  
  /**
   * Grid extent in pixels, set by update() from arrangement and device type; it bounds the dashed
   * grid and the snapping in mouseReleased.
   */
  private int maxWidth;
  private int maxHeight;
  
  private DeviceType type;
  private Arrangement arrangement = Arrangement.HORIZONTAL;
  
  /**
   * Fixed pool of eight screens with ids 0..7, created once, so screen state survives changes of
   * type or arrangement.
   */
  private final List<Screen> initialScreenList = new ArrayList<Screen>();
  /**
   * Screens currently in use: the first four pool entries for USWITCH4, all eight for USWITCH8,
   * none otherwise. Model event indexes and layout formulas refer to positions and ids in this
   * list.
   */
  private final List<Screen> screens = new ArrayList<Screen>();
  
  private final MovingAdapter ma = new MovingAdapter();
  /**
   * Screen under the last press; it is painted last and is the target of dragging, resizing and
   * snapping.
   */
  private Screen selectedScreen;
  
  /**
   * Not added to the panel; serves only as the style source for the Synth text painting of the
   * available-screens area.
   */
  private final Label lblStyleReference = new Label();

  private final int availableScreenHeight;
  private final int availableScreenWidth;
  
  /**
   * Edge length in pixels of one grid cell.
   */
  private final int screenSize;
  private final int startDockX;
  
  private boolean availablePanelVisible = true;

  private PropertyChangeListener screenUpdateListener;
  private TeraSwitchDataModel model;
  
  private final LookupModifiable lm;
  
  /**
   * Registers the model listener first, then fixes the cell size, derives the font and fills the
   * pool. Nothing is laid out until setType() or setArrangement() calls update().
   */
  public ConfigurationPanel(LookupModifiable lm) {
    this.lm = lm;
    
    model = lm.getLookup().lookup(TeraSwitchDataModel.class);
    if (model != null) {
      // Listens only to the MscScreenData properties that change a screen's placement or state;
      // the returned listener is kept so removeNotify can detach it.
      model.addPropertyChangeListener(Arrays.asList("ControlGroupData.MscScreenData.Row", "ControlGroupData.MscScreenData.Col", "ControlGroupData.MscScreenData.Width", "ControlGroupData.MscScreenData.Height", "ControlGroupData.MscScreenData.Control", "ControlGroupData.MscScreenData.Enabled", "ControlGroupData.MscScreenData.Owner", "ControlGroupData.MscScreenData.Frame"), screenUpdateListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
          if (evt instanceof IndexedPropertyChangeEvent) {
            // The event index is used directly as a position in the screens list, so model indices
            // are assumed to match screen ids within the current device type.
            final int index = ((IndexedPropertyChangeEvent) evt).getIndex();
            final Screen screen = screens.get(index);
            // Screen state and repainting must happen on the event dispatch thread; events fired
            // from the request processor thread are therefore rescheduled with invokeLater.
            if (SwingUtilities.isEventDispatchThread()) {
              screen.update();
              repaint();
            } else {
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  screen.update();
                  ConfigurationPanel.this.repaint();
                }
              });
            }
          }
        }
      });
    }
      
    screenSize = 24;
    availableScreenWidth = 150;
    availableScreenHeight = 80;        
    
    startDockX = V_GAP;
    
    setFont(getFont().deriveFont(11.f));
    
    for (int i = 0; i < MAX_SCREENS; i++) {
      initialScreenList.add(new Screen(i, String.valueOf(i+1)));
    }
    
    addMouseMotionListener(ma);
    addMouseListener(ma);

    setOpaque(true);
  }

  @Override
  public void removeNotify() {
    // Detaches the model listener when the panel leaves its hierarchy and drops the model
    // reference.
    if (model != null) {
      if (screenUpdateListener != null) {
        model.removePropertyChangeListener(screenUpdateListener);
      }
      model = null;
    }
    super.removeNotify(); 
  }
  
  /**
   * Rebuilds the active screen list, since the screen count and grid size depend on the device
   * type.
   */
  public void setType(DeviceType type) {
    this.type = type;
    update();
  }
  
  public Arrangement getArrangement() {
    return arrangement;
  }
  
  /**
   * update() runs only when the value actually changes, so repeated calls keep the current
   * selection.
   */
  public void setArrangement(Arrangement arrangement) {
    final Arrangement oldValue = this.arrangement;
    this.arrangement = arrangement;
    if (oldValue != arrangement) {
      update();
    }
  }
  
  /**
   * Expects at least eight entries, one per pool screen by id, because it indexes the array with
   * the pool positions.
   */
  public void setData(MscScreenData[] mscScreenDatas) {
    for (int i = 0; i < initialScreenList.size(); i++) {
      Screen screen = initialScreenList.get(i);
      
      // Each screen is reset before new data is applied, so no state from a previous group
      // remains.
      screen.reset();
      screen.setData(mscScreenDatas[i]);
      
      // A screen with a display keeps its fixed slot in HORIZONTAL and BLOCK and cannot be dragged
      // there. In FREE mode it goes to the dock only when unassigned. Screens without a display
      // always go to the dock.
      if (mscScreenDatas[i].getDisplay() != null) {
        if (arrangement == Arrangement.HORIZONTAL || arrangement == Arrangement.BLOCK ) {
          screen.setDragable(false);
        } else if (!screen.isAssigned()){
          calculateDockingPosition(screen);
        }
        
        // Repositions every active screen, not only this one, because fixed layouts depend on the
        // full list.
        initScreenPosition();
      } else {
        calculateDockingPosition(screen);
      }
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // alle Screens aktivieren bzw. deaktivieren
    for (Screen screen : screens) {
      screen.setEnabled(enabled);
    }
    
    super.setEnabled(enabled);
  }
  
  public void setAvailablePanelVisible(boolean visible) {
    availablePanelVisible = visible; 
    update();
  }
  
  /**
   * Clears the selection, rebuilds the active list and recomputes the grid size. For example,
   * BLOCK with USWITCH8 gives maxWidth 4*24 = 96 and maxHeight 2*24 = 48. An unknown arrangement
   * gives a zero grid and leaves the list empty.
   */
  private void update() {
    boolean valid = true;
    // Änderung oder Erzeugung der Komponente
    selectedScreen = null;
    for (Screen screen : screens) {
      screen.setSelected(false);
    }
    screens.clear();

    switch (arrangement) {
      case HORIZONTAL:
        // Any type other than USWITCH4, including none set yet, gets the eight-cell width.
        maxWidth = type == DeviceType.USWITCH4 ? screenSize * 4 : screenSize * 8;
        maxHeight = screenSize;
        break;
      case BLOCK:
        maxWidth = type == DeviceType.USWITCH4 ? screenSize * 2 : screenSize * 4;
        maxHeight = screenSize * 2;
        break;
      case FREE:
        maxWidth = screenSize * 8;
        maxHeight = screenSize * 8;
        break;
      default:
        maxWidth = 0;
        maxHeight = 0;
        valid = false;
        break;
    }

    // Screens entsprechend dem Switch-Typ übernehmen
    if (valid) {
      if (type == DeviceType.USWITCH4) {
        screens.add(initialScreenList.get(0));
        screens.add(initialScreenList.get(1));
        screens.add(initialScreenList.get(2));
        screens.add(initialScreenList.get(3));
      } else if (type == DeviceType.USWITCH8) {
        screens.addAll(initialScreenList);
      }
    }
    
    initScreenPosition();

    repaint();
  }
  
  /**
   * HORIZONTAL and BLOCK put each screen in a slot computed from its id, and dock only screens
   * that are neither assigned nor enabled. FREE keeps assigned screens where they are and docks
   * the unassigned ones.
   */
  private void initScreenPosition() {
    // Positionierung der Screens entsprechend der Angabe
    switch (arrangement) {      
      case HORIZONTAL:        
        for (Screen screen : screens) {
          // nicht zugewiesener Screen kommt in den Dockbereich
          if (!screen.isAssigned() && !screen.isEnabled()){
            calculateDockingPosition(screen);
          } else {
            // One row left to right by id; for example id 3 goes to x = 72, y = 0.
            screen.setX(screen.getId() * screenSize);
            screen.setY(0);

            screen.setWidth(screenSize);
            screen.setHeight(screenSize);
          }
        }                
        break;
      case BLOCK:
        // Positionierung der Screens in zwei Reihen
        for (Screen screen : screens) {                          
          // nicht zugewiesener Screen kommt in den Dockbereich
          if (!screen.isAssigned() && !screen.isEnabled()){
            calculateDockingPosition(screen);            
          } else {
            if (type == DeviceType.USWITCH4) {              
              // Two rows of two: with four screens, id 3 gives x = (3 % 2) * 24 = 24 and y = 24,
              // so ids 0,1 sit on top and 2,3 below.
              int x = (screen.getId() % (screens.size() / 2)) * screenSize;
              screen.setX(x);              
              int y = screen.getId() < (screens.size() / 2) ? 0 : 1 * screenSize;
              screen.setY(y);
            } else if (type == DeviceType.USWITCH8) {
              int xAddOn = 0;
              // Two 2x2 blocks side by side. With eight screens, ids 4..7 shift right by 24 * 8 /
              // 4 = 48. Id 5 gives x = 48 + (5 % 2) * 24 = 72, y = 0, and id 2 gives x = 0, y =
              // 24.
              if (screen.getId() >= (screens.size() / 2)) {
                xAddOn = screenSize * (screens.size()) / 4;
              }
              int x = (xAddOn) + (screen.getId() % (screens.size() / 4)) * screenSize;
              screen.setX(x);
              int y = (screen.getId() < 2 || (screen.getId() > 3 && screen.getId() < 6)) ? 0 : 1 * screenSize;
              screen.setY(y);
            }
            
            screen.setWidth(screenSize);
            screen.setHeight(screenSize);
          }
        }                
        break;
      default:
        for (Screen screen : screens) {
          // nicht zugewiesener Screen kommt in den Dockbereich
          if (!screen.isAssigned()){
            calculateDockingPosition(screen);            
          }
        }
    }
    
    repaint();
  }

  /**
   * Lays dock slots out in two rows, two ids per column, starting right of the grid. For example
   * id 3 gives xAddOn = 1 * 34 and yAddOn = 34, so the rect is at (192 + 30 + 34, 30 + 34) = (256,
   * 64).
   */
  public void calculateDockingPosition(Screen screen) {           
    int xAddOn = (screen.getId() / 2) * (screenSize + 10);
    int yAddOn = (screen.getId() % 2 == 0 ? 0 : (screenSize + 10));
    
    screen.setRect(screenSize * 8 + startDockX + xAddOn, V_GAP + yAddOn, screenSize, screenSize);
  }
  
  private boolean isDockingMode(Screen screen) {
    // Treats any screen whose left edge lies right of the eight-cell grid (8 * 24 = 192 px) as
    // docked. The literal values match MAX_SCREENS * screenSize only while screenSize stays 24.
    return screen.getX() > 8 * 24;
  }
  
  public Collection<Screen> getScreens() {
    // Returns the live active list, not a copy, so callers see later rebuilds.
    return screens;
  }

  /**
   * Paints in layers: white square, dashed grid, cell numbers, the available-screens area, then
   * screens on the original Graphics so they lie on top. The selected screen is painted a second
   * time so it stays above overlapping screens.
   */
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    
    Graphics2D g2d = (Graphics2D) g.create();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    
    //toDraw background
    g2d.setColor(Color.WHITE);
    g2d.fillRect(0, 0, screenSize * MAX_SCREENS, screenSize * MAX_SCREENS);    
    
    //toDraw grid
    g2d.setColor(Color.lightGray);
    Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[]{5}, 0);
    g2d.setStroke(dashed);
    
    int x = 0;
    // Lines are drawn at every cell boundary including the far edge, so a 4x2 grid gets 5 vertical
    // and 3 horizontal lines.
    while (x <= maxWidth) {
      g2d.drawLine(x, 0, x, maxHeight);
      x += screenSize;
    }
    
    int y = 0;
    while (y <= maxHeight) {
      g2d.drawLine(0, y, maxWidth, y);
      y += screenSize;
    }
    
    // ausser im FREE-Modus, Text in das Grid zeichnen
    if (getArrangement() != Arrangement.FREE) {
      int preText = 0;
      int blockStart = 0;
      // Here the outer loop variable x walks rows and y walks columns, and drawGridText gets them
      // swapped back. Row-major numbering 1..8 is shifted by +2 in the right half of the top row
      // and by -2 in the left half of the bottom row. The top row reads 1,2,5,6 and the bottom row
      // 3,4,7,8, matching the id+1 of the BLOCK slots.
      if (type == DeviceType.USWITCH8 && getArrangement() == Arrangement.BLOCK) {
        for (x = 0; x < maxHeight; x += screenSize) {
          for (y = 0; y < maxWidth; y += screenSize) {
            preText++;            
            if (x == 0 && y / screenSize >= 2) {
              blockStart = 2;
            } else if (x > 0 && y / screenSize < 2) {
              blockStart = -2;
            } else {
              blockStart = 0;
            }
            
            drawGridText(g2d, String.valueOf(preText + blockStart), y, x);
          }
        }
      } else {
        for (x = 0; x < maxHeight; x += screenSize) {
          for (y = 0; y < maxWidth; y += screenSize) {
            preText++;
            drawGridText(g2d, String.valueOf(preText), y, x);
          }
        }
      }
    }
        
    // wenn Bereich verfügbare Screens sichtbar ist
    if (availablePanelVisible) {
      // The area starts 20 px right of the grid, while dock slots start 30 px right of it, so
      // docked screens fall inside the white box.
      int availableScreenRegionStartX = 20 + screenSize * 8;      
      
      g2d.setColor(UIManager.getColor("background"));
      g2d.fillRect(availableScreenRegionStartX, 0, getWidth() - availableScreenRegionStartX, getHeight());
      g2d.setColor(getForeground());
      
      g2d.setColor(Color.WHITE);      
      g2d.fillRect(availableScreenRegionStartX, 20, availableScreenWidth, availableScreenHeight);
      g2d.setColor(getForeground());      

      Graphics2D g2dNew = (Graphics2D) g2d.create();
      g2dNew.setFont(lblStyleReference.getFont());      
      SynthGraphicsUtils graphicsUtils = new SynthGraphicsUtils();
      // The cast requires a Synth-based look and feel; any other label UI raises a
      // ClassCastException here and in drawString.
      SynthLabelUI ui = (SynthLabelUI) lblStyleReference.getUI();
      SynthContext context = ui.getContext(lblStyleReference);
      
      // The label is painted on its own Graphics copy so its font change does not affect the hint
      // texts below.
      graphicsUtils.paintText(context, g2dNew, Bundle.ConfigurationPanel_available_screens(), availableScreenRegionStartX, 0, -1);
      g2dNew.dispose();
      g2d.setColor(Color.GRAY);
      drawString(g2d, Bundle.ConfigurationPanel_move(), availableScreenRegionStartX, availableScreenHeight + 20);
      drawString(g2d, Bundle.ConfigurationPanel_remove(), availableScreenRegionStartX, availableScreenHeight + 60);
    }
    
    g2d.dispose();
    
    for (Screen screen : screens) {
      if (screen.isAssigned() || screen.isEnabled()) {
        screen.paint(g);
      }
    }
    
    if (selectedScreen != null) {
      selectedScreen.paint(g);      
    }    
  }
  
  /**
   * Centers the text in the cell whose top-left corner is (x, y). For example, text 8 px wide in
   * the cell at x = 24 gets signX = 24 + 12 - 4 = 32.
   */
  private void drawGridText(Graphics2D g, String text, int x, int y) {
    Graphics2D g2d = (Graphics2D) g.create();
    g2d.setFont(g2d.getFont().deriveFont(14f));
    int pixelLength = g2d.getFontMetrics().stringWidth(text);
    int signHeight = g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent();
    double signX = (x + (screenSize / 2)) - (pixelLength / 2);
    double signY = y + (g2d.getFontMetrics().getAscent() + ((screenSize - signHeight) / 2));
    
    g2d.drawString(text, (float) signX, (float) signY);  
    g2d.dispose();
  }
  
  /**
   * Each "<br>"-separated part goes on its own line. y is advanced by one font height before each
   * part, so the first line already sits one line height below the given y.
   */
  private void drawString(Graphics2D g2d, String text, int x, int y) {
    for (String text2 : text.split("<br>")) {
      SynthGraphicsUtils graphicsUtils = new SynthGraphicsUtils();
      SynthLabelUI ui = (SynthLabelUI) lblStyleReference.getUI();
      SynthContext context = ui.getContext(lblStyleReference);

      y += g2d.getFontMetrics().getHeight();
      graphicsUtils.paintText(context, g2d, text2, x, y, -1);
    }
  }
  
  /**
   * Tracks pointer state between mouse events. mouseMoved decides whether the press may resize,
   * mousePressed picks the screen, mouseDragged moves or resizes it, and mouseReleased snaps,
   * validates and commits it.
   */
  private class MovingAdapter extends MouseAdapter {
    /**
     * Last pointer position used for drag deltas; it shadows the panel's inherited coordinates.
     */
    private int x;
    private int y;
    
    /**
     * resizeModeAvailable comes from the most recent mouseMoved; a press turns it into resizeMode
     * for the following drag.
     */
    private boolean resizeMode = false;
    private boolean resizeModeAvailable = false;
    private int resizeType = 0;
    /**
     * Rectangle of the selected screen at press time, restored when the released position overlaps
     * another screen.
     */
    private Rectangle2D.Double backupRect;
    
    @Override
    public void mouseMoved(MouseEvent e) {
      if (!isEnabled()) return;

      int x = e.getX();
      int y = e.getY();
      
      resizeModeAvailable = false;

      Cursor cursor = Cursor.getDefaultCursor();
      
      for (Screen screen : screens){
        // Resize handles are offered only in FREE mode, only on the already selected screen and
        // only outside the dock, so a first press selects and a later hover can resize.
        if (screen.equals(selectedScreen) && !resizeMode && !isDockingMode(screen) && getArrangement() == Arrangement.FREE) {
          // Position der Maus relativ zum Screen: 0 = innen, 1..8 = Rand von Nord im Uhrzeigersinn
          resizeType = selectedScreen.getPosition(x, y);
          switch (resizeType) {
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
            case 0:
              cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
              resizeModeAvailable = false;
              break;
            default:
              resizeModeAvailable = false;
              break;
          }
        } else if (screen.getRect().contains(x, y)){
           cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
           break;
        }
      }
      
      setCursor(cursor);
    }

    @Override
    public void mousePressed(MouseEvent e) {
      if (!isEnabled()) return;
      
      if (resizeModeAvailable) {
        resizeMode = true;
      }      
      
      x = e.getX();
      y = e.getY();      
      selectedScreen = null;
      
      // Only enabled, draggable screens under the pointer are selectable. If several match, the
      // one later in list order becomes selectedScreen.
      for (Screen screen : screens) {
        // Mouse over Screen und isDragable und aktiviert
        if (screen.isEnabled() && screen.isDragable() && screen.contains(x, y)) {
          screen.setSelected(true);
          // In FREE mode any selected screen becomes draggable, which undoes the lock set by
          // setData for fixed layouts.
          if (getArrangement() == Arrangement.FREE) {
            screen.setDragable(true);
          }          
          selectedScreen = screen;
          // Copied so that later drags and resizes do not change the saved rectangle.
          backupRect = (Rectangle2D.Double) selectedScreen.getRect().clone();
        } else {
          screen.setSelected(false);
        }
      }
    }
    
    @Override
    public void mouseReleased(MouseEvent e) {
      if (!isEnabled()) return;
      
      if (selectedScreen != null) {
        // grobe Ausrichtung der Screens am Grid
        int xFactor = (int) (selectedScreen.getX() / screenSize);
        if (selectedScreen.getWidth() >= screenSize && ((((int) selectedScreen.getX()) % screenSize) > (screenSize / 2))) {
          if (selectedScreen.getX() + selectedScreen.getWidth() > maxWidth) {
            if (selectedScreen.getWidth() != screenSize) {
              xFactor++;
            }
          } else {
            xFactor++;
          }          
        }
        int yFactor = (int) (selectedScreen.getY() / screenSize);
        if (selectedScreen.getHeight() >= screenSize){
         yFactor += (int) selectedScreen.getY() % screenSize > screenSize / 2 ? 1 : 0;
        }        
                
        double x = xFactor * screenSize;
        double y = yFactor * screenSize;
        
        // height und width setzten
        int widthFactor = (int) selectedScreen.getWidth() / screenSize;
        widthFactor += (int) selectedScreen.getWidth() % screenSize > screenSize / 2 ? 1 : 0;
        double width = widthFactor * screenSize;       
        
        int heightFactor = (int) selectedScreen.getHeight() / screenSize;
        heightFactor += (int) selectedScreen.getHeight() % screenSize > screenSize / 2 ? 1 : 0;
        double height = heightFactor * screenSize;

        // Dockingstation anfahren Undockingsperre
        boolean dockingStation = false;
        
        // Dropping beyond the right edge sends the screen to the dock, while the other edges are
        // clamped. A bottom overflow moves the screen up so its height still fits.
        if (x < 0) {
          x = 0;          
        } else if (x + width > maxWidth) {
          // Dockingstation Mode
          dockingStation = true;
        }
        
        if (y < 0) {
          y = 0;          
        } else if (y + height > maxHeight) {
          y = maxHeight - height;
        }
        
        // A screen rounded to zero cells is drawn one cell wide or high. The model, however, still
        // gets the zero cell count.
        if (height == 0) {
          height = screenSize;
        }
        
        if (width == 0) {
          width = screenSize;
        }
        
        if (dockingStation) {
          calculateDockingPosition(selectedScreen);
        } else {
          // Fixed layouts ignore the dropped x (and in BLOCK also y) and put the screen back into
          // its id slot, using the same formulas as initScreenPosition; only width and height come
          // from the drop.
          if (getArrangement() == Arrangement.HORIZONTAL) {
            x = selectedScreen.getId() * screenSize;
          } else if (getArrangement() == Arrangement.BLOCK) {
            if (type == DeviceType.USWITCH8) {
              x = (selectedScreen.getId() >= (screens.size() / 2) ? screenSize * (screens.size()) / 4 : 0) + ((selectedScreen.getId()) % (screens.size() / 4)) * screenSize;
              y = (selectedScreen.getId() < 2 || (selectedScreen.getId() > 3 && selectedScreen.getId() < 6)) ? 0 : screenSize;
            } else {
              x = ((selectedScreen.getId()) % (screens.size() / 2)) * screenSize;                           
              y = selectedScreen.getId() < (screens.size() / 2) ? 0 : screenSize;          
            }
          }
  
          selectedScreen.setRect(x, y, width, height);
        }
        
        // Prüfen ob sich Screens überlappen
        boolean hasCollision = false;
        
        for (Screen screen : screens) {  
          // Only assigned screens count as obstacles, so unassigned docked screens never block a
          // drop.
          if (!screen.equals(selectedScreen) && screen.isAssigned() && screen.getRect().intersects(selectedScreen.getRect())) {
            hasCollision = true; 
            break;
          }                  
        }
        
        if (hasCollision) {
          // aktuelles Rechteck verwerfen und Backup Rechteck verwenden
          selectedScreen.setRect(backupRect.x, backupRect.y, backupRect.width, backupRect.height);
        } else {
          final Screen target = selectedScreen;
          if (dockingStation) {
            // Model writes run on the request processor thread, not the event thread. The
            // resulting property events are pushed back to the event thread by the constructor's
            // listener.
            TeraRequestProcessor.getDefault(lm).post(new Runnable() {
              @Override
              public void run() {
                final MscScreenData mscData = target.getMscScreenData();
                if (mscData != null) {
                  final Threshold oldThreshold = mscData.getThreshold();
                  // The threshold is swapped around the setters and restored afterwards, so these
                  // writes carry the local-UI threshold.
                  mscData.setThreshold(MscScreenData.THRESHOLD_UI_LOCAL_CHANGES); //Spezial-Threshold für lokale UI-Änderungen
                  // Zero row, column and size tell the model the screen is unplaced.
                  mscData.setRow(0);
                  mscData.setCol(0);
                  mscData.setWidth(0);
                  mscData.setHeight(0);
                  mscData.setThreshold(oldThreshold);
                }
              }
            });            
          } else {
            // Mapping auf switch model
            final int row = (int) y / screenSize + 1;
            final int col = (int) x / screenSize + 1;
            final int w = widthFactor;
            final int h = heightFactor;
            TeraRequestProcessor.getDefault(lm).post(new Runnable() {
              @Override
              public void run() {
                final MscScreenData mscData = target.getMscScreenData();
                if (mscData != null) {         
                  final Threshold oldThreshold = mscData.getThreshold();
                  mscData.setThreshold(MscScreenData.THRESHOLD_UI_LOCAL_CHANGES); //Spezial-Threshold für lokale UI-Änderungen
                  mscData.setRow(row);
                  mscData.setCol(col);
                  mscData.setWidth(w);
                  mscData.setHeight(h);
                  
                  mscData.setThreshold(oldThreshold);
                }
              }
            });     
          }
        }
        
        // Reset only when something was selected; otherwise a pending resizeMode stays set until
        // the next release with a selection.
        resizeMode = false;
      }
      
      repaint();
    }
    
    /**
     * Unlike the other handlers this one does not check isEnabled, and it relies on the selection
     * made by mousePressed.
     */
    @Override
    public void mouseDragged( MouseEvent e ) {
      if (selectedScreen != null) {
        if (resizeMode) {
          // 1..8 = Rand von Nord im Uhrzeigersinn
          switch (resizeType) {
            case 1:
              resizeNorth(e);
              break;
            case 2:
              resizeNorth(e);
              resizeEast(e);
              break;
            case 3:
              resizeEast(e);
              break;
            case 4:
              resizeSouth(e);
              resizeEast(e);
              break;
            case 5:
              resizeSouth(e);
              break;
            case 6:
              resizeSouth(e);
              resizeWest(e);
              break;
            case 7:
              resizeWest(e);
              break;
            case 8:
              resizeNorth(e);
              resizeWest(e);
              break;
            default:
              break;
          }
          
          repaint();
        } else {
          int dx = e.getX() - x;
          int dy = e.getY() - y;
          // The containment test uses the previous pointer position, so moving stops once the
          // pointer has left the screen before this event. The stored position is still advanced
          // either way.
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
     * Moves the top edge to the pointer and grows the height by the same amount, keeping the
     * bottom edge fixed. The change is dropped if the height would be 12 px or less.
     */
    private void resizeNorth(MouseEvent e) {
      double dy = selectedScreen.getY() - e.getY();
      double newHeight = selectedScreen.getHeight() + dy;
      if (newHeight > 12.0) {
        selectedScreen.setY(e.getY());
        selectedScreen.setHeight(newHeight);
      }
    }

    /**
     * Moves only the right edge to the pointer; x stays unchanged.
     */
    private void resizeEast(MouseEvent e) {
      double dx = e.getX() - (selectedScreen.getX() + selectedScreen.getWidth());
      double newWidth = selectedScreen.getWidth() + dx;
      if (newWidth > 12.0) {
        selectedScreen.setWidth(newWidth);
      }
    }

    private void resizeSouth(MouseEvent e) {
      double dy = e.getY() - (selectedScreen.getY() + selectedScreen.getHeight());
      double newHeight = selectedScreen.getHeight() + dy;
      if (newHeight > 12.0) {
        selectedScreen.setHeight(newHeight);
      }
    }

    /**
     * Mirror of resizeNorth for the left edge: x follows the pointer and the right edge stays put
     * as long as the width stays above 12 px.
     */
    private void resizeWest(MouseEvent e) {
      double dx = selectedScreen.getX() - e.getX();
      double newWidth = selectedScreen.getWidth() + dx;
      if (newWidth > 12.0) {
        selectedScreen.setX(e.getX());
        selectedScreen.setWidth(newWidth);
      }
    }
  }
}

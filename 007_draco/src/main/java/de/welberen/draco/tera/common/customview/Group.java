/*
 * Draws a titled, translucent rectangle that groups items on a designer canvas, and lets the
 * editor move and resize it. Position, size, colours, title and font attributes are kept in a
 * GroupData; each bounds setter writes through to it and then rebuilds the nine hit-test
 * rectangles that getPosition uses. draw paints the fill, outline and title bar and, as a side
 * effect, records the title bar bounds in titleRect, while drawSelection adds eight handles around
 * the edge. Minimum size, ratio and orientation are fixed, and their setters throw. The nested
 * builder assembles a GroupData and returns a group in editor mode.
 */
package de.welberen.draco.tera.common.customview;

import de.welberen.draco.common.lookup.LookupModifiable;
import de.welberen.draco.components.designer.DrawObject;
import de.welberen.draco.components.designer.Orientation;
import de.welberen.draco.tera.common.customview.data.GroupData;
import de.welberen.draco.tera.common.customview.editor.GroupPopupMenu;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPopupMenu;

public class Group implements DrawObject
{
  /**
   * Horizontal gap in pixels between the left edge of the group and the start of the title text.
   */
  private final static int TEXT_INSET_X = 4;

  /** Size of the selection handles drawn in drawSelection. **/
  private final static int SELECTION_RECT_SIZE = 7;

  /**
   * Fixed minimum width and height in pixels reported by getMinWidth and getMinHeight; the
   * matching setters throw instead of changing them.
   */
  public final static int WIDTH = 100;
  public final static int HEIGHT = 100;

  private final LookupModifiable lm;

  private final GroupData data;

  private boolean selected;

  /**
   * Read by draw, which tints the group red only when this is set and the group is in editor mode.
   */
  private boolean collision;

  /**
   * Stacking value kept for the designer; nothing in this class reads it.
   */
  private int drawIndex = 0;

  private final JPopupMenu popupMenu;

  /**
   * Holds the listeners registered through this group, with the group as the event source.
   */
  private final PropertyChangeSupport pcs = new PropertyChangeSupport( this );

  /**
   * Hit-test rectangles keyed 0 to 8, rebuilt by updatePositions after each bounds change made
   * through this class; getPosition returns the key whose rectangle contains a point.
   */
  private final Map<Integer, Rectangle> resizePositionsMap;

  /**
   * Bounds of the title bar, set only by draw, so it stays an empty rectangle until the group has
   * been painted once.
   */
  private final Rectangle titleRect;

  private final boolean editorMode;

  /**
   * Outside editor mode the stored bounds are written back through setRect, which also builds the
   * handle map. updateData then runs in either mode, so the map is filled before the first hit
   * test. The popup menu is created last because it receives this already initialised group.
   */
  public Group( LookupModifiable lm, GroupData groupData, boolean editorMode )
  {
    this.lm = lm;

    data = groupData;
    titleRect = new Rectangle();
    resizePositionsMap = new HashMap<Integer, Rectangle>();
    this.editorMode = editorMode;

    if( !editorMode )
    {
      setRect( data.getX(), data.getY(), data.getWidth(), data.getHeight() );
    }

    updateData( true );
    popupMenu = new GroupPopupMenu( this );
  }

  public LookupModifiable getLookupModifiable()
  {
    return lm;
  }

  @Override
  public PropertyChangeSupport getPropertyChangeSupport()
  {
    return pcs;
  }

  @Override
  public void addPropertyChangeListener( final PropertyChangeListener l )
  {
    pcs.addPropertyChangeListener( l );
  }

  @Override
  public void removePropertyChangeListener( final PropertyChangeListener l )
  {
    pcs.removePropertyChangeListener( l );
  }

  /**
   * The flag is not consulted: a full and a partial update both just recompute the handle
   * rectangles.
   */
  private void updateData( final boolean fullUpdate )
  {
    updatePositions();
  }

  public GroupData getGroupData()
  {
    return data;
  }

  /**
   * Each bounds setter writes into GroupData and then refreshes the handle rectangles; skipping
   * that step would leave getPosition testing the old bounds.
   */
  @Override
  public void setX( final int x )
  {
    data.setX( x );
    updateData( false );
  }

  @Override
  public int getX()
  {
    return data.getX();
  }

  @Override
  public void setY( final int y )
  {
    data.setY( y );
    updateData( false );
  }

  @Override
  public int getY()
  {
    return data.getY();
  }

  @Override
  public void setWidth( final int width )
  {
    data.setWidth( width );
    updateData( false );
  }

  @Override
  public int getWidth()
  {
    return data.getWidth();
  }

  @Override
  public void setHeight( final int height )
  {
    data.setHeight( height );
    updateData( false );
  }

  @Override
  public int getHeight()
  {
    return data.getHeight();
  }

  @Override
  public Rectangle getRect()
  {
    return data.getRect();
  }

  public Rectangle getTitleRect()
  {
    return titleRect;
  }

  @Override
  public void setRect( final int x, final int y, final int width, final int height )
  {
    data.setRect( x, y, width, height );
    updateData( false );
  }

  @Override
  public int getDrawIndex()
  {
    return drawIndex;
  }

  @Override
  public void setDrawIndex( final int drawIndex )
  {
    this.drawIndex = drawIndex;
  }

  /**
   * Builds ten-pixel squares at the corners (8 top-left, 2 top-right, 4 bottom-right, 6
   * bottom-left) and at the edge midpoints (1 top, 3 right, 5 bottom, 7 left). Key 0 is the
   * interior, inset by ten on every side. For a group at 0,0 sized 100 by 100, key 1 starts at
   * 45,0, key 3 starts at 90,45, and key 0 covers 10,10 with a size of 80 by 80.
   */
  private void updatePositions()
  {
    final int size = 10;

    Rectangle changeRect = new Rectangle();
    changeRect.x = data.getX();
    changeRect.y = data.getY();
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put( 8, changeRect );

    changeRect = new Rectangle();
    changeRect.x = data.getX() + ( ( data.getWidth() - size ) / 2 );
    changeRect.y = data.getY();
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put( 1, changeRect );

    changeRect = new Rectangle();
    changeRect.x = data.getX() + data.getWidth() - size;
    changeRect.y = data.getY();
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put( 2, changeRect );

    changeRect = new Rectangle();
    changeRect.x = data.getX() + data.getWidth() - size;
    changeRect.y = data.getY() + ( ( data.getHeight() - size ) / 2 );
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put( 3, changeRect );

    changeRect = new Rectangle();
    changeRect.x = data.getX() + data.getWidth() - size;
    changeRect.y = data.getY() + data.getHeight() - size;
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put( 4, changeRect );

    changeRect = new Rectangle();
    changeRect.x = data.getX() + ( ( data.getWidth() - size ) / 2 );
    changeRect.y = data.getY() + data.getHeight() - size;
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put( 5, changeRect );

    changeRect = new Rectangle();
    changeRect.x = data.getX();
    changeRect.y = data.getY() + data.getHeight() - size;
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put( 6, changeRect );

    changeRect = new Rectangle();
    changeRect.x = data.getX();
    changeRect.y = data.getY() + ( ( data.getHeight() - size ) / 2 );
    changeRect.height = size;
    changeRect.width = size;
    resizePositionsMap.put( 7, changeRect );

    changeRect = new Rectangle();
    changeRect.x = data.getX() + size;
    changeRect.y = data.getY() + size;
    // Below a width or height of 20 the interior gets a negative size, and a Rectangle with a
    // negative size contains no point.
    changeRect.height = data.getHeight() - ( 2 * size );
    changeRect.width = data.getWidth() - ( 2 * size );
    resizePositionsMap.put( 0, changeRect );
  }

  @Override
  public boolean contains( final int x, final int y )
  {
    // Tests against the full bounds, so a point on a handle also counts as inside; the right and
    // bottom edges are excluded by Rectangle2D.contains.
    return data.getRect().getBounds2D().contains( x, y );
  }

  @Override
  public boolean isSelected()
  {
    return selected;
  }

  @Override
  public void setSelected( final boolean selected )
  {
    this.selected = selected;
  }

  @Override
  public boolean hasCollision()
  {
    return collision;
  }

  @Override
  public void setHasCollision( final boolean collision )
  {
    this.collision = collision;
  }

  @Override
  public JPopupMenu getPopupMenu()
  {
    return popupMenu;
  }

  @Override
  public int getPosition( final int x, final int y )
  {
    // Returns the first key found in map iteration order, or -1 when the point lies in none of the
    // nine rectangles. For the 100 by 100 group at the origin, 50,2 gives 1, 50,50 gives 0, and
    // 100,0 gives -1 because a rectangle's right edge is not inside it.
    for( final Map.Entry<Integer, Rectangle> entry : resizePositionsMap.entrySet() )
    {
      if( entry.getValue().contains( x, y ) )
      {
        return entry.getKey();
      }
    }
    return -1;
  }

  @Override
  public void draw( final Graphics g )
  {
    final Graphics2D g2d = ( Graphics2D ) g;

    // The first draw adopts the current graphics font as the group font, so a group built without
    // text attributes keeps whatever font it was first painted with.
    if( data.getTextAttributes() == null )
    {
      data.setTextAttributes( g2d.getFont().getAttributes() );
    }

    final double x = data.getX();
    final double y = data.getY();

    final Font oldFont = g2d.getFont();

    // draw table rectangle
    Color background = data.getBackground();
    // The body fill uses the background colour at alpha 100 of 255, so items beneath show through,
    // while the outline drawn next uses the opaque colour.
    background = new Color( background.getRed(), background.getGreen(), background.getBlue(), 100 );
    g2d.setColor( background );
    g2d.fill( new Rectangle2D.Double( x, y, data.getWidth(), data.getHeight() ) );

    // Be sure, we are using anti aliasing
    g2d.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
    g2d.setColor( data.getBackground() );
    g2d.draw( new Rectangle2D.Double( x, y, data.getWidth(), data.getHeight() ) );

    if( data.getTextAttributes() != null )
    {
      // prepare to use group font
      g2d.setFont( Font.getFont( data.getTextAttributes() ) );
    }

    // draw title
    final int titleHeight = g2d.getFontMetrics().getHeight() + 5;
    // store rect for title
    titleRect.setRect( x, y, data.getWidth() - 1, titleHeight - 1 );

    // The title bar is filled with the opaque background colour that is still set from the
    // outline.
    g2d.fill( new Rectangle2D.Double( x, y, data.getWidth(), titleHeight ) );

    g2d.setColor( data.getForeground() );
    // vertically center the title text in the title bar
    final int textInset = ( titleHeight - g2d.getFontMetrics().getHeight() ) / 2;
    final int descent = g2d.getFontMetrics().getDescent();
    // The baseline sits textInset plus the descent above the bottom of the bar. With a font height
    // of 15 and a descent of 3, titleHeight is 20, textInset is 2, and the baseline lands at y
    // plus 15.
    g2d.drawString( data.getTitle(), ( int )x + TEXT_INSET_X, ( int )y + titleHeight - textInset - descent );

    // draw collision
    if( editorMode && hasCollision() )
    {
      // The tint is painted after the title, so it covers the whole group, title bar included.
      paintCollision( g2d );
    }

    // Restores the caller's font, since the group font was set on the Graphics passed in.
    g2d.setFont( oldFont );
  }

  private void paintCollision( final Graphics2D g2d )
  {
    final Color oldColor = g2d.getColor();
    // Red at alpha 50 keeps the group visible under the tint; the previous colour is restored
    // afterwards.
    final Color collisionColour = new Color( 255, 0, 0, 50 );
    g2d.setColor( collisionColour );
    g2d.fill( data.getRect() );
    g2d.setColor( oldColor );
  }

  /**
   * Paints eight black 7-pixel squares at the corners and edge midpoints, pushed two pixels
   * outward so they straddle the outline. For x 0 and width 100, the left squares start at -2, the
   * right ones at 95 and the middle ones at 47, since (100 - 7) / 2 is 46 in integer division.
   * These drawn squares are smaller than the 10-pixel hit rectangles built by updatePositions and
   * sit at slightly different offsets.
   */
  @Override
  public void drawSelection( final Graphics g )
  {
    final Graphics2D g2d = ( Graphics2D )g;

    double x;
    double y;
    Rectangle2D.Double rect;
    final double overlap = 1;

    g2d.setColor( Color.BLACK );

    // draw selection
    // oben links
    x = data.getX() - overlap - 1;
    y = data.getY() - overlap - 1;
    rect = new Rectangle2D.Double( x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE );
    g2d.fill( rect );

    // oben mittig
    x = data.getX() + ( ( data.getWidth() - SELECTION_RECT_SIZE ) / 2 ) + 1;
    y = data.getY() - overlap - 1;
    rect = new Rectangle2D.Double( x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE );
    g2d.fill( rect );

    // oben rechts
    x = data.getX() + data.getWidth() - SELECTION_RECT_SIZE + overlap + 1;
    y = data.getY() - overlap - 1;
    rect = new Rectangle2D.Double( x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE );
    g2d.fill( rect );

    // rechts mittig
    x = data.getX() + data.getWidth() - SELECTION_RECT_SIZE + overlap + 1;
    y = data.getY() + ( ( data.getHeight() - SELECTION_RECT_SIZE ) / 2 ) + 1;
    rect = new Rectangle2D.Double( x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE );
    g2d.fill( rect );

    // rechts unten
    x = data.getX() + data.getWidth() - SELECTION_RECT_SIZE + overlap + 1;
    y = data.getY() + data.getHeight() - SELECTION_RECT_SIZE + overlap + 1;
    rect = new Rectangle2D.Double( x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE );
    g2d.fill( rect );

    // unten mitte
    x = data.getX() + ( ( data.getWidth() - SELECTION_RECT_SIZE ) / 2 ) + 1;
    y = data.getY() + data.getHeight() - SELECTION_RECT_SIZE + overlap + 1;
    rect = new Rectangle2D.Double( x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE );
    g2d.fill( rect );

    // unten links
    x = data.getX() - overlap - 1;
    y = data.getY() + data.getHeight() - SELECTION_RECT_SIZE + overlap + 1;
    rect = new Rectangle2D.Double( x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE );
    g2d.fill( rect );

    // links mittig
    x = data.getX() - overlap - 1;
    y = data.getY() + ( ( data.getHeight() - SELECTION_RECT_SIZE ) / 2 ) + 1;
    rect = new Rectangle2D.Double( x, y, SELECTION_RECT_SIZE, SELECTION_RECT_SIZE );
    g2d.fill( rect );
  }

  /**
   * The minimum size is fixed at WIDTH and HEIGHT; trying to change it throws
   * UnsupportedOperationException.
   */
  @Override
  public void setMinWidth( int i )
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public int getMinWidth()
  {
    return WIDTH;
  }

  @Override
  public void setMinHeight( int i )
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public int getMinHeight()
  {
    return HEIGHT;
  }

  /**
   * Groups resize freely: there is no fixed ratio, both ratios are 0, and the orientation is
   * always horizontal, with setters that throw.
   */
  @Override
  public boolean hasFixRatio()
  {
    return false;
  }

  @Override
  public void setHasFixRatio( boolean bln )
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public int getXRatio()
  {
    return 0;
  }

  @Override
  public int getYRatio()
  {
    return 0;
  }

  @Override
  public Orientation getOrientation()
  {
    return Orientation.HORIZONTAL;
  }

  @Override
  public void setOrientation( Orientation orntn )
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  /**
   * Fluent builder: each setter stores its argument and returns the builder, and build copies only
   * the values that were set into a new GroupData, leaving the rest as GroupData creates them.
   */
  public final static class GroupBilder
  {
    private final LookupModifiable lm;
    private Rectangle rect = null;
    private String title = null;
    private Map<TextAttribute, ?> textAttributes;
    private Color foreground = null;
    private Color background = null;

    // Creates a new instance of GroupBilder
    public GroupBilder( final LookupModifiable lm )
    {
      this.lm = lm;
    }

    public GroupBilder rect( final Rectangle rect )
    {
      this.rect = rect;
      return this;
    }

    public GroupBilder title( final String title )
    {
      this.title = title;
      return this;
    }

    public GroupBilder textAttributes( Map<TextAttribute, ?> textAttributes )
    {
      this.textAttributes = textAttributes;
      return this;
    }

    public GroupBilder foreground( Color foreground )
    {
      this.foreground = foreground;
      return this;
    }

    public GroupBilder background( Color background )
    {
      this.background = background;
      return this;
    }

    public Group build()
    {
      final GroupData groupData = new GroupData();

      // The rectangle is copied by its four components, so later changes to the Rectangle passed
      // in do not move the group.
      if( rect != null )
      {
        groupData.setRect( rect.x, rect.y, rect.width, rect.height );
      }
      if( title != null )
      {
        groupData.setTitle( title );
      }
      if( textAttributes != null )
      {
        groupData.setTextAttributes( textAttributes );
      }
      if( foreground != null )
      {
        groupData.setForeground( foreground );
      }
      if( background != null )
      {
        groupData.setBackground( background );
      }

      // Built groups are always in editor mode, so the constructor skips re-applying the bounds
      // and draw may show the collision tint.
      final Group group = new Group( lm, groupData, true );

      return group;
    }
  }
}

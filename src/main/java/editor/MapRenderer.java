/*
 * Draws a Tiled map for the editor inside a Slick game loop and turns Slick mouse input into AWT
 * mouse events in map coordinates. render scales the graphics by the zoom and then draws in this
 * order: the tile layers below objectLayer, the entities, the remaining layers, and finally a
 * 64-pixel grid. Entities are drawn either as trigger outlines with labels or by their own draw
 * method. Each mouse callback divides the screen position by the zoom and adds the viewport
 * origin, then passes an event to the listener given to addMouseListener, which must be set before
 * any input arrives. The hero made in init is put back into every entity list set by setMap or
 * setEntities.
 */
package editor;

import game.core.mechanics.Direction;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.BigGuard;
import game.core.mechanics.character.Hero;
import game.core.mechanics.objects.Trigger;
import game.core.mechanics.objects.trigger.DoorTrigger;
import game.core.mechanics.objects.trigger.OwlTrigger;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.LinkedList;

import javax.swing.JFrame;

import org.newdawn.slick.BasicGame;
import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Transform;
import org.newdawn.slick.tiled.TiledMap;

public class MapRenderer extends BasicGame {

    TiledMap map;
    /**
     * Index of the layer that render skips unless displayCollision is set.
     */
    int collisionLayer;
    /**
     * Layers below this index are drawn under the entities; the rest are drawn over them.
     */
    int objectLayer;
    boolean displayCollision = false;
    boolean displayTrigger = true;
    /**
     * Returns the raw screen x of the last mouse press, release, drag or move, before the zoom
     * division and the viewport offset.
     */
    public int getOrigX() {
        return origX;
    }

    public int getOrigY() {
        return origY;
    }

    /**
     * Raw screen coordinates of the last mouse event, stored before scaling, so they stay in
     * screen pixels.
     */
    private int origX;
    private int origY = 0;
    /**
     * Top-left is the map pixel shown at the screen origin; width and height are the screen size
     * at zoom 1.
     */
    private Rectangle viewPort =new Rectangle( 0,0,1280,720);
    Hero h;
    MouseAdapter mouseAdapter;
    /**
     * Remembered from mousePressed because Slick's drag and move callbacks carry no button.
     */
    int lastButton = MouseEvent.NOBUTTON;
    LinkedList<IGameEntity> entities = new LinkedList<>();
    public void setDisplayTrigger(boolean displayTrigger) {
        this.displayTrigger = displayTrigger;
    }

    /**
     * Drops all entities from the previous map and keeps only the hero.
     */
    public void setMap(TiledMap map) {
        entities = new LinkedList<>();
        entities.add(h);
        this.map = map;
    }


    public LinkedList<IGameEntity> getEntities() {
        return entities;
    }

    /**
     * The given list is stored, not copied, and gets the hero appended. Each entity is first
     * initialised with null arguments; a SlickException stops the loop at the failing entity and
     * prints it, and the hero is still appended.
     */
    public void setEntities(LinkedList<IGameEntity> entities) {
        this.entities = entities;
        try {
            for (IGameEntity e: entities){
                e.init(null, null);
            }
        } catch (SlickException e1) {
            e1.printStackTrace();
        }
        this.entities.addLast(h);
    }

    /**
     * Copies the viewport with the same origin and divides its size by zoom, giving the map area
     * that fits on screen once graphics are scaled; at zoom 0.5 a 1280x720 viewport covers
     * 2560x1440 map pixels.
     */
    private Shape getScaledViewport(){
        Rectangle clone = new Rectangle(viewPort.getX(), viewPort.getY(), viewPort.getWidth(), viewPort.getHeight());
        clone.setWidth(viewPort.getWidth()/zoom);
        clone.setHeight(viewPort.getHeight()/zoom);
        return clone;
    }
    @Override
    public void render(GameContainer container, Graphics g) throws SlickException {
        // Scaling first makes all later drawing use map-pixel units.
        g.scale(zoom,zoom);
        // This scaled copy shadows the field for the rest of render, including the grid.
        Shape viewPort = getScaledViewport();
        if (map!= null) {
            float x = viewPort.getX();
            float y = viewPort.getY();

            for (int i = 0; i < objectLayer; ++i) {
                // Tiles are 64 pixels: the first visible tile is x / 64, drawn at offset -(x % 64)
                // so that its cut-off part lies off screen. With x = 100, tile 1 is drawn at -36,
                // which is map pixel 64 - 100. Two extra tiles cover the partial columns and rows
                // at both edges.
                if (displayCollision || i != collisionLayer)
                    map.render((int) (-x % 64.0f), (int) (-y % 64.0f), (int) x / 64, (int) y / 64, (int) viewPort.getWidth() / 64 + 2, (int) viewPort.getHeight() / 64 + 2, i, false);
            }
            for (int i = 0; i < entities.size(); ++i) {
                IGameEntity e = entities.get(i);
                // Triggers other than doors are drawn as blue outlines of their collision shape,
                // shifted by the viewport origin, and are skipped entirely when displayTrigger is
                // off.
                if (e instanceof Trigger && !(e instanceof DoorTrigger)) {
                    if (!displayTrigger)
                        continue;
                    g.setColor(Color.blue);
                    g.setLineWidth(3.f);
                    g.draw(((Trigger)e).getNormalCollisionShape().transform(
                            Transform.createTranslateTransform(-x,-y)));
                    if (e instanceof OwlTrigger) {
                        OwlTrigger o = (OwlTrigger)e;
                    // The owl image is centred horizontally on its tile's centre (owlX * 64 + 32),
                    // and its bottom edge sits at the tile centre.
                    OwlTrigger.owl.draw(o.getOwlX() * 64 + 32 - OwlTrigger.owl.getWidth() / 2 - x,
                            o.getOwlY() * 64 + 32 - y - OwlTrigger.owl.getHeight());
                    }
                    g.setColor(Color.white);        
                    // Labels the trigger with its class name, centred on the trigger's position.
                    g.drawString(e.getClass().getSimpleName(), e.getPosition().x - x - g.getFont().getWidth(e.getClass().getSimpleName())/2, e.getPosition().y - y - g.getFont().getHeight(e.getClass().getSimpleName())/2);
                }
                else {
                // Other entities draw themselves from the viewport origin; a BigGuard also gets
                // its boss area outlined in blue.
                e.draw(x, y);
                if (e instanceof BigGuard) {
                    g.setColor(Color.blue);
                    g.setLineWidth(3.f);
                    g.draw(((BigGuard)e).getNormalizedBossArea().transform(
                            Transform.createTranslateTransform(-x,-y)));
                }
            }
            }
            // Layers from objectLayer upward are drawn over the entities.
            for (int i = objectLayer; i < map.getLayerCount(); ++i) {
                if (displayCollision || i != collisionLayer)
                    map.render((int) (-x % 64.0f), (int) (-y % 64.0f), (int) viewPort.getX() / 64, (int) viewPort.getY() / 64, (int) viewPort.getWidth() / 64 + 2, (int) viewPort.getHeight() / 64 + 2, i, false);
            }
            g.setColor(Color.gray);
            // Uses the field's unscaled size, so under the zoom scale this outlines the area a
            // zoom-1 view would show.
            g.drawRect(0,0,this.viewPort.getWidth(),this.viewPort.getHeight());
        }
        g.setColor(Color.black);
        g.setLineWidth(1.f);
        // The grid is drawn even without a map. Lines are 64 map pixels apart and shifted by the
        // viewport origin modulo 64 so they stay on tile edges while scrolling; the bound of width
        // + 65 adds one line past the right edge.
        for(int x = 0;x<viewPort.getWidth()+65.0f;x+=64){
            g.drawLine(x-viewPort.getX()%64.0f,0,x-viewPort.getX()%64.0f,viewPort.getHeight());
        }
        for(int y = 0;y<viewPort.getHeight()+65.0f;y+=64){
            g.drawLine(0,y-viewPort.getY()%64.0f,viewPort.getWidth(),y-viewPort.getY()%64.0f);
        }
       
    }

    @Override
    public void init(GameContainer container) throws SlickException {
        // The hero is created once here and added to the first list; setMap and setEntities re-add
        // this same instance.
        h = new Hero();
        h.init(null, null);
        h.setDirection(Direction.Down);
        entities.add(h);
    }

    @Override
    public void update(GameContainer container, int delta) throws SlickException {

    }

    public void addMouseListener(MouseAdapter mouseAdapter) {
        this.mouseAdapter = mouseAdapter;

    }

    /**
     * Acts as the non-null source that the synthesized AWT events require.
     */
    private static JFrame emptyComponent = new JFrame();

    public MapRenderer(String title) {
        super(title);
    }

    public float getZoom() {
        return zoom;
    }

    private float zoom = 1.0f;

    /**
     * Converts a tile position to the pixel centre of that tile, e.g. tile (3, 2) becomes (224,
     * 160).
     */
    public void setHeroStart(Point pos) {
        h.setPosition(new Point2D.Float(pos.x*64 + 32, pos.y*64 + 32));
    }
    @Override
    public void mouseClicked(int button, int x, int y, int clickCount) {
        // The compound division truncates back to int, and then the viewport origin is added: with
        // zoom 0.5, screen x 100 and viewport x 200, the event gets map x 400.
        x /= zoom;
        y /= zoom;
        mouseAdapter.mouseClicked(new MouseEvent(emptyComponent, 1, 0, -1, (int)(x + viewPort.getX()), (int)(y+viewPort.getY()), clickCount, false, button));
    }
    @Override
    public void mousePressed(int button, int x, int y) {
        // Raw coordinates are saved before the zoom division.
        origX = x;
        origY =y;
        x /= zoom;
        y /= zoom;
        mouseAdapter.mousePressed(new MouseEvent(emptyComponent, 1, 0, -1, (int)(x + viewPort.getX()), (int) (y+ viewPort.getY()), 0, false, button));

        lastButton = button;
    }
    @Override
    public void mouseReleased(int button, int x, int y) {
        origX = x;
        origY = y;
        x /= zoom;
        y /= zoom;
        mouseAdapter.mouseReleased(new MouseEvent(emptyComponent, 1, 0, -1, (int)(x+viewPort.getX()), (int)(y+viewPort.getY()), 0, false, button));
    }
    @Override
    public void mouseDragged(int oldx, int oldy, int newx, int newy) {
        origX = newx;
        origY = newy;
        newx /= zoom;
        newy /= zoom;
        // Slick gives no button for drags, so the one from the last press is used.
        mouseAdapter.mouseDragged(new MouseEvent(emptyComponent, 1, 0, -1, (int)(newx+viewPort.getX()), (int)(newy+viewPort.getY()), 0, false, lastButton));
    }
    @Override
    public void mouseMoved(int oldx, int oldy, int newx, int newy) {
        origX = newx;
        origY = newy;
        newx /= zoom;
        newy /= zoom;
        mouseAdapter.mouseMoved(new MouseEvent(emptyComponent, 1, 0, -1, (int)(newx+viewPort.getX()), (int)(newy+viewPort.getY()), 0, false, lastButton));
    }
    @Override
    public void mouseWheelMoved(int change) {
        // The wheel change is passed negated as the rotation, with a scroll amount of 1 and no
        // position.
        mouseAdapter.mouseWheelMoved(new MouseWheelEvent(emptyComponent, 1,0,0,0,0,0,false,0,1,-change));
    }

    public void setDisplayCollision(boolean displayCollision) {
        this.displayCollision = displayCollision;
    }

    public Rectangle getViewPort() {
        return viewPort;
    }

    public void setViewPort(Rectangle viewPort) {
        this.viewPort = viewPort;
    }

    /**
     * Steps up by 0.1 only while zoom is below 1.0, so zooming in stops near full size.
     */
    public void increaseZoom() {
        if (zoom < 1.0f)
            zoom += 0.1f;
    }
    /**
     * Steps down by 0.1 only while zoom is above 0.3.
     */
    public void decreaseZoom(){
        if(zoom > 0.3f)
            zoom -= 0.1f;
    }
}

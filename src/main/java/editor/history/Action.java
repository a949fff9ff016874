/*
 * Records one editor change to a map entity (created, moved or deleted) along with the position it
 * had before. On request it reverses that change by rewriting both the MapData tile grid and the
 * MapRenderer entity list.
 */
package editor.history;

import editor.MapRenderer;

import game.core.MapData;
import game.core.mechanics.IGameEntity;

import java.awt.geom.Point2D;

public class Action {
    private IGameEntity object;
    private Point2D.Float oldPosition;
    private ActionType action;

    public Action(IGameEntity object, Point2D.Float oldPosition, ActionType action){
        this.object = object;
        this.oldPosition = oldPosition;
        this.action = action;
    }

    public void undoAction(MapData data, MapRenderer renderer){

        // These indices are read before any setPosition below, so cur names the cell the entity
        // occupies now; pixel 200 gives 200/64=3.125, truncated to tile 3.
        int curX = (int)(object.getPosition().x/64f);
        int curY = (int)(object.getPosition().y/64f);
        int oldX = (int)(oldPosition.x/64f);
        int oldY = (int)(oldPosition.y/64f);
        switch(action) {
            case Create:
                data.getEntities()[curX][curY] = null;
                renderer.getEntities().remove(object);
                break;
            case Move:
                object.setPosition(new Point2D.Float(oldX*64+32,oldY*64+32));
                // The current cell is cleared before the old one is written, so a move that stayed
                // inside one tile leaves the entity in place instead of null.
                data.getEntities()[curX][curY] = null;
                data.getEntities()[oldX][oldY] = object;
                break;
            case Delete:
                object.setPosition(new Point2D.Float(oldX*64+32,oldY*64+32));
                data.getEntities()[oldX][oldY] = object;
                renderer.getEntities().add(object);
                break;
        }
    }

    public enum ActionType {
        Create,
        Move,
        Delete
    }
}

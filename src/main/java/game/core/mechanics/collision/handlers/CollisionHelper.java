package game.core.mechanics.collision.handlers;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.collision.CollisionManager;

import java.awt.geom.Point2D;

import org.newdawn.slick.geom.Vector2f;

/**
 * This class contains some methods to handle collisions - especially
 * collision handling between 2 IGameEntities.
 */
public class CollisionHelper {
    
    /**
     * Simple collision between two objects.
     * Prevents the "mover" to move into the "pusher".
     * @param pusher Object where the "mover" should not move in
     * @param mover It can move (like NPC, player, friendly citizens) and shouldn't be able to move into the "pusher".
     * @param manager Manager used to check the mover against all other collidable objects
     */
    static void simpleObjectCollision(IGameEntity pusher, IGameEntity mover, CollisionManager manager) {
        // Quit immediately if there is no collision
        if (!pusher.isCollidingWith(mover)) {
            return;
        }

        // Save the last movement temporary:
        Vector2f lastMov = mover.getLastMovement();
        // Works on a copy of the position so each axis can be tried alone. oldPos keeps the
        // starting point for restoring an axis after its trial.
        Point2D.Float newPos = (Point2D.Float) mover.getPosition().clone();
        Point2D.Float oldPos = (Point2D.Float)newPos.clone();

        // Boolean necessary for respecting more than one collision direction:
        boolean colX = false, colY = false;

        // Set the original X coordinate back, to determine a possible collision:
        if(lastMov.getX() != 0.0f) {
            // If the last movement is zero on both axes, nothing is reverted and the overlap
            // remains.
            newPos.x -= lastMov.x;
            // The mover is placed at the trial point so both checks see it there. The manager
            // check with zero offsets also rejects a revert that would land in some third object.
            mover.setPosition(newPos);
            if(!mover.isCollidingWith(pusher) && !manager.isEntityColiding(mover, 0.0f, 0.0f, false)) {
                // colX means that undoing only the x step clears every overlap. It does not mean
                // that x is the blocked axis.
                colX = true;
            }
            // Restoring x keeps the y trial independent of the x trial.
            newPos.x = oldPos.x;
        }

        // Set the original Y coordinate back, to determine a possible collision:
        if(lastMov.getY() != 0.0f) {
            newPos.y -= lastMov.y;
            mover.setPosition(newPos);
            if(!mover.isCollidingWith(pusher) && !manager.isEntityColiding(mover, 0.0f, 0.0f, false)) {
                colY = true;
            }
            newPos.y = oldPos.y;
        }

        // Correct the position to avoid the collision:
        if(colX) { // if there is a collision on the x-axis, move back on x
            // If exactly one axis revert is enough, only that axis is undone and the other step is
            // kept, so the mover slides along the pusher. Example: with lastMov (3, -2), if only
            // the x revert clears, the result is the old position minus (3, 0).
            newPos.x -= lastMov.x;
        }
        if(colY) { // if there is a collision on the y-axis, move back on y
            newPos.y -= lastMov.y;
        }
        // Both steps are also undone when neither revert alone clears. When both revert alone, the
        // two ifs above already undo both.
        if(!colX && !colY) { // if both axes are free of any collision, move back in both
            newPos.x -= lastMov.x;
            newPos.y -= lastMov.y;
        }

        // This also replaces the trial position left set by the checks.
        mover.setPosition(newPos);

    }
    
}

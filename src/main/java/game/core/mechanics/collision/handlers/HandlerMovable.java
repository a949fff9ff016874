package game.core.mechanics.collision.handlers;

import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.objects.Moveable;

/**
 * Two movable objects collide.
 * 
 * Move them back to their last position before the collision.
 * Abort moving for both objects.
 * 
 */
public class HandlerMovable implements ICollisionHandler {
    @Override
    public int getColliderType() {
        return 6;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[] { 6 };
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        // There is no overlap test: both objects are reverted whenever this is called. Each is
        // reverted by its full last movement, with no per-axis sliding and no check against other
        // objects. The point returned by getPosition is edited in place rather than through
        // setPosition.
        Moveable mov1 = (Moveable) collidable1;
        Moveable mov2 = (Moveable) collidable2;

        // Move both back:
        mov1.getPosition().x -= mov1.getLastMovement().x;
        mov1.getPosition().y -= mov1.getLastMovement().y;
        mov2.getPosition().x -= mov2.getLastMovement().x;
        mov2.getPosition().y -= mov2.getLastMovement().y;

        // Abort moving:
        mov1.abortMoving();
        mov2.abortMoving();
    }
}

/*
 * Treats an animation object as a fixed obstacle. Whichever argument is an AnimationObject stays
 * put, and the other is cast to IGameEntity and moved back by
 * CollisionHelper.simpleObjectCollision.
 */
package game.core.mechanics.collision.handlers;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.objects.AnimationObject;

/**
 * Class that handles collision of both objects:
 * AnimationObjects (crates, walls...) 
 * 
 */
public class HandlerObjects implements ICollisionHandler {

    @Override
    public int getColliderType() {
        return 3;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[]{0, 2, 1, 6};
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        AnimationObject animation;
        ICollidableObject other;
        if(collidable1 instanceof AnimationObject) {
            animation =     (AnimationObject)   collidable1;
            other =         collidable2;
        }
        else {
            animation =     (AnimationObject)   collidable2;
            other =         collidable1;
        }

        // No overlap test happens in this handler. simpleObjectCollision returns without changes
        // when the pusher is not colliding with the mover, so a reported pair that no longer
        // touches is left alone.
        CollisionHelper.simpleObjectCollision(animation, (IGameEntity)other, manager);
    }

}

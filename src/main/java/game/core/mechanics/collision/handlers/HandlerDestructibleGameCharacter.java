/*
 * Blocks characters from passing through destructible objects. Once the two overlap,
 * CollisionHelper.simpleObjectCollision undoes the character's last step, and the destructible
 * never moves.
 */
package game.core.mechanics.collision.handlers;

import game.core.mechanics.character.GameCharacter;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.objects.Destructible;

/**
 * Class that handles collision of both objects: destructible object and game character.
 */
public class HandlerDestructibleGameCharacter implements ICollisionHandler {

    @Override
    public int getColliderType() {
        return 5;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[]{1, 2, 0};
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        // Quit immediately if there is no collision
        if (!collidable1.isCollidingWith(collidable2)) {
            return;
        }        
        
        GameCharacter character;
        Destructible destructible;
        // Roles are chosen by type so the handler works for either argument order; whichever
        // argument is not a GameCharacter is cast to Destructible.
        if(collidable1 instanceof GameCharacter) {
            character = (GameCharacter)collidable1;
            destructible = (Destructible)collidable2;
        }
        else {
            character = (GameCharacter)collidable2;
            destructible = (Destructible)collidable1;
        }
        // The destructible is passed as the pusher, so only the character's position is corrected.
        CollisionHelper.simpleObjectCollision(destructible, character, manager);
    }
    
}

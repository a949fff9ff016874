/*
 * Keeps a character from walking into a citizen. Once the two overlap, it works out which argument
 * is the citizen and hands the pair to CollisionHelper.simpleObjectCollision, which keeps the
 * citizen fixed and moves the other object back.
 */
package game.core.mechanics.collision.handlers;

import game.core.mechanics.character.Citizen;
import game.core.mechanics.character.GameCharacter;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;

/**
 * If an NPC collides with a citizen,
 * move the NPC back.
 * 
 */
public class HandlerCitizenCharacter implements ICollisionHandler {

    @Override
    public int getColliderType() {
        return 0;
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
        Citizen citizen;
        // The manager may pass the pair in either order, so roles are chosen by type: whichever
        // argument is not a Citizen is treated as the character.
        if(collidable1 instanceof Citizen) {
            character = (GameCharacter)collidable2;
            citizen = (Citizen)collidable1;
        }
        else {
            character = (GameCharacter)collidable1;
            citizen = (Citizen)collidable2;
        }
        CollisionHelper.simpleObjectCollision(citizen, character, manager);
    }
    
}

/*
 * Lets a hero push a moveable object one step in the hero's facing direction when the two are
 * roughly aligned, then separates them with CollisionHelper.simpleObjectCollision. Non-hero
 * characters never push; they are only moved back out of the object. The object is moved first, so
 * the overlap test inside simpleObjectCollision sees its new position.
 */
package game.core.mechanics.collision.handlers;

import game.core.mechanics.Direction;
import game.core.mechanics.character.GameCharacter;
import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.objects.Moveable;

/**
 * If a hero collides with a moveable object (like a crate)
 * it becomes pushed by the player in the direction the hero is facing.
 * 
 */
public class HandlerMoveableHero implements ICollisionHandler {
    
    @Override
    public int getColliderType() {
        return 6;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[]{1, 0, 2};
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        GameCharacter character;
        Moveable moveable;
        if(collidable1 instanceof GameCharacter) {
            character = (GameCharacter)collidable1;
            moveable =  (Moveable)collidable2;
        }
        else {
            character = (GameCharacter)collidable2;
            moveable =  (Moveable)collidable1;
        }
        
        // The direction is read as an (x, y) pair of unit steps. A y value of 1 maps to
        // Direction.Down, so y grows downward on screen.
        short[] direction = character.getCurrentDirection();
        if (character instanceof Hero) {
            // Maximum offset between hero and object on the axis across the push direction
            float error = 13.0f;
            // Alignment is checked on the axis across the push. For a vertical push the x
            // positions must differ by less than 13: hero x 100 and crate x 110 give 10, so the
            // crate moves, while crate x 115 gives 15 and it stays. Diagonal directions match no
            // branch.
            if (direction[0] == 0 && direction[1] == 1 && Math.abs(moveable.getPosition().x - character.getPosition().x) < error) {
                moveable.Move(Direction.Down);
            } else if (direction[0] == 1 && direction[1] == 0 && 
                        Math.abs(moveable.getPosition().y - character.getPosition().y) < error) {
                moveable.Move(Direction.Right);
            } else if (direction[0] == 0 && direction[1] == -1 && 
                        Math.abs(moveable.getPosition().x - character.getPosition().x) < error) {
                moveable.Move(Direction.Up);
            } else if (direction[0] == -1 && direction[1] == 0 && 
                        Math.abs(moveable.getPosition().y - character.getPosition().y) < error) {
                moveable.Move(Direction.Left);
            }
        }

        CollisionHelper.simpleObjectCollision(moveable, character, manager);
    }
}

/*
 * Decides, once a character overlaps a trigger, whether the trigger acts as a solid obstacle or
 * fires. Non-automatic triggers always block through CollisionHelper.simpleObjectCollision, while
 * automatic triggers are activated by the hero instead of blocking it.
 */
package game.core.mechanics.collision.handlers;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.objects.Trigger;
import game.core.mechanics.objects.trigger.Checkpoint;

/**
 * Class that handles collision of both objects: hero and trigger.
 */
public class HandlerHeroTrigger implements ICollisionHandler {

    @Override
    public int getColliderType() {
        return 8;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[] {
                1,
                0,
                2
        };
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        // Quit if there's no collision
        if(!collidable1.isCollidingWith(collidable2)) {
            return;
        }

        IGameEntity charObject;
        Trigger trigger;
        if(collidable2 instanceof Trigger) {
            charObject = (IGameEntity)collidable1;
            trigger = (Trigger)collidable2;
        }
        else {
            charObject = (IGameEntity)collidable2;
            trigger = (Trigger)collidable1;
        }

        // The trigger blocks when it is not automatic, or when the character is not a Hero and the
        // trigger is not a Checkpoint. For example, a non-hero touching an automatic Checkpoint
        // skips this branch and also fails the Hero test below, so it is neither blocked nor
        // activates anything.
        if(!(charObject instanceof Hero || trigger instanceof Checkpoint) || !trigger.isAutomatic()) {
            CollisionHelper.simpleObjectCollision(trigger, charObject, manager);
        }
        else { // Automatic triggers are activated as soon as the hero touches them
            if(charObject instanceof Hero && trigger.isAutomatic()) {
                trigger.activate((Hero)charObject);
            }
        }
    }
}

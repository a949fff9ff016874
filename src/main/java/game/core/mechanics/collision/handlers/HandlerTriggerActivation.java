package game.core.mechanics.collision.handlers;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.Citizen;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.HeroTriggerCollision;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.objects.Trigger;

/**
 * When a Hero collission region collides with a trigger,
 * or with a friendly NPC like a citizen,
 * we set the corresponding target object to the trigger or citizen.
 * 
 * 
 */
public class HandlerTriggerActivation implements ICollisionHandler {
    
    @Override
    public int getColliderType() {
        return 9;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[]{8, 0};
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        // There is no overlap test here. The target is set on every call and never cleared by this
        // handler.
        HeroTriggerCollision heroTrigger;
        IGameEntity entity;
        
        // When collidable1 is not a HeroTriggerCollision, collidable2 must be one.
        if(collidable1 instanceof HeroTriggerCollision) {
            heroTrigger = (HeroTriggerCollision) collidable1;
            entity = (IGameEntity) collidable2;
        }
        else {
            heroTrigger = (HeroTriggerCollision) collidable2;
            entity = (IGameEntity) collidable1;
        }

        // Automatic triggers are skipped because contact with the hero body activates them in
        // HandlerHeroTrigger. Other entity types leave the target unchanged.
        if(entity instanceof Trigger) {
            // Sets the interactible Trigger object as the Target of the Hero, so it can be triggered via Use-Button
            if(!((Trigger)entity).isAutomatic()) {
                heroTrigger.getHero().setCurrentTriggerTarget(entity);
            }
        }
        else if(entity instanceof Citizen) {
            // Citizens always become the target; they have no automatic flag to check.
            heroTrigger.getHero().setCurrentTriggerTarget(entity);
        }

    }
    
}

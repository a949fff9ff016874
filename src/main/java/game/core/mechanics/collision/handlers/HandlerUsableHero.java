package game.core.mechanics.collision.handlers;

import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.HeroTriggerCollision;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.objects.Usable;
import game.core.mechanics.objects.usable.Chest;

import org.newdawn.slick.SlickException;

/**
 * Class that handles collision of both objects: hero and usable object.
 * 
 */
public class HandlerUsableHero implements ICollisionHandler {

    @Override
    public int getColliderType() {
        return 7;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[] { 1, 9 };
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        // Quit immediately if there is no collision
        if (!collidable1.isCollidingWith(collidable2)) {
            return;
        }

        // Exactly one of hero and heroTrigger ends up non-null. The other side is either the hero
        // body or its trigger region.
        Hero                    hero = null;
        HeroTriggerCollision    heroTrigger = null;
        Usable                  usable;

        if(collidable1 instanceof Usable) {
            usable = (Usable) collidable1;

            if(collidable2 instanceof Hero) {
                hero = (Hero) collidable2;
            }
            else {
                heroTrigger = (HeroTriggerCollision) collidable2;
            }
        }
        else {
            usable = (Usable) collidable2;

            if(collidable1 instanceof Hero) {
                hero = (Hero) collidable1;
            }
            else {
                heroTrigger = (HeroTriggerCollision) collidable1;
            }
        }

        if(!(usable instanceof Chest)) { // TODO This should be replaced by an Interactible Interface, which holds a isInteractible() method.
            // Non-chest usables are used on every overlapping call with the hero body. Contact
            // with the trigger region alone does nothing.
            if (hero != null) { // Only if the HeroObject was collided and not only the HeroTriggerCollision region
				try {
					usable.useObject(hero);
				} catch (SlickException e) {
					// The exception is only reported, so the collision pass carries on.
					System.err.println("Error while using Usable!");
				}
            }
        }
        else { // Prevent the Hero from passing through Chests
            if(hero != null) {
                // A chest blocks the hero body, and it becomes the use target when only the
                // trigger region overlaps.
                CollisionHelper.simpleObjectCollision(usable, hero, manager);
            }
            else {
                heroTrigger.getHero().setCurrentTriggerTarget(usable);
            }
        }
    }
}

/*
 * Destroys a destructible object when a weapon's collision region overlaps it, but only when the
 * weapon's attacker is exactly a Hero. For any other attacker the object is left untouched, and
 * nothing is pushed back in either case.
 */
package game.core.mechanics.collision.handlers;

import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.collision.WeaponCollisionData;
import game.core.mechanics.objects.Destructible;

/**
 * Class that handles collision of both objects: destructible object and weapon.
 */
public class HandlerDestructibleWeapon implements ICollisionHandler {

    public HandlerDestructibleWeapon() {
    }

    @Override
    public int getColliderType() {
        return 5;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[]{4};
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        // Quit immediately if there is no collision
        if (!collidable1.isCollidingWith(collidable2)) {
            return;
        }        

        Destructible destructible;
        WeaponCollisionData weapon;

        // Either argument order is accepted; whichever one is not WeaponCollisionData is cast to
        // Destructible.
        if(collidable1 instanceof WeaponCollisionData) {
            destructible = (Destructible)collidable2;
            weapon = (WeaponCollisionData)collidable1;
        }
        else {
            destructible = (Destructible)collidable1;
            weapon = (WeaponCollisionData)collidable2;
        }

        // This compares exact classes rather than using instanceof, so an attacker whose class
        // extends Hero also returns here without destroying anything.
        if (weapon.getAttacker().getClass() != Hero.class) {
            // currently only destroy destructible if attacker is hero
            return;
        }

        destructible.destroy();
    }
    
    
}

package game.core.mechanics.collision.handlers;

import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.collision.WeaponCollisionData;

/**
 * Class that handles collision of both objects: hero and weapon.
 * 
 */
public class HandlerWeaponHero implements ICollisionHandler {

    @Override
    public int getColliderType() {
        return 4;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[]{1};
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        // Quit if there's no collision
        if (!collidable1.isCollidingWith(collidable2)) {
            return;
        }

        Hero                      hero;
        WeaponCollisionData       weapon;

        if(collidable1 instanceof Hero) {
            hero    = (Hero)                  collidable1;
            weapon  = (WeaponCollisionData)   collidable2;
        }
        else {
            hero    = (Hero)                  collidable2;
            weapon  = (WeaponCollisionData)   collidable1;
        }

        // Avoid that a weapons attacker can harm himself.
        if(weapon.getAttacker() == hero) {
            // Only the hero's own weapon is skipped; any other attacker deals damage.
            return;
        }

        if(!hero.isHitable()) { // Final barrier to check, if the hero is hitable
            return;
        }

        hero.decreaseHP(weapon.getWeaponDamage()); // Decrease the heros HP by the weapon damage

        // Move the hero away from the attacker but following the same path after getting hit
        float distX = hero.getPosition().x - weapon.getAttackerPosition().x;
        float distY = hero.getPosition().y - weapon.getAttackerPosition().y;
        // Example: distX 25 and distY 6 put distY under 10, giving pushTo(150, 0). distX 25 and
        // distY -12 give pushTo(115.5, -115.5).
        if(Math.abs(distX) < 5.0f*2.0f) { // if distX very close to 0 the movement should be purely vertical
            hero.pushTo(0.0f, Math.copySign(150.0f, distY));
        }
        else if(Math.abs(distY) < 5.0f*2.0f) { // if distY very close to 0 the movement should be purely horizontal
            hero.pushTo(Math.copySign(150.0f, distX), 0.0f);
        }
        else { // diagonal movement
            hero.pushTo(Math.copySign(115.5f, distX), Math.copySign(115.5f, distY));
        }
    }
}

package game.core.mechanics.collision.handlers;

import game.core.mechanics.character.Enemy;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;
import game.core.mechanics.collision.WeaponCollisionData;

/**
 * Class that handles collision of both objects: enemy and weapon.
 * 
 */
public class HandlerWeaponEnemy implements ICollisionHandler {

    @Override
    public int getColliderType() {
        return 4;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[]{2};
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        // Quit if there's no collision
        if (!collidable1.isCollidingWith(collidable2)) {
            return;
        }

        Enemy                   enemy;
        WeaponCollisionData     weapon;

        if(collidable1 instanceof Enemy) {
            enemy   = (Enemy)               collidable1;
            weapon  = (WeaponCollisionData) collidable2;
        }
        else {
            enemy   = (Enemy)               collidable2;
            weapon  = (WeaponCollisionData) collidable1;
        }

        // Avoid that a weapons attacker can harm himself.
        // Also avoid, that enemy can damage other enemys.
        if(enemy == weapon.getAttacker() || (weapon.getAttacker() instanceof Enemy)) {
            // Any Enemy attacker is rejected, which already covers a self-hit; only non-enemy
            // attackers deal damage.
            return;
        }

        if(!enemy.isHitable()) { // Final barrier to check, if the enemy is hitable
            return;
        }

        // HP drops before the knockback is computed.
        enemy.decreaseHP(weapon.getWeaponDamage()); // Decrease the enemys HP by the weapon damage

        // Move the enemy away from the attacker but following the same path after getting hit
        float distX = enemy.getPosition().x - weapon.getAttackerPosition().x;
        // The knockback direction is measured from the attacker's position, not from the weapon's.
        float distY = enemy.getPosition().y - weapon.getAttackerPosition().y;
        if(Math.abs(distX) < 5.0f*2.0f) { // if distX very close to 0 the movement should be purely vertical
            // Uses the same 10-unit threshold and 150 / 115.5 magnitudes as the hero knockback.
            // Example: distX -3 and distY 40 give pushTo(0, 150).
            enemy.pushTo(0.0f, Math.copySign(150.0f, distY));
        }
        else if(Math.abs(distY) < 5.0f*2.0f) { // if distY very close to 0 the movement should be purely horizontal
            enemy.pushTo(Math.copySign(150.0f, distX), 0.0f);
        }
        else { // diagonal movement
            enemy.pushTo(Math.copySign(115.5f, distX), Math.copySign(115.5f, distY));
        }
    }
}

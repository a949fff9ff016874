package game.core.mechanics.collision.handlers;

import game.core.mechanics.character.Enemy;
import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.ICollidableObject;
import game.core.mechanics.collision.ICollisionHandler;

/**
 * Class that handles collision of both objects: hero and enemy.
 * 
 */
public class HandlerHeroEnemy implements ICollisionHandler {

    @Override
    public int getColliderType() {
        return 1;
    }

    @Override
    public int[] getCollidesWithTypes() {
        return new int[] { 2 };
    }

    @Override
    public void performCollision(ICollidableObject collidable1, ICollidableObject collidable2, CollisionManager manager) {
        // Quit immediately if there is no collision
        if (!collidable1.isCollidingWith(collidable2)) {
            return;
        }
        
        Hero   hero;
        Enemy  enemy;

        // Exact class test: collidable1 counts as the hero only if its class is Hero itself.
        // Otherwise collidable2 is cast to Hero.
        if(collidable1.getClass() == Hero.class) {
            hero  = (Hero)  collidable1;
            enemy = (Enemy) collidable2;
        }
        else {
            hero  = (Hero)  collidable2;
            enemy = (Enemy) collidable1;
        }

        // Save distance in x and y-direction between hero and enemy to determine push direction
        float distX = hero.getPosition().x - enemy.getPosition().x;
        float distY = hero.getPosition().y - enemy.getPosition().y;
        
        // Block hero and enemy from colliding (by moving them back to their last position outside of collision, but if possible still moving into the same direction)
        CollisionHelper.simpleObjectCollision(hero, enemy, manager);
        
        // Check if the hero can be hit and set the new hp if necessary (else return):
        if(!hero.isHitable()) {
            // The enemy has already been moved back at this point, even when the hero cannot be
            // hit.
            return;
        }
        // distX and distY were taken before the enemy was reverted, so the knockback direction
        // uses the overlapping positions.
        hero.decreaseHP(enemy.getBodyDamage());
        
        // Move the hero away from the enemy but following the same path after getting hit
        if(Math.abs(distX) < 5.0f*2.0f) { // if distX very close to 0 the movement should be purely vertical
            // The threshold is 10 units on the cross axis. Example: distX 4 and distY -30 give
            // pushTo(0, -150). A distY of +0 gives +150.
            hero.pushTo(0.0f, Math.copySign(150.0f, distY));
        }
        else if(Math.abs(distY) < 5.0f*2.0f) { // if distY very close to 0 the movement should be purely horizontal
            hero.pushTo(Math.copySign(150.0f, distX), 0.0f);
        }
        else { // diagonal movement
            // Example: distX 20 and distY -30 give pushTo(115.5, -115.5), a smaller value per axis
            // than the straight push.
            hero.pushTo(Math.copySign(115.5f, distX), Math.copySign(115.5f, distY));
        }
    }

}

/*
 * Contract used by CollisionManager: one collider type, the types it meets, and the reaction
 * callback.
 */
package game.core.mechanics.collision;

/**
 * Interface für Kollisionshandler
 * @category Core
 */
public interface ICollisionHandler {
	int getColliderType();
	int[] getCollidesWithTypes();
	void performCollision(ICollidableObject collider, ICollidableObject collidesWith, CollisionManager colmg);
}

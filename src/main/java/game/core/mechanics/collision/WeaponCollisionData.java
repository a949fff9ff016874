/*
 * Describes a weapon's hitbox as a collidable of type 4 that carries the weapon's damage and the
 * attacking character. The placed shape is given from outside and can be swapped through
 * setNormalCollisionShape. Hit tests intersect it with the other object's placed shape.
 */
package game.core.mechanics.collision;

import game.core.mechanics.character.GameCharacter;

import java.awt.geom.Point2D;

import org.newdawn.slick.geom.Shape;

/**
 * Meta Daten für Kollision mit Waffen 
 * @category Core
 */
public class WeaponCollisionData implements ICollidableObject{
	
	//Schaden der Waffe
	public int weaponDamage;
	
	//Derzeitiger Angreifer der Waffe
	public GameCharacter attacker;
	
	//Shape mithilfe welcher überprüft wird, ob Kollision mit ICollidableObject
	private Shape normalCollisionShape;
	
	public WeaponCollisionData(int weaponDamage, GameCharacter attacker, Shape normalCollisionShape) {
		this.weaponDamage = weaponDamage;
		this.attacker = attacker;
		this.normalCollisionShape = normalCollisionShape;
	}

	public int getWeaponDamage() {
		return weaponDamage;
	}

	public Point2D.Float getAttackerPosition() {
		return attacker.getPosition();
	}
	
	public void setNormalCollisionShape(Shape collision) {
		normalCollisionShape = collision;
	}
	
	public GameCharacter getAttacker() {
		return attacker;
	}

	/**
	 * Returns no position here, and getCollisionShape returns no base shape. Only the shape from
	 * getNormalCollisionShape takes part in intersection tests.
	 */
	@Override
	public Point2D.Float getPosition() {
		return null;
	}

	@Override
	public Shape getNormalCollisionShape() {
		return normalCollisionShape;
	}

	@Override
	public Shape getCollisionShape() {
		return null;
	}

	@Override
	public int getCollisionType() {
		return 4;
	}

	@Override
	public boolean isCollidingWith(ICollidableObject collidable) {
		// A shape must be set first. The other object's placed shape is used here, not its base
		// shape.
		return normalCollisionShape.intersects(collidable.getNormalCollisionShape());
	}
	
}

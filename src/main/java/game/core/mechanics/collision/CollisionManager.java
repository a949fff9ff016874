package game.core.mechanics.collision;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.Enemy;
import game.core.mechanics.character.Hero;
import game.core.mechanics.pathfinding.Path;
import game.core.mechanics.pathfinding.PathThread;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.newdawn.slick.geom.Shape;
import org.newdawn.slick.geom.Vector2f;
import org.newdawn.slick.tiled.TiledMap;
import org.newdawn.slick.util.pathfinding.AStarPathFinder;
import org.newdawn.slick.util.pathfinding.Mover;
import org.newdawn.slick.util.pathfinding.PathFindingContext;
import org.newdawn.slick.util.pathfinding.TileBasedMap;

/**
 * Behandelt Kollisionen von bewegbaren Objekten mit statischen Objekten auf dem Screen
 * und unter den bewegbaren Objekten selbst
 * @category Core
 */
public class CollisionManager implements TileBasedMap {
	/**
	 * Alle ICollidableObjects im Level sortiert nach ihrem CollisionType
	 */
	private Map<Integer, List<ICollidableObject>> collidables = new HashMap<Integer, List<ICollidableObject>>();
	
	/**
	 * Sammelt alle Typen von ICollisionObjects, mit denen ein anderes ICollisionObject kollidieren kann
	 */
	private Map<Integer, List<Integer>> collisionsTypes = new HashMap<Integer, List<Integer>>();
	
	/**
	 * Es wird Key: type1-type2 verwendet, wobei type1 < type2
	 */
	private Map<String, ICollisionHandler> collisionHandlers = new HashMap<String, ICollisionHandler>();
	
	/**
	 * Gibt für jede Map Koordinate an, ob da eine Kollision stattfinden kann
	 */
	private boolean[][] mapCollision;
	
	AStarPathFinder pathFinder;
	
	public boolean[][] getMapCollision() {
		return mapCollision;
	}

	public CollisionManager(TiledMap map, int collisionLayer) {
		calculateCollision(map, collisionLayer);
		// Search depth 10 with diagonal steps allowed. This object is the map, so blocked and
		// getCost decide the paths.
		pathFinder = new AStarPathFinder(this, 10, true); //TODO nur ein aStar?
	}
	
	private void calculateCollision(TiledMap map, int collisionLayer) {
		// Indexed [x][y] in tiles. Any non-zero tile id on the collision layer blocks the tile.
		mapCollision = new boolean[map.getWidth()][map.getHeight()];
		for(int x = 0;x < mapCollision.length;x++) {
			for(int y = 0;y < mapCollision[0].length;y++) {
				mapCollision[x][y] = map.getTileId(x, y, collisionLayer) > 0; //TODO x,y tauschen ? 
			}
		}
	}
	
	/**
	 * Berechnet den Pfad über einen PathThread, der direkt im aufrufenden Thread ausgeführt wird
	 * @param start
	 * @param end
	 * @param m
	 * @param old
	 */
	public void getPath(Point2D start, Point2D end, Mover m, Path old) {
		if(pathFinder != null && start != null && end != null) {
			// run() rather than start(), so the search finishes in the caller's thread. A null
			// start, end or finder does nothing.
			new PathThread(start, end, m, old, pathFinder).run();
		}
	}
	
	public void addCollidable(ICollidableObject collidable) {
		// Weapons and the hero's trigger box go into their own types' lists before the owner
		// itself is added.
		List<ICollidableObject> collidableList = collidables.get(collidable.getCollisionType());
		if(collidable instanceof Enemy) {
			ICollidableObject weapon = ((Enemy)collidable).getWeaponCollision();
			if(weapon != null) 
				addCollidable(weapon);
		}
		if(collidable instanceof Hero) {
			ICollidableObject weapon = ((Hero)collidable).getWeaponCollision();
			if(weapon != null) 
				addCollidable(weapon);
			addCollidable(((Hero)collidable).getTriggerCollision());
		}
		if(collidableList == null) {
			collidableList = new ArrayList<ICollidableObject>();
			collidables.put(collidable.getCollisionType(), collidableList);
		}
		collidableList.add(collidable);
	}
	
	public void removeCollidable(ICollidableObject collidable) {
		List<ICollidableObject> collidableList = collidables.get(collidable.getCollisionType());
		if(collidableList != null) {
			// Attached shapes are removed only when the owner's type list exists.
			collidableList.remove(collidable);
			if(collidable instanceof Enemy) {
				ICollidableObject weapon = ((Enemy)collidable).getWeaponCollision();
				if(weapon != null) 
					removeCollidable(weapon);
			}
			if(collidable instanceof Hero) {
				ICollidableObject weapon = ((Hero)collidable).getWeaponCollision();
				if(weapon != null) 
					removeCollidable(weapon);
				removeCollidable(((Hero)collidable).getTriggerCollision());
			}
		}
	}
	
	public void addHandler(ICollisionHandler handler) {
		for(int collideWith : handler.getCollidesWithTypes()) {
			String key = getKey(handler.getColliderType(), collideWith);
			// The key ignores argument order, so a later handler for the same type pair replaces
			// the earlier one. Both directions are recorded so either type finds the other.
			collisionHandlers.put(key, handler);
			addTypesToCollision(handler.getColliderType(), collideWith);
			addTypesToCollision(collideWith, handler.getColliderType());
		}
	}
	
	private void addTypesToCollision(int type1, int type2) {
		List<Integer> typeCollisions = collisionsTypes.get(type1);
		if(typeCollisions == null) {
			typeCollisions = new ArrayList<Integer>();
			collisionsTypes.put(type1, typeCollisions);
		}
		typeCollisions.add(type2);
	}
	
	/**
	 * Prüft ob Map bei aktueller Position mit der Entity kollidiert, wenn sie sich um adjX-len, adjY-len verändern würde
	 * @param entity
	 * @param adjX
	 * @param adjY
	 * @return
	 */
	private boolean isEntityCollidingWithMap(IGameEntity entity, float adjX, float adjY) {
		// Tiles are 64 pixels, and any part of the shape outside the map counts as a collision.
		// With a map 20 tiles wide, maxX must stay below 1280.
		Shape curCol = entity.getNormalCollisionShape();

		// außerhalb der Map
		if(curCol.getMinX() + adjX < 0 || curCol.getMaxX() + adjX >= mapCollision.length * 64) 
			return true;
		else if(curCol.getMinY() + adjY < 0 || curCol.getMaxY() + adjY >= mapCollision[0].length * 64)
			return true;

		// Kollision bei Mittelpunkt und Ecken
		int minX = (int) (curCol.getMinX() + adjX) / 64;
		// The bounds check above keeps these indices in range; x = 130 falls in tile 2.
		int maxX = (int) (curCol.getMaxX() + adjX) / 64;
		int minY = (int) (curCol.getMinY() + adjY) / 64;
		int maxY = (int) (curCol.getMaxY() + adjY) / 64;
		int centerX = (int) (curCol.getCenterX() + adjX) / 64;
		int centerY = (int) (curCol.getCenterY() + adjY) / 64;

		// Only the centre and the four corners are sampled.
		if(mapCollision[centerX][centerY]) 
			return true;
		else if(mapCollision[minX][minY])
			return true;
		else if(mapCollision[maxX][minY])
			return true;
		else if(mapCollision[minX][maxY])
			return true;
		else if(mapCollision[maxX][maxY])
			return true;
		else
			return false;
	}
	
	/**
	 * Korrigiert Position der Entity (da bewegt)
	 * @param e
	 */
	private void processMapCollision(IGameEntity e) {
		// With no movement last frame there is nothing to undo.
		Vector2f lastMov = e.getLastMovement();
		//Keine Bewegung
		if(lastMov.equals(new Vector2f()))
			return;
		//Keine Kollision mit Map
		if(!isEntityCollidingWithMap(e, 0, 0)) 
			return;
		//Kollision mit Map
		Point2D.Float newPos = (Point2D.Float)e.getPosition().clone();
		Point2D.Float oldPos = (Point2D.Float)newPos.clone();
		
		boolean colX = false;
		boolean colY = false;
		
		//Wenn gegen X-Axis gelaufen
		if(lastMov.getX() != 0) {
			// The adjustment shifts only the map test; other collidables are tested where they
			// overlap now. colX means undoing the X step alone frees the entity.
			if(!isEntityColiding(e, -lastMov.x, 0, false))
				colX = true;
			newPos.x = oldPos.x;
		}
		//Wenn gegen Y-Axis gelaufen
		if(lastMov.getY() != 0) {
			if(!isEntityColiding(e, 0, -lastMov.y, false))
				colY = true;
			newPos.y = oldPos.y;
		}
		
		//Nur X-Axis Kollision
		if(colX)
			newPos.x -= lastMov.x;

		//Nur Y-Axis Kollision
		if(colY)
			newPos.y -= lastMov.y;
		
		// If neither single-axis undo frees it, both steps are undone, returning it to its
		// previous spot.
		if(!colX && !colY) {
			newPos.x -= lastMov.x;
			newPos.y -= lastMov.y;
		}

		e.setPosition(newPos);
	}
	
	/**
	 * Generiert einen eindeutigen Key aus den Argumenten, sodass er nicht von der Reihenfolge der Argumente abhängt
	 * @param type1
	 * @param type2
	 * @return
	 */
	public static String getKey(int type1, int type2) {
		// getKey(3, 1) and getKey(1, 3) both give "1-3".
		return type1 < type2 ? type1+"-"+type2 : type2+"-"+type1;
	}
	
	/**
	 * Liefert ob Entity mit Map bzw. einem anderem Collidable bei aktueller Position kollidiert, bewegt um adjX-len, adjY-len
	 * @param e
	 * @param adjX
	 * @param adjY
	 * @return
	 */
	public boolean isEntityColiding(IGameEntity e, float adjX, float adjY, boolean path) {	
		// The entity's type needs at least one registered handler, or it has no list here.
		List<Integer> collidesWithTypes = collisionsTypes.get(e.getCollisionType());
		
		for(Integer collidingType : collidesWithTypes) {
			List<ICollidableObject> collidableForCollidingType = collidables.get(collidingType);
			if(collidableForCollidingType == null)
				continue;
			for(ICollidableObject collidesWith : collidableForCollidingType) {
				// In path mode the hero never blocks a tile.
				if(e == collidesWith || (path && collidesWith instanceof Hero)) 
					continue;
				if(e.isCollidingWith(collidesWith))
					return true;
			}
		}
		return isEntityCollidingWithMap(e, adjX, adjY);
	}
	
	/**
	 * Prüft welche Objekte kollidieren und führt Kollision durch
	 */
	public void processCollisions() {
		Set<String> allCollisionKeys = new HashSet<String>();
		List<CollisionData> collisions = new ArrayList<CollisionData>();
		
		Set<Integer> types = collisionsTypes.keySet();
		
		for(Integer type : types) { /* Durchgehe alle Types, die für Collision in Betracht gezogen werden müssen */
			List<Integer> collidesWithTypes = collisionsTypes.get(type);
			
			for(Integer collidingType : collidesWithTypes) { /* Durchgehe alle Types, mit denen der 'type' kollidieren kann */
				// Each unordered type pair is handled once. A type paired with itself collects
				// each overlapping pair twice, once per order.
				if(allCollisionKeys.contains(CollisionManager.getKey(type, collidingType)))
					continue; /* Type-Kombination war schon dran */

				List<ICollidableObject> collidableForType = collidables.get(type);
				List<ICollidableObject> collidableForCollidingType = collidables.get(collidingType);
				if(collidableForCollidingType == null || collidableForType == null)
					continue;
				
				for(ICollidableObject collidable : collidableForType) { /* Durchgehe alle ICollidableObjects für type */
					for(ICollidableObject collidesWith : collidableForCollidingType) { /* Durchgehe alle ICollidableObjects für collidingType */
						if(collidable == collidesWith) continue; /* Objekte sind gleich */
						
						if(!collidable.isCollidingWith(collidesWith)) continue;
						
						CollisionData cd = new CollisionData();
						cd.handler = collisionHandlers.get(CollisionManager.getKey(type, collidingType));
						cd.object1 = collidable;
						cd.object2 = collidesWith;
						collisions.add(cd);
					}
				}
				allCollisionKeys.add(CollisionManager.getKey(type, collidingType)); /* Type-Kombination merken, um Mehrfachprozessierung zu vermeiden */
			}
		}
		
		// Map corrections run after all overlaps are collected and before any handler. Handlers
		// therefore see corrected positions, though the overlaps were found at the old ones.
		for(List<ICollidableObject> colliderList : collidables.values()) {
			for(ICollidableObject collider : colliderList) {
				if(collider instanceof IGameEntity)
					processMapCollision((IGameEntity)collider);
			}
		}
		
		// object1 comes from whichever type the HashMap iterated first, so a handler may receive
		// its two types in either order.
		for(CollisionData cd : collisions)
			cd.handler.performCollision(cd.object1, cd.object2, this);
	}
	
	class CollisionData {
		public ICollisionHandler handler;
		public ICollidableObject object1;
		public ICollidableObject object2;
	}

	@Override
	public int getWidthInTiles() {
		return mapCollision.length;
	}

	@Override
	public int getHeightInTiles() {
		return mapCollision[0].length;
	}

	@Override
	public void pathFinderVisited(int x, int y) {
		//nicht benötigt
	}

	/**
	 * Gibt zurück ob Feld blockiert ist
	 */
	@Override
	public boolean blocked(PathFindingContext context, int tx, int ty) {
		boolean result;
		// Every mover given to the path finder must be an IGameEntity.
		IGameEntity m = (IGameEntity)context.getMover();

		if(m == null) {
			result = mapCollision[tx][ty];
		} else {
			Point2D.Float oldP = (Point2D.Float)m.getPosition().clone();
			// The entity is tested at the tile centre, so tile (3, 2) becomes (224, 160). It is
			// then moved back.
			m.setPosition(new Point2D.Float(tx*64 + 32, ty*64 + 32));
			result = isEntityColiding(m, 0f, 0f, true);
			m.setPosition(oldP);
		}
		
		return result;//TODO nur ein mal m auslesen nach open und select Step
	}

	@Override
	public float getCost(PathFindingContext context, int tx, int ty) {
		// Every step costs the same, so the search minimises step count.
		return 1f; //TODO programmieren
	}
}

/*
 * Runnable that converts pixel start and end points to 64-pixel tile indices and asks the
 * PathFinder for a route. It then refills the shared Path with pixel coordinates and sets
 * finished.
 */
package game.core.mechanics.pathfinding;

import java.awt.geom.Point2D;

import org.newdawn.slick.util.pathfinding.Mover;
import org.newdawn.slick.util.pathfinding.PathFinder;

public class PathThread implements Runnable {
	Point2D start, end;
	Mover m;
	Path old;
	PathFinder pathFinder;

	boolean finished = false;

	public PathThread(Point2D start, Point2D end, Mover m,
			Path old, PathFinder pathFinder) {
		this.start = start;
		this.end = end;
		this.m = m;
		this.old = old;
		this.pathFinder = pathFinder;
	}

	@Override
	public void run() {
		// Tiles are 64 pixels wide; steps are placed at tile centers, then the exact end
		org.newdawn.slick.util.pathfinding.Path p = pathFinder.findPath(m,
				(int) start.getX() / 64,
				(int) start.getY() / 64,
				(int) end.getX() / 64,
				(int) end.getY() / 64);
		// With no route found, the shared path keeps its previous steps and finished stays false.
		if (p == null) {
			return;
		}
		synchronized (old) {
			old.clear();
			for (int i = 0; i < p.getLength(); i++) {
				// Tile to pixel centre: tile 2 becomes 2*64+32 = 160.
				old.appendStep(p.getStep(i).getX()*64 + 32, p.getStep(i).getY()*64 + 32);
			}
		}
		old.appendStep((int) end.getX(), (int) end.getY());

		finished = true;
	}

}

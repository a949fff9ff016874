package game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.objects.usable.Key;

import java.awt.geom.Point2D;

import org.junit.Test;
import org.newdawn.slick.geom.Rectangle;

/**
 * Checks how Viewport places a 1280 by 720 view around the entity it follows, with no game or
 * window needed.
 */
public class ViewportTest {

	private final IGameEntity hero = new Key(new Point2D.Float(2000, 1500));
	private final Viewport view = new Viewport(hero);

	@Test
	public void keepsTheEntityInTheMiddleButNeverLeavesTheMapsTopLeft() {
		// Centred on (2000, 1500), the view starts at 2000 - 640 = 1360 and 1500 - 360 = 1140.
		view.update(20);
		assertEquals(1360, view.getIX());
		assertEquals(1140, view.getIY());

		// 300.7 - 640 is negative, so x is held at 0, while y still centres at 2000 - 360 = 1640.
		hero.setPosition(new Point2D.Float(300.7f, 2000)); // a new point object
		view.update(20);
		assertEquals(0, view.getX(), 0);
		assertEquals(1640, view.getY(), 0);
	}

	@Test
	public void inAnAreaTheViewStaysInsideIt() {
		// The area runs from 1000 to 3400 across and from 1000 to 2230 down. Centring on (1100,
		// 2200) would leave it, so x is held at 1000 and the bottom edge at 2230.
		Rectangle area = new Rectangle(1000, 1000, 2400, 1230);
		view.followEntityInArea(hero, area);
		hero.setPosition(new Point2D.Float(1100, 2200));
		view.update(20);
		assertEquals(1000, view.getX(), 0);
		assertEquals(2230 - 720, view.getY(), 0);

		view.followEntity(hero);
		view.update(20);
		assertEquals(1100 - 640, view.getX(), 0);
	}

	@Test
	public void pansToAPointInTheGivenTimeThenFollowsAgain() {
		view.update(20); // at (1360, 1140)
		view.panAndFollow(360, 140, 1000, hero);
		assertTrue(view.isPanning());
		// The pan moves in a straight line over 1000 ms, so after 500 ms the view is half way from
		// (1360, 1140) to (360, 140).
		view.update(500);
		assertEquals(860, view.getX(), 0.01);
		assertEquals(640, view.getY(), 0.01);
		view.update(500);
		assertFalse(view.isPanning());
		assertEquals(360, view.getX(), 0.01);
		// Once the pan is over, the view follows the hero again.
		view.update(20);
		assertEquals(1360, view.getX(), 0.01);
	}
}

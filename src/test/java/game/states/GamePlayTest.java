/*
 * Plays the world through GameHarness: each test starts a new game with the menu's Start button
 * and drives the hero with held keys, one 20 ms frame at a time. The hero starts at (416, 672) and
 * walks 6 pixels a frame, so 50 frames of Right carry him 300 pixels. Entities are fetched from
 * the map's grid by tile, on 64-pixel tiles. Private state such as the message, the checkpoint,
 * the weather and the boss phase is read by reflection, and the weather and boss fields are also
 * set that way. Renaming those fields breaks these tests.
 */
package game.states;

import static game.GameHarness.field;
import static game.GameHarness.frames;
import static game.GameHarness.hold;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.GameHarness;
import game.core.Constants;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.Weather;
import game.core.mechanics.character.BigGuard;
import game.core.mechanics.character.Citizen;
import game.core.mechanics.character.Dog;
import game.core.mechanics.character.Dwarf;
import game.core.mechanics.character.Enemy;
import game.core.mechanics.character.GameCharacter.CharacterState;
import game.core.mechanics.character.Guard;
import game.core.mechanics.character.Hero;
import game.core.mechanics.dialog.Dialog;
import game.core.mechanics.objects.Destructible;
import game.core.mechanics.objects.Moveable;
import game.core.mechanics.objects.trigger.DoorTrigger;
import game.core.mechanics.objects.trigger.OwlTrigger;
import game.core.mechanics.objects.usable.Chest;
import game.core.mechanics.pathfinding.Path;
import game.states.GamePlay.GameState;

import java.awt.geom.Point2D;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Test;
import org.newdawn.slick.Input;
import org.newdawn.slick.Music;
import org.newdawn.slick.geom.Rectangle;

/** The world played as a player plays it: from the menu's Start, with the hero's keys. */
public class GamePlayTest {

	/**
	 * Both are set by start() at the beginning of each test. JUnit makes a new instance of the
	 * class for each test.
	 */
	private GamePlay play;
	private Hero hero;

	private void start() throws Exception {
		play = GameHarness.play();
		hero = play.getHero();
	}

	/**
	 * Casts the grid cell at the given tile. It throws ClassCastException if another kind of
	 * entity stands there, and returns null for an empty cell.
	 */
	private <T> T entity(Class<T> type, int tileX, int tileY) {
		return type.cast(play.getMapData().getEntities()[tileX][tileY]);
	}

	private void pressSpace() throws Exception {
		hold(Input.KEY_SPACE, 1);
	}

	/** Holds Space until the dialog is over. */
	private void pageThrough(Dialog dialog) throws Exception {
		// The cap of 300 presses lets an unfinished dialog fail the assertions that follow instead
		// of hanging the test.
		for (int i = 0; i < 300 && !dialog.isFinished(); i++)
			hold(Input.KEY_SPACE, 1);
		frames(2);
	}

	@Test
	public void arrowKeysWalkTheHeroWallsStopHimAndTheViewFollows() throws Exception {
		start();
		// The view's x must stay within 7 pixels of keeping the hero centred, hero x - 640.
		hold(Input.KEY_RIGHT, 50);
		assertEquals(416 + 300, hero.getPosition().x, 1);
		assertEquals(672, hero.getPosition().y, 0);
		assertEquals(hero.getPosition().x - 640, play.getViewport().getX(), 7);

		hold(Input.KEY_DOWN, 10);
		assertEquals(672 + 60, hero.getPosition().y, 1);

		// 200 frames would carry him 1200 pixels, so he ends pressed against the wall, near x = 64
		// + 30, and the view is held at the map's left edge.
		hold(Input.KEY_LEFT, 200); // into the wall on the map's left edge
		assertEquals(64 + 30, hero.getPosition().x, 6);
		assertEquals(0, play.getViewport().getX(), 0);
	}

	@Test
	public void dogGuardAndDwarfChaseAndHitTheHeroAndDieUnderHisSword() throws Exception {
		start();
		// Asks for a path from tile (5, 18) to tile (5, 20) on the guard's behalf. A length of 0
		// means no path was found.
		Path path = new Path();
		play.getCollisionManager().getPath(new Point2D.Float(5 * 64 + 32, 18 * 64 + 32),
				new Point2D.Float(5 * 64 + 32, 20 * 64 + 32), entity(Guard.class, 32, 11), path);
		assertEquals("no way into the wall, for a guard standing still too", 0, path.getLength());
		// 180 frames east bring the three enemies into play.activeObjects.
		hold(Input.KEY_RIGHT, 180);
		List<Enemy> enemies = new ArrayList<Enemy>();
		for (IGameEntity e : play.activeObjects)
			if (e instanceof Enemy)
				enemies.add((Enemy) e);
		assertEquals(3, enemies.size());

		Set<Class<?>> noticed = new HashSet<Class<?>>();
		int lowestHp = hero.getAktHP();
		// A simple bot that runs for at most 1500 frames. Each frame it steps toward the nearest
		// living enemy along the wider axis of the gap; within 80 pixels it turns and swings every
		// tenth frame and otherwise stands still. It stops as soon as no enemy is alive.
		for (int f = 0; f < 1500; f++) {
			Enemy target = null;
			for (Enemy e : enemies) {
				// An enemy that leaves Waiting has noticed the hero, and all three kinds must do
				// so.
				if (e.getCharState() != CharacterState.Waiting)
					noticed.add(e.getClass());
				if (e.getCharState() != CharacterState.Dead && (target == null
						|| e.getPosition().distance(hero.getPosition()) < target.getPosition().distance(hero.getPosition())))
					target = e;
			}
			if (target == null)
				break;
			float dx = target.getPosition().x - hero.getPosition().x;
			float dy = target.getPosition().y - hero.getPosition().y;
			// When both gaps are equal, the bot steps on the vertical axis.
			int key = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? Input.KEY_RIGHT : Input.KEY_LEFT)
					: (dy > 0 ? Input.KEY_DOWN : Input.KEY_UP);
			if (target.getPosition().distance(hero.getPosition()) > 80)
				hold(key, 1);
			else if (f % 10 == 0) {
				hold(key, 1);
				pressSpace();
			} else
				frames(1);
			// Keeps the lowest HP seen in the fight. The hero's full 10 HP must have dropped at
			// some point.
			lowestHp = Math.min(lowestHp, hero.getAktHP());
		}
		for (Enemy e : enemies) {
			assertEquals(CharacterState.Dead, e.getCharState());
			for (int i = 0; i < 1000 && play.activeObjects.contains(e); i++)
				frames(1); // the death animation runs on the clock
			assertFalse("the dead are taken away", play.activeObjects.contains(e));
		}
		assertEquals(new HashSet<Object>(java.util.Arrays.asList(Dog.class, Guard.class, Dwarf.class)), noticed);
		assertTrue("the hero was hit", lowestHp < 10);
	}

	@Test
	public void theSwordBreaksVaseShrubberyAndMushroomTheHeroPushesTheRock() throws Exception {
		start();
		// Three breakables stand in a row on tile row 13, and the rock is two rows down.
		Destructible[] breakable = { entity(Destructible.class, 12, 13), entity(Destructible.class, 13, 13),
				entity(Destructible.class, 14, 13) };
		Moveable rock = entity(Moveable.class, 10, 15);

		hold(Input.KEY_RIGHT, 64);
		hold(Input.KEY_DOWN, 25); // stops on top of the vase
		pressSpace();
		frames(20);
		// A broken Destructible swaps its collision shape for the shared
		// Constants.EMPTY_COLLISION, so assertSame tells broken from whole. The first swing breaks
		// only the first one.
		assertSame(Constants.EMPTY_COLLISION, breakable[0].getNormalCollisionShape());
		assertNotSame(Constants.EMPTY_COLLISION, breakable[1].getNormalCollisionShape());
		// 11 frames east is 66 pixels, about one tile on, and then one frame down as before the
		// first swing.
		hold(Input.KEY_RIGHT, 11);
		hold(Input.KEY_DOWN, 1);
		pressSpace();
		frames(20);
		for (Destructible d : breakable)
			assertSame(Constants.EMPTY_COLLISION, d.getNormalCollisionShape());

		hold(Input.KEY_UP, 20);
		hold(Input.KEY_LEFT, 32); // above the rock
		float rockY = rock.getPosition().y;
		// The key stays down across pacedFrame calls. Each one sleeps 10 ms, so real time passes
		// as the push needs, and the cap ends a stuck push after about 20 seconds.
		GameHarness.press(Input.KEY_DOWN);
		for (int i = 0; i < 2000 && rock.getPosition().y < rockY + 64; i++)
			GameHarness.pacedFrame(); // the rock gives way after half a second (of the clock) of pushing
		GameHarness.release(Input.KEY_DOWN);
		// The rock moves exactly one tile, 64 pixels, and the hero follows it to within 13 pixels
		// of its x.
		assertEquals(rockY + 64, rock.getPosition().y, 0);
		assertEquals(rock.getPosition().x, hero.getPosition().x, 13);
	}

	@Test
	public void keysAndPotionsArePickedUpChestsOpenPotionsHealAndKeysOpenDoors() throws Exception {
		start();
		Chest chest = entity(Chest.class, 19, 8);
		DoorTrigger door = entity(DoorTrigger.class, 11, 20);
		hold(Input.KEY_UP, 21);
		hold(Input.KEY_RIGHT, 140); // over the key and the potion up to the chest
		// Walking over the key and the potion picks them up; only the chest waits for Space.
		assertEquals(1, hero.getInventory().getKeys());
		assertEquals(1, hero.getInventory().getPotion());
		assertTrue(hero.getPosition().x < chest.getPosition().x - 30);

		pressSpace();
		frames(2);
		assertEquals(2, hero.getInventory().getKeys());
		assertEquals(null, chest.getItem());

		// Taking 5 of the 10 HP shows the potion, drunk with one frame of X, healing him back to
		// full.
		hero.decreaseHP(5);
		hold(Input.KEY_X, 1);
		assertEquals(10, hero.getAktHP());
		assertEquals(0, hero.getInventory().getPotion());

		hold(Input.KEY_DOWN, 130); // down to the wall
		hold(Input.KEY_LEFT, 80); // above the wooden door
		hold(Input.KEY_DOWN, 1);
		float y = hero.getPosition().y;
		// He is still above the door, whose tile row 20 spans y from 1280 to 1344.
		assertTrue(y < 1280);
		pressSpace();
		frames(2);
		// Opening the door spends one of the two keys.
		assertEquals(1, hero.getInventory().getKeys());
		assertSame(Constants.EMPTY_COLLISION, door.getNormalCollisionShape());
		hold(Input.KEY_DOWN, 30);
		assertTrue("through the open door", hero.getPosition().y > 1344 + 30);
	}

	@Test
	public void spaceNextToACitizenStartsHisDialogWhichSpacePagesThrough() throws Exception {
		start();
		Citizen citizen = entity(Citizen.class, 10, 6);
		hold(Input.KEY_UP, 21);
		hold(Input.KEY_RIGHT, 43);
		hold(Input.KEY_UP, 20); // stops below the citizen
		pressSpace();
		frames(2);
		assertEquals(GameState.Dialog, play.getCurrentState());
		// currentDialog is package-visible, so the test reads it directly.
		assertSame(citizen.getDialog(), play.currentDialog);
		assertEquals(Dialog.SpeakerType.Man, citizen.getDialog().getType());
		// While the dialog runs, the hero takes no input, so ten frames of Down leave him where he
		// stands.
		assertFalse(hero.isAcceptingInput());
		Point2D.Float position = (Point2D.Float) hero.getPosition().clone();
		hold(Input.KEY_DOWN, 10); // no walking while talking
		assertEquals(position, hero.getPosition());

		pageThrough(citizen.getDialog());
		assertEquals(GameState.Normal, play.getCurrentState());
		assertTrue(hero.isAcceptingInput());
		hold(Input.KEY_DOWN, 10);
		assertNotEquals(position, hero.getPosition());
	}

	@Test
	public void triggersShowTheirDialogMessageCheckpointAndBringTheOwl() throws Exception {
		start();
		hold(Input.KEY_UP, 70); // into the dialog trigger
		frames(2);
		assertEquals(GameState.Dialog, play.getCurrentState());
		Dialog sign = play.currentDialog;
		assertEquals(Dialog.SpeakerType.Sign, sign.getType());
		assertEquals("A sign reads: beware of the dog in the east.", sign.getText().getFirst());
		pageThrough(sign);
		assertEquals(GameState.Normal, play.getCurrentState());

		hold(Input.KEY_DOWN, 91);
		hold(Input.KEY_LEFT, 20); // into the message trigger
		frames(2);
		// field() reads GamePlay's private message by reflection, searching the superclasses too.
		assertEquals("Find the keys to open the doors", field(play, "message"));

		hold(Input.KEY_DOWN, 54);
		hold(Input.KEY_RIGHT, 41); // onto the checkpoint
		frames(2);
		assertEquals("Checkpoint reached", field(play, "message"));
		Point2D.Float checkPoint = (Point2D.Float) field(play, "checkPoint");
		// The checkpoint stores where the hero stood when he stepped on it, not the trigger's
		// tile: the same y, and x near 8*64 - 30 = 482.
		assertEquals(hero.getPosition().y, checkPoint.y, 0);
		assertEquals(8 * 64 - 30, checkPoint.x, 6); // where the hero stepped on it

		OwlTrigger owl = entity(OwlTrigger.class, 16, 16);
		hold(Input.KEY_UP, 7);
		hold(Input.KEY_RIGHT, 80); // into the owl trigger
		frames(2);
		assertEquals(GameState.Owl, play.getCurrentState());
		// Waits, for up to 500 frames, while the owl's dialog still reports finished, that is,
		// until it begins.
		for (int i = 0; i < 500 && owl.getDialog().isFinished(); i++)
			frames(1); // the owl flies in
		assertFalse(owl.getDialog().isFinished());
		assertEquals(Dialog.SpeakerType.Owl, owl.getDialog().getType());
		pageThrough(owl.getDialog());
		for (int i = 0; i < 500 && !owl.isFinished(); i++)
			frames(1); // and away
		frames(2);
		assertEquals(GameState.Normal, play.getCurrentState());
		assertTrue(hero.isAcceptingInput());
	}

	@Test
	public void atNoHpTheViewPansBackToTheCheckpointAndTheHeroRevives() throws Exception {
		start();
		hold(Input.KEY_RIGHT, 100);
		float viewX = play.getViewport().getX();
		// 10 damage empties his full HP. No checkpoint has been reached yet, so he is put back at
		// his start, (416, 672).
		hero.decreaseHP(10);
		frames(2);
		assertEquals(GameState.Dead, play.getCurrentState());
		assertEquals("You died - reviving at checkpoint", field(play, "message"));
		assertEquals(new Point2D.Float(416, 672), hero.getPosition());
		assertTrue(play.getViewport().isPanning());
		// After 50 frames (1 s) the view is part way back. After 110 frames (2.2 s) play is Normal
		// again with full HP.
		frames(50);
		assertTrue("half way back", play.getViewport().getX() < viewX && play.getViewport().getX() > 0);

		frames(60);
		assertEquals(GameState.Normal, play.getCurrentState());
		assertEquals(10, hero.getAktHP());
		assertEquals(CharacterState.Standing, hero.getCharState());
		hold(Input.KEY_RIGHT, 10);
		assertEquals(416 + 60, hero.getPosition().x, 1);
	}

	@Test
	public void rainFallsWithThunderAndSoundThenClearsAgain() throws Exception {
		start();
		Weather weather = (Weather) field(play, "weather");
		// Every nextInt returns 0 while it rains and 1 otherwise. With nextWeatherPhase set to 0,
		// a single frame turns the weather to Rain.
		setField(weather, "rand", new Random() {
			@Override
			public int nextInt(int bound) {
				return weather.getCondition() == Weather.WeatherPhase.Rain ? 0 : 1;
			}
		});
		setField(weather, "nextWeatherPhase", 0);
		frames(1);
		assertEquals(Weather.WeatherPhase.Rain, weather.getCondition());
		assertTrue(weather.isRainPlaying());

		frames(100);
		@SuppressWarnings("unchecked")
		List<Point2D.Float> drops = (List<Point2D.Float>) field(weather, "rainDrops");
		assertTrue(drops.size() > 50);
		Point2D.Float drop = drops.get(0);
		for (Point2D.Float d : drops) // one that one frame's fall and drift cannot wrap past the edge
			if (d.x + .25f * GameHarness.FRAME < 1280 && d.y + .75f * GameHarness.FRAME < 720) {
				drop = d;
				break;
			}
		float x = drop.x, y = drop.y;
		frames(1);
		assertEquals(y + .75f * GameHarness.FRAME, drop.y, 0.01); // falling three times as fast as drifting
		assertEquals(x + .25f * GameHarness.FRAME, drop.x, 0.01);

		org.newdawn.slick.Color sky = (org.newdawn.slick.Color) field(weather, "currentColor");
		int flash = 0;
		// Counts frames until the sky colour's alpha reaches 0.6. 1 + 100 + 1 + 150 frames of 20
		// ms come to about 5 s after the rain began.
		for (int i = 0; i < 200 && sky.a < 0.6f; i++, flash++)
			frames(1);
		assertEquals("the first thunder comes after five seconds", 150, flash, 3);

		// Setting nextWeatherPhase to 0 again, while nextInt now returns 0, brings back Clear
		// within 1000 frames.
		setField(weather, "nextWeatherPhase", 0);
		for (int i = 0; i < 1000 && weather.getCondition() == Weather.WeatherPhase.Rain; i++)
			frames(1);
		assertEquals(Weather.WeatherPhase.Clear, weather.getCondition());
		GameHarness.step(7); // Slick ends a fade only past its time
		frames(250);
		assertFalse(weather.isRainPlaying());
		// 250 frames later the rain sound has stopped and fewer than 100 drops remain.
		assertTrue(drops.size() < 100);
	}

	/**
	 * Unlike GameHarness.field, this looks only in the object's own class, not its superclasses.
	 */
	private static void setField(Object owner, String name, Object value) throws ReflectiveOperationException {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	@Test
	public void theBossSpeaksThenFightsToBossMusicInsideHisAreaAndHisDeathEndsTheGame() throws Exception {
		start();
		// After N, the current dialog is the boss's.
		hold(Input.KEY_N, 1);
		frames(2);
		BigGuard boss = entity(BigGuard.class, 84, 125);
		assertEquals(GameState.Dialog, play.getCurrentState());
		assertSame(boss.getBossDialog(), play.currentDialog);
		assertEquals(Dialog.SpeakerType.BigGuard, boss.getBossDialog().getType());
		assertFalse("Space pages, it does not swing the sword", hero.isAcceptingInput());

		pageThrough(boss.getBossDialog());
		assertEquals(GameState.Boss, play.getCurrentState());
		assertTrue(hero.isAcceptingInput());
		frames(2);
		// background holds two tunes. During the fight, index 1 plays and index 0 is stopped.
		Music[] music = (Music[]) field(play, "background");
		assertTrue(music[1].playing());
		assertFalse(music[0].playing());

		// The hero stands 400 pixels left of the boss. resetPhase and nextPhase = 0 are forced
		// each frame, up to 100 times, until the boss's phase becomes Throw.
		hero.setPosition(new Point2D.Float(boss.getPosition().x - 400, boss.getPosition().y));
		Method reset = BigGuard.class.getDeclaredMethod("resetPhase");
		reset.setAccessible(true);
		for (int i = 0; i < 100 && !"Throw".equals(field(boss, "phase").toString()); i++) {
			reset.invoke(boss);
			setField(boss, "nextPhase", 0);
			frames(1);
		}
		assertEquals("Throw", field(boss, "phase").toString());
		assertEquals("the morning star flies as fast however far the hero stands", 800f / 3000,
				Math.hypot((Float) field(boss, "throwX"), (Float) field(boss, "throwY")), 1e-4);

		Rectangle area = (Rectangle) field(play, "bossArea");
		// Put 300 pixels past the boss area's right side, the hero is pulled back to its right
		// edge within one frame.
		hero.setPosition(new Point2D.Float(area.getMaxX() + 300, area.getCenterY()));
		frames(1);
		assertEquals(area.getMaxX(), hero.getPosition().x, 1);

		// Killing the boss returns play to Normal with the end message on. 60 frames later the
		// game-over picture fills the centre, and the game is still in state 1.
		boss.decreaseHP(10);
		frames(5);
		assertEquals(GameState.Normal, play.getCurrentState());
		assertTrue((Boolean) field(play, "displayEndMessage"));
		frames(60);
		GameHarness.look();
		assertEquals(0x8b0000, GameHarness.pixel(640, 360)); // the game-over picture
		assertEquals(1, GameHarness.game().getCurrentStateID());
	}

	@Test
	public void debugKeysPutTheHeroFarIntoTheWorld() throws Exception {
		start();
		hold(Input.KEY_B, 1);
		// The position (3136, 2816) is tile (49, 44).
		assertEquals(new Point2D.Float(3136, 2816), hero.getPosition());
		frames(1);
		// After one frame the view is already centred on him: 3136 - 640.
		assertEquals(3136 - 640, play.getViewport().getX(), 0);
		hold(Input.KEY_DOWN, 10); // open ground
		assertEquals(2816 + 60, hero.getPosition().y, 1);
	}
}

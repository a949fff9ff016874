/*
 * Checks the main menu by what it draws: each test builds a new game, moves or clicks the test
 * mouse, renders with look() and compares single pixels with the menu's fixed colours. Buttons,
 * credits pages, the fade, the loading text and the Escape-and-resume path are all found by screen
 * coordinates on the 1280 by 720 window.
 */
package game.states;

import static game.GameHarness.click;
import static game.GameHarness.field;
import static game.GameHarness.frames;
import static game.GameHarness.hold;
import static game.GameHarness.look;
import static game.GameHarness.moveMouse;
import static game.GameHarness.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import game.DarkKnight;
import game.GameHarness;

import java.awt.geom.Point2D;
import java.security.Permission;

import org.junit.Test;
import org.newdawn.slick.Input;
import org.newdawn.slick.Music;

public class MainMenuTest {

	/**
	 * The background, button and lit-button colours in 0xRRGGBB, the form that pixel() returns.
	 */
	private static final int MENU = 0x191970, BUTTON = 0x999999, BUTTON_LIT = 0xffd700;

	@Test
	public void menuShowsItsButtonsAndLightsTheOneUnderTheMouse() throws Exception {
		DarkKnight game = GameHarness.newGame();
		moveMouse(500, 370);
		look();
		assertEquals(0, game.getCurrentStateID());
		assertTrue(((Music) field(game.getState(0), "bgm")).playing());
		assertEquals(MENU, pixel(100, 100));
		// The mouse at (500, 370) is over Start, so only Start is lit.
		assertEquals(BUTTON_LIT, pixel(430, 345)); // Start
		assertEquals(BUTTON, pixel(430, 415)); // Credits
		assertEquals(BUTTON, pixel(430, 485)); // Quit

		moveMouse(500, 510);
		look();
		assertEquals(BUTTON, pixel(430, 345));
		assertEquals(BUTTON_LIT, pixel(430, 485));
	}

	@Test
	public void creditsPageThroughTwoPagesBackToTheMenuAndQuitEndsTheProgram() throws Exception {
		DarkKnight game = GameHarness.newGame();
		click(500, 440);
		look();
		assertEquals(0x008080, pixel(640, 300)); // page 1
		// Any click turns the credits page; (10, 10) is away from all buttons.
		click(10, 10);
		look();
		assertEquals(0x808000, pixel(640, 300)); // page 2
		click(10, 10);
		look();
		assertEquals(MENU, pixel(640, 300));
		assertEquals(0, game.getCurrentStateID());

		// Quit calls System.exit. This security manager turns the exit into an exception that
		// carries its status and allows everything else, so the JVM keeps running. The finally
		// block removes it so later tests run without it.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			click(500, 510);
			fail("Quit did not end the program");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void startFadesToTheLoadingScreenAndPlaysTheWorldFromTheHeroStart() throws Exception {
		DarkKnight game = GameHarness.newGame();
		click(500, 370);
		// Nine frames into the fade the screen is darker than the menu but not yet black: its blue
		// byte is below the menu's 0x70.
		frames(9);
		look();
		assertEquals(0, game.getCurrentStateID());
		int black = pixel(100, 100);
		assertTrue("fading", black != MENU && (black & 0xff) < 0x70);

		// State 2 is the loading screen, and each look() runs one frame.
		for (int i = 0; i < 30 && game.getCurrentStateID() == 0; i++)
			look();
		assertEquals(2, game.getCurrentStateID());
		assertTrue("Loading... is written", hasWhite());

		for (int i = 0; i < 10 && game.getCurrentStateID() == 2; i++)
			frames(1);
		GamePlay play = (GamePlay) game.getState(1);
		assertEquals(1, game.getCurrentStateID());
		assertTrue(play.isMapLoaded());
		assertEquals(105, play.getMapData().getMap().getWidth());
		assertEquals(new Point2D.Float(6 * 64 + 32, 10 * 64 + 32), play.getHero().getPosition());
	}

	/**
	 * Searches a 100 by 20 pixel box around the screen's centre for pure white.
	 */
	private static boolean hasWhite() {
		for (int x = 590; x < 690; x++)
			for (int y = 350; y < 370; y++)
				if (pixel(x, y) == 0xffffff)
					return true;
		return false;
	}

	@Test
	public void escapeFadesToTheMenuAndStartResumesTheRunningGame() throws Exception {
		GamePlay play = GameHarness.play();
		hold(Input.KEY_RIGHT, 20);
		Point2D.Float position = (Point2D.Float) play.getHero().getPosition().clone();
		Object mapData = play.getMapData();

		hold(Input.KEY_ESCAPE, 1);
		// 44 frames plus the one in look() give the fade to the menu time to finish.
		frames(44);
		look();
		assertEquals(0, GameHarness.game().getCurrentStateID());
		assertEquals(MENU, pixel(100, 100));

		click(500, 370);
		frames(30);
		// Start resumes the same GamePlay, with the same MapData and hero position, rather than
		// loading again.
		assertSame(play, GameHarness.game().getCurrentState());
		assertSame(mapData, play.getMapData());
		assertEquals(position, play.getHero().getPosition());
	}
}

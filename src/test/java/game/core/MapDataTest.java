/*
 * Checks how MapData reads a .dkm file with loadXmlMap, reads a Tiled map with loadTiledMap and
 * saves with writeXmlMap, using the world under data/. Loading needs an OpenGL context for the
 * tile set textures, so the class opens the harness's game once before any test. Each test writes
 * its files to a JUnit temporary folder. The round-trip tests compare the entity grids cell by
 * cell, so a saved map must put every entity back on the same tile, with the same class and
 * position.
 */
package game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.GameHarness;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.BigGuard;
import game.core.mechanics.character.Citizen;
import game.core.mechanics.dialog.Dialog;
import game.core.mechanics.objects.Moveable;
import game.core.mechanics.objects.Trigger;
import game.core.mechanics.objects.trigger.DialogTrigger;
import game.core.mechanics.objects.trigger.DoorTrigger;
import game.core.mechanics.objects.trigger.MessageTrigger;
import game.core.mechanics.objects.usable.Chest;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapDataTest {

	/**
	 * Each test gets a new folder, and JUnit deletes it afterwards, so saved maps never land in
	 * data/.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs once for the class. newGame opens the window and its GL context the first time in the
	 * JVM; later calls only reset the game.
	 */
	@BeforeClass
	public static void openGL() throws Exception {
		GameHarness.newGame(); // Tiled maps load their tile sets as textures
	}

	@Test
	public void loadsTheWorldAsGamePlayDoes() throws Exception {
		MapData data = new MapData();
		// loadXmlMap both returns the entities as a list and places each one in the getEntities
		// grid, and the test checks that the two agree.
		LinkedList<IGameEntity> list = data.loadXmlMap("data/world.dkm");

		assertEquals(105, data.getMap().getWidth());
		assertEquals(140, data.getMap().getHeight());
		assertEquals(2, data.getCollisionLayer());
		assertEquals(2, data.getObjectLayer());
		// The hero start is kept in tiles: (6, 10) becomes the pixel point (6*64+32, 10*64+32) =
		// (416, 672), where the hero stands when play begins.
		assertEquals(new Point(6, 10), data.getHeroStart());
		// Copying the key set into a list makes the order 0 to 3 part of the assertion.
		assertEquals(Arrays.asList(0, 1, 2, 3), new LinkedList<Integer>(data.getDialogs().keySet()));
		assertEquals(Arrays.asList("Hoo! Press Space to swing your sword.", "Press X to drink a potion when you are hurt."),
				data.getDialogs().get(2).getText());

		// If the count of non-null cells equals the list size, no two entities share a tile and
		// none is missing from the grid.
		assertEquals(19, list.size());
		int placed = 0;
		for (IGameEntity[] column : data.getEntities())
			for (IGameEntity e : column)
				if (e != null)
					placed++;
		assertEquals(19, placed);
		// Each entity sits in the grid cell given by its pixel position divided by the 64-pixel
		// tile size.
		for (IGameEntity e : list)
			assertSame(e, data.getEntities()[(int) (e.getPosition().x / 64)][(int) (e.getPosition().y / 64)]);
		assertEquals(0, ((Citizen) data.getEntities()[10][6]).getDialogID());
		assertEquals(3, ((BigGuard) data.getEntities()[84][125]).getDialogID());
		// The door at [11][20] sits on its tile's left edge, half way down: x = 11*64 = 704, y =
		// 20*64+32 = 1312. So positions are not always tile centres.
		assertEquals(new Point2D.Float(11 * 64, 20 * 64 + 32), data.getEntities()[11][20].getPosition());
		assertEquals(Chest.Item.Key, ((Chest) data.getEntities()[19][8]).getItem());
	}

	@Test
	public void writesTheMapThatLoadsBackTheSame() throws Exception {
		MapData world = new MapData();
		world.loadXmlMap("data/world.dkm");
		// The copy is saved outside data/, and the reload below still finds the Tiled map through
		// the relative tiledMap path.
		File saved = new File(folder.newFolder("maps"), "copy.dkm");
		assertTrue(world.writeXmlMap(saved.getPath()));
		// The saved file is read as raw text, and the regex captures the quoted value of the
		// tiledMap attribute.
		Matcher tiledMap = Pattern.compile("tiledMap=\"([^\"]*)\"").matcher(new String(Files.readAllBytes(saved.toPath())));
		assertTrue(tiledMap.find());
		assertFalse("the Tiled map is named relative to the .dkm", new File(tiledMap.group(1)).isAbsolute());

		MapData copy = new MapData();
		copy.loadXmlMap(saved.getPath());
		assertEquals(105, copy.getMap().getWidth());
		assertEquals(world.getHeroStart(), copy.getHeroStart());
		assertEquals(world.getObjectLayer(), copy.getObjectLayer());
		assertEquals(world.getCollisionLayer(), copy.getCollisionLayer());
		for (Dialog d : world.getDialogs().values())
			assertEquals(d.getText(), copy.getDialogs().get(d.getId()).getText());
		// 105 by 140 is the world's size in tiles. Every cell is compared, and an empty cell must
		// stay empty.
		for (int x = 0; x < 105; x++) {
			for (int y = 0; y < 140; y++) {
				IGameEntity a = world.getEntities()[x][y], b = copy.getEntities()[x][y];
				if (a == null) {
					assertNull(b);
					continue;
				}
				assertEquals(a.getClass(), b.getClass());
				assertEquals(a.getPosition(), b.getPosition());
				// Triggers must also keep their collision width across the save, with no
				// tolerance.
				if (a instanceof Trigger)
					assertEquals(a.getCollisionShape().getWidth(), b.getCollisionShape().getWidth(), 0);
			}
		}
		// Data that belongs to one type also survives the save: a message text, a door type and a
		// chest's item.
		assertEquals("Find the keys to open the doors", ((MessageTrigger) copy.getEntities()[3][12]).getMessage());
		assertEquals(DoorTrigger.Type.Castle, ((DoorTrigger) copy.getEntities()[21][20]).getDoorType());
		assertEquals(Chest.Item.Key, ((Chest) copy.getEntities()[19][8]).getItem());
	}

	@Test
	public void savesWhereTheMapCameFromAndFailsWhereItCannot() throws Exception {
		File dir = folder.newFolder("tiled");
		// The Tiled map is copied into a temporary folder under another name, with its tile image
		// beside it.
		Files.copy(new File("data/world.tmx").toPath(), new File(dir, "island.tmx").toPath());
		Files.copy(new File("data/tiles.png").toPath(), new File(dir, "tiles.png").toPath());
		MapData data = new MapData();
		data.loadTiledMap(new File(dir, "island.tmx").getPath());
		assertEquals(2, data.getCollisionLayer()); // the last layer
		// Both entities are put straight into the grid at tile centres, for example 5*64+32 = 352.
		// The dialog trigger has dialog id -1.
		data.getEntities()[5][5] = new DialogTrigger(new Point2D.Float(5 * 64 + 32, 5 * 64 + 32), false, -1);
		data.getEntities()[6][6] = new Moveable(new Point2D.Float(6 * 64 + 32, 6 * 64 + 32), Moveable.MoveableType.Block, 1);
		data.getHeroStart().setLocation(7, 8);
		// Given null, writeXmlMap saves beside the map it was loaded from, under the same name:
		// island.tmx gives island.dkm.
		assertTrue(data.writeXmlMap(null));

		File dkm = new File(dir, "island.dkm");
		MapData again = new MapData();
		LinkedList<IGameEntity> loaded = again.loadXmlMap(dkm.getPath());
		assertEquals("a dialog trigger without a dialog is left out", 1, loaded.size());
		loaded.getFirst().init(null, null); // the block, as the game and the editor start it
		assertEquals(new Point(7, 8), again.getHeroStart());

		// After loading the .dkm, writing with null again overwrites that same file, as the third
		// load shows.
		again.getHeroStart().setLocation(1, 1);
		assertTrue(again.writeXmlMap(null));
		MapData third = new MapData();
		third.loadXmlMap(dkm.getPath());
		assertEquals(new Point(1, 1), third.getHeroStart());

		// writeXmlMap reports failure by returning false, both for a folder that does not exist
		// and for a MapData that never loaded a map and is given no path.
		assertFalse(third.writeXmlMap(new File(dir, "missing/folder.dkm").getPath()));
		assertFalse(new MapData().writeXmlMap(null));
	}
}

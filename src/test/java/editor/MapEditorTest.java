/*
 * Drives the editor as a user would, from its main window, through ten jobs run in name order.
 * Each job builds on what the previous ones left: the map loaded in job01 serves jobs 02 to 08,
 * and job10 closes the editor. Every UI action runs on the Swing event thread through onEdt or
 * run. Menu items are clicked asynchronously, so a modal chooser or option pane can open; the test
 * thread then polls the open windows for that dialog and answers it. Map clicks go straight to the
 * renderer's mouse handlers, at screen pixels worked out from the tile and the viewport's offset.
 */
package editor;

import static game.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import game.core.MapData;
import game.core.mechanics.Direction;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.BigGuard;
import game.core.mechanics.character.Citizen;
import game.core.mechanics.character.Dog;
import game.core.mechanics.character.Dwarf;
import game.core.mechanics.character.Guard;
import game.core.mechanics.character.Hero;
import game.core.mechanics.dialog.Dialog;
import game.core.mechanics.objects.AnimationObject;
import game.core.mechanics.objects.Destructible;
import game.core.mechanics.objects.Moveable;
import game.core.mechanics.objects.trigger.Checkpoint;
import game.core.mechanics.objects.trigger.DialogTrigger;
import game.core.mechanics.objects.trigger.DoorTrigger;
import game.core.mechanics.objects.trigger.MessageTrigger;
import game.core.mechanics.objects.trigger.OwlTrigger;
import game.core.mechanics.objects.usable.Chest;
import game.core.mechanics.objects.usable.Key;
import game.core.mechanics.objects.usable.Potion;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.newdawn.slick.tiled.TiledMap;

/** The editor as its main starts it, worked through its menus, buttons, dialogs and map clicks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapEditorTest {

	/**
	 * Mouse button numbers as the renderer's handlers receive them.
	 */
	private static final int LEFT = 0, RIGHT = 1, MIDDLE = 2;

	private static MapEditor editor;
	private static MapRenderer renderer;
	private static File dir;

	@BeforeClass
	public static void startEditor() throws Exception {
		// The world map and tiles.png are copied into a fresh temp folder, so the files the jobs
		// write (meadow.dkm, broken.tmx) stay out of data.
		dir = Files.createTempDirectory("editor").toFile();
		Files.copy(new File("data/world.tmx").toPath(), new File(dir, "meadow.tmx").toPath());
		Files.copy(new File("data/tiles.png").toPath(), new File(dir, "tiles.png").toPath());
		// Swing components are created and shown on the event thread.
		EventQueue.invokeAndWait(() -> {
			editor = new MapEditor();
			editor.setVisible(true);
		});
		renderer = (MapRenderer) field(editor, "mapRenderer");
		// Waits up to 200 x 50 ms, i.e. 10 seconds.
		for (int i = 0; i < 200 && renderer.h == null; i++)
			Thread.sleep(50); // the canvas starts the renderer
		assertNotNull(renderer.h);
	}

	@AfterClass
	public static void cleanUp() {
		// Removes the security manager job10 installs, so System.exit works normally again after
		// this class.
		System.setSecurityManager(null);
	}

	/**
	 * Runs the call on the event thread and waits for it. The lambda cannot assign local
	 * variables, so its result and any exception come back through AtomicReferences, and the
	 * exception is rethrown on the test thread.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	private static void run(Runnable r) throws Exception {
		onEdt(() -> {
			r.run();
			return null;
		});
	}

	/**
	 * The map is read through the dialog tab's notepad; job01 checks that this is the editor's own
	 * MapData.
	 */
	private static MapData map() {
		return editor.notepad.getMapData();
	}

	private static IGameEntity at(int x, int y) {
		return map().getEntities()[x][y];
	}

	/**
	 * Searches depth first. A JMenu keeps its items in its popup, so getMenuComponents is used for
	 * it. The text matches a button's text or action command; a non-null text needs a button type,
	 * since it is checked through a cast to AbstractButton, and a null text takes the first
	 * component of the type.
	 */
	private static <T extends Component> T find(Container in, Class<T> type, String text) {
		for (Component c : in instanceof JMenu ? ((JMenu) in).getMenuComponents() : in.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())
					|| text.equals(((AbstractButton) c).getActionCommand())))
				return type.cast(c);
			if (c instanceof Container) {
				T inner = find((Container) c, type, text);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	/** Clicks a menu item, without waiting for the dialog it may open. */
	private static void menu(String item) throws Exception {
		JMenuItem m = find(editor.getJMenuBar(), JMenuItem.class, item);
		assertNotNull(item, m);
		// invokeLater, not invokeAndWait, because a modal dialog opened by the click would block
		// the test thread until it closed.
		EventQueue.invokeLater(() -> m.doClick());
		settle();
	}

	/**
	 * Three empty round trips through the event queue let the events the last step queued, and
	 * those they queue in turn, run first.
	 */
	private static void settle() throws Exception {
		for (int i = 0; i < 3; i++)
			run(() -> {
			});
	}

	/**
	 * Polls up to 10 seconds for a showing window other than the editor that contains a component
	 * of the type.
	 */
	private static <T extends Component> T dialogShowing(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				T c = w.isShowing() && w != editor ? find(w, type, null) : null;
				if (c != null)
					return c;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private static void choose(File file) throws Exception {
		JFileChooser chooser = dialogShowing(JFileChooser.class);
		run(() -> {
			// Selecting the file and approving it is what the chooser's Open button does.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		settle();
	}

	/** Answers the option pane that is shown; returns it. */
	private static JOptionPane answer(Object value) throws Exception {
		JOptionPane pane = dialogShowing(JOptionPane.class);
		run(() -> {
			// The input value carries the choice of a selection pane; setting the value closes the
			// pane, so answer(null) just closes a message.
			pane.setInputValue(value);
			pane.setValue(JOptionPane.OK_OPTION);
		});
		settle();
		return pane;
	}

	private static void click(int button, int tileX, int tileY) throws Exception {
		// Tile to screen: a point 20 px into the tile, less the viewport offset. Tile 13 with the
		// view at x 740 gives 13 * 64 + 20 - 740 = 112. The last argument is the click count.
		run(() -> renderer.mouseClicked(button, tileX * 64 + 20 - (int) renderer.getViewPort().getX(),
				tileY * 64 + 20 - (int) renderer.getViewPort().getY(), 1));
		settle();
	}

	private static void tool(String command) throws Exception {
		AbstractButton b = find(editor.getContentPane(), AbstractButton.class, command);
		assertNotNull(command, b);
		run(() -> b.setSelected(true));
	}

	private static void place(String command, int x, int y) throws Exception {
		tool(command);
		click(LEFT, x, y);
	}

	/** Right-clicks the entity and picks an item (in a submenu) of its popup. */
	private static void popup(int x, int y, String... path) throws Exception {
		// The right click makes the editor keep the entity's popup in its pop field; each
		// following name picks an item, entering submenus on the way.
		click(RIGHT, x, y);
		ObjectPopup pop = (ObjectPopup) field(editor, "pop");
		assertNotNull(pop);
		Container at = pop;
		for (String item : path)
			at = find(at, JMenuItem.class, item);
		JMenuItem item = (JMenuItem) at;
		run(() -> item.doClick());
		settle();
	}

	private static Dialog newDialog(String text) throws Exception {
		return onEdt(() -> {
			// The dialog is put into the map's dialogs so the editor offers it in its pickers.
			Dialog d = new Dialog(-1);
			d.addDialogText(text);
			map().getDialogs().put(d.getId(), d);
			return d;
		});
	}

	/**
	 * New, then Load TiledMap with the chooser answered, which gives an empty map on that Tiled
	 * map.
	 */
	private static void newMapOn(String tmx) throws Exception {
		menu("New");
		menu("Load TiledMap");
		choose(new File(dir, tmx));
	}

	@Test
	public void job01LoadedTiledMapIsDrawnScrolledZoomedAndReloaded() throws Exception {
		assertSame("the dialog tab works on the editor's map from the start", field(editor, "mapData"), map());
		// A mouse move with no map loaded and no button pressed must not throw.
		run(() -> renderer.mouseMoved(0, 0, 10, 10)); // before any button is pressed
		newMapOn("meadow.tmx");
		// meadow is 105 x 140 tiles, so the scroll bars reach 105 * 64 = 6720 and 140 * 64 = 8960
		// pixels.
		assertEquals(105, map().getMap().getWidth());
		assertSame(map().getMap(), renderer.map);
		JScrollBar hBar = (JScrollBar) field(editor, "hBar");
		JScrollBar vBar = (JScrollBar) field(editor, "vBar");
		assertEquals(105 * 64, hBar.getMaximum());
		assertEquals(140 * 64, vBar.getMaximum());

		run(() -> hBar.setValue(640));
		assertEquals(640, renderer.getViewPort().getX(), 0);
		run(() -> {
			renderer.mousePressed(MIDDLE, 300, 100);
			// A middle drag 100 px to the left moves the view 100 px to the right: 640 + 100 =
			// 740, on both the bar and the viewport.
			renderer.mouseDragged(300, 100, 200, 100);
		});
		assertEquals(740, hBar.getValue());
		assertEquals(740, renderer.getViewPort().getX(), 0);
		// One wheel step out, -120, zooms to 0.9; one step in brings it back to 1.
		run(() -> renderer.mouseWheelMoved(-120));
		assertEquals(0.9f, renderer.getZoom(), 0.001);
		run(() -> renderer.mouseWheelMoved(120));
		assertEquals(1f, renderer.getZoom(), 0.001);

		// The dog checks that reloading the Tiled map keeps the entities on their tiles.
		place("Dog", 13, 3);
		TiledMap before = map().getMap();
		menu("Reload TiledMap");
		assertNotSame(before, map().getMap());
		assertSame(map().getMap(), renderer.map);
		assertTrue(at(13, 3) instanceof Dog);
		assertTrue(renderer.getEntities().contains(at(13, 3)));

		// A .tmx that is not XML; answer(null) closes the error message it causes.
		Files.write(new File(dir, "broken.tmx").toPath(), "no map".getBytes());
		menu("Load TiledMap");
		choose(new File(dir, "broken.tmx"));
		answer(null); // the failure is shown
		assertSame("a Tiled map that fails to load keeps the map being edited", map(), field(editor, "mapData"));
		assertTrue(at(13, 3) instanceof Dog);
	}

	@Test
	public void job02LayersAreChosenAndCollisionAndTriggersShownOrHidden() throws Exception {
		menu("Choose Object-Layer");
		// The selection pane offers layer numbers; the choice must reach both the map and the
		// renderer.
		answer(1);
		assertEquals(1, map().getObjectLayer());
		assertEquals(1, renderer.objectLayer);
		menu("Choose Collision-Layer");
		answer(2);
		assertEquals(2, map().getCollisionLayer());
		assertEquals(2, renderer.collisionLayer);

		JCheckBoxMenuItem collision = find(editor.getJMenuBar(), JCheckBoxMenuItem.class, "Display Collision");
		JCheckBoxMenuItem trigger = find(editor.getJMenuBar(), JCheckBoxMenuItem.class, "Display Trigger");
		// Collision starts hidden and triggers shown; each click of a check box flips one of them.
		assertFalse(renderer.displayCollision);
		assertTrue(renderer.displayTrigger);
		run(() -> collision.doClick());
		run(() -> trigger.doClick());
		assertTrue(renderer.displayCollision);
		assertFalse(renderer.displayTrigger);
		run(() -> trigger.doClick());
		assertTrue(renderer.displayTrigger);
	}

	@Test
	public void job03SetHeroPositionMovesTheOneHeroMarker() throws Exception {
		menu("Set Hero Position");
		click(LEFT, 5, 7);
		assertEquals(new Point(5, 7), map().getHeroStart());
		// The hero marker sits at the tile's centre: 5 * 64 + 32 = 352.
		assertEquals(5 * 64 + 32, renderer.h.getPosition().x, 0);
		assertEquals(7 * 64 + 32, renderer.h.getPosition().y, 0);
		assertEquals(1, renderer.getEntities().stream().filter(e -> e instanceof Hero).count());
	}

	@Test
	public void job04EveryToolbarButtonPlacesItsThingOnAFreeCell() throws Exception {
		Dialog dialog = newDialog("placed");
		Dialog owlDialog = newDialog("hoo");
		// Parallel arrays of button name and the class it must make, placed along row 20 from
		// column 2: Guard at (2, 20) up to Door at (15, 20). Vase, Shrubbery and Mushroom make
		// Destructibles whose type is named after the button.
		String[] simple = { "Guard", "Dwarf", "Dog", "BigGuard", "Citizen", "Vase", "Shrubbery", "Mushroom", "Rock",
				"Torch", "Key", "Potion", "CheckPoint", "Door" };
		Class<?>[] made = { Guard.class, Dwarf.class, Dog.class, BigGuard.class, Citizen.class, Destructible.class,
				Destructible.class, Destructible.class, Moveable.class, AnimationObject.class, Key.class, Potion.class,
				Checkpoint.class, DoorTrigger.class };
		for (int i = 0; i < simple.length; i++) {
			place(simple[i], 2 + i, 20);
			assertEquals(simple[i], made[i], at(2 + i, 20).getClass());
			if (at(2 + i, 20) instanceof Destructible)
				assertEquals(simple[i], ((Destructible) at(2 + i, 20)).getType().name());
			assertTrue(renderer.getEntities().contains(at(2 + i, 20)));
		}
		// Chest, Message, Dialog and Owl each ask for a value in an option pane before placing.
		place("Chest", 2, 22);
		answer(Chest.Item.Potion);
		assertEquals(Chest.Item.Potion, ((Chest) at(2, 22)).getItem());
		place("Message", 3, 22);
		answer("Hello");
		assertEquals("Hello", ((MessageTrigger) at(3, 22)).getMessage());
		place("Dialog", 4, 22);
		assertTrue(Arrays.asList(dialogShowing(JOptionPane.class).getSelectionValues()).contains(dialog));
		answer(dialog);
		assertEquals(dialog.getId(), ((DialogTrigger) at(4, 22)).getDialogID());
		place("Owl", 5, 22);
		// The dialog taken by the trigger at (4, 22) is no longer in the list.
		assertFalse("a used dialog is not offered again",
				Arrays.asList(dialogShowing(JOptionPane.class).getSelectionValues()).contains(dialog));
		answer(owlDialog);
		assertEquals(owlDialog.getId(), ((OwlTrigger) at(5, 22)).getDialogID());

		// (2, 20) holds the Guard, so placing there shows this message and leaves the Guard.
		place("Key", 2, 20);
		assertEquals("This space is already taken!", answer(null).getMessage());
		assertTrue(at(2, 20) instanceof Guard);

		JScrollBar hBar = (JScrollBar) field(editor, "hBar");
		// Scrolled to the right end, column 106 is past the map's last column, 104; right-clicking
		// there must open no popup.
		run(() -> hBar.setValue(hBar.getMaximum())); // the map ends inside the canvas
		run(() -> renderer.mouseMoved(0, 0, 106 * 64 + 20 - (int) renderer.getViewPort().getX(), 100));
		place("Key", 106, 3);
		click(RIGHT, 106, 3);
		assertNull(field(editor, "pop"));
		// Scrolls back to the left for the jobs that follow.
		run(() -> hBar.setValue(0));
	}

	@Test
	public void job05PopupMenusDeleteMoveTurnAndChangeWhatTheySay() throws Exception {
		place("Guard", 2, 30);
		Guard guard = (Guard) at(2, 30);
		popup(2, 30, "Change Direction", "Left");
		assertEquals(Direction.Left, guard.getDirection());
		popup(2, 30, "Move");
		// After Move, the next left click picks the target tile; the guard lands at its centre, 3
		// * 64 + 32 = 224.
		click(LEFT, 3, 31);
		assertNull(at(2, 30));
		assertSame(guard, at(3, 31));
		assertEquals(3 * 64 + 32, guard.getPosition().x, 0);
		popup(3, 31, "Delete");
		assertNull(at(3, 31));
		assertFalse(renderer.getEntities().contains(guard));

		place("Chest", 2, 32);
		answer(Chest.Item.Key);
		popup(2, 32, "Change Content", "Heart");
		assertEquals(Chest.Item.Heart, ((Chest) at(2, 32)).getItem());
		place("Rock", 3, 32);
		popup(3, 32, "Change Movementrange", "3");
		assertEquals(3, ((Moveable) at(3, 32)).getMaxMove());
		place("Citizen", 4, 32);
		popup(4, 32, "Change Citizen", "Woman");
		assertEquals(2, ((Citizen) at(4, 32)).getCitizenType());
		Dialog dialog = newDialog("hello");
		popup(4, 32, "Change Dialog");
		answer(dialog);
		assertEquals(dialog.getId(), ((Citizen) at(4, 32)).getDialogID());
		place("BigGuard", 6, 32);
		Dialog bossDialog = newDialog("die");
		popup(6, 32, "Change Dialog");
		answer(bossDialog);
		popup(6, 32, "Change Dialog");
		answer(dialog);
		assertEquals(dialog.getId(), ((BigGuard) at(6, 32)).getDialogID());
		assertFalse("the boss's old dialog is free again", bossDialog.isUsed());
		assertTrue(dialog.isUsed());

		place("Owl", 8, 32);
		answer(bossDialog);
		popup(8, 32, "Change Owl Position");
		// The owl position is kept in tiles, (10, 34).
		click(LEFT, 10, 34);
		assertEquals(10, ((OwlTrigger) at(8, 32)).getOwlX());
		assertEquals(34, ((OwlTrigger) at(8, 32)).getOwlY());
		place("Door", 12, 32);
		popup(12, 32, "Change Doortype", "Castle");
		assertEquals(DoorTrigger.Type.Castle, ((DoorTrigger) at(12, 32)).getDoorType());
	}

	@Test
	public void job06DraggingATriggersRightOrBottomEdgeResizesIt() throws Exception {
		place("CheckPoint", 2, 40);
		Checkpoint checkpoint = (Checkpoint) at(2, 40);
		// The press point is 60 px into the tile across and 30 px down, 4 px from the right edge
		// of the 64 px trigger.
		int x = 2 * 64 + 60 - (int) renderer.getViewPort().getX(), y = 40 * 64 + 30 - (int) renderer.getViewPort().getY();
		run(() -> {
			renderer.mousePressed(LEFT, x, y);
			renderer.mouseDragged(x, y, x + 40, y);
			renderer.mouseDragged(x + 40, y, x + 100, y);
			renderer.mouseReleased(LEFT, x + 100, y);
		});
		// Dragged 40 + 60 = 100 px to the right, the width grows from 64 to 164.
		assertEquals(164, checkpoint.getCollisionShape().getWidth(), 0);
		assertEquals(64, checkpoint.getCollisionShape().getHeight(), 0);
		run(() -> {
			// 30 px across and 60 px down, 4 px from the bottom edge; dragging 50 px down gives a
			// height of 64 + 50 = 114.
			renderer.mousePressed(LEFT, x - 30, y + 30);
			renderer.mouseDragged(x - 30, y + 30, x - 30, y + 80);
			renderer.mouseReleased(LEFT, x - 30, y + 80);
		});
		assertEquals(114, checkpoint.getCollisionShape().getHeight(), 0);
	}

	@Test
	public void job07UndoTakesBackPlaceMoveAndDelete() throws Exception {
		place("Vase", 2, 50);
		IGameEntity vase = at(2, 50);
		popup(2, 50, "Move");
		click(LEFT, 4, 50);
		popup(4, 50, "Delete");
		assertNull(at(4, 50));

		// Undo works backwards: first the delete, then the move, then the placing.
		menu("Undo");
		assertSame(vase, at(4, 50));
		assertTrue(renderer.getEntities().contains(vase));
		menu("Undo");
		assertSame(vase, at(2, 50));
		assertNull(at(4, 50));
		menu("Undo");
		assertNull(at(2, 50));
		assertFalse(renderer.getEntities().contains(vase));
	}

	/**
	 * Sets the selection, then sends the tree a single left click as a user's click would.
	 */
	private static void selectInTree(JTree tree, DefaultMutableTreeNode node) throws Exception {
		run(() -> {
			tree.setSelectionPath(new TreePath(node.getPath()));
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
		});
	}

	@Test
	public void job08TheDialogTabAddsEditsAndDeletesDialogsAndTheirTexts() throws Exception {
		Notepad pad = editor.notepad;
		JTree tree = find(pad, JTree.class, null);
		JTextPane text = find(pad, JTextPane.class, null);
		// Counted relative to the start, since earlier jobs added dialogs.
		int before = map().getDialogs().size();
		run(() -> find(pad, JButton.class, "Add Dialog").doClick());
		assertEquals(before + 1, map().getDialogs().size());
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) pad.root.getLastChild();
		Dialog dialog = (Dialog) node.getUserObject();
		assertSame(dialog, map().getDialogs().get(dialog.getId()));

		selectInTree(tree, node);
		run(() -> text.setText("first"));
		run(() -> find(pad, JButton.class, "Add Text").doClick());
		run(() -> text.setText("second"));
		run(() -> find(pad, JButton.class, "Add Text").doClick());
		assertEquals(Arrays.asList("first", "second"), dialog.getText());

		// The dialog's children are its texts, in order.
		selectInTree(tree, (DefaultMutableTreeNode) node.getChildAt(0));
		assertEquals("first", text.getText());
		run(() -> text.setText("changed"));
		run(() -> find(pad, JButton.class, "Save Changes").doClick());
		assertEquals(Arrays.asList("changed", "second"), dialog.getText());
		assertEquals("changed", ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject());
		run(() -> find(pad, JButton.class, "Delete Text").doClick());
		assertEquals(Arrays.asList("second"), dialog.getText());
		run(() -> find(pad, JButton.class, "Delete Text").doClick());
		// With the deleted text no longer selected, a second delete leaves the list as it was.
		assertEquals("the deleted text is no longer selected", Arrays.asList("second"), dialog.getText());

		// A new dialog is offered to a Dialog trigger; answer(null) cancels without placing.
		place("Dialog", 2, 60);
		assertTrue(Arrays.asList(dialogShowing(JOptionPane.class).getSelectionValues()).contains(dialog));
		answer(null);
		selectInTree(tree, node);
		run(() -> find(pad, JButton.class, "Delete Dialog").doClick());
		assertNull(map().getDialogs().get(dialog.getId()));
		for (Enumeration<?> e = pad.root.children(); e.hasMoreElements();)
			assertNotSame(dialog, ((DefaultMutableTreeNode) e.nextElement()).getUserObject());
		run(() -> find(pad, JButton.class, "Delete Dialog").doClick()); // the deleted dialog is no longer selected
		assertEquals(before, map().getDialogs().size());

		run(() -> find(pad, JButton.class, "Add Dialog").doClick()); // selected, then another map is loaded
		menu("Load Map");
		choose(new File("data/world.dkm"));
		// Row 0 is the root, so rows 1 onwards must list exactly the loaded map's dialogs, in id
		// order.
		List<Object> shown = onEdt(() -> {
			List<Object> rows = new ArrayList<Object>();
			for (int row = 1; row < tree.getRowCount(); row++)
				rows.add(((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject());
			return rows;
		});
		assertEquals(new ArrayList<Object>(map().getDialogs().values()), shown);
		run(() -> find(pad, JButton.class, "Add Text").doClick()); // no dialog of the old map is selected
		DefaultMutableTreeNode loaded = (DefaultMutableTreeNode) pad.root.getChildAt(0);
		Dialog first = (Dialog) loaded.getUserObject();
		int texts = first.getText().size();
		selectInTree(tree, loaded);
		run(() -> text.setText("more"));
		run(() -> find(pad, JButton.class, "Add Text").doClick());
		assertEquals(texts + 1, first.getText().size());
		assertEquals("more", first.getText().get(texts));
		// The tree gains a node for the added text.
		assertEquals(texts + 1, loaded.getChildCount());
	}

	@Test
	public void job09SaveMapWritesTheDkmThatLoadMapReadsBack() throws Exception {
		// A fresh map on meadow.tmx, so Save Map writes meadow.dkm beside it without asking for a
		// file.
		newMapOn("meadow.tmx");
		menu("Set Hero Position");
		click(LEFT, 9, 9);
		place("Guard", 10, 10);
		place("Chest", 11, 10);
		answer(Chest.Item.Key);
		Dialog dialog = newDialog("saved words");
		place("Dialog", 12, 10);
		answer(dialog);
		menu("Choose Object-Layer");
		answer(1);
		menu("Save Map");
		File saved = new File(dir, "meadow.dkm");
		assertTrue(saved.exists());

		// New and then Load Map must bring back the hero start, the layer, the entities and the
		// dialog.
		menu("New");
		menu("Load Map");
		choose(saved);
		assertEquals(new Point(9, 9), map().getHeroStart());
		assertEquals(1, map().getObjectLayer());
		assertTrue(at(10, 10) instanceof Guard);
		assertEquals(Chest.Item.Key, ((Chest) at(11, 10)).getItem());
		DialogTrigger trigger = (DialogTrigger) at(12, 10);
		assertEquals(Arrays.asList("saved words"), map().getDialogs().get(trigger.getDialogID()).getText());
		assertTrue(renderer.getEntities().containsAll(Arrays.asList(at(10, 10), at(11, 10), trigger)));
		assertEquals(1, renderer.getEntities().stream().filter(e -> e instanceof Hero).count());
		assertEquals(9 * 64 + 32, renderer.h.getPosition().x, 0);
		// The notepad shows only the dialog saved with this map.
		assertEquals(1, ((DefaultMutableTreeNode) editor.notepad.root).getChildCount());

		assertTrue("the loaded map has no history", ((java.util.List<?>) field(editor, "history")).isEmpty());
	}

	@Test
	public void job10NewStartsAnEmptyMapAndCloseEndsTheEditor() throws Exception {
		MapData old = map();
		menu("New");
		assertNotSame(old, map());
		// After New there is no grid and no Tiled map until one is loaded.
		assertNull(map().getEntities());
		assertNull(renderer.map);
		assertEquals(1, renderer.getEntities().size());
		assertEquals(0, editor.notepad.root.getChildCount());
		assertTrue(((java.util.List<?>) field(editor, "history")).isEmpty());
		run(() -> find(editor.notepad, JButton.class, "Add Dialog").doClick());
		assertEquals(1, map().getDialogs().size());

		AtomicReference<Integer> exit = new AtomicReference<Integer>();
		// Turns System.exit into a SecurityException and records its status; every other
		// permission is allowed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exit.set(status);
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		menu("Close");
		// Waits up to 100 x 50 ms, i.e. 5 seconds, for the exit call.
		for (int i = 0; i < 100 && exit.get() == null; i++)
			Thread.sleep(50);
		assertEquals(Integer.valueOf(0), exit.get());
		// Close must also dispose of the editor's window.
		assertFalse(editor.isDisplayable());
	}
}

/*
 * Runs a Swing map editor that places game entities on a 64-pixel grid over a Tiled map drawn by a
 * Slick canvas, loading and saving them through MapData. Renderer mouse events drive the editing:
 * a left click finishes a pending mode (owl position, hero position, move) or creates the entity
 * of the selected toggle button, and a right click opens a popup to delete, move or edit the
 * clicked entity. Entities are kept both in MapData's cell grid and in the renderer's list, and
 * each create, move and delete pushes an Action that Undo pops. Starting or loading a map clears
 * that history and repoints renderer, scroll bars and notepad.
 */
package editor;

import editor.history.Action;

import game.core.MapData;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.character.BigGuard;
import game.core.mechanics.character.Citizen;
import game.core.mechanics.character.Dog;
import game.core.mechanics.character.Dwarf;
import game.core.mechanics.character.Guard;
import game.core.mechanics.dialog.Dialog;
import game.core.mechanics.objects.AnimationObject;
import game.core.mechanics.objects.Destructible;
import game.core.mechanics.objects.Moveable;
import game.core.mechanics.objects.Trigger;
import game.core.mechanics.objects.trigger.Checkpoint;
import game.core.mechanics.objects.trigger.DialogTrigger;
import game.core.mechanics.objects.trigger.DoorTrigger;
import game.core.mechanics.objects.trigger.MessageTrigger;
import game.core.mechanics.objects.trigger.OwlTrigger;
import game.core.mechanics.objects.usable.Chest;
import game.core.mechanics.objects.usable.Key;
import game.core.mechanics.objects.usable.Potion;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.newdawn.slick.CanvasGameContainer;
import org.newdawn.slick.SlickException;

public class MapEditor extends JFrame {

	/**
	 * Current map model; replaced by New, and by a failed XML load, so listeners must read this
	 * field at event time rather than keep their own copy.
	 */
	private MapData mapData;

	private CanvasGameContainer mapCanvas;
	private MapRenderer mapRenderer;

	/**
	 * Makes the tool toggle buttons mutually exclusive; the action command of its selection picks
	 * the entity type a left click creates, so each command string must match a case label in
	 * mapLeftMouseClicked.
	 */
	ButtonGroup group;

	/**
	 * Undo stack: create, move and delete append an Action and Undo removes the newest; it is
	 * cleared whenever a different map is started or loaded.
	 */
	private ArrayList<Action> history = new ArrayList<Action>();

	/**
	 * Entity picked by the last right click together with its grid cell, kept for the popup choice
	 * and for a pending move or owl-position pick; the cell matters because moving and deleting
	 * clear the grid slot by cell, not by the entity's pixel position.
	 */
	IGameEntity currentEntity;
	int currentX;
	int currentY;

	private ObjectPopup pop;
	/**
	 * Mode flags consumed by the next left click: move relocates currentEntity, hero and owl set a
	 * position; each is reset once that click is handled.
	 */
	private boolean moveEntity = false;
	private boolean selectHeroPos = false;
	private boolean selectOwlPos = false;
	private JPanel scrollPanel;
	private JScrollBar hBar;
	private JScrollBar vBar;

	/**
	 * Trigger under the pointer whose right and/or bottom border is being hovered or dragged, with
	 * the directions found by getResizeEntity.
	 */
	private IGameEntity resizeEntity;
	/**
	 * Set while a border drag is in progress so mouseMoved stops re-resolving the target when the
	 * pointer leaves the border zone mid-drag.
	 */
	private boolean resizeCollision = false;
	private boolean resizeSouth = false;
	private boolean resizeEast = false;

	/**
	 * Pointer position of the previous drag event; drag handlers subtract the current position
	 * from it to get an incremental delta.
	 */
	private Point lastDrag = new Point();
	Notepad notepad;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				MapEditor window = new MapEditor();
				window.setVisible(true);
			}
		});
	}

	/**
	 * Create the application.
	 */
	public MapEditor() {
		// initialize must run first because it creates notepad, which is used two lines later;
		// listeners it registers read mapData only when they fire, so mapData may still be null
		// while the frame is built.
		initialize();
		mapData = new MapData();
		notepad.setMapData(mapData);
	}

	private void undoLastAction() {
		// An empty history makes Undo do nothing.
		if (history.size() > 0) {
			// The popped Action restores itself against both model and renderer, so undo works for
			// any of the three action types without a switch here.
			history.remove(history.size() - 1).undoAction(mapData, mapRenderer);
		}
	}

	private void popUpMenuPressed(ActionEvent e) throws SlickException {
		// Menu Item is pressed!
		switch (pop.getChoise()) {
		case Delete:
			// Delete the entity
			mapData.getEntities()[currentX][currentY] = null;
			mapRenderer.getEntities().remove(currentEntity);
			history.add(new Action(currentEntity, currentEntity.getPosition(), Action.ActionType.Delete));
			break;
		case Move:
			// Move the entity
			moveEntity = true;
			break;
		case ChangeDialog:
			// Deferred to a later event-queue turn so the modal selector opens after the popup
			// callback has returned and the popup has been removed below.
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					// -1 means no dialog assigned yet; only the four entity types below carry a
					// dialog id, so any other type leaves it at -1 and the selector opens with
					// nothing preselected.
					int selected = -1;
					if (currentEntity instanceof OwlTrigger) {
						selected = ((OwlTrigger) currentEntity).getDialogID();
					} else if (currentEntity instanceof DialogTrigger) {
						selected = ((DialogTrigger) currentEntity).getDialogID();
					} else if (currentEntity instanceof Citizen) {
						selected = ((Citizen) currentEntity).getDialogID();
					} else if (currentEntity instanceof BigGuard) {
						selected = ((BigGuard) currentEntity).getDialogID();
					}

					Dialog sel = null;
					if (selected != -1) {
						// Dialog ids are used as keys into the map's dialog collection.
						sel = mapData.getDialogs().get(selected);
					}

					// Show Dialog Selector
					Dialog result = showDialogSelector(sel);

					// A null result means the user cancelled, leaving the entity unchanged.
					if (result != null) {
						if (currentEntity instanceof OwlTrigger) {
							((OwlTrigger) currentEntity).setDialog(result);
						} else if (currentEntity instanceof DialogTrigger) {
							((DialogTrigger) currentEntity).setDialog(result);
						} else if (currentEntity instanceof Citizen) {
							((Citizen) currentEntity).setDialog(result);
						} else if (currentEntity instanceof BigGuard) {
							((BigGuard) currentEntity).setDialogID(result.getId());
						}
					}

					// Cleared inside the deferred task because currentEntity is still needed when
					// it runs, after popUpMenuPressed has already returned.
					currentEntity = null;
				}
			});

			break;
		case ChangeOwlPosition:
			// Arms owl-position mode; currentEntity stays set so the next left click can store
			// that cell on the owl trigger.
			selectOwlPos = true;
			break;
		case ChangeCitzen:
			// Runs the entity's init again with null arguments, the same way new entities are
			// initialised in processNewEntity.
			currentEntity.init(null, null);
			break;
		default:
			break;
		}
		// The popup is detached after any choice so the next right click builds a fresh one for
		// the entity it hits.
		this.remove(pop);
		pop = null;
	}

	private void mapRightMouseClicked(java.awt.event.MouseEvent e) {
		// Check for a entity at the current position
		int x = e.getX() / 64;
		int y = e.getY() / 64;
		// Right clicks on empty cells open no menu.
		if (mapData.getEntities()[x][y] != null) {
			// Evaluate Map Right Mouse Event
			System.out.println("menu pressed!");

			IGameEntity entity = mapData.getEntities()[x][y];
			currentEntity = entity;
			currentX = x;
			currentY = y;
			// The listener wraps popUpMenuPressed so a SlickException or any runtime failure from
			// a menu action is logged instead of propagating out of the Swing callback.
			pop = new ObjectPopup(entity, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						popUpMenuPressed(e);
					} catch (Exception ex) {
						System.err.println("Failure in Popup Menu!");
						ex.printStackTrace();
					}
				}
			});
			this.getContentPane().add(pop);
			// Shown over the map canvas at the coordinates from the renderer's getOrigX and
			// getOrigY.
			pop.show(mapCanvas, mapRenderer.getOrigX(), mapRenderer.getOrigY());
		}
	}

	private void showMessageDialog(String msg) {
		// Queued on the event thread so callers running inside mouse or Slick callbacks are not
		// blocked by the modal message box.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(null, msg);
			}
		});
	}

	private void mapMouseDragged(java.awt.event.MouseEvent e) {
		// Delta is previous minus current, so moving the pointer 10 pixels right gives dragX =
		// -10.
		int dragX = (int) (lastDrag.getX() - e.getX());
		int dragY = (int) (lastDrag.getY() - e.getY());

		// Buttons are numbered from 0 (left) to 2 (middle)
		if (e.getButton() == 2) {
			// Scrolling
			this.hBar.setValue(this.hBar.getValue() + dragX);
			// Scroll bars move by the delta, so dragging right (dragX negative) lowers the
			// horizontal value and shows the map further left.
			this.vBar.setValue(this.vBar.getValue() + dragY);
		} else if (e.getButton() == 0 && resizeEntity != null) {
			// Only Trigger entities are resized; getResizeEntity never selects chests or doors.
			if (resizeEntity instanceof Trigger) {
				Trigger ent = (Trigger) resizeEntity;
				if (resizeEast) {
					// Subtracting the negative delta grows the box: width 64 with a drag 10 pixels
					// right becomes 64 - (-10) = 74.
					ent.setCollisionWidth(ent.getCollisionShape().getWidth() - dragX);
				}
				if (resizeSouth) {
					ent.setCollisionHeight(ent.getCollisionShape().getHeight() - dragY);
				}
			}

			// Stored after each resize step so the next event applies only the new movement
			// instead of the total since the press.
			lastDrag = (Point) e.getPoint().clone();
		}
	}

	private void mapLeftMouseClicked(java.awt.event.MouseEvent e) {
		// Same 64-pixel cell conversion as the right-click handler.
		int x = e.getX() / 64;
		int y = e.getY() / 64;
		// Check if Owl trigger position is chosen
		if (selectOwlPos && currentEntity != null) {
			if (currentEntity instanceof OwlTrigger) {
				((OwlTrigger) currentEntity).setOwlX(x);
				((OwlTrigger) currentEntity).setOwlY(y);
			}
			selectOwlPos = false;
			currentEntity = null;
			return;
		}
		// Cell is already occupied!
		if (mapData.getEntities()[x][y] != null) {
			showMessageDialog("This space is already taken!");
			return;
		}

		// check if hero position is being selected
		if (selectHeroPos) {
			// Hero start is stored as a cell, not pixels; the renderer gets the same object so it
			// draws the new start.
			mapData.getHeroStart().x = x;
			mapData.getHeroStart().y = y;
			mapRenderer.setHeroStart(mapData.getHeroStart());
			selectHeroPos = false;
			return;
		}

		// Move target click: the entity and its old cell come from the right click that armed move
		// mode.
		if (moveEntity && currentEntity != null) {
			// Move entity
			// Entity & Position have been chosen and new
			// position is selected

			// Delete from old position
			mapData.getEntities()[currentX][currentY] = null;
			// Place at new position
			mapData.getEntities()[x][y] = currentEntity;
			// Recorded before setPosition, so the Action holds the old pixel position that Undo
			// restores.
			history.add(new Action(currentEntity, currentEntity.getPosition(), Action.ActionType.Move));
			// Update Entity position
			if (currentEntity instanceof DoorTrigger) {
				// A wooden door is placed on the cell's left edge (x * 64) instead of its centre
				// (x * 64 + 32); e.g. cell (2, 1) gives (128, 96) instead of (160, 96).
				if (((DoorTrigger) currentEntity).getDoorType() == DoorTrigger.Type.Wood) {
					currentEntity.setPosition(new Point2D.Float(x * 64, y * 64 + 32));
				} else {
					currentEntity.setPosition(new Point2D.Float(x * 64 + 32, y * 64 + 32));
				}
			} else {
				currentEntity.setPosition(new Point2D.Float(x * 64 + 32, y * 64 + 32));
			}
			moveEntity = false;
			currentEntity = null;

			return;
		}

		// Add new Entity
		if (group.getSelection() == null) {
			return;
		}
		if (group.getSelection().getActionCommand() == null) {
			return;
		}
		IGameEntity newE = null;
		// Types needing no user input are built here; entities created with a null position get it
		// in processNewEntity.
		switch (group.getSelection().getActionCommand()) {
		case "Dog":
			newE = new Dog();
			break;
		case "Guard":
			newE = new Guard();
			break;
		case "Citizen":
			newE = new Citizen(1, -1);
			break;
		case "Dwarf":
			newE = new Dwarf();
			break;
		case "BigGuard":
			newE = new BigGuard();
			break;
		case "Rock":
			newE = new Moveable(new Point2D.Float(x * 64 + 32, y * 64 + 32), Moveable.MoveableType.Rock, 1);
			break;
		case "Vase":
			newE = new Destructible(new Point2D.Float(x * 64 + 32, y * 64 + 32),
					Destructible.DestructibleType.Vase);
			break;
		case "Mushroom":
			newE = new Destructible(new Point2D.Float(x * 64 + 32, y * 64 + 32),
					Destructible.DestructibleType.Mushroom);
			break;
		case "Shrubbery":
			newE = new Destructible(new Point2D.Float(x * 64 + 32, y * 64 + 32),
					Destructible.DestructibleType.Shrubbery);
			break;
		case "Chest":
			// The four prompting types create their entity later in a queued task and leave newE
			// null here, so processNewEntity below does nothing for them now.
			placeChest(x, y);
			break;
		case "Message":
			placeMessageTrigger(x, y);
			break;
		case "Owl":
			placeOwlTrigger(x, y);
			break;
		case "Key":
			newE = new Key(new Point2D.Float(x * 64 + 32, y * 64 + 32));
			break;
		case "Torch":
			newE = new AnimationObject(null, AnimationObject.AnimationObjectType.Torch);
			break;
		case "Potion":
			newE = new Potion(new Point2D.Float(x * 64 + 32, y * 64 + 32));
			break;
		case "Door":
			newE = new DoorTrigger(null, DoorTrigger.Type.Wood);
			break;
		case "CheckPoint":
			newE = new Checkpoint(null);
			break;
		case "Dialog":
			placeDialogTrigger(x, y);
			break;
		default:
			break;
		}

		// Called for every tool, including the deferred ones where newE is null and the call is a
		// no-op.
		processNewEntity(newE, x, y);
	}

	/**
	 * Finishes placing an entity: initialises it, positions it in the cell and registers it in
	 * grid, renderer and history; a null entity, as passed when a prompt was cancelled, is
	 * ignored.
	 */
	private void processNewEntity(IGameEntity newE, int x, int y) {
		try {
			if (newE != null) {
				// init runs before positioning; a SlickException from it stops the placement so
				// nothing is half-registered.
				newE.init(null, null);

				if (newE instanceof DoorTrigger) {
					if (((DoorTrigger) newE).getDoorType() == DoorTrigger.Type.Wood) {
						newE.setPosition(new Point2D.Float(x * 64, y * 64 + 32));
					} else {
						newE.setPosition(new Point2D.Float(x * 64 + 32, y * 64 + 32));
					}
				} else {
					newE.setPosition(new Point2D.Float(x * 64 + 32, y * 64 + 32));
				}
				// Grid, renderer list and history are updated together so rendering, saving and
				// Undo stay consistent.
				mapData.getEntities()[x][y] = newE;
				mapRenderer.getEntities().add(newE);
				history.add(new Action(newE, newE.getPosition(), Action.ActionType.Create));
			}
		} catch (SlickException e1) {
			// Failures are reported in a message box as well as logged, since the editor keeps
			// running.
			e1.printStackTrace();
			showMessageDialog(e1.getMessage());
		}
	}

	/**
	 * Replaces the base Tiled map (.tmx) while keeping the current MapData object; the user
	 * chooses the file starting in the relative "data" directory.
	 */
	private void mntmLoadTiledMapPressed(ActionEvent arg0) {
		JFileChooser choose = new JFileChooser();
		choose.setCurrentDirectory(new File("data"));
		choose.setFileFilter(new FileNameExtensionFilter("Tiled Map", "tmx"));
		int result = choose.showDialog(this, "Load");
		// Cancel or dialog error leaves the map unchanged.
		if (result != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try {
			mapData.loadTiledMap(choose.getSelectedFile().getAbsolutePath());
			// Cleared only after a successful load, because recorded actions refer to the previous
			// map.
			history.clear();
			mapRenderer.setMap(mapData.getMap());
			mapRenderer.collisionLayer = mapData.getCollisionLayer();
			mapRenderer.objectLayer = mapData.getObjectLayer();
			mapCanvas.setBounds(scrollPanel.getBounds());
			// Scroll ranges are the map size in pixels, e.g. a 40x30 tile map gives 2560 by 1920.
			vBar.setMaximum(mapData.getMap().getHeight() * 64);
			hBar.setMaximum(mapData.getMap().getWidth() * 64);

			this.repaint();
		} catch (SlickException e) {
			e.printStackTrace();
			showMessageDialog(e.getMessage());
		}
	}

	/**
	 * Loads a saved editor map (.dkm), whose entity list is handed to the renderer along with map,
	 * layers and hero start.
	 */
	private void mntmLoadMapPressed(ActionEvent e) {
		JFileChooser choose = new JFileChooser();
		choose.setFileFilter(new FileNameExtensionFilter("Map Data", "dkm"));

		choose.setCurrentDirectory(new File("data"));
		int result = choose.showDialog(this, "Load Map");
		if (result == JFileChooser.APPROVE_OPTION) {
			try {
				LinkedList<IGameEntity> entities = mapData.loadXmlMap(choose.getSelectedFile().getPath());
				history.clear();
				mapRenderer.setMap(mapData.getMap());
				mapRenderer.setEntities(entities);
				mapRenderer.collisionLayer = mapData.getCollisionLayer();
				mapRenderer.objectLayer = mapData.getObjectLayer();
				mapRenderer.setHeroStart(mapData.getHeroStart());
				mapCanvas.setBounds(scrollPanel.getBounds());
				vBar.setMaximum(mapData.getMap().getHeight() * 64);
				hBar.setMaximum(mapData.getMap().getWidth() * 64);
			} catch (Exception ex) {
				// On failure the model is replaced by an empty MapData while the renderer keeps
				// its previous map and entities.
				showMessageDialog(ex.getMessage());
				ex.printStackTrace();
				mapData = new MapData();
			}
		}
	}

	/**
	 * Asks for a dialog and, unless cancelled, creates an owl trigger that initially points its
	 * owl at the clicked cell; x and y are captured by the queued task.
	 */
	private void placeOwlTrigger(int x, int y) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Dialog result = showDialogSelector(null);
				IGameEntity newE = null;
				if (result != null) {
					newE = new OwlTrigger(null, true, result.getId(), x, y);
				}
				processNewEntity(newE, x, y);
			}
		});
	}

	/**
	 * Resolves which trigger border, if any, the pointer hovers and sets the matching cursor;
	 * every call first resets the cursor and all resize state, so leaving a border clears it.
	 */
	private void getResizeEntity(java.awt.event.MouseEvent e) {
		if (mapData == null) {
			return;
		}
		if (mapData.getEntities() == null) {
			return;
		}
		mapCanvas.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		resizeEntity = null;
		resizeEast = false;
		resizeSouth = false;
		// Check for a entity at the current position
		if (!isOnGrid(e)) {
			return;
		}
		int x = e.getX() / 64;
		int y = e.getY() / 64;
		IGameEntity ent = mapData.getEntities()[x][y];
		if (ent instanceof Trigger) {
			// Chests and doors are Triggers too, but are excluded from resizing.
			if (ent instanceof Chest) {
				return;
			}
			if (ent instanceof DoorTrigger) {
				return;
			}
			resizeEntity = ent;
			// Check if we are near the border right and/or bottom

			if (e.getX() % 64 >= 55 && e.getY() % 64 >= 55) {
				// Near right and bottom
				mapCanvas.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
				resizeEast = true;
				resizeSouth = true;
			} else if (e.getX() % 64 >= 55) {
				// Near right
				mapCanvas.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
				resizeEast = true;
			} else if (e.getY() % 64 >= 55) {
				// Near Bottom
				mapCanvas.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
				resizeSouth = true;
			}
		}
	}

	/**
	 * True when the pointer's cell column is below the grid width and its row below the height of
	 * column 0, so the grid must have at least one column.
	 */
	private boolean isOnGrid(java.awt.event.MouseEvent e) {
		return e.getX() / 64 < mapData.getEntities().length && e.getY() / 64 < mapData.getEntities()[0].length;
	}

	/**
	 * Asks for a dialog and, unless cancelled, creates a dialog trigger for it at the captured
	 * cell.
	 */
	private void placeDialogTrigger(int x, int y) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Dialog result = showDialogSelector(null);
				IGameEntity newE = null;
				if (result != null) {
					newE = new DialogTrigger(null, false, result.getId());
				}
				processNewEntity(newE, x, y);
			}
		});
	}

	/**
	 * Lets the user pick one of the current map's layers by index and stores it in both MapData
	 * and the renderer, as the collision or the object layer.
	 */
	private void setLayer(boolean collision) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Object[] choices = new Object[mapData.getMap().getLayerCount()];
				for (int i = 0; i < choices.length; i++) {
					// Choices are boxed Integers 0 to layerCount - 1, so the selection can be
					// unboxed with the int cast below.
					choices[i] = i;
				}
				String msg = "Select Object-Layer";
				if (collision) {
					msg = "Select Collision-Layer";
				}
				Object sel = JOptionPane.showInputDialog(null, msg, "Layer", JOptionPane.QUESTION_MESSAGE, null, choices, 0);
				// Null means the dialog was cancelled.
				if (sel != null) {
					int value = (int) sel;
					if (collision) {
						mapData.setCollisionLayer(value);
						mapRenderer.collisionLayer = value;
					} else {
						mapData.setObjectLayer(value);
						mapRenderer.objectLayer = value;
					}
				}
			}
		});
	}

	/**
	 * Prompts for the message text; cancel or empty text creates nothing.
	 */
	private void placeMessageTrigger(int x, int y) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				IGameEntity newE = null;
				String message = (String) JOptionPane.showInputDialog(null, "Enter a message to be displayed", "Message Trigger", JOptionPane.PLAIN_MESSAGE);
				if (message != null && !message.isEmpty()) {
					newE = new MessageTrigger(null);
					((MessageTrigger) newE).setMessage(message);
				}
				processNewEntity(newE, x, y);
			}
		});
	}

	/**
	 * Prompts for the chest's content, defaulting to the first Chest.Item value; cancel creates
	 * nothing.
	 */
	private void placeChest(int x, int y) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				IGameEntity newE = null;
				Chest.Item chestOp = (Chest.Item) JOptionPane.showInputDialog(null, "Select chest content", "Chest", JOptionPane.QUESTION_MESSAGE, null, Chest.Item.values(), Chest.Item.values()[0]);
				if (chestOp != null) {
					newE = new Chest(null, chestOp);
				}
				processNewEntity(newE, x, y);
			}
		});
	}

	/**
	 * Offers every dialog not already used, plus the given one even if it is used, so an entity
	 * can keep its current dialog; e.g. with dialogs A (used, selected), B (used) and C, it lists
	 * A and C. Returns null on cancel.
	 */
	private Dialog showDialogSelector(Dialog selected) {
		LinkedList<Dialog> choices = new LinkedList<>();
		for (Dialog d : mapData.getDialogs().values()) {
			if (d.isUsed() && !d.equals(selected)) {
				continue;
			}
			choices.add(d);
		}
		return (Dialog) JOptionPane.showInputDialog(null, "Select Dialog", "Dialog", JOptionPane.QUESTION_MESSAGE, null, choices.toArray(), selected);
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		setTitle("Dark Knight - Map Editor");
		setBounds(100, 100, 861, 397);
		// Disposing the frame leads to windowClosed below, which ends the process.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		JMenuBar menuBarMain = new JMenuBar();
		setJMenuBar(menuBarMain);
		group = new ButtonGroup();

		JMenu mnNewMenu = new JMenu("File");
		menuBarMain.add(mnNewMenu);

		JMenuItem mntmNew = new JMenuItem("New");
		mntmNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Event.CTRL_MASK));
		mnNewMenu.add(mntmNew);

		JSeparator separator_3 = new JSeparator();
		mnNewMenu.add(separator_3);

		JMenuItem mntmLoadMap = new JMenuItem("Load Map");
		mntmLoadMap.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));
		mnNewMenu.add(mntmLoadMap);

		JMenuItem mntmSaveMap = new JMenuItem("Save Map");
		mntmSaveMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// Returns false when writing fails; that failure is only logged to stderr.
				if (!mapData.writeXmlMap(null)) {
					System.err.println("Error while writing Map file");
				}
			}
		});
		mntmSaveMap.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
		mnNewMenu.add(mntmSaveMap);

		JSeparator separator_4 = new JSeparator();
		mnNewMenu.add(separator_4);

		JMenuItem mntmClose = new JMenuItem("Close");
		mntmClose.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, Event.ALT_MASK));
		mntmClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispatchEvent(new WindowEvent(MapEditor.this, WindowEvent.WINDOW_CLOSING));
			}
		});
		mnNewMenu.add(mntmClose);

		JMenu mnTiledmap = new JMenu("TiledMap");
		menuBarMain.add(mnTiledmap);

		JMenuItem mntmReloadTiledmap = new JMenuItem("Reload TiledMap");
		mntmReloadTiledmap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					mapData.reloadTiledMap();
					// The reloaded map is assigned straight to the renderer's field; layer choices
					// and scroll ranges are left as they were.
					mapRenderer.map = mapData.getMap();
				} catch (Exception ex) {
					showMessageDialog(ex.getMessage());
					ex.printStackTrace();
				}
			}
		});
		JMenuItem mntmLoadTiledMap = new JMenuItem("Load TiledMap");
		mnTiledmap.add(mntmLoadTiledMap);

		mnTiledmap.add(mntmReloadTiledmap);

		JSeparator separator_5 = new JSeparator();
		mnTiledmap.add(separator_5);

		JMenuItem mntmChooseObjectlayer = new JMenuItem("Choose Object-Layer");
		mntmChooseObjectlayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setLayer(false);
			}
		});

		JMenuItem mntmSetHeroPosition = new JMenuItem("Set Hero Position");
		mntmSetHeroPosition.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Arms hero-position mode; the next left click on a free cell sets the start.
				selectHeroPos = true;
			}
		});
		mnTiledmap.add(mntmSetHeroPosition);

		JSeparator separator_6 = new JSeparator();
		mnTiledmap.add(separator_6);
		mnTiledmap.add(mntmChooseObjectlayer);

		JMenuItem mntmChooseCollisionlayer = new JMenuItem("Choose Collision-Layer");
		mntmChooseCollisionlayer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setLayer(true);
			}
		});
		mnTiledmap.add(mntmChooseCollisionlayer);

		JMenu mnEdit = new JMenu("Edit");
		menuBarMain.add(mnEdit);

		JMenuItem mntmUndo = new JMenuItem("Undo");
		mntmUndo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				undoLastAction();
			}
		});
		mntmUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK));
		mnEdit.add(mntmUndo);

		JMenu mnDisplay = new JMenu("Display");
		menuBarMain.add(mnDisplay);

		JCheckBoxMenuItem chckbxmntmDisplayCollision = new JCheckBoxMenuItem("Display Collision");
		chckbxmntmDisplayCollision.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				JCheckBoxMenuItem e = (JCheckBoxMenuItem) arg0.getSource();
				mapRenderer.setDisplayCollision(e.isSelected());
			}
		});
		mnDisplay.add(chckbxmntmDisplayCollision);

		JCheckBoxMenuItem chckbxmntmDisplayTrigger = new JCheckBoxMenuItem("Display Trigger");
		// Starts checked, so the checkbox state is meant to match the renderer's trigger display.
		chckbxmntmDisplayTrigger.setSelected(true);
		chckbxmntmDisplayTrigger.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				JCheckBoxMenuItem e = (JCheckBoxMenuItem) arg0.getSource();
				mapRenderer.setDisplayTrigger(e.isSelected());
			}
		});
		mnDisplay.add(chckbxmntmDisplayTrigger);

		JTabbedPane tabbedPaneMain = new JTabbedPane(JTabbedPane.TOP);
		getContentPane().add(tabbedPaneMain, BorderLayout.CENTER);

		JSplitPane splitPane = new JSplitPane();
		tabbedPaneMain.addTab("Map", null, splitPane, null);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

		// Dialog editor tab; it is given the current MapData whenever a map is created or loaded
		// so it edits that map's dialogs.
		notepad = new Notepad();
		tabbedPaneMain.addTab("Dialog", notepad);

		JMenuBar menuBarObjects = new JMenuBar();

		JToggleButton btnGuard = new JToggleButton("");
		btnGuard.setActionCommand("Guard");
		btnGuard.setIcon(new ImageIcon("ressources/guard.png"));
		menuBarObjects.add(btnGuard);

		JToggleButton btnDwarf = new JToggleButton("");
		btnDwarf.setActionCommand("Dwarf");
		btnDwarf.setIcon(new ImageIcon("ressources/dwarf.png"));
		menuBarObjects.add(btnDwarf);

		JToggleButton btnDog = new JToggleButton("");
		btnDog.setActionCommand("Dog");
		btnDog.setIcon(new ImageIcon("ressources/dog.png"));
		menuBarObjects.add(btnDog);

		JToggleButton tglbtnBigGuard = new JToggleButton("");
		tglbtnBigGuard.setActionCommand("BigGuard");
		tglbtnBigGuard.setIcon(new ImageIcon("ressources/boss.png"));
		menuBarObjects.add(tglbtnBigGuard);

		JToggleButton btnCitizen = new JToggleButton("");
		btnCitizen.setActionCommand("Citizen");
		btnCitizen.setIcon(new ImageIcon("ressources/citizen.png"));
		menuBarObjects.add(btnCitizen);

		JSeparator separator = new JSeparator();
		separator.setOrientation(SwingConstants.VERTICAL);
		menuBarObjects.add(separator);

		JToggleButton tglbtnVase = new JToggleButton("Vase");
		tglbtnVase.setActionCommand("Vase");
		menuBarObjects.add(tglbtnVase);

		JToggleButton tglbtnShrubbery = new JToggleButton("Shrubbery");
		tglbtnShrubbery.setActionCommand("Shrubbery");
		menuBarObjects.add(tglbtnShrubbery);

		JToggleButton tglbtnMushroom = new JToggleButton("Mushroom");
		tglbtnMushroom.setActionCommand("Mushroom");
		menuBarObjects.add(tglbtnMushroom);

		JSeparator separator_1 = new JSeparator();
		separator_1.setOrientation(SwingConstants.VERTICAL);
		menuBarObjects.add(separator_1);

		JToggleButton tglbtnRock = new JToggleButton("Rock");
		tglbtnRock.setActionCommand("Rock");
		menuBarObjects.add(tglbtnRock);

		JToggleButton tglbtnTorch = new JToggleButton("Torch");
		tglbtnTorch.setActionCommand("Torch");
		menuBarObjects.add(tglbtnTorch);

		JSeparator separator_2 = new JSeparator();
		separator_2.setOrientation(SwingConstants.VERTICAL);
		menuBarObjects.add(separator_2);

		JToggleButton tglbtnKey = new JToggleButton("Key");
		tglbtnKey.setActionCommand("Key");
		menuBarObjects.add(tglbtnKey);

		JToggleButton tglbtnPotion = new JToggleButton("Potion");
		tglbtnPotion.setActionCommand("Potion");
		menuBarObjects.add(tglbtnPotion);

		JToggleButton tglbtnChest = new JToggleButton("Chest");
		tglbtnChest.setActionCommand("Chest");
		menuBarObjects.add(tglbtnChest);

		scrollPanel = new JPanel(new BorderLayout());

		scrollPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent arg0) {
				// The renderer's viewport is the panel size minus the scroll bar thicknesses, so
				// the map is not drawn under the bars.
				mapRenderer.getViewPort().setWidth(scrollPanel.getWidth() - vBar.getWidth());
				mapRenderer.getViewPort().setHeight(scrollPanel.getHeight() - hBar.getHeight());
			}
		});

		hBar = new JScrollBar(JScrollBar.HORIZONTAL);
		hBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent arg0) {
				// Scroll bar values are pixel offsets of the viewport origin, matching the pixel
				// maxima set when a map loads.
				mapRenderer.getViewPort().setX(hBar.getValue());
			}
		});

		vBar = new JScrollBar(JScrollBar.VERTICAL);
		vBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent arg0) {
				mapRenderer.getViewPort().setY(vBar.getValue());
			}
		});

		scrollPanel.add(hBar, BorderLayout.SOUTH);
		scrollPanel.add(vBar, BorderLayout.EAST);

		splitPane.setRightComponent(scrollPanel);

		group.add(tglbtnRock);
		group.add(tglbtnChest);
		group.add(tglbtnKey);
		group.add(tglbtnMushroom);
		group.add(tglbtnPotion);
		group.add(tglbtnTorch);
		group.add(tglbtnShrubbery);
		group.add(tglbtnVase);
		group.add(btnDog);
		group.add(btnGuard);
		group.add(btnDwarf);
		group.add(btnCitizen);
		group.add(tglbtnBigGuard);

		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.addTab("Objects / Enemies", menuBarObjects);
		splitPane.setLeftComponent(tabbedPane);

		JMenuBar menuBarTrigger = new JMenuBar();
		tabbedPane.addTab("Trigger", menuBarTrigger);

		JToggleButton tglbtnOwl = new JToggleButton("Owl");
		tglbtnOwl.setHorizontalAlignment(SwingConstants.LEFT);
		group.add(tglbtnOwl);
		tglbtnOwl.setActionCommand("Owl");
		menuBarTrigger.add(tglbtnOwl);

		JToggleButton tglbtnMessage = new JToggleButton("Message");
		tglbtnMessage.setActionCommand("Message");
		group.add(tglbtnMessage);
		menuBarTrigger.add(tglbtnMessage);

		JSeparator separator_7 = new JSeparator();
		menuBarTrigger.add(separator_7);

		JToggleButton tglbtnCheckpoint = new JToggleButton("CheckPoint");
		tglbtnCheckpoint.setActionCommand("CheckPoint");
		group.add(tglbtnCheckpoint);
		menuBarTrigger.add(tglbtnCheckpoint);

		JToggleButton tglbtnDoor = new JToggleButton("Door");
		tglbtnDoor.setHorizontalAlignment(SwingConstants.LEFT);
		group.add(tglbtnDoor);
		tglbtnDoor.setActionCommand("Door");
		menuBarTrigger.add(tglbtnDoor);
		try {
			// The renderer is run inside a Slick canvas embedded in the scroll panel, rendering at
			// 25 frames per second even when unfocused.
			mapRenderer = new MapRenderer("");
			mapCanvas = new CanvasGameContainer(mapRenderer);
			scrollPanel.add(mapCanvas, BorderLayout.CENTER);
			mapCanvas.getContainer().setTargetFrameRate(25);
			mapCanvas.getContainer().setAlwaysRender(true);
			mapCanvas.start();

		} catch (SlickException e) {
			showMessageDialog(e.getMessage());
			e.printStackTrace();
		}

		JToggleButton tglbtnDialog = new JToggleButton("Dialog");
		tglbtnDialog.setHorizontalAlignment(SwingConstants.LEFT);
		group.add(tglbtnDialog);
		tglbtnDialog.setActionCommand("Dialog");
		menuBarTrigger.add(tglbtnDialog);

		mntmLoadMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mntmLoadMapPressed(e);
				// The notepad is refreshed after the load attempt, including the failure path
				// where mapData was replaced by an empty model.
				notepad.setMapData(mapData);
				notepad.getDialogData();
			}
		});
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent arg0) {
				super.windowClosing(arg0);
				// Stops the Slick container before the window is disposed.
				mapCanvas.getContainer().exit();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				super.windowClosed(e);
				System.out.println("Window Closed!");
				// Ends the JVM once the frame is disposed, so the Slick thread cannot keep it
				// alive.
				System.exit(0);
			}
		});
		mntmLoadTiledMap.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				mntmLoadTiledMapPressed(arg0);
			}
		});
		mntmNew.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Starts over with an empty model: history cleared, renderer map removed and hero
				// start and notepad pointed at the new data.
				mapData = new MapData();
				history.clear();
				mapRenderer.setMap(null);
				mapRenderer.setHeroStart(mapData.getHeroStart());
				notepad.setMapData(mapData);
				notepad.getDialogData();
			}
		});
		mapRenderer.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (mapData == null) {
					return;
				}
				// Clicks are ignored until an entity grid exists and when they fall beyond it.
				if (mapData.getEntities() == null || !isOnGrid(e)) {
					return;
				}
				// Remove Popup from last time
				if (pop != null) {
					pop.setVisible(false);
					remove(pop);
					pop = null;
				}

				// Button 0 is the left, button 1 the right mouse button
				if (e.getButton() == 0) {
					mapLeftMouseClicked(e);
				} else if (e.getButton() == 1) {
					mapRightMouseClicked(e);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Drag start point, used by the first mouseDragged delta.
				lastDrag = e.getPoint();
				getResizeEntity(e);
				// A press on a trigger border starts a resize drag and freezes the target until
				// release.
				if (resizeEast || resizeSouth) {
					resizeCollision = true;
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (resizeEast || resizeSouth) {
					resizeCollision = false;
				}
			}

			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				mapMouseWheelMoved(e);
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				mapMouseDragged(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// During a resize drag the target and cursor are kept, even when the pointer
				// leaves the border zone.
				if (resizeCollision || mapData.getEntities() == null) {
					return;
				}
				getResizeEntity(e);
			}
		});
	}

	protected void mapMouseWheelMoved(MouseWheelEvent e) {
		// Negative rotation, wheel turned away from the user, zooms in; any other value zooms out.
		if (e.getWheelRotation() < 0) {
			mapRenderer.increaseZoom();
		} else {
			mapRenderer.decreaseZoom();
		}
	}

}

/*
 * Moves the map between a .dkm file and memory. loadXmlMap or loadTiledMap must run first, since
 * they set the Tiled map, its path and the entity grid that every other method uses. Entities are
 * kept in a grid indexed by tile (pixel position / 64), and the converters, picked by element name
 * when reading and by exact class when writing, turn each one into an element and back. Dialogs
 * are kept apart, by id, and written before the entities.
 */
package game.core;

import editor.xml.ConverterAnimation;
import editor.xml.ConverterCharacter;
import editor.xml.ConverterDestructible;
import editor.xml.ConverterDialog;
import editor.xml.ConverterEnemy;
import editor.xml.ConverterMoveable;
import editor.xml.ConverterTrigger;
import editor.xml.ConverterUsable;
import editor.xml.IXmlObjectConverter;

import game.core.mechanics.IGameEntity;
import game.core.mechanics.dialog.Dialog;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.newdawn.slick.SlickException;
import org.newdawn.slick.tiled.TiledMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The map being played or edited: the Tiled map, its collision and object
 * layer, the hero's start (in tiles), the dialogs and the entities on their
 * tiles. It is stored as XML (.dkm) that names the Tiled map relative to itself.
 */
public class MapData {

	/**
	 * An entity's element is named after the first of its converter's types.
	 */
	private static final IXmlObjectConverter[] converters = { new ConverterEnemy(), new ConverterCharacter(),
			new ConverterDestructible(), new ConverterMoveable(), new ConverterTrigger(), new ConverterAnimation(),
			new ConverterUsable() };
	/**
	 * Dialog elements are found by their name "Dialog" and go through this converter, not the
	 * entity converters.
	 */
	private static final ConverterDialog dialogConverter = new ConverterDialog();

	private TiledMap map;
	private String tiledMapPath;
	private String mapPath;
	private int collisionLayer;
	private int objectLayer;
	private Point heroStart = new Point();
	/**
	 * Indexed [tileX][tileY] and holding one entity per tile; null until a map is loaded.
	 */
	private IGameEntity[][] entities;
	/**
	 * A TreeMap keeps the dialogs sorted by id, so they are written and listed in id order.
	 */
	private Map<Integer, Dialog> dialogs = new TreeMap<Integer, Dialog>();

	/**
	 * Reads a .dkm map and puts its entities on the grid.
	 * 
	 * @return the entities, not yet initialised
	 */
	public LinkedList<IGameEntity> loadXmlMap(String path)
			throws SAXException, IOException, ParserConfigurationException, SlickException {
		File file = new File(path);
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();

		// The tiledMap attribute is relative to the .dkm's folder: maps/a.dkm with "a.tmx" opens
		// maps/a.tmx. For a bare file name the parent is null and the attribute is used as it
		// stands.
		tiledMapPath = new File(file.getParentFile(), root.getAttribute("tiledMap")).getPath();
		map = new TiledMap(tiledMapPath);
		mapPath = path;
		collisionLayer = Integer.parseInt(root.getAttribute("collisionLayer"));
		objectLayer = Integer.parseInt(root.getAttribute("objectLayer"));
		heroStart.setLocation(Integer.parseInt(root.getAttribute("heroX")), Integer.parseInt(root.getAttribute("heroY")));
		entities = new IGameEntity[map.getWidth()][map.getHeight()];
		// Both the dialogs and Dialog's static used-dialog record are cleared, so nothing from the
		// previous map carries over.
		dialogs.clear();
		Dialog.usedDialogs.clear();

		LinkedList<IGameEntity> result = new LinkedList<IGameEntity>();
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Skips text nodes, such as the whitespace between indented elements.
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			if (node.getNodeName().equals("Dialog")) {
				Dialog d = dialogConverter.getObject(node);
				dialogs.put(d.getId(), d);
				continue;
			}
			for (IXmlObjectConverter c : converters) {
				// An element whose name matches no converter's first class is ignored.
				if (!c.getObjectTypes()[0].getSimpleName().equals(node.getNodeName()))
					continue;
				IGameEntity e = c.getObject(node);
				// A converter returns null for a type it does not know; such elements are dropped.
				if (e != null) {
					// A second entity on the same tile replaces the first in the grid, but both
					// stay in the returned list.
					entities[(int) (e.getPosition().x / 64)][(int) (e.getPosition().y / 64)] = e;
					result.add(e);
				}
			}
		}
		return result;
	}

	/**
	 * Starts a map on a Tiled map, with an empty grid.
	 */
	public void loadTiledMap(String path) throws SlickException {
		map = new TiledMap(path);
		tiledMapPath = path;
		// The save path is the Tiled map's path with a trailing .tmx swapped for .dkm:
		// "maps/a.tmx" becomes "maps/a.dkm", while "a.xml" becomes "a.xml.dkm".
		mapPath = path.replaceAll("\\.tmx$", "") + ".dkm";
		// Both layers start as the Tiled map's last layer; the hero start and the dialogs are not
		// reset here.
		collisionLayer = map.getLayerCount() - 1;
		objectLayer = map.getLayerCount() - 1;
		entities = new IGameEntity[map.getWidth()][map.getHeight()];
	}

	/**
	 * Reads the Tiled map again; the entities stay on their tiles.
	 */
	public void reloadTiledMap() throws SlickException {
		map = new TiledMap(tiledMapPath);
		IGameEntity[][] old = entities;
		entities = new IGameEntity[map.getWidth()][map.getHeight()];
		// Copies only the overlap of the old and new grids: old 10 x 10, new 8 x 12 keeps columns
		// 0 to 7 and rows 0 to 9, and entities outside it are lost.
		for (int x = 0; x < Math.min(old.length, entities.length); x++)
			System.arraycopy(old[x], 0, entities[x], 0, Math.min(old[x].length, entities[x].length));
	}

	/**
	 * Writes the map as .dkm.
	 * 
	 * @param path
	 *            the file, or null for the file the map came from
	 * @return false on failure
	 */
	public boolean writeXmlMap(String path) {
		// If nothing has been loaded, mapPath is null and new File(null) throws
		// NullPointerException, which ends in the catch below and returns false.
		if (path == null)
			path = mapPath;
		try {
			File file = new File(path).getAbsoluteFile();
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("Map");
			doc.appendChild(root);
			root.setAttribute("tiledMap", file.getParentFile().toPath()
					.relativize(new File(tiledMapPath).getAbsoluteFile().toPath()).toString());
			root.setAttribute("collisionLayer", String.valueOf(collisionLayer));
			root.setAttribute("objectLayer", String.valueOf(objectLayer));
			root.setAttribute("heroX", String.valueOf(heroStart.x));
			root.setAttribute("heroY", String.valueOf(heroStart.y));

			for (Dialog d : dialogs.values()) {
				Element ele = dialogConverter.getXML(d, doc);
				if (ele != null)
					root.appendChild(ele);
			}
			// Entities are written column by column, x outer and y inner.
			for (IGameEntity[] column : entities) {
				for (IGameEntity e : column) {
					if (e == null)
						continue;
					for (IXmlObjectConverter c : converters) {
						// The match is on the exact class, so a subclass that no converter lists
						// is not written.
						if (!Arrays.asList(c.getObjectTypes()).contains(e.getClass()))
							continue;
						Element ele = c.getXML(e, doc);
						if (ele != null)
							root.appendChild(ele);
					}
				}
			}

			// INDENT adds line breaks, which the whitespace skip on reading copes with.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(file));
			// The path is kept only after a successful write, so a later save with null goes to
			// the same file.
			mapPath = path;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public TiledMap getMap() {
		return map;
	}

	public int getCollisionLayer() {
		return collisionLayer;
	}

	public void setCollisionLayer(int collisionLayer) {
		this.collisionLayer = collisionLayer;
	}

	public int getObjectLayer() {
		return objectLayer;
	}

	public void setObjectLayer(int objectLayer) {
		this.objectLayer = objectLayer;
	}

	/**
	 * Returns the field itself, so callers move the hero start by changing this Point.
	 */
	public Point getHeroStart() {
		return heroStart;
	}

	public IGameEntity[][] getEntities() {
		return entities;
	}

	/**
	 * The live map: dialogs put into it are saved and offered by the editor.
	 */
	public Map<Integer, Dialog> getDialogs() {
		return dialogs;
	}
}

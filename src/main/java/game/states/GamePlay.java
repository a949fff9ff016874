/*
 * Runs the main play state: it loads a tile map and its entities, keeps a list of active entities
 * near the hero, and each frame updates and draws them and routes collisions through a
 * CollisionManager. A GameState value chooses what runs each frame. In Normal and Boss play the
 * entities update. A dialog or owl sequence can take over. After death the camera flies back to
 * the last checkpoint. During a boss fight the hero and the boss are held inside an area. Entities
 * added or removed during a frame are queued and applied after the update pass. A positive
 * currentBlack freezes play while the screen fades to black or to the game-over image.
 */
package game.states;

import game.core.MapData;
import game.core.Viewport;
import game.core.mechanics.IGameEntity;
import game.core.mechanics.Weather;
import game.core.mechanics.character.BigGuard;
import game.core.mechanics.character.GameCharacter;
import game.core.mechanics.character.Hero;
import game.core.mechanics.collision.CollisionManager;
import game.core.mechanics.collision.handlers.HandlerCitizenCharacter;
import game.core.mechanics.collision.handlers.HandlerDestructibleGameCharacter;
import game.core.mechanics.collision.handlers.HandlerDestructibleWeapon;
import game.core.mechanics.collision.handlers.HandlerHeroEnemy;
import game.core.mechanics.collision.handlers.HandlerHeroTrigger;
import game.core.mechanics.collision.handlers.HandlerMovable;
import game.core.mechanics.collision.handlers.HandlerMoveableHero;
import game.core.mechanics.collision.handlers.HandlerObjects;
import game.core.mechanics.collision.handlers.HandlerTriggerActivation;
import game.core.mechanics.collision.handlers.HandlerUsableHero;
import game.core.mechanics.collision.handlers.HandlerWeaponEnemy;
import game.core.mechanics.collision.handlers.HandlerWeaponHero;
import game.core.mechanics.dialog.Dialog;
import game.core.mechanics.objects.trigger.DoorTrigger;
import game.core.mechanics.objects.trigger.OwlTrigger;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.Music;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.effects.ColorEffect;
import org.newdawn.slick.geom.Rectangle;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

/**
 * Registered under state ID 1, which LoadingScreen looks up and casts to call loadMap and
 * isMapLoaded.
 */
public class GamePlay extends BasicGameState {

	/**
	 * Normal and Boss run the entity update and collision processing. Dead, Dialog and Owl do not
	 * update the entities while their sequence plays.
	 */
	public enum GameState {
		Normal, Dead, Dialog, Owl, Boss
	}

	protected GameState currentState = GameState.Normal;


	private Music[] background = new Music[2]; // 0 - norm, 1 - boss

	MapData mapData;
	/**
	 * Entities that are updated, drawn and registered as collidables. It is sorted after each full
	 * update, and render draws in list order, so the sort also sets the drawing order.
	 */
	ArrayList<IGameEntity> activeObjects = new ArrayList<IGameEntity>();
	/**
	 * Removals and additions are queued here and applied after the update loop, because changing
	 * activeObjects while it is being iterated would throw ConcurrentModificationException.
	 */
	ArrayList<IGameEntity> remover = new ArrayList<IGameEntity>();
	ArrayList<IGameEntity> adder = new ArrayList<IGameEntity>();

	Dialog currentDialog = null;

	private Weather weather = new Weather();
	private OwlTrigger currentOwl;

	// dead stuff
	private UnicodeFont font;
	/**
	 * A translucent red overlay, drawn over the whole 1280x720 screen while in the Dead state.
	 */
	private Color deathColor = new Color(1.0f, 0.0f, 0.0f, 0.3f);
	/**
	 * The pixel position the hero respawns at. It is cloned so it does not follow later moves of
	 * the hero's position object.
	 */
	private Point2D.Float checkPoint;
	/**
	 * The number of milliseconds used both for the death message and for the camera pan back to
	 * the checkpoint.
	 */
	private static final int flightDuration = 2000;
	private String message;
	/**
	 * The milliseconds left to show message. Update counts it down by delta, and render draws the
	 * message while it is positive.
	 */
	private int messageDuration = 0;

	// bossfight
	private BigGuard boss;
	/**
	 * Non-null only during a boss fight. Each frame the hero and the boss are clamped inside it.
	 * It is cleared when the boss dies or the hero dies.
	 */
	private Rectangle bossArea;

	Hero hero;
	private Viewport view;

	// update active objects
	int checkX = 0;
	int checkY = 0;

	
	// death screen
	private int maxBlack = 800;
	private float currentBlack = 0;
	
    Image gameOver;
	CollisionManager collisionManager;

	/**
	 * False while loadMap runs. LoadingScreen polls it to know when to switch states.
	 */
	private boolean mapLoaded;

	public boolean isMapLoaded() {
		return mapLoaded;
	}

	public Hero getHero() {
		return hero;
	}

	/**
	 * Ignored while a boss is already set. The boss dialog plays first. When update sees the
	 * dialog finished with boss non-null, the state becomes Boss. The camera is kept within the
	 * boss area.
	 */
	public void startBossfight(BigGuard boss) {
		if (this.boss != null)
			return;
		this.boss = boss;
		hero.setAllowInput(false);
		currentDialog = boss.getBossDialog();
		currentDialog.start();
		currentState = GameState.Dialog;
		bossArea = boss.getNormalizedBossArea();
		view.followEntityInArea(hero, bossArea);
	}

	@Override
	public int getID() {
		return 1;
	}

	public MapData getMapData()
	{
		return mapData;
	}
	
	public CollisionManager getCollisionManager() {
		return collisionManager;
	}


	/**
	 * The Hero is created once here, and loadMap reuses it for every map.
	 */
	@Override
	public void init(GameContainer container, StateBasedGame game)
			throws SlickException {
		hero = new Hero();
		hero.init(container, game);

		loadFont();

		view = new Viewport(hero);

		background[0] = new Music("data/sound/music/background.ogg", true);
		background[1] = new Music("data/sound/music/boss.ogg", false);
		gameOver = new Image("data/Menu/GameOver.png");
		weather.init();
	}

	/**
	 * Clearing currentBlack lets update and render run normally again after a fade led away from
	 * this state.
	 */
	@Override
	public void enter(GameContainer container, StateBasedGame game)
			throws SlickException {
		super.enter(container, game);
		currentBlack = 0.0f;
		updateMusic();
	}

	/**
	 * Fades out whichever track is playing over 500 ms, and the true flag stops it at the end of
	 * the fade.
	 */
	@Override
	public void leave(GameContainer container, StateBasedGame game)
			throws SlickException {
		super.leave(container, game);
		if (background[0].playing()) {
			background[0].fade(500, 0.0f, true);
		} else if (background[1].playing()) {
			background[1].fade(500, 0.0f, true);
		}
		weather.stopMusic();
	}

	/**
	 * Starts the fade to black. Update then raises currentBlack each frame and enters state 0 once
	 * it reaches maxBlack.
	 */
	public void displayMenu() {
		currentBlack = 1;
		displayEndMessage = false;
	}

	/**
	 * The hero start is given in 64-pixel tiles and is converted to the tile centre. For example,
	 * tile (3,5) becomes pixel (224,352). If parsing or I/O fails, the stack trace is printed and
	 * the process exits.
	 */
	public void loadMap(String mapLocation, GameContainer container, StateBasedGame game) throws SlickException {
		mapLoaded = false;
		System.out.println("Start Loading");
		mapData = new MapData();
		// A fresh list drops the previous map's entities, and the hero is added back below.
		activeObjects = new ArrayList<IGameEntity>();
		System.gc();
		try {
			LinkedList<IGameEntity> newE = mapData.loadXmlMap(mapLocation);

			for (IGameEntity e : newE)
				e.init(container, game);
		} catch (DOMException | SAXException | IOException
				| ParserConfigurationException e) {
			e.printStackTrace();
			System.exit(e.hashCode());
		}

		collisionManager = new CollisionManager(mapData.getMap(), mapData.getCollisionLayer());
		collisionManager.addHandler(new HandlerHeroEnemy());
		collisionManager.addHandler(new HandlerWeaponEnemy());
		collisionManager.addHandler(new HandlerWeaponHero());
		collisionManager.addHandler(new HandlerDestructibleGameCharacter());
		collisionManager.addHandler(new HandlerDestructibleWeapon());
		collisionManager.addHandler(new HandlerMoveableHero());
		collisionManager.addHandler(new HandlerMovable());
		collisionManager.addHandler(new HandlerHeroTrigger());
		collisionManager.addHandler(new HandlerUsableHero());
		collisionManager.addHandler(new HandlerCitizenCharacter());
		collisionManager.addHandler(new HandlerTriggerActivation());
		collisionManager.addHandler(new HandlerObjects());

		hero.setPosition(new Point2D.Float(mapData.getHeroStart().x * 64
				+ 32, mapData.getHeroStart().y
				* 64 + 32));
		checkPoint = (Point2D.Float) hero.getPosition().clone();
		activeObjects.add(hero);
		collisionManager.addCollidable(hero);
		
		initActiveObjects(container, game);

		System.out.println("Loading Finished");
		updateMusic();
		mapLoaded = true;
	}
	
	/**
	 * Adds each map entity within 14 tiles of the hero's tile that is not already active. That
	 * covers a 29x29 square clipped to the map. It is used on load, after a teleport and on
	 * revive, where the hero can move far enough that the edge scan in updateActiveObjects would
	 * miss tiles. Unlike activeObjectHelper, it leaves entity positions unchanged.
	 */
	private void initActiveObjects(GameContainer container, StateBasedGame game) throws SlickException
	{
		int newCheckX = (int) (hero.getPosition().x / 64.0f);
		int newCheckY = (int) (hero.getPosition().y / 64.0f);
		int checkArea = 14;

		for (int x = newCheckX - checkArea; x <= newCheckX + checkArea; x++) {
			for (int y = newCheckY - checkArea; y <= newCheckY + checkArea; y++) {
				if (x < 0 || y < 0 || x >= mapData.getMap().getWidth()
						|| y >= mapData.getMap().getHeight())
					continue;

				IGameEntity e = mapData.getEntities()[x][y];
				if (e != null && !activeObjects.contains(e)) {
					activeObjects.add(e);
					collisionManager.addCollidable(e);
				}

			}
		}
	}
	
	public void setCheckpoint() {
		checkPoint = (Point2D.Float) hero.getPosition().clone();
		displayMessage("Checkpoint reached", 1000);
	}

	/**
	 * Input stays off until update sees the dialog finished. If a boss is set at that point, play
	 * resumes in Boss rather than Normal.
	 */
	public void startDialog(Dialog dialog) {
		hero.setAllowInput(false);
		currentDialog = dialog;
		dialog.start();
		currentState = GameState.Dialog;
	}

	/**
	 * x and y are tile coordinates, and the entity is placed at the tile centre. It joins
	 * activeObjects only when a later update reaches the queue flush, which Dialog, Owl and fading
	 * frames skip.
	 */
	public void addEntity(IGameEntity newE, int x, int y,
			GameContainer container, StateBasedGame game)
			throws SlickException {
		if (newE == null)
			return;

		newE.init(container, game);
		newE.setPosition(new Point2D.Float(x * 64
				+ 32, y * 64
				+ 32));
		adder.add(newE);
	}

	/**
	 * Builds the 48-point white font used for on-screen messages. The glyphs must be loaded before
	 * the font can draw.
	 */
	private void loadFont() throws SlickException {
		font = new UnicodeFont("data/font/kratos.ttf", 48, false, false);
		font.addAsciiGlyphs();
		font.addGlyphs(400, 600);
		font.getEffects().add(new ColorEffect(java.awt.Color.WHITE));
		font.loadGlyphs();
	}

	/**
	 * Re-entry is ignored while an owl sequence runs. The hero is stopped in place before the
	 * trigger takes over.
	 */
	public void startOwl(OwlTrigger owlTrigger) {
		if (currentState == GameState.Owl)
			return;

		hero.setAllowInput(false);
		hero.setCharState(GameCharacter.CharacterState.Standing);
		hero.stopSound();
		currentOwl = owlTrigger;
		owlTrigger.prepareOwl(hero.getPosition());
		currentState = GameState.Owl;
	}

	/**
	 * Map layers below the object layer are drawn first, then the entities, then the later layers
	 * up to but not including the last one, so entities appear between them.
	 */
	@Override
	public void render(GameContainer container, StateBasedGame game, Graphics g)
			throws SlickException {
		// draw the visible map only
		int x = view.getIX();
		// The negated x % 64 shifts the map by the sub-tile offset, and x / 64 picks the first
		// tile column. For example, x = 200 draws from tile 3 at -8. The 21 by 13 tiles cover
		// 1280x720 plus a partial tile.
		int y = view.getIY();

		// draw background layers
		for (int i = 0; i < mapData.getObjectLayer(); i++)
			mapData.getMap().render(
					x % 64 * -1,
					y % 64 * -1,
					x / 64,
					y / 64,
					21,
					13,
					i,
					false);

		for (IGameEntity e : activeObjects) {
			e.draw(view.getX(), view.getY());
		}

		// draw the rest
		for (int i = mapData.getObjectLayer(); i < mapData.getMap()
				.getLayerCount() - 1; i++)
			mapData.getMap().render(
					x % 64 * -1,
					y % 64 * -1,
					x / 64,
					y / 64,
					21,
					13,
					i,
					false);
		weather.draw(x, y, g);

		switch (currentState) {
		case Dead:
			g.setColor(deathColor);
			g.fillRect(0.0f, 0.0f, 1280.0f, 720.0f);
			break;
		case Dialog:
			// The hero is also forced to Standing on every dialog frame drawn.
			hero.setCharState(GameCharacter.CharacterState.Standing);
			currentDialog.draw(g);
			break;
		case Owl:
			currentOwl.draw(x, y, g);
			break;
		default:
			break;
		}
		hero.drawStats();
		
		if (messageDuration > 0) {
			g.setFont(font);
			g.setColor(Color.white);
			// Centred horizontally on the 1280-pixel-wide screen.
			g.drawString(message, 640 - font.getWidth(message) / 2, 200);
		}
		
		// The key count is drawn only when it is above one.
		if (hero.getInventory().getKeys() > 1) {
			g.setColor(Color.yellow);
			g.drawString(String.valueOf(hero.getInventory().getKeys()), 180,
					85);
		}
		// The fade uses the same currentBlack / maxBlack alpha for the black overlay and for the
		// game-over image after the boss dies.
		if (currentBlack > 0) {
			if (!displayEndMessage)
			{
				float b = currentBlack / maxBlack;
				g.setColor(new Color(0.0f, 0.0f, 0.0f, b));
				g.fillRect(0.0f, 0.0f, 1280.0f, 720.0f);
			} else
			{
				gameOver.setAlpha(currentBlack / maxBlack);
				gameOver.draw();
			
			}
			
		}
	}

	/**
	 * Called every frame. The boss track starts when the state is Boss and it is not already
	 * playing, and that stops the normal track. Otherwise the normal track starts only when rain
	 * is neither the weather condition nor playing. Each track starts at volume 0 and fades up
	 * over 1000 ms.
	 */
	private void updateMusic() {
		if (!background[1].playing() && currentState == GameState.Boss) { //start boss music
			if (background[0].playing())
				background[0].stop();

			background[1].loop();
			background[1].setVolume(0);
			background[1].fade(1000, 1, false);
		} else if (!background[0].playing() && currentState != GameState.Boss && weather.getCondition() != Weather.WeatherPhase.Rain &&
				!weather.isRainPlaying()) {// start normal
			if (background[1].playing())
				background[1].stop();
			
			background[0].loop();
			background[0].setVolume(0);
			background[0].fade(1000, 1, false);
		}
	}

	@Override
	public void update(GameContainer container, StateBasedGame game,
			int delta) throws SlickException {

		// //////////////////////////////
		// Skip frames with an overly large delta
		if (delta > 100)
			return;

		// update the viewport
		view.update(delta);

		Input in = container.getInput();
		
		// Escape starts the fade toward state 0.
		if (in.isKeyDown(Input.KEY_ESCAPE))
		{
			displayMenu();
		}
		
		// debug keys
		if (in.isKeyDown(Input.KEY_B)) {
			hero.setPosition(new Point2D.Float(3136, 2816));
			// A teleport skips the one-tile edge scan, so the nearby entities are rebuilt in full.
			initActiveObjects(container, game);
		}

		if (in.isKeyDown(Input.KEY_N)) { // bossfight
			hero.setPosition(new Point2D.Float(5376, 8192));
			initActiveObjects(container, game);
		}

		// While a fade runs, nothing else updates. When the fade ends it enters state 0, except
		// after a boss victory, where the game-over image stays on screen.
		if (currentBlack > 0)
		{
			currentBlack += delta;
			if (currentBlack >= maxBlack && !displayEndMessage)
			{
				game.enterState(0);
			}
			return;
		}
		
		if (messageDuration > 0)
			messageDuration -= delta;
		
		weather.update(delta, container, game);
		updateMusic();

		// //////////////////////////////
		// Update the normal objects
		switch (currentState) {
		case Normal:
			for (IGameEntity e : activeObjects)
				e.update(container, game, delta);

			collisionManager.processCollisions();
			break;
		case Boss:
			for (IGameEntity e : activeObjects)
				e.update(container, game, delta);

			collisionManager.processCollisions();

			// Boss defeat sets displayEndMessage and starts the fade, so render shows the
			// game-over image and update never leaves the state. Hero input is switched off.
			if (boss.getCharState() == GameCharacter.CharacterState.Dead) {
				boss = null;
				bossArea = null;
				currentState = GameState.Normal;
				view.followEntity(hero);
				updateMusic();
				displayEndMessage = true;
				currentBlack = 1;
				hero.setAllowInput(false);
				hero.setCharState(GameCharacter.CharacterState.Standing);
				hero.stopSound();
			}
			break;
		case Dead:
			hero.stopSound();
			// Revival waits until the camera pan to the checkpoint has finished.
			if (!view.isPanning())
			{
				hero.revive();
				initActiveObjects(container, game);
				currentState = GameState.Normal;
			}
			break;
		case Dialog:
			hero.stopSound();
			if (currentDialog.isFinished()) {
				currentState = GameState.Normal;
				hero.setAllowInput(true);
				currentDialog = null;
				if (boss != null)
					currentState = GameState.Boss;
			} else
				currentDialog.update(container.getInput(), delta);
			// Returning skips death checks, the queue flush and the active-object scan until the
			// dialog ends.
			return;
		case Owl:
			currentOwl.updateOwlStatus(container, game, delta);
			if (currentOwl.isFinished()) {
				currentState = GameState.Normal;
				hero.setAllowInput(true);
			}
			return;
		default:
			break;
		}
		// The extra state check makes the death sequence start only once.
		if (hero.getCharState() == GameCharacter.CharacterState.Dead && currentState != GameState.Dead) // start death
		{
			updateDeath();
		}

		if (bossArea != null)
			updateBossAreaCheck();

		// Removals are applied before additions, so an entity both removed and added in one frame
		// stays active.
		updateRemoval();
		updateNewEntities();
		updateActiveObjects(container, game);
		Collections.sort(activeObjects);
	}

	/**
	 * The boss is queued for removal and reset, and boss is cleared, so a later startBossfight is
	 * accepted again. The hero moves to the checkpoint at once while the camera pans there. The
	 * 640/360 offset centres the checkpoint on the 1280x720 view.
	 */
	private void updateDeath() {
		if (boss != null)
		{
			removeEntity(boss);
			boss.resetBoss();
		}
		boss = null;
		bossArea = null;
		currentState = GameState.Dead;
		displayMessage("You died - reviving at checkpoint", flightDuration);
		view.panAndFollow(checkPoint.x - 640.0f, checkPoint.y - 360.0f, flightDuration, hero);
		hero.setPosition((Point2D.Float) checkPoint.clone());	
		
	}

	public void displayMessage(String msg, int time) {
		message = msg;
		messageDuration = time;
	}

	private void updateBossAreaCheck() {
		checkBossArea(hero);
		checkBossArea(boss);
	}

	/**
	 * Clamps by writing to the entity's position object. For example, with minX 100, an x of 90
	 * becomes 100.
	 */
	private void checkBossArea(IGameEntity ent) {
		if (ent.getPosition().x < bossArea.getMinX())
			ent.getPosition().x = bossArea.getMinX();
		else if (ent.getPosition().x > bossArea.getMaxX())
			ent.getPosition().x = bossArea.getMaxX();

		if (ent.getPosition().y < bossArea.getMinY())
			ent.getPosition().y = bossArea.getMinY();
		else if (ent.getPosition().y > bossArea.getMaxY())
			ent.getPosition().y = bossArea.getMaxY();
	}

	/**
	 * Runs only when the hero changes tile. It then scans just the column 13 tiles ahead
	 * horizontally and the row 13 tiles ahead vertically. For example, moving from x-tile 10 to 11
	 * scans column 24 for rows checkY-13 to checkY+13. A value of -1 means no scan is needed, and
	 * a computed -1 would lie off the map anyway.
	 */
	private void updateActiveObjects(GameContainer container,
			StateBasedGame game) throws SlickException {
		int newCheckX = (int) (hero.getPosition().x / 64.0f);
		int newCheckY = (int) (hero.getPosition().y / 64.0f);

		if (newCheckX == checkX && checkY == newCheckY)
			return; // no update necessary

		int column = -1;
		int row = -1;

		int checkArea = 13;

		if (newCheckX < checkX)
			column = newCheckX - checkArea;
		else if (newCheckX > checkX)
			column = newCheckX + checkArea;

		if (newCheckY < checkY)
			row = newCheckY - checkArea;
		else if (newCheckY > checkY)
			row = newCheckY + checkArea;

		checkX = newCheckX;
		checkY = newCheckY;

		if (column != -1)
			for (int y = newCheckY - checkArea; y <= newCheckY + checkArea; y++) {
				if (column < 0 || y < 0 || column >= mapData.getMap().getWidth()
						|| y >= mapData.getMap().getHeight())
					continue;
				activeObjectHelper(mapData.getEntities()[column][y], column, y);
			}

		if (row != -1)
			for (int x = newCheckX - checkArea; x <= newCheckX + checkArea; x++) {
				if (x < 0 || row < 0 || x >= mapData.getMap().getWidth()
						|| row >= mapData.getMap().getHeight())
					continue;
				activeObjectHelper(mapData.getEntities()[x][row], x, row);
			}
	}

	/**
	 * Wooden doors are placed at the tile's left edge and vertical centre. All other entities are
	 * placed at the tile centre.
	 */
	private void activeObjectHelper(IGameEntity e, int x, int y) {
		if (e != null && !activeObjects.contains(e)) // new entity!
		{
			if (e instanceof DoorTrigger && ((DoorTrigger) e).getDoorType() == DoorTrigger.Type.Wood)
			{
				e.setPosition(new Point2D.Float(x * 64, y
						* 64 + 32));
			}
			else e.setPosition(new Point2D.Float(x * 64
						+ 32, y * 64
						+ 32));

			collisionManager.addCollidable(e);
			activeObjects.add(e);
		}
	}

	/**
	 * Deferred until updateRemoval, so entities can call this during the update loop.
	 */
	public void removeEntity(IGameEntity entity) {
		remover.add(entity);
	}

	private void updateRemoval() {
		for (IGameEntity entity : remover) {
			activeObjects.remove(entity);
			collisionManager.removeCollidable(entity);
		}
		remover.clear();
	}

	private void updateNewEntities() {
		for (IGameEntity entity : adder) {
			activeObjects.add(entity);
			collisionManager.addCollidable(entity);
		}
		adder.clear();
	}

	public Viewport getViewport() {
		return view;
	}
	
	public GameState getCurrentState()
	{
		return currentState;
	}

    /**
     * Set when the boss dies and cleared by displayMenu. It switches the fade from black to the
     * game-over image.
     */
    private boolean displayEndMessage = false;
}

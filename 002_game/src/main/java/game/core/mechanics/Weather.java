package game.core.mechanics;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Random;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Music;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;

public class Weather {

	private int nextWeatherPhase = 30000;
	public WeatherPhase condition = WeatherPhase.Clear;
	private Music rainSound;
	private Sound thunder;

	private Image rainDrop;
	private ArrayList<Point2D.Float> rainDrops = new ArrayList<Point2D.Float>();
	private static Color fogColor = new Color(0.8f, 0.8f, 0.8f, 0.3f);
	private static Color rainColor = new Color(0.3f, 0.3f, 0.3f, 0.3f);
	private static Color clearColor = new Color(1, 1, 1, 0);
	private static Color thunderColor = new Color(1f, 1f, 1f, 0.7f);
	private int thunderTimer = 5000;
	private boolean lightning = false;

	private static final int MAX_RAINDROPS = 300;
	private static final int RAIN_FADE = 3000;
	private int spawnRain = 10;

	private static Point2D.Float rainSpeed = new Point2D.Float(0.25f, 0.75f);
	private Random rand = new Random(System.currentTimeMillis());

	private static final float COLOR_CHANGE = .00006f, THUNDER_CHANGE = .001f;
	private Color currentColor = new Color(1, 1, 1, 0);

	public enum WeatherPhase {
		Clear, Rain, Fog;
	}

	public WeatherPhase getCondition() {
		return condition;
	}

	public void draw(float x, float y, Graphics g) {
		// the rain layer scrolls at half the camera offset and wraps around the screen
		x *= .5;
		y *= .5;
		for (Point2D.Float point : rainDrops) {
			float rX = point.x - x, rY = point.y - y;
			while (rX < 0) {
				rX += 1280f;
			}
			while (rY < 0) {
				rY += 720f;
			}
			rainDrop.draw(rX, rY);
		}
		g.setColor(currentColor);
		g.fillRect(0, 0, 1280f, 720f);
	}

	public void init() throws SlickException {
		rainDrop = new Image("data/weather/raindrop.png");
		rainSound = new Music("data/sound/sfx/rain.ogg");
		thunder = new Sound("data/sound/sfx/thunder.ogg");
	}

	private float checkChannel(int delta, float oldChannel, float newChannel) {
		float change = COLOR_CHANGE;
		if (lightning) {
			change = THUNDER_CHANGE;
		}
		if (oldChannel < newChannel) {
			oldChannel += change * delta;
			if (oldChannel > newChannel) {
				oldChannel = newChannel;
			}
		} else if (oldChannel > newChannel) {
			oldChannel -= change * delta;
			if (oldChannel < newChannel) {
				oldChannel = newChannel;
			}
		}
		return oldChannel;
	}

	private void updateColor(int delta, Color newColor) {

		currentColor.a = checkChannel(delta, currentColor.a, newColor.a);
		currentColor.r = checkChannel(delta, currentColor.r, newColor.r);
		currentColor.g = checkChannel(delta, currentColor.g, newColor.g);
		currentColor.b = checkChannel(delta, currentColor.b, newColor.b);
		if (lightning && currentColor.equals(newColor)) {
			lightning = false;
		}
	}

	private void removeRaindrops(int delta) {
		if (rainDrops.size() > 0) {
			if (spawnRain <= 0) {
				rainDrops.remove(0);
				spawnRain += RAIN_FADE / (MAX_RAINDROPS);
			} else {
				spawnRain -= delta;
			}
		}
	}

	public boolean isRainPlaying() {
		return rainSound.playing();
	}

	public void update(int delta) {
		switch (condition) {
		case Rain:
			if (rainDrops.size() < MAX_RAINDROPS) {
				if (spawnRain <= 0) {
					float x = rand.nextFloat() * 1280f;
					float y = rand.nextFloat() * 720f;
					rainDrops.add(new Point2D.Float(x, y));
					spawnRain += RAIN_FADE / (MAX_RAINDROPS);
				} else {
					spawnRain -= delta;
				}
			}
			lightning = true;
			thunderTimer -= delta;
			if (thunderTimer <= 0) {
				thunderTimer = rand.nextInt(7000) + 3000;
				thunder.play();
				currentColor.a = thunderColor.a;
				currentColor.r = thunderColor.r;
				currentColor.g = thunderColor.g;
				currentColor.b = thunderColor.b;
			}
			updateColor(delta, rainColor);
			break;
		case Fog:
			updateColor(delta, fogColor);
			removeRaindrops(delta);
			break;
		case Clear:
			updateColor(delta, clearColor);
			removeRaindrops(delta);
			break;
		}
		for (int i = 0; i < rainDrops.size(); i++) {
			Point2D.Float p = rainDrops.get(i);
			p.x += rainSpeed.x * delta;
			p.y += rainSpeed.y * delta;
			if (p.x > 1280f || p.y > 720f) {
				p.x %= 1280f;
				p.y %= 720f;
			}
		}

		if (nextWeatherPhase <= 0) {
			if (!lightning) {
				switch (rand.nextInt(2)) {
				case 0:
					condition = WeatherPhase.Clear;
					rainSound.fade(RAIN_FADE, 0, true);
					break;
				case 1:
					condition = WeatherPhase.Rain;
					rainSound.loop(1, 0);
					rainSound.fade(RAIN_FADE, 1, false);
					break;
				}
				nextWeatherPhase = 30000 + rand.nextInt(15000);
			}
		}
		nextWeatherPhase -= delta;
	}
}

/*
 * Tracks the current weather phase and renders it as a full-screen tinted overlay over a field of
 * falling raindrops. update, fed the frame delta in milliseconds, eases the overlay colour toward
 * the phase's target, spawns or retires drops, triggers thunder flashes while raining, and every
 * 30 to 45 seconds may switch phase. draw paints the drops offset by half the camera position,
 * then the overlay. init must run before update or draw, since both use the loaded image and
 * sounds.
 */
package game.core.mechanics;

import game.states.GamePlay;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Random;

import org.newdawn.slick.Color;
import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Music;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.state.StateBasedGame;

public class Weather
{
	public enum WeatherPhase
	{
		Clear, Rain, Fog
	}

	/**
	 * Milliseconds until the next chance of a phase change; the first chance comes after 30
	 * seconds.
	 */
	private int nextWeatherPhase = 30000;
	public WeatherPhase condition = WeatherPhase.Clear;
	private Music rainSound;
	private Sound thunder;

	private Image rainDrop;
	private ArrayList<Point2D.Float> rainDrops = new ArrayList<Point2D.Float>();
	
	private static Color fogColor = new Color(0.8f, 0.8f, 0.8f, 0.3f);
	private static Color rainColor = new Color(0.3f, 0.3f, 0.3f, 0.3f);
	private static Color clearColor = new Color(1, 1, 1, 0);
	private static Color thunderColor = new Color(1.0f, 1.0f, 1.0f, .7f);
	private int thunderTimer = 5000;
	private boolean lightning = false;

	private static final int MAX_RAINDROPS = 300;
	private static final int RAIN_FADE = 3000;
	/**
	 * Millisecond countdown shared by spawning and removal; each drop added or removed puts 10 ms
	 * back.
	 */
	private int spawnRain = 10;

	private static Point2D.Float rainSpeed = new Point2D.Float(.25f, .75f);
	private Random rand = new Random(System.currentTimeMillis());

	private static final float COLOR_CHANGE = .00006f;

	private static final float THUNDER_CHANGE = .001f;

	private Color currentColor = new Color(1, 1, 1, 0);

	public WeatherPhase getCondition()
	{
		return condition;
	}

	public void draw(float x, float y, Graphics g)
	{
		// Drops scroll at half the camera speed; e.g. camera x 3000 becomes 1500, so a drop at x
		// 100 sits at -1400 and wraps twice to 1160.
		x *= 0.5;
		y *= 0.5;
		for (Point2D.Float point : rainDrops)
		{
			float rX = point.x - x;
			float rY = point.y - y;
			// wrap the drop back onto the screen
			while (rX < 0)
			{
				rX += 1280;
			}
			while (rY < 0)
			{
				rY += 720;
			}
			rainDrop.draw(rX, rY);
		}
		// The overlay is painted last so it tints the drops too; clearColor has zero alpha, so
		// clear weather adds no tint.
		g.setColor(currentColor);
		g.fillRect(0, 0, 1280, 720);
	}

	public void init() throws SlickException
	{
		this.rainDrop = new Image("data/weather/raindrop.png");
		this.rainSound = new Music("data/sound/sfx/rain.ogg");
		this.thunder = new Sound("data/sound/sfx/thunder.ogg");
	}

	/**
	 * Steps one channel toward its target by change times delta and clamps at the target; at
	 * COLOR_CHANGE, alpha goes from 0 to the rain's 0.3 in 5000 ms, while at THUNDER_CHANGE a
	 * flash's red falls from 1.0 to 0.3 in 700 ms.
	 */
	private float checkChannel(int delta, float oldChannel, float newChannel)
	{
		float change = COLOR_CHANGE;
		if (lightning)
		{
			change = THUNDER_CHANGE;
		}
		if (oldChannel < newChannel)
		{
			oldChannel += change * delta;
			if (oldChannel > newChannel)
			{
				oldChannel = newChannel;
			}
		}
		else if (oldChannel > newChannel)
		{
			oldChannel -= change * delta;
			if (oldChannel < newChannel)
			{
				oldChannel = newChannel;
			}
		}
		return oldChannel;
	}

	private void updateColor(int delta, Color newColor)
	{
		currentColor.a = checkChannel(delta, currentColor.a, newColor.a);
		currentColor.r = checkChannel(delta, currentColor.r, newColor.r);
		currentColor.g = checkChannel(delta, currentColor.g, newColor.g);
		currentColor.b = checkChannel(delta, currentColor.b, newColor.b);
		// Because each channel is clamped, all four eventually match the target exactly, which
		// ends the flash.
		if (lightning && currentColor.equals(newColor))
		{
			lightning = false;
		}
	}

	private void removeRaindrops(int delta)
	{
		if (rainDrops.size() > 0)
		{
			if (spawnRain <= 0)
			{
				rainDrops.remove(0);
				spawnRain += 10;
			}
			else
			{
				spawnRain -= delta;
			}
		}
	}

	public boolean isRainPlaying()
	{
		return this.rainSound.playing();
	}

	public void update(int delta, GameContainer container, StateBasedGame game)
	{
		// Weather depends on the state registered with id 1; if it is absent, nothing updates.
		GamePlay g = (GamePlay) game.getState(1);
		if (g == null)
		{
			return;
		}
		switch (condition)
		{
		case Rain:
			if (rainDrops.size() < MAX_RAINDROPS)
			{
				if (spawnRain <= 0)
				{
					float x = rand.nextFloat() * 1280;
					float y = rand.nextFloat() * 720;
					rainDrops.add(new Point2D.Float(x, y));
					spawnRain += 10;
				}
				else
				{
					spawnRain -= delta;
				}
			}
			thunderTimer -= delta;
			if (thunderTimer <= 0)
			{
				lightning = true;
				// Next thunder comes 3000 to 9999 ms later; the overlay jumps to near-white and
				// fades back at the faster rate.
				thunderTimer = rand.nextInt(7000) + 3000;
				this.thunder.play();
				currentColor.a = thunderColor.a;
				currentColor.r = thunderColor.r;
				currentColor.g = thunderColor.g;
				currentColor.b = thunderColor.b;
			}
			this.updateColor(delta, rainColor);
			break;
		case Fog:
			this.updateColor(delta, fogColor);
			this.removeRaindrops(delta);
			break;
		default:
			this.updateColor(delta, clearColor);
			this.removeRaindrops(delta);
		}
		for (int i = 0; i < rainDrops.size(); i++)
		{
			Point2D.Float p = rainDrops.get(i);
			p.x += rainSpeed.x * delta;
			p.y += rainSpeed.y * delta;
			// Drops past the right or bottom edge wrap by modulo, e.g. y 722 becomes 2.
			if (p.x > 1280 || p.y > 720)
			{
				p.x %= 1280;
				p.y %= 720;
			}
		}
		// No change happens mid-flash; each roll gives a 1 in 100 chance of clear and 1 in 100 of
		// rain, otherwise the phase stays.
		if ((nextWeatherPhase <= 0) && !lightning)
		{
			switch (rand.nextInt(100))
			{
			case 0:
				condition = WeatherPhase.Clear;
				if (rainSound.playing())
				{
					this.rainSound.fade(RAIN_FADE, 0.0f, true);
				}
				break;
			case 1:
				if (condition != WeatherPhase.Rain)
				{
					if (g.getCurrentState() != GamePlay.GameState.Boss)
					{
						condition = WeatherPhase.Rain;
						// Rain starts looping at zero volume and fades up over RAIN_FADE ms.
						rainSound.loop(1.0f, 0.0f);
						rainSound.fade(RAIN_FADE, 1.0f, false);
					}
				}
				break;
			default:
			}
			this.nextWeatherPhase = 30000 + rand.nextInt(15000);
		}
		this.nextWeatherPhase -= delta;
	}

	public void stopMusic()
	{
		if (this.rainSound.playing())
		{
			this.rainSound.fade(500, 0.0f, true);
		}
	}
}

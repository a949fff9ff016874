package game.core.mechanics.character;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;

/**
 * Repräsentiert das Inventar des Helden
 * @category Core
 */
public class Inventory {
	
	/**
	 * Images are static, so all inventories share them and they are loaded only once.
	 */
	private static Image[] heartImage = new Image[3];
	private static Image[] potionImage = new Image[2];
	private static Image[] keyImage = new Image[2];
	int keys, potion, maxPotion;

	/**
	 * Erzeugt ein neues Inventar mit initialen Items
	 * @param keys
	 * @param potion
	 * @param maxPotion
	 */
	public Inventory(int keys, int potion, int maxPotion) {
		this.keys = keys;
		this.potion = potion;
		this.maxPotion = maxPotion;
		// Negative counts are clamped to 0; maxPotion is kept as given, since -1 means no potion
		// limit.
		if(keys < 0) this.keys = 0;
		if(potion < 0) this.potion = 0;
		// A load failure is only printed, and the inventory is still created.
		try {
			initPictures();
		} catch (SlickException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initiale laden der Bilddaten
	 * @throws SlickException
	 */
	private void initPictures() throws SlickException {
		// Each group is checked by its first slot only, so a group is loaded all at once or not at
		// all.
		if(heartImage[0] == null) {
			heartImage[0] = new Image("data/ui/heart_full.png");
			heartImage[1] = new Image("data/ui/heart_half.png");
			heartImage[2] = new Image("data/ui/heart_empty.png");
		}
		if(potionImage[0] == null) {
			potionImage[0] = new Image("data/ui/potion.png");
			potionImage[1] = new Image("data/ui/potion_trans.png");
		}
		if(keyImage[0] == null) {
			keyImage[0] = new Image("data/ui/key.png");
			keyImage[1] = new Image("data/ui/key_trans.png");
		}
	}

	/**
	 * Liefert Anzahl der Schlüssel
	 * @return
	 */
	public int getKeys() {
		return keys;
	}

	/**
	 * Liefert Anzahl HP Potions
	 * @return
	 */
	public int getPotion() {
		return potion;
	}

	/**
	 * Fügt dem Inventar einen neuen Trank hinzu
	 * @return
	 */
	public boolean addPotion() {
		// A maxPotion of -1 lets potions grow without limit.
		if(maxPotion != -1 && potion == maxPotion) return false;
		potion++;
		return true;
	}
	
	/**
	 * Entfernt einen Trank vom Inventar 
	 * @return
	 */
	public boolean removePotion() {
		if(potion == 0) return false;
		potion--;
		return true;
	}
	
	/**
	 * Liefert maximale Anzahl an Tränken, die vom Helden verwaltet werden kann
	 * @return
	 */
	public int getMaxPotions() {
		return maxPotion;
	}
	
	/**
	 * Erhöht die maximale Anzahl an Tränken, die der Held verwalten kann
	 */
	public void increaseMaxPotions() {
		maxPotion++;
	}

	/**
	 * Versucht einen Schlüssel zum Inventar hinzuzufügen
	 * @return
	 */
	public boolean addKey() {
		keys++;
		return true;
	}

	/**
	 * Versucht einen Schlüssel aus dem Inventar zu entfernen
	 * @return
	 */
	public boolean removeKey() {
		if(keys > 0) {
			keys--;
			return true;
		} else
			return false;
	}

	/**
	 * Malt alle Inventar Items auf dem Screen
	 * @param aktHP
	 * @param maxHP
	 */
	public void draw(int aktHP, int maxHP) {
		// Each heart stands for 2 HP. With maxHP 5 and aktHP 3, i is 1, 3 and 5, giving a full, a
		// half and an empty heart at x 103, 136 and 169.
		for(int i = 1;i <= maxHP;i+=2) {
			if(aktHP >= i+1)
				heartImage[0].draw(103 + ( i/2) * 33, 27);
			else if(aktHP >= i)
				heartImage[1].draw(103 + ( i/2) * 33, 27);
			else
				heartImage[2].draw(103 + ( i/2) * 33, 27);
		}

		// The transparent image shows an empty key slot.
		if(keys > 0)
			keyImage[0].draw(162, 63);
		else
			keyImage[1].draw(162, 63);

		if(potion > 0)
			potionImage[0].draw(102, 63);
		else
			potionImage[1].draw(102, 63);
	}
}

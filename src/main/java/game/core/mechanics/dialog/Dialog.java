/*
 * Holds the pages of text for one in-game speaker and shows them one page at a time in a dialog
 * box drawn with Slick2D. setType must come before init, because init picks the speaker portrait
 * and voice by switching on the type. Then start resets to the first page and wraps it into lines,
 * update advances a page when space is held, and draw paints the wrapped lines. The sound, font
 * and background are static and shared by every dialog, as is the usedDialogs list of IDs and the
 * counter that hands out automatic IDs.
 */
package game.core.mechanics.dialog;

import java.awt.Color;
import java.util.LinkedList;

import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;
import org.newdawn.slick.Input;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.Sound;
import org.newdawn.slick.UnicodeFont;
import org.newdawn.slick.font.effects.ColorEffect;

/**
 * Dialogs in the game
 */
public class Dialog {

	private static Sound textSound;
	private int id = -1;
	/**
	 * Next automatic ID. The constructor keeps it above any explicit non-negative ID it receives:
	 * with currentID 2, new Dialog(5) sets it to 6, and then new Dialog(-1) gets ID 6 and leaves
	 * it at 7.
	 */
	private static int currentID = 0;
	private static Image dialogBackground;
	private LinkedList<String> text = new LinkedList<String>();
	private LinkedList<String> currentDisplay = new LinkedList<String>(); //list of string to display
	/**
	 * Shared by all instances; isUsed only checks whether this dialog's id is in it.
	 */
	public static LinkedList<Integer> usedDialogs = new LinkedList<Integer>();
	private int currentText = 0;
	private SpeakerType type;
	private Sound sfx;
	private Image speaker;
	/**
	 * Milliseconds summed from update deltas since the last page advance.
	 */
	private int lastKeyStroke = 0;
	private static final int KEY_STROKE_THRESHHOLD = 800;
	private static UnicodeFont font = null;
	Input currentInput;
	
	/*
	 * Gibt an, ob der Dialog bereits benutzt wurde
	 */
	public boolean isUsed(){
		return usedDialogs.contains(id);
	}
	
	/*
	 * IDs liefern genügend Informationen
	 */
	@Override
	public boolean equals(Object obj){
		if(obj instanceof Dialog){
			Dialog other = (Dialog) obj;
			if(this.id == other.id)
				return true;
			else
				return false;
		}else{
			return false;
		}
	}
	
	/*
	 * Erzeugt einen neuen Dialog mit einer bestimmten ID
	 */
	public Dialog (int id){
		if(id >= 0){
			this.id = id;
			if(id >= currentID){
				currentID = id + 1;
			}
		}else
			this.id = currentID++;
	}
	
	/*
	 * Legt den Sprechertyp fest
	 */
	public void setType(SpeakerType type){
		this.type = type;
	}
	
	/*
	 * Gibt den Sprechertyp zurück
	 */
	public SpeakerType getType(){
		return this.type;
	}
	
	/*
	 * Gibt die ID zurück
	 */
	public int getId(){
		return this.id;
	}
	
	/*
	 * Stellt die ID ein
	 */
	public void setId(int id){
		this.id = id;
	}
	
	/*
	 * Gibt die Liste der Texte zurück
	 */
	public LinkedList<String> getText(){
		return this.text;
	}

	/*
	 * setzt den Dialog fort
	 */
	public void continueDialog(){
		// Needs init to have loaded textSound first. Once past the last page, getCurrentText
		// returns an empty list, so nothing is drawn.
		currentText++;
		textSound.play();
		currentDisplay.clear();
		currentDisplay = this.getCurrentText();
	}
	
	/*
	 * Fügt einen Dialogtext hinzu
	 */
	public void addDialogText(String text){
		this.text.add(text);
	}
	
	/*
	 * Entfernt den Text des Dialogs als Strings
	 */
	public void deleteDialogText(String text){
		this.text.remove(text);
	}

	/*
	 * Bricht den aktuellen Text in anzeigbare Zeilen um
	 */
	private LinkedList<String> getCurrentText(){
		LinkedList<String> result = new LinkedList<String>();
		if(this.isFinished())
			return result;
		// Greedy wrapping: words are joined with spaces until the font width would pass 780 px,
		// and then a new line starts. A word such as "end\nNext" goes through the newline branch:
		// "end" is appended to the current line, or put on its own line if too wide, and "Next"
		// becomes the new current line. Any pieces between several newlines become their own
		// lines.
		String[] words = this.text.get(currentText).split(" ");
		String[] newS;
		String current = "";
		if(words.length >= 1){
			current = words[0];
		}
		for(int i = 1; i < words.length; i++){
			if(words[i].contains("\n")){
				// The limit -1 keeps trailing empty pieces, so "end\n" yields "end" and "", which
				// leaves the current line empty.
				newS = words[i].split("\n", -1);
				if(font.getWidth(current + " " + newS[0]) < 780){
					result.add(current + " " + newS[0]);
				}else{
					result.add(current);
					result.add(newS[0]);
				}
				for(int j = 1; j < newS.length; j++){
					current = newS[j];
					if(j == newS.length-1)
						break;
					result.add(current);
				}
			}else if(font.getWidth(current + " " + words[i]) > 780){
				result.add(current);
				current = words[i];
			}else
				current += " " + words[i];
		}
		// Flushes the last line still being built.
		if(current != ""){
			result.add(current);
		}
		for(int i = 0; i < result.size(); i++){
			if(result.get(i).contains("\n")){
				continue;
			}
		}
		return result;
	}
	
	/*
	 * Legt fest ob der Dialog schon ganz angezeigt wurde
	 */
	public boolean isFinished(){
		// Also true when no text was ever added, since 0 >= 0.
		if(this.currentText >= this.text.size()){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * Startet den Dialog
	 */
	public void start(){
		// sfx stays null for speakers that init gives no voice.
		if(this.sfx != null){
			this.sfx.play();
		}
		currentText = 0;
		currentDisplay.clear();
		currentDisplay = this.getCurrentText();
	}
	
	/*
	 * Legt den Font des Dialogs fest
	 */
	private void loadFont() throws SlickException{
		// The font is static, so every init rebuilds the one font shared by all dialogs. It holds
		// ASCII glyphs plus code points 400 to 600.
		font = new UnicodeFont("data/font/kratos.ttf", 24, false, false);
		font.addAsciiGlyphs();
		font.addGlyphs(400, 600);
		font.getEffects().add(new ColorEffect(Color.WHITE));
		font.loadGlyphs();
	}
	
	/*
	 * Initialisiert den Dialog
	 */
	public void init(){
		currentText = 0;
		try {
			// The text sound and background load once for all instances; the portrait and voice
			// load for each instance.
			if(textSound == null){
				textSound = new Sound("data/sound/sfx/dialog.ogg");
			}
			this.loadFont();
			if(dialogBackground == null){
				dialogBackground = new Image("data/dialog.png");
			}
			switch(this.type){
			case Man:
				this.speaker = new Image("data/character/manSpeaker.png");
				this.sfx = new Sound("data/sound/character/man.ogg");
				break;
			case Woman:
				this.speaker = new Image("data/character/womanSpeaker.png");
				this.sfx = new Sound("data/sound/character/woman.ogg");
				break;
			case Beggar:
				this.speaker = new Image("data/character/crippleSpeaker.png");
				this.sfx = new Sound("data/sound/character/cripple.ogg");
				break;
			case Child:
				this.speaker = new Image("data/character/childSpeaker.png");
				this.sfx = new Sound("data/sound/character/child.ogg");
				break;
			// Sign, Owl and BigGuard get a portrait but no voice.
			case Sign:
				this.speaker = new Image("data/character/owl.png");
				break;
			case Owl:
				this.speaker = new Image("data/character/owl.png");
				break;
			case BigGuard:
				this.speaker = new Image("data/character/bossSpeaker.png");
				break;
			}
		} catch (SlickException e) {
			System.err.println("Dialog: Text Sound not found!");
		}
	}

	/*
	 * Zeichnet den Dialog
	 */
	public void draw(Graphics g){
		// Lines are stacked at y = 462 + h * i, where h is the height of a capital-letter sample
		// string. The portrait is centred on x = 235 with its bottom edge at y = 669.
		dialogBackground.draw(121, 449);
		g.setColor(org.newdawn.slick.Color.white);
		g.setFont(font);
		if(currentDisplay == null)
			return;
		if(speaker != null)
			speaker.draw(235-speaker.getWidth()/2, 669-speaker.getHeight());
		for(int i = 0; i < currentDisplay.size(); i++){
			g.drawString(currentDisplay.get(i), 358, 462 + font.getHeight("ABCDEFGHIJKLMNOPQRSTUVWXYZ!?,;:*") * i);
		}
	}

	/*
	 * Updated den Dialog
	 */
	public void update(Input input, int delta) throws SlickException {
		lastKeyStroke += delta;
		// Holding space advances one page per 800 ms, because the counter is reset after each
		// advance.
		if(lastKeyStroke >= KEY_STROKE_THRESHHOLD && input.isKeyDown(Input.KEY_SPACE)){
			this.continueDialog();
			lastKeyStroke = 0;
		}
	}

	/*
	 * Bildet die Nachrichtentexte im Dialog ab
	 */
	@Override
	public String toString(){
		if(text != null && text.size() > 0){
			// Returns the id plus at most the first 20 characters of the first page, for example
			// 3: "Hello".
			if(text.getFirst().length() < 20){
				return id + ": \"" + text.getFirst().substring(0, text.getFirst().length()) + "\"";
			}else{
				return id + ": \"" + text.getFirst().substring(0, 20) + "\"";
			}
		}
		return id + ": \"\"";
	}
	
	/*
	 * Die Arten von Sprechern im Dialog
	 */
	public static enum SpeakerType{
		Man,
		Woman,
		Beggar,
		Child,
		Sign,
		Owl,
		BigGuard
	}
}

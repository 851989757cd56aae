/*
 * Holds the game's shared settings and state in static fields that the screens read and write
 * directly, plus per-instance text. setLanguage fills the static menu arrays and the instance
 * strings for one language, so it has to run before any screen draws text. reset starts a new
 * game's score, stage and lives from the chosen difficulty in optionIndex.
 */
import javax.microedition.lcdui.Font;

/**
 * GameConfig - settings, game state and the strings of both languages.
 */
public final class GameConfig {

	/**
	 * gameHeight is the height of the play area, and the bar with score and lives is drawn below
	 * it, between gameHeight and screenHeight.
	 */
	public static int screenWidth, screenHeight, gameHeight;
	public static int state, previousState;
	/**
	 * stageNumber starts at 1 and reset puts it back to 1; in play, items, kills and hits change
	 * score and lives.
	 */
	public static int stageNumber = 1, score, lives;
	public static int menuIndex, subIndex, itemIndex, optionIndex;
	public static int introState, introRadius = 1;
	public static int language, fontIndex;
	// ms per frame of the run loop
	public static int frameInterval = 100;
	/**
	 * When debugMode is 1, the count of live monsters is drawn at the right of the bottom bar.
	 */
	public static int inputLocked, debugMode;

	/**
	 * running is cleared when the MIDlet is destroyed.
	 */
	public static boolean running, redraw, messageActive, musicEnabled;

	/**
	 * The height of smallFont is the line height for the bottom bar and the menu rows.
	 */
	public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static Font hugeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	public static String[] labels, menuItems, gameMenuItems, itemDescriptions;
	public static String helpText;

	/**
	 * Each row is {name, score, stage}, with the highest score first.
	 */
	public String[][] highScores;
	/**
	 * 0/1 yes/no, 2 stage, 3 round, 4 help switch, 5 back, 6 lives, 7 continue, 8 exit question,
	 * 9 score, 10 no scores, 11 save, 12 clear, 13 menu, 14 the last round's mark.
	 */
	public String[] uiStrings;
	public String aboutText, bottomRightText, creditsText, hintText, introText, levelLabel, loadingLabel,
			rankHeader, titleText;

	/**
	 * 1 English, 2 German.
	 */
	public final void setLanguage(int lang) {
		// Only 2 selects German, and any other value, including 0, gives English.
		if (lang == 2) {
			labels = new String[] { "Ton", "Pause", "an", "aus", "Schwierigkeit", "Leicht", "Normal", "Schwer" };
			menuItems = new String[] { "Neues Spiel", "Bestenliste", "Ton", "Hilfe", "Info", "Beenden" };
			gameMenuItems = new String[] { "Weiter", "Bestenliste", "Ton", "Hilfe", "Info", "Beenden" };
			itemDescriptions = new String[] { "Münze: 100 Punkte", "Juwel: 500 Punkte", "Herz: ein Leben mehr",
					"Kraft: stärkere Schüsse", "Eile: schnellere Schüsse", "Schild: eine Weile unverwundbar",
					"Bombe: räumt den Bildschirm", "Uhr: Monster erstarren eine Weile", "Stiefel: du bist schneller",
					"Fächer: drei Schüsse auf einmal" };
			helpText = "Pfeile oder 2/4/6/8: bewegen%5 oder Feuer: schießen%Softkeys: Pause%%Schieße alle Monster einer Runde ab. Getroffen kostet es ein Leben.";
			// Both languages keep the same order, because callers index these arrays by position,
			// for example 14 for the mark on the last round of the stage card.
			uiStrings = new String[] { "Ja", "Nein", "Stufe", "Runde", "Wechsel", "Zurück", "Leben", "Weiter",
					"Spiel wirklich beenden?", "Punkte", "Noch keine Bestenliste", "Speichern", "Clear", "Menü",
					"Boss" };
			aboutText = "Ein Schießspiel%für MIDP-2.0-Telefone%Version";
			bottomRightText = "Weiter";
			creditsText = "Du hast alle fünf Stufen geschafft!%%Danke fürs Spielen.";
			hintText = "Drücke eine Taste";
			introText = "Die Zeit ist aus den Fugen. Monster aus allen Zeitaltern strömen durch das Tor. Nur ein Reiter kann sie aufhalten.";
			levelLabel = "Level";
			loadingLabel = "Lade";
			rankHeader = "Rang";
			titleText = "Spiel vorbei";
		} else {
			labels = new String[] { "Sound", "Paused", "On", "Off", "Difficulty", "Easy", "Normal", "Hard" };
			menuItems = new String[] { "New game", "High scores", "Sound", "Help", "About", "Exit" };
			gameMenuItems = new String[] { "Continue", "High scores", "Sound", "Help", "About", "Exit" };
			itemDescriptions = new String[] { "Coin: 100 points", "Gem: 500 points", "Heart: one extra life",
					"Power: stronger shots", "Rapid: faster shots", "Shield: no damage for a while",
					"Bomb: clears the screen", "Clock: monsters freeze for a while", "Boots: you move faster",
					"Spread: three shots at once" };
			helpText = "Arrows or 2/4/6/8: move%5 or fire: shoot%Soft keys: pause%%Shoot every monster of a round. A hit costs a life.";
			uiStrings = new String[] { "Yes", "No", "Stage", "Round", "Switch", "Back", "Lives", "Continue",
					"Do you really want to quit?", "Score", "No high scores yet", "Save", "Clear", "Menu", "Boss" };
			aboutText = "A shooting game%for MIDP 2.0 phones%Version";
			bottomRightText = "Next";
			creditsText = "You have cleared all five stages!%%Thank you for playing.";
			hintText = "Press a key";
			introText = "Time has come apart. Monsters of every age pour through the gate. Only one rider can stop them.";
			levelLabel = "Level";
			loadingLabel = "Loading";
			rankHeader = "Rank";
			titleText = "Game over";
		}
	}

	/**
	 * A new game: the lives follow the difficulty, 5, 3 or 1.
	 */
	public final void reset() {
		score = 0;
		stageNumber = 1;
		// introRadius goes back to its initial value of 1.
		introRadius = 1;
		// optionIndex 0 gives 5 lives, 1 gives 3 and 2 gives 1.
		lives = 5 - 2 * optionIndex;
	}
}

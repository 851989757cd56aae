/*
 * Tests the MIDlet start-up and its stored data. clearStores empties what was saved and restart
 * launches again, so anything still present after a restart was read back from storage. High
 * scores are string rows of name, score and stage.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The MIDlet: the first start, the remembered language, the saved high scores, About and Exit.
 */
public class StartTest extends GameHarness {

	@Test
	public void firstStartAsksTheLanguageAndTheNextStartRemembersIt() throws Exception {
		// With no stored language the first screen is the language choice. '2' picks language 2
		// and moves on to the sound question.
		clearStores();
		restart();
		assertEquals(LANG, GameConfig.state);
		key('2');
		assertEquals(SOUND_QUERY, GameConfig.state);
		assertEquals("Ton", GameConfig.labels[0]);
		// After the restart the language screen is skipped, so the choice was stored.
		restart();
		assertEquals(SOUND_QUERY, GameConfig.state);
		assertEquals(2, GameConfig.language);
		assertEquals("Ja", GameScreen.config.uiStrings[0]);
	}

	@Test
	public void nameEntrySavesTheScoreAndItOutlastsARestart() throws Exception {
		clearStores();
		startAtTitle(false);
		assertFalse(GameScreen.midlet.hasHighScoreTable());
		GameConfig.score = 4321;
		GameConfig.stageNumber = 2;
		// showGameOver is called directly to reach name entry with a known score and stage. The
		// keys that follow produce the name AB.
		screen.showGameOver();
		key('0');
		key(-5);
		key(-4);
		key(-5);
		key(-7);
		assertEquals(TITLE, GameConfig.state);
		restart();
		assertTrue(GameScreen.midlet.hasHighScoreTable());
		assertArrayEquals(new String[] { "AB", "4321", "2" }, GameScreen.config.highScores[0]);
	}

	@Test
	public void highScoresStayInScoreOrderAndKeepSixRows() throws Exception {
		clearStores();
		restart();
		TimeRiderII midlet = GameScreen.midlet;
		// Eight saves go into a six-row table. Sorted, the scores are 900, 800, 700, 500, 500,
		// 300, so 200 and 100 drop out, and the later 500 (P7) ranks above the earlier one (P3).
		int[] scores = { 300, 900, 100, 500, 700, 200, 800, 500 };
		for (int i = 0; i < scores.length; i++)
			midlet.saveHighScore(new String[] { "P" + i, "" + scores[i], "1" });
		String[][] rows = midlet.loadHighScores();
		assertEquals(6, rows.length);
		String[] order = { "P1", "P6", "P4", "P7", "P3", "P0" };
		for (int i = 0; i < order.length; i++)
			assertEquals(order[i], rows[i][0]);
		startAtTitle(false);
		GameConfig.menuIndex = 1;
		key(-5);
		assertEquals(HIGHSCORE, GameConfig.state);
		// the sixth row is drawn too
		Image image = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		// A new mutable image draws in black by default, so this fill makes any non-black pixel in
		// the band count as ink.
		image.getGraphics().fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		GameConfig.redraw = true;
		screen.renderHighScores(image.getGraphics());
		int[] row = new int[GameConfig.screenWidth * 15];
		// The band read back is one 15-pixel row, starting 105 pixels below a third of gameHeight.
		// Only the colour bits are tested, so the alpha byte never counts as ink.
		image.getRGB(row, 0, GameConfig.screenWidth, 0, GameConfig.gameHeight / 3 + 7 * 15, GameConfig.screenWidth, 15);
		int ink = 0;
		for (int i = 0; i < row.length; i++)
			if ((row[i] & 0xFFFFFF) != 0)
				ink++;
		assertTrue(ink > 0);
	}

	@Test
	public void aboutShowsTheVersionOnItsThirdLine() throws Exception {
		startAtTitle(false);
		// Wrapping aboutText at 192 pixels must give at least three lines in both languages.
		assertEquals("1.0.0", GameScreen.midlet.getAppProperty("MIDlet-Version"));
		for (int lang = 1; lang <= 2; lang++) {
			GameScreen.config.setLanguage(lang);
			assertTrue(GameScreen.wrapText(GameScreen.config.aboutText, 192, true).length >= 3);
		}
		GameConfig.menuIndex = 4;
		key(-5);
		assertEquals(ABOUT, GameConfig.state);
		key(-7);
		assertEquals(TITLE, GameConfig.state);
	}

	@Test
	public void exitFromTheTitleEndsTheMidlet() throws Exception {
		startAtTitle(false);
		// -1 from row 0 wraps to row 5. -7 cancels its question, then -5 raises the question again
		// and -6 confirms the exit.
		key(-1);
		assertEquals(5, GameConfig.menuIndex);
		key(-5);
		assertTrue(GameConfig.messageActive);
		key(-7);
		assertFalse(GameConfig.messageActive);
		key(-5);
		key(-6);
		assertFalse(GameConfig.running);
		// Once running is false the game thread must end, and join waits up to five seconds for
		// it.
		screen.gameThread.join(5000);
		assertFalse(screen.gameThread.isAlive());
	}
}

/*
 * Steps from the stage card into play and through the in-game menu, which opens from the card with
 * -7 or from the pause menu. Each test checks that leaving the menu returns to the screen that
 * opened it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The stage card before round 1, the pause menu during play, and the in-game menu they open.
 */
public class StageMenuTest extends GameHarness {

	@Test
	public void stageCardStartsRoundOneWithItsMusic() throws Exception {
		// The card plays track 4 and sits on round 1 of four entries, and -5 starts play on track
		// 3.
		newGameToCard(true);
		assertEquals(4, GameScreen.audio.track);
		assertEquals(1, GameScreen.level.currentIndex);
		assertEquals(4, GameScreen.level.entries.length);
		key(-5);
		assertEquals(GAME, GameConfig.state);
		assertEquals(3, GameScreen.audio.track);
	}

	@Test
	public void inGameMenuFromTheCardComesBackAndItsExitSavesThenEnds() throws Exception {
		newGameToCard(true);
		key(-7);
		assertEquals(GAMEMENU, GameConfig.state);
		// Row 0 of the in-game menu returns to the card and to its track 4.
		GameConfig.menuIndex = 0;
		key(-5);
		assertEquals(CARD, GameConfig.state);
		assertEquals(4, GameScreen.audio.track);
		key(-7);
		// Rows 1 to 4 open screens whose state constant equals the row number, and -7 from each
		// returns to the menu.
		for (int row = 1; row <= 4; row++) {
			GameConfig.menuIndex = row;
			key(-5);
			assertEquals(row, GameConfig.state);
			key(-7);
			assertEquals(GAMEMENU, GameConfig.state);
		}
		// The remaining keys move to row 5 and confirm its prompts. The game stops running with
		// score 50 saved under the name A in row 0.
		GameConfig.score = 50;
		key(-2);
		key(-5);
		key(-6);
		key(-5);
		key(-7);
		assertFalse(GameConfig.running);
		assertEquals("A", GameScreen.config.highScores[0][0]);
	}

	@Test
	public void pauseKeepsTheRoundAndItsMenuComesBackToThePause() throws Exception {
		// Music is off here. -6 during play pauses, and -2 then -5 on the pause menu opens the
		// in-game menu.
		newGameToCard(false);
		key(-5);
		GameLevel level = GameScreen.level;
		Object monster = level.monsters.elementAt(0);
		GameConfig.score = 300;
		key(-6);
		assertEquals(PAUSE, GameConfig.state);
		key(-2);
		key(-5);
		assertEquals(GAMEMENU, GameConfig.state);
		// Row 0 goes back to the pause, and -1 then -5 resumes. The same level object and monster
		// array show the round was kept and not rebuilt.
		GameConfig.menuIndex = 0;
		key(-5);
		assertEquals(PAUSE, GameConfig.state);
		key(-1);
		key(-5);
		assertEquals(GAME, GameConfig.state);
		assertSame(level, GameScreen.level);
		assertSame(monster, level.monsters.elementAt(0));
		assertEquals(300, GameConfig.score);
	}
}

/*
 * Drives the menu screens through the harness, which restarts the game, sends key codes and waits
 * for the game to reach given states. Each test checks static fields on GameConfig and GameScreen
 * after its keys, such as state, menuIndex, musicEnabled and audio.track. These fields are the
 * only link between the test and the running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The menu screens: language, sound question and screen, title, help, options and the exit
 * question.
 */
public class MenuTest extends GameHarness {

	@Test
	public void everyStringFollowsTheChosenLanguage() throws Exception {
		// Language 1 and language 2 must give different text at each of the four sampled places.
		// labels, menuItems and itemDescriptions are read through the class, but uiStrings is read
		// through this instance.
		GameConfig config = new GameConfig();
		config.setLanguage(1);
		String[] english = { GameConfig.labels[0], GameConfig.menuItems[0], GameConfig.itemDescriptions[9], config.uiStrings[8] };
		config.setLanguage(2);
		String[] german = { GameConfig.labels[0], GameConfig.menuItems[0], GameConfig.itemDescriptions[9], config.uiStrings[8] };
		for (int i = 0; i < english.length; i++)
			assertFalse(english[i].equals(german[i]));
		// The sizes are checked after the switch, so language 2 must also give ten item
		// descriptions and six in-game menu rows.
		assertEquals(10, GameConfig.itemDescriptions.length);
		assertEquals(6, GameConfig.gameMenuItems.length);
	}

	@Test
	public void soundQuestionSetsTheMusicThenSplashLogoAndTitleFollow() throws Exception {
		// The sound question is the first screen after a restart. -6 answers it with music on and
		// starts track 2, while -7 answers with music off and leaves track 0.
		restart();
		key(-6);
		assertTrue(GameConfig.musicEnabled);
		assertEquals(2, GameScreen.audio.track);
		// Reaching TITLE without more keys shows that the splash and logo screens move on by
		// themselves.
		waitForState(TITLE);
		restart();
		key(-7);
		assertFalse(GameConfig.musicEnabled);
		assertEquals(0, GameScreen.audio.track);
	}

	@Test
	public void titleRowsWrapBothWays() throws Exception {
		// menuIndex starts at 0 on the title, so -1 wraps it back to the last row, 5, and '8'
		// wraps 5 forward to 0.
		startAtTitle(false);
		key(-1);
		assertEquals(5, GameConfig.menuIndex);
		key('8');
		assertEquals(0, GameConfig.menuIndex);
		// -2 moves to row 1, which opens the high score screen when confirmed, and -7 goes back.
		key(-2);
		key(-5);
		assertEquals(HIGHSCORE, GameConfig.state);
		key(-7);
		assertEquals(TITLE, GameConfig.state);
	}

	@Test
	public void soundScreenTogglesTheMusic() throws Exception {
		startAtTitle(true);
		// Row 2 opens the sound screen with music on. There the first -5 turns the music off and
		// stops the track, and '5' does the same job as -5, turning it on again.
		GameConfig.menuIndex = 2;
		key(-5);
		assertEquals(SOUND, GameConfig.state);
		key(-5);
		assertFalse(GameConfig.musicEnabled);
		assertEquals(0, GameScreen.audio.track);
		key('5');
		assertTrue(GameConfig.musicEnabled);
		assertEquals(2, GameScreen.audio.track);
		key(-7);
		assertEquals(TITLE, GameConfig.state);
	}

	@Test
	public void helpGridCursorWraps() throws Exception {
		startAtTitle(false);
		// Row 3 opens help, where -6 switches subIndex between 0 and 1. The cursor over the ten
		// items wraps: -3 from 0 gives 9 and -4 from 9 gives 0, while -1 and '8' step by five, so
		// 0 goes to 5 and back to 0.
		GameConfig.menuIndex = 3;
		key(-5);
		assertEquals(HELP, GameConfig.state);
		key(-6);
		assertEquals(1, GameConfig.subIndex);
		key(-3);
		assertEquals(9, GameConfig.itemIndex);
		key(-4);
		assertEquals(0, GameConfig.itemIndex);
		key(-1);
		assertEquals(5, GameConfig.itemIndex);
		key('8');
		assertEquals(0, GameConfig.itemIndex);
		key(-6);
		assertEquals(0, GameConfig.subIndex);
		key(-7);
		assertEquals(TITLE, GameConfig.state);
	}

	@Test
	public void optionScreenClampsTheDifficultyAndStartsTheIntro() throws Exception {
		startAtTitle(false);
		// Row 0 opens the options. The difficulty stays at 0 on -1 and stops at 2 after three -2
		// presses, so it is clamped and does not wrap.
		key(-5);
		assertEquals(OPTION, GameConfig.state);
		key(-1);
		assertEquals(0, GameConfig.optionIndex);
		key(-2);
		key(-2);
		key(-2);
		assertEquals(2, GameConfig.optionIndex);
		key(-5);
		assertEquals(INTRO, GameConfig.state);
		assertEquals(1, GameConfig.lives);
		// -7 is sent only once introState is 1, and the intro then leads to the card for stage 1.
		waitFor(new Condition() {
			public boolean holds() {
				return GameConfig.introState == 1;
			}
		});
		key(-7);
		waitForState(CARD);
		assertEquals(1, GameConfig.stageNumber);
	}

	@Test
	public void exitQuestionCancels() throws Exception {
		startAtTitle(false);
		// Row 5 raises the exit question as a message over the title. '#' dismisses it and the
		// game keeps running on the title.
		GameConfig.menuIndex = 5;
		key(-5);
		assertTrue(GameConfig.messageActive);
		key('#');
		assertFalse(GameConfig.messageActive);
		assertTrue(GameConfig.running);
		assertEquals(TITLE, GameConfig.state);
	}
}

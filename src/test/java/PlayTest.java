/*
 * Plays stage 1 through the harness and edits the live GameLevel to set up each case. Monsters are
 * int arrays in a Vector, items are {kind, x, y} arrays and enemy shots are four-int arrays. Edits
 * to several fields at once are made inside synchronized (screen), so they apply as one step
 * against other code that locks the same object.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The play of a stage: moving, shooting, items, rounds, stages, lives and the debug keys.
 */
public class PlayTest extends GameHarness {

	/**
	 * Set by play() to the level the screen holds for the current game. All the helpers below read
	 * it.
	 */
	static GameLevel level;

	/**
	 * A new game, music on, past the stage card into round 1 of stage 1.
	 */
	static void play() throws Exception {
		// Music is on so that track numbers can be checked, and -5 on the card starts round 1.
		newGameToCard(true);
		key(-5);
		waitForState(GAME);
		level = GameScreen.level;
	}

	/**
	 * Index 1 and index 2 are the position, and index 5 is counted down by each hit, as the
	 * shooting test shows.
	 */
	static int[] monster(int i) {
		return (int[]) level.monsters.elementAt(i);
	}

	/**
	 * Drops an item of the kind onto the player.
	 */
	static void take(int kind) throws Exception {
		// The item sits on the player's own coordinates, so the next pickup check takes it.
		// Waiting until this exact array is gone from the Vector confirms the pickup.
		final int[] item = { kind, level.playerX, level.playerY };
		level.items.addElement(item);
		waitFor(new Condition() {
			public boolean holds() {
				return !level.items.contains(item);
			}
		});
	}

	/**
	 * A monster shot placed on the player.
	 */
	static void shootPlayer() throws Exception {
		// The shot has zero speed and sits at the player's spot. The fixed 300 ms sleep gives the
		// game thread time to register the hit, because no field is polled.
		synchronized (screen) {
			level.enemyShots.addElement(new int[] { level.playerX, level.playerY, 0, 0 });
		}
		Thread.sleep(300);
	}

	@Test
	public void newGameShowsThePlayerWhoMovesAndFiresAndMonstersThatMoveAndShoot() throws Exception {
		play();
		// Round 1 of stage 1 plays track 3 and starts with three monsters.
		assertEquals(1, level.currentIndex);
		assertEquals(3, GameScreen.audio.track);
		assertEquals(3, level.monsters.size());
		int x = level.playerX;
		// hold keeps a key down for the given milliseconds. -3 must lower playerX and '6' must
		// raise it.
		hold(-3, 500);
		assertTrue(level.playerX < x);
		x = level.playerX;
		hold('6', 500);
		assertTrue(level.playerX > x);
		final int[] m = monster(0);
		final int mx = m[1], my = m[2];
		key(-5);
		assertFalse(level.shots.isEmpty());
		// m is the same array the level keeps, so its fields change in place once the monster
		// moves.
		waitFor(new Condition() {
			public boolean holds() {
				return (m[1] != mx || m[2] != my) && !level.enemyShots.isEmpty();
			}
		});
	}

	@Test
	public void shootingAMonsterDownAddsItsPoints() throws Exception {
		play();
		final int[] m = monster(0);
		// freezeTimer holds the monsters still and the score starts at 0. The monster gets two
		// hits and sits 100 pixels above the player, 4 to the left, in the path of a shot.
		synchronized (screen) {
			level.freezeTimer = 1000;
			GameConfig.score = 0;
			m[0] = 2;
			m[5] = 2;
			m[1] = level.playerX - 4;
			m[2] = level.playerY - 100;
		}
		key(-5);
		waitFor(new Condition() {
			public boolean holds() {
				return m[5] == 1;
			}
		});
		// The first hit takes m[5] from 2 to 1 and scores nothing. Points come only when the
		// monster is removed, 200 here.
		assertEquals(0, GameConfig.score);
		key('5');
		waitFor(new Condition() {
			public boolean holds() {
				return !level.monsters.contains(m);
			}
		});
		assertEquals(200, GameConfig.score);
	}

	@Test
	public void itemsDoWhatTheirDescriptionsSay() throws Exception {
		play();
		level.freezeTimer = 1000;
		GameConfig.score = 0;
		// Kinds 0 and 1 together give 600 points from 0, and the test does not tell the two values
		// apart.
		take(0);
		take(1);
		assertEquals(600, GameConfig.score);
		int lives = GameConfig.lives;
		take(2);
		assertEquals(lives + 1, GameConfig.lives);
		take(3);
		// Kinds 3, 4 and 8 set shotDamage to 2, reloadTime to 2 and speed to 9. After kind 9, one
		// -5 puts three shots in flight.
		assertEquals(2, level.shotDamage);
		take(4);
		assertEquals(2, level.reloadTime);
		take(8);
		assertEquals(9, level.speed);
		take(9);
		key(-5);
		assertEquals(3, level.shots.size());
		// After kind 5, a shot on the player costs no life, so the count stays at lives + 1.
		take(5);
		shootPlayer();
		assertEquals(lives + 1, GameConfig.lives);
		// freezeTimer is cleared so that monster 0 keeping its x for 500 ms is due to kind 7. Kind
		// 6 then moves the round on to 2.
		level.freezeTimer = 0;
		take(7);
		int[] m = monster(0);
		int mx = m[1];
		Thread.sleep(500);
		assertEquals(mx, m[1]);
		take(6);
		waitFor(new Condition() {
			public boolean holds() {
				return level.currentIndex == 2;
			}
		});
	}

	@Test
	public void clearedRoundsLeadToTheNextStage() throws Exception {
		play();
		// An empty monster Vector counts as a cleared round, and the next round refills it with
		// three monsters.
		level.monsters.removeAllElements();
		waitFor(new Condition() {
			public boolean holds() {
				return level.currentIndex == 2 && level.monsters.size() == 3;
			}
		});
		assertEquals(GAME, GameConfig.state);
		synchronized (screen) {
			// With four entries, clearing index 3 sets currentIndex to 4, which equals
			// entries.length and plays track 6. Clearing that round too leads to LEVELCLEAR.
			level.currentIndex = level.entries.length - 1;
			level.monsters.removeAllElements();
		}
		waitFor(new Condition() {
			public boolean holds() {
				return level.currentIndex == level.entries.length && GameScreen.audio.track == 6;
			}
		});
		level.monsters.removeAllElements();
		waitForState(LEVELCLEAR);
		// '0' leaves the clear screen. The card for stage 2 comes with the stage's dungeon image
		// loaded.
		key('0');
		waitForState(CARD);
		assertEquals(2, GameConfig.stageNumber);
		assertNotNull(GameScreen.images.dungeon3dSix);
	}

	@Test
	public void keyOneSkipsStagesToTheCreditsAndHashShowsTheCount() throws Exception {
		play();
		// '#' switches debugMode between 1 and 0.
		key('#');
		assertEquals(1, GameConfig.debugMode);
		key('#');
		assertEquals(0, GameConfig.debugMode);
		// '1' clears the stage at once even with debugMode back at 0. After the fifth clear
		// screen, '0' leads to the credits with musicMode 5 and no card.
		for (int stage = 1; stage <= 5; stage++) {
			key('1');
			assertEquals(LEVELCLEAR, GameConfig.state);
			key('0');
			if (stage < 5) {
				waitForState(CARD);
				key(-5);
				waitForState(GAME);
			}
		}
		waitForState(CREDIT);
		assertEquals(5, screen.musicMode);
		key(-7);
		key(-7);
		assertEquals(TITLE, GameConfig.state);
	}

	@Test
	public void losingEveryLifeEndsTheGameAndTheScoreIsSaved() throws Exception {
		play();
		// Two lives, frozen monsters and a known score let the saved row be matched.
		synchronized (screen) {
			level.freezeTimer = 1000;
			GameConfig.lives = 2;
			GameConfig.score = 7000;
		}
		shootPlayer();
		assertEquals(1, GameConfig.lives);
		// The second shot lands while safeTimer runs after the first hit, so it costs nothing.
		// Once safeTimer is 0, a hit on the last life ends the game.
		shootPlayer();
		assertEquals(1, GameConfig.lives);
		waitFor(new Condition() {
			public boolean holds() {
				return level.safeTimer == 0;
			}
		});
		shootPlayer();
		waitForState(GAMEOVER);
		// These keys pass through name entry and back to the title, and the score is stored as
		// text in row 0.
		key('0');
		key(-5);
		key(-7);
		assertEquals(TITLE, GameConfig.state);
		assertEquals("7000", GameScreen.config.highScores[0][1]);
	}
}

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Display;

/**
 * Runs the MIDlet in MicroEmulator's headless mode in this JVM and drives its screen the way a
 * player's keys do. Record stores are files under a temporary home, so they outlast a restart.
 */
public abstract class GameHarness {

	static final int GAME = 0, HIGHSCORE = 1, SOUND = 2, HELP = 3, ABOUT = 4, TITLE = 15, INTRO = 99, GAMEMENU = 125,
			LEVELCLEAR = 126, GAMEOVER = 128, CARD = 129, PAUSE = 130, CREDIT = 131, OPTION = 234, SOUND_QUERY = 556,
			LANG = 557;
	static File home;
	static GameScreen screen;

	interface Condition {
		boolean holds();
	}

	/**
	 * Ends a running MIDlet and starts it again, as a player starting the program.
	 */
	static void restart() throws Exception {
		if (home == null) {
			home = Files.createTempDirectory("home").toFile();
			System.setProperty("user.home", home.getPath());
		}
		if (GameScreen.midlet != null && GameConfig.running) {
			GameScreen.midlet.destroyApp(true);
			screen.gameThread.join(5000);
		}
		// a new start begins with the settings a new VM has
		GameScreen.midlet = null;
		GameConfig.language = 0;
		GameConfig.messageActive = false;
		GameConfig.menuIndex = GameConfig.optionIndex = GameConfig.debugMode = GameConfig.score = 0;
		new Thread(new Runnable() {
			public void run() {
				org.microemu.app.Headless.main(new String[] { "--rms", "file", "--appclassloader", "system",
						"--resizableDevice", "240", "320", "--propertiesjad", "TimeRiderII.jad", "TimeRiderII" });
			}
		}).start();
		waitFor(new Condition() {
			public boolean holds() {
				return GameScreen.midlet != null && Display.getDisplay(GameScreen.midlet).getCurrent() instanceof GameScreen;
			}
		});
		screen = (GameScreen) Display.getDisplay(GameScreen.midlet).getCurrent();
	}

	/**
	 * Ends the MIDlet and drops every saved record, as on a new phone.
	 */
	static void clearStores() throws Exception {
		restart();
		GameScreen.midlet.destroyApp(true);
		screen.gameThread.join(5000);
		delete(new File(home, ".microemulator"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		file.delete();
	}

	/**
	 * A fresh start at the title: English, music as asked.
	 */
	static void startAtTitle(boolean music) throws Exception {
		restart();
		if (GameConfig.state == LANG)
			key('1');
		key(music ? -5 : -7);
		key('0');
		key('0');
		waitForState(TITLE);
	}

	/**
	 * From the title through the option screen and the intro to the stage card of stage 1.
	 */
	static void newGameToCard(boolean music) throws Exception {
		startAtTitle(music);
		key(-5);
		key(-5);
		key(-7);
		waitForState(CARD);
	}

	static void key(int keyCode) throws Exception {
		screen.keyPressed(keyCode);
		screen.keyReleased(keyCode);
		Thread.sleep(250);
	}

	static void hold(int keyCode, int ms) throws Exception {
		screen.keyPressed(keyCode);
		Thread.sleep(ms);
		screen.keyReleased(keyCode);
		Thread.sleep(150);
	}

	static void waitForState(final int state) throws Exception {
		waitFor(new Condition() {
			public boolean holds() {
				return GameConfig.state == state;
			}
		});
	}

	static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 100 && !condition.holds(); i++)
			Thread.sleep(100);
		assertTrue("timed out, state " + GameConfig.state, condition.holds());
	}
}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * TimeRiderII - the MIDlet: starts the game screen and keeps the language and the high-score
 * table in record stores.
 */
public final class TimeRiderII extends MIDlet {

	// rows kept in the high-score table
	private static final int SCORE_ROWS = 6;

	private GameScreen screen;

	public final void startApp() {
		if (screen != null) {
			return;
		}
		try {
			screen = new GameScreen(this, Display.getDisplay(this), new GameImages());
		} catch (Exception e) {
			reportError(e + ".start");
		}
	}

	public final void pauseApp() {
		if (screen != null)
			screen.stopMusic();
	}

	public final void destroyApp(boolean unconditional) {
		GameConfig.running = false;
		if (screen != null)
			screen.stopMusic();
		notifyDestroyed();
	}

	/**
	 * Reads the saved language, 0 when none is saved.
	 */
	public final void prepareGame() {
		byte[] data = readRecord("lang");
		GameConfig.language = data == null ? 0 : data[0];
	}

	public final void applyLanguage() {
		writeRecord("lang", new byte[] { (byte) GameConfig.language });
	}

	public final boolean hasHighScoreTable() {
		return readRecord("score") != null;
	}

	/**
	 * Rows of {name, score, stage}, highest score first; empty rows when nothing is saved.
	 */
	public final String[][] loadHighScores() {
		String[][] rows = new String[SCORE_ROWS][];
		for (int i = 0; i < SCORE_ROWS; i++) {
			rows[i] = new String[] { "----", "0", "0" };
		}
		byte[] data = readRecord("score");
		if (data != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
				for (int i = 0; i < SCORE_ROWS; i++) {
					rows[i] = new String[] { in.readUTF(), in.readUTF(), in.readUTF() };
				}
			} catch (Exception e) {
				reportError(e + ".score");
			}
		}
		return rows;
	}

	/**
	 * Puts the row in score order above equal scores; the lowest row drops out.
	 */
	public final void saveHighScore(String[] row) {
		String[][] rows = loadHighScores();
		int score = Integer.parseInt(row[1]);
		int at = 0;
		while (at < SCORE_ROWS && Integer.parseInt(rows[at][1]) > score) {
			at++;
		}
		if (at == SCORE_ROWS) {
			return;
		}
		System.arraycopy(rows, at, rows, at + 1, SCORE_ROWS - at - 1);
		rows[at] = row;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < SCORE_ROWS; i++) {
				for (int j = 0; j < 3; j++) {
					out.writeUTF(rows[i][j]);
				}
			}
			writeRecord("score", bytes.toByteArray());
		} catch (Exception e) {
			reportError(e + ".score");
		}
	}

	public final void reportError(String message) {
		System.out.println("err:" + message);
	}

	/**
	 * The first record of a store, or null when the store has none.
	 */
	private byte[] readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	private void writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			reportError(e + "." + name);
		}
	}
}

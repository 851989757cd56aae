import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * AudioPlayer - plays one MIDI track at a time, /N.mid for track N.
 */
public final class AudioPlayer {

	// the track playing, 0 for none
	public int track;
	private Player player;

	public final void playTrack(int track, boolean loop) {
		stop();
		try {
			InputStream in = getClass().getResourceAsStream("/" + track + ".mid");
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			if (loop) {
				player.setLoopCount(-1);
			}
			player.start();
			this.track = track;
		} catch (Exception e) {
			// no sound device: the game goes on silent
			System.out.println("sound err:" + e + "." + track);
			stop();
		}
	}

	public final void stop() {
		track = 0;
		if (player != null) {
			try {
				player.close();
			} catch (Exception e) {
				System.out.println("sound stop err:" + e);
			}
			player = null;
		}
	}
}

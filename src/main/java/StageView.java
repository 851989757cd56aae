import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * StageView - the scrolling backdrop of a stage: the 2D set on odd stages, the 3D set on even
 * ones, with the scenery passing over it.
 */
public final class StageView {

	private GameImages images;
	private int scroll;
	private int tick;

	public StageView(GameImages images) {
		this.images = images;
	}

	public final void init(int stage) {
		if (stage % 2 == 1) {
			images.load2dImages();
		} else {
			images.load3dImages();
		}
		images.loadUnnImages();
		images.loadEmFireImages();
	}

	public final void update() {
		scroll += 2;
		tick++;
	}

	public final void render(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.gameHeight);
		// both sets keep their backdrop tiles in dungeon3dFrames; they scroll down in turn
		Image[] tiles = images.dungeon3dFrames;
		int h = tiles[0].getHeight();
		int first = scroll / h;
		for (int i = 0, y = scroll % h - h; y < GameConfig.gameHeight; i++, y += h) {
			g.drawImage(tiles[((i - first) % tiles.length + tiles.length) % tiles.length], 0, y, GameScreen.DT_LEFT);
		}
		// the scenery moves a little faster than the backdrop, animating as it goes
		Image scenery = images.unnFrames[tick / 2 % images.unnFrames.length];
		int y = scroll * 2 % (GameConfig.gameHeight + 2 * scenery.getHeight()) - scenery.getHeight();
		g.drawImage(scenery, 8, y, GameScreen.DT_LEFT);
		g.drawImage(scenery, GameConfig.screenWidth - 8, (y + GameConfig.gameHeight / 2) % GameConfig.gameHeight, GameScreen.DT_RIGHT);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}
}

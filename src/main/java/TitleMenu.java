import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * TitleMenu - the stage card shown before the first round: the stage, its rounds, score and
 * lives. Fire starts play; the right soft key opens the in-game menu.
 */
public final class TitleMenu {

	public static InputState input = new InputState();
	private static Image background;

	private GameScreen screen;
	private int tick;

	public TitleMenu(GameScreen screen, GameImages images) {
		this.screen = screen;
	}

	public final void update() {
		tick++;
	}

	public final void render(Graphics g) {
		drawFrame(g, GameScreen.config.uiStrings[2] + " " + GameConfig.stageNumber);
		int w = GameConfig.screenWidth, h = GameConfig.screenHeight;
		int rounds = GameScreen.level.entries.length;
		for (int r = 1; r <= rounds; r++) {
			String name = GameScreen.config.uiStrings[3] + " " + r;
			// the last round is marked
			if (r == rounds)
				name += " - " + GameScreen.config.uiStrings[14];
			GameScreen.drawText(g, r == rounds ? 1 : 0, name, w / 2, h / 4 + r * h / 16, GameScreen.DT_HCENTER, false);
		}
		GameScreen.drawText(g, 0, GameScreen.config.uiStrings[9] + ": " + GameConfig.score, w / 2, h / 4 + (rounds + 2) * h / 16,
				GameScreen.DT_HCENTER, false);
		GameScreen.drawText(g, 0, GameScreen.config.uiStrings[6] + ": " + GameConfig.lives, w / 2, h / 4 + (rounds + 3) * h / 16,
				GameScreen.DT_HCENTER, false);
		if (tick % 10 < 6)
			GameScreen.drawText(g, 1, GameScreen.config.hintText, w / 2, h * 3 / 4, GameScreen.DT_HCENTER, false);
	}

	/**
	 * The menu background with a title on top and the menu key at the bottom right.
	 */
	static final void drawFrame(Graphics g, String title) {
		int w = GameConfig.screenWidth, h = GameConfig.screenHeight;
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		try {
			if (background == null)
				background = Image.createImage("/menu.png");
			g.drawImage(background, 0, 0, GameScreen.DT_LEFT);
		} catch (Exception e) {
			System.out.println("menu image load err:" + e);
		}
		GameScreen.drawText(g, 1, title, w / 2, h / 8, GameScreen.DT_HCENTER, false);
		int line = GameConfig.smallFont.getHeight();
		g.setColor(55, 35, 25);
		g.fillRect(0, h - line - 4, w, line + 4);
		GameScreen.drawText(g, 0, GameScreen.config.uiStrings[13], w, h - line - 2, GameScreen.DT_RIGHT, false);
	}

	public final void keyPressed(int keyCode) {
		input.state = InputState.action(keyCode);
		if (keyCode == -7)
			screen.changeState(GameScreen.STATE_GAMEMENU);
	}

	/**
	 * Play starts when fire is let go, so the key doesn't fire into the round.
	 */
	public final void keyReleased(int keyCode) {
		if (input.state == InputState.FIRE && InputState.action(keyCode) == InputState.FIRE)
			screen.startRound();
	}
}

import javax.microedition.lcdui.Graphics;

/**
 * PauseMenu - pause during play: continue the round, or open the in-game menu.
 */
public final class PauseMenu {

	public static InputState input = new InputState();

	private GameScreen screen;
	private GameImages images;
	private int selected;
	// frames an up or down key has been held
	private int held;

	public PauseMenu(GameScreen screen, GameImages images) {
		this.screen = screen;
		this.images = images;
	}

	public final void init() {
		selected = 0;
		held = 0;
	}

	/**
	 * A held up or down key moves the bar again every few frames.
	 */
	public final void update() {
		if (input.state == InputState.UP || input.state == InputState.DOWN) {
			if (++held % 4 == 0)
				selected = 1 - selected;
		}
	}

	public final void render(Graphics g) {
		TitleMenu.drawFrame(g, GameConfig.labels[1]);
		String[] rows = { GameScreen.config.uiStrings[7], GameScreen.config.uiStrings[13] };
		int line = GameConfig.smallFont.getHeight();
		for (int i = 0; i < rows.length; i++) {
			int y = GameConfig.screenHeight / 3 + i * GameConfig.screenHeight / 13;
			if (i == selected)
				g.drawImage(images.menuSelectBar, GameConfig.screenWidth / 2, y, Graphics.VCENTER | Graphics.HCENTER);
			GameScreen.drawText(g, i == selected ? 1 : 0, rows[i], GameConfig.screenWidth / 2, y - line / 2, GameScreen.DT_HCENTER, false);
		}
	}

	public final void keyPressed(int keyCode) {
		int a = InputState.action(keyCode);
		if (a == InputState.UP || a == InputState.DOWN) {
			input.state = a;
			held = 0;
			// two rows: either key moves to the other
			selected = 1 - selected;
		} else if (a == InputState.FIRE) {
			if (selected == 0)
				screen.startRound();
			else
				screen.changeState(GameScreen.STATE_GAMEMENU);
		} else if (keyCode == -7) {
			screen.changeState(GameScreen.STATE_GAMEMENU);
		}
	}

	public final void keyReleased(int keyCode) {
		held = 0;
	}
}

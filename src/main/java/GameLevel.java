import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameLevel - the play of one stage: its rounds of monsters, the player, the shots and the items.
 */
public final class GameLevel {

	// hit points by monster id; a monster is worth 100 points per hit point
	private static final int[] HIT_POINTS = { 1, 1, 2, 2, 30, 2, 2, 2, 3, 3, 3, 3, 0, 4, 0, 0, 3, 3, 0, 0, 4, 4 };
	// the item picture of each kind, as in the help grid
	private static final int[] ITEM_FRAMES = { 6, 0, 1, 2, 3, 5, 7, 9, 8, 10 };
	// frames the player can't be hit after a hit, and frames a shield or a freeze lasts
	private static final int SAFE_TIME = 20, EFFECT_TIME = 100;

	public int[][] entries;
	// the round being played, counted from 1; 0 before the first
	public int currentIndex;
	public InputState input = new InputState();

	private GameScreen screen;
	private GameImages images;
	private Random random = new Random();

	int playerX, playerY;
	private int row, frame, tick, reload;
	private boolean fireQueued;
	// what the items change
	int shotDamage = 1, reloadTime = 4, speed = 6, shotCount = 1;
	int safeTimer, shieldTimer, freezeTimer;

	// each monster is {id, x, y, dx, dy, hit points left}, each shot {x, y, dx, dy}, each item
	// {kind, x, y} and each burst {x, y, frames left}
	Vector monsters = new Vector(), shots = new Vector(), enemyShots = new Vector(), items = new Vector();
	private Vector bursts = new Vector();

	public GameLevel(GameScreen screen, GameImages images, int[][] rounds) {
		this.screen = screen;
		this.images = images;
		this.entries = rounds;
		playerX = (GameConfig.screenWidth - playerImage().getWidth()) / 2;
		playerY = GameConfig.gameHeight - playerImage().getHeight() - 8;
	}

	public final void update() {
		if (currentIndex == 0) {
			// the first round waits behind the stage card
			currentIndex = 1;
			placeRound();
			screen.musicMode = 4;
			screen.playTrack(4, true);
			screen.enterState(GameScreen.STATE_MENU);
			return;
		}
		tick++;
		if (safeTimer > 0)
			safeTimer--;
		if (shieldTimer > 0)
			shieldTimer--;
		if (freezeTimer > 0)
			freezeTimer--;
		movePlayer();
		moveShots();
		if (moveMonsters())
			return;
		moveItems();
		for (int i = bursts.size() - 1; i >= 0; i--) {
			if (--((int[]) bursts.elementAt(i))[2] <= 0)
				bursts.removeElementAt(i);
		}
		if (monsters.isEmpty()) {
			if (currentIndex == entries.length) {
				screen.startLoading(GameConfig.stageNumber);
			} else {
				currentIndex++;
				placeRound();
				screen.startRound();
			}
		}
	}

	private void placeRound() {
		int[] ids = entries[currentIndex - 1];
		for (int i = 0; i < ids.length; i++) {
			int id = ids[i];
			int x = (GameConfig.screenWidth - images.getSpriteWidth(id)) * (i + 1) / (ids.length + 1);
			monsters.addElement(new int[] { id, x, 8 + i % 2 * 24, random.nextInt(2) == 0 ? -2 : 2, 1, HIT_POINTS[id] });
		}
	}

	private void movePlayer() {
		Image p = playerImage();
		int a = input.state;
		if (a == InputState.UP)
			playerY -= speed;
		else if (a == InputState.DOWN)
			playerY += speed;
		else if (a == InputState.LEFT)
			playerX -= speed;
		else if (a == InputState.RIGHT)
			playerX += speed;
		playerX = Math.max(0, Math.min(GameConfig.screenWidth - p.getWidth(), playerX));
		playerY = Math.max(0, Math.min(GameConfig.gameHeight - p.getHeight(), playerY));
		if (a >= InputState.UP && a <= InputState.RIGHT) {
			row = a == InputState.LEFT ? 1 : a == InputState.RIGHT ? 2 : 0;
			frame = tick % 3;
		}
		if (reload > 0)
			reload--;
		if ((fireQueued || a == InputState.FIRE) && reload == 0) {
			fireQueued = false;
			reload = reloadTime;
			Image s = shotImage();
			for (int i = 0; i < shotCount; i++) {
				shots.addElement(new int[] { playerX + (p.getWidth() - s.getWidth()) / 2, playerY - s.getHeight(),
						(i - shotCount / 2) * 3, -12 });
			}
		}
	}

	private void moveShots() {
		Image s = shotImage();
		for (int i = shots.size() - 1; i >= 0; i--) {
			int[] shot = (int[]) shots.elementAt(i);
			shot[0] += shot[2];
			shot[1] += shot[3];
			boolean gone = shot[1] < -s.getHeight();
			for (int j = monsters.size() - 1; j >= 0 && !gone; j--) {
				int[] m = (int[]) monsters.elementAt(j);
				if (touches(m, shot[0], shot[1], s.getWidth(), s.getHeight())) {
					hit(m, shotDamage);
					gone = true;
				}
			}
			if (gone)
				shots.removeElementAt(i);
		}
	}

	/**
	 * Returns true when the last life is lost, after which the sprites are gone.
	 */
	private boolean moveMonsters() {
		for (int i = monsters.size() - 1; i >= 0; i--) {
			int[] m = (int[]) monsters.elementAt(i);
			int w = images.getSpriteWidth(m[0]);
			int h = images.getSpriteHeight(m[0]);
			if (freezeTimer == 0) {
				m[1] += m[3];
				m[2] += m[4];
				// they bounce inside the upper half of the play area
				if (m[1] < 0 || m[1] > GameConfig.screenWidth - w) {
					m[3] = -m[3];
					m[1] = Math.max(0, Math.min(GameConfig.screenWidth - w, m[1]));
				}
				if (m[2] < 0 || m[2] > GameConfig.gameHeight / 2 - h) {
					m[4] = -m[4];
					m[2] = Math.max(0, Math.min(GameConfig.gameHeight / 2 - h, m[2]));
				}
				// the large monster fires far more often
				if (random.nextInt(m[0] == 4 ? 8 : 40) == 0) {
					int dx = playerX - m[1] - w / 2, dy = playerY - m[2] - h / 2;
					int len = Math.max(1, Math.max(Math.abs(dx), Math.abs(dy)));
					enemyShots.addElement(new int[] { m[1] + w / 2, m[2] + h / 2, dx * 5 / len, dy * 5 / len });
				}
			}
			if (touches(m, playerX, playerY, playerImage().getWidth(), playerImage().getHeight()) && hurt())
				return true;
		}
		for (int i = enemyShots.size() - 1; i >= 0; i--) {
			int[] shot = (int[]) enemyShots.elementAt(i);
			shot[0] += shot[2];
			shot[1] += shot[3];
			if (touchesPlayer(shot[0], shot[1], images.fireEmfire)) {
				enemyShots.removeElementAt(i);
				if (hurt())
					return true;
			} else if (shot[0] < -8 || shot[0] > GameConfig.screenWidth || shot[1] < -8 || shot[1] > GameConfig.gameHeight) {
				enemyShots.removeElementAt(i);
			}
		}
		return false;
	}

	private void moveItems() {
		for (int i = items.size() - 1; i >= 0; i--) {
			int[] item = (int[]) items.elementAt(i);
			item[2] += 2;
			Image pic = images.itemFrames[ITEM_FRAMES[item[0]]];
			if (touchesPlayer(item[1], item[2], pic)) {
				items.removeElementAt(i);
				take(item[0]);
			} else if (item[2] > GameConfig.gameHeight) {
				items.removeElementAt(i);
			}
		}
	}

	/**
	 * The item kinds do what their help descriptions say.
	 */
	private void take(int kind) {
		switch (kind) {
		case 0:
			GameConfig.score += 100;
			break;
		case 1:
			GameConfig.score += 500;
			break;
		case 2:
			GameConfig.lives++;
			break;
		case 3:
			shotDamage = 2;
			break;
		case 4:
			reloadTime = 2;
			break;
		case 5:
			shieldTimer = EFFECT_TIME;
			break;
		case 6:
			// the bomb: every monster takes ten hits and their shots are gone
			enemyShots.removeAllElements();
			for (int i = monsters.size() - 1; i >= 0; i--)
				hit((int[]) monsters.elementAt(i), 10);
			break;
		case 7:
			freezeTimer = EFFECT_TIME;
			break;
		case 8:
			speed = 9;
			break;
		default:
			shotCount = 3;
		}
	}

	private void hit(int[] m, int damage) {
		m[5] -= damage;
		if (m[5] > 0)
			return;
		monsters.removeElement(m);
		GameConfig.score += HIT_POINTS[m[0]] * 100;
		bursts.addElement(new int[] { m[1] + images.getSpriteWidth(m[0]) / 2, m[2] + images.getSpriteHeight(m[0]) / 2, 6 });
		// one monster in three drops an item
		if (random.nextInt(3) == 0)
			items.addElement(new int[] { random.nextInt(ITEM_FRAMES.length), m[1], m[2] });
	}

	/**
	 * A hit costs a life unless the player is safe; returns true when it was the last.
	 */
	private boolean hurt() {
		if (safeTimer > 0 || shieldTimer > 0)
			return false;
		safeTimer = SAFE_TIME;
		if (--GameConfig.lives > 0)
			return false;
		screen.showGameOver();
		return true;
	}

	/**
	 * Whether the box touches monster m.
	 */
	private boolean touches(int[] m, int x, int y, int w, int h) {
		int mw = images.getSpriteWidth(m[0]), mh = images.getSpriteHeight(m[0]);
		return x < m[1] + mw && m[1] < x + w && y < m[2] + mh && m[2] < y + h;
	}

	/**
	 * Whether the image drawn at x, y touches the player.
	 */
	private boolean touchesPlayer(int x, int y, Image img) {
		Image p = playerImage();
		return x < playerX + p.getWidth() && playerX < x + img.getWidth() && y < playerY + p.getHeight()
				&& playerY < y + img.getHeight();
	}

	private Image playerImage() {
		return images.characterImages[row][frame];
	}

	private Image shotImage() {
		return shotDamage > 1 ? images.fireAltFrames[0] : images.fireImage;
	}

	private Image sprite(int id) {
		Image[] set;
		switch (id) {
		case 0:
			set = images.emSmallA;
			break;
		case 1:
			set = images.emSmallB;
			break;
		case 2:
			set = images.emMediumA;
			break;
		case 3:
			set = images.emMediumB;
			break;
		case 4:
			set = images.emLargeFrames;
			break;
		case 5:
			set = images.emXFrames;
			break;
		case 6:
			return images.emSingle;
		case 7:
			set = images.emZFrames;
			break;
		case 8:
			set = images.emAFrames;
			break;
		case 9:
			set = images.emBFrames;
			break;
		case 10:
			return images.emC;
		case 11:
			return images.emD;
		case 13:
			set = images.emEFrames;
			break;
		case 16:
			set = images.emFFrames;
			break;
		case 17:
			set = images.emGFrames;
			break;
		case 20:
			set = images.emHFrames;
			break;
		default:
			set = images.emIFrames;
		}
		return set[tick / 3 % 2];
	}

	public final void render(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.gameHeight);
		for (int i = 0; i < items.size(); i++) {
			int[] item = (int[]) items.elementAt(i);
			g.drawImage(images.itemFrames[ITEM_FRAMES[item[0]]], item[1], item[2], GameScreen.DT_LEFT);
		}
		for (int i = 0; i < monsters.size(); i++) {
			int[] m = (int[]) monsters.elementAt(i);
			g.drawImage(sprite(m[0]), m[1], m[2], GameScreen.DT_LEFT);
		}
		for (int i = 0; i < bursts.size(); i++) {
			int[] b = (int[]) bursts.elementAt(i);
			g.drawImage(b[2] > 3 ? images.fireRingFrames[b[2] % 2] : images.fireSpark, b[0], b[1],
					Graphics.HCENTER | Graphics.VCENTER);
		}
		for (int i = 0; i < shots.size(); i++) {
			int[] shot = (int[]) shots.elementAt(i);
			g.drawImage(shotImage(), shot[0], shot[1], GameScreen.DT_LEFT);
		}
		for (int i = 0; i < enemyShots.size(); i++) {
			int[] shot = (int[]) enemyShots.elementAt(i);
			g.drawImage(images.fireEmfire, shot[0], shot[1], GameScreen.DT_LEFT);
		}
		// the player blinks while it can't be hit
		if ((safeTimer == 0 && shieldTimer == 0) || tick % 2 == 0)
			g.drawImage(playerImage(), playerX, playerY, GameScreen.DT_LEFT);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		int y = GameConfig.gameHeight;
		int line = GameConfig.smallFont.getHeight();
		g.drawImage(images.barImage, 0, y, GameScreen.DT_LEFT);
		GameScreen.drawText(g, 0, GameScreen.config.uiStrings[9] + " " + GameConfig.score, 4, y + 2, GameScreen.DT_LEFT, false);
		GameScreen.drawText(g, 0, GameScreen.config.uiStrings[3] + " " + currentIndex + "/" + entries.length,
				GameConfig.screenWidth - 4, y + 2, GameScreen.DT_RIGHT, false);
		GameScreen.drawText(g, 0, GameScreen.config.uiStrings[6] + " " + GameConfig.lives, 4, y + 2 + line, GameScreen.DT_LEFT, false);
		if (GameConfig.debugMode == 1)
			GameScreen.drawText(g, 1, "" + monsters.size(), GameConfig.screenWidth - 4, y + 2 + line, GameScreen.DT_RIGHT, false);
	}

	public final void keyPressed(int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			screen.musicMode = 4;
			screen.playTrack(4, true);
			screen.enterState(GameScreen.STATE_PAUSE);
			return;
		}
		input.state = InputState.action(keyCode);
		if (input.state == InputState.FIRE)
			fireQueued = true;
	}

	public final void keyReleased(int keyCode) {
		// standing still shows the first frame
		frame = 0;
	}
}

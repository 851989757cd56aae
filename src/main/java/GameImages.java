/*
 * Loads the game's images from jar resources and keeps them in public fields that other code reads
 * directly. Most groups come from a packed pair of resources: readImageInfo parses a .inf table of
 * (offset, length) pairs, the matching .dat file is read whole into one byte array, and each image
 * is decoded from its slice in the fixed order the table was written. The menu pictures and the
 * bar instead come as single PNG files through loadImage. Most load methods return early while a
 * guard field is non-null, and the unload methods null those fields and request garbage collection
 * so the next load call decodes them again.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * GameImages - 遊戲圖片資源管理類別
 * <p>
 * 負責所有遊戲圖片資源的載入與管理。
 * <ul>
 *   <li>角色圖片（3 × 3 張）</li>
 *   <li>怪物圖片</li>
 *   <li>物品圖片（12 張 + 2 張附加圖）</li>
 *   <li>地下城圖片（3D 與 2D）</li>
 *   <li>火焰特效及其他特效圖片</li>
 *   <li>菜單/UI 圖片（7 組按鈕圖）</li>
 * </ul>
 */

public final class GameImages {

	// ── UI 相關 ──
	private int loadDisabled = 0;
	/**
	 * Set by loadEtcImages from etc.dat entries 0 to 5, decoded afresh on every call.
	 */
	public Image splashImage, logoImage, logoBlinkA, logoBlinkB, titleImage, creditsImage;
	/**
	 * Seven menu buttons with two states each: slot [j][0] comes from menu/j-0.png and [j][1] from
	 * menu/j-1.png, and a file that fails to load leaves its slot null.
	 */
	public Image[][] menuImages = new Image[7][2];
	public Image menuSelectBar;
	/**
	 * Loaded from data/bar.png; loadEtcImages skips it when it is already set, so it survives
	 * repeated calls.
	 */
	public Image barImage;
	/**
	 * Three rows of three, filled row by row from chr entries 0 to 8; while it is null
	 * loadChrImages does its work, and unloadSprites resets it.
	 */
	public Image[][] characterImages;

	// ── 火焰特效 ──
	public Image fireImage;
	/**
	 * fireFrames holds fire entries 1 to 7, fireAltFrames entries 8 and 9 and fireRingFrames
	 * entries 12 and 13; fireImage is entry 0 and the guard for loadFireImages.
	 */
	public Image[] fireFrames, fireAltFrames, fireRingFrames;
	public Image fireSpark, fireEmber;

	// ── 角色圖片 ──
	public Image[] chrSideFrames, chrBackFrames;

	// ── 怪物圖片 ──
	public Image[] emSmallA, emSmallB, emMediumA, emMediumB;
	/**
	 * emLargeFrames has seven frames from em entries 8 to 14; the first frame of each array is the
	 * one getSpriteWidth and getSpriteHeight measure.
	 */
	public Image[] emLargeFrames, emXFrames;
	public Image emSingle;
	public Image[] emZFrames, emAFrames, emBFrames;
	public Image emC, emD;
	/**
	 * emEFrames takes em entries 26 to 29.
	 */
	public Image[] emEFrames, emFFrames, emGFrames, emHFrames, emIFrames;
	public Image[][] emGrid;
	public Image[] emSeq8;
	public Image[][] emGrid3;
	/**
	 * Filled by loadEmImages in two separate runs, with the emSeq8 entries read between them.
	 */
	public Image[] emSeq9;

	// ── 物品圖片 ──
	public Image[] itemFrames, itemExtras;

	// ── 地下城圖片 ──
	public Image[] dungeon2dPair;
	/**
	 * 2d.dat entries 9 and 10.
	 */
	public Image dungeon2dSingle, dungeon2dSingleAlt;
	public Image[] dungeon2dFrames, dungeon2dFramesB;
	/**
	 * dungeon3dFrames is filled by both load2dImages and load3dImages and is the guard for both,
	 * so whichever runs first decides the set until unloadDungeonImages clears it; dungeon3dSix
	 * comes only from 3d.dat.
	 */
	public Image[] dungeon3dFrames, dungeon3dSix;
	/**
	 * Rows of two: load2dImages allocates two rows, load3dImages three.
	 */
	public Image[][] dungeon3dGrid;
	public Image[] dungeon3dFour;

	// ── un 圖片 ──
	public Image[] unnFrames;
	/**
	 * Two rows of six from un entries 0 to 11; while it is null loadUnnImages does its work.
	 */
	public Image[][] unnGrid;

	// ── emfire2 圖片 ──
	public Image fireEmfire;
	/**
	 * Frames are emfire2 entries 3 to 9 and extras entries 1 and 2; fireEmfire is entry 0 and the
	 * guard.
	 */
	public Image[] fireEmfireFrames, fireEmfireExtras;

	// ════════════════════════════════════════════════════════
	//  基礎載入
	// ════════════════════════════════════════════════════════

	public final Image loadImage(String path) {
		// Resolves path against the jar root by prefixing a slash, so "menu/selectbar.png" becomes
		// "/menu/selectbar.png"; while loadDisabled is non-zero nothing is read and null comes
		// back.
		String name = "";
		if (loadDisabled == 0) {
			name = "/" + path;
		}
		// A missing resource or a decode failure is logged with the path and turned into a null
		// return, so callers must tolerate null images.
		try {
			if (loadDisabled == 0) {
				return Image.createImage(name);
			}
		} catch (Exception e) {
			System.out.println("image file load err:" + e + "." + name);
		}
		return null;
	}

	/**
	 * Decodes the six etc.dat images on every call, then the menu PNGs; only barImage is kept
	 * across calls.
	 */
	public final void loadEtcImages() {
		// Counts etc entries decoded before a failure, so for a decode error the logged number (0
		// to 5) is the index of the entry that broke.
		int i = 0;
		try {
			if (this.barImage == null) {
				this.barImage = loadImage("data/bar.png");
			}
			int[][] info = readImageInfo("/etc.inf");
			InputStream stream = getClass().getResourceAsStream("/etc.dat");
			// The buffer spans up to the end of the last table entry; for a last entry at offset
			// 5000 with length 300 it is 5300 bytes. A null table from readImageInfo throws here
			// and lands in the catch below.
			byte[] buf = new byte[info[info.length - 1][0] + info[info.length - 1][1]];
			// readFully blocks until buf is full and throws if the resource is shorter, unlike
			// read, which may return a partial count.
			new DataInputStream(stream).readFully(buf);
			// Entries are used strictly in file order: entry 0 becomes creditsImage, entry 1
			// titleImage, and entries 2 to 5 become splashImage, logoImage, logoBlinkA and
			// logoBlinkB. Reordering these lines means reordering etc.inf.
			this.creditsImage = Image.createImage(buf, info[0][0], info[0][1]);
			i++;
			this.titleImage = Image.createImage(buf, info[1][0], info[1][1]);
			i++;
			this.splashImage = Image.createImage(buf, info[2][0], info[2][1]);
			i++;
			this.logoImage = Image.createImage(buf, info[3][0], info[3][1]);
			i++;
			this.logoBlinkA = Image.createImage(buf, info[4][0], info[4][1]);
			i++;
			this.logoBlinkB = Image.createImage(buf, info[5][0], info[5][1]);
			// loadImage catches its own errors, so a missing menu file leaves that slot null and
			// the loop goes on; for j = 2 the files are /menu/2-0.png and /menu/2-1.png.
			for (int j = 0; j < this.menuImages.length; j++) {
				this.menuImages[j][0] = loadImage("menu/" + j + "-0.png");
				this.menuImages[j][1] = loadImage("menu/" + j + "-1.png");
			}
			this.menuSelectBar = loadImage("menu/selectbar.png");
			stream.close();
		} catch (Exception e) {
			System.out.println("byte create err" + e + i);
		}
	}

	/**
	 * Drops the monster and character image references so their memory can be reclaimed; the next
	 * loadEmImages or loadChrImages then finds its guard null and decodes everything again.
	 * System.gc is only a request to the VM.
	 */
	public final void unloadSprites() {
		this.emSmallA = null;
		this.emSmallB = null;
		this.emMediumA = null;
		this.emMediumB = null;
		this.emXFrames = null;
		this.emZFrames = null;
		this.emAFrames = null;
		this.emBFrames = null;
		this.emFFrames = null;
		this.emGFrames = null;
		this.emLargeFrames = null;
		this.emSingle = null;
		this.emC = null;
		this.emD = null;
		this.emEFrames = null;
		this.emHFrames = null;
		this.emIFrames = null;
		this.emGrid = null;
		this.emSeq8 = null;
		this.characterImages = null;
		this.chrSideFrames = null;
		this.chrBackFrames = null;
		System.gc();
	}

	/**
	 * Loads monster images before character images; each loader skips its work when its guard
	 * field is already set.
	 */
	public final void loadCoreImages() {
		loadEmImages();
		loadChrImages();
	}

	/**
	 * Does what loadCoreImages does plus the fire set, with any exception escaping those loaders
	 * logged instead of thrown.
	 */
	public final void loadGameImages(int v) {
		try {
			loadEmImages();
			loadChrImages();
			loadFireImages();
		} catch (Exception e) {
			System.out.println("gameImage load err:" + e);
		}
	}

	/**
	 * Clears every field the 2d, 3d and un loaders guard on; this has to happen before switching
	 * between the 2d and 3d dungeon sets because both loaders test dungeon3dFrames.
	 */
	public final void unloadDungeonImages() {
		this.dungeon2dPair = null;
		this.dungeon2dSingle = null;
		this.dungeon2dSingleAlt = null;
		this.dungeon3dFrames = null;
		this.dungeon3dSix = null;
		this.dungeon2dFrames = null;
		this.dungeon2dFramesB = null;
		this.dungeon3dGrid = null;
		this.dungeon3dFour = null;
		this.unnFrames = null;
		this.unnGrid = null;
		System.gc();
	}

	/**
	 * Decodes ten emfire2 entries: 0 is fireEmfire, 1 and 2 the extras, 3 to 9 the seven frames.
	 */
	public final void loadEmFireImages() {
		if (this.fireEmfire != null) {
			return;
		}
		// If the table cannot be read this is null, and its first use inside the try below raises
		// an exception that the catch logs.
		int[][] info = readImageInfo("/emfire2.inf");
		this.fireEmfireFrames = new Image[7];
		this.fireEmfireExtras = new Image[2];
		try {
			InputStream stream = getClass().getResourceAsStream("/emfire2.dat");
			byte[] buf = new byte[info[info.length - 1][0] + info[info.length - 1][1]];
			new DataInputStream(stream).readFully(buf);
			stream.close();
			int i = 0;
			this.fireEmfire = Image.createImage(buf, info[0][0], info[0][1]);
			i++;
			this.fireEmfireExtras[0] = Image.createImage(buf, info[1][0], info[1][1]);
			i++;
			this.fireEmfireExtras[1] = Image.createImage(buf, info[2][0], info[2][1]);
			i++;
			// i enters this loop at 3, so frame j uses entry j + 3.
			for (int j = 0; j < this.fireEmfireFrames.length; j++) {
				this.fireEmfireFrames[j] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
			}
		} catch (Exception e) {
			System.out.println("fireImage load err:" + e);
		}
	}

	/**
	 * Fills the 2d dungeon set from 15 entries of 2d.dat: 0 to 2 into dungeon3dFrames, 3 to 6 into
	 * a two-row grid, 7 and 8 into dungeon2dPair, 9 and 10 into the singles, 11 and 12 into
	 * dungeon2dFrames and 13 and 14 into dungeon2dFramesB.
	 */
	public final void load2dImages() {
		// Returns if either dungeon loader has already filled dungeon3dFrames.
		if (this.dungeon3dFrames != null) {
			return;
		}
		int[][] info = readImageInfo("/2d.inf");
		// Releases arrays left from earlier loads and requests collection before the new arrays
		// and the whole-file buffer are allocated, so old images need not stay reachable
		// meanwhile.
		this.dungeon3dFrames = null;
		this.dungeon3dGrid = null;
		this.dungeon2dPair = null;
		this.dungeon2dFramesB = null;
		this.dungeon2dFrames = null;
		System.gc();
		this.dungeon3dFrames = new Image[3];
		this.dungeon3dGrid = new Image[2][2];
		this.dungeon2dPair = new Image[2];
		this.dungeon2dFramesB = new Image[2];
		this.dungeon2dFrames = new Image[2];
		int cnt = 0;
		try {
			InputStream stream = getClass().getResourceAsStream("/2d.dat");
			byte[] buf = new byte[info[info.length - 1][0] + info[info.length - 1][1]];
			new DataInputStream(stream).readFully(buf);
			stream.close();
			this.dungeon3dFrames[0] = Image.createImage(buf, info[0][0], info[0][1]);
			cnt++;
			this.dungeon3dFrames[1] = Image.createImage(buf, info[1][0], info[1][1]);
			cnt++;
			this.dungeon3dFrames[2] = Image.createImage(buf, info[2][0], info[2][1]);
			cnt++;
			// Grid row j takes entries 3 + 2j and 4 + 2j, leaving cnt at 7 after both rows.
			for (int j = 0; j < this.dungeon3dGrid.length; j++) {
				this.dungeon3dGrid[j][0] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
				cnt++;
				this.dungeon3dGrid[j][1] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
				cnt++;
			}
			this.dungeon2dPair[0] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
			cnt++;
			this.dungeon2dPair[1] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
			cnt++;
			this.dungeon2dSingle = Image.createImage(buf, info[cnt][0], info[cnt][1]);
			cnt++;
			this.dungeon2dSingleAlt = Image.createImage(buf, info[cnt][0], info[cnt][1]);
			cnt++;
			this.dungeon2dFrames[0] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
			cnt++;
			this.dungeon2dFrames[1] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
			cnt++;
			this.dungeon2dFramesB[0] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
			cnt++;
			this.dungeon2dFramesB[1] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
		} catch (Exception e) {
			System.out.println("2d dungun img load err:" + e + " createCnt");
		}
	}

	/**
	 * Fills the 3d dungeon set from 19 entries: 0 to 2 into dungeon3dFrames, 3 to 8 into a
	 * three-row grid, 9 to 14 into dungeon3dSix and 15 to 18 into dungeon3dFour.
	 */
	public final void load3dImages() {
		if (this.dungeon3dFrames != null) {
			return;
		}
		int[][] info = readImageInfo("/3d.inf");
		this.dungeon3dFrames = null;
		this.dungeon3dGrid = null;
		this.dungeon3dSix = null;
		this.dungeon3dFour = null;
		this.dungeon3dFrames = new Image[3];
		// Three rows here against the two load2dImages allocates, so the grid's length shows which
		// set was loaded.
		this.dungeon3dGrid = new Image[3][2];
		this.dungeon3dSix = new Image[6];
		this.dungeon3dFour = new Image[4];
		int cnt = 0;
		try {
			InputStream stream = getClass().getResourceAsStream("/3d.dat");
			byte[] buf = new byte[info[info.length - 1][0] + info[info.length - 1][1]];
			new DataInputStream(stream).readFully(buf);
			stream.close();
			this.dungeon3dFrames[0] = Image.createImage(buf, info[0][0], info[0][1]);
			cnt++;
			this.dungeon3dFrames[1] = Image.createImage(buf, info[1][0], info[1][1]);
			cnt++;
			this.dungeon3dFrames[2] = Image.createImage(buf, info[2][0], info[2][1]);
			cnt++;
			for (int j = 0; j < this.dungeon3dGrid.length; j++) {
				this.dungeon3dGrid[j][0] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
				cnt++;
				this.dungeon3dGrid[j][1] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
				cnt++;
			}
			for (int j = 0; j < this.dungeon3dSix.length; j++) {
				this.dungeon3dSix[j] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
				cnt++;
			}
			for (int j = 0; j < this.dungeon3dFour.length; j++) {
				this.dungeon3dFour[j] = Image.createImage(buf, info[cnt][0], info[cnt][1]);
				cnt++;
			}
		} catch (Exception e) {
			System.out.println("3d dungun img load err:" + e);
		}
	}

	/**
	 * Loads 17 entries of un.dat: 0 to 11 into unnGrid row by row and 12 to 16 into unnFrames.
	 */
	public final void loadUnnImages() {
		if (this.unnGrid != null) {
			return;
		}
		int[][] info = readImageInfo("/un.inf");
		this.unnFrames = new Image[5];
		this.unnGrid = new Image[2][6];
		// Logged on failure: 0 means the table or buffer read failed, 1 a grid image, 2 a frame
		// image.
		int step = 0;
		try {
			InputStream stream = getClass().getResourceAsStream("/un.dat");
			byte[] buf = new byte[info[info.length - 1][0] + info[info.length - 1][1]];
			new DataInputStream(stream).readFully(buf);
			stream.close();
			int i = 0;
			step = 1;
			// Row j uses entries 6j to 6j + 5, so i is 12 when the loop ends and the frames start
			// there.
			for (int j = 0; j < this.unnGrid.length; j++) {
				this.unnGrid[j][0] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
				this.unnGrid[j][1] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
				this.unnGrid[j][2] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
				this.unnGrid[j][3] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
				this.unnGrid[j][4] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
				this.unnGrid[j][5] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
			}
			step = 2;
			for (int j = 0; j < this.unnFrames.length; j++) {
				this.unnFrames[j] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
			}
		} catch (Exception e) {
			System.out.println("unn image load err:" + e + "." + step);
		}
	}

	/**
	 * Maps a monster type code to the width of its first frame; codes with no branch (12, 14, 15,
	 * 18, 19 and anything outside 0 to 21) give 3, and v = 6 returns emSingle's width. The monster
	 * images must be loaded first, or a null array or a null slot left by createImageSlice throws
	 * NullPointerException.
	 */
	public final int getSpriteWidth(int v) {
		int w = 3;
		if (v == 0) {
			w = this.emSmallA[0].getWidth();
		} else if (v == 1) {
			w = this.emSmallB[0].getWidth();
		} else if (v == 2) {
			w = this.emMediumA[0].getWidth();
		} else if (v == 3) {
			w = this.emMediumB[0].getWidth();
		} else if (v == 4) {
			w = this.emLargeFrames[0].getWidth();
		} else if (v == 5) {
			w = this.emXFrames[0].getWidth();
		} else if (v == 6) {
			w = this.emSingle.getWidth();
		} else if (v == 7) {
			w = this.emZFrames[0].getWidth();
		} else if (v == 8) {
			w = this.emAFrames[0].getWidth();
		} else if (v == 9) {
			w = this.emBFrames[0].getWidth();
		} else if (v == 10) {
			w = this.emC.getWidth();
		} else if (v == 11) {
			w = this.emD.getWidth();
		} else if (v == 13) {
			w = this.emEFrames[0].getWidth();
		} else if (v == 16) {
			w = this.emFFrames[0].getWidth();
		} else if (v == 17) {
			w = this.emGFrames[0].getWidth();
		} else if (v == 20) {
			w = this.emHFrames[0].getWidth();
		} else if (v == 21) {
			w = this.emIFrames[0].getWidth();
		}
		return w;
	}

	/**
	 * Uses the same code table and default of 3 as getSpriteWidth but reads heights; keep the two
	 * in step when adding a code.
	 */
	public final int getSpriteHeight(int v) {
		int h = 3;
		if (v == 0) {
			h = this.emSmallA[0].getHeight();
		} else if (v == 1) {
			h = this.emSmallB[0].getHeight();
		} else if (v == 2) {
			h = this.emMediumA[0].getHeight();
		} else if (v == 3) {
			h = this.emMediumB[0].getHeight();
		} else if (v == 4) {
			h = this.emLargeFrames[0].getHeight();
		} else if (v == 5) {
			h = this.emXFrames[0].getHeight();
		} else if (v == 6) {
			h = this.emSingle.getHeight();
		} else if (v == 7) {
			h = this.emZFrames[0].getHeight();
		} else if (v == 8) {
			h = this.emAFrames[0].getHeight();
		} else if (v == 9) {
			h = this.emBFrames[0].getHeight();
		} else if (v == 10) {
			h = this.emC.getHeight();
		} else if (v == 11) {
			h = this.emD.getHeight();
		} else if (v == 13) {
			h = this.emEFrames[0].getHeight();
		} else if (v == 16) {
			h = this.emFFrames[0].getHeight();
		} else if (v == 17) {
			h = this.emGFrames[0].getHeight();
		} else if (v == 20) {
			h = this.emHFrames[0].getHeight();
		} else if (v == 21) {
			h = this.emIFrames[0].getHeight();
		}
		return h;
	}

	/**
	 * Parses an index table: a big-endian int count, then count pairs stored as [i][0] offset and
	 * [i][1] length into the matching .dat buffer. A missing resource, a short file or a negative
	 * count is logged and gives null.
	 */
	public final int[][] readImageInfo(String s) {
		try {
			InputStream stream = getClass().getResourceAsStream(s);
			DataInputStream dis = new DataInputStream(stream);
			int count = dis.readInt();
			int[][] info = new int[count][2];
			for (int i = 0; i < count; i++) {
				info[i][0] = dis.readInt();
				info[i][1] = dis.readInt();
			}
			stream.close();
			return info;
		} catch (Exception e) {
			System.out.println("info file create err:" + e + ".");
		}
		return null;
	}

	/**
	 * Loads 14 chr entries when characterImages is null: 0 to 8 into the 3 by 3 grid, 9 and 10
	 * into chrSideFrames, 11 to 13 into chrBackFrames.
	 */
	private void loadChrImages() {
		if (this.characterImages == null) {
			this.characterImages = new Image[3][3];
			this.chrSideFrames = new Image[2];
			this.chrBackFrames = new Image[3];
			int[][] info = readImageInfo("/chr.inf");
			int i = 0;
			try {
				InputStream stream = getClass().getResourceAsStream("/chr.dat");
				byte[] buf = new byte[info[info.length - 1][0] + info[info.length - 1][1]];
				new DataInputStream(stream).readFully(buf);
				stream.close();
				// A logged 1 means the file was read and a decode failed; 0 means the table or
				// buffer step failed.
				i = 1;
				int idx = 0;
				for (int j = 0; j < this.characterImages.length; j++) {
					// Entry index is j * 3 + k; the column count comes from row 0, which holds
					// because every row has three slots.
					for (int k = 0; k < this.characterImages[0].length; k++) {
						this.characterImages[j][k] = Image.createImage(buf, info[idx][0], info[idx][1]);
						idx++;
					}
				}
				this.chrSideFrames[0] = Image.createImage(buf, info[idx][0], info[idx][1]);
				idx++;
				this.chrSideFrames[1] = Image.createImage(buf, info[idx][0], info[idx][1]);
				idx++;
				this.chrBackFrames[0] = Image.createImage(buf, info[idx][0], info[idx][1]);
				idx++;
				this.chrBackFrames[1] = Image.createImage(buf, info[idx][0], info[idx][1]);
				idx++;
				this.chrBackFrames[2] = Image.createImage(buf, info[idx][0], info[idx][1]);
			} catch (Exception e) {
				System.out.println("chr image create err:" + e + "." + i);
			}
		}
	}

	/**
	 * Decodes 14 fire entries in order: 0 fireImage, 1 to 7 fireFrames, 8 and 9 fireAltFrames, 10
	 * fireSpark, 11 fireEmber, 12 and 13 fireRingFrames.
	 */
	private void loadFireImages() {
		if (this.fireImage != null) {
			return;
		}
		int[][] info = readImageInfo("/fire.inf");
		this.fireFrames = new Image[7];
		this.fireAltFrames = new Image[2];
		this.fireRingFrames = new Image[2];
		try {
			InputStream stream = getClass().getResourceAsStream("/fire.dat");
			byte[] buf = new byte[info[info.length - 1][0] + info[info.length - 1][1]];
			new DataInputStream(stream).readFully(buf);
			stream.close();
			int i = 0;
			this.fireImage = Image.createImage(buf, info[i][0], info[i][1]);
			i++;
			for (int j = 0; j < this.fireFrames.length; j++) {
				this.fireFrames[j] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
			}
			for (int j = 0; j < this.fireAltFrames.length; j++) {
				this.fireAltFrames[j] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
			}
			this.fireSpark = Image.createImage(buf, info[i][0], info[i][1]);
			i++;
			this.fireEmber = Image.createImage(buf, info[i][0], info[i][1]);
			i++;
			this.fireRingFrames[0] = Image.createImage(buf, info[i][0], info[i][1]);
			i++;
			this.fireRingFrames[1] = Image.createImage(buf, info[i][0], info[i][1]);
		} catch (Exception e) {
			System.out.println("fire image create err:" + e);
		}
	}

	/**
	 * Decodes one slice like Image.createImage but logs and returns null on failure, so
	 * loadEmImages carries on past a bad entry instead of abandoning the rest.
	 */
	private Image createImageSlice(byte[] dat, int offset, int imgLength) {
		Image img = null;
		try {
			img = Image.createImage(dat, offset, imgLength);
		} catch (Exception e) {
			System.out.println("Image return err:" + e);
		}
		return img;
	}

	/**
	 * Decodes 77 em entries. Entries 0 to 37 use fixed indices while cnt counts up alongside, and
	 * the loops after them start from cnt, so cnt must reach exactly 38; inserting an image in the
	 * fixed run means renumbering every later fixed index too.
	 */
	private void loadEmImages() {
		if (this.emSmallA != null) {
			return;
		}
		this.emSmallA = new Image[2];
		this.emSmallB = new Image[2];
		this.emMediumA = new Image[2];
		this.emMediumB = new Image[2];
		this.emLargeFrames = new Image[7];
		this.emXFrames = new Image[2];
		this.emZFrames = new Image[2];
		this.emAFrames = new Image[2];
		this.emBFrames = new Image[2];
		this.emEFrames = new Image[4];
		this.emFFrames = new Image[2];
		this.emGFrames = new Image[2];
		this.emHFrames = new Image[4];
		this.emIFrames = new Image[4];
		this.emGrid = new Image[5][2];
		this.emSeq8 = new Image[8];
		this.emGrid3 = new Image[4][3];
		this.emSeq9 = new Image[9];
		int[][] info = readImageInfo("/em.inf");
		int step = 0;
		try {
			InputStream stream = getClass().getResourceAsStream("/em.dat");
			byte[] buf = new byte[info[info.length - 1][0] + info[info.length - 1][1]];
			new DataInputStream(stream).readFully(buf);
			stream.close();
			int cnt = 0;
			this.emSmallA[0] = createImageSlice(buf, info[0][0], info[0][1]);
			cnt++;
			this.emSmallA[1] = createImageSlice(buf, info[1][0], info[1][1]);
			cnt++;
			this.emSmallB[0] = createImageSlice(buf, info[2][0], info[2][1]);
			cnt++;
			this.emSmallB[1] = createImageSlice(buf, info[3][0], info[3][1]);
			cnt++;
			this.emMediumA[0] = createImageSlice(buf, info[4][0], info[4][1]);
			cnt++;
			this.emMediumA[1] = createImageSlice(buf, info[5][0], info[5][1]);
			cnt++;
			this.emMediumB[0] = createImageSlice(buf, info[6][0], info[6][1]);
			cnt++;
			this.emMediumB[1] = createImageSlice(buf, info[7][0], info[7][1]);
			cnt++;
			this.emLargeFrames[0] = createImageSlice(buf, info[8][0], info[8][1]);
			cnt++;
			this.emLargeFrames[1] = createImageSlice(buf, info[9][0], info[9][1]);
			cnt++;
			this.emLargeFrames[2] = createImageSlice(buf, info[10][0], info[10][1]);
			cnt++;
			this.emLargeFrames[3] = createImageSlice(buf, info[11][0], info[11][1]);
			cnt++;
			this.emLargeFrames[4] = createImageSlice(buf, info[12][0], info[12][1]);
			cnt++;
			this.emLargeFrames[5] = createImageSlice(buf, info[13][0], info[13][1]);
			cnt++;
			this.emLargeFrames[6] = createImageSlice(buf, info[14][0], info[14][1]);
			cnt++;
			this.emXFrames[0] = createImageSlice(buf, info[15][0], info[15][1]);
			cnt++;
			this.emXFrames[1] = createImageSlice(buf, info[16][0], info[16][1]);
			cnt++;
			this.emSingle = createImageSlice(buf, info[17][0], info[17][1]);
			cnt++;
			this.emZFrames[0] = createImageSlice(buf, info[18][0], info[18][1]);
			cnt++;
			this.emZFrames[1] = createImageSlice(buf, info[19][0], info[19][1]);
			cnt++;
			this.emAFrames[0] = createImageSlice(buf, info[20][0], info[20][1]);
			cnt++;
			this.emAFrames[1] = createImageSlice(buf, info[21][0], info[21][1]);
			cnt++;
			this.emBFrames[0] = createImageSlice(buf, info[22][0], info[22][1]);
			cnt++;
			this.emBFrames[1] = createImageSlice(buf, info[23][0], info[23][1]);
			cnt++;
			this.emC = createImageSlice(buf, info[24][0], info[24][1]);
			cnt++;
			this.emD = createImageSlice(buf, info[25][0], info[25][1]);
			cnt++;
			this.emEFrames[0] = createImageSlice(buf, info[26][0], info[26][1]);
			cnt++;
			this.emEFrames[1] = createImageSlice(buf, info[27][0], info[27][1]);
			cnt++;
			this.emEFrames[2] = createImageSlice(buf, info[28][0], info[28][1]);
			cnt++;
			this.emEFrames[3] = createImageSlice(buf, info[29][0], info[29][1]);
			cnt++;
			this.emFFrames[0] = createImageSlice(buf, info[30][0], info[30][1]);
			cnt++;
			this.emFFrames[1] = createImageSlice(buf, info[31][0], info[31][1]);
			cnt++;
			this.emGFrames[0] = createImageSlice(buf, info[32][0], info[32][1]);
			cnt++;
			this.emGFrames[1] = createImageSlice(buf, info[33][0], info[33][1]);
			cnt++;
			this.emHFrames[0] = createImageSlice(buf, info[34][0], info[34][1]);
			cnt++;
			this.emHFrames[1] = createImageSlice(buf, info[35][0], info[35][1]);
			cnt++;
			this.emIFrames[0] = createImageSlice(buf, info[36][0], info[36][1]);
			cnt++;
			this.emIFrames[1] = createImageSlice(buf, info[37][0], info[37][1]);
			cnt++;
			// From here cnt is 38: emGrid takes 38 to 47 (row j at 38 + 2j), emGrid3 48 to 59,
			// emSeq9 slots 0 to 3 take 60 to 63, emSeq8 64 to 71 and emSeq9 slots 4 to 8 take 72
			// to 76.
			for (int j = 0; j < this.emGrid.length; j++) {
				for (int k = 0; k < this.emGrid[0].length; k++) {
					this.emGrid[j][k] = createImageSlice(buf, info[cnt][0], info[cnt][1]);
					cnt++;
				}
			}
			for (int j = 0; j < this.emGrid3.length; j++) {
				for (int k = 0; k < this.emGrid3[0].length; k++) {
					this.emGrid3[j][k] = createImageSlice(buf, info[cnt][0], info[cnt][1]);
					cnt++;
				}
			}
			for (int j = 0; j < 4; j++) {
				this.emSeq9[j] = createImageSlice(buf, info[cnt][0], info[cnt][1]);
				cnt++;
			}
			for (int j = 0; j < this.emSeq8.length; j++) {
				this.emSeq8[j] = createImageSlice(buf, info[cnt][0], info[cnt][1]);
				cnt++;
			}
			for (int j = 0; j < 5; j++) {
				this.emSeq9[j + 4] = createImageSlice(buf, info[cnt][0], info[cnt][1]);
				cnt++;
			}
		} catch (Exception e) {
			System.out.println("em image create err:" + e + "." + step);
		}
	}

	/**
	 * Loads 14 item entries: 0 to 11 into itemFrames, 12 and 13 into itemExtras; the guard is
	 * itemFrames, which is allocated before any reading.
	 */
	public final void loadItemImages() {
		if (this.itemFrames != null) {
			return;
		}
		this.itemFrames = new Image[12];
		this.itemExtras = new Image[2];
		int[][] info = readImageInfo("/item.inf");
		int step = 0;
		try {
			InputStream stream = getClass().getResourceAsStream("/item.dat");
			byte[] buf = new byte[info[info.length - 1][0] + info[info.length - 1][1]];
			new DataInputStream(stream).readFully(buf);
			stream.close();
			int i = 0;
			for (int j = 0; j < this.itemFrames.length; j++) {
				this.itemFrames[j] = Image.createImage(buf, info[i][0], info[i][1]);
				i++;
			}
			this.itemExtras[0] = Image.createImage(buf, info[i][0], info[i][1]);
			i++;
			this.itemExtras[1] = Image.createImage(buf, info[i][0], info[i][1]);
		} catch (Exception e) {
			System.out.println("item image create err:" + e + "." + step);
		}
	}

}

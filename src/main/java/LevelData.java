/**
 * LevelData - the rounds of each stage, each round the monster ids it brings. The last round of a
 * stage brings the large monster (id 4).
 */
public final class LevelData {

	public int[][] stage1 = { { 0, 0, 0 }, { 0, 1, 1 }, { 1, 2, 2 }, { 4, 0 } };
	public int[][] stage2 = { { 1, 1, 2 }, { 2, 3, 5 }, { 5, 6, 7, 3 }, { 4, 1, 1 } };
	public int[][] stage3 = { { 6, 7, 8 }, { 8, 9, 10, 2 }, { 10, 11, 13, 3 }, { 4, 8, 9 } };
	public int[][] stage4 = { { 11, 13, 16 }, { 16, 17, 20, 5 }, { 17, 20, 21, 9 }, { 4, 13, 13 } };
	public int[][] stage5 = { { 20, 21, 13, 16 }, { 21, 17, 11, 10, 6 }, { 8, 9, 20, 21, 3 }, { 4, 20, 21, 16 } };
}

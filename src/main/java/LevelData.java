/**
 * Holds, for n entries, unfilled outer arrays of tile codes, positions and landing cells.
 */
final class LevelData {
	byte[][] tileCodes;
	jlyz.gameapi.basic.Point[][] positions;
	jlyz.gameapi.basic.Point[][] landingCells;

	LevelData(int n) {
		positions = new jlyz.gameapi.basic.Point[n][];
		landingCells = new jlyz.gameapi.basic.Point[n][];
		tileCodes = new byte[n][];
	}

}

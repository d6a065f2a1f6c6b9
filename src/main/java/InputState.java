/**
 * Keeps a state byte that each input code updates, returning its previous low three bits (or 6);
 * code 6 is swapped for a random code, and matching or differing codes add different scores.
 */
final class InputState {
	byte state = 0;

	final byte advanceState(byte input) {
		byte res = (byte)(state & 7);
		if ((input & 7) == 6) {
			res = (byte)(input & 7);
			input = (byte)((Main.nextRandom() % 3 + 1) | 0x20);
		}
		if (state == 0) {
			state = input;
			return res;
		}
		state &= 7;
		byte tgt;
		if ((tgt = (byte)(input & 7)) == 5) {
			state = tgt;
		} else if (state != tgt) {
			state = (byte)((state ^ tgt) & 3);
			Board.game.addScore(1, 0, 0, false);
		} else {
			Board.game.addScore(0, 0, 0, false);
		}
		state |= 0x30;
		return res;
	}
}

/*
 * Adds eight negative key codes to the shared table: -1 to -7 become game keys 10 to 16 in order,
 * and -8 becomes 21. A put replaces any earlier entry for the same code.
 */
package jlyz.gameapi.device;

import java.util.Hashtable;

final class KeyTableSetThree {

	
	static final void fillTable(Hashtable keyMap) {
		keyMap.put(new Integer(-1), new Integer(10));		
		
		keyMap.put(new Integer(-2), new Integer(11));

		keyMap.put(new Integer(-3), new Integer(12));
		
		keyMap.put(new Integer(-4), new Integer(13));
		
		keyMap.put(new Integer(-5), new Integer(14));
		
		keyMap.put(new Integer(-6), new Integer(15));
		
		keyMap.put(new Integer(-7), new Integer(16));

		keyMap.put(new Integer(-8), new Integer(21));

	}
}

/*
 * Adds seven negative key codes for the other platform, giving game keys 10 to 16 from codes -1,
 * -6, -2, -5, -20, -21 and -22, in that order.
 */
package jlyz.gameapi.device;

import java.util.Hashtable;

final class KeyTableSetTwo {


	
	static final void fillTable(Hashtable keyMap) {
		keyMap.put(new Integer(-1), new Integer(10));		
	
		keyMap.put(new Integer(-6), new Integer(11));
	

		keyMap.put(new Integer(-2), new Integer(12));
		
		keyMap.put(new Integer(-5), new Integer(13));
		
		keyMap.put(new Integer(-20), new Integer(14));
		
		keyMap.put(new Integer(-21), new Integer(15));
		
		keyMap.put(new Integer(-22), new Integer(16));

	}
}

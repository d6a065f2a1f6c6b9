/*
 * Translates raw key codes into the game's own key numbers through one shared table. The static
 * block adds the digits, star and hash at class load, initKeyMap adds one platform's extra codes
 * once, and translateKey looks a code up.
 */
package jlyz.gameapi.device;

import java.util.Hashtable;

/************************************************************************************************
 * Class   : DeviceKeys
 *
 *
 ************************************************************************************************/


public final class DeviceKeys {
	
	protected static Hashtable keyMap = new Hashtable();
	private static boolean keyMapReady = false;

	static {
		//===============================[key map]===============================

		keyMap.put(new Integer(48),		new Integer(0));// 0
		keyMap.put(new Integer(49),		new Integer(1));// 1
		keyMap.put(new Integer(50),		new Integer(2));// 2
		keyMap.put(new Integer(51),		new Integer(3));// 3
		keyMap.put(new Integer(52),		new Integer(4));// 4
		keyMap.put(new Integer(53),		new Integer(5));// 5
		keyMap.put(new Integer(54),		new Integer(6));// 6
		keyMap.put(new Integer(55),		new Integer(7));// 7
		keyMap.put(new Integer(56),		new Integer(8));// 8
		keyMap.put(new Integer(57),		new Integer(9));// 9
		keyMap.put(new Integer(42),		new Integer(17));// *
		keyMap.put(new Integer(35),		new Integer(18));// #

	}


	/**
	 * Only the first call changes the table. Platforms 1 and 3 share one set and 2 uses the other.
	 * Any other number adds nothing but still uses up the one call.
	 */
	public final static void initKeyMap(int platform){
		if (!keyMapReady) {
			keyMapReady = true;
			switch (platform) {
			case 1:
			case 3:
				KeyTableSetThree.fillTable(keyMap);
				break;
			case 2:
				KeyTableSetTwo.fillTable(keyMap);
				break;
			}
		} else {
			System.out.println(">>>>ERROR:mobile phone is already set.");
		}
	}

	public final static int translateKey(int keyCode){

		// Example: code 53 ('5') gives 5, while -1 before initKeyMap is unmapped, so it prints an
		// error and gives -1.
		if (keyMap.get(new Integer(keyCode)) != null) {
			return ((Integer)keyMap.get(new Integer(keyCode))).intValue();
		} else {
			System.out.println(">>>>ERROR:can not find the key value.");
			return -1;
		}

	}

}

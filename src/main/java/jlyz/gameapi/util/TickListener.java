/*
 * Callback base for TaskScheduler. onTick runs on the scheduler's thread each period and onStop
 * runs when the loop ends, while addTask uses name to reject duplicates.
 */
package jlyz.gameapi.util;

/************************************************************************************************
 * Class   : TickListener
 *
 *
 ************************************************************************************************/


public abstract class TickListener {
	String name;
	abstract public void onTick();
	abstract public void onStop();
	
	public TickListener(String name){
		this.name = name;
	}
	
}

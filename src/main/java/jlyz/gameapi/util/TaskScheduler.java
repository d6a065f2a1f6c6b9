/*
 * Runs a thread that calls onTick on up to ten TickListeners every period milliseconds, for a set
 * total time or without end, then calls onStop on them. start, stop and setPaused change flags
 * under the object's lock and notify the waiting thread. run keeps an absolute next-tick time so
 * delays do not pile up.
 */
package jlyz.gameapi.util;

/************************************************************************************************
 * Class   : TaskScheduler
 *
 *
 ************************************************************************************************/


public final class TaskScheduler implements Runnable {
	private int totalTime;
	private int remainingTime;
	private int period;
	private boolean running;
	private boolean paused;
	private boolean infinite;	
	private TickListener[] tasks;

	private int taskCount = 0;
	/** The thread of the current run; a thread left over from an earlier run ends itself. */
	private Thread thread;


	public TaskScheduler(int hour, int minute, int second, int millisecond, int period, TickListener task, boolean autoRun) {
		// Any -1 time part makes the run endless, and totalTime is then unused.
		if (hour == -1 || minute == -1 || second == -1 || millisecond == -1) {
			this.infinite = true;
		} else {
			// Example: 0 h, 1 min, 30 s and 500 ms give 90500 ms. With period 200 the loop ticks
			// 453 times, since remainingTime only has to be above zero before each tick.
			this.totalTime = (hour * 3600 + minute * 60 + second) * 1000 + millisecond;
			this.remainingTime = totalTime;
			this.infinite = false;
		}
		
		this.period = period;
		tasks = new TickListener[10];//max count = 10.
		paused = false;
		if (task != null) tasks[taskCount++] = task;
		if (autoRun) {
			running = true;
			(thread = new Thread(this)).start();
		} else {
			running = false;
		}
		
	}	


	public final synchronized void start(){
		if (!running) {
			running = true;
			paused = false;
			if (!infinite) {
				remainingTime = totalTime;
			}
			(thread = new Thread(this)).start();
		}
	}
	
	
	public final void stop(){
		synchronized(this){
			running = false;
			notify();
		}
	}



	public final void setPaused(boolean paused){
		synchronized(this){
			this.paused = paused;
			notify();
		}
	}
	

	public final boolean addTask(TickListener task){
		if (taskCount < 10) {
			for (int i = 0; i < taskCount; i++) {
				if (tasks[i].name.equals(task.name)) {
					System.out.println(">>>>ERROR:ATBC with the name \"" + task.name + "\" is already existed.");
					return false;
				}
			}
			tasks[taskCount] = task;
			taskCount++;
			return true;
		} else {
			System.out.println(">>>>ERROR:ATBC count reach to max.");
			return false;
		}
		

	}
	

		
	public final void run() {
		long endTime = System.currentTimeMillis();
		long now;
		while (running && thread == Thread.currentThread() && (infinite || remainingTime > 0)) {
			synchronized(this){
				try{
					if (paused) {
						now = System.currentTimeMillis();
						wait();
						// The time spent paused is added to the deadline, so ticks resume on the
						// old spacing instead of firing at once to catch up.
						endTime += System.currentTimeMillis() - now;//very important.
						continue;
					} else {
						if ((now = (endTime += period) - System.currentTimeMillis()) > 0) {
							wait(now);
						}							
						// A pause asked for during the wait takes effect before this tick.
						if (paused) {
							// The period added for this wait is taken back, so after resuming, the
							// tick that was being waited for is still due.
							endTime -= period;
							continue;
						}
					}
				} catch (Exception e) {
					
				}
			}
			// A stop, or a newer start, during the wait ends the loop without a last tick.
			if (!running || thread != Thread.currentThread()) break;
			if (!infinite) remainingTime -= period;

			for (int i = 0; i < taskCount; i++) {
				tasks[i].onTick();
			}
		}

		for (int i = 0; i < taskCount; i++) {
			tasks[i].onStop();
		}
		
	}
 
	
}

/*
 * Keeps an object for a request under a process-wide integer id, so other threads can look it up
 * with findById and replace it with setPayload. The creating thread blocks in awaitReady until
 * some thread calls signalReady. Both methods lock the payload object and use its monitor, so they
 * must see the same non-null payload. Entries stay in the static registry until removeById drops
 * them.
 */
package macromedia.jdbc.broker;

import java.util.HashMap;
import java.util.logging.Level;

import macromedia.jdbc.broker.utilities.LogMessageBuilder;

public class PendingRequest
{
	/**
	 * Ids come from this one static counter, so instances get 1, 2, 3 and so on in creation order.
	 */
	private static volatile int nextId = 1;
	/**
	 * Every access locks this map's own monitor, which is separate from the class lock that
	 * allocateId uses.
	 */
	private static HashMap<Integer, PendingRequest> registry = new HashMap<Integer, PendingRequest>();
	
	/* Unique id of this request. */
	Integer requestId;

	Object payload;
	boolean ready;
	
	public PendingRequest(Object obj) {
		requestId = allocateId();
		this.payload = obj;
		synchronized (registry) { registry.put(requestId, this); }
	}
	
	private static synchronized int allocateId() {
		return nextId++;
	}
	
	public Integer getRequestId() {
		return requestId;
	}

	public static PendingRequest findById(int requestId) {
		synchronized (registry) { return registry.get(requestId); }
	}

	public static PendingRequest removeById(int requestId) {
		synchronized (registry) { return registry.remove(requestId); }
	}
	
	public void setPayload(Object obj) {
		payload = obj;
	}
	
	public Object getPayload() {
		return payload;
	}
	
	public void awaitReady(LogMessageBuilder logBuilder) {		
		synchronized (payload)
		{
			int timeoutCount = 0;
			while (!ready)
			{			
				try
				{
		            // Waits in slices of defaultServerLaunchTimeout seconds; a value of 30 gives
		            // 30000 ms. A slice that simply times out rechecks ready and waits again.
		            payload.wait(BrokerConfig.defaultServerLaunchTimeout * 1000L);
				}
				catch(InterruptedException e)
				{
				    // This thread was interrupted; the interrupt status was cleared when the exception
				    // was thrown, so it is restored before this thread stops waiting.
				    	timeoutCount++;
				    	
						if (logBuilder.isInfoLoggable()) {
							// Reports the elapsed time as the timeout times the count; with 30 and
							// a count of 1 this prints 30 secs.
							logBuilder.startLogMessage("Still waiting (" + 
								(BrokerConfig.defaultServerLaunchTimeout * timeoutCount) + " secs) for Data Server initial reply");
							logBuilder.log(Level.INFO, "BrokerWaitNotify.doWait");
						}
				    	Thread.currentThread().interrupt();
				    	return;
				} 						
			}
		}
	}
	
	public void signalReady() {    	
		synchronized (payload)
		{
			ready = true;
		    payload.notifyAll();
		}
	}
	
}

package im.getsocial.sdk.util;

/**
 * A re-entrant lock whose ownership can be handed to another thread. The holder counts its locks;
 * transfer(thread) makes that thread the owner with the same count, and any thread may unlock on
 * the owner's behalf (Session hands the lock to a worker thread, which hands it back and unlocks).
 */
public class TransferableLock {

	private Thread owner;
	private int count;

	public synchronized void lock(String tag) {
		Thread current = Thread.currentThread();
		while (owner != null && owner != current) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		owner = current;
		count++;
	}

	public synchronized void unlock(String tag) {
		if (count == 0) {
			Log.w("TransferableLock", "unlock(%s) without a lock", tag);
			return;
		}
		if (--count == 0) {
			owner = null;
			notifyAll();
		}
	}

	/**
	 * Hands the current ownership, with its count, to the given thread.
	 */
	public synchronized void transfer(Thread thread) {
		owner = count == 0 ? null : thread;
		notifyAll();
	}
}

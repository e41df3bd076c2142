package im.getsocial.sdk.operation;

import android.content.Context;

import im.getsocial.sdk.Session;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.observers.OperationObserver;
import im.getsocial.sdk.observers.QueueableOperationObserver;
import im.getsocial.sdk.util.Internet;
import im.getsocial.sdk.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs operations: sendOperation queues one for the SDK's worker thread, execute runs one at once
 * on the calling thread. Queueable operations sent while offline wait for the connection, and
 * requests sent before the game has a session wait for it.
 */
public class OperationHandler implements Internet.OnInternetIsConnectedChangedListener {

	private static final String LOG_TAG = "OperationHandler";

	private static OperationHandler singleton;

	private Context context;
	private final List<OperationBase> waiting = new ArrayList<OperationBase>();
	private final List<OperationBase> waitingForGame = new ArrayList<OperationBase>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "GetSocial Operations");
			thread.setDaemon(true);
			return thread;
		}
	});

	public static synchronized OperationHandler getInstance() {
		if (singleton == null) {
			singleton = new OperationHandler();
			Internet.addOnIsConnectedChangedListener(singleton);
			// Told on the thread that puts the game, while it holds the session's lock.
			Session.addEntityChangedObserver(new EntityChangedObserver(false) {
				@Override
				protected void onEntityChanged(Session.Entity.Type entityType, Session.Entity lastValue, Session.Entity newValue) {
					if (entityType == Session.Entity.Type.GAME && newValue != null) {
						singleton.resend(singleton.waitingForGame);
					}
				}
			});
		}
		return singleton;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}

	public void sendOperation(final OperationBase operation) {
		if (operation instanceof Operation) {
			// Checked and held under the session's lock, so the game cannot be put in between.
			Session session = Session.getInstance();
			session.lock("sendOperation");
			boolean held = !session.has(Session.Entity.Type.GAME);
			if (held) {
				waitingForGame.add(operation);
			}
			session.unlock("sendOperation");
			if (held) {
				return;
			}
		}
		if (operation.isQueueable() && !Internet.isConnected()) {
			synchronized (waiting) {
				waiting.add(operation);
			}
			if (operation.observer instanceof QueueableOperationObserver) {
				((QueueableOperationObserver) operation.observer).callOnQueue(operation);
			}
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				execute(operation);
			}
		});
	}

	/**
	 * Runs the operation on the calling thread and then tells its observer.
	 */
	public void execute(OperationBase operation) {
		boolean success;
		try {
			success = operation.run();
		} catch (Exception e) {
			Log.e(LOG_TAG, e, "%s failed", operation.getClass().getSimpleName());
			success = false;
		}
		OperationObserver observer = operation.observer;
		if (observer != null) {
			if (success) {
				observer.callOnSuccess(operation);
			} else {
				observer.callOnFailure(operation);
			}
		}
	}

	@Override
	public void onInternetIsConnectedChanged(boolean isConnected) {
		if (isConnected) {
			resend(waiting);
		}
	}

	private void resend(List<OperationBase> operations) {
		List<OperationBase> resend;
		synchronized (operations) {
			resend = new ArrayList<OperationBase>(operations);
			operations.clear();
		}
		for (OperationBase operation : resend) {
			sendOperation(operation);
		}
	}
}

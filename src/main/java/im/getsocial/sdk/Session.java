package im.getsocial.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import im.getsocial.sdk.communication.GetSocialCommunication;
import im.getsocial.sdk.observers.EntityChangedObserver;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.operations.AuthenticateGame;
import im.getsocial.sdk.operations.CreateSession;
import im.getsocial.sdk.util.Log;
import im.getsocial.sdk.util.TransferableLock;

import java.util.ArrayList;
import java.util.Locale;

public class Session {

	private static final String LOG_TAG = "Session";

	private TransferableLock transferableLock;

	private static final String COUNTER = "counter";
	private static final String GUID_SUFFIX = "_guid";
	private static final String SECRET_SUFFIX = "_secret";
	private static final String TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX = "_terribleHackForQuickBlox";


	private SharedPreferences sharedPreferences;

	private int counter = 0;
	private SparseArray<Entity> entities;


	public static class Entity {
		private Type type;
		private String guid;
		private String secret;
		private String terribleHackForQuickBlox;

		public enum Type {
			SESSION, GAME, USER, CAUSE, CHARITY, DEVELOPER;
		}

		private Entity(Type type, String guid, String secret) {
			this.type = type;
			this.guid = guid;
			this.secret = secret;
		}

		private Entity(Type type, String guid, String secret, String terribleHackForQuickBlox) {
			this.type = type;
			this.guid = guid;
			this.secret = secret;
			this.terribleHackForQuickBlox = terribleHackForQuickBlox;
		}


		/**
		 * Get the type of the entity
		 * @return Type of the entity, see <code>Entity.Type</code>
		 */
		public Type getType() {
			return type;
		}

		/**
		 * Get the GUID of the entity
		 * @return The GUID
		 */
		public String getGuid() {
			return guid;
		}

		/**
		 * Get the secret key of the entity
		 * @return Secret key of the entity
		 */
		public String getSecret() {
			return secret;
		}

		public String getTerribleHackForQuickBlox() { return terribleHackForQuickBlox; }

		/**
		 * Get the string representing the entity
		 * @return The GUID of the entity
		 */
		@Override
		public String toString() {
			return guid;
		}

	}


	private static Session singleton;

	private Session(Context context) {
		this.transferableLock = new TransferableLock();
		this.entities = new SparseArray<Entity>();
		this.sharedPreferences = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
	}

	public static synchronized Session getInstance() {
		return getInstance(null);
	}

	public static synchronized Session getInstance(Context context) {
		if(singleton == null) {
			if(context == null) {
				throw new NullPointerException();
			}

			singleton = new Session(context);
		}

		return singleton;
	}


	private static ArrayList<EntityChangedObserver> observers = new ArrayList<EntityChangedObserver>();

	public static void addEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
		synchronized (observers) {
			Session.observers.add(onEntityChangedObserver);
		}
	}
	public static void removeOnEntityChangedObserver(EntityChangedObserver onEntityChangedObserver) {
		synchronized (observers) {
			Session.observers.remove(onEntityChangedObserver);
		}
	}


	public void lock(String tag) {
		transferableLock.lock(tag);
	}

	public void unlock(String tag) {
		transferableLock.unlock(tag);
	}

	public TransferableLock getLock() {
		return transferableLock;
	}

	public void ensureSession() {
		if(!has(Entity.Type.SESSION)) {

			transferableLock.lock("ensureSession");
			if(has(Entity.Type.SESSION)) {
				transferableLock.unlock("ensureSession");
				return;
			}

			final Thread returnLockTo = Thread.currentThread();
			Thread thread = new Thread() {
				@Override
				public void run() {
					Entity entity = getEntityFromSharedPreferences(Entity.Type.SESSION);
					if(entity != null) {
						entities.put(Entity.Type.SESSION.ordinal(), entity);
						Log.d(LOG_TAG, "Restored session from persistent storage: " + entities.get(Entity.Type.SESSION.ordinal()));
						counter = sharedPreferences.getInt(COUNTER, 0);
						Log.d(LOG_TAG, "Restored session counter from persistent storage: " + counter);

						for (Entity.Type type : Entity.Type.values()) {
							if (type == Entity.Type.SESSION) {
								continue;
							}

							entities.put(type.ordinal(), entity = getEntityFromSharedPreferences(type));

							if (entity != null) {
								Log.d(LOG_TAG, "Restored entity from persistent storage: " + type.name() + ", " + entities.get(type.ordinal()));
								synchronized (observers) {
									for(EntityChangedObserver observer : observers) {
										observer.callOnEntityChanged(type, null, entity);
									}
								}
							}
						}
					}
					else {
						OperationHandler.getInstance().execute(new CreateSession());
					}
					transferableLock.transfer(returnLockTo);
					transferableLock.unlock("ensureSession");
				}
			};
			transferableLock.transfer(thread);
			thread.start();
		}
	}

	public void ensureGame(final String gameId, final String gameKey) {
		if(has(Entity.Type.SESSION) && !has(Entity.Type.GAME)) {

			transferableLock.lock("ensureGame");
			if(has(Entity.Type.GAME)) {
				transferableLock.unlock("ensureGame");
				return;
			}

			final Thread returnLockTo = Thread.currentThread();
			Thread thread = new Thread() {
				@Override
				public void run() {
					OperationHandler.getInstance().execute(new AuthenticateGame(gameId, gameKey));
					transferableLock.transfer(returnLockTo);
					transferableLock.unlock("ensureGame");
				}
			};
			transferableLock.transfer(thread);
			thread.start();
		}
	}

	private Entity getEntityFromSharedPreferences(Entity.Type type) {
		String guid = sharedPreferences.getString(type.name() + GUID_SUFFIX, null);
		String secret = sharedPreferences.getString(type.name() + SECRET_SUFFIX, null);
		String terribleHackForQuickBlox = sharedPreferences.getString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, null);
		if(guid != null && secret != null) {
			return new Entity(type, guid, secret, terribleHackForQuickBlox);
		}
		return null;
	}

	/**
	 * Check if an entity with given type exists. The specified entity does not have to be stored
	 * in persistent storage.
	 * @param type Type of the entity to be checked
	 * @return True if an entity with specified type already exists, false otherwise
	 */
	public boolean has(Entity.Type type) {
		transferableLock.lock("has");
		boolean result = entities.get(type.ordinal()) != null;
		Log.d(LOG_TAG, "Checking entity presence with type " + type.name() + ": " + result);
		transferableLock.unlock("has");
		return result;
	}

	/**
	 * Retrieve entity with specified type.
	 * @param type Type of the entity to be retrieved
	 * @return A reference to the entity if such entity exists, null otherwise
	 */
	public Entity get(Entity.Type type) {
		transferableLock.lock("get");
		Entity result = entities.get(type.ordinal());
		Log.d(LOG_TAG, "Getting entity with type " + type.name() + ": " + result);
		transferableLock.unlock("get");
		return result;
	}

	public void put(Entity.Type type, String guid, String secret) {
		put(type, guid, secret, null);
	}

	public void put(Entity.Type type, String guid, String secret, Runnable postPutCallback) {
		put(type, guid, secret, null, postPutCallback);
	}

	/**
	 * Insert new or overwrite the existing entity to the existing session or store in the
	 * persistent storage even if there is no session existing yet.
	 * When the entity is being put or overwritten, entity change observers are notified via
	 * calling <code>callOnEntityChanged()</code> method
	 * @param type Type of the entity to be inserted or overwritten
	 * @param guid GUID of the inserted entity
	 * @param secret Secret key of the inserted entity
	 */
	public void put(Entity.Type type, String guid, String secret, String terribleHackForQuickBlox, Runnable postPutCallback) {
		transferableLock.lock("put");

		Log.d(LOG_TAG, "Putting entity with type " + type.name() + ": " + guid);
		Entity before = entities.get(type.ordinal());
		Entity after = null;

		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(guid != null) {
			after = new Entity(type, guid, secret, terribleHackForQuickBlox);
			editor.putString(type.name() + GUID_SUFFIX, guid);
			editor.putString(type.name() + SECRET_SUFFIX, secret);
			if (terribleHackForQuickBlox != null) {
				editor.putString(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX, terribleHackForQuickBlox);
			} else {
				editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
			}
		}
		else {
			editor.remove(type.name() + GUID_SUFFIX).remove(type.name() + SECRET_SUFFIX).remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
		}
		editor.commit();

		entities.put(type.ordinal(), after);

		if (postPutCallback != null)
		{
			postPutCallback.run();
		}

		synchronized (observers) {
			for(EntityChangedObserver observer : observers) {
				observer.callOnEntityChanged(type, before, after);
			}
		}

		transferableLock.unlock("put");

	}

	/**
	 * Drop all entities of the session, including the session itself
	 */
	public void clear() {
		transferableLock.lock("clear");

		for (Entity.Type type : Entity.Type.values()) {
			if (type == Entity.Type.SESSION)
				continue;
			Entity before = get(type);
			if (before != null) {
				synchronized (observers) {
					for(EntityChangedObserver observer : observers) {
						observer.callOnEntityChanged(type, before, null);
					}
				}
			}
		}

		entities = new SparseArray<Entity>();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(COUNTER);
		for (Entity.Type type : Entity.Type.values()) {
			editor.remove(type.name() + GUID_SUFFIX);
			editor.remove(type.name() + SECRET_SUFFIX);
			editor.remove(type.name() + TERRIBLE_HACK_FOR_QUICKBLOX_SUFFIX);
		}
		editor.commit();

		transferableLock.unlock("clear");
	}

	/**
	 * Create a signature of a string using the session secret key
	 * @param string String from which the signature is created
	 * @return The signature of the given string
	 */
	public String signString(final String string) {
		transferableLock.lock("signString");
		String signature = Utilities.sha1(entities.get(Entity.Type.SESSION.ordinal()).getSecret() + string);
		transferableLock.unlock("signString");
		return signature;
	}

	/**
	 * Sign the communication using the keys of the entities from the session.
	 * @param communication Communication to be signed
	 * @return The signed communication
	 */
	public GetSocialCommunication signCommunication(GetSocialCommunication communication) {

		transferableLock.lock("signCommunication");

		if (entities.size() > 0) {

			String CAP = "CAP " + (++counter);
			String secrets = "";
			for (Entity.Type type : Entity.Type.values()) {
				Entity entity = entities.get(type.ordinal());
				if (entity != null) {
					CAP += " " + entity.type.name().toLowerCase(Locale.ENGLISH) + ":" + entity.guid;
					secrets += entity.secret;
				}
			}

			String CAP_SIG_SRC = String.format("%s %s %s %s %s",
					communication.getOperation(),
					communication.getUrl().substring(GetSocial.API.length()),
					CAP,
					communication.getRequestBody() == null ? "" : communication.getRequestBody(),
					secrets);
			String CAP_SIG = Utilities.sha1(CAP_SIG_SRC);

			communication.setHeader("CAP", CAP);
			communication.setHeader("CAP_SIG", CAP_SIG);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(COUNTER, counter);
			editor.commit();
		}

		transferableLock.unlock("signCommunication");

		return communication;
	}




}

package im.getsocial.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stub.api.ApiServer;
import stub.api.Store;

/**
 * Base of the SDK's tests: starts the API stand-in, gives every test a fresh SDK (its static
 * singletons are reset by reflection), and waits for the SDK's threads and the main looper.
 */
@RunWith(StubRunner.class)
public abstract class SdkTestCase {

	public static final String KEY = "skyracerskey00000001" + "skyracers00000000001";
	public static final String DISABLED_GAME_KEY = "oldarcadekey00000002" + "oldarcade00000000002";
	public static final String QUIET_GAME_KEY = "quietfarmkey00000003" + "quietfarm00000000003";

	protected Context context;

	@Before
	public void startServerAndResetSdk() throws Exception {
		ApiServer.start();
		resetStatics(new File("target/classes"), "");
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * The operations still running for this test finish now, and what they posted runs with this
	 * test's SDK, not in the next test.
	 */
	@After
	public void finishOperations() throws Exception {
		Field singleton = OperationHandler.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		Object handler = singleton.get(null);
		Field executor = OperationHandler.class.getDeclaredField("executor");
		executor.setAccessible(true);
		for (int round = 0; round < 2; round++) {
			if (handler != null) {
				((ExecutorService) executor.get(handler)).submit(new Runnable() {
					public void run() {
					}
				}).get(20, TimeUnit.SECONDS);
			}
			idle();
		}
	}

	/** A resumed activity with the SDK resumed on it, as a game's onResume does. */
	protected Activity resumedGame() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		GetSocial.getInstance(controller.get()).onResume(controller.get());
		return controller.get();
	}

	/** Authenticates the game with the key and waits until the SDK says it is. */
	protected GetSocial authenticated(String key) throws Exception {
		final GetSocial getSocial = GetSocial.getInstance(context);
		getSocial.authenticateGame(key, null);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return getSocial.isGameAuthenticated();
			}
		});
		return getSocial;
	}

	/** Authenticates the game and a player with that name (their user id at a "test" provider) and waits until the user is verified. */
	protected GetSocial verifiedUser(String name) throws Exception {
		GetSocial getSocial = authenticated(KEY);
		Map<String, String> info = AuthPluginUtils.createMap(name, "token", null, 0);
		info.put(AuthPluginUtils.KEY_DISPLAY_NAME, name);
		getSocial.verifyUserIdentity("test", info, null);
		await(() -> getSocial.getUserIdentity() != null);
		return getSocial;
	}

	/**
	 * Signs the stand-in's user in on this session, on the server's side and the SDK's, as the
	 * identity flow ends, and waits until the SDK has verified the user.
	 */
	protected static void signIn(final String userGuid) throws Exception {
		String secret = Store.newSecret();
		synchronized (Store.class) {
			Store.Session server = Store.sessions.get(Session.getInstance().get(Session.Entity.Type.SESSION).getGuid());
			server.userGuid = userGuid;
			server.userSecret = secret;
		}
		Session.getInstance().put(Session.Entity.Type.USER, userGuid, secret);
		await(() -> GetSocial.getInstance().getUserIdentity() != null && userGuid.equals(GetSocial.getInstance().getUserIdentity().getGuid()));
	}

	protected static void setOnline(boolean online) {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out waiting");
	}

	/** Lets the SDK's threads and the main looper finish what they were given. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			idle();
			Thread.sleep(20);
		}
	}

	/**
	 * Empties the static collections of the SDK's classes and sets their other non-final statics
	 * back to null, false or 0 (UnitySDK gets a new instance; AuthPluginUtils' keys are constants
	 * though not final, and stay); final statics holding an SDK object
	 * (the Bus) have that object's collections emptied.
	 */
	private static void resetStatics(File directory, String packageName) throws Exception {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				resetStatics(file, packageName + name + ".");
			} else if (name.endsWith(".class") && packageName.startsWith("im.getsocial.sdk.") && !name.matches(".*\\$\\d.*")) {
				Class<?> type = Class.forName(packageName + name.substring(0, name.length() - 6), false, SdkTestCase.class.getClassLoader());
				for (Field field : type.getDeclaredFields()) {
					int modifiers = field.getModifiers();
					if (!Modifier.isStatic(modifiers) || field.isSynthetic() || field.isEnumConstant() || type == AuthPluginUtils.class) {
						continue;
					}
					field.setAccessible(true);
					if (Collection.class.isAssignableFrom(field.getType()) || Map.class.isAssignableFrom(field.getType())) {
						clear(field.get(null));
					} else if (Modifier.isFinal(modifiers)) {
						if (field.getType().getName().startsWith("im.getsocial.sdk.") && !field.getType().isEnum()) {
							Object value = field.get(null);
							for (Field member : field.getType().getDeclaredFields()) {
								if (!Modifier.isStatic(member.getModifiers()) && (Collection.class.isAssignableFrom(member.getType()) || Map.class.isAssignableFrom(member.getType()))) {
									member.setAccessible(true);
									clear(member.get(value));
								}
							}
						}
					} else if (field.getType() == type && type.getSimpleName().equals("UnitySDK")) {
						Constructor<?> constructor = type.getDeclaredConstructor();
						constructor.setAccessible(true);
						field.set(null, constructor.newInstance());
					} else if (field.getType().isEnum()) {
						field.set(null, field.getType().getEnumConstants()[0]);
					} else if (field.getType() == boolean.class) {
						field.setBoolean(null, false);
					} else if (field.getType().isPrimitive()) {
						field.set(null, field.getType() == long.class ? (Object) 0L : field.getType() == float.class ? (Object) 0f : field.getType() == double.class ? (Object) 0d : (Object) 0);
					} else {
						field.set(null, null);
					}
				}
			}
		}
	}

	private static void clear(Object collection) {
		try {
			if (collection instanceof Collection) {
				((Collection<?>) collection).clear();
			} else if (collection instanceof Map) {
				((Map<?, ?>) collection).clear();
			}
		} catch (UnsupportedOperationException constant) {
			// a fixed list, such as Entity's entity types
		}
	}
}

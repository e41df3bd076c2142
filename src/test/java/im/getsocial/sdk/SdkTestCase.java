package im.getsocial.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.getsocial.sdk.UI.Controller;
import im.getsocial.sdk.UI.Layer;
import im.getsocial.sdk.operation.OperationHandler;
import im.getsocial.sdk.plugins.utils.AuthPluginUtils;
import im.getsocial.sdk.unity.GetSocialUnityActivity;
import im.getsocial.sdk.unity.UnitySDK;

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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import stub.api.ApiServer;
import stub.api.FeedRoutes;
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

	/**
	 * The game starts again on the same device: once what the SDK was still doing has finished, so
	 * that none of it reaches the new SDK, the SDK is new and keeps what it saved.
	 */
	protected void restart() throws Exception {
		settle();
		finishOperations();
		startServerAndResetSdk();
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
		return verifiedUser(authenticated(KEY), name);
	}

	/** Verifies a player with that name (their user id at a "test" provider) on the authenticated game, as a game does, and waits until the SDK has. */
	protected static GetSocial verifiedUser(final GetSocial getSocial, final String name) throws Exception {
		Map<String, String> info = AuthPluginUtils.createMap(name, "token", null, 0);
		info.put(AuthPluginUtils.KEY_DISPLAY_NAME, name);
		getSocial.verifyUserIdentity("test", info, null);
		await(() -> getSocial.getUserIdentity() != null && name.equals(getSocial.getUserIdentity().getDisplayName()));
		return getSocial;
	}

	/** The game's Unity activity started (with the intent, if not null) and the game authenticated through UnitySDK. */
	protected static ActivityController<GetSocialUnityActivity> unityAuthenticated(Intent intent) throws Exception {
		ActivityController<GetSocialUnityActivity> game = Robolectric.buildActivity(GetSocialUnityActivity.class, intent).setup();
		idle();
		UnitySDK.getInstance().authenticateGame(KEY, null);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return UnitySDK.getInstance().isGameAuthenticated();
			}
		});
		return game;
	}

	/** A new user of the stand-in with that name, as another player. */
	protected static String user(String name) {
		synchronized (Store.class) {
			Store.User user = Store.newUser();
			user.displayName = name;
			return user.guid;
		}
	}

	/** An activity of the game's on the server, as if the game had posted it. */
	protected static FeedRoutes.Activity seed(String text, String tags) {
		FeedRoutes.Activity activity = new FeedRoutes.Activity();
		activity.guid = "a" + Store.newSecret().substring(0, 19);
		activity.game = "skyracers00000000001";
		activity.group = "";
		activity.text = text;
		activity.tags = tags;
		activity.date = System.currentTimeMillis() / 1000;
		synchronized (Store.class) {
			FeedRoutes.activities.add(activity);
		}
		return activity;
	}

	/** The root of the layer the SDK shows its screen on. */
	protected static View layer() throws Exception {
		Field field = Controller.class.getDeclaredField("activeLayer");
		field.setAccessible(true);
		return ((Layer) field.get(GetSocial.getController())).root;
	}

	/** The views of the type that are shown, in drawing order. */
	protected static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && root.isShown()) {
			found.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return found;
	}

	/** Waits until the layer shows at least that many views of the type, and returns them. */
	protected static <T extends View> List<T> awaitViews(final Class<T> type, final int count) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return views(layer(), type).size() >= count;
			}
		});
		return views(layer(), type);
	}

	/** The views shown on the layer whose description is that text, such as the rows of a list. */
	protected static List<View> described(String description) throws Exception {
		List<View> found = new ArrayList<View>();
		for (View view : views(layer(), View.class)) {
			if (description.equals(String.valueOf(view.getContentDescription()))) {
				found.add(view);
			}
		}
		return found;
	}

	/** All text shown in the view, a line each. */
	protected static String text(View view) {
		StringBuilder text = new StringBuilder();
		for (TextView textView : views(view, TextView.class)) {
			text.append(textView.getText()).append('\n');
		}
		return text.toString();
	}

	/** The text view (such as a button) that shows the text. */
	protected static TextView button(View root, String text) {
		for (TextView textView : views(root, TextView.class)) {
			if (textView.getText().toString().equals(text)) {
				return textView;
			}
		}
		throw new AssertionError("no " + text);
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

/*
 * Reads build settings once, at class load, from an optional BuildConfig class found by
 * reflection. If that class or one of its fields is missing or inaccessible, the built-in default
 * is used instead. The static block looks up the class and passes it to getField for each
 * constant.
 */
package im.getsocial.sdk;

/**
 * <p>
 * Build configuration settings
 *
 */
public class GetSocialBuildConfig {

    public static final String API_PREFIX;
    public static final String ENVIRONMENT;
    public static final String VERSION_NAME;
    public static final String ENV_MASTER = "master";
    public static final String ENV_STAGING = "staging";
    public static final String ENV_TESTING = "testing";


    static {
        // A null result here makes every getField call return its default.
        Class buildConfig = getBuildConfig();
        API_PREFIX = getField(buildConfig, "API_PREFIX", "v25");
        ENVIRONMENT = getField(buildConfig, "ENVIRONMENT", ENV_TESTING);
        VERSION_NAME = getField(buildConfig, "VERSION_NAME", "3.4.0");
    }

    public static boolean isMasterEnvironment() {
        // The match ignores case, so "Master" also counts as the master environment.
        return ENVIRONMENT.equalsIgnoreCase(ENV_MASTER);
    }

    private static Class getBuildConfig() {
        try {
            return Class.forName("im.getsocial.sdk.BuildConfig");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static String getField(Class buildConfig, String name, String defaultValue) {
        if (buildConfig == null)
            return defaultValue;

        try {
            // Passing null reads the static field. A field that isn't a String throws
            // ClassCastException, which is not caught here.
            return (String) buildConfig.getField(name).get(null);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }

        return defaultValue;
    }
}

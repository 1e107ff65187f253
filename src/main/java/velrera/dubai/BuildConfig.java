package velrera.dubai;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

package jack.nado.superspecification;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

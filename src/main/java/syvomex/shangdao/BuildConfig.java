package syvomex.shangdao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

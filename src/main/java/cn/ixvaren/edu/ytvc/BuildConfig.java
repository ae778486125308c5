package cn.ixvaren.edu.ytvc;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}

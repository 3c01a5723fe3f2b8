package com.prilalia.zhiyutongxun;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}

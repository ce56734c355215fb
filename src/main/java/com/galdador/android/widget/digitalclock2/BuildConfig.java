package com.galdador.android.widget.digitalclock2;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}

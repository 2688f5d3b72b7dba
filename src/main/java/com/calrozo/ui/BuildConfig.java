package com.calrozo.ui;

import java.util.Date;

public final class BuildConfig {
    public static final Date buildTime = new Date(1796990400000L);
}

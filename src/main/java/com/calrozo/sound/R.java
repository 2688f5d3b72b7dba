package com.calrozo.sound;

public final class R {
    private R() {}
}

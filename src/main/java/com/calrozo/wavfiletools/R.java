package com.calrozo.wavfiletools;

public final class R {
    private R() { }  // this is to prevent someone from instantiating the class
}

package com.syritia.debugbridge;

public final class R {
    private R() {
    }
}

package com.veldetia.provisionsecurity;

public final class R {
    private R() {}
}

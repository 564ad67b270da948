package com.example.libtalksdk;

public final class R {
    private R()
    {
    }
}

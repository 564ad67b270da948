package com.elsavia.service.detect;

import com.elsavia.service.a_2;

/**
 * Stand-in for the UC (Gism) SDK's DetectRecorder.Callback, which no registry serves: it holds the
 * launch listener in field c, where DetectRecorder reads it.
 */
public class b implements DetectRecorder.Callback {
    public final a_2 c;

    public b(a_2 listener) {
        c = listener;
    }
}

/*
 * Builder setters each change one setting and return the builder for chaining. builder() copies
 * the settings into a manager, with defaults of shake on, bar not immersive, dialog display and
 * threshold 1000. register() only appends that manager to registered.
 */
package com.pgyersdk.feedback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Pgyer feedback SDK, which no registry serves. A builder makes a manager holding
 * its settings; register() records the manager (registered) instead of listening for shakes.
 */
public class PgyerFeedbackManager {
    /** Every registered manager, in order. */
    public static final List<PgyerFeedbackManager> registered = Collections.synchronizedList(new ArrayList<PgyerFeedbackManager>());

    public final boolean shakeInvoke;
    public final boolean barImmersive;
    public final TYPE displayType;
    public final int shakingThreshold;
    public final Map<String, String> moreParams;

    private PgyerFeedbackManager(PgyerFeedbackBuilder builder) {
        shakeInvoke = builder.shakeInvoke;
        barImmersive = builder.barImmersive;
        displayType = builder.displayType;
        shakingThreshold = builder.shakingThreshold;
        moreParams = new LinkedHashMap<>(builder.moreParams);
    }

    public void register() {
        registered.add(this);
    }

    public enum TYPE {
        ACTIVITY_TYPE,
        DIALOG_TYPE
    }

    public static class PgyerFeedbackBuilder {
        private boolean shakeInvoke = true;
        private boolean barImmersive;
        private TYPE displayType = TYPE.DIALOG_TYPE;
        private int shakingThreshold = 1000;
        private final Map<String, String> moreParams = new LinkedHashMap<>();

        public PgyerFeedbackBuilder setShakeInvoke(boolean shakeInvoke) {
            this.shakeInvoke = shakeInvoke;
            return this;
        }

        public PgyerFeedbackBuilder setBarImmersive(boolean barImmersive) {
            this.barImmersive = barImmersive;
            return this;
        }

        public PgyerFeedbackBuilder setDisplayType(TYPE displayType) {
            this.displayType = displayType;
            return this;
        }

        public PgyerFeedbackBuilder setMoreParam(String key, String value) {
            moreParams.put(key, value);
            return this;
        }

        public PgyerFeedbackBuilder setShakingThreshold(int threshold) {
            this.shakingThreshold = threshold;
            return this;
        }

        public PgyerFeedbackManager builder() {
            return new PgyerFeedbackManager(this);
        }
    }
}

/*
 * Each static factory returns a new builder whose values go into an insertion-ordered map, so
 * toString lists them in call order. build passes that same map to the Event without copying it,
 * so a setter called after build still changes that Event.
 */
package com.elsavia.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the UC (Gism) analytics SDK's event builders, which no registry serves. Each
 * builder makes an Event holding its name and the values it was given.
 */
public class GismEventBuilder {

    public static RegisterBuilder onRegisterEvent() {
        return new RegisterBuilder();
    }

    public static PayBuilder onPayEvent() {
        return new PayBuilder();
    }

    public static RoleBuilder onRoleEVent() {
        return new RoleBuilder();
    }

    public static UpgradeBuilder onUpgradeEvent() {
        return new UpgradeBuilder();
    }

    public static class Event {
        public final String name;
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }

        @Override
        public String toString() {
            return name + " " + values;
        }
    }

    public static class RegisterBuilder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public RegisterBuilder isRegisterSuccess(boolean success) {
            values.put("success", success);
            return this;
        }

        public RegisterBuilder registerType(String type) {
            values.put("type", type);
            return this;
        }

        public Event build() {
            return new Event("register", values);
        }
    }

    public static class PayBuilder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public PayBuilder isPaySuccess(boolean success) {
            values.put("success", success);
            return this;
        }

        public PayBuilder payAmount(int amount) {
            values.put("amount", amount);
            return this;
        }

        public PayBuilder contentName(String name) {
            values.put("content", name);
            return this;
        }

        public Event build() {
            return new Event("pay", values);
        }
    }

    public static class RoleBuilder {
        public Event build() {
            return new Event("role", new LinkedHashMap<String, Object>());
        }
    }

    public static class UpgradeBuilder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public UpgradeBuilder level(int level) {
            values.put("level", level);
            return this;
        }

        public Event build() {
            return new Event("upgrade", values);
        }
    }
}

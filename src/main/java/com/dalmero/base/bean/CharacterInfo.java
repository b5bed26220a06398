/*
 * Plain mutable holder for one role event: type names the event and value carries the role's
 * level, name and server. It stores only what setters or a JSON mapper put in, with no checks, so
 * any field stays null until set.
 */
package com.dalmero.base.bean;

/**
 * Role data sent with the "track" call, as JSON
 * {"type": "login" | "levelup", "value": {"level", "name", "server"}}.
 */
public class CharacterInfo {
    private String type;
    private ValueBean value;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ValueBean getValue() {
        return value;
    }

    public void setValue(ValueBean value) {
        this.value = value;
    }

    /**
     * All three fields are Strings, level included, so no numeric conversion or range check
     * happens here.
     */
    public static class ValueBean {
        private String level;
        private String name;
        private String server;

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }
    }
}

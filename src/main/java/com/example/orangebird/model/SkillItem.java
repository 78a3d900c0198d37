/*
 * A skill with its id and name, plus a selected flag that callers read and toggle.
 */
package com.example.orangebird.model;

public class SkillItem {
    int id;

    String name;

    boolean seleched;

    public String getName() {
        return name;
    }

    public boolean getSeleched() {
        return seleched;
    }

    public void setSeleched(boolean seleched) {
        this.seleched = seleched;
    }
}

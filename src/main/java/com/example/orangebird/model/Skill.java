/*
 * Holds a skills list, null until set, and a certificates list starting empty.
 */
package com.example.orangebird.model;

import java.util.ArrayList;
import java.util.List;

public class Skill {
    List<SkillItem> skills;

    List<String> certificates = new ArrayList<>();

    public List<SkillItem> getSkills() {
        return skills;
    }

    public void setSkills(List<SkillItem> skills) {
        this.skills = skills;
    }

    public List<String> getCertificates() {
        return certificates;
    }

    /**
     * Copies into the existing list, which is never replaced; a null argument throws, and passing
     * getCertificates() itself leaves it empty.
     */
    public void setCertificates(List<String> certificates) {
        this.certificates.clear();
        this.certificates.addAll(certificates);
    }
}

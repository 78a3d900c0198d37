/*
 * Holds banners and trainingcenter lists, an unreadmessage flag and two URL strings, signurl and
 * groupurl, each exposed through a getter and setter.
 */
package com.example.orangebird.model;

import java.util.List;

public class Home {
    /**
     * Both lists stay null until set.
     */
    List<Banner> banners;
    List<Train> trainingcenter;
    /**
     * Boxed Boolean, so it may be null when unset, and unboxing it, as in an if condition, then
     * throws NullPointerException.
     */
    Boolean unreadmessage;

    String signurl;

    String groupurl;

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<Train> getTrainingcenter() {
        return trainingcenter;
    }

    public void setTrainingcenter(List<Train> trainingcenter) {
        this.trainingcenter = trainingcenter;
    }

    public Boolean getUnreadmessage() {
        return unreadmessage;
    }

    public void setUnreadmessage(Boolean unreadmessage) {
        this.unreadmessage = unreadmessage;
    }

    public String getSignurl() {
        return signurl;
    }

    public void setSignurl(String signurl) {
        this.signurl = signurl;
    }

    public String getGroupurl() {
        return groupurl;
    }

    public void setGroupurl(String groupurl) {
        this.groupurl = groupurl;
    }
}

/*
 * Personal details kept as strings: real_name, id_card, education, census, emergency_tel, mobile,
 * the three card_* photos and is_real_name. Every field except mobile and is_real_name has both a
 * getter and a setter, so those two can only be read through this class.
 */
package com.example.orangebird.model;

/**
 * The card_* photo URLs must not be null (the screen calls isEmpty on them); is_real_name reads "true" once verified.
 */
public class RealName {
    String real_name;

    String id_card;

    String education;

    String census;

    String emergency_tel;

    String mobile;

    String card_face;

    String card_con;

    String card_whole;

    /**
     * Text rather than a boolean; comparing with "true".equals(...) also handles a null value
     * without throwing.
     */
    String is_real_name;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getCensus() {
        return census;
    }

    public void setCensus(String census) {
        this.census = census;
    }

    public String getEmergency_tel() {
        return emergency_tel;
    }

    public void setEmergency_tel(String emergency_tel) {
        this.emergency_tel = emergency_tel;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCard_face() {
        return card_face;
    }

    public void setCard_face(String card_face) {
        this.card_face = card_face;
    }

    public String getCard_con() {
        return card_con;
    }

    public void setCard_con(String card_con) {
        this.card_con = card_con;
    }

    public String getCard_whole() {
        return card_whole;
    }

    public void setCard_whole(String card_whole) {
        this.card_whole = card_whole;
    }

    public String getIs_real_name() {
        return is_real_name;
    }
}

/*
 * Nested read-only shape: Position wraps a Result, which holds a Location, a title and an AdInfo,
 * and Location holds lat and lng as doubles. Every field is package-private with a getter.
 */
package com.example.orangebird.model;

/**
 * A place-search answer: result holds the point, its title and its ad_info.
 */
public class Position {
    Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        Location location;

        String title;

        AdInfo ad_info;

        public Location getLocation() {
            return location;
        }

        public String getTitle() {
            return title;
        }

        public AdInfo getAd_info() {
            return ad_info;
        }
    }

    public static class Location {
        double lat;

        double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}

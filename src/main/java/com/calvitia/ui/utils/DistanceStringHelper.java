package com.calvitia.ui.utils;

import android.text.style.TtsSpan;

public class DistanceStringHelper {

    /**
     * Returns the distance rounded to whole feet, or to whole miles when it is above one mile.
     * Examples of values: "50 ft", "2 miles".
     * Returns null when the rounded value is not positive.
     */
    public static Distance getRoundedImperialDistanceString(double distanceMeters) {
        // Report feets
        double distanceFeet = distanceMeters * 3.28084;
        // Exactly one mile (5280 ft, about 1609.34 m) is still reported in feet. Only longer
        // distances switch to miles.
        if(distanceFeet <= 5280) {
            // Under half a foot rounds to 0 and gives null. For example, 0.1 m is about 0.33 ft.
            long feets = Math.round(distanceFeet);
            if(feets>0) {
                return new Distance(feets, "ft");
            } else {
                return null; // do not report less than a foot
            }
        }

        // Report miles
        long miles = Math.round(distanceFeet/5280);
        if(miles>0) {
            return new Distance(miles, "miles");
        }
        return null;
    }

    /**
     * Returns the distance rounded to whole meters, or to whole kilometers when it is above one kilometer.
     * Examples of values: "50 m", "1 km".
     * Returns null when the rounded value is not positive.
     */
    public static Distance getRoundedMetricDistanceString(double distanceMeters) {
        // Exactly 1000 m stays "1000 m". 1499 m gives "1 km" and 1500 m gives "2 km".
        if(distanceMeters > 1000) {
            long kilometers = Math.round(distanceMeters/1000d);
            if(kilometers>0) {
                // returns value like 4 km.
                return new Distance(kilometers, "km");
            }
        } else {
            long meters = Math.round(distanceMeters);
            if(meters>0) {
                // returns value like 200 m.
                return new Distance(meters, "m");
            }
        }
        return null;
    }

    public static class Distance {
        private final long value;
        private final String unit;

        public Distance(long value, String unit) {
            this.value = value;
            this.unit = unit;
        }

        public long getValue() {
            return value;
        }

        public String getUnit() {
            return unit;
        }

        /**
         * Accepts abbreviated and spelled-out unit names after trimming. An unrecognised unit
         * yields null.
         */
        public String getUnitSingular() {
            String unitSingular = null;
            switch(unit.trim()) {
                case "m":
                case "meter":
                case "meters":
                    unitSingular = "meter";
                    break;
                case "km":
                case "kilometer":
                case "kilometers":
                    unitSingular = "kilometer";
                    break;
                case "mi":
                case "mile":
                case "miles":
                    unitSingular = "mile";
                    break;
                case "ft":
                case "feet":
                case "foot":
                case "feets":
                    unitSingular = "foot";
                    break;
            }
            return unitSingular;
        }

        public String asString() {
            // A zero value prints as an empty string rather than "0 m".
            return value == 0 ? "" : new StringBuilder().append(value).append(" ").append(unit).toString();
        }

        @Override
        public String toString() {
            return value == 0 ? "" : new StringBuilder().append(value).append(" ").append(unit).toString();
        }

        /**
         * Returns null when the unit has no singular mapping, so callers must handle a missing
         * span.
         */
        public TtsSpan asSpan() {
            TtsSpan span = null;
            String unitSingular = getUnitSingular();
            if(unitSingular != null) {
                span = new TtsSpan.MeasureBuilder()
                        .setNumber(value)
                        .setUnit(unitSingular)
                        .build();
            }
            return span;
        }

    }
}

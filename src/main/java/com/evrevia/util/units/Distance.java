/*
 * An immutable length stored only in meters; each factory multiplies by an exact international
 * factor, so 3 feet gives 0.9144 m.
 */
package com.evrevia.util.units;

/**
 * A length entered in one of the units the app offers, converted to meters.
 */
public final class Distance {

    private final double meters;

    public Distance(double meters) {
        this.meters = meters;
    }

    public static Distance fromFeet(double feet) {
        return new Distance(feet * 0.3048);
    }

    public static Distance fromYards(double yards) {
        return new Distance(yards * 0.9144);
    }

    public static Distance fromMiles(double miles) {
        // One mile is 1760 yards, so the factor is 1760 × 0.9144 = 1609.344.
        return new Distance(miles * 1609.344);
    }

    public static Distance fromKilometers(double kilometers) {
        return new Distance(kilometers * 1000);
    }

    public double toMeters() {
        return meters;
    }
}

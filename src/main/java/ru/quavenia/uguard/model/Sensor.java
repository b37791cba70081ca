/*
 * Converts an input voltage into a displayed value: expr is evaluated with the variable U, then
 * printed with precision decimals and unit.
 */
package ru.quavenia.uguard.model;

public class Sensor {

    private final String name;
    private final String expr;
    /**
     * Null means two decimals are shown, e.g. 12.5 prints as "12.50" followed by the unit.
     */
    private final Integer precision;
    private final String unit;

    public Sensor(String name, String expr, Integer precision, String unit) {
        this.name = name;
        this.expr = expr;
        this.precision = precision;
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    public String getExpr() {
        return expr;
    }

    public Integer getPrecision() {
        return precision;
    }

    public String getUnit() {
        return unit;
    }
}

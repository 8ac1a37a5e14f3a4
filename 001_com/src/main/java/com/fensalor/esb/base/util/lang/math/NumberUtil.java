package com.fensalor.esb.base.util.lang.math;

public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * @return value, or defaultValue when value is null
     */
    public static int defaultInt(Integer value, int defaultValue) {
        return value == null ? defaultValue : value.intValue();
    }

    /**
     * Parses the trimmed text of value as a float.
     * 
     * @throws NumberFormatException when it is not a number
     */
    public static float toFloat(Object value) {
        if (value == null) {
            throw new NumberFormatException("null");
        }
        return Float.parseFloat(value.toString().trim());
    }

    /**
     * Narrows as Java does: the fraction is cut off toward zero.
     */
    public static int toInt(float value) {
        return (int) value;
    }

    /**
     * Narrows as Java does: the fraction is cut off toward zero.
     */
    public static long toLong(float value) {
        return (long) value;
    }
}

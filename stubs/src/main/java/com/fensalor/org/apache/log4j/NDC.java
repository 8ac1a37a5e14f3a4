/* Stand-in for the application server's repackaged log4j 1.2 (host product, not rebuilt): hands on to reload4j (org.apache.log4j). */
package com.fensalor.org.apache.log4j;

public class NDC {

    public static void push(String message) {
        org.apache.log4j.NDC.push(message);
    }

    public static String pop() {
        return org.apache.log4j.NDC.pop();
    }

    public static String get() {
        return org.apache.log4j.NDC.get();
    }

    public static void clear() {
        org.apache.log4j.NDC.clear();
    }
}

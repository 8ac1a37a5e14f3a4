/*
 * Turns a Class into a short type name by streaming Class.getName() through a reader and decoding
 * JVM descriptor letters. Each leading '[' adds "[]" after the element name. For example, int[][]
 * has the name "[[I" and becomes "int[][]", and String[] has the name "[Ljava.lang.String;" and
 * becomes "String[]". A plain class name takes the default branch, which drops the package, so
 * "java.util.Map" becomes "Map".
 */
package com.fensalor.esb.base.util.lang;

import java.io.BufferedReader;
import java.io.CharArrayReader;
import java.io.IOException;

/**
 * 
 * 处理java类工具
 * 
 */
public class ClassUtil {

    private ClassUtil() {

    }

    /**
     * 由类名获得简短java type
     * 
     * @param clazz Class
     * @return simple java type
     */
    public static String getSimpleName(Class<?> clazz) {
        if (null == clazz) {
            return "null";
        }
        // A null class yields the text "null" instead of throwing.
        return getSimpleName(new BufferedReader(new CharArrayReader(clazz.getName().toCharArray())));
    }

    // *******************************//
    // Private Method
    // *******************************//
    private static String getSimpleName(BufferedReader reader) {
        try {
            String tmp;
            // Marking before the read lets the default branch reset and re-read the first
            // character as part of the class name.
            reader.mark(1);
            switch (reader.read()) {
                case (int) 'L':
                    tmp = getSimpleName(reader.readLine());
                    return tmp;
                case (int) 'Z':
                    return "boolean";
                case (int) 'B':
                    return "byte";
                case (int) 'C':
                    return "char";
                case (int) 'D':
                    return "double";
                case (int) 'F':
                    return ("float");
                case (int) 'I':
                    return ("int");
                case (int) 'J':
                    return ("long");
                case (int) 'S':
                    return ("short");
                case (int) '[':
                    // Recursion consumes one '[' per level and appends "[]" on the way out, so
                    // nesting depth equals the number of bracket pairs.
                    return getSimpleName(reader) + "[]";
                // -1 means the stream was empty, with no character left to decode.
                case -1:
                    return "null";
                default:
                    reader.reset();
                    tmp = getSimpleName(reader.readLine());
                    return tmp;
            }
        } catch (IOException e) {
            // A read error is reported in the returned text, not thrown.
            return "unknown type: " + e.getMessage();
        }
    }

    /**
     * Drops a trailing ';' from object descriptors, then everything up to the last '.'. For
     * example, "a.b.Outer$Inner" becomes "Outer$Inner".
     */
    private static String getSimpleName(String javaPackageName) {
        String rtn = javaPackageName;
        if (null != javaPackageName) {
            if (javaPackageName.endsWith(";")) {
                rtn = javaPackageName.substring(0, javaPackageName.length() - 1);
            }
            if (rtn.lastIndexOf(".") > -1) {
                rtn = rtn.substring(rtn.lastIndexOf(".") + 1, rtn.length());
            }
        }
        return rtn;
    }

}

/*
 * Static string helpers used across the codebase: blank checks, converting between strings and
 * lists, turning wildcard file patterns into Java regexes, rewriting path lists, duplicate
 * detection, unique name generation, wildcard matching, decoding unicode escapes, counting
 * substrings, and a path-prefix test. Several methods build on isNullOrEmpty and stringToList, so
 * their notion of "empty" always includes whitespace-only strings.
 */
package com.fensalor.esb.base.util.lang;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 提供对字符串常用的一些操作.
 * 
 */
public class StringUtil {

    // 正则表达式中的特殊字符,包括\
    public static final char[] SPECIAL_CHARS = { '\\', '?', '*', '^', '.', '+', '-', '[', ']', '{', '}', '(', ')', '$',
            '&', '|' };

    // *******************************//
    // Constructor
    // *******************************//

    private StringUtil() {
    }

    // *******************************//
    // StringUtil Method
    // *******************************//

    /**
     * 是否为非空字符串(包括空格)
     * 
     * @param str
     *            String
     * @return boolean
     */
    public static boolean isNotNullAndEmpty(String str) {
        // Whitespace-only strings count as empty, making this the exact negation of isNullOrEmpty.
        return str != null && str.trim().length() > 0;
    }

    /**
     * 是否为null或者""字符串(包括空格)
     * 
     * @param str
     *            String
     * @return boolean
     */
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 把串转为列表
     * 
     * @param pStr
     *            String
     * @return List
     */
    public static List<String> stringToList(String pStr, String regex) {
        // Returns a fresh mutable list, empty for blank input.
        List<String> list = new ArrayList<String>();
        if (isNullOrEmpty(pStr)) {
            return list;
        }
        // The separator is a regular expression, so characters like "." or "|" must be escaped.
        // String.split drops trailing empty parts, so "a,,b," split on "," gives [a, "", b].
        String[] strArr = pStr.split(regex);
        for (String str : strArr) {
            list.add(str);
        }
        return list;
    }

    /**
     * 列表转换成串
     * 
     * @param list
     * @param connector
     *            连接字符
     * @return
     */
    public static String listToString(List<String> list, String connector) {
        if (list == null || list.isEmpty()) {
            return "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (String str : list) {
                builder.append(str).append(connector);
            }
            // 删除后面的分割连接字符串
            int len = builder.length();
            // Removes the connector appended after the last element, so ["a","b"] joined with ","
            // goes from "a,b," to "a,b".
            builder.delete(len - connector.length(), len);
            return builder.toString();
        }

    }

    /**
     * 获取列表中和参数串相同的串(忽略大小写)
     * 
     * @param strList
     * @return
     */
    public static String getEQIgnoreCaseStrFromList(List<String> strList, String pStr) {
        // StringUtils.equalsIgnoreCase treats two nulls as equal, so a null pStr returns the first
        // null element.
        if (strList == null) {
            return null;
        }
        for (String str : strList) {
            if (StringUtils.equalsIgnoreCase(str, pStr)) {
                return str;
            }
        }
        return null;
    }

    /**
     * 把匹配规则串转为有效的java正则表达式
     * 
     * @param regex
     *            规则串(约定：? 表示任意字符，*表示任意字符串)
     * @return java regex
     */
    public static String getJavaRegex(String regex) {
        // This exact pattern short-circuits to a regex that matches anything, including
        // separators.
        if (regex.equals("*.*")) {
            return ".*";
        }
        // Both slash styles are normalized to the platform separator. Backslashes are then doubled
        // before other escaping, so the escape backslashes added later are not doubled again.
        regex = regex.replace("/", File.separator);
        regex = regex.replace("\\", File.separator);
        // 替换
        regex = regex.replace("\\", "\\\\");
        // '*' and '?' are left out because they are wildcards translated below.
        regex = replaceRegexSpecialpChar(regex, new char[] { '.', '+', '-', '[', ']', '{', '}', '(', ')', '$', '&', '|' });
        regex = regex.replace("**", ".+");
        // This character class excludes the separator, so "*" and "?" never cross a directory
        // boundary.
        String fileRegex = "[^\\x" + Integer.toHexString(File.separatorChar) + "]";
        regex = regex.replace("*", fileRegex + "*");
        regex = regex.replace("?", fileRegex);
        regex = regex.replace(".+", ".*");

        return regex;
    }

    /**
     * 把正则表达式中的某特殊字符替换成转义后的
     * 
     * @param regex
     * @return
     */
    private static String replaceRegexSpecialpChar(String regex, char[] specialChars) {
        // Each occurrence gets a backslash in front. SPECIAL_CHARS lists '\\' first, so
        // backslashes added for later characters are not escaped a second time.
        for (char c : specialChars) {
            regex = regex.replace(String.valueOf(c), "\\" + c);
        }
        return regex;
    }

    /**
     * 替换所有特殊字符
     * 
     * @param regex
     * @return
     */
    public static String replaceRegexSpecialpChar(String regex) {
        return replaceRegexSpecialpChar(regex, SPECIAL_CHARS);
    }

    /**
     * 路径串中的符合匹配规则的字串替换成另一个串.
     * 
     * @param path
     *            路径(支持多个，用;)
     * @param regex
     *            匹配规则(必须为java正则表达式，可以用getJavaRegex()方法获取)
     * @param replacement
     *            替换串
     * @return
     */
    public static String transPath(String path, String regex, String replacement) {
        // Blank input returns null, not an empty string.
        if (isNullOrEmpty(path)) {
            return null;
        }
        List<String> pathList = stringToList(path, File.pathSeparator);
        StringBuilder buffer = new StringBuilder();
        for (String classPath : pathList) {
            // Only the first match in each entry is replaced. Entries are joined back with the
            // platform path separator.
            classPath = classPath.replaceFirst(regex, replacement);
            buffer.append(classPath);
            buffer.append(File.pathSeparator);
        }
        // Drops the separator appended after the last entry.
        buffer.setLength(buffer.length() - 1);
        return buffer.toString();
    }

    /**
     * 查找某个字符串在字符串数组中的位置
     * 
     * @param array
     * @param str
     * @return
     */
    public static int getIndexInArray(String[] array, String str) {
        // Returns the index of the first exact match, or -1 if there is none.
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(str)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 生成唯一名称
     * 
     * @param names
     *            容易匹配的名称集合
     * @param prefix
     *            前缀
     */
    public static String genUniqueName(List<String> names, String prefix) {
        // Counts up from 1 until a free name appears. With prefix "item" and names
        // ["item1","item2"] the result is "item3", and with ["item2"] it is "item1".
        if (prefix == null) {
            prefix = "";
        }

        if (names == null || names.isEmpty()) {
            return prefix + 1;
        }

        int index = 1;
        String name = prefix + index;
        while (names.contains(name)) {
            index++;
            name = prefix + index;
        }
        return name;
    }

    /**
     * 生成唯一名称
     * 
     * @param names
     *            名称集合
     * @param prefix
     *            前缀
     */
    public static String genUniqueName(String[] names, String prefix) {
        // Copies the array into a list so the list overload does the search. A null array behaves
        // like an empty one.
        List<String> list = new ArrayList<String>();
        if (names != null) {
            for (String c : names) {
                list.add(c);
            }
        }
        return genUniqueName(list, prefix);
    }

    /**
     * 判断数组中是否存在一个相等的串
     * 
     * @param strArr
     * @param pStr
     * @return
     */
    public static boolean hasEquals(String[] strArr, String pStr) {
        // Stops at the first element equal to pStr.
        for (String str : strArr) {
            if (pStr.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断串列表里面有相等的两个串
     * 
     * @param strList
     * @return
     */
    public static boolean hasEquals(List<String> strList) {
        // Compares every pair. A null first element is skipped and equals(null) is false, so nulls
        // never count as duplicates.
        if (strList == null || strList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < strList.size(); i++) {
            for (int j = i + 1; j < strList.size(); j++) {
                String str1 = strList.get(i);
                String str2 = strList.get(j);
                if (str1 != null && str1.equals(str2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断串列表里面有相等(忽略大小写)的两个串
     * 
     * @param strList
     * @return
     */
    public static boolean hasEqualsIgnoreCase(List<String> strList) {
        if (strList == null || strList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < strList.size(); i++) {
            for (int j = i + 1; j < strList.size(); j++) {
                String str1 = strList.get(i);
                String str2 = strList.get(j);
                if (str1 != null && str1.equalsIgnoreCase(str2)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 模糊查找支持*,?
     * 
     * @param str
     * @param matchStr
     * @return
     */
    public static boolean matcher(String str, String matchStr) {
        // Each "*" becomes ".*" and each "?" becomes exactly one character, and the trailing ".*"
        // makes this a case-insensitive prefix match. For example, "ab?" becomes "ab.{1}.*" and
        // matches "ABC", while "b" does not match "abc" because matches() anchors at the start.
        String regex = matchStr.trim();
        regex = regex.replace("*", ".*");
        regex = regex.replace("?", ".{1}");
        regex = regex + ".*";

        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 将字符串中的Unicode编码转换成汉字，如果有多个，则一次替换
     * 
     * @param str
     * @return
     */
    public static String unicodeToString(String str) {
        // Group 1 is the whole escape and group 2 is its four hex digits.
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        Matcher matcher = pattern.matcher(str);
        char ch;
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(2), 16);
            str = str.replace(matcher.group(1), ch + "");
        }
        return str;
    }

    /**
     * 判断字符串中包含另外一个字符串的数量
     * 
     * @param str
     *            字符串
     * @param searchStr
     *            带查找的字符串
     * @return
     */
    public static int containsCount(String str, String searchStr) {
        if (isNullOrEmpty(str) || isNullOrEmpty(searchStr)) {
            return 0;
        }
        int count = 0;
        int start = 0;
        // Matches do not overlap, because the search resumes after each match. For example, "aaa"
        // contains "aa" only once.
        int end = str.indexOf(searchStr);
        while (end != -1) {
            count++;
            start = end + searchStr.length();
            end = str.indexOf(searchStr, start);
        }

        return count;

    }

    /**
     * 判断某个xpath是否是另一个xpath的父节点
     * 
     * @param xPathOne
     * @param xPathTwo
     * @return
     */
    public static boolean isTheAncestorOfXpathTwo(String xPathOne, String xPathTwo, String separator) {
        // separator is a regex. Equal paths also return true, for example "a/b" against "a/b" or
        // "a/b/c".
        String[] xPathAArray = xPathOne.split(separator);
        // Only the first N segments of the second path are compared, where N is the number of
        // segments in the first, and EqualsBuilder compares them element by element. For example,
        // "a/b" against "a/bc" compares [a,b] with [a,bc] and returns false.
        String[] xPathBArray = xPathTwo.split(separator);
        if (xPathAArray.length > xPathBArray.length) {
            return false;
        }
        int minLen = xPathAArray.length;
        String[] newXPathAArray = new String[minLen];
        System.arraycopy(xPathAArray, 0, newXPathAArray, 0, minLen);
        String[] newXPathBArray = new String[minLen];
        System.arraycopy(xPathBArray, 0, newXPathBArray, 0, minLen);
        return new EqualsBuilder().append(newXPathAArray, newXPathBArray).isEquals();
    }
}

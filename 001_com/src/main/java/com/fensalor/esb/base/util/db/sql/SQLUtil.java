/*
 * String helpers for building and splitting SQL text. They count '?' parameters, split a script
 * into statements and turn named placeholders into JDBC '?' markers while recording each name with
 * its position. They also join column names and wrap a query so only its shape, or one row, is
 * fetched. All methods are static and keep no state between calls, apart from the placeholder list
 * the caller passes in and that parseSQLString fills.
 */
package com.fensalor.esb.base.util.db.sql;

import com.fensalor.esb.base.util.codec.binary.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLUtil {

    public static int getSqlParameterCount(String sql) {
        // Counts on the UTF-8 bytes. Every byte of a multi-byte character is 0x80 or higher, so
        // none can equal '?'. Each '?' is counted, including ones inside literals or comments,
        // e.g. "a=? and b='?'" gives 2.
        byte[] bytes = StringUtil.getBytesUnchecked(sql, "UTF-8");

        int count = 0;
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == '?') {
                count++;
            }
        }

        return count;
    }

    /**
     * Only '\n' is replaced, so a "\r\n" line break becomes "\r ".
     */
    public static String replaceNewLineToSpace(String sql) {
        int len = sql.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char ch = sql.charAt(i);
            if (ch == '\n') {
                sb.append(' ');
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Splits on every ';', including one inside a literal. Leading lines of a chunk whose trimmed
     * text starts with "--" are left out of that chunk. Text after the last ';' is a statement
     * too, e.g. "a;b" gives ["a", "b"].
     */
    public static List<String> parseSQLString(String sqls) {
        if (sqls == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        List<String> sqlList = new ArrayList<>();
        for (int i = 0; i <= sqls.length(); i++) {
            // Once past the end, a virtual ';' flushes the last chunk, which is why the loop runs
            // to length inclusive.
            char ch = i < sqls.length() ? sqls.charAt(i) : ';';
            if (ch == ';') {
                String sql = builder.toString().trim();
                while (sql.startsWith("--")) {
                    int nl = sql.indexOf('\n');
                    sql = nl < 0 ? "" : sql.substring(nl + 1).trim();
                }
                // Blank chunks are dropped, so ";;" or a chunk made only of comment lines adds
                // nothing to the list.
                if (!com.fensalor.esb.base.util.lang.StringUtil.isNullOrEmpty(sql)) {
                    sqlList.add(sql);
                }
                builder.setLength(0);
            } else {
                builder.append(ch);
            }
        }

        return sqlList;
    }

    /**
     * Each match's text minus its first and last character becomes the name, numbered from 1 in
     * match order. For example, a pattern matching "{id}" and "{x}" in "a={id} and b={x}" adds
     * ("id",1) and ("x",2) and returns "a=? and b=?". Entries are appended to placeHolders, and
     * numbering restarts at 1 each call. With no match the list is untouched and sql is returned
     * as is.
     */
    public static String parseSQLString(String sql, Pattern pattern, List<PlaceHolder> placeHolders) {
        Matcher matcher = pattern.matcher(sql);
        if (!matcher.find()) {
            return sql;
        }

        String placeHolder = null;
        int index = 1;
        do {
            int start = matcher.start();
            int end = matcher.end();
            placeHolder = sql.substring(start + 1, end - 1);
            placeHolders.add(new PlaceHolder(placeHolder, index));
            index++;
        } while (matcher.find());
        // replaceAll resets the matcher and rescans from the start, so every match found in the
        // loop is replaced.
        return matcher.replaceAll("?");
    }

    public static class PlaceHolder {

        String placeHolder;

        int index;

        PlaceHolder(String placeHolder, int index) {
            this.placeHolder = placeHolder;
            this.index = index;
        }

        public String getPlaceHolder() {
            return placeHolder;
        }

        public int getIndex() {
            return index;
        }

    }

    public static String columnNamesToString(List<String> colList) {
        StringBuilder builder = new StringBuilder();
        for (String col : colList) {
            // A comma is added before every column but the first. An empty list gives "".
            if (builder.length() != 0) {
                builder.append(",");
            }
            builder.append(col);
        }

        return builder.toString();
    }

    public static String columnNamesToNestedString(List<String> list) {
        StringBuilder builder = new StringBuilder();
        for (String str : list) {
            if (builder.length() != 0) {
                builder.append(",");
            }
            // Each name is wrapped in single quotes, e.g. ["a","b"] gives "'a','b'". This suits an
            // IN list of string values.
            builder.append("'").append(str).append("'");
        }

        return builder.toString();
    }

    public static String wrapSQLWithWhere1Equal2(String originalSQL) {
        if (com.fensalor.esb.base.util.lang.StringUtil.isNullOrEmpty(originalSQL)) {
            return originalSQL;
        }
        // Wraps the query as a derived table with an always-false condition. The database returns
        // the result columns but no rows. Null or empty input comes back unchanged.
        String templateSQL = "SELECT * FROM (" + originalSQL + ") TMP_TABLE WHERE 1=2";
        return templateSQL;
    }
    public static String wrapSQLWithLimit1(String originalSQL) {
        if (com.fensalor.esb.base.util.lang.StringUtil.isNullOrEmpty(originalSQL)) {
            return originalSQL;
        }
        // Appends the clause directly after the query text, so the query must end without a
        // semicolon.
        String templateSQL =originalSQL +" LIMIT 1";

        return templateSQL;
    }
}

/*
 * Quotes SQL identifiers that would clash with reserved words, per database dialect. Keyword sets
 * for MySQL, Oracle and MSSQL are loaded once from classpath resources when the class initialises.
 * getKeyword maps a DBType onto one of the three dialect methods. Each of those upper-cases the
 * identifier, checks it against the set and wraps it in the dialect's quote character. Every other
 * listed type, and any unlisted one, gets the identifier back unchanged. main is a standalone
 * helper that rewrites the Oracle keyword resource into one word per line.
 */
package com.fensalor.esb.base.util.db.sql;

import com.fensalor.esb.base.resource.datasource.model.DBType;
import com.fensalor.esb.base.util.io.FileUtil;
import com.fensalor.esb.base.util.lang.StringUtil;
import com.fensalor.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SQLKeywordUtil {

    private static final Logger logger = Logger.getLogger(SQLKeywordUtil.class.getName());

    /**
     * Holds exactly three entries, keyed MYSQL, ORACLE and MSSQL. Versioned variants such as
     * ORACLE11g or MSSQL2008 are routed to these keys in getKeyword, not stored separately.
     */
    private static final Map<DBType, Set<String>> keywordMap;

    static {
        keywordMap = new HashMap<DBType, Set<String>>();
        keywordMap.put(DBType.MYSQL, getKeywordSetFromFile("META-INF/sqlkeyworks/mysql.properties"));
        keywordMap.put(DBType.ORACLE, getKeywordSetFromFile("META-INF/sqlkeyworks/oracle.properties"));
        keywordMap.put(DBType.MSSQL, getKeywordSetFromFile("META-INF/sqlkeyworks/mssql.properties"));
    }

    public static String getKeyword(DBType dbType, String keyword) {
        // A null type, or a null or empty identifier, is returned as given, so the dialect methods
        // below never receive null.
        if (dbType == null || StringUtil.isNullOrEmpty(keyword)) {
            return keyword;
        }
        // Types are compared by their getType string, not by enum identity.
        String type = dbType.getType();
        if (type.equals(DBType.ORACLE.getType()) || type.equals(DBType.ORACLE9i.getType())
                || type.equals(DBType.ORACLE10g.getType()) || type.equals(DBType.ORACLE11g.getType())) {
            return getOracleKeyword(keyword);
        } else if (type.equals(DBType.MYSQL.getType())) {
            return getMySQLKeyword(keyword);
        } else if (type.equals(DBType.MSSQL.getType()) || type.equals(DBType.MSSQL2000.getType())
                || type.equals(DBType.MSSQL2005.getType()) || type.equals(DBType.MSSQL2008.getType())) {
            return getMSSQLKeyword(keyword);
        } else if (type.equals(DBType.DB2.getType()) || type.equals(DBType.DB2V81.getType())
                || type.equals(DBType.DB2AS400.getType())) {
            return keyword;
        } else if (type.equals(DBType.HSQL.getType())) {
            return keyword;
        } else if (type.equals(DBType.FOXPRO.getType())) {
            return keyword;
        } else if (type.equals(DBType.INFORMIX.getType())) {
            return keyword;
        } else if (type.equals(DBType.DAMENG60.getType())) {
            return keyword;
        } else if (type.equals(DBType.KINGBASEES61.getType())) {
            return keyword;
        } else if (type.equals(DBType.SHENTONG71.getType())) {
            return keyword;
        }

        return keyword;
    }

    private static String getOracleKeyword(String pKeyword) {
        String keyword = pKeyword;
        Set<String> keywordSet = keywordMap.get(DBType.ORACLE);
        // Oracle also quotes any identifier that is not all upper case, because unquoted names
        // fold to upper case. For example, "name" becomes "\"name\"" even when it is not a
        // keyword, while "NAME" stays bare unless NAME is in the set.
        if (keywordSet != null && keywordSet.contains(keyword.toUpperCase())) {
            keyword = "\"" + keyword + "\"";
        } else if (!keyword.equals(keyword.toUpperCase())) {
            keyword = "\"" + keyword + "\"";
        }

        return keyword;
    }

    private static String getMySQLKeyword(String pKeyword) {
        String keyword = pKeyword;
        Set<String> keywordSet = keywordMap.get(DBType.MYSQL);
        // The lookup upper-cases the identifier, so only set entries stored in upper case can
        // match. MySQL wraps a match in backticks, e.g. "order" becomes "`order`".
        if (keywordSet != null && keywordSet.contains(keyword.toUpperCase())) {
            keyword = "`" + keyword + "`";
        }
        return keyword;
    }

    private static String getMSSQLKeyword(String pKeyword) {
        String keyword = pKeyword;
        Set<String> keywordSet = keywordMap.get(DBType.MSSQL);
        if (keywordSet != null && keywordSet.contains(keyword.toUpperCase())) {
            keyword = "\"" + keyword + "\"";
        }
        return keyword;
    }

    private static Set<String> getKeywordSetFromFile(String filename) {
        // getResourceAsStream gives null for a missing resource. readInputStreamToString then
        // throws IOException, so a missing file ends in the catch below and yields an empty set.
        InputStream in = SQLKeywordUtil.class.getClassLoader().getResourceAsStream(filename);
        try {
            String content = FileUtil.readInputStreamToString(in);
            // One keyword per line. Each piece is trimmed before being added, which also strips a
            // trailing carriage return from Windows line endings.
            String[] keywords = content.split("\n");
            Set<String> keywordSet = new HashSet<String>();
            for (String keyword : keywords) {
                if (StringUtil.isNullOrEmpty(keyword)) {
                    continue;
                }
                keywordSet.add(keyword.trim());
            }
            return keywordSet;
        } catch (IOException e) {
            logger.error("读取数据库关键字文件失败：" + filename);
        }

        // Returned on read failure. The set is immutable, and a dialect with it simply quotes
        // nothing by keyword.
        return Collections.emptySet();
    }

    public static void main(String[] args) throws IOException {
        // Rewrites the Oracle keyword resource in place, from its resolved file location. Carriage
        // returns become newlines, and blank lines collapse through the repeated replace. Spaces
        // then become newlines, so words on one line end up one per line, the format
        // getKeywordSetFromFile reads.
        File file = new File(SQLKeywordUtil.class.getClassLoader().getResource("./META-INF/sqlkeyworks/oracle.properties").getFile());
        String content = FileUtil.readFileToString(file);
        content = content.replace("\r", "\n");
        while (content.contains("\n\n")) {
            content = content.replaceAll("\n\n", "\n");
        }
        content = content.replace(" ", "\n");
        System.out.println(content);
        FileUtil.writeByteArrayToFile(file, content.getBytes());
        System.out.println(file.getAbsolutePath());
        System.out.println(file.exists());
    }

}

/*
 * Permission made of an object and an action, each a "/"-separated path where "*" in this
 * permission matches any segment. implies holds only when this object covers the other's object
 * and this action covers the other's action; anything other than a SimplePermission is never
 * implied. The positive flag is stored and exposed, but implies does not read it.
 */
package com.fensalor.esb.security.auth.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.shiro.authz.Permission;

public class SimplePermission implements Permission {

    /**
     * Marks a part the resolver could not fill.
     */
    public static final String INVALID_STRING = "INVALID"; // 无效权限标志

    private String permObj; // 权限客体

    private String action; // 操作方式

    private boolean isPositive; // 标志肯定权限还是否定权限

    public SimplePermission(String permObj, String action, boolean isPositive) {
        this.permObj = permObj;
        this.action = action;
        this.isPositive = isPositive;
    }

    @Override
    public boolean implies(Permission p) {
        if (!(p instanceof SimplePermission))
            return false;
        SimplePermission impliedPermission = (SimplePermission) p;
        String impliedPermObj = impliedPermission.permObj;
        String impliedAction = impliedPermission.action;
        if (!imply(permObj, impliedPermObj)) { // 权限客体判断
            return false;
        }
        if (!imply(action, impliedAction)) { // 操作方式判断
            return false;
        }
        return true;
    }

    // "/"分割的字符串
    private boolean imply(String src, String implied) {
        // A missing or INVALID part on the implied side is never covered, not even by "*".
        if (implied == null || implied.equals(INVALID_STRING)) {
            return false;
        }
        List<String> parts = getParts(src);
        List<String> impliedParts = getParts(implied);
        int partSize = parts.size();
        int impliedPartSize = impliedParts.size();
        if (partSize < impliedPartSize) { // 被比较的组成部分数大
            // 将自身组成部分数补足到同被比较组成部分数相等
            for (int i = 0; i < impliedPartSize - partSize; i++) {
                parts.add("*");
            }
        } else if (partSize > impliedPartSize) { // 自身的组成部分数大

            // Each of the other's segments must match this one literally, or this one must be "*".
            for (int i = 0; i < impliedPartSize; i++) {
                if (!parts.get(i).equals(impliedParts.get(i)) && !parts.get(i).equals("*") // 通配*
                ) {
                    return false;
                }
            }

            // 被比较部分都相等的情况下,需要检查自身的超出部分为*则也可满足权限包含
            for (int i = impliedPartSize; i < partSize; i++) {
                if (!parts.get(i).equals("*")) { // 通配*
                    return false;
                }
            }

            return true;
        }
        // Lengths are now equal; only this side's "*" acts as a wildcard, so a target "*" is
        // matched only by "*".
        for (int i = 0, j = parts.size(); i < j; i++) {
            if (parts.get(i).equals(impliedParts.get(i)) || parts.get(i).equals("*") // 通配*
            ) {
                continue;
            }
            return false;
        }
        return true;
    }

    private List<String> getParts(String str) {
        String delimiter = "/";
        // Empty segments are skipped, so "a//b" and "/a/b/" both give [a, b].
        StringTokenizer tokenizer = new StringTokenizer(str, delimiter);
        List<String> parts = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            parts.add(tokenizer.nextToken());
        }
        return parts;
    }

    public boolean isPositive() {
        return isPositive;
    }

}

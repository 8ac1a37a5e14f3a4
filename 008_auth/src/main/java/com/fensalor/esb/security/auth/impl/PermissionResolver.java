/*
 * Turns a colon-separated string into a positive SimplePermission built from its first two tokens;
 * a missing token stays INVALID and tokens past the second are ignored.
 */
package com.fensalor.esb.security.auth.impl;

import java.util.StringTokenizer;

import org.apache.shiro.authz.Permission;

public class PermissionResolver implements org.apache.shiro.authz.permission.PermissionResolver {

    @Override
    public Permission resolvePermission(String permissionString) {
        if (permissionString == null) {
            return null;
        }
        StringTokenizer tokenizer = new StringTokenizer(permissionString, ":");
        String[] tokens = new String[] {SimplePermission.INVALID_STRING, SimplePermission.INVALID_STRING};
        // E.g. "queue/a:read:x" gives object "queue/a" and action "read", and "queue" alone leaves
        // action INVALID. StringTokenizer skips empty tokens, so "a::b" yields "a" and "b".
        for (int i = 0; tokenizer.hasMoreTokens();) {
            tokens[i++] = tokenizer.nextToken();
            if (i == 2) {
                break;
            }
        }
        SimplePermission sp = new SimplePermission(tokens[0], tokens[1], true);
        return sp;
    }
}

/*
 * Enumerates cluster roles, each with a lowercase key string, and maps a key back to its role.
 */
package com.fensalor.esb.base.product;

public enum ClusterRole {
    
    MANAGER("manager"), RUNTIME("runtime"), LB("lb"), NO_CLUSTER("");

    private String key;

    ClusterRole(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Compares keys ignoring case, so MANAGER and manager both match; returns null when no key
     * matches, including for a null key.
     */
    public static ClusterRole getValue(String key) {
        for (ClusterRole module : values()) {
            if (module.key.equalsIgnoreCase(key)) {
                return module;
            }
        }
        return null;
    }
}

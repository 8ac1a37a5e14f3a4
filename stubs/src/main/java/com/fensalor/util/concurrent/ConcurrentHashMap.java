/* Stand-in for the application server's concurrent map (host product, not rebuilt): java.util.concurrent's. */
package com.fensalor.util.concurrent;

public class ConcurrentHashMap<K, V> extends java.util.concurrent.ConcurrentHashMap<K, V> {

    private static final long serialVersionUID = 1L;
}

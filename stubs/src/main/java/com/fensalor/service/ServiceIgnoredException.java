/* Stand-in for the application server's exception by which a service asks to be skipped (host product, not rebuilt). */
package com.fensalor.service;

public class ServiceIgnoredException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceIgnoredException() {
    }
}

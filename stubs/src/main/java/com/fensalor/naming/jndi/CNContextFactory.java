/*
 * Stand-in for the application server's JNDI context factory (host product, not rebuilt): one
 * in-memory naming tree per JVM, shared by every InitialContext, handed on to simple-jndi.
 */
package com.fensalor.naming.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.osjava.sj.MemoryContextFactory;

public class CNContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        Hashtable<Object, Object> env = new Hashtable<Object, Object>();
        env.put("org.osjava.sj.jndi.shared", "true");
        env.put("jndi.syntax.separator", "/");
        return new MemoryContextFactory().getInitialContext(env);
    }
}

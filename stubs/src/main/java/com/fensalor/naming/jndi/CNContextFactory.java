/*
 * Stand-in for the application server's JNDI context factory (host product, not rebuilt): one
 * in-memory naming tree per JVM, shared by every InitialContext, handed on to simple-jndi.
 */
package com.fensalor.naming.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.osjava.sj.MemoryContextFactory;

public class CNContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
        Hashtable<Object, Object> env = new Hashtable<Object, Object>();
        env.put("org.osjava.sj.jndi.shared", "true");
        // Closing one InitialContext releases that context only; the shared tree stays bound.
        env.put("org.osjava.sj.jndi.ignoreClose", "true");
        env.put("jndi.syntax.separator", "/");
        return new MemoryContextFactory().getInitialContext(env);
    }

    /** The host's binding of its resources: binds name (e.g. JNDI/esb_db), creating the folders on its path. */
    public static void rebind(String name, Object value) throws NamingException {
        Context context = new InitialContext();
        Name path = context.getNameParser("").parse(name);
        Context folder = context;
        for (int i = 0; i < path.size() - 1; i++) {
            try {
                folder = (Context) folder.lookup(path.get(i));
            } catch (NameNotFoundException e) {
                folder = folder.createSubcontext(path.get(i));
            }
        }
        folder.rebind(path.get(path.size() - 1), value);
    }
}

/* Stand-in for the MQ server's admin client (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin.loginer;

/**
 * A login session of the MQ admin client. The project only passes it between MQUtil calls, so it
 * has no members yet.
 */
public interface IMqLoginer {
}

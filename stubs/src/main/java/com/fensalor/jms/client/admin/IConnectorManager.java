/* Stand-in for the MQ server's admin client (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

/**
 * Administration of one routing connector.
 */
public interface IConnectorManager {

    void start() throws JmsAdminException;
}

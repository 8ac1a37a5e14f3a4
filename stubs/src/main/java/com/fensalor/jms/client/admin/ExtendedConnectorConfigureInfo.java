/* Stand-in for the MQ admin client's extended connector settings (host product, not rebuilt): only the members this project calls. */
package com.fensalor.jms.client.admin;

/**
 * Connector settings as reported back by the MQ admin client.
 */
public class ExtendedConnectorConfigureInfo extends ConnectorConfigureInfo {

    private static final long serialVersionUID = 1L;

    public ExtendedConnectorConfigureInfo(String name, String host, int port) {
        super(name, host, port);
    }
}

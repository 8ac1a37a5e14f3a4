/*
 * Loads the current proxy configuration, adds one proxy and one destination that refers to it by
 * id, and saves both lists. A second manager then checks that the file holds exactly these
 * entries, the password included.
 */
package com.fensalor.esb.config.center.proxy;

import static org.junit.Assert.assertEquals;

import com.fensalor.esb.base.netproxy.NetProxyConfigHelper.Destination;
import com.fensalor.esb.base.netproxy.NetProxyConfigHelper.ProxyItem;
import com.fensalor.esb.config.center.common.CfgRsState;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The proxy tab: a proxy and a destination added through ProxyCfgManager are in proxy-config.xml
 * (the test copy of the home folder's) and read back.
 */
public class ProxyCfgManagerTest {

    @Test
    public void addedProxyIsInProxyConfigXml() throws Exception {
        ProxyCfgManager mgr = new ProxyCfgManager();
        mgr.load();
        // The new proxy is added to a copy of the loaded list, so save receives the existing
        // entries plus the new one.
        List<ProxyItem> proxies = new ArrayList<ProxyItem>(mgr.getProxyList());
        ProxyItem proxy = new ProxyItem();
        proxy.setId("p1");
        proxy.setHost("proxy.example.org");
        proxy.setPort(3128);
        proxy.setType("Http");
        proxy.setUser("u");
        proxy.setPassword("pw");
        proxies.add(proxy);
        List<Destination> dests = new ArrayList<Destination>(mgr.getDestList());
        Destination dest = new Destination();
        dest.setRefProxyId("p1");
        dest.setHost("ws.example.org");
        dest.setPort(80);
        dests.add(dest);

        assertEquals(CfgRsState.STATE_CODE.SUCCESSED, mgr.save(proxies, dests).getStateCode());

        // A new manager rereads the file, so the checks do not depend on state kept in mgr.
        ProxyCfgManager reread = new ProxyCfgManager();
        reread.load();
        // Exactly one proxy and one destination are expected, so the proxy file must start with no
        // proxies and no destinations.
        assertEquals(1, reread.getProxyList().size());
        ProxyItem saved = reread.getProxyList().get(0);
        assertEquals("p1", saved.getId());
        assertEquals("proxy.example.org", saved.getHost());
        assertEquals(3128, saved.getPort());
        assertEquals("pw", saved.getPassword());
        assertEquals(1, reread.getDestList().size());
        assertEquals("ws.example.org", reread.getDestList().get(0).getHost());
        assertEquals("p1", reread.getDestList().get(0).getRefProxyId());
    }
}

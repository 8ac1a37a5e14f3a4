/*
 * Works out, once per JVM through the eagerly built INSTANCE, the address and ports this node
 * serves on. The bind address comes from ESBBaseService and is checked against the host's own IPs,
 * then resolved to an InetAddress. The Muxer supplies the plain, secure and mutual-auth ports, and
 * the plain port is joined to the address to form an HTTP URL prefix. The getters only return
 * these stored values.
 */
package com.fensalor.esb.base.communication;

import com.fensalor.esb.base.ESBBaseService;
import com.fensalor.esb.base.util.net.IPUtil;
import com.fensalor.logging.Logger;
import com.fensalor.net.Muxer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

public class MuxerAdapter {
	private final static Logger logger = Logger.getLogger(MuxerAdapter.class
			.getName());
	private String bindAddress;
	private InetAddress bindInetAddress;
	private String httpURLPrefix;
	private int port;
	private int securePort;
	private int mutualAuthPort;

	public final static MuxerAdapter INSTANCE = new MuxerAdapter();

	private MuxerAdapter() {
		init();
	}

	private synchronized void init() {
		bindAddress = ESBBaseService.INSTANCE.getBindAddress();
		logger.info("Begin to init MuxerAdapter, BindAddress[" + bindAddress + "]");
		checkBindAddress();
		try {
			if (bindAddress != null) {
				bindInetAddress = InetAddress.getByName(bindAddress);
			} else {
				bindInetAddress = InetAddress.getLocalHost();
			}
		} catch (UnknownHostException e) {
			// On a failed lookup bindInetAddress stays null and setup goes on to read the ports.
			logger.error("绑定IP错误", e);
		}
		port = Muxer.getMuxer().getPort();
		securePort = Muxer.getMuxer().getSecurePort();
		mutualAuthPort = Muxer.getMuxer().getMutualAuthPort();
		httpURLPrefix = "http://" + (bindAddress == null && bindInetAddress != null ? bindInetAddress.getHostAddress() : bindAddress) + ":" + port;
	}

	private void checkBindAddress() {
		if (bindAddress == null) {
			return;
		}
		List<String> allLocalIpList = IPUtil.getAllLocalIp();
		if (!allLocalIpList.contains(bindAddress)) {
			// An Error thrown here escapes the constructor, so initializing the INSTANCE field
			// fails.
			throw new Error("Address:" + bindAddress + " is illegal.");
		}
	}

	public String getBindAddress() {
		return bindAddress;
	}

	public InetAddress getBindInetAddress() {
		return bindInetAddress;
	}

	public String getHttpURLPrefix() {
		return httpURLPrefix;
	}

	public int getMutualAuthPort() {
		return mutualAuthPort;
	}

	public int getPort() {
		return port;
	}

	public int getSecurePort() {
		return securePort;
	}
}

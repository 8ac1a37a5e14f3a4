/*
 * Groups an output and an input security configuration under the wssConfig root. Both getters
 * create an empty child on first access, so callers never receive null. isAddWSS reports whether
 * either side asks for WS-Security.
 */
package com.fensalor.esb.base.resource.ws.model.security;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="wssConfig")
public class WSSConfig implements Serializable{
	private static final long serialVersionUID = 4318534137844471227L;
	
	private WSSOutputConfig wssOutputConfig;
	private WSSInputConfig wssInputConfig;

	/**
	 * Lazy creation means marshalling, which calls this getter, always writes a wssOutputConfig
	 * element, even if it is empty.
	 */
	@XmlElement(name = "wssOutputConfig")
	public WSSOutputConfig getWssOutputConfig() {
		if(wssOutputConfig == null)
			wssOutputConfig = new WSSOutputConfig();
		return wssOutputConfig;
	}

	public void setWssOutputConfig(WSSOutputConfig wssOutputConfig) {
		this.wssOutputConfig = wssOutputConfig;
	}

	@XmlElement(name = "wssInputConfig")
	public WSSInputConfig getWssInputConfig() {
		if(wssInputConfig == null)
			wssInputConfig = new WSSInputConfig();
		return wssInputConfig;
	}

	public void setWssInputConfig(WSSInputConfig wssInputConfig) {
		this.wssInputConfig = wssInputConfig;
	}
	
	/**
	 * Reads the fields directly, not through the getters, so it creates no children. A missing
	 * side counts as false, and the result is the OR of both sides.
	 */
	public boolean isAddWSS(){
		boolean	isAddWSS  = false;
		if(wssOutputConfig != null)
			isAddWSS |= wssOutputConfig.isAddWSS();
		if(wssInputConfig != null)
			isAddWSS |= wssInputConfig.isAddWSS();
		return isAddWSS;
	}
}

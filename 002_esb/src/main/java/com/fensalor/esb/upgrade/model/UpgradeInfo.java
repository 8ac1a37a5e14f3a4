/*
 * A JAXB root element that carries three string lists: directories, files and filters. Each
 * getter's annotation puts its list inside a named wrapper element. The main method fills the
 * directory and filter lists from semicolon-separated strings and prints the XML that JAXBUtil
 * produces for the bean, so the file list is marshalled empty.
 */
package com.fensalor.esb.upgrade.model;

import com.fensalor.esb.base.util.xml.JAXBUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class UpgradeInfo {
	
	/**
	 * The lists start empty rather than null, so callers can append to them through the getters,
	 * as main does.
	 */
	private List<String> dir = new ArrayList<String>();
	private List<String> file = new ArrayList<String>();
	private List<String> filter = new ArrayList<String>();
	
	/**
	 * With this wrapper, each entry marshals as a dir element inside a single dirs element, and
	 * the same pattern applies to filters and files.
	 */
	@XmlElementWrapper(name = "dirs")
	public List<String> getDir() {
		return dir;
	}

	public void setDir(List<String> dir) {
		this.dir = dir;
	}

	@XmlElementWrapper(name = "filters")
	public List<String> getFilter() {
		return filter;
	}

	public void setFilter(List<String> filter) {
		this.filter = filter;
	}

	@XmlElementWrapper(name = "files")
	public List<String> getFile() {
		return file;
	}

	public void setFile(List<String> file) {
		this.file = file;
	}
	
	public static void main(String[] args) {
		UpgradeInfo info = new UpgradeInfo();
		String dirStr = "bpm;cdc;certconfig;config;fstore;messageflow;schedule;services;trigger;ws;fileTemp;resource";
		String[] dires = dirStr.split(";");
		for (String string : dires) {
			info.getDir().add(string);
		}
		
		String filterStr = "config/esb.conf;config/UpgradeInfo.xml;config/cert;config/messageTool;config/template;config/category.properties";
		String[] filters = filterStr.split(";");
		for (String string : filters) {
			info.getFilter().add(string);
		}
		
		try {
			// A JAXBException is only printed, so nothing is output in that case.
			System.out.println(JAXBUtil.marshToXmlBinding(UpgradeInfo.class, info));
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}

}

package com.fensalor.esb.base.resource.sync.mapconvertor;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * OtherPropertyMapAdapter用来在XML中表示HashMap&lt;String, Object&gt;的类型：
 * 每个映射项写为一个entry元素，含key和value。
 */
public class OtherPropertyMapConvertor {

	/**
	 * Because the list starts empty, addEntry needs no setup. Passing null to setEntrys makes the
	 * next addEntry throw NullPointerException.
	 */
	private List<MapEntry> entrys = new ArrayList<MapEntry>();

	@XmlElement(name = "entry")
	public List<MapEntry> getEntrys() {
		return entrys;
	}

	public void setEntrys(List<MapEntry> entrys) {
		this.entrys = entrys;
	}

	/**
	 * Appends without checking for a duplicate key, so the same key can appear more than once in
	 * the list.
	 */
	public void addEntry(MapEntry entry) {
		entrys.add(entry);
	}

	/**
	 * 一个映射项。value写出时带xsi:type，读回时还原为对应的Java类型（如String、Integer）。
	 */
	public static class MapEntry {

		private String key;

		private Object value;

		@XmlElement(name = "key")
		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		/**
		 * The value is declared as Object, so the runtime type of each value determines how JAXB
		 * writes and reads it.
		 */
		@XmlElement(name = "value")
		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}
}

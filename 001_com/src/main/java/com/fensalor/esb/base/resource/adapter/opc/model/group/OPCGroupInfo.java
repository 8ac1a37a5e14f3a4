/*
 * Describes one group inside an adapter: its ID and alias, the items it reads, its alarm
 * configurations, whether it is active and synchronous, and how often it is polled. Both lists
 * start empty, and the flags and frequency start at true, true and 1000, so a freshly built group
 * has defaults before any setter runs. Every property is exposed to JAXB through an annotated
 * getter, with items and alarm configs each wrapped in a parent element.
 */
package com.fensalor.esb.base.resource.adapter.opc.model.group;

import com.fensalor.esb.base.resource.adapter.opc.model.alarm.OPCAlarmConfigInfo;
import com.fensalor.esb.base.resource.adapter.opc.model.item.OPCItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "OPCGroupInfo")
public class OPCGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

    // 本身逻辑ID 由本身管理
	private String groupID;
	
    private String groupAlias;

	// declaredItem
	private List<OPCItemInfo> items = new ArrayList<OPCItemInfo>();

	// declaredAlarm
	private List<OPCAlarmConfigInfo> alarmConfigs = new ArrayList<OPCAlarmConfigInfo>();

	private boolean active = true;

	private boolean synchronous = true;

	// 抓取频率
	private int frequency = 1000;

	@XmlElement
    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

	/**
	 * There is no range check, so zero or negative values are stored as given.
	 */
	@XmlElement
    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

	@XmlElement
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

	@XmlElement
    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

	@XmlElement
    public String getGroupAlias() {
        return groupAlias;
    }

    public void setGroupAlias(String groupAlias) {
        this.groupAlias = groupAlias;
    }

	/**
	 * Written as an items element with one item child per entry; alarmConfigs uses the same shape.
	 */
	@XmlElementWrapper(name = "items")
	@XmlElement(name = "item")
	public List<OPCItemInfo> getItems() {
		return items;
	}

    public void setItems(List<OPCItemInfo> items) {
        this.items = items;
    }

	@XmlElementWrapper(name = "alarmConfigs")
	@XmlElement(name = "alarmConfig")
	public List<OPCAlarmConfigInfo> getAlarmConfigs() {
		return alarmConfigs;
	}

    public void setAlarmConfigs(List<OPCAlarmConfigInfo> alarmConfigs) {
        this.alarmConfigs = alarmConfigs;
    }
}

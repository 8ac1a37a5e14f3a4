/*
 * Table model behind the editable proxy list: each row is a ProxyItem, and the six columns map to
 * its id, host, port, user, password and type. Every cell is editable, and setValueAt writes the
 * typed text into the item. Adds, deletes and value-changing edits notify PropertyChangeListeners
 * under PROXY_TABLE_PROPERTY, while initData and setDataList load rows without that notice.
 * getDataList hands out the backing list itself, so readers such as the proxy choice dialog see
 * the rows as currently edited.
 */
package com.fensalor.esb.config.center.proxy;

import com.fensalor.esb.base.netproxy.NetProxyConfigHelper.ProxyItem;
import com.fensalor.esb.util.ESBCfgCommonUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang.math.NumberUtils;

public class ProxyTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public static final String PROXY_TABLE_PROPERTY = "proxy_table_property";

	/**
	 * 
	 * Proxy-Table Head info.
	 * 
	 */

	private String[] proxyTableHeader = {
			ESBCfgCommonUtil.getI18Txt("CFG_PROXY_HEADER_ID"),
			ESBCfgCommonUtil.getI18Txt("CFG_PROXY_HEADER_HOST"),
			ESBCfgCommonUtil.getI18Txt("CFG_PROXY_HEADER_PORT"),
			ESBCfgCommonUtil.getI18Txt("CFG_PROXY_HEADER_USR"),
			ESBCfgCommonUtil.getI18Txt("CFG_PROXY_HEADER_PWD"),
			ESBCfgCommonUtil.getI18Txt("CFG_PROXY_HEADER_PROXYTYPE")};

	/**
	 * These index constants follow the order of proxyTableHeader, and getValueAt and setValueAt
	 * dispatch on them, so reordering the header means moving them together.
	 */
	public static final int COLUMN_INDEX_ID = 0;

	public static final int COLUMN_INDEX_HOST = 1;

	public static final int COLUMN_INDEX_PORT = 2;

	public static final int COLUMN_INDEX_USR = 3;

	public static final int COLUMN_INDEX_PWD = 4;

	public static final int COLUMN_INDEX_PROXYTYPE = 5;

	private JTable table;

	private JPasswordField passwordField;

	private PropertyChangeSupport propertyChangeSupport;

	private List<ProxyItem> dataList = new ArrayList<ProxyItem>();

	public ProxyTableModel() {
		propertyChangeSupport = new PropertyChangeSupport(this);
	}

	public void initData(List<ProxyItem> list) {
		if (!dataList.isEmpty()) {
			dataList.clear();
		}
		// A null list still clears the rows, but it returns before fireTableDataChanged, so an
		// attached table is not told of the clearing.
		if(list == null){
			return;
		}
		dataList.addAll(list);
		this.fireTableDataChanged();
	}

	public void addSingleLine() {
		ProxyItem _item = new ProxyItem();
		// Only the type is set here; the other fields keep whatever a new ProxyItem starts with.
		_item.setType("Socket");
		dataList.add(_item);
		// Old and new values are both null, which PropertyChangeSupport does not treat as equal,
		// so the event always reaches listeners.
		propertyChangeSupport.firePropertyChange(PROXY_TABLE_PROPERTY, null,
				null);
		this.fireTableDataChanged();
	}

	public void delSingleLine(int rowIndex) {
		// A row outside the list is ignored, with no event fired.
		if (rowIndex >= dataList.size() || rowIndex < 0) {
			return;
		}
		dataList.remove(rowIndex);
		propertyChangeSupport.firePropertyChange(PROXY_TABLE_PROPERTY, null,
				null);
		super.fireTableDataChanged();
	}

	public int getColumnCount() {
		return proxyTableHeader.length;
	}

	public String getColumnName(int column) {
		String result = "";
		if (column >= 0 && column < proxyTableHeader.length) {
			result = proxyTableHeader[column];
		}else{
			result = null;
		}
		return result;
	}

	public int getRowCount() {
		return dataList.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {

		if (rowIndex >= dataList.size()
				|| columnIndex >= proxyTableHeader.length || rowIndex < 0
				|| columnIndex < 0) {
			return null;
		}

		ProxyItem _item = dataList.get(rowIndex);
		switch (columnIndex) {
		case COLUMN_INDEX_ID:
			return _item.getId();
		case COLUMN_INDEX_HOST:
			return _item.getHost();
		case COLUMN_INDEX_PORT:
			// The port is shown as text, so 8080 becomes "8080", and setValueAt compares against
			// that form.
			return String.valueOf(_item.getPort());
		case COLUMN_INDEX_USR:
			return _item.getUser();
		case COLUMN_INDEX_PWD:
			return _item.getPassword();
		case COLUMN_INDEX_PROXYTYPE:
			return _item.getType();
		}
		return null;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (rowIndex >= dataList.size()
				|| columnIndex >= proxyTableHeader.length || rowIndex < 0
				|| columnIndex < 0) {
			return;
		}
		
		ProxyItem _item = dataList.get(rowIndex);
		boolean isChange = false;
		// The casts need aValue to be a String or null; any other type throws ClassCastException.
		switch (columnIndex) {
		case COLUMN_INDEX_ID:
			isChange = isChange(_item.getId(), (String) aValue);
			_item.setId((String) aValue);
			break;
		case COLUMN_INDEX_HOST:
			isChange = isChange(_item.getHost(), (String) aValue);
			_item.setHost((String) aValue);
			break;
		case COLUMN_INDEX_PORT:
			// Null or blank input keeps the old port and fires nothing.
			if (aValue == null || aValue.toString().trim().length() == 0) {
				break;
			}
			// Example: with port 8080, "8080" is no change, while "08080" counts as a change and
			// parses to 8080.
			isChange = isChange(String.valueOf(_item.getPort()), (String) aValue);
			// Non-digit text such as "80a" and digit strings beyond int range leave the port
			// unchanged but still count as a change.
			if(NumberUtils.isDigits((String) aValue)){
				try {
					_item.setPort(Integer.parseInt((String) aValue));
				} catch (NumberFormatException e) {
					break;
				}
			}
			break;
		case COLUMN_INDEX_USR:
			isChange = isChange(_item.getUser(), (String) aValue);
			_item.setUser((String) aValue);
			break;
		case COLUMN_INDEX_PWD:
			isChange = isChange(_item.getPassword(), (String) aValue);
			_item.setPassword((String) aValue);
			break;
		case COLUMN_INDEX_PROXYTYPE:
			isChange = isChange(_item.getType(), (String) aValue);
			_item.setType((String) aValue);
			break;
		}
		
		// Listeners hear only of edits that isChange judges to alter the stored value.
		if(isChange){
			propertyChangeSupport.firePropertyChange(PROXY_TABLE_PROPERTY, null, null);
		}
	}

	/**
	 * Null-safe comparison: null against null is no change, null against "" is a change, and equal
	 * strings are no change.
	 */
	private boolean isChange(String oldValue, String newValue){
		if(oldValue == newValue){
			return false;
		}else if(oldValue != null && newValue != null && oldValue.equals(newValue)){
			return false;
		}else{
			return true;
		}	
	}
	
	public JTable getTable() {
		return table;
	}

	public void setTable(JTable table) {
		this.table = table;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return true;
	}

	/**
	 * @return the passwordField
	 */
	public JPasswordField getPasswordField() {
		return passwordField;
	}

	/**
	 * @param passwordField
	 *            the passwordField to set
	 */
	public void setPasswordField(JPasswordField passwordField) {
		this.passwordField = passwordField;
	}

	/**
	 * @return the dataList
	 */
	public List<ProxyItem> getDataList() {
		// Returns the live list, not a copy; changes made through it bypass both table and
		// property events.
		return dataList;
	}

	/**
	 * @param dataList the dataList to set
	 */
	public void setDataList(List<ProxyItem> dataList) {
		// Replaces the list reference without firing any table or property event.
		this.dataList = dataList;
	}

	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
	}

	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
	}
}

/*
 * Renders each list cell with this one JCheckBox. It takes the text from the value's toString, the
 * tick from the item, and colours, font and focus border from the list and its selection state.
 */
package com.fensalor.esb.config.center.common;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * 把 CheckListItem 画成复选框：勾选状态取自列表项，文字取自其 toString。
 */
public class CheckListRender extends JCheckBox implements ListCellRenderer {

  private static final long serialVersionUID = -1826498123377834672L;

  public Component getListCellRendererComponent(JList list, Object value, int index,
      boolean isSelected, boolean cellHasFocus) {
    setText(value == null ? "" : value.toString());
    // Values that are not a CheckListItem, null included, are drawn unticked instead of failing
    // the cast.
    setSelected(value instanceof CheckListItem && ((CheckListItem) value).isSelected());
    setEnabled(list.isEnabled());
    setFont(list.getFont());
    setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
    setBorderPainted(cellHasFocus);
    setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : null);
    // Every cell gets this same component back, so each call must set every property again;
    // anything left unset would carry over from the previously drawn cell.
    return this;
  }
}

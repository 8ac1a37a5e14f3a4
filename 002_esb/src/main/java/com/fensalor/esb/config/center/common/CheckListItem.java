/*
 * Holds one entry of a check list: the id of the related object, the label shown in the list, and
 * a checked state that can change. CheckListRender reads that state to tick the box.
 */
package com.fensalor.esb.config.center.common;

/**
 * 带复选状态的列表项：relationId 是所关联对象的标识，label 是列表中显示的文字。
 */
public class CheckListItem {

  private final String relationId;

  private final String label;

  private boolean selected;

  public CheckListItem(String relationId, String label, boolean selected) {
    this.relationId = relationId;
    this.label = label;
    this.selected = selected;
  }

  public String getRelationId() {
    return relationId;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * 列表显示的文字
   */
  @Override
  public String toString() {
    return label;
  }
}

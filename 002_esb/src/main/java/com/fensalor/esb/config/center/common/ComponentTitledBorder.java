/*
 * Draws a wrapped border whose title is a check box and makes that box clickable. getBorderInsets
 * raises the top inset to the box height. paintBorder moves the inner border down into the title
 * strip, paints the box there and records its bounds in rect. A mouse listener on the container
 * sends presses and releases that fall inside those bounds to dispatch.
 */
package com.fensalor.esb.config.center.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * 以复选框作标题的边框：复选框画在边框上沿（经 SwingUtilities.paintComponent 画出，复选框因此移入容器的
 * CellRendererPane），容器收到的标题区域内的点击转为复选框的 doClick，复选框的 ActionListener 照常执行。
 */
public class ComponentTitledBorder implements Border {

  private static final int OFFSET = 5;

  private final JCheckBox comp;

  private final JPanel container;

  private final Border border;

  /**
   * Stays null until the first paint, so clicks before anything is drawn are ignored.
   */
  private Rectangle rect;

  public ComponentTitledBorder(JCheckBox comp, JPanel container, Border border) {
    this.comp = comp;
    this.container = container;
    this.border = border;
    container.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        dispatch(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        dispatch(e);
      }
    });
  }

  /**
   * 标题区域内的鼠标事件转给复选框；放开时 doClick，复选框的监听器照常收到 ActionEvent。
   */
  private void dispatch(MouseEvent e) {
    // Events outside the painted box area are left alone, so clicks on the panel body act as
    // usual.
    if (rect == null || !rect.contains(e.getX(), e.getY())) {
      return;
    }
    if (e.getID() == MouseEvent.MOUSE_RELEASED && comp.isEnabled()) {
      comp.doClick();
    }
    container.repaint();
  }

  public boolean isBorderOpaque() {
    return true;
  }

  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    Insets borderInsets = border.getBorderInsets(c);
    Insets insets = getBorderInsets(c);
    // Example: an inner top inset of 2 and a box height of 20 give a top inset of 20 and a shift
    // of (20 - 2) / 2 = 9, so the border line runs through the middle of the box.
    int temp = (insets.top - borderInsets.top) / 2;
    border.paintBorder(c, g, x, y + temp, width, height - temp);
    Dimension size = comp.getPreferredSize();
    rect = new Rectangle(x + OFFSET, y, size.width, size.height);
    SwingUtilities.paintComponent(g, comp, (Container) c, rect);
  }

  public Insets getBorderInsets(Component c) {
    Dimension size = comp.getPreferredSize();
    Insets insets = border.getBorderInsets(c);
    // The top inset is at least the preferred height of the check box, so the title never overlaps
    // the panel content.
    insets.top = Math.max(insets.top, size.height);
    return insets;
  }
}

/*
 * Lays out a SpringLayout container as a compact table. makeCompactGrid makes one pass over
 * columns that sets x and width, and one pass over rows that sets y and height. It then pins the
 * container's east and south edges to the summed springs. getConstraintsForCell maps a row and
 * column to a child.
 */
package com.fensalor.esb.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * SpringLayout 的表格排列工具。
 */
public class SpringSwingUtil {

	/**
	 * 把使用 SpringLayout 的容器中的组件按 rows 行 cols 列排列（按添加顺序逐行填充）：每列宽度取该列最宽组件的宽度，
	 * 每行高度取该行最高组件的高度。initialX/initialY 是第一个组件距容器左上角的距离，xPad/yPad 是列间距和行间距，
	 * 容器的右边和下边贴住最后一列和最后一行。
	 * 
	 * @throws ClassCastException 容器的布局不是 SpringLayout
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY,
			int xPad, int yPad) {
		SpringLayout layout = (SpringLayout) parent.getLayout();

		// 列：对齐每个组件的 x，统一每列的宽度
		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				width = Spring.max(width, getConstraintsForCell(r, c, parent, cols).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints constraints = getConstraintsForCell(r, c, parent, cols);
				constraints.setX(x);
				constraints.setWidth(width);
			}
			// Example: initialX 6, column widths 80 and 120 and xPad 6 place the columns at x 6
			// and 92 and leave x at 218, which becomes the container's east edge.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		// 行：对齐每个组件的 y，统一每行的高度
		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, getConstraintsForCell(r, c, parent, cols).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints constraints = getConstraintsForCell(r, c, parent, cols);
				constraints.setY(y);
				constraints.setHeight(height);
			}
			// After the last row, y includes one trailing yPad, so the south edge leaves that gap
			// below the last row; the east edge likewise leaves one xPad after the last column.
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		// 容器的大小
		SpringLayout.Constraints pCons = layout.getConstraints(parent);
		pCons.setConstraint(SpringLayout.SOUTH, y);
		pCons.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints getConstraintsForCell(int row, int col, Container parent, int cols) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		// Children are taken row by row at index row * cols + col. The container must therefore
		// hold at least rows times cols components, or getComponent throws.
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}

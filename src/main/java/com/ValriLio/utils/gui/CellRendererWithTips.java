package com.ValriLio.utils.gui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer that gives each cell the tool tip of a ToolTipable value.
 */
public class CellRendererWithTips extends DefaultListCellRenderer {

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    setToolTipText(value instanceof ToolTipable ? ((ToolTipable)value).getToolTipText() : null);
    return this;
  }
}

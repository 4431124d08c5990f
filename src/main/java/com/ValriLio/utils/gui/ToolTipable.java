package com.ValriLio.utils.gui;

/**
 * Interface for any component that can display a tool tip.
 */
public interface ToolTipable {

  /**
   * Get the text to display as the component's ToolTip.
   *
   * @return The tool tip text.
   */
  public String getToolTipText();

}

package com.ValriLio.utils.gui;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog that centres itself on its parent when it is shown, or on the screen when the parent
 * is not showing.
 */
public class CenteredDialog extends JDialog {

  public CenteredDialog(Frame parent, boolean modal) {
    super(parent, modal);
  }

  /**
   * setVisible(true) comes here too.
   */
  public void show() {
    setLocationRelativeTo(getParent());
    super.show();
  }
}

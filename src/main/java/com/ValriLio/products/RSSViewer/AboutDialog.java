/*
 * Shows a fixed-size, non-resizable dialog with a text label in the centre, an icon on the left
 * and one Ok button at the bottom right. The Ok button and the window's close box both end by
 * disposing the dialog. The constructor builds the components first and only then makes Ok the
 * default button. main opens a modal instance on its own.
 */
package com.ValriLio.products.RSSViewer;

import com.ValriLio.utils.gui.CenteredDialog;

public class AboutDialog extends CenteredDialog {
  /** Creates new form AboutDialog */
  public AboutDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
    // Must follow initComponents, because _okButton is null until then; as the default button it
    // lets Enter close the dialog through the same handler as a click.
    getRootPane().setDefaultButton(_okButton);
  }

  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
  private void initComponents() {//GEN-BEGIN:initComponents
    jPanel1 = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    jPanel2 = new javax.swing.JPanel();
    _okButton = new javax.swing.JButton();
    jLabel2 = new javax.swing.JLabel();

    setTitle("About RSSViewer");
    setResizable(false);
    // Closing from the title bar goes through closeDialog, which hides and then disposes the
    // window.
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    jLabel1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12));
    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel1.setText("<html><center>RSS Viewer, version 1.1<br>by Dr. Alex Morgan<br><i>&copy; 2003</i></center></html>");
    // The preferred size fixes the centre area at 150 by 65 pixels, and pack later sizes the
    // window from it.
    jLabel1.setPreferredSize(new java.awt.Dimension(150, 65));
    jPanel1.add(jLabel1);

    getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

    jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    _okButton.setText("Ok");
    _okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        _okButtonActionPerformed(evt);
      }
    });

    jPanel2.add(_okButton);

    getContentPane().add(jPanel2, java.awt.BorderLayout.SOUTH);

    // The icon is looked up on the classpath at this resource path, so the image has to be
    // packaged with the application.
    jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/About24.gif")));
    getContentPane().add(jLabel2, java.awt.BorderLayout.WEST);

    // pack runs last so the window is sized from the preferred sizes of every component already
    // added.
    pack();
  }//GEN-END:initComponents

  private void _okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event__okButtonActionPerformed
    // dispose also hides the window, so a modal show() blocked in the caller returns here.
    dispose();
  }//GEN-LAST:event__okButtonActionPerformed

  /** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    setVisible(false);
    dispose();
  }//GEN-LAST:event_closeDialog

  /**
  * @param args the command line arguments
  */
  public static void main(String args[]) {
    // show() on a modal dialog blocks until it is closed; the frame is never shown and only serves
    // as the owner.
    new AboutDialog(new javax.swing.JFrame(), true).show();
  }

  private javax.swing.JButton _okButton;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JPanel jPanel2;
  // End of variables declaration//GEN-END:variables
}

package com.ValriLio.products.RSSViewer;

import com.ValriLio.utils.gui.CenteredDialog;

/**
 * The dialog for entering a new URL.
 */
public class AskUrlDialog extends CenteredDialog {
  /**
   * Values returned by getReturnStatus.
   */
  public static final int RET_CANCEL = 0;
  public static final int RET_OK = 1;

  /** Creates new form AskUrlDialog */
  public AskUrlDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal);
    initComponents();
  }

  /**
   * @return the return status of this dialog - one of RET_OK or RET_CANCEL
   */
  public int getReturnStatus() {
    return returnStatus;
  }

  // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
  private void initComponents() {//GEN-BEGIN:initComponents
    buttonPanel = new javax.swing.JPanel();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    jPanel1 = new javax.swing.JPanel();
    jLabel1 = new javax.swing.JLabel();
    _urlEntry = new javax.swing.JTextField();

    setTitle("New Url");
    addWindowListener(new java.awt.event.WindowAdapter() {
      public void windowClosing(java.awt.event.WindowEvent evt) {
        closeDialog(evt);
      }
    });

    buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

    okButton.setText("OK");
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    buttonPanel.add(okButton);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    buttonPanel.add(cancelButton);

    getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

    // One column with rows added as needed, so the label sits above the text field.
    jPanel1.setLayout(new java.awt.GridLayout(0, 1));

    jLabel1.setText("Please enter the URL for the news source.");
    jPanel1.add(jLabel1);

    jPanel1.add(_urlEntry);

    getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

    pack();
  }//GEN-END:initComponents

  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    doClose(RET_OK);
  }//GEN-LAST:event_okButtonActionPerformed

  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    doClose(RET_CANCEL);
  }//GEN-LAST:event_cancelButtonActionPerformed

  /** Closes the dialog */
  final void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
    // Closing the window counts as Cancel.
    doClose(RET_CANCEL);
  }//GEN-LAST:event_closeDialog

  private void doClose(int retStatus) {
    // The status is stored before hiding. For a modal dialog, setVisible(false) lets the caller's
    // show() return, and the caller then reads the status.
    returnStatus = retStatus;
    setVisible(false);
    dispose();
  }

  /**
   * A main for testing.
   */
  public static void main(String args[]) {
    new AskUrlDialog(new javax.swing.JFrame(), true).show();
  }

  private javax.swing.JPanel buttonPanel;
  private javax.swing.JButton cancelButton;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JPanel jPanel1;
  private javax.swing.JButton okButton;

  private javax.swing.JTextField _urlEntry;
  // End of variables declaration//GEN-END:variables

  /**
   * Get the url that the user selected.
   * Adds the http:// if needed: not to an http:// or https:// URL.
   */
  public String getUrl() {
    String url = _urlEntry.getText();
    if (url != null && ! url.startsWith("http://") && ! url.startsWith("https://")) {
      url = "http://" + url;
    }
    return url;
  }

  /**
   * Starts as Cancel, so any close path other than OK reports Cancel.
   */
  private int returnStatus = RET_CANCEL;
}

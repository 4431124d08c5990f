/*
 * Dialog that asks for a refresh interval in minutes through a single text field and records
 * whether it was closed with OK or cancelled. A caller fills the field with setRefreshInterval,
 * shows the dialog, then reads getReturnStatus and, on RET_OK, getRefreshInterval. The OK button,
 * the Cancel button and the window's close box all end in doClose, which stores the status and
 * disposes of the window.
 */
package com.ValriLio.products.RSSViewer;

import com.ValriLio.utils.gui.CenteredDialog;

/**
 * This class will allow the user to set the refresh interval (in minutes).
 */

public class RefreshIntervalDialog extends CenteredDialog
{

    /**
     * Creates new form RefreshIntervalDialog
     */
    public RefreshIntervalDialog(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
    }


    public int getReturnStatus()
    {
        // Stays RET_CANCEL unless OK was pressed, since that is the field's starting value.
        return returnStatus;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()// GEN-BEGIN:initComponents
    {
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        _intervalEntry = new javax.swing.JTextField();

        setTitle("Refresh Interval");
        // Closing the window counts as a cancel.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                closeDialog(evt);
            }
        }
        );

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        buttonPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0)));
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                okButtonActionPerformed(evt);
            }
        }
        );

        buttonPanel.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        }
        );

        buttonPanel.add(cancelButton);

        getContentPane().add(buttonPanel, java.awt.BorderLayout.SOUTH);

        // The help icon is loaded from the classpath.
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Help24.gif")));
        getContentPane().add(jLabel1, java.awt.BorderLayout.WEST);

        jLabel2.setText("Enter the refresh interval (in minutes):");
        jPanel1.add(jLabel2);

        // Three columns sets only the field's display width; it does not limit what can be typed.
        _intervalEntry.setColumns(3);
        jPanel1.add(_intervalEntry);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        // pack sizes the dialog to the preferred sizes of its components.
        pack();
    }// GEN-END:initComponents


    private void okButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
    {//GEN-HEADEREND:event_okButtonActionPerformed
        doClose(RefreshIntervalDialog.RET_OK);
    }//GEN-LAST:event_okButtonActionPerformed


    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
    {//GEN-HEADEREND:event_cancelButtonActionPerformed
        doClose(RefreshIntervalDialog.RET_CANCEL);
    }//GEN-LAST:event_cancelButtonActionPerformed


    /** Closes the dialog */
    final void closeDialog(java.awt.event.WindowEvent evt)//GEN-FIRST:event_closeDialog
    {//GEN-HEADEREND:event_closeDialog
        doClose(RefreshIntervalDialog.RET_CANCEL);
    }//GEN-LAST:event_closeDialog


    private void doClose(int retStatus)
    {
        // The status is stored before the window is hidden, so a caller blocked in a modal show
        // reads the right value once it returns. dispose then releases the window's resources.
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        // Standalone preview that uses a throwaway frame as owner; show blocks here because the
        // dialog is modal.
        new RefreshIntervalDialog(new javax.swing.JFrame(), true).show();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables

    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    /**
     * Defaults to cancel, so any close path other than OK reports RET_CANCEL.
     */
    private int returnStatus = RET_CANCEL;

    private javax.swing.JTextField _intervalEntry;


    public int getRefreshInterval()
    {
        // Integer.parseInt throws NumberFormatException for empty or non-numeric text such as
        // "ten". Negative text such as -5 parses without complaint.
        return Integer.parseInt(_intervalEntry.getText());
    }


    public void setRefreshInterval(int refreshInterval)
    {
        // Writes the value into the field as text; 15 becomes "15".
        _intervalEntry.setText(Integer.toString(refreshInterval));
    }
}

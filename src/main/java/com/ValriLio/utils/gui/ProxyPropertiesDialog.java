package com.ValriLio.utils.gui;

import com.ValriLio.utils.http.ProxyPreferences;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Dialog for setting network proxy parameters.
 */
public class ProxyPropertiesDialog extends CenteredDialog {

  /** Dialog return condition, cancel selected. */
  public static final int RET_CANCEL = 0;
  /** Dialog return condition, OK selected. */
  public static final int RET_OK = 1;
  private JTextField _portEntry;
  private JLabel _portLabel;
  private JPanel _propertyPanel;
  private JTextField _serverEntry;
  private JLabel _serverLabel;
  private JCheckBox _useBox;
  private JPanel buttonPanel;
  private JButton cancelButton;
  private JPanel jPanel1;
  private JPanel jPanel3;
  private JButton okButton;

  /** Creates new ProxyPropertiesDialog
   * @param parent the parent of the dialog
   * @param modal is this a modal dialog?
   */
  public ProxyPropertiesDialog(Frame parent, boolean modal) {

    super(parent, modal);
    initComponents();

    // Make sure it grabs appropriate values.
    _propertyPanel.setEnabled(false);
    // The panel was disabled first because selecting the box enables it through the item listener,
    // while leaving an unselected box unselected fires no event; either way the fields match the
    // stored flag.
    setUseProxy(preferences.isUseProxy());
    setProxyServer(preferences.getProxyServer());
    // Throws IllegalArgumentException if the stored port is negative.
    setProxyPort(preferences.getProxyPort());

  }

  /**
   * Retrieve the return status of the dialog.
   *
   * @return the return status of this dialog - one of RET_OK or RET_CANCEL
   * @see com.ValriLio.utils.gui.ProxyPropertiesDialog.RET_CANCEL
   * @see com.ValriLio.utils.gui.ProxyPropertiesDialog.RET_OK
   */
  public int getReturnStatus() {
    return returnStatus;
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    buttonPanel = new JPanel();
    okButton = new JButton();
    cancelButton = new JButton();
    jPanel1 = new JPanel();
    _propertyPanel = new JPanel();
    _serverLabel = new JLabel();
    _serverEntry = new JTextField();
    _portLabel = new JLabel();
    _portEntry = new JTextField();
    jPanel3 = new JPanel();
    _useBox = new JCheckBox();

    setTitle("Network Proxy Settings");
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        // Closing the window counts as Cancel, so nothing is stored.
        closeDialog(evt);
      }
    });

    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });

    buttonPanel.add(okButton);

    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });

    buttonPanel.add(cancelButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);

    jPanel1.setLayout(new BorderLayout());

    jPanel1.setBorder(new LineBorder(new Color(204, 204, 255)));
    // Two rows by two columns with a 5 pixel horizontal gap, filled in add order: server label,
    // server field, port label, port field.
    _propertyPanel.setLayout(new GridLayout(2, 2, 5, 0));

    // Disabling a JPanel leaves its children enabled, so this listener copies the panel's enabled
    // state onto the four components.
    _propertyPanel.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        _propertyPanelPropertyChange(evt);
      }
    });

    _serverLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    _serverLabel.setText("Proxy Server");
    _propertyPanel.add(_serverLabel);

    _serverEntry.setColumns(10);
    _propertyPanel.add(_serverEntry);

    _portLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    _portLabel.setText("Proxy Port");
    _propertyPanel.add(_portLabel);

    _portEntry.setColumns(4);
    _propertyPanel.add(_portEntry);

    jPanel1.add(_propertyPanel, BorderLayout.CENTER);

    jPanel3.setLayout(new FlowLayout(FlowLayout.LEFT));

    _useBox.setText("Use HTTP Proxy");
    _useBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        _useBoxItemStateChanged(evt);
      }
    });

    jPanel3.add(_useBox);

    jPanel1.add(jPanel3, BorderLayout.NORTH);

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    pack();
  }//GEN-END:initComponents

  void _useBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event__useBoxItemStateChanged
    // Selected enables the fields and deselected disables them.
    _propertyPanel.setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
  }//GEN-LAST:event__useBoxItemStateChanged

  void _propertyPanelPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event__propertyPanelPropertyChange

    // Only the "enabled" property is acted on, and its new value is always a Boolean.
    if (evt.getPropertyName().equals("enabled")) {
      Boolean newValue = (Boolean)evt.getNewValue();
      _serverLabel.setEnabled(newValue.booleanValue());
      _serverEntry.setEnabled(newValue.booleanValue());
      _portLabel.setEnabled(newValue.booleanValue());
      _portEntry.setEnabled(newValue.booleanValue());
    }

  }//GEN-LAST:event__propertyPanelPropertyChange

  private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
    // Preferences are written only here; Cancel and closing the window leave the stored values
    // unchanged. A port that is no number, or negative, is shown and nothing is stored.
    int port;
    try {
      port = getProxyPort();
      setProxyPort(port);
    }
    catch (IllegalArgumentException iae) {
      JOptionPane.showMessageDialog(this, "Invalid proxy port: " + iae.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }
    preferences.setUseProxy(isUseProxy());
    preferences.setProxyServer(getProxyServer());
    preferences.setProxyPort(port);

    doClose(RET_OK);
  }//GEN-LAST:event_okButtonActionPerformed

  private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
    doClose(RET_CANCEL);
  }//GEN-LAST:event_cancelButtonActionPerformed

  /** Closes the dialog */
  final void closeDialog(WindowEvent evt) {//GEN-FIRST:event_closeDialog
    doClose(RET_CANCEL);
  }//GEN-LAST:event_closeDialog

  /**
   * Perform the necessary actions to close the dialog.
   *
   * @param retStatus the dialog return status
   * @see com.ValriLio.utils.gui.ProxyPropertiesDialog.RET_CANCEL
   * @see com.ValriLio.utils.gui.ProxyPropertiesDialog.RET_OK
   */
  private void doClose(int retStatus) {
    // The status is set before hiding because hiding a modal dialog lets the blocked caller resume
    // and read getReturnStatus.
    returnStatus = retStatus;
    setVisible(false);
    dispose();
  }

  /**
   * Shows the dialog on its own.
   *
   * @param args the command line arguments
   */
  public static void main(String args[]) {
    new ProxyPropertiesDialog(new JFrame(), true).show();
  }

  /**
   * Am I using a proxy?
   * @return is the proxy server used?
   */
  public boolean isUseProxy() {
    return _useBox.isSelected();
  }

  /**
   * Set the proxy use flag.
   *
   * @param useProxy use the proxy?
   */
  public void setUseProxy(boolean useProxy) {
    _useBox.setSelected(useProxy);
  }

  /**
   * Retrieve the proxy server name
   *
   * @return The proxy server name
   */
  public String getProxyServer() {
    return _serverEntry.getText();
  }

  /**
   * Set the proxy server
   * @param proxyServer   the proxy server to set
   */
  public void setProxyServer(String proxyServer) {
    _serverEntry.setText(proxyServer);
  }

  /**
   * Retrieve the proxy port
   *
   * @return  the proxy port
   */
  public int getProxyPort() {
    String s = _portEntry.getText();
    // Empty text reads as port 0, matching setProxyPort; non-numeric text throws
    // NumberFormatException.
    return s.equals("") ? 0 : Integer.parseInt(s);
  }

  /**
   * Set the proxy port
   *
   * @param proxyPort  the proxy port to set
   * @throws IllegalArgumentException if proxyPort is invalid
   */
  public void setProxyPort(int proxyPort) {

    if (proxyPort < 0)
      throw new IllegalArgumentException("Port must be >= 0!");

    // Port 0 is shown as an empty field, while 8080 is shown as "8080".
    if (proxyPort == 0)
      _portEntry.setText("");
    else
      _portEntry.setText(Integer.toString(proxyPort));

  }

  /**
   * Retrieve the current set of ProxyPreferences
   *
   * @return The set of ProxyPreferences
   */
  public ProxyPreferences getPreferences() {
    return preferences;
  }

  /**
   * Starts as cancel, so only the OK path reports RET_OK.
   */
  private int returnStatus = RET_CANCEL;

  private Preferences _prefs = Preferences.userNodeForPackage(ProxyPropertiesDialog.class);

  /**
   * Field initializers run after the super call and before the constructor body, so this exists
   * when the constructor reads it; writes go to the package node shared by every ProxyPreferences.
   */
  private ProxyPreferences preferences = new ProxyPreferences();

}

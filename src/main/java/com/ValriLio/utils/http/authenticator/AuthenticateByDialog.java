/*
 * Supplies credentials for java.net connections that ask for authentication by showing a modal
 * Swing dialog with user name, password and a Remember box. When the remembered flag is set, the
 * fields are prefilled from the user preferences node for this package. After OK, the values are
 * written or cleared and the flag is updated. Cancel or closing the dialog returns null, which the
 * Authenticator contract treats as no credentials.
 */
package com.ValriLio.utils.http.authenticator;

import java.awt.GridLayout;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class AuthenticateByDialog extends Authenticator
{
  /**
   * Keys under the package's user preferences node; the SavePassword flag decides whether the
   * other two are read back into the dialog.
   */
  private static final String USER_ID_KEY  = "UserId";
  private static final String PASSWORD_KEY = "Password";
  private static final String SAVE_KEY     = "SavePassword";

  protected PasswordAuthentication getPasswordAuthentication()
  {
    Preferences prefs = Preferences.userNodeForPackage(AuthenticateByDialog.class);
    
    String defaultUserId   = prefs.get(USER_ID_KEY, "");
    String defaultPassword = prefs.get(PASSWORD_KEY, "");
    boolean defaultSavePassword = prefs.getBoolean(SAVE_KEY, false);
    
    JTextField username = new JTextField();
    JTextField password = new JPasswordField();

    JCheckBox savePassword = new JCheckBox("Remember");
    savePassword.setToolTipText("Save this user ID and password for future use.");

    JPanel panel = new JPanel(new GridLayout(3, 2));
    panel.add(new JLabel ("User Name"));
    panel.add(username);
    panel.add(new JLabel ("Password"));
    panel.add(password);
    panel.add(new JLabel (""));
    panel.add(savePassword);

    // Stored values are shown only when the flag was saved as true, so the fields start empty
    // otherwise.
    if (defaultSavePassword)
    {
        username.setText(defaultUserId);
        password.setText(defaultPassword);
    }
    savePassword.setSelected(defaultSavePassword);

    // The message array stacks the requesting host, the prompt as the realm, and the panel
    // vertically; the call blocks until the user answers.
    int option = JOptionPane.showConfirmDialog(
                                  null, // Parent
                                  new Object[]{  
                                    "Site: "+getRequestingHost(),
                                    "Realm: "+ getRequestingPrompt(),        
                                    panel
                                  }, // message
                                  "Enter Network Password", // title
                                  JOptionPane.OK_CANCEL_OPTION,
                                  JOptionPane.QUESTION_MESSAGE);
    if (option == JOptionPane.OK_OPTION)
    {      
      String user = username.getText();
      // The char array goes into PasswordAuthentication, while the plain string form is what gets
      // stored below.
      char[] pass = password.getText().toCharArray();

      if (savePassword.isSelected())
      {
        prefs.put(USER_ID_KEY,  user);
        prefs.put(PASSWORD_KEY, password.getText());
      }
      else
      {
        // Unticking Remember deletes the stored pair, so the next prompt starts with empty fields.
        prefs.remove(USER_ID_KEY);
        prefs.remove(PASSWORD_KEY);
      }

      prefs.putBoolean(SAVE_KEY, savePassword.isSelected());

      return new PasswordAuthentication(user, pass);
    }
    // Cancel or closing the dialog leaves preferences unchanged.
    return null;
  }
}

package com.ValriLio.utils;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Simple implementation of Authenticator for retrieving the user and password for
 * authenticating against a Proxy server. Properties are stored in a properties file.
 */
public class HttpAuthenticator extends Authenticator
{
  /**
   *  Construct a new HttpAuthenticator
   *
   * @throws   IOException  Error getting parameters
   */
  public HttpAuthenticator() throws IOException
  {
    openProperties();
    _user     = null;
    _password = null;
  }

  /**
   *  Utility for building a compound key value from name and resource prompt.
   *
   * @param  name                               Key name
   * @return                                    The full key
   */
  private String buildKey(String name)
  {
    // The prompt with spaces turned into underscores prefixes the key, e.g. prompt "Corp Proxy"
    // and name "ProxyUser" give "Corp_Proxy_ProxyUser".
    return new StringBuffer(getRequestingPrompt().replace(' ', '_')).append("_").append(name).toString();
  }

  /**
   *  Retrieve the password for the current resource
   *
   * @return    The password value
   */
  public String getPassword()
  {
    // Only a null value triggers a lookup, so a value that was found or set is reused for later
    // requests with the same prompt, while a missing entry is looked up and reported again on
    // every call.
    if (_password == null) {
      retrievePassword();
    }
    return _password;
  }

  /**
   *  Retrieve the PasswordAuthentication object for the current resource.
   *
   * @return    A PasswordAuthentication object built from parameters used for the current resource,
   *            or null if no password is set.
   */
  public PasswordAuthentication getPasswordAuthentication()
  {
    // The values kept belong to one prompt: another prompt looks its own up.
    if (_prompt != null && !_prompt.equals(getRequestingPrompt())) {
      _user = null;
      _password = null;
    }
    _prompt = getRequestingPrompt();
    String user = getUser();
    String password = getPassword();
    // Returning null means no credentials are supplied, so a missing password yields no
    // authentication even when a user is found.
    if (password == null) {
      return null;
    }
    return new PasswordAuthentication(user, password.toCharArray());
  }


  /**
   *  Retrieve the proxy user ID
   *
   * @return    the proxy user ID
   */
  public String getUser()
  {
    if (_user == null) {
      retrieveUser();
    }
    return _user;
  }

  /**
   * Open the application Parameters.
   *
   * @throws IOException  Error trying to open the parameters store.
   */
  private synchronized void openProperties() throws IOException
  {
    // The store is static, so only the first instance opens it and every later instance shares it.
    if (_properties == null) {
      _properties = new Parameters(FILE_NAME);
    }
  }

  /**
   *  Retrieve the password for the current resource from the parameters store.
   */
  protected void retrievePassword()
  {
    try {
      _password = _properties.getProperty(buildKey(PASSWORD_PROPERTY));
    }
    catch (ParameterNotSetException pnse) {
      // A missing entry is logged and left null rather than thrown, so authentication simply gets
      // no credentials.
      System.err.println(new StringBuffer("No proxy password set for ").append(getRequestingPrompt()).toString());
      _password = null;
    }
  }

  /**
   *  Retrieve the user ID for the current resource from parameters store.
   */
  protected void retrieveUser()
  {
    try {
      _user = _properties.getProperty(buildKey(USER_PROPERTY));
    }
    catch (ParameterNotSetException pnse) {
      System.err.println(new StringBuffer("No proxy user ID set for ").append(getRequestingPrompt()).toString());
      _user = null;
    }
  }

  /**
   *  Set the password
   *
   * @param  password  The new password value
   */
  public void setPassword(String password)
  {
    _password = password;
  }

  /**
   *  Set the user ID
   *
   * @param  user  The new user value
   */
  public void setUser(String user)
  {
    _user = user;
  }

  private String _user;
  private String _password;
  private String _prompt;
  private static Parameters _properties = null;

  private static final String PASSWORD_PROPERTY = "ProxyPassword";
  private static final String USER_PROPERTY = "ProxyUser";
  private static final String FILE_NAME = "HttpAuthenticator.properties";
}

package com.ValriLio.utils.http;

import java.util.Properties;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

/**
 * Applies the stored proxy preferences to the system properties and keeps
 * them in step when the preferences change.
 */
public class ProxyManager implements PreferenceChangeListener {
  /**
   * Constructor for the ProxyManager object
   */
  public ProxyManager() {
    // Settings are applied once before listening, so the properties are correct even if no
    // preference ever changes.
    setupProxy();
    _prefs.getPreferences().addPreferenceChangeListener( this );
  }

  /**
   * Reapply the proxy settings when a preference changes.
   *
   * @param evt  the preference change event
   */
  public void preferenceChange(PreferenceChangeEvent evt) {
    setupProxy();
  }

  /**
   * Set or clear the HTTP and HTTPS proxy system properties.
   */
  public void setupProxy() {

    // Each call rewrites or clears all four properties, so the result depends only on the current
    // preferences.
    if (_prefs.isUseProxy()) {
      String server = _prefs.getProxyServer();
      int port = _prefs.getProxyPort();

      // HTTP and HTTPS share one host and port; with no stored port this sets "0".
      System.setProperty("http.proxyHost", server);
      System.setProperty("http.proxyPort", Integer.toString(port));
      System.setProperty("https.proxyHost", server);
      System.setProperty("https.proxyPort", Integer.toString(port));
    }
    else {
      // The keys are removed rather than set empty, so no host from an earlier call stays in
      // effect.
      Properties systemProperties = System.getProperties();
      systemProperties.remove("http.proxyHost");
      systemProperties.remove("http.proxyPort");
      systemProperties.remove("https.proxyHost");
      systemProperties.remove("https.proxyPort");
    }

  }

  /** The stored proxy preferences */
  private ProxyPreferences _prefs = new ProxyPreferences();
}

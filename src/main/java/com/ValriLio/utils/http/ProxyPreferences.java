package com.ValriLio.utils.http;

import java.util.prefs.Preferences;

/**
 * Manage the preferences that deal with HTTP proxies.
 */
public class ProxyPreferences {
	
	/**
	 * Retrieve the preferences node used to store the preferences.
	 *
	 * @return the preferences node
	 */
	public Preferences getPreferences (){
		return preferences;
	}

	/**
	 * Get the current toggle for whether or not to use a proxy.
	 *
	 * @return Is the proxy to be used?
	 */
	public synchronized boolean isUseProxy() {
		// The flag is stored as "1" or "0"; a missing or any other value reads as false.
		String value = preferences.get(USE_PROXY_KEY, "0");
		return value.equals("1");
	}

	/**
	 * Set whether or not to use a proxy.
	 *
	 * @param useProxy  Use or not to use the proxy?
	 */
	public synchronized void setUseProxy(boolean useProxy) {
		preferences.put(USE_PROXY_KEY, useProxy ? "1" : "0");
	}

	/**
	 * Get the current name of the proxy server.
	 *
	 * @return  The proxy server.
	 */
	public synchronized String getProxyServer() {
		// A missing server reads as the empty string.
		return preferences.get(SERVER_KEY, "");
	}

	/**
	 * Set the name of the proxy server.
	 *
	 * @param proxyServer  the proxy server to set.
	 */
	public synchronized void setProxyServer(String proxyServer) {
		// Preferences.put throws NullPointerException for a null value.
		preferences.put(SERVER_KEY, proxyServer);
	}

	/**
	 * Get the current port for the proxy server.
	 *
	 * @return  the proxy port
	 */
	public synchronized int getProxyPort() {
		String s = preferences.get(PORT_KEY, "0");
		// A missing port reads as 0; stored text that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(s);
	}

	/**
	 * Set the port for the proxy server.
	 *
	 * @param proxyPort  The proxy port to set.
	 */
	public synchronized void setProxyPort(int proxyPort) {
		// No range check is made here; a negative stored port makes the dialog's setProxyPort
		// throw when it loads.
		preferences.put(PORT_KEY, Integer.toString(proxyPort));
	}
	
	/**
	 * One static node for the package is shared by all instances, so a value written through one
	 * instance is read by all, and listeners on getPreferences see every write.
	 */
	private static Preferences preferences =
			Preferences.userNodeForPackage(ProxyPreferences.class);

	/** Key for the proxy use flag */
	public final static String USE_PROXY_KEY = "UseProxy";
	/** Key for the proxy server name */
	public final static String SERVER_KEY = "ProxyServer";
	/** Key for the proxy port */
	public final static String PORT_KEY = "ProxyPort";

}

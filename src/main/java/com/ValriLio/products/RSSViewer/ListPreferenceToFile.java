package com.ValriLio.products.RSSViewer;

import com.ValriLio.utils.StringSplitter;

import java.beans.ExceptionListener;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * Converts the Vector/List of Sources from a Preference
 * to an XML file.
 */

public class ListPreferenceToFile {
  
  /**
   * Create.
   */
  public ListPreferenceToFile() throws Exception {
    // An absent key reads as an empty string.
    String urlList = _appPreferences.get(SOURCE_URL_KEY, "");
    Vector v = StringSplitter.splitString(urlList, LIST_DELIM);
    // With no entries, no file is written and the key is left in place.
    if (v.size() == 0) {
      return;
    }
    File prefFile = new File(System.getProperty("user.home"), "RSSViewerUrlList.xml");
    // Overwrites any existing file of that name in the user's home.
    FileOutputStream os = new FileOutputStream(prefFile);
    XMLEncoder e = new XMLEncoder(os);
    e.setExceptionListener(new ExceptionListener() {
      public void exceptionThrown(Exception ex) {
        throw new RuntimeException(ex.getMessage(), ex);
      }
    });
    // Vector is encoded with the delegate registered for List.
    e.setPersistenceDelegate(Vector.class, e.getPersistenceDelegate(List.class));
    e.writeObject(v);
    e.close();
    
    // The key is removed only after the file is written and closed, so a failure above keeps the
    // preference.
    _appPreferences.remove(SOURCE_URL_KEY);
  }
  
  public static void main(String[] args) {
    try {
      new ListPreferenceToFile();
    } catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }
  }
  
  /////////////////////// DATA ////////////////////////
  
  private Preferences _appPreferences = Preferences.userNodeForPackage(MainWindow.class);
  
  private static final String SOURCE_URL_KEY = "RssUrlList"; // the key in the Preference
  private static final String LIST_DELIM = "___;___"; // the delimiter between the entries in the Preference
}

package com.ValriLio.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * A store of parameters, kept in a properties file.
 */
public class Parameters
{
  /**
   * @param  fileName     the properties file
   * @throws IOException  the file cannot be opened or read
   */
  public Parameters(String fileName) throws IOException
  {
    FileInputStream is = new FileInputStream(fileName);
    try {
      _properties.load(is);
    }
    finally {
      is.close();
    }
  }

  /**
   * @throws ParameterNotSetException  the store does not hold the key
   */
  public String getProperty(String key) throws ParameterNotSetException
  {
    String value = _properties.getProperty(key);
    if (value == null) {
      throw new ParameterNotSetException(key);
    }
    return value;
  }

  private Properties _properties = new Properties();
}

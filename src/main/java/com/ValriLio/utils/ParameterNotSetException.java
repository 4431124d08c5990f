package com.ValriLio.utils;

/**
 * Thrown for a parameter that the store does not hold.
 */
public class ParameterNotSetException extends Exception
{
  public ParameterNotSetException(String key)
  {
    super(key);
  }
}

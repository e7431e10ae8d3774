/*
 * An IOException subclass whose only constructor requires a message string.
 */
package com.garvavia.any.des;

import java.io.IOException;

public class CEFormatException extends IOException {
  public CEFormatException (String s) { super (s); }
}

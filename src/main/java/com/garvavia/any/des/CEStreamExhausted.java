/*
 * An IOException subclass that adds no message, fields or methods.
 */
package com.garvavia.any.des;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}

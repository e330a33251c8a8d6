/*
 * IOException subtype adding no fields, messages or methods of its own.
 */
package com.dallavex.busonline.util;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}

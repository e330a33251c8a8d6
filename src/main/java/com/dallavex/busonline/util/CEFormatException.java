/*
 * IOException subtype whose only addition is a message-taking constructor.
 */
package com.dallavex.busonline.util;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException (String detailMessage) {
        super(detailMessage);
    }
}

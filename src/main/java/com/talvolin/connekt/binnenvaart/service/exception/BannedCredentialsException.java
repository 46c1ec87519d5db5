/*
 * SpiceException subtype that adds only a type, passing its detail message to SpiceException.
 */
package com.talvolin.connekt.binnenvaart.service.exception;

import com.octo.android.robospice.persistence.exception.SpiceException;

public class BannedCredentialsException extends SpiceException {

    public BannedCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}

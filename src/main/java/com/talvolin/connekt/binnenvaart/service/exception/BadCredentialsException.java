/*
 * SpiceException that AddAccountSpiceRequest and AddShipSpiceRequest throw when error_description
 * contains "incorrect".
 */
package com.talvolin.connekt.binnenvaart.service.exception;

import com.octo.android.robospice.persistence.exception.SpiceException;

public class BadCredentialsException extends SpiceException {

    public BadCredentialsException(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * SpiceException that the afl requests throw for transport failures and for error responses they
 * cannot classify.
 */
package com.talvolin.connekt.binnenvaart.service.exception;

import com.octo.android.robospice.persistence.exception.SpiceException;

public class NoNetworkException extends SpiceException {

    public NoNetworkException(String detailMessage) {
        super(detailMessage);
    }
}

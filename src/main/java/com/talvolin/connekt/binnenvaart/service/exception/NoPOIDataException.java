/*
 * SpiceException subtype that only forwards its detail message, so it is told apart by type alone.
 */
package com.talvolin.connekt.binnenvaart.service.exception;

import com.octo.android.robospice.persistence.exception.SpiceException;

public class NoPOIDataException extends SpiceException {

    public NoPOIDataException(String detailMessage) {
        super(detailMessage);
    }
}

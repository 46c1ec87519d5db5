/*
 * SpiceException subtype with no state of its own beyond the detail message passed to
 * SpiceException.
 */
package com.talvolin.connekt.binnenvaart.service.exception;

import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Certificate validation exception
 */
public class CertificateException extends SpiceException {

    public CertificateException(String detailMessage) {
        super(detailMessage);
    }
}

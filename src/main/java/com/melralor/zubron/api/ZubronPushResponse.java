package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

/**
 * Receives the answer of a device registration.
 */
public interface ZubronPushResponse {

    void registrationResponse(Object response) throws MelralorException;

    void registrationError(Object error) throws MelralorException;
}

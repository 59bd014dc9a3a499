package com.melralor.zubron.api;

import com.melralor.zubron.exception.MelralorException;

/**
 * Receives the answer of a mashup call, on the main thread.
 */
public interface ZubronMashupResponse {

    void mashupFinishedWithResponse(Object response) throws MelralorException;

    void mashupFinishedWithError(Object response) throws MelralorException;

    void mashupNetworkError(Object error) throws MelralorException;
}

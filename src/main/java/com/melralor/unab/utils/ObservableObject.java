package com.melralor.unab.utils;

import java.util.Observable;

/**
 * Tells its observers that a model changed; the argument is the model's key.
 */
public class ObservableObject extends Observable {

    public void modelNotificationUpdated(String key) {
        setChanged();
        notifyObservers(key);
    }
}

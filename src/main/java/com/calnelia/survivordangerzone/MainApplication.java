/*
 * Application class that adds nothing beyond CabbageApplication's own onCreate behaviour.
 */
package com.calnelia.survivordangerzone;

import jedi.cabbagesdk.module.proxy.CabbageApplication;

public class MainApplication extends CabbageApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}

/*
 * Class holding only a log tag constant and no behaviour.
 */
package com.p4g.VICFires;

public class MyFirebaseInstanceIDService {

    private static final String TAG = "MyFirebaseIIDService";

}

/*
 * Application class for this app, adding nothing to the FiresLibrary App it extends.
 */
package com.p4g.VICFires;

public class App extends com.p4g.FiresLibrary.App 
{
}

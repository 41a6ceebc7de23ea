/*
 * Wraps a GraphicsDevice so that its text form, from toString, is the device's ID string.
 */
package org.valnefen.chordmaestroapi;

import java.awt.GraphicsDevice;

public class DisplayDeviceWrapper {

    private GraphicsDevice device;

    public DisplayDeviceWrapper(GraphicsDevice device) {
        this.device = device;
    }

    public GraphicsDevice getDevice() {
        return device;
    }

    @Override
    public String toString() {
        return device.getIDstring();
    }
}

/*
 * Stand-in for LightConfig of Light (com.noober.light), which no reachable registry serves: the
 * settings Light.compress uses.
 */
package com.light.body;

public class LightConfig {
    private boolean autoRotation;
    private boolean autoRecycle;

    public void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
    }

    public void setAutoRecycle(boolean autoRecycle) {
        this.autoRecycle = autoRecycle;
    }

    boolean isAutoRotation() {
        return autoRotation;
    }

    boolean isAutoRecycle() {
        return autoRecycle;
    }
}

/*
 * Stand-in for CompressArgs of Light (com.noober.light), which no reachable registry serves: the
 * arguments of one compression, made by its Builder.
 */
package com.light.body;

public class CompressArgs {
    private final int quality;
    private final boolean ignoreSize;
    private final boolean autoRotation;
    private final boolean autoRecycle;

    private CompressArgs(Builder b) {
        quality = b.quality;
        ignoreSize = b.ignoreSize;
        autoRotation = b.autoRotation;
        autoRecycle = b.autoRecycle;
    }

    public static class Builder {
        private int quality;
        private boolean ignoreSize;
        private boolean autoRotation;
        private boolean autoRecycle;

        public Builder quality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder ignoreSize(boolean ignoreSize) {
            this.ignoreSize = ignoreSize;
            return this;
        }

        public Builder autoRotation(boolean autoRotation) {
            this.autoRotation = autoRotation;
            return this;
        }

        public Builder autoRecycle(boolean autoRecycle) {
            this.autoRecycle = autoRecycle;
            return this;
        }

        public CompressArgs build() {
            return new CompressArgs(this);
        }
    }
}

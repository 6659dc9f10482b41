package com.dradevik.minebuilderformcpe.result;

/**
 * Body of the version check, for example {"settings":{"success":true}}. success true means this
 * version must be updated.
 */
public class VerificationResult {

    private Settings settings;

    public Settings getSettings() {
        return settings;
    }

    public static class Settings {

        /**
         * Missing in the body reads as false.
         */
        private boolean success;

        public boolean getSuccess() {
            return success;
        }
    }
}

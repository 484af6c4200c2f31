/*
 * Builds a lookup table from each CSEvent constant's ordinal to a fixed case number from 1 to 5,
 * so a switch over CSEvent can branch on those numbers. Constants not listed keep the entry 0.
 */
package com.elvetro.sdk;

final class CSEventSwitchMap {
    static final int[] $SwitchMap$com$elvetro$sdk$CSEvent = new int[CSEvent.values().length];

    static {
        try {
            // Each assignment is wrapped on its own, so a constant missing at run time leaves only
            // its own entry at 0.
            $SwitchMap$com$elvetro$sdk$CSEvent[CSEvent.USER_READY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$elvetro$sdk$CSEvent[CSEvent.USER_ISSUE_RAISED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$elvetro$sdk$CSEvent[CSEvent.USER_ISSUE_RESOLVED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$elvetro$sdk$CSEvent[CSEvent.LOCATED_USER_AT_SITE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$elvetro$sdk$CSEvent[CSEvent.FAILED_TO_LOCATE_USER_AT_SITE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

    }
}

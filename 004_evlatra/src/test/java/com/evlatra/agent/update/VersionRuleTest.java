package com.evlatra.agent.update;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The version rule that decides whether the update check downloads a release. */
class VersionRuleTest {

    @Test
    void comparesVersionsNumberByNumber() {
        assertTrue(AutoUpdateService.isNewer("1.10.0", "1.9.9"));
        assertTrue(AutoUpdateService.isNewer("1.2.1", "v1.2"));
        assertFalse(AutoUpdateService.isNewer("1.2", "1.2.0"));
        assertFalse(AutoUpdateService.isNewer("1.0.9", "1.1"));
    }
}

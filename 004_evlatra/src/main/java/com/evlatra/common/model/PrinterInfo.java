/*
 * Describes one printer: its key, display name, online flag and a free-form capabilities map.
 */
package com.evlatra.common.model;

import java.util.Map;

public record PrinterInfo(
        String externalKey,
        String name,
        boolean online,
        Map<String, Object> capabilities
) {
}

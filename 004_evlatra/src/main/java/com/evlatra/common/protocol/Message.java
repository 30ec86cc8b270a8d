/*
 * Generic envelope whose type is a plain string and whose payload is an untyped map.
 */
package com.evlatra.common.protocol;

import java.util.Map;
import java.util.UUID;

public record Message(
        String type,
        String requestId,
        long timestamp,
        Map<String, Object> payload
) {
    public static Message of(MessageType type, Map<String, Object> payload) {
        // Stores the enum name as the type, a fresh random UUID as requestId and the current epoch
        // milliseconds as timestamp.
        return new Message(type.name(), UUID.randomUUID().toString(), System.currentTimeMillis(), payload);
    }
}

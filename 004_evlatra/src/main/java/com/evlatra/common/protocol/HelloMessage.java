/*
 * Greeting payload holding the agent's name and version, the printers it reports and a map of
 * boolean office-support flags.
 */
package com.evlatra.common.protocol;

import com.evlatra.common.model.PrinterInfo;

import java.util.List;
import java.util.Map;

public record HelloMessage(
        String agentName,
        String agentVersion,
        List<PrinterInfo> printers,
        Map<String, Boolean> officeSupport
) {
}

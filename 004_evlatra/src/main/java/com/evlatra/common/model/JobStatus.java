/*
 * Models a print job's lifecycle, with four terminal states, and decides which moves between
 * states are allowed.
 */
package com.evlatra.common.model;

import java.util.EnumSet;
import java.util.Set;

public enum JobStatus {
    QUEUED,
    DISPATCHED,
    DOWNLOADING,
    PRINTING,
    SUCCEEDED,
    FAILED,
    CANCELLED,
    STORED;

    public boolean isTerminal() {
        return this == SUCCEEDED || this == FAILED || this == CANCELLED || this == STORED;
    }

    /**
     * Rejects null targets, moves to the same state and any move out of a terminal state. FAILED
     * and CANCELLED can be reached from every non-terminal state; all other moves only go forward,
     * so PRINTING to DOWNLOADING is refused.
     */
    public boolean canTransitionTo(JobStatus next) {
        if (next == null || this == next || isTerminal()) {
            return false;
        }
        if (next == FAILED || next == CANCELLED) {
            return this != SUCCEEDED;
        }
        // Jobs never go back to QUEUED, and a QUEUED job cannot jump straight to SUCCEEDED
        if (next == QUEUED || (next == SUCCEEDED && this == QUEUED)) {
            return false;
        }
        // No case allows STORED, so this method never permits a move to it.
        return switch (this) {
            case QUEUED -> next == DISPATCHED || next == DOWNLOADING || next == PRINTING || next == SUCCEEDED;
            case DISPATCHED -> next == DOWNLOADING || next == PRINTING || next == SUCCEEDED;
            case DOWNLOADING -> next == PRINTING || next == SUCCEEDED;
            case PRINTING -> next == SUCCEEDED;
            default -> false;
        };
    }

    public static Set<JobStatus> activeStatuses() {
        return EnumSet.of(QUEUED, DISPATCHED, DOWNLOADING, PRINTING);
    }
}

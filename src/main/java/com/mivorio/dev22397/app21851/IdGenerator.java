/*
 * Hands out increasing codes from one atomic counter, so concurrent callers get distinct values.
 */
package com.mivorio.dev22397.app21851;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents. They start from the clock, so codes of an earlier run that
 * may still be held by the system are not handed out again.
 */
public final class IdGenerator {
    /**
     * The cast keeps only the low 32 bits of the clock, so the start may be negative.
     */
    private static final AtomicInteger lastId = new AtomicInteger((int) System.currentTimeMillis());

    private IdGenerator() {
    }

    public static int next() {
        return lastId.incrementAndGet();
    }
}

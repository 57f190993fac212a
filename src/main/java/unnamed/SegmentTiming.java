package unnamed;

/**
 * When a segment ran: wall-clock start and end, start and end in uptime relative to the SDK's
 * start, and the wall-clock time of the SDK's start that those are relative to.
 */
public final class SegmentTiming {
    public final long startTime, endTime, startOffset, endOffset, sessionOffset;

    public SegmentTiming(final long startTime, final long endTime, final long startOffset,
                         final long endOffset, final long sessionOffset) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.sessionOffset = sessionOffset;
    }
}

package com.privolin.moodlist;

/**
 * Start and end positions tied to a MoodListAdapter; both are fixed once constructed.
 */
final class Range {
    
    public Range(MoodListAdapter owner, int start, int end) {
        this.owner = owner;
        this.start = start;
        this.end = end;
    }
    
    final MoodListAdapter owner;
    
    private int start;
    
    private int end;

    public final int getStart() {
        return this.start;
    }

    public final int getEnd() {
        return this.end;
    }

    /**
     * Equal start and end make equal ranges, so a position set holds each target once however
     * often its row is bound.
     */
    @Override
    public final boolean equals(Object other) {
        return other instanceof Range && ((Range) other).start == this.start && ((Range) other).end == this.end;
    }

    @Override
    public final int hashCode() {
        return 31 * this.start + this.end;
    }

}

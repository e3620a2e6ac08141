package com.anyTv.www;

/**
 * Stand-in for the anyTv media library's event sink: progress of a merge, 0..100, on the merging
 * thread. Exactly 100 is sent once, after the output file is complete.
 */
public interface anyTvEvent {
    void mergeProgress(double progress);
}

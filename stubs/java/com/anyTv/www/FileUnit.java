package com.anyTv.www;

/**
 * Stand-in for the anyTv media library's FileUnit: one input of a merge. start and end are in ms;
 * an end of 0 or -1 means to the end of the file.
 */
public class FileUnit {
    public String fileName;
    public long start;
    public long end;
}

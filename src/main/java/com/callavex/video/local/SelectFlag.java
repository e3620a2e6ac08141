package com.callavex.video.local;

/**
 * 选中位置: the chosen video of the picker, as folder row and grid column.
 */
public class SelectFlag {

    private final int row;
    private final int column;

    public SelectFlag(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}

package com.zenbevio.secure.custom.widget;

/** One of the nine points of the gesture password, by row and column (0 to 2). */
public class Cell {
    public final int row;
    public final int column;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    /** Its number, 1 to 9, reading the grid row by row. */
    public int number() {
        return row * 3 + column + 1;
    }
}

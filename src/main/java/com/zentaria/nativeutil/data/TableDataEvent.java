/*
 * Carries one table update: its kind, the table name, list context and tag, plus an optional row
 * and block of values. Which constructor is used decides how much of the optional part is filled.
 */
package com.zentaria.nativeutil.data;

import com.zentaria.util.methods.MatrixUtil;

public class TableDataEvent {

    static public enum TableEventType {
        ADDROW,
        COLUMNHEADERS,
        REMOVEROW,
        SCROLL_TO_LAST_ROW,
        UPDATE_ALL, 
        UPDATE_DATA, 
        WARNINGS_ALL,
        WARNINGS_ROW
    }

    public static enum TableListContext {
        EVALUATION_GROUP, 
        TABLE
    }

    private final TableEventType eventType;
    private final String name;
    private final TableListContext context;
    private final String tag;
    
    /**
     * Stays -1 unless a row-taking constructor sets it; values stays null unless the six-argument
     * constructor is used.
     */
    private int row = -1;
    private double[][] values = null;

    public TableDataEvent(TableEventType eventType,
            String name, TableListContext context, String tag)
    {
        this.eventType = eventType;
        this.name = name;
        this.context = context;
        this.tag = tag;
    }

    public TableDataEvent(TableEventType eventType, String name,
            TableListContext context, String tag, int row)
    {
        this(eventType, name, context, tag);
        this.row = row;
    }

    public TableDataEvent(TableEventType eventType, String name,
            TableListContext context, String tag, int row, double[][] values)
    {
        this(eventType, name, context, tag);
        this.row = row;
        // Stores the result of MatrixUtil.copy rather than the caller's array; getValues hands out
        // that stored array directly.
        this.values = MatrixUtil.copy(values);
    }

    public String getName() {
        return this.name;
    }

    public TableListContext getContext() {
        return this.context;
    }

    public String getTag() {
        return this.tag;
    }

    public TableEventType getEventType() {
        return this.eventType;
    }

    public int getRow() {
        return this.row;
    }
    
    public double[][] getValues() {
        return this.values;
    }
}

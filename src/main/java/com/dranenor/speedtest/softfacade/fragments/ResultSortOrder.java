/*
 * Holds an immutable pair of result column and sort direction and converts it to and from a short
 * text form. encode writes the enum constant name, a comma, then 1 for descending or 0 for
 * ascending, e.g. Time,1. parse reverses this and falls back to defaultOrder, Time descending, on
 * null input, a wrong part count, an unknown column name or a non-integer flag. equals and
 * hashCode both use the two fields, so equal orders act as equal keys.
 */
package com.dranenor.speedtest.softfacade.fragments;

import android.util.Log;

public class ResultSortOrder
{
    private static String logTag = "ResultSortOrder";
    
    private final ResultColumn column;
    private final boolean descending;
    
    public ResultSortOrder(ResultColumn column, boolean descending)
    {
        // Keeping column non-null is what lets encode, hashCode and toString dereference it
        // without checks.
        if(column == null) {
            throw new NullPointerException("Field cannot be null");
        }
        this.column = column;
        this.descending = descending;
    }
    
    public ResultColumn getColumn()
    {
        return column;
    }
    
    public boolean isDescending()
    {
        return descending;
    }
    
    public String encode()
    {
        return new StringBuilder()
            .append(column.name())
            .append(",")
            .append(Integer.toString(descending ? 1 : 0))
            .toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Same instance is equal at once; otherwise the classes must match exactly, then both
        // fields.
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) return false;
            ResultSortOrder other = (ResultSortOrder) obj;
            if (descending != other.descending) return false;
            if (column != other.column) return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // The column hash times 31 plus the flag, so the two directions of one column differ by
        // exactly 1.
        int result = column.hashCode() * prime;
        result = result + (descending ? 1 : 0);
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("col=").append(column).append(",").append("desc=").append(descending);
        return builder.toString();
    }

    public static ResultSortOrder parse(String encoding)
    {
        if(encoding == null) {
            return defaultOrder();
        }
        
        // split drops trailing empty strings, so "Time," yields one part and falls back to the
        // default.
        String[] parts = encoding.split(",");
        if(parts.length != 2) {
            return defaultOrder();
        }
        
        ResultColumn column = null;
        boolean descending = false;
        
        // Matching is exact and case-sensitive against constant names, e.g. "time" does not match
        // Time.
        for(ResultColumn c : ResultColumn.values()) {
            if(parts[0].equals(c.name())) {
                column = c;
                break;
            }
        }
        
        if(column == null) {
            Log.w(logTag, "No matching column found: " + parts[0]);
            return defaultOrder();
        }
        
        try {
            // Any nonzero integer means descending, so 2 or -1 also parse as descending; only 0
            // gives ascending.
            descending = Integer.parseInt(parts[1]) == 0 ? false : true;
        } catch (NumberFormatException e) {
            Log.w(logTag, "Invalid results order found: " + encoding);
            return defaultOrder();
        }
        
        return new ResultSortOrder(column, descending);
    }
    
    /*package*/ static ResultSortOrder defaultOrder()
    {
        return new ResultSortOrder(ResultColumn.Time, true);
    }
}

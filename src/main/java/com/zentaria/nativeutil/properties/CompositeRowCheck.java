/*
 * Combines several row-table checks into one table view. Row queries gather the results of every
 * contained check in insertion order, while text writes go to the first check that does not throw
 * FlException. When every check rejects a write, the owner composite set through setOwner reports
 * the invalid value; without an owner the write ends with no error.
 */
package com.zentaria.nativeutil.properties;

import com.zentaria.util.classes.IntList;
import com.zentaria.util.exceptions.FlException;

import java.util.ArrayList;

/**
 * Combined check for row-based members. add accepts only IndexedTable, so the casts below always
 * hold.
 */
public class CompositeRowCheck extends CompositeCheck2 implements IndexedTable {


    // The composite property that reports an invalid value when no
    // contained check accepts the text of a row.
    CompositeProperty owner = null;
    

    @Override
    public CompositeCheck2 add( Check check) {
        if( check instanceof IndexedTable)
            checks.add(check);
        else
            throw new IllegalArgumentException("Check must implement IRowCheck");

        // Returning this lets adds be chained.
        return this;
    }

    @Override
    public int[] getIndicesAt(int lineNumber) {
        IntList indices = new IntList();
        // Indices are concatenated in check order, a null from any check adds nothing, and
        // duplicates across checks are kept. Example: checks returning {1,2} and null give {1,2}.
        for( Check c: checks ) {
            int newindices[] = ((IndexedTable)c).getIndicesAt(lineNumber);
            if( newindices != null )
                for( int indice: newindices) indices.add(indice);
        }

        return indices.toArray();
    }


    @Override
    public String[] getFirstColumnAt(int lineNumber) {
        ArrayList<String>  list = new ArrayList<>();
        // Same concatenation as getIndicesAt, applied to the first-column texts.
        for( Check c: checks ) {
            String newvalues[] = ((IndexedTable)c).getFirstColumnAt(lineNumber);
            if( newvalues != null )
                for( String s: newvalues) list.add(s);
        }

        return list.toArray( new String[0] );
    }

    @Override
    public String[] getSecondColumnAt(int lineNumber) {
        ArrayList<String>  list = new ArrayList<>();
        for( Check c: checks ) {
            String newvalues[] = ((IndexedTable)c).getSecondColumnAt(lineNumber);
            if( newvalues != null )
                for( String s: newvalues) list.add(s);
        }

        return list.toArray( new String[0] );
    }


    @Override
    public void clearTable() {
        for( Check c: checks )
            ((IndexedTable)c).clearTable();
    }


    @Override
    public void setTextAt(String text, int lineNumber) {
        // The first check that accepts the text stores it, and later checks are not written.
        for( Check c: checks ) {
            try {
                ((IndexedTable)c).setTextAt(text,lineNumber);
                return;
            } catch (FlException ignored) {  }
        }
        // Every check threw, so the failure is reported through the owner when one is set.
        if( owner != null )
            owner.throwInvalidValue();
    }


    @Override
    public void setTextsAt(String[] texts, int lineNumber) {
        for( Check c: checks ) {
            try {
                ((IndexedTable)c).setTextsAt(texts, lineNumber);
                return;
            } catch (FlException ignored) { }
        }
        if( owner != null )
            owner.throwInvalidValue();
    }

    public void setOwner(CompositeProperty owner) {
        this.owner = owner;
    }

    @Override
    public boolean isTableEmpty() {
        // True as soon as any contained table is empty, while isFixedRows needs all tables to
        // agree.
        for( Check c: checks ) {
            if (((IndexedTable) c).isTableEmpty())
                return true;
        }
        return false;
    }

    @Override
    public boolean isFixedRows() {
        // Rows are fixed only if every contained table has fixed rows.
        for( Check c: checks ) {
            if (!((IndexedTable) c).isFixedRows())
                return false;
        }
        return true;
    }
}

package com.ralvavan.dp.reader.layoutelements.draw;

import java.util.LinkedList;
import java.util.Queue;

/**
 * The purpose of this class is to facilitate computation of future elements of a list, based on past elements combined
 * with current ones.
 */
public final class ReducingList<T, P> extends LinkedList<T>
{

    /**
     * The Interface Reducer.
     */
    public static interface Reducer<T, P>
    {

        /**
         * prev is null when no earlier value is pending.
         */
        T reduce(T prev, P... params);
    }

    /** The pending previous values. */
    Queue<T> pending = new LinkedList<T>();

    /** The function. */
    private Reducer<T, P> reducer;

    /**
     * Instantiates a new reducing list.
     *
     * @param function the function
     */
    ReducingList(Reducer<T, P> function)
    {
        super();
        reducer = function;
    }

    /**
     * Adds the reduced.
     *
     * @param values the values
     * @return true, if successful
     */
    public final boolean addReduced(final P... values)
    {
        // When nothing is pending, the reducer starts from null. Otherwise the oldest pending
        // value is used up, one per call, so each pending value seeds exactly one new element.
        if (pending.isEmpty() == true)
        {
            return this.offer(reducer.reduce(null, values));
        }
        return this.offer(reducer.reduce(pending.poll(), values));
    }

}

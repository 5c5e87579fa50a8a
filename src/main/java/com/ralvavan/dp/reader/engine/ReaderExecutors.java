/*
 * Keeps four shared executors for the reader: three single-thread ones and one multi-thread one.
 * All four are created when the class loads. terminateAll clears and stops each one, then nulls
 * all four fields. Each getter recreates its executor when the field is null, so a getter called
 * after terminateAll returns a new, running executor.
 */
package com.ralvavan.dp.reader.engine;

import com.ralvavan.utils.os.IExecutor;
import com.ralvavan.utils.os.MultipleThreadExecutor;
import com.ralvavan.utils.os.SingleThreadExecutor;

public final class ReaderExecutors
{

    /**
     * Static, so every reader shares the same four instances until terminateAll runs.
     */
    protected static IExecutor defaultExecutor, secondaryExecutor, tertiaryExecutor, multiExecutor;
    static
    {
        defaultExecutor = new SingleThreadExecutor();
        secondaryExecutor = new SingleThreadExecutor();
        tertiaryExecutor = new SingleThreadExecutor();
        multiExecutor = new MultipleThreadExecutor();
    }

    /**
     * Obtiens l'instance de l'executeur par défaut.
     * 
     * @return IExecutor
     */
    public static IExecutor getDefaultExecutor()
    {
        // A null field only follows a terminateAll call, and this rebuilds the executor on demand.
        if (defaultExecutor == null)
        {
            defaultExecutor = new SingleThreadExecutor();
        }
        return defaultExecutor;
    }

    public static IExecutor getTertiaryExecutor()
    {
        if (tertiaryExecutor == null)
        {
            tertiaryExecutor = new SingleThreadExecutor();
        }
        return tertiaryExecutor;
    }

    /**
     * Obtiens l'instance de l'executeur possédanneu de multiples threads.
     * 
     * @return IExecutor
     */
    public static IExecutor getMultiExecutor()
    {
        if (multiExecutor == null)
        {
            multiExecutor = new MultipleThreadExecutor();
        }
        return multiExecutor;
    }
    
    public static IExecutor getSecondaryExecutor()
    {
        if (secondaryExecutor == null)
        {
            secondaryExecutor = new SingleThreadExecutor();
        }
        return secondaryExecutor;
    }
    /**
     * Arrêt de toutes les executeurs.
     */
    public static void terminateAll()
    {
        if (defaultExecutor != null)
        {
            // Queued tasks are dropped before termination, so work not yet started does not run.
            defaultExecutor.clear();
            defaultExecutor.terminate();
        }
        if (multiExecutor != null)
        {
            multiExecutor.clear();
            multiExecutor.terminate();
        }
        if (secondaryExecutor != null)
        {
            secondaryExecutor.clear();
            secondaryExecutor.terminate();
        }
        if (tertiaryExecutor != null)
        {
            tertiaryExecutor.clear();
            tertiaryExecutor.terminate();
        }
        // Nulling the fields makes the next getter call build a fresh executor instead of
        // returning a terminated one.
        defaultExecutor = null;
        multiExecutor = null;
        secondaryExecutor = null;
        tertiaryExecutor = null;
    }
}

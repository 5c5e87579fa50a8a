package com.ralvavan.dp.kioskkit;

/**
 * A SQLite trigger that the data controller drops and creates again around its writes.
 */
abstract class Trigger
{
    /**
     * Returns the statement that creates the trigger.
     */
    public abstract String getTriggerCreate();

    /**
     * Returns the statement that drops the trigger when it exists.
     */
    public abstract String getTriggerDrop();
}

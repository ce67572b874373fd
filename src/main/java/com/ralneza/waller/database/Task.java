/*
 * Declares one callback, execute2, taking nothing and returning nothing.
 */
package com.ralneza.waller.database;

public interface Task{
    public void execute2();
}

package com.vallerio.tasks;

/**
 * A unit of work that runs when execute is called.
 */
abstract class Task {

    public abstract void execute();
}

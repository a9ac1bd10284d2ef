package com.vallerio.tasks;

/**
 * Something that StartTask starts and StopTask stops.
 */
interface Controller {

    void start();

    void stop();
}

/*
 * A Task whose execute calls stop on the Controller given at construction.
 */
package com.vallerio.tasks;

class StopTask extends Task {

    final Controller controller;

    StopTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        controller.stop();
    }

}

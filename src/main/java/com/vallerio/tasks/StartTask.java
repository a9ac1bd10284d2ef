/*
 * A Task whose execute calls start on the Controller given at construction.
 */
package com.vallerio.tasks;

class StartTask extends Task {

    final Controller controller;

    StartTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void execute() {
        controller.start();
    }
}

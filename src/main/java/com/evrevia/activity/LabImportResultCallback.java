/*
 * Pairs an import task with a name so that each result delivered to a reaches the task's
 * onDownloadResult together with the name this callback was created for.
 */
package com.evrevia.activity;

final class LabImportResultCallback implements com.d.a.c.a_2 {
    private final LabImportActivity$3 importTask;
    private final String name;

    LabImportResultCallback(final LabImportActivity$3 importTask, final String name) {
        this.importTask = importTask;
        this.name = name;
    }

    @Override
    public void a(final com.d.a.f result) {
        importTask.onDownloadResult(name, result);
    }
}

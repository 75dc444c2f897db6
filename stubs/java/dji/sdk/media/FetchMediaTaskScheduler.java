/*
 * Tasks enter the queue and start through moveTaskToEnd or resume. Starting runs only from IDLE
 * and switches the scheduler to EXECUTING. Each finished task then returns it to IDLE, unless
 * suspend was called in the meantime, and starts the next task. removeAllTasks leaves a task that
 * is already running alone.
 */
package dji.sdk.media;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DJI Mobile SDK's fetch task scheduler (the aircraft and its SDK are not
 * available here): runs queued FetchMediaTasks one by one on the media thread, loading the
 * file's thumbnail or preview, unless it is suspended.
 */
public class FetchMediaTaskScheduler {
    public enum FetchMediaTaskSchedulerState {
        IDLE, EXECUTING, SUSPENDED, UNKNOWN
    }

    private final List<FetchMediaTask> tasks = new ArrayList<>();
    private FetchMediaTaskSchedulerState state = FetchMediaTaskSchedulerState.IDLE;

    public synchronized FetchMediaTaskSchedulerState getState() {
        return state;
    }

    public synchronized List<FetchMediaTask> getPendingTasks() {
        return new ArrayList<>(tasks);
    }

    public synchronized void moveTaskToEnd(FetchMediaTask task) {
        tasks.remove(task);
        tasks.add(task);
        runNext();
    }

    public synchronized void removeAllTasks() {
        tasks.clear();
    }

    public synchronized void suspend(CommonCallbacks.CompletionCallback<DJIError> callback) {
        state = FetchMediaTaskSchedulerState.SUSPENDED;
        answer(callback);
    }

    public synchronized void resume(CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (state == FetchMediaTaskSchedulerState.SUSPENDED) {
            state = FetchMediaTaskSchedulerState.IDLE;
            runNext();
        }
        answer(callback);
    }

    private void answer(CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (callback != null) {
            MediaManager.mediaThread.execute(() -> callback.onResult(null));
        }
    }

    private void runNext() {
        if (state != FetchMediaTaskSchedulerState.IDLE || tasks.isEmpty()) {
            return;
        }
        FetchMediaTask task = tasks.remove(0);
        state = FetchMediaTaskSchedulerState.EXECUTING;
        MediaManager.mediaThread.execute(() -> {
            DJIError error = task.file.check();
            if (error == null && task.content == FetchMediaTaskContent.PREVIEW) {
                task.file.loadPreview();
            } else if (error == null) {
                task.file.loadThumbnail();
            }
            if (task.callback != null) {
                task.callback.onUpdate(task.file, task.content, error);
            }
            synchronized (this) {
                if (state == FetchMediaTaskSchedulerState.EXECUTING) {
                    state = FetchMediaTaskSchedulerState.IDLE;
                }
                runNext();
            }
        });
    }
}

/*
 * Reports whether any WorkManager WorkInfo in a list is in the RUNNING state, returning as soon as
 * it finds the first match.
 */
package com.mibelio.litchipilot.data.sync;

import androidx.work.WorkInfo;

import java.util.List;

public abstract class WorkStateUtils {
    public static final boolean isAnyWorkRunning(List<WorkInfo> list) {
        return containsRunningWork(list);
    }

    private static final boolean containsRunningWork(List<WorkInfo> list) {
        // An empty list gives false, and a null list throws NullPointerException on isEmpty.
        if (list.isEmpty()) {
            return false;
        } else {

            for(WorkInfo workInfo : list) {
                if (workInfo.getState() == WorkInfo.State.RUNNING) {
                    return true;
                }
            }

            return false;
        }
    }
}

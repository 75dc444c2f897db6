package dji.common.util;

import dji.common.error.DJIError;

/**
 * Stand-in for the DJI Mobile SDK's callback types (the aircraft and its SDK are not available
 * here). The aircraft stand-in calls them on its SDK thread, as the SDK does.
 */
public class CommonCallbacks {
    public interface CompletionCallback<T extends DJIError> {
        void onResult(T error);
    }

    public interface CompletionCallbackWith<T> {
        void onSuccess(T value);

        void onFailure(DJIError error);
    }

    public interface CompletionCallbackWithTwoParam<X, Y> {
        void onSuccess(X first, Y second);

        void onFailure(DJIError error);
    }
}

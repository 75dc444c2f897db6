/*
 * Keeps each setting in a field and answers the callback from that field, whereas the DJI Mobile
 * SDK's flight assistant reads and writes these settings on the aircraft and reports its reply.
 * The only value rejected here is a null or UNKNOWN downward fill light mode.
 */
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.flightassistant.FillLightMode;
import dji.common.flightcontroller.flightassistant.ObstacleActionMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's flight assistant, the aircraft's vision and obstacle sensing
 * (the aircraft and its SDK are not available here): it keeps the settings it is given. The obstacle
 * action mode is the one the key manager's ACTIVE_OBSTACLE_AVOIDANCE_MODE sets.
 */
public class FlightAssistant extends BaseComponent {
    private boolean visionAssistedPositioning = true;
    private boolean landingProtection = true;
    private boolean precisionLanding;
    private boolean collisionAvoidance = true;
    private boolean advancedPilotAssistance;
    private boolean forbidSideFly;
    private FillLightMode fillLightMode = FillLightMode.AUTO;
    private ObstacleActionMode obstacleActionMode = ObstacleActionMode.STOP;

    public void getVisionAssistedPositioningEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, visionAssistedPositioning);
    }

    public void setVisionAssistedPositioningEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        visionAssistedPositioning = enabled;
        answer(callback, null);
    }

    public void getLandingProtectionEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, landingProtection);
    }

    public void setLandingProtectionEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        landingProtection = enabled;
        answer(callback, null);
    }

    public void getPrecisionLandingEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, precisionLanding);
    }

    public void setPrecisionLandingEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        precisionLanding = enabled;
        answer(callback, null);
    }

    public void getCollisionAvoidanceEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, collisionAvoidance);
    }

    public void setCollisionAvoidanceEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        collisionAvoidance = enabled;
        answer(callback, null);
    }

    public void getAdvancedPilotAssistanceSystemEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, advancedPilotAssistance);
    }

    public void setAdvancedPilotAssistanceSystemEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        advancedPilotAssistance = enabled;
        answer(callback, null);
    }

    public void getForbidSideFlyEnable(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, forbidSideFly);
    }

    public void setForbidSideFlyEnable(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        forbidSideFly = enabled;
        answer(callback, null);
    }

    public void getDownwardFillLightMode(CommonCallbacks.CompletionCallbackWith<FillLightMode> callback) {
        answer(callback, fillLightMode);
    }

    public void setDownwardFillLightMode(FillLightMode mode, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (mode == null || mode == FillLightMode.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        fillLightMode = mode;
        answer(callback, null);
    }

    public ObstacleActionMode getObstacleActionMode() {
        return obstacleActionMode;
    }

    public void setObstacleActionMode(ObstacleActionMode mode) {
        obstacleActionMode = mode;
    }
}

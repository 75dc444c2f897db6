/*
 * Holds the settings of one mission-logging session and writes its CSV log. The constructor stores
 * the source and destination URIs, clamps four option codes to 0..2 while treating -1 as disabled,
 * and may change the app's global unit and height settings. start opens the output stream once,
 * creates a CsvWriter and writes the header row; writeNote then appends lines until close shuts
 * the writer. createEndIntent builds an intent with a mission-end action aimed at the stored
 * package and class.
 */
package com.alnetra.visionplus.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alnetra.visionplus.CsvWriter;
import com.alnetra.visionplus.VisionPlusActivity;

import java.io.FileNotFoundException;
import java.io.OutputStream;

public class MissionLogger
{
    /**
     * True when the constructor received a non-null inputUri; setHasSource can override it later.
     */
    private boolean hasSource;
    private Uri inputUri;
    private Uri outputUri;
    private String packageName;
    private String className;
    private String title;
    /**
     * Always true once construction finishes; only setReady changes it afterwards.
     */
    private boolean ready;

    /**
     * Each OptionEnabled flag is true unless its raw option code was exactly -1, independently of
     * the clamped mode value.
     */
    private boolean secondOptionEnabled;
    private boolean firstOptionEnabled;
    private boolean thirdOptionEnabled;
    private boolean lastOptionEnabled;

    /**
     * Used by start to resolve outputUri through its content resolver.
     */
    private Context context;

    /**
     * Null until start succeeds and again after close; writeNote and isWriterActive check for null
     * before using it.
     */
    private CsvWriter writer;

    /**
     * Set by the first start call that has an outputUri and never reset, so start opens the file
     * at most once per logger.
     */
    private boolean opened;
    /**
     * The caller-supplied time passed to start; it stays 0 unless a start call gets as far as
     * creating the writer.
     */
    private long startTime;

    // option values clamped to 0..2
    private int primaryMode;
    private int secondaryMode;
    private int tertiaryMode;
    private int quaternaryMode;

    /**
     * After close, writer is null, so writeNote does nothing and isWriterActive is false; start
     * will not reopen the file, because opened stays true.
     */
    public void close()
    {
        if (writer != null)
        {
            writer.shutdown();
            writer = null;
        }
    }

    public int getQuaternaryMode()
    {
        return quaternaryMode;
    }

    public int getTertiaryMode()
    {
        return tertiaryMode;
    }

    public Uri getInputUri()
    {
        return inputUri;
    }

    /**
     * Returns null before a successful start and after close.
     */
    public CsvWriter getWriter()
    {
        return writer;
    }

    public long getStartTime()
    {
        return startTime;
    }

    /**
     * setClassName makes the intent explicit for the stored component, and FLAG_ACTIVITY_NEW_TASK
     * is required if it is used to start an activity from a non-activity context.
     */
    public Intent createEndIntent()
    {
        Intent i = new Intent("com.alnetra.visionplus.VisionPlusActivity.MISSION_END");
        i.setClassName(packageName, className);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    public String getTitle()
    {
        return title;
    }

    public Uri getOutputUri()
    {
        return outputUri;
    }

    public int getSecondaryMode()
    {
        return secondaryMode;
    }

    public int getPrimaryMode()
    {
        return primaryMode;
    }

    /**
     * Requires both a writer and the writer reporting itself enabled; it is false before start and
     * after close.
     */
    public boolean isWriterActive()
    {
        return writer != null && writer.isEnabled();
    }

    public boolean hasSource()
    {
        return hasSource;
    }

    public boolean isReady()
    {
        return ready;
    }

    public boolean isFirstOptionEnabled()
    {
        return firstOptionEnabled;
    }

    public boolean isThirdOptionEnabled()
    {
        return thirdOptionEnabled;
    }

    public boolean isSecondOptionEnabled()
    {
        return secondOptionEnabled;
    }

    /**
     * Dropped without error when start has not succeeded or close has already run.
     */
    public void writeNote(String message)
    {
        if (writer == null)
        {
            return;
        }

        writer.writeLine(message);
    }

    public void setHasSource(boolean hasSource)
    {
        this.hasSource = hasSource;
    }

    public void setReady(boolean ready)
    {
        this.ready = ready;
    }

    public void setFirstOptionEnabled(boolean firstOptionEnabled)
    {
        this.firstOptionEnabled = firstOptionEnabled;
    }

    public void setThirdOptionEnabled(boolean thirdOptionEnabled)
    {
        this.thirdOptionEnabled = thirdOptionEnabled;
    }

    public void setSecondOptionEnabled(boolean secondOptionEnabled)
    {
        this.secondOptionEnabled = secondOptionEnabled;
    }

    /**
     * The four option codes use -1 to disable an option and any other value to enable it; a
     * metricIndex or heightIndex below 0 leaves the global settings unchanged.
     */
    public MissionLogger(
        Context context,
        Uri inputUri,
        Uri outputUri,
        String title,
        String packageName,
        String className,
        int optionPrimary,
        int optionSecondary,
        int optionTertiary,
        int metricIndex,
        int heightIndex,
        int optionQuaternary
    )
    {
        opened = false;
        startTime = 0;
        hasSource = false;
        ready = false;

        secondOptionEnabled = false;
        firstOptionEnabled = false;
        thirdOptionEnabled = false;
        lastOptionEnabled = false;

        primaryMode = secondaryMode = tertiaryMode = quaternaryMode = 0;
        writer = null;

        this.context = context;
        this.inputUri = inputUri;
        this.outputUri = outputUri;
        this.title = title;
        this.packageName = packageName;
        this.className = className;

        // hasSource depends only on inputUri; outputUri is checked later, in start.
        if (inputUri != null)
        {
            hasSource = true;
        }

        // Clamps to 0..2: e.g. -1 gives mode 0, 5 gives 2 and 1 stays 1. The mode is set even when
        // the option is disabled.
        primaryMode = Math.min(2, Math.max(0, optionPrimary));
        secondaryMode = Math.min(2, Math.max(0, optionSecondary));

        ready = true;

        // Tests the raw code, not the clamped mode: -1 disables the option, while -5 enables it
        // with mode 0.
        firstOptionEnabled = optionPrimary != -1;
        secondOptionEnabled = optionSecondary != -1;

        tertiaryMode = Math.min(2, Math.max(0, optionTertiary));

        thirdOptionEnabled = optionTertiary != -1;

        // Writes into the shared global settings, so building a logger changes the unit for the
        // whole app; start later passes settings.unit to the CsvWriter.
        if (metricIndex >= 0)
        {
            VisionPlusActivity.settings.setUnit(metricIndex);
        }

        if (heightIndex >= 0)
        {
            VisionPlusActivity.settings.setHeightIndex(heightIndex);
        }


        quaternaryMode = Math.min(2, Math.max(0, optionQuaternary));

        lastOptionEnabled = optionQuaternary != -1;
    }

    /**
     * Returns 0 after writing the header, 1 if the output stream could not be opened, and -1 if
     * start already ran or outputUri is null.
     */
    public int start(long startTime)
    {
        if (!opened && outputUri != null)
        {
            // Marked before the stream is opened, so a failed open that returns 1 still makes
            // every later call return -1.
            opened = true;

            OutputStream os = null;
            try {
                // A thrown FileNotFoundException leaves os null, the same as a null return, and
                // both lead to return 1.
                os = context.getContentResolver().openOutputStream(outputUri);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (os == null)
            {
                return 1;
            }

            // The writer gets settings.unit, which the constructor's metricIndex may have set; the
            // writer's index then picks the header units.
            writer = new CsvWriter(outputUri, os, VisionPlusActivity.settings.unit);

            this.startTime = startTime;

            String speedUnit;
            String heightUnit;

            // Index 2 selects imperial labels such as altitude(feet) and speed(mph); any other
            // index gives m and mps.
            if (writer.getIndex() == 2)
            {
                speedUnit = "mph";
                heightUnit = "feet";
            }
            else
            {
                speedUnit = "mps";
                heightUnit = "m";
            }

            // %1$s fills every height-type column and %2$s every speed-type column, so each unit
            // string is passed only once; the header string ends with its own newline.
            writer.writeLine(String.format(
                    "time(ms)," +
                    "datetime(utc)," +
                    "datetime(local)," +
                    "latitude," +
                    "longitude," +
                    "altitude(%1$s)," +
                    "ultrasonicHeight(%1$s),isUltrasonicUsed,ultrasonicHasError," +
                    "speed(%2$s)," +
                    "velocityX(%2$s)," +
                    "velocityY(%2$s)," +
                    "velocityZ(%2$s)," +
                    "distance(%1$s)," +
                    "satellites," +
                    "gpsSignalQuality," +
                    "compassHasError," +
                    "compassIsCalibrating," +
                    "compassCalibrationState," +
                    "isIMUPreheating," +
                    "imu1GyroscopeState,imu1AccelerometerState,imu2GyroscopeState,imu2AccelerometerState," +
                    "landingGearState,landingGearMode,isVisionPositioningUsed,isMultipleModeOpen,isLandingConfirmationNeeded," +
                    "orientationMode," +
                    "connectionFailsafeBehavior,isFailsafeEnabled," +
                    "batteryThresholdBehavior,hasReachedMaxHeight,hasReachedMaxRadius,isLowerThanLowBatteryWarningThreshold,isLowerThanSeriousLowBatteryWarningThreshold," +
                    "lowBatteryWarningThreshold,seriousLowBatteryThreshold," +
                    "windWarning," +
                    "flightTime," +
                    "centerBatteryChargePercent,centerBatteryLifePercent," +
                    "centerBatteryCurrent,centerBatteryCharge,centerBatteryFullCapacity,centerBatteryDesignCapacity," +
                    "centerBatteryVoltage,centerBatteryTemperature," +
                    "centerBatteryDischargeCount," +
                    "centerBatteryIsSingle,centerBatteryConnectionState,centerBatterySelfHealingState," +
                    "centerBatteryVoltage_1,centerBatteryVoltage_2,centerBatteryVoltage_3,centerBatteryVoltage_4,centerBatteryVoltage_5,centerBatteryVoltage_6," +
                    "batteryGroupCount," +
                    "batteryGroupIsCellDamaged,batteryGroupIsLowCellVoltageDetected,batteryGroupIsVoltageDifferenceDetected,batteryGroupIsAnyBatteryDisconnected,batteryGroupIsFirmwareDifferenceDetected," +
                    "batteryGroupChargePercent_1,batteryGroupChargePercent_2,batteryGroupChargePercent_3,batteryGroupChargePercent_4,batteryGroupChargePercent_5,batteryGroupChargePercent_6," +
                    "batteryGroupIsConnected_1,batteryGroupIsConnected_2,batteryGroupIsConnected_3,batteryGroupIsConnected_4,batteryGroupIsConnected_5,batteryGroupIsConnected_6," +
                    "flightMode,flightModeRaw,isMotorsOn,isFlying," +
                    "cameraMode," +
                    "isRecordingVideo,isShootingSinglePhoto,isShootingSingleRAWPhoto," +
                    "isShootingInterval,isShootingBurst,isShootingRAWBurst," +
                    "isStoringPhoto," +
                    "videoRecordingTime," +
                    "isCameraOverheating," +
                    "cameraHasError," +
                    "sdcardIsInserted,sdcardIsInitializing,sdcardIsReadOnly,sdcardIsFormatted,sdcardIsFormatting,sdcardIsFull,sdcardIsVerified,sdcardHasInvalidFormat,sdcardHasError,sdcardTotalSpaceInMB,sdcardRemainingSpaceInMB,sdcardAvailableCaptureCount,sdcardAvailableRecordingTime," +
                    "homeLatitude," +
                    "homeLongitude," +
                    "takeOffAltitude," +
                    "rthExecutionState," +
                    "remainingFlightTime," +
                    "timeNeededToGoHome,timeNeededToLand," +
                    "batteryNeededToGoHome,batteryNeededToLand," +
                    "maxRadius," +
                    "isSmartRTHEnabled,smartRTHState,smartRTHCountdown," +
                    "isGoingHome," +
                    "rthHeight," +
                    "pitch,roll,yaw," +
                    "gimbalPitch,gimbalRoll,gimbalYaw,gimbalYawRelativeToAircraft,gimbalPitchFineTune,gimbalRollFineTune,gimbalYawFineTune,gimbalMode,isGimbalMotorOverloaded,isGimbalPitchAtStop,isGimbalRollAtStop,isGimbalYawAtStop," +
                    "rcElevator,rcAileron,rcThrottle,rcRudder,rcJoystickMode,rcModeSwitch," +
                    "rcLeftWheelValue,rcRightWheelValue,rcRightWheelTurned,rcRightWheelPressed," +
                    "rcHomeButton,rcPauseButton,rcRecordButton,rcShutterButton,rcCustom1Button,rcCustom2Button,rcFunctionButton," +
                    "rcFiveDButtonVerticalDirection,rcFiveDButtonHorizontalDirection,rcFiveDButtonPressed," +
                    "rcTransformSwitch," +
                    "downlinkSignalQuality,uplinkSignalQuality,transmissionChannel," +
                    "rcBatteryCharge,rcBatteryChargePercent," +
                    "rcGpsTime,rcGPSLatitude,rcGPSLongitude,rcGPSEastSpeed,rcGPSNorthSpeed,rcGPSSatellites,rcGPSLocationAccuracy,rcGPSIsValid," +
                    "frontAvoidDist,backAvoidDist,rightAvoidDist,leftAvoidDist,upAvoidDist,downAvoidDist," +
                    "isBrakingToAvoid," +
                    "isAvoidingActiveObstacleCollision," +
                    "isAscentLimitedByObstacle," +
                    "isPerformingPrecisionLanding,landingProtectionState,isAPASActive,isCollisionAvoidanceEnabled,isUpwardCollisionAvoidanceEnabled,isActiveObstacleAvoidanceEnabled," +
                    "isRTHObstacleAvoidanceEnabled," +
                    "isRTHRemoteObstacleAvoidanceEnabled,isVPSEnabled,isPrecisionLandingEnabled,isLandingProtectionEnabled," +
                    "waypointTargetIndex,waypointMissionExecutionState," +
                    "warningMsg," +
                    "droneType," +
                    "litchiVersion,droneName,cameraName,cameraLensInfo,flightControllerSerial,rcSerial," +
                    "batterySerial_1,batterySerial_2,batterySerial_3,batterySerial_4,batterySerial_5,batterySerial_6\n",
                    heightUnit,
                    speedUnit
                ));

            return 0;
        }
        else
        {
            return -1;
        }
    }
}

/*
 * Keeps the app's user settings as public fields that mirror PreferenceStore entries under string
 * keys. loadPreferences fills the persisted fields from the store, using a default for each
 * missing key. Each setter assigns its field and then writes the same key, so the key string in a
 * setter and the one in loadPreferences must stay identical. Some setters also notify a listener,
 * which must be registered first because it is called without a null check. The two height setters
 * go through the flight controller instead and change their field only after the SDK reports no
 * error.
 */
package com.alnetra.visionplus;

import android.content.Context;
import android.util.Log;

import com.alnetra.visionplus.manager.PreferenceStore;

import dji.common.error.DJIError;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.remotecontroller.RemoteController;

/**
 * Readers use the public fields directly and the setters are what write the store. A value
 * assigned straight to a field lives only in memory, and the next loadPreferences call overwrites
 * it with the stored or default value.
 */
public class Settings {
    /**
     * Every PreferenceStore read and write in this class passes this context, which is kept for
     * the whole life of the object.
     */
    private Context context;

    /**
     * The format is persisted by its ordinal under "gpsformat", so reordering or inserting
     * constants changes which format an already stored number selects. DecimalDegrees, ordinal 0,
     * is the load default.
     */
    public enum GPSFormat {
        DecimalDegrees,
        DecimalMinutes,
        DegreesMinutesSeconds,
        UTM
    }

    /**
     * The constructor only keeps the context. Until loadPreferences runs, fields hold Java
     * defaults: false and 0 for primitives, null for gpsFormat, locale and the other strings. Call
     * loadPreferences before any settings are read.
     */
    public Settings(Context context) {
        this.context = context;
    }

    /**
     * Fired by setShowHomeOrient after showHomeOrient has been assigned and written, so the
     * listener can read the new value from the field.
     */
    public interface HomeOrientListener {
        void onHomeOrientChanged();
    }

    private HomeOrientListener homeOrientListener;

    public void setHomeOrientListener(HomeOrientListener listener) {
        homeOrientListener = listener;
    }

    /**
     * Shared by setGridline and setHistoEnabled. The callback does not say which setting changed,
     * so a listener that depends on both must reread gridline and histo.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    private RefreshListener refreshListener;

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Fired by setShow2ndVideoFeed once show2ndVideoFeed holds the new value.
     */
    public interface SecondFeedListener {
        void onSecondFeedChanged();
    }

    private SecondFeedListener secondFeedListener;

    public void setSecondFeedListener(SecondFeedListener listener) {
        secondFeedListener = listener;
    }

    /**
     * Fired by setGsSafeArea after gsSafeArea has been assigned and written to "gs-safearea".
     */
    public interface SafeAreaListener {
        void onSafeAreaChanged();
    }

    private SafeAreaListener safeAreaListener;

    public void setSafeAreaListener(SafeAreaListener listener) {
        safeAreaListener = listener;
    }

    /**
     * Fired by setBatteryVoltage after the batteryVoltage field has changed.
     */
    public interface BatteryVoltageListener {
        void onBatteryVoltageChanged();
    }

    private BatteryVoltageListener batteryVoltageListener;

    public void setBatteryVoltageListener(BatteryVoltageListener listener) {
        batteryVoltageListener = listener;
    }

    /**
     * Fired only by setHealthyDronesHash when raiseEvent is true. setHealthyDronesHashQuietly
     * passes false, so it stores the hash without this call.
     */
    public interface HealthyDronesListener {
        void onHealthyDronesHashChanged();
    }

    private HealthyDronesListener healthyDronesListener;

    public void setHealthyDronesListener(HealthyDronesListener listener) {
        healthyDronesListener = listener;
    }

    public interface SettingsListener {

    }

    private SettingsListener settingsListener;

    public void setSettingsListener(SettingsListener listener) {
        settingsListener = listener;
    }

    /**
     * Fired after setGsPathMode has clamped and stored the value, so a listener reading gsPathMode
     * sees 0 or 1.
     */
    public interface PathModeListener {
        void onPathModeChanged();
    }

    private PathModeListener pathModeListener;

    public void setPathModeListener(PathModeListener listener) {
        pathModeListener = listener;
    }

    /**
     * onResult(true) means the flight controller callback came back with a null error. When no
     * flight controller is available, setGoHomeHeight returns before this callback is ever
     * invoked.
     */
    public interface GoHomeHeightCallback {
        void onResult(boolean success);
    }

    /**
     * Same contract as GoHomeHeightCallback, used by setMaxFlightHeight. It is true only when the
     * SDK reports no error, and it is not invoked when no flight controller is available.
     */
    public interface MaxHeightCallback {
        void onResult(boolean success);
    }

    /**
     * Fired by setMapType after mapType holds the shifted value that was stored, not the selection
     * index the caller passed.
     */
    public interface MapTypeListener {
        void onMapTypeChanged();
    }

    private MapTypeListener mapTypeListener;

    public void setMapTypeListener(MapTypeListener listener) {
        mapTypeListener = listener;
    }

    /**
     * Every value is read with its default, so a missing key yields the default and does not fail.
     * A second call overwrites in-memory values, including any assigned straight to fields. Each
     * key here must match the key its setter writes, or the setter's value is never read back.
     */
    public void loadPreferences() {
        // UI
        autoRecord = PreferenceStore.getBoolean2(context, "auto-record", false);
        zebra = PreferenceStore.getBoolean2(context,"zebra", false);
        peakFocusThreshold = PreferenceStore.getInt2(context,"peak-focus-threshold", 0);
        unit = PreferenceStore.getInt2(context, "unit", 1);
        batteryVoltage = PreferenceStore.getBoolean2(context, "battery-voltage", false);
        ratingShown = PreferenceStore.getBoolean2(context, "rating-shown", false);
        gimbalGesture = PreferenceStore.getBoolean2(context, "gimbal-gesture", true);
        flightLogs = PreferenceStore.getBoolean2(context, "flight-logs", true);
        mapType = PreferenceStore.getInt2(context, "map-type", 4);
        mapEngine = PreferenceStore.getInt2(context, "map-enginev4", 2);

        // Camera
        vrDepthOffset = PreferenceStore.getFloat2(context, "vr-depthoffset", 0.016f);
        // vrStepCount and vrRefSpeed are not persisted and have no setters here. They restart at
        // zero on each load.
        vrStepCount = 0;
        vrRefSpeed = 0.0f;
        vrGimbalSpeed = PreferenceStore.getFloat2(context, "vr-gimbalspeed", 3.0f);
        vrEnableUi = PreferenceStore.getBoolean2(context, "vr-enableui", true);
        vrHeadTracking = PreferenceStore.getBoolean2(context, "vr-headtracking", true);
        // vrZoomPercent has no setter in this class, so it is only the value already in the store
        // under "vr-zoompercent-v2" or 55.
        vrZoomPercent = PreferenceStore.getFloat2(context, "vr-zoompercent-v2", 55.0f);
        gridline = PreferenceStore.getInt2(context, "gridline-v2", 0);
        histo = PreferenceStore.getBoolean2(context, "histo", false);
        // histoX and histoY default to -1 when no position has been saved. setHistoX and setHistoY
        // write whatever they are given, including -1.
        histoX = PreferenceStore.getFloat2(context, "histox", -1);
        histoY = PreferenceStore.getFloat2(context, "histoy", -1);
        aebOffset = PreferenceStore.getInt2(context, "aeb-offset", 0);
        // gpsProvider is loaded with default 2 but has no setter here, so this class never changes
        // it.
        gpsProvider = PreferenceStore.getInt2(context, "gps-provider-v3", 2);
        // The debug tuning values are read with getDouble rather than the "2" accessors used
        // elsewhere, which pairs with the putDouble calls in their setters. A key must be read
        // with the accessor its setter wrote it with.
        debugVelFf = PreferenceStore.getDouble(context, "debug_vel_ff", 1.);
        debugAccelFf = PreferenceStore.getDouble(context, "debug_accel_ff", 0.65);
        debugVelKp = PreferenceStore.getDouble(context, "debug_vel_kp", 2.0);
        debugVelKi = PreferenceStore.getDouble(context, "debug_vel_ki", 1.0);
        debugVelKd = PreferenceStore.getDouble(context, "debug_vel_kd", 0.5);
        debugCutoffFreqInput = PreferenceStore.getDouble(context, "debug_cutoff_freq_input", 0.1);
        debugCutoffFreqDeriv = PreferenceStore.getDouble(context, "debug_cutoff_freq_deriv", 0.1);
        debugCutoffFreqAccel = PreferenceStore.getDouble(context, "debug_cutoff_freq_accel", 0.0);

        // Map
        lastLat = PreferenceStore.getDouble(context, "last-lat", 0.);
        lastLong = PreferenceStore.getDouble(context, "last-long", 0.);
        mapZoom = PreferenceStore.getBoolean2(context, "map-zoom", true);
        mapLock = PreferenceStore.getBoolean2(context, "map-lock", true);
        showGps = PreferenceStore.getBoolean2(context, "showgps", false);
        // The stored int indexes GPSFormat.values() directly. A stored number outside 0..3 throws
        // ArrayIndexOutOfBoundsException here, which ends loadPreferences early and leaves every
        // field below at its previous value.
        gpsFormat = GPSFormat.values()[PreferenceStore.getInt2(context, "gpsformat", GPSFormat.DecimalDegrees.ordinal())];
        showVps = PreferenceStore.getBoolean2(context, "showvps", false);
        hardwareDecoding = PreferenceStore.getBoolean2(context, "enable-hardware-decoding", false);
        rtmpBitrate = PreferenceStore.getInt2(context, "rtmpbitrate2", 0);
        vueBitrate = PreferenceStore.getInt2(context, "vuebitrate", 1);
        showHomeOrient = PreferenceStore.getBoolean2(context, "showhomeorient", true);
        // cammodeTimer defaults to 1000. setCammodeTimer writes the same key "cammode-timer".
        cammodeTimer = PreferenceStore.getInt2(context, "cammode-timer", 1000);
        dblOutput = PreferenceStore.getBoolean2(context, "dbl-output", false);

        // Pano
        panoMode = PreferenceStore.getInt2(context, "pano-mode-v2", 0);
        panoTimerAdd = PreferenceStore.getInt2(context, "pano-timeradd", 0);
        panoTimerBefore = PreferenceStore.getInt2(context, "pano-timerbefore", 0);
        // numPics defaults to 8 and panoRows to 4. Their setters write "num-pic-v2" and
        // "pano-nrows".
        numPics = PreferenceStore.getInt2(context, "num-pic-v2", 8);
        panoRows = PreferenceStore.getInt2(context, "pano-nrows", 4);
        panoGridPattern = PreferenceStore.getInt2(context, "pano-gridpattern", 1);
        panoHeight = PreferenceStore.getInt2(context, "pano-height", 120);
        panoWidth = PreferenceStore.getInt2(context, "pano-width", 360);
        panoNadirs = PreferenceStore.getInt2(context, "pano-nadirs", 1);
        panoCapStrat = PreferenceStore.getInt2(context, "pano-capstrat", 0);
        panoUseWp2 = PreferenceStore.getBoolean2(context, "pano-usewp2", false);
        useDjiWpGimbal = PreferenceStore.getBoolean2(context, "use-dji-wp-gimbal", false);
        // show2ndVideoFeed is loaded without firing SecondFeedListener; only setShow2ndVideoFeed
        // notifies.
        show2ndVideoFeed = PreferenceStore.getBoolean2(context, "show2ndvideofeed", false);
        poiGimbalCtrl = PreferenceStore.getBoolean2(context, "poi-gimbalctrl", true);
        poiSubjAltitude = PreferenceStore.getFloat2(context, "poi-subjaltitude", 1);

        // Focus
        focusPoiAlt = PreferenceStore.getFloat2(context, "focus-poialt", 1);
        focusCl2 = PreferenceStore.getInt2(context, "focus-cl2", 0);
        focusRcMode = PreferenceStore.getInt2(context, "focus-rcmode", 1);
        focusAcYaw = PreferenceStore.getBoolean2(context, "focus-acyaw", true);
        focusJoySpeed = PreferenceStore.getFloat2(context, "focus-joyspeed", 75.f);
        // focusJoySpeed is stored as a float but its setter takes an int, so only a stored value
        // or the 75 default can carry a fraction.
        focusSubject = PreferenceStore.getInt2(context, "focus-subject", 0);

        // Track
        trackAcYaw = PreferenceStore.getBoolean2(context, "track-acyaw", true);
        trackJoySpeed = PreferenceStore.getFloat2(context, "track-joyspeed", 75.f);
        trackOrbitSpeed = PreferenceStore.getFloat2(context, "track-orbitspeed", 0.f);
        // trackJoySpeed, like focusJoySpeed, has an int setter over a float field and key.
        trackJoyRef = PreferenceStore.getInt2(context, "track-joyref", 0);

        // POI
        poiAlt = PreferenceStore.getFloat2(context, "poi-altv2", 30);
        poiRadius = PreferenceStore.getFloat2(context, "poi-radius", 5);
        poiSpeed = PreferenceStore.getFloat2(context, "poi-speed", 2);
        poiIntDir = PreferenceStore.getInt2(context, "poi-intdir", 0);
        poiNavMode = PreferenceStore.getInt2(context, "poi-navmode", 2);
        poiSurrDir = PreferenceStore.getInt2(context, "poi-surrdir", 0);

        // misc
        focusInf = PreferenceStore.getInt2(context, "focusinf", 0);
        // lastHomeLockTime is 0 until updateHomeLockTime stores a wall-clock reading in epoch
        // milliseconds. It is read as a long with getLong2 to match putLong2.
        lastHomeLockTime = PreferenceStore.getLong2(context, "h-l-v2", 0);
        // lastSeenAnnounce defaults to -1, below any value 0 or higher that setLastSeenAnnounce
        // may store.
        lastSeenAnnounce = PreferenceStore.getInt2(context, "lastseen-announce-v2", -1);
        poiAscentFirst = PreferenceStore.getBoolean2(context, "poi-ascentfirst", true);
        // locale defaults to the empty string. setLocale stores either the language alone or
        // language, underscore and upper-cased country.
        locale = PreferenceStore.getString2(context, "locale-v3", "");

        // EULA
        eulaAccepted = PreferenceStore.getBoolean2(context, "eula", false);

        // GS
        gsMinDist = PreferenceStore.getFloat2(context, "gs-mindist-v2", 0);
        // gsSafeArea defaults to 500 and gsMinDist to 0. Changing the safe area through its setter
        // also notifies SafeAreaListener.
        gsSafeArea = PreferenceStore.getFloat2(context, "gs-safearea", 500);
        batteryWarningThreshold = PreferenceStore.getInt2(context, "battery-warning-threshold", 25);
        gpsWarningThreshold = PreferenceStore.getInt2(context, "gps-warning-threshold", 6);
        gsHeadingMode = PreferenceStore.getInt2(context, "gs-headingmode", 0);
        // The same clamp as setGsPathMode, so gsPathMode is 0 or 1 after a load as well as after a
        // set. A stored 5 loads as 1 and a stored -2 loads as 0.
        gsPathMode = Math.max(0, Math.min(PreferenceStore.getInt2(context, "gs-pathmode-v2", 1), 1));
        gsAutoGimbal = PreferenceStore.getBoolean2(context, "gs-autogimbal", false);
        gsExitOnSignalLoss = PreferenceStore.getBoolean2(context, "gs-exitonsignalloss", false);
        gsDefGimbalCtrl = PreferenceStore.getInt2(context, "gs-defgimbalctrl", 0);
        gsDefRotDir = PreferenceStore.getInt2(context, "gs-defrotadir", 0);
        gsFinishAction = PreferenceStore.getInt2(context, "gs-finishaction", 0);
        // The horizontal and RC speeds use keys with version suffixes. The load key and the setter
        // key must carry the same suffix.
        gsHorizontalSpeed = PreferenceStore.getFloat2(context, "gs-horizontalspeed-v3", 8.0f);
        gsRcSpeed = PreferenceStore.getFloat2(context, "gs-rcspeed-v4", 15.0f);
        gsPhotoTimeInterval = PreferenceStore.getFloat2(context, "gs-phototimeinterval", 0.0f);
        gsPhotoDistInterval = PreferenceStore.getFloat2(context, "gs-photodistinterval", 0.0f);
        gsDefaultCurveSize = PreferenceStore.getFloat2(context, "gs-defaultcurvesize", 75.0f);
        gsRepeatNum = PreferenceStore.getInt2(context, "gs-repeatnum", 0);

        // Follow Me
        followHeading = PreferenceStore.getFloat2(context, "follow-heading", 0);
        followHeadingMode = PreferenceStore.getInt2(context, "follow-headingmodev2", 0);
        followTerrain = PreferenceStore.getBoolean2(context, "follow-terrain", false);
        followRcSticks = PreferenceStore.getBoolean2(context, "follow-rcsticks", false);
        // followLocAcc, followDist and followAlt all default to 10, and their keys end in version
        // suffixes that their setters repeat.
        followLocAcc = PreferenceStore.getFloat2(context, "follow-locacc-v5", 10);
        followDist = PreferenceStore.getFloat2(context, "follow-dist-v2", 10);
        followSubjHeight = PreferenceStore.getFloat2(context, "follow-subj-height", 0);
        followAutoGimbal = PreferenceStore.getBoolean2(context, "follow-autogimbal", true);
        followAlt = PreferenceStore.getFloat2(context, "follow-alt-v2", 10);
        followEnableHorizontal = PreferenceStore.getBoolean2(context, "follow-enable-horizontal", true);
        followCourseWarningAck = PreferenceStore.getBoolean2(context, "follow-course-warning-ack", false);
        followFocusOffset = PreferenceStore.getFloat2(context, "follow-focus-offset", 0);
        // followSpeed is read here with default 10, and this class has no setter for it.
        followSpeed = PreferenceStore.getFloat2(context, "follow-speed", 10);

        // Voice feedback
        voiceEnable = PreferenceStore.getBoolean2(context, "voice-enable", true);
        voiceFreq = PreferenceStore.getInt2(context, "voice-freq", 60);
        voiceFeedbackFreq = PreferenceStore.getInt2(context, "voice-feedback-freq", 20);
        altitudeFeedback = PreferenceStore.getBoolean2(context, "altitude-feedback", false);
        distFeedback = PreferenceStore.getBoolean2(context, "dist-feedback", false);
        speedFeedback = PreferenceStore.getBoolean2(context, "speed-feedback", false);
        batteryFeedback = PreferenceStore.getBoolean2(context, "battery-feedback", false);

        // Advanced drone settings
        dynHp = PreferenceStore.getBoolean2(context, "dyn-hp", false);
        // dynHp and rcSwitchWarning both default to false and are written by setDynHp and
        // setRcSwitchWarning.
        rcSwitchWarning = PreferenceStore.getBoolean2(context, "rcswitch-warning", false);

        // Pano Preset
        panoPreset = PreferenceStore.getBoolean2(context, "pano-preset", false);

        // facebook live
        fbLiveRecAudio = PreferenceStore.getBoolean2(context, "fblive-recaudio", true);
        fbLiveShowComments = PreferenceStore.getBoolean2(context, "fblive-showcomments", true);
        fbLiveTagLoc = PreferenceStore.getBoolean2(context, "fblive-tagloc", true);
        fbLivePrivacy = PreferenceStore.getInt2(context, "fblive-privacy", 0);

        // Custom controls
        key5dUp = PreferenceStore.getInt2(context, "key-5d-up", 33);
        key5dDown = PreferenceStore.getInt2(context, "key-5d-down", 3);
        key5dLeft = PreferenceStore.getInt2(context, "key-5d-left", 32);
        key5dRight = PreferenceStore.getInt2(context, "key-5d-right", 31);
        key5dCenter = PreferenceStore.getInt2(context, "key-5d-center", 22);
        keyC1Pano = PreferenceStore.getInt2(context, "key-c1pano", 12);
        keyC2Pano = PreferenceStore.getInt2(context, "key-c2pano", 3);
        keyC1Focus = PreferenceStore.getInt2(context, "key-c1focus", 12);
        keyC2Focus = PreferenceStore.getInt2(context, "key-c2focus", 3);
        keyC1Fpv = PreferenceStore.getInt2(context, "key-c1fpv-v2", 12);
        keyC2Fpv = PreferenceStore.getInt2(context, "key-c2fpv-v2", 3);
        keyC1Gs = PreferenceStore.getInt2(context, "key-c1gs-v2", 12);
        keyC2Gs = PreferenceStore.getInt2(context, "key-c2gs-v2", 0);
        keyC1Orbit = PreferenceStore.getInt2(context, "key-c1orbit-v2", 12);
        keyC2Orbit = PreferenceStore.getInt2(context, "key-c2orbit-v2", 5);
        keyC1Track = PreferenceStore.getInt2(context, "key-c1track-v2", 12);
        keyC2Track = PreferenceStore.getInt2(context, "key-c2track-v2", 3);
        keyC1Follow = PreferenceStore.getInt2(context, "key-c1follow-v2", 12);
        keyC2Follow = PreferenceStore.getInt2(context, "key-c2follow-v2", 3);
        keyC1Lp2 = PreferenceStore.getInt2(context, "key-c1-lp2-v2", 13);
        keyC2Lp2 = PreferenceStore.getInt2(context, "key-c2-lp2-v2", 14);

        // RTMP
        lastRtmpUrl = PreferenceStore.getString2(context, "last-rtmp-url", "");

        // Aeryon
        aeryonHash = PreferenceStore.getString2(context, "aeryon-hash", "");
        aeryonStreamId = PreferenceStore.getString2(context, "aeryon-streamid", "");
        aeryonAccName = PreferenceStore.getString2(context, "aeryon-accname", "");
        aeryonServer = PreferenceStore.getString2(context, "aeryon-server", "https://live.aeryon.com");

        // HealthyDrones
        healthyDronesHash = PreferenceStore.getString2(context, "healthydrones-hash", "");

        hdAutoSync = PreferenceStore.getBoolean2(context, "hd-autosync", false);
        hdPhotoSync = PreferenceStore.getInt2(context, "hd-photosync", 0);
        // autosyncRetry is a long read with getLong2, matching putLong2 in setAutosyncRetry.
        autosyncRetry = PreferenceStore.getLong2(context, "autosync-retry", 0);
        hdTrialDone = PreferenceStore.getBoolean2(context, "hd-trial-done", false);

        // Storage migration
        storageMigration = PreferenceStore.getBoolean2(context, "storage-migration", false);

        // Photo interval (ms)
        intervalValue = PreferenceStore.getInt2(context, "interval-value", 2000);

        // Servers of the services, and what an external launch sets
        hdServer = PreferenceStore.getString2(context, "hd-server", "https://app.airdata.com");
        relayHost = PreferenceStore.getString2(context, "relay-host", "relay.example");
        relayPort = PreferenceStore.getInt2(context, "relay-port", 45678);
        // heightIndex defaults to 0 and is written by setHeightIndex under "height-index".
        heightIndex = PreferenceStore.getInt2(context, "height-index", 0);
    }

    /**
     * Empties the store but leaves every field as it was. Call loadPreferences afterwards if the
     * in-memory values should fall back to their defaults too.
     */
    public void clearAll() {
        PreferenceStore.clearAll(context);
    }

    /**
     * eulaAccepted loads as false until setEulaAccepted(true) has been stored.
     */
    public boolean eulaAccepted;
    public void setEulaAccepted(boolean _eulaAccepted) {
        eulaAccepted = _eulaAccepted;
        PreferenceStore.putBoolean2(context,"eula", _eulaAccepted);
    }

    /**
     * gpsProvider is loaded with default 2, and this class has no setter for it.
     */
    public int gpsProvider;

    /**
     * unit loads with default 1 from "unit", the key setUnit writes.
     */
    public int unit;
    public void setUnit(int _unit) {
        unit = _unit;
        PreferenceStore.putInt2(context, "unit", _unit);
    }

    public boolean batteryVoltage;
    /**
     * setBatteryVatteryVoltage is not a name here; setBatteryVoltage notifies
     * BatteryVoltageListener after the write, and a listener must have been set beforehand.
     */
    public void setBatteryVoltage(boolean _batteryVoltage) {
        batteryVoltage = _batteryVoltage;
        PreferenceStore.putBoolean2(context,"battery-voltage", _batteryVoltage);
        batteryVoltageListener.onBatteryVoltageChanged();
    }

    public boolean zebra;
    public void setZebra(boolean _zebra) {
        zebra = _zebra;
        PreferenceStore.putBoolean2(context,"zebra", _zebra);
    }

    public int peakFocusThreshold;
    /**
     * The threshold is stored as given, with no range check in this setter.
     */
    public void setPeakFocusThreshold(int _peakFocusThreshold) {
        peakFocusThreshold = _peakFocusThreshold;
        PreferenceStore.putInt2(context,"peak-focus-threshold", _peakFocusThreshold);
    }

    public boolean autoRecord;
    public void setAutoRecord(boolean _autoRecord) {
        autoRecord = _autoRecord;
        PreferenceStore.putBoolean2(context,"auto-record", _autoRecord);
    }

    /**
     * ratingShown is loaded with default false and has no setter in this class.
     */
    public boolean ratingShown;

    public boolean gimbalGesture;
    public void setGimbalGesture(boolean _gimbalGesture) {
        gimbalGesture = _gimbalGesture;
        PreferenceStore.putBoolean2(context,"gimbal-gesture", _gimbalGesture);
    }

    public boolean flightLogs;
    public void setFlightLogs(boolean _flightLogs) {
        flightLogs = _flightLogs;
        PreferenceStore.putBoolean2(context,"flight-logs", _flightLogs);
    }

    /**
     * gsMinDist defaults to 0 and is written under "gs-mindist-v2", the same key loadPreferences
     * reads.
     */
    public float gsMinDist;
    public void setGsMinDist(float _gsMinDist) {
        gsMinDist = _gsMinDist;
        PreferenceStore.putFloat2(context,"gs-mindist-v2", _gsMinDist);
    }

    public float gsSafeArea;
    /**
     * After storing, this calls safeAreaListener unguarded, so setSafeAreaListener must have been
     * called first.
     */
    public void setGsSafeArea(float _gsSafeArea) {
        gsSafeArea = _gsSafeArea;
        PreferenceStore.putFloat2(context,"gs-safearea", _gsSafeArea);
        safeAreaListener.onSafeAreaChanged();
    }

    public int batteryWarningThreshold;
    /**
     * Both warning thresholds are stored exactly as passed. Their load defaults are 25 and 6.
     */
    public void setBatteryWarningThreshold(int _batteryWarningThreshold) {
        batteryWarningThreshold = _batteryWarningThreshold;
        PreferenceStore.putInt2(context,"battery-warning-threshold", _batteryWarningThreshold);
    }

    public int gpsWarningThreshold;
    public void setGpsWarningThreshold(int _gpsWarningThreshold) {
        gpsWarningThreshold = _gpsWarningThreshold;
        PreferenceStore.putInt2(context,"gps-warning-threshold", _gpsWarningThreshold);
    }

    public int gsHeadingMode;
    public void setGsHeadingMode(int _gsHeadingMode) {
        gsHeadingMode = _gsHeadingMode;
        PreferenceStore.putInt2(context,"gs-headingmode", _gsHeadingMode);
    }

    /**
     * gsPathMode holds 0 or 1 after either loadPreferences or setGsPathMode, because both clamp.
     */
    public int gsPathMode;
    public void setGsPathMode(int _gsPathMode) {
        // Out-of-range input is clamped before storing: 3 becomes 1 and -1 becomes 0. The clamped
        // value, not the argument, is what gets written and what the listener sees.
        gsPathMode = Math.max(0, Math.min(_gsPathMode, 1));
        PreferenceStore.putInt2(context,"gs-pathmode-v2", gsPathMode);
        // pathModeListener is called without a null check, so setPathModeListener must run before
        // this setter.
        pathModeListener.onPathModeChanged();
    }

    public boolean gsAutoGimbal;
    public void setGsAutoGimbal(boolean _gsAutoGimbal) {
        gsAutoGimbal = _gsAutoGimbal;
        PreferenceStore.putBoolean2(context,"gs-autogimbal", _gsAutoGimbal);
    }
    public boolean gsExitOnSignalLoss;
    public void setGsExitOnSignalLoss(boolean _gsExitOnSignalLoss) {
        gsExitOnSignalLoss = _gsExitOnSignalLoss;
        PreferenceStore.putBoolean2(context,"gs-exitonsignalloss", _gsExitOnSignalLoss);
    }

    public int gsDefGimbalCtrl;
    public void setGsDefGimbalCtrl(int _gsDefGimbalCtrl) {
        gsDefGimbalCtrl = _gsDefGimbalCtrl;
        PreferenceStore.putInt2(context,"gs-defgimbalctrl", _gsDefGimbalCtrl);
    }

    public int gsDefRotDir;
    /**
     * The method name drops "Def" but writes gsDefRotDir under "gs-defrotadir", the key
     * loadPreferences reads.
     */
    public void setGsRotDir(int _gsDefRotDir) {
        gsDefRotDir = _gsDefRotDir;
        PreferenceStore.putInt2(context,"gs-defrotadir", _gsDefRotDir);
    }

    public int gsFinishAction;

    /**
     * gsFinishAction is stored as given and defaults to 0 on load.
     */
    public void setGsFinishAction(int _gsFinishAction) {
        gsFinishAction = _gsFinishAction;
        PreferenceStore.putInt2(context,"gs-finishaction", _gsFinishAction);
    }

    public float gsHorizontalSpeed;
    public void setGsHorizontalSpeed(float _gsHorizontalSpeed) {
        gsHorizontalSpeed = _gsHorizontalSpeed;
        PreferenceStore.putFloat2(context,"gs-horizontalspeed-v3", _gsHorizontalSpeed);
    }

    public float gsRcSpeed;
    public void setGsRcSpeed(float _gsRcSpeed) {
        gsRcSpeed = _gsRcSpeed;
        PreferenceStore.putFloat2(context,"gs-rcspeed-v4", _gsRcSpeed);
    }

    public float gsPhotoTimeInterval;
    public void setGsPhotoTimeInterval(float _gsPhotoTimeInterval) {
        gsPhotoTimeInterval = _gsPhotoTimeInterval;
        PreferenceStore.putFloat2(context,"gs-phototimeinterval", _gsPhotoTimeInterval);
    }

    public float gsPhotoDistInterval;
    public void setGsPhotoDistInterval(float _gsPhotoDistInterval) {
        gsPhotoDistInterval = _gsPhotoDistInterval;
        PreferenceStore.putFloat2(context,"gs-photodistinterval", _gsPhotoDistInterval);
    }

    /**
     * gsDefaultCurveSize loads with default 75 from "gs-defaultcurvesize".
     */
    public float gsDefaultCurveSize;
    public void setGsDefaultCurveSize(float _gsDefaultCurveSize) {
        gsDefaultCurveSize = _gsDefaultCurveSize;
        PreferenceStore.putFloat2(context,"gs-defaultcurvesize", _gsDefaultCurveSize);
    }

    /**
     * gsRepeatNum is stored without a range check and loads as 0 by default.
     */
    public int gsRepeatNum;
    public void setGsRepeatNum(int _gsRepeatNum) {
        gsRepeatNum = _gsRepeatNum;
        PreferenceStore.putInt2(context,"gs-repeatnum", _gsRepeatNum);
    }

    public int lastSeenAnnounce;
    /**
     * Any int is accepted and stored. The load default is -1.
     */
    public void setLastSeenAnnounce(int _lastSeenAnnounce) {
        lastSeenAnnounce = _lastSeenAnnounce;
        PreferenceStore.putInt2(context,"lastseen-announce-v2", _lastSeenAnnounce);
    }

    public int poiIntDir;
    public void setPoiIntDir(int _poiIntDir) {
        poiIntDir = _poiIntDir;
        PreferenceStore.putInt2(context, "poi-intdir", _poiIntDir);
    }

    public int poiNavMode;
    public void setPoiNavMode(int _poiNavMode) {
        poiNavMode = _poiNavMode;
        PreferenceStore.putInt2(context, "poi-navmode", _poiNavMode);
    }

    public int poiSurrDir;
    public void setPoiSurrDir(int _poiSurrDir) {
        poiSurrDir = _poiSurrDir;
        PreferenceStore.putInt2(context, "poi-surrdir", _poiSurrDir);
    }

    public boolean poiGimbalCtrl;
    public void setPoiGimbalCtrl(boolean _poiGimbalCtrl) {
        poiGimbalCtrl = _poiGimbalCtrl;
        PreferenceStore.putBoolean2(context, "poi-gimbalctrl", _poiGimbalCtrl);
    }

    /**
     * poiSubjAltitude shares its default of 1 with focusPoiAlt but uses its own key.
     */
    public float poiSubjAltitude;
    public void setPoiSubjAltitude(float _poiSubjAltitude) {
        poiSubjAltitude = _poiSubjAltitude;
        PreferenceStore.putFloat2(context, "poi-subjaltitude", _poiSubjAltitude);
    }

    // focus
    public float focusPoiAlt;
    public void setFocusPoiAlt(float _focusPoiAlt) {
        focusPoiAlt = _focusPoiAlt;
        PreferenceStore.putFloat2(context, "focus-poialt", _focusPoiAlt);
    }

    public int focusCl2;
    public void setFocusCl2(int _focusCl2) {
        focusCl2 = _focusCl2;
        PreferenceStore.putInt2(context, "focus-cl2", _focusCl2);
    }

    /**
     * focusRcMode is loaded with default 1 and has no setter in this class.
     */
    public int focusRcMode;

    public boolean focusAcYaw;
    public void setFocusAcYaw(boolean _focusAcYaw) {
        focusAcYaw = _focusAcYaw;
        PreferenceStore.putBoolean2(context, "focus-acyaw", _focusAcYaw);
    }

    public float focusJoySpeed;
    /**
     * The int argument is widened to float for both the field and the store, so a call can only
     * set whole-number speeds. A stored value of 75.5 loaded from the store keeps its fraction
     * until this setter replaces it.
     */
    public void setFocusJoySpeed(int _focusJoySpeed) {
        focusJoySpeed = _focusJoySpeed;
        PreferenceStore.putFloat2(context, "focus-joyspeed", _focusJoySpeed);
    }

    public int focusSubject;
    public void setFocusSubject(int _focusSubject) {
        focusSubject = _focusSubject;
        PreferenceStore.putInt2(context, "focus-subject", _focusSubject);
    }

    /**
     * vrRefSpeed is reset to 0 by loadPreferences and is never written to the store.
     */
    public float vrRefSpeed;
    public float vrGimbalSpeed;
    public void setVrGimbalSpeed(float _vrGimbalSpeed) {
        vrGimbalSpeed = _vrGimbalSpeed;
        PreferenceStore.putFloat2(context, "vr-gimbalspeed", _vrGimbalSpeed);
    }

    /**
     * vrStepCount is reset to 0 by loadPreferences and is never written to the store.
     */
    public int vrStepCount;
    public float vrDepthOffset;
    public void setVrDepthOffset(float _vrDepthOffset) {
        vrDepthOffset = _vrDepthOffset;
        PreferenceStore.putFloat2(context, "vr-depthoffset", _vrDepthOffset);
    }

    public boolean vrEnableUi;
    public void setVrEnableUi(boolean _vrEnableUi) {
        vrEnableUi = _vrEnableUi;
        PreferenceStore.putBoolean2(context, "vr-enableui", _vrEnableUi);
    }

    public boolean vrHeadTracking;
    public void setVrHeadTracking(boolean _vrHeadTracking) {
        vrHeadTracking = _vrHeadTracking;
        // The field is written after the assignment, so it holds the same value as the argument.
        PreferenceStore.putBoolean2(context, "vr-headtracking", vrHeadTracking);
    }

    /**
     * Each custom-button setter writes its own key. The C1 and C2 pairs for a mode are
     * independent, so setting one never changes the other.
     */
    public int keyC1Pano;
    public void setKeyC1Pano(int _keyC1Pano) {
        keyC1Pano = _keyC1Pano;
        PreferenceStore.putInt2(context, "key-c1pano", _keyC1Pano);
    }

    public int keyC2Pano;
    public void setKeyC2Pano(int _keyC2Pano) {
        keyC2Pano = _keyC2Pano;
        PreferenceStore.putInt2(context, "key-c2pano", _keyC2Pano);
    }

    public int keyC1Focus;
    public void setKeyC1Focus(int _keyC1Focus) {
        keyC1Focus = _keyC1Focus;
        PreferenceStore.putInt2(context, "key-c1focus", _keyC1Focus);
    }

    public int keyC2Focus;
    public void setKeyC2Focus(int _keyC2Focus) {
        keyC2Focus = _keyC2Focus;
        PreferenceStore.putInt2(context, "key-c2focus", _keyC2Focus);
    }

    public int keyC1Fpv;
    public void setKeyC1Fpv(int _keyC1Fpv) {
        keyC1Fpv = _keyC1Fpv;
        PreferenceStore.putInt2(context, "key-c1fpv-v2", _keyC1Fpv);
    }

    public int keyC2Fpv;
    public void setKeyC2Fpv(int _keyC2Fpv) {
        keyC2Fpv = _keyC2Fpv;
        PreferenceStore.putInt2(context, "key-c2fpv-v2", _keyC2Fpv);
    }

    public int keyC1Gs;
    public void setKeyC1Gs(int _keyC1Gs) {
        keyC1Gs = _keyC1Gs;
        PreferenceStore.putInt2(context, "key-c1gs-v2", _keyC1Gs);
    }

    public int keyC2Gs;
    public void setKeyC2Gs(int _keyC2Gs) {
        keyC2Gs = _keyC2Gs;
        PreferenceStore.putInt2(context, "key-c2gs-v2", _keyC2Gs);
    }

    public int keyC1Orbit;
    public void setKeyC1Orbit(int _keyC1Orbit) {
        keyC1Orbit = _keyC1Orbit;
        PreferenceStore.putInt2(context, "key-c1orbit-v2", _keyC1Orbit);
    }

    public int keyC2Orbit;
    public void setKeyC2Orbit(int _keyC2Orbit) {
        keyC2Orbit = _keyC2Orbit;
        PreferenceStore.putInt2(context, "key-c2orbit-v2", _keyC2Orbit);
    }

    public int keyC1Track;
    public void setKeyC1Track(int _keyC1Track) {
        keyC1Track = _keyC1Track;
        PreferenceStore.putInt2(context, "key-c1track-v2", _keyC1Track);
    }

    public int keyC2Track;
    public void setKeyC2Track(int _keyC2Track) {
        keyC2Track = _keyC2Track;
        PreferenceStore.putInt2(context, "key-c2track-v2", _keyC2Track);
    }

    public int keyC1Follow;
    public void setKeyC1Follow(int _keyC1Follow) {
        keyC1Follow = _keyC1Follow;
        PreferenceStore.putInt2(context, "key-c1follow-v2", _keyC1Follow);
    }

    public int keyC2Follow;
    public void setKeyC2Follow(int _keyC2Follow) {
        keyC2Follow = _keyC2Follow;
        PreferenceStore.putInt2(context, "key-c2follow-v2", _keyC2Follow);
    }

    public int keyC1Lp2;
    public void setKeyC1Lp2(int _keyC1Lp2) {
        keyC1Lp2 = _keyC1Lp2;
        PreferenceStore.putInt2(context, "key-c1-lp2-v2", _keyC1Lp2);
    }

    public int keyC2Lp2;
    public void setKeyC2Lp2(int _keyC2Lp2) {
        keyC2Lp2 = _keyC2Lp2;
        PreferenceStore.putInt2(context, "key-c2-lp2-v2", _keyC2Lp2);
    }

    public int key5dUp;
    public void setKey5dUp(int _key5dUp) {
        key5dUp = _key5dUp;
        PreferenceStore.putInt2(context, "key-5d-up", _key5dUp);
    }

    public int key5dDown;
    public void setKey5dDown(int _key5dDown) {
        key5dDown = _key5dDown;
        PreferenceStore.putInt2(context, "key-5d-down", _key5dDown);
    }

    public int key5dLeft;
    public void setKey5dLeft(int _key5dLeft) {
        key5dLeft = _key5dLeft;
        PreferenceStore.putInt2(context, "key-5d-left", _key5dLeft);
    }

    public int key5dRight;
    public void setKey5dRight(int _key5dRight) {
        key5dRight = _key5dRight;
        PreferenceStore.putInt2(context, "key-5d-right", _key5dRight);
    }

    public int key5dCenter;
    public void setKey5dCenter(int _key5dCenter) {
        key5dCenter = _key5dCenter;
        PreferenceStore.putInt2(context, "key-5d-center", _key5dCenter);
    }

    /**
     * gridline defaults to 0. Setting it fires RefreshListener as well as writing "gridline-v2".
     */
    public int gridline;
    public void setGridline(int _gridline) {
        gridline = _gridline;
        PreferenceStore.putInt2(context, "gridline-v2", _gridline);
        // refreshListener is called unguarded, so setRefreshListener must run before this setter.
        refreshListener.onRefresh();
    }

    /**
     * panoMode is written under "pano-mode-v2", which loadPreferences reads with default 0.
     */
    public int panoMode;
    public void setPanoMode(int _panoMode) {
        panoMode = _panoMode;
        PreferenceStore.putInt2(context, "pano-mode-v2", _panoMode);
    }

    public int panoTimerAdd;
    public void setPanoTimerAdd(int _panoTimerAdd) {
        panoTimerAdd = _panoTimerAdd;
        PreferenceStore.putInt2(context, "pano-timeradd", _panoTimerAdd);
    }

    public int panoTimerBefore;
    public void setPanoTimerBefore(int _panoTimerBefore) {
        panoTimerBefore = _panoTimerBefore;
        PreferenceStore.putInt2(context, "pano-timerbefore", _panoTimerBefore);
    }

    public int numPics;
    public void setNumPics(int _numPics) {
        numPics = _numPics;
        PreferenceStore.putInt2(context, "num-pic-v2", _numPics);
    }

    public int panoRows;
    public void setPanoRows(int _panoRows) {
        panoRows = _panoRows;
        PreferenceStore.putInt2(context, "pano-nrows", _panoRows);
    }

    public int panoGridPattern;
    public void setPanoGridPattern(int _panoGridPattern) {
        panoGridPattern = _panoGridPattern;
        PreferenceStore.putInt2(context, "pano-gridpattern", _panoGridPattern);
    }

    /**
     * panoHeight and panoWidth load as 120 and 360 by default and are stored as given.
     */
    public int panoHeight;
    public void setPanoHeight(int _panoHeight) {
        panoHeight = _panoHeight;
        PreferenceStore.putInt2(context, "pano-height", _panoHeight);
    }

    public int panoWidth;
    public void setPanoWidth(int _panoWidth) {
        panoWidth = _panoWidth;
        PreferenceStore.putInt2(context, "pano-width", _panoWidth);
    }

    public int panoNadirs;
    public void setPanoNadirs(int _panoNadirs) {
        panoNadirs = _panoNadirs;
        PreferenceStore.putInt2(context, "pano-nadirs", _panoNadirs);
    }

    public int panoCapStrat;
    public void setPanoCapStrat(int _panoCapStrat) {
        panoCapStrat = _panoCapStrat;
        PreferenceStore.putInt2(context, "pano-capstrat", _panoCapStrat);
    }

    public boolean panoUseWp2;
    public void setPanoUseWp2(boolean _panoUseWp2) {
        panoUseWp2 = _panoUseWp2;
        PreferenceStore.putBoolean2(context, "pano-usewp2", _panoUseWp2);
    }

    /**
     * vrZoomPercent is loaded from the store but has no setter here.
     */
    public float vrZoomPercent;
    public boolean histo;
    public void setHistoEnabled(boolean _histo) {
        histo = _histo;
        PreferenceStore.putBoolean2(context, "histo", _histo);
        // This shares RefreshListener with setGridline, so the listener must be registered before
        // either setter runs.
        refreshListener.onRefresh();
    }

    public float histoX;
    public void setHistoX(float _histoX) {
        histoX = _histoX;
        PreferenceStore.putFloat2(context, "histox", _histoX);
    }

    public float histoY;
    public void setHistoY(float _histoY) {
        histoY = _histoY;
        PreferenceStore.putFloat2(context, "histoy", _histoY);
    }

    public int aebOffset;
    public void setAebOffset(int _aebOffset) {
        aebOffset = _aebOffset;
        PreferenceStore.putInt2(context, "aeb-offset", _aebOffset);
    }

    public boolean hardwareDecoding;
    public void setHardwareDecoding(boolean _hardwareDecoding) {
        hardwareDecoding = _hardwareDecoding;
        PreferenceStore.putBoolean2(context, "enable-hardware-decoding", _hardwareDecoding);
    }

    /**
     * lastHomeLockTime is 0 until the first updateHomeLockTime call, then holds epoch
     * milliseconds.
     */
    public long lastHomeLockTime;
    /**
     * A single System.currentTimeMillis reading is used for both the field and the store, so the
     * two hold the same timestamp.
     */
    public void updateHomeLockTime() {
        lastHomeLockTime = System.currentTimeMillis();
        PreferenceStore.putLong2(context, "h-l-v2", lastHomeLockTime);
    }

    public double lastLat;
    public void setLastLat(double _lastLat) {
        lastLat = _lastLat;
        PreferenceStore.putDouble(context, "last-lat", _lastLat);
    }

    public double lastLong;
    public void setLastLong(double _lastLong) {
        lastLong = _lastLong;
        PreferenceStore.putDouble(context, "last-long", _lastLong);
    }

    public boolean mapZoom;
    public void setMapZoom(boolean _mapZoom) {
        mapZoom = _mapZoom;
        PreferenceStore.putBoolean2(context, "map-zoom", _mapZoom);
    }

    public boolean mapLock;
    public void setMapLock(boolean _mapLock) {
        mapLock = _mapLock;
        PreferenceStore.putBoolean2(context, "map-lock", _mapLock);
    }

    public boolean showGps;
    public void setShowGps(boolean _showGps) {
        showGps = _showGps;
        PreferenceStore.putBoolean2(context, "showgps", _showGps);
    }

    /**
     * gpsFormat stays null until loadPreferences maps the stored ordinal back to a constant.
     */
    public GPSFormat gpsFormat;
    public void setGpsFormat(GPSFormat _gpsFormat) {
        // Passing null assigns null to the field and then throws at ordinal(), so the store keeps
        // the old ordinal while the field is null.
        gpsFormat = _gpsFormat;
        PreferenceStore.putInt2(context, "gpsformat", _gpsFormat.ordinal());
    }

    public boolean showVps;
    public void setShowVps(boolean _showVps) {
        showVps = _showVps;
        PreferenceStore.putBoolean2(context, "showvps", _showVps);
    }

    /**
     * rtmpBitrate is stored under "rtmpbitrate2" with default 0, while vueBitrate uses
     * "vuebitrate" with default 1.
     */
    public int rtmpBitrate;

    public void setRtmpBitrate(int _bitrate) {
        rtmpBitrate = _bitrate;
        PreferenceStore.putInt2(context, "rtmpbitrate2", _bitrate);
    }

    public int vueBitrate;
    public void setVueBitrate(int _bitrate) {
        vueBitrate = _bitrate;
        PreferenceStore.putInt2(context, "vuebitrate", _bitrate);
    }

    public int mapType;
    public int mapEngine;

    public void setMapEngine(int _mapEngine) {
        mapEngine = _mapEngine;
        PreferenceStore.putInt2(context, "map-enginev4", _mapEngine);
    }

    /**
     * Selection indexes 0..3 become 1..4 before storing. Any other value passes through unchanged,
     * so 7 is stored as 7. The load default of 4 therefore matches selection index 3.
     */
    public void setMapType(int _mapType) {
        // stored values are shifted by one against the selection index
        switch (_mapType) {
            case 0:
                _mapType = 1;
                break;
            case 1:
                _mapType = 2;
                break;
            case 2:
                _mapType = 3;
                break;
            case 3:
                _mapType = 4;
                break;
        }
        // mapType holds the shifted value, so code comparing it to a selection index must subtract
        // one first.
        mapType = _mapType;
        PreferenceStore.putInt2(context, "map-type", _mapType);
        // mapTypeListener is called without a null check, so setMapTypeListener must run before
        // this setter.
        mapTypeListener.onMapTypeChanged();
    }

    public boolean showHomeOrient;
    public void setShowHomeOrient(boolean _showHomeOrient) {
        showHomeOrient = _showHomeOrient;
        PreferenceStore.putBoolean2(context, "showhomeorient", _showHomeOrient);

        // homeOrientListener must be set before this setter; it is called unguarded.
        homeOrientListener.onHomeOrientChanged();
    }

    public int cammodeTimer;
    /**
     * cammodeTimer takes the argument unchanged and writes it to "cammode-timer".
     */
    public void setCammodeTimer(int timePhoto) {
        cammodeTimer = timePhoto;
        PreferenceStore.putInt2(context, "cammode-timer", cammodeTimer);
    }

    public boolean show2ndVideoFeed;
    public void setShow2ndVideoFeed(boolean _show2ndVideoFeed) {
        show2ndVideoFeed = _show2ndVideoFeed;
        PreferenceStore.putBoolean2(context, "show2ndvideofeed", _show2ndVideoFeed);

        // secondFeedListener is called unguarded, so setSecondFeedListener must run first.
        secondFeedListener.onSecondFeedChanged();
    }

    public boolean dblOutput;
    /**
     * Stores the flag and, unless silent, pushes it to the remote controller. With silent set to
     * true, only the preference changes.
     */
    public void setDoubleOutput(boolean enable, boolean silent) {
        // A call with the value already held returns before storing or reaching the controller, so
        // repeated toggles to the same state send nothing.
        if (dblOutput == enable)
            return;
        dblOutput = enable;

        // The store is written before the controller is asked. When silent is true or no remote
        // controller exists, the method ends here with only the preference changed.
        PreferenceStore.putBoolean2(context, "dbl-output", dblOutput);
        RemoteController controller = Litchi.getRemoteController();
        if (silent || controller == null)
            return;
        // A non-null error from the SDK is only logged. dblOutput and the store keep the new value
        // either way.
        controller.setSecondaryVideoOutputEnabled(dblOutput, djiError -> {
            if (djiError != null) {
                Log.d("Settings", String.format("setImageTransmitterDoubleOutput: %s", djiError.getDescription()));
            }
        });
    }

    public boolean useDjiWpGimbal;
    public void setUseDjiWpGimbal(boolean _useDjiWpGimbal) {
        useDjiWpGimbal = _useDjiWpGimbal;
        PreferenceStore.putBoolean2(context, "use-dji-wp-gimbal", _useDjiWpGimbal);
    }

    public boolean poiAscentFirst;
    public void setPoiAscentFirst(boolean _poiAscentFirst) {
        poiAscentFirst = _poiAscentFirst;
        PreferenceStore.putBoolean2(context, "poi-ascentfirst", _poiAscentFirst);
    }

    public int focusInf;
    public void setFocusInf(int _focusInf) {
        focusInf = _focusInf;
        PreferenceStore.putInt2(context, "focusinf", _focusInf);
    }

    public String locale;
    /**
     * The language is used as passed, and the country is upper-cased and joined with an
     * underscore. For example, "en" and "us" give "en_US", while "en" and "" give "en".
     * callerCountry must be non-null, since equals is called on it.
     */
    public void setLocale(String callerLanguage, String callerCountry) {
        Log.d("Settings", String.format("setting locale from: %s %s", callerLanguage, callerCountry));
        locale = callerLanguage + (!callerCountry.equals("") ? "_" + callerCountry.toUpperCase() : "");
        PreferenceStore.putString2(context, "locale-v3", locale);
    }

    public float trackJoySpeed;
    /**
     * The int argument is widened to float, so this setter stores whole-number speeds only.
     */
    public void setTrackJoySpeed(int _trackJoySpeed) {
        trackJoySpeed = _trackJoySpeed;
        PreferenceStore.putFloat2(context, "track-joyspeed", _trackJoySpeed);
    }

    public float trackOrbitSpeed;
    /**
     * trackOrbitSpeed takes a float and loads with default 0.
     */
    public void setTrackOrbitSpeed(float _trackOrbitSpeed) {
        trackOrbitSpeed = _trackOrbitSpeed;
        PreferenceStore.putFloat2(context, "track-orbitspeed", _trackOrbitSpeed);
    }

    public int trackJoyRef;
    public void setTrackJoyRef(int _trackJoyRef) {
        trackJoyRef = _trackJoyRef;
        PreferenceStore.putInt2(context, "track-joyref", _trackJoyRef);
    }

    public boolean trackAcYaw;
    public void setTrackAcYaw(boolean _trackAcYaw) {
        trackAcYaw = _trackAcYaw;
        PreferenceStore.putBoolean2(context, "track-acyaw", _trackAcYaw);
    }

    public float poiAlt;
    public void setPoiAlt(float _poiAlt) {
        poiAlt = _poiAlt;
        PreferenceStore.putFloat2(context, "poi-altv2", _poiAlt);
    }

    public float poiRadius;
    public void setPoiRadius(float _poiRadius) {
        poiRadius = _poiRadius;
        PreferenceStore.putFloat2(context, "poi-radius", _poiRadius);
    }

    public float poiSpeed;
    public void setPoiSpeed(float _poiSpeed) {
        poiSpeed = _poiSpeed;
        PreferenceStore.putFloat2(context, "poi-speed", _poiSpeed);
    }

    public boolean voiceEnable;
    public void setVoiceEnable(boolean _voiceEnable) {
        voiceEnable = _voiceEnable;
        PreferenceStore.putBoolean2(context, "voice-enable", _voiceEnable);
    }

    public int voiceFreq;
    public void setVoiceFreq(int _voiceFreq) {
        voiceFreq = _voiceFreq;
        PreferenceStore.putInt2(context, "voice-freq", _voiceFreq);
    }

    /**
     * The parameter is named _voiceFreq, but this setter writes voiceFeedbackFreq under
     * "voice-feedback-freq", not voiceFreq.
     */
    public int voiceFeedbackFreq;
    public void setVoiceFeedbackFreq(int _voiceFreq) {
        voiceFeedbackFreq = _voiceFreq;
        PreferenceStore.putInt2(context, "voice-feedback-freq", _voiceFreq);
    }

    public boolean altitudeFeedback;
    public void setAltitudeFeedback(boolean _altitudeFeedback) {
        altitudeFeedback = _altitudeFeedback;
        PreferenceStore.putBoolean2(context, "altitude-feedback", _altitudeFeedback);
    }

    public boolean distFeedback;
    public void setDistFeedback(boolean _distFeedback) {
        distFeedback = _distFeedback;
        PreferenceStore.putBoolean2(context, "dist-feedback", _distFeedback);
    }

    public boolean speedFeedback;
    public void setSpeedFeedback(boolean _speedFeedback) {
        speedFeedback = _speedFeedback;
        PreferenceStore.putBoolean2(context, "speed-feedback", _speedFeedback);
    }

    public boolean batteryFeedback;
    public void setBatteryFeedback(boolean _batteryFeedback) {
        batteryFeedback = _batteryFeedback;
        PreferenceStore.putBoolean2(context, "battery-feedback", _batteryFeedback);
    }

    public String lastRtmpUrl;
    public void setLastRtmpUrl(String _lastRtmpUrl) {
        lastRtmpUrl = _lastRtmpUrl;
        PreferenceStore.putString2(context, "last-rtmp-url", _lastRtmpUrl);
    }

    public String aeryonHash;
    /**
     * The three account strings are stored as given. An empty string is what loadPreferences
     * yields when nothing is stored.
     */
    public void setAeryonHash(String _aeryonHash) {
        aeryonHash = _aeryonHash;
        PreferenceStore.putString2(context, "aeryon-hash", _aeryonHash);
    }

    public String aeryonStreamId;
    public void setAeryonStreamId(String _aeryonStreamId) {
        aeryonStreamId = _aeryonStreamId;
        PreferenceStore.putString2(context, "aeryon-streamid", _aeryonStreamId);
    }

    public String aeryonAccName;
    public void setAeryonAccName(String _aeryonAccName) {
        aeryonAccName = _aeryonAccName;
        PreferenceStore.putString2(context, "aeryon-accname", _aeryonAccName);
    }

    /** Base address of the AeryonLive service the Aeryon client talks to. */
    public String aeryonServer;
    /**
     * The replacement base address is stored as given and read back from "aeryon-server" on the
     * next load.
     */
    public void setAeryonServer(String _aeryonServer) {
        aeryonServer = _aeryonServer;
        PreferenceStore.putString2(context, "aeryon-server", _aeryonServer);
    }

    /**
     * The front LEDs' state the settings dialog shows until the aircraft reports its own; not
     * stored.
     */
    public boolean frontLedsEnabled = true;

    /**
     * followHeading is stored as a float under "follow-heading" and loads as 0 by default.
     */
    public float followHeading;
    public void setFollowHeading(float _followHeading) {
        followHeading = _followHeading;
        PreferenceStore.putFloat2(context, "follow-heading", _followHeading);
    }

    /**
     * followHeadingMode uses the key "follow-headingmodev2" in both this setter and
     * loadPreferences.
     */
    public int followHeadingMode;
    public void setFollowHeadingMode(int _followHeadingMode) {
        followHeadingMode = _followHeadingMode;
        PreferenceStore.putInt2(context, "follow-headingmodev2", _followHeadingMode);
    }

    public boolean followTerrain;
    public void setFollowTerrain(boolean _followTerrain) {
        followTerrain = _followTerrain;
        PreferenceStore.putBoolean2(context, "follow-terrain", _followTerrain);
    }

    public boolean followRcSticks;
    public void setFollowRcSticks(boolean _followRcSticks) {
        followRcSticks = _followRcSticks;
        PreferenceStore.putBoolean2(context, "follow-rcsticks", _followRcSticks);
    }

    public float followLocAcc;
    public void setFollowLocAcc(float _followLocAcc) {
        followLocAcc = _followLocAcc;
        PreferenceStore.putFloat2(context, "follow-locacc-v5", _followLocAcc);
    }

    public float followDist;
    public void setFollowDist(float _followDist) {
        followDist = _followDist;
        PreferenceStore.putFloat2(context, "follow-dist-v2", _followDist);
    }

    public float followSubjHeight;
    public void setFollowSubjHeight(float _followSubjHeight) {
        followSubjHeight = _followSubjHeight;
        PreferenceStore.putFloat2(context, "follow-subj-height", _followSubjHeight);
    }

    public boolean followAutoGimbal;
    public void setFollowAutoGimbal(boolean _followAutoGimbal) {
        followAutoGimbal = _followAutoGimbal;
        PreferenceStore.putBoolean2(context, "follow-autogimbal", _followAutoGimbal);
    }

    public float followAlt;
    public void setFollowAlt(float _followAlt) {
        followAlt = _followAlt;
        PreferenceStore.putFloat2(context, "follow-alt-v2", _followAlt);
    }

    public boolean followEnableHorizontal;
    public void setFollowEnableHorizontal(boolean _followEnableHorizontal) {
        followEnableHorizontal = _followEnableHorizontal;
        PreferenceStore.putBoolean2(context, "follow-enable-horizontal", _followEnableHorizontal);
    }

    public boolean followCourseWarningAck;
    public void setFollowCourseWarningAck(boolean _followCourseWarningAck) {
        followCourseWarningAck = _followCourseWarningAck;
        PreferenceStore.putBoolean2(context, "follow-course-warning-ack", _followCourseWarningAck);
    }

    public float followFocusOffset;
    public void setFollowFocusOffset(float _followFocusOffset) {
        followFocusOffset = _followFocusOffset;
        PreferenceStore.putFloat2(context, "follow-focus-offset", _followFocusOffset);
    }

    /** Top speed of the aircraft in follow mode, m/s; loaded only, as nothing sets it yet. */
    public float followSpeed;

    public boolean dynHp;
    public void setDynHp(boolean _dynHp) {
        dynHp = _dynHp;
        PreferenceStore.putBoolean2(context, "dyn-hp", _dynHp);
    }

    public boolean rcSwitchWarning;
    public void setRcSwitchWarning(boolean _rcSwitchWarning) {
        rcSwitchWarning = _rcSwitchWarning;
        PreferenceStore.putBoolean2(context, "rcswitch-warning", _rcSwitchWarning);
    }

    public boolean panoPreset;
    public void setPanoPreset(boolean _panoPreset) {
        panoPreset = _panoPreset;
        PreferenceStore.putBoolean2(context, "pano-preset", _panoPreset);
    }

    public boolean fbLiveRecAudio;
    public void setFbLiveRecAudio(boolean _fbLiveRecAudio) {
        fbLiveRecAudio = _fbLiveRecAudio;
        PreferenceStore.putBoolean2(context, "fblive-recaudio", _fbLiveRecAudio);
    }

    public boolean fbLiveShowComments;
    public void setFbLiveShowComments(boolean _fbLiveShowComments) {
        fbLiveShowComments = _fbLiveShowComments;
        PreferenceStore.putBoolean2(context, "fblive-showcomments", _fbLiveShowComments);
    }

    public boolean fbLiveTagLoc;
    public void setFbLiveTagLoc(boolean _fbLiveTagLoc) {
        fbLiveTagLoc = _fbLiveTagLoc;
        PreferenceStore.putBoolean2(context, "fblive-tagloc", _fbLiveTagLoc);
    }

    public int fbLivePrivacy;
    public void setFbLivePrivacy(int _fbLivePrivacy) {
        fbLivePrivacy = _fbLivePrivacy;
        PreferenceStore.putInt2(context, "fblive-privacy", _fbLivePrivacy);
    }

    /**
     * Each debug setter writes with putDouble, matching the getDouble reads in loadPreferences, so
     * the full double precision is kept.
     */
    public double debugVelFf;
    public void setDebugVelFf(double _debugVelFf) {
        debugVelFf = _debugVelFf;
        PreferenceStore.putDouble(context, "debug_vel_ff", _debugVelFf);
    }

    public double debugAccelFf;
    public void setDebugAccelFf(double _debugAccelFf) {
        debugAccelFf = _debugAccelFf;
        PreferenceStore.putDouble(context, "debug_accel_ff", _debugAccelFf);
    }

    public double debugVelKp;
    public void setDebugVelKp(double _debugVelKp) {
        debugVelKp = _debugVelKp;
        PreferenceStore.putDouble(context, "debug_vel_kp", _debugVelKp);
    }

    public double debugVelKi;
    public void setDebugVelKi(double _debugVelKi) {
        debugVelKi = _debugVelKi;
        PreferenceStore.putDouble(context, "debug_vel_ki", _debugVelKi);
    }

    public double debugVelKd;
    public void setDebugVelKd(double _debugVelKd) {
        debugVelKd = _debugVelKd;
        PreferenceStore.putDouble(context, "debug_vel_kd", _debugVelKd);
    }

    public double debugCutoffFreqInput;
    public void setDebugCutoffFreqInput(double _debugCutoffFreqInput) {
        debugCutoffFreqInput = _debugCutoffFreqInput;
        PreferenceStore.putDouble(context, "debug_cutoff_freq_input", _debugCutoffFreqInput);
    }

    public double debugCutoffFreqDeriv;
    public void setDebugCutoffFreqDeriv(double _debugCutoffFreqDeriv) {
        debugCutoffFreqDeriv = _debugCutoffFreqDeriv;
        PreferenceStore.putDouble(context, "debug_cutoff_freq_deriv", _debugCutoffFreqDeriv);
    }

    public double debugCutoffFreqAccel;
    public void setDebugCutoffFreqAccel(double _debugCutoffFreqAccel) {
        debugCutoffFreqAccel = _debugCutoffFreqAccel;
        PreferenceStore.putDouble(context, "debug_cutoff_freq_accel", _debugCutoffFreqAccel);
    }

    public String healthyDronesHash;
    /**
     * Stores the hash without notifying HealthyDronesListener, by delegating with raiseEvent set
     * to false.
     */
    public void setHealthyDronesHashQuietly(String _healthyDronesHash) {
        setHealthyDronesHash(_healthyDronesHash, false);
    }

    /**
     * Assigns and stores the hash on every call. Only the listener call depends on raiseEvent.
     */
    public void setHealthyDronesHash(String _healthyDronesHash, boolean raiseEvent) {
        healthyDronesHash = _healthyDronesHash;
        PreferenceStore.putString2(context, "healthydrones-hash", _healthyDronesHash);
        // With raiseEvent true, healthyDronesListener is called unguarded and must already be set.
        // The quiet variant never reaches this call.
        if (raiseEvent)
            healthyDronesListener.onHealthyDronesHashChanged();
    }

    public boolean hdAutoSync;
    public void setHdAutoSync(boolean _hdAutoSync) {
        hdAutoSync = _hdAutoSync;
        PreferenceStore.putBoolean2(context, "hd-autosync", _hdAutoSync);
    }

    public int hdPhotoSync;
    public void setHdPhotoSync(int _hdPhotoSync) {
        hdPhotoSync = _hdPhotoSync;
        PreferenceStore.putInt2(context, "hd-photosync", _hdPhotoSync);
    }

    public long autosyncRetry;
    /**
     * autosyncRetry is a long stored with putLong2, matching the getLong2 read on load.
     */
    public void setAutosyncRetry(long _autosyncRetry) {
        autosyncRetry = _autosyncRetry;
        PreferenceStore.putLong2(context, "autosync-retry", _autosyncRetry);
    }

    public boolean hdTrialDone;
    public void setHdTrialDone(boolean _hdTrialDone) {
        hdTrialDone = _hdTrialDone;
        PreferenceStore.putBoolean2(context, "hd-trial-done", _hdTrialDone);
    }

    /**
     * storageMigration is loaded with default false and has no setter in this class.
     */
    public boolean storageMigration;

    /**
     * goHomeHeight is neither persisted nor loaded. It stays at -1.0 until the flight controller
     * confirms a value through setGoHomeHeight.
     */
    public double goHomeHeight = -1.0;
    /**
     * Sends the height to the flight controller. goHomeHeight and the callback result are decided
     * later, in onGoHomeHeightSet, when the SDK answers.
     */
    public void setGoHomeHeight(final int height,
                                GoHomeHeightCallback callback) {

        FlightController fc = Litchi.getFlightController();
        // With no flight controller the method returns at once, and the callback is never invoked,
        // so a caller waiting on it gets no result.
        if (fc == null)
            return;

        // The SDK answer is routed through onGoHomeHeightSet, with the requested height captured
        // so the field can be updated on success.
        fc.setGoHomeHeightInMeters(height, djiError ->
                onGoHomeHeightSet(height, callback, djiError));
    }

    /**
     * success is true exactly when djiError is null. Only then does goHomeHeight change, so on
     * failure it keeps its previous value, -1.0 if nothing was confirmed yet. The callback must be
     * non-null, since it is called unconditionally.
     */
    private void onGoHomeHeightSet(int height, GoHomeHeightCallback callback, DJIError djiError) {
        boolean success = djiError == null;
        if (success)
            goHomeHeight = height;
        callback.onResult(success);
    }

    /**
     * maxFlightHeight is not persisted and starts at -1.0 until a setMaxFlightHeight call
     * succeeds.
     */
    public double maxFlightHeight = -1.0;
    /**
     * Works like setGoHomeHeight but calls setMaxFlightHeight on the controller and finishes in
     * onMaxHeightSet.
     */
    public void setMaxFlightHeight(final int height,
                                MaxHeightCallback callback) {

        FlightController fc = Litchi.getFlightController();
        // With no flight controller the method returns without invoking the callback.
        if (fc == null)
            return;

        fc.setMaxFlightHeight(height, djiError ->
                onMaxHeightSet(height, callback, djiError));
    }

    /**
     * maxFlightHeight is updated only when djiError is null. For example, a request for 120 that
     * fails leaves the previous value, and the callback receives false.
     */
    private void onMaxHeightSet(int height, MaxHeightCallback callback, DJIError djiError) {
        boolean success = djiError == null;
        if (success)
            maxFlightHeight = height;
        callback.onResult(success);
    }

    // --- Photo interval and VR

    /** Time between the photos of interval capture, in ms (500..60000). */
    public int intervalValue;
    /**
     * The value is stored as given. The 500..60000 range is not checked here.
     */
    public void setIntervalValue(int _intervalValue) {
        intervalValue = _intervalValue;
        PreferenceStore.putInt2(context, "interval-value", _intervalValue);
    }

    /**
     * VR flight mode 1 turns the aircraft to the head's yaw plus this heading, the aircraft's
     * heading when the mode was chosen.
     */
    public float vrHeadingOffset;

    // --- Servers of the services, and what an external launch sets

    /** Base address of the log-upload service: its upload, auth and trial endpoints. */
    public String hdServer;
    /**
     * The new base address is stored and used from the next read of hdServer. It is not validated.
     */
    public void setHdServer(String _hdServer) {
        hdServer = _hdServer;
        PreferenceStore.putString2(context, "hd-server", _hdServer);
    }

    /** The location relay that pairs this app with a phone by PIN. */
    public String relayHost;
    /**
     * The host is stored as given. The pairing code reads relayHost together with relayPort, and
     * each is persisted separately.
     */
    public void setRelayHost(String _relayHost) {
        relayHost = _relayHost;
        PreferenceStore.putString2(context, "relay-host", _relayHost);
    }

    public int relayPort;
    /**
     * The port is stored as any int, with no range check. The load default applies only when
     * "relay-port" is absent.
     */
    public void setRelayPort(int _relayPort) {
        relayPort = _relayPort;
        PreferenceStore.putInt2(context, "relay-port", _relayPort);
    }

    /** Height index set by an app that launches a session (manager.MissionLogger). */
    public int heightIndex;
    /**
     * heightIndex is stored as given and loads as 0 when "height-index" is absent.
     */
    public void setHeightIndex(int _heightIndex) {
        heightIndex = _heightIndex;
        PreferenceStore.putInt2(context, "height-index", _heightIndex);
    }
}

package com.alnetra.visionplus;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.alnetra.visionplus.manager.FileManager;
import com.alnetra.visionplus.manager.PreferenceStore;
import com.alnetra.visionplus.util.ConnectivityHelper;
import com.mibelio.litchipilot.data.defs.LCParseAppBuild;
import com.mibelio.litchipilot.data.defs.LCParseFlight;
import com.mibelio.litchipilot.data.defs.LCParseFolder;
import com.mibelio.litchipilot.util.FileUtils;
import com.mibelio.litchipilot.util.ParseUtils;
import com.parse.Parse;
import com.parse.ParseObject;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.airlink.OcuSyncLink;
import dji.sdk.airlink.WiFiLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.camera.Lens;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import okhttp3.OkHttpClient;

/**
 * The application: creates the app's event bus, opens its preference store, loads the settings
 * and connects the aircraft through the DJI SDK, keeping the product it hands over.
 */
public class Litchi extends InjectableApplication implements Configuration.Provider {
    public static EventBus eventBus;

    public static EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus = EventBus.builder().build();
        // Opens the app's preference file, which Settings reads and writes.
        PreferenceStore.getPreferences(this);
        // Settings, app locale, files and camera model, then the aircraft.
        VisionPlusActivity.settings = new Settings(this);
        VisionPlusActivity.settings.loadPreferences();
        String[] locale = VisionPlusActivity.settings.locale.split("_");
        appLocale = locale[0].isEmpty() ? Locale.getDefault() : new Locale(locale[0], locale.length > 1 ? locale[1] : "");
        FileManager.INSTANCE.init(this);
        initParse();
        refreshEvent = new CameraSettings();
        DJISDKManager.getInstance().registerApp(this, new DJISDKManager.SDKManagerCallback() {
            @Override
            public void onRegister(DJIError error) {
                if (error == null) {
                    DJISDKManager.getInstance().startConnectionToProduct();
                } else {
                    Log.d("Litchi", String.format("registration failed: %s", error.getDescription()));
                }
            }

            @Override
            public void onProductDisconnect() {
                product = null;
                eventBus.post(new VisionPlusActivity.ProductDisconnectedEvent());
            }

            @Override
            public void onProductConnect(BaseProduct connected) {
                product = connected;
                eventBus.post(connected);
            }
        });
    }

    // --- Cloud: the dependency graph (AppComponent) injects the worker factory before
    // onCreate; WorkManager builds the flights' sync worker through it.
    public HiltWorkerFactory workerFactory;

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().setWorkerFactory(workerFactory).build();
    }

    /** Parse: the server from the setting litchi.parse.url, the local datastore, the app's classes. */
    void initParse() {
        ConnectivityHelper.INSTANCE.clearParseOfflineStore(this);
        FileUtils.INSTANCE.init(this);
        ParseObject.registerSubclass(LCParseFlight.class);
        ParseObject.registerSubclass(LCParseFolder.class);
        ParseObject.registerSubclass(LCParseAppBuild.class);
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId("com.mibelio.litchifordji")
                .server(ParseUtils.INSTANCE.getParseServerUri().toString())
                .enableLocalDataStore()
                .build());
    }

    /** The application-wide services the graph hands out. */
    public static class AppServiceModule {
        public static OkHttpClient createOkHttpClient() {
            return new OkHttpClient();
        }

        public static WorkManager getWorkManager(Application application) {
            return WorkManager.getInstance(application);
        }

        public static ConnectivityManager getConnectivityManager(Application application) {
            return (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    // --- the aircraft, its parts and its model

    /** Language of the app's texts; the saved one, or the device's. */
    public static Locale appLocale;
    /** The camera's settings and modes as the app knows them. */
    public static CameraSettings refreshEvent;
    private static BaseProduct product;
    private static int lastModelCode;

    public static BaseProduct getProduct() {
        return product;
    }

    public static FlightController getFlightController() {
        BaseProduct current = product;
        return current instanceof Aircraft ? ((Aircraft) current).getFlightController() : null;
    }

    public static RemoteController getRemoteController() {
        BaseProduct current = product;
        return current instanceof Aircraft ? ((Aircraft) current).getRemoteController() : null;
    }

    public static Camera getCurrentCamera() {
        BaseProduct current = product;
        return current != null ? current.getCamera() : null;
    }

    public static Gimbal getGimbal() {
        BaseProduct current = product;
        return current != null ? current.getGimbal() : null;
    }

    public static WiFiLink getWiFiLink() {
        BaseProduct current = product;
        return current != null && current.getAirLink() != null ? current.getAirLink().getWiFiLink() : null;
    }

    /**
     * The app's number for the connected aircraft model, 0 when none is connected (or, with
     * connectedOnly false, the last one that was). The numbers group the models by camera and
     * gimbal: 21 Spark, 22 Mavic Air, 26-28 Mavic 2 Zoom / Pro / 2, 30 and 39 Mavic 2 Enterprise
     * (Dual), 36 and 41 Mavic Mini and Mini SE, 38 Mavic Air 2, 40 Mini 2, 42 Air 2S.
     */
    public static int getModelCode(boolean connectedOnly) {
        BaseProduct current = product;
        if (current == null) {
            return connectedOnly ? 0 : lastModelCode;
        }
        switch (current.getModel()) {
            case INSPIRE_1:
                lastModelCode = 1;
                break;
            case INSPIRE_1_PRO:
            case INSPIRE_1_RAW:
                lastModelCode = 2;
                break;
            case PHANTOM_3_STANDARD:
                lastModelCode = 3;
                break;
            case PHANTOM_3_ADVANCED:
                lastModelCode = 4;
                break;
            case Phantom_3_4K:
                lastModelCode = 5;
                break;
            case PHANTOM_3_PROFESSIONAL:
                lastModelCode = 6;
                break;
            case MATRICE_100:
                lastModelCode = 7;
                break;
            case PHANTOM_4:
                lastModelCode = 8;
                break;
            case MATRICE_600:
            case MATRICE_600_PRO:
                lastModelCode = 9;
                break;
            case PHANTOM_4_PRO:
                lastModelCode = 11;
                break;
            case PHANTOM_4_ADVANCED:
                lastModelCode = 12;
                break;
            case MAVIC_PRO:
                lastModelCode = 13;
                break;
            case MATRICE_200:
            case MATRICE_210:
            case MATRICE_210_RTK:
            case MATRICE_200_V2:
            case MATRICE_210_V2:
            case MATRICE_210_RTK_V2:
                lastModelCode = 14;
                break;
            case INSPIRE_2:
                lastModelCode = 15;
                break;
            case PHANTOM_4_PRO_V2:
                lastModelCode = 16;
                break;
            case PHANTOM_4_RTK:
                lastModelCode = 17;
                break;
            case Spark:
                lastModelCode = 21;
                break;
            case MAVIC_AIR:
                lastModelCode = 22;
                break;
            case MAVIC_2_ZOOM:
                lastModelCode = 26;
                break;
            case MAVIC_2_PRO:
                lastModelCode = 27;
                break;
            case MAVIC_2:
                lastModelCode = 28;
                break;
            case MAVIC_2_ENTERPRISE:
                lastModelCode = 30;
                break;
            case MAVIC_MINI:
                lastModelCode = 36;
                break;
            case Phantom_3_SE:
                lastModelCode = 37;
                break;
            case MAVIC_AIR_2:
                lastModelCode = 38;
                break;
            case MAVIC_2_ENTERPRISE_DUAL:
                lastModelCode = 39;
                break;
            case DJI_MINI_2:
                lastModelCode = 40;
                break;
            case DJI_MINI_SE:
                lastModelCode = 41;
                break;
            case DJI_AIR_2S:
                lastModelCode = 42;
                break;
            case MAVIC_2_ENTERPRISE_ADVANCED:
                lastModelCode = 43;
                break;
            case MATRICE_300_RTK:
                lastModelCode = 44;
                break;
            default:
                lastModelCode = 0;
        }
        return lastModelCode;
    }

    public static boolean isInspireOrMatriceModel() {
        switch (getModelCode(true)) {
            case 1:
            case 2:
            case 7:
            case 9:
            case 14:
            case 15:
            case 44:
                return true;
            default:
                return false;
        }
    }

    /** Mavic Air and Mavic 2 Zoom / Pro / 2 cameras: they add narrow-FOV 4K video modes. */
    public static boolean isMavic2AirCamera() {
        int code = getModelCode(true);
        return code == 22 || code == 26 || code == 27 || code == 28;
    }

    public static boolean isPhantom4OrMavic2Camera() {
        switch (getModelCode(true)) {
            case 8:
            case 11:
            case 12:
            case 16:
            case 17:
            case 26:
            case 27:
            case 28:
            case 30:
            case 39:
            case 43:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the camera shoots this AEB count itself at the EV offset (0 is its own 0.7 EV
     * spacing, see VisionTools.stepsToEv); otherwise the app emulates AEB with single shots. The
     * Mavic Mini and Mini SE have no AEB, Spark, Mavic Air and Mini 2 shoot 3, Inspire 2 up to 7,
     * the others 3 or 5.
     */
    public static boolean isAebCountSupported(SettingsDefinitions.PhotoAEBCount count, int offset) {
        if (offset != 0) {
            return false;
        }
        switch (getModelCode(true)) {
            case 36:
            case 41:
                return false;
            case 21:
            case 22:
            case 40:
                return count == SettingsDefinitions.PhotoAEBCount.AEB_COUNT_3;
            case 15:
                return count != SettingsDefinitions.PhotoAEBCount.UNKNOWN;
            default:
                return count == SettingsDefinitions.PhotoAEBCount.AEB_COUNT_3
                        || count == SettingsDefinitions.PhotoAEBCount.AEB_COUNT_5;
        }
    }

    // --- what the flight controller asks of the aircraft

    /** The connected camera's lens of the type, on cameras with several lenses; null otherwise. */
    public static Lens getLens(SettingsDefinitions.LensType type) {
        Camera camera = getCurrentCamera();
        if (camera != null) {
            for (Lens lens : camera.getLenses()) {
                if (lens.getType() == type) {
                    return lens;
                }
            }
        }
        return null;
    }

    /**
     * 3 for the remote controllers whose mode switch reads F, A, P from top to bottom (Inspire 1,
     * Phantom 3, Matrice 100), 0 for the others.
     */
    public static int getRemoteControllerType(boolean connectedOnly) {
        int code = getModelCode(connectedOnly);
        return (code >= 1 && code <= 7) || code == 37 ? 3 : 0;
    }

    /**
     * Whether the app flies the aircraft with its mode switch in P (positioning); the aircraft of
     * the F, A, P remote controllers take the app's commands in F.
     */
    public static boolean usePositioningMode() {
        return getRemoteControllerType(true) != 3;
    }

    /**
     * The Mavic Mini, Mini 2 and Mini SE, whose gimbals never take speed commands: the app turns
     * them to angles instead.
     */
    public static boolean gimbalTakesAnglesOnly() {
        int code = getModelCode(true);
        return code == 36 || code == 40 || code == 41;
    }

    // --- the settings dialog's links, flight assistant, video feeds and model checks; video
    // links and the camera, gimbal and video checks

    public static LightbridgeLink getLightbridgeLink() {
        return product != null && product.getAirLink() != null ? product.getAirLink().getLightbridgeLink() : null;
    }

    public static OcuSyncLink getOcuSyncLink() {
        return product != null && product.getAirLink() != null ? product.getAirLink().getOcuSyncLink() : null;
    }

    public static FlightAssistant getFlightAssistant() {
        FlightController controller = getFlightController();
        return controller != null ? controller.getFlightAssistant() : null;
    }

    public static VideoFeeder.VideoFeed getPrimaryVideoFeed() {
        return product != null ? VideoFeeder.getInstance().getPrimaryVideoFeed() : null;
    }

    public static VideoFeeder.VideoFeed getSecondaryVideoFeed() {
        return product != null ? VideoFeeder.getInstance().getSecondaryVideoFeed() : null;
    }

    public static Aircraft getAircraft() {
        return product instanceof Aircraft ? (Aircraft) product : null;
    }

    public static String getAircraftModelName() {
        return product != null ? product.getModel().getDisplayName() : "";
    }

    private static boolean isModel(int... codes) {
        return modelCodeIn(true, codes);
    }

    private static boolean modelCodeIn(boolean connectedOnly, int... codes) {
        int code = getModelCode(connectedOnly);
        for (int c : codes) {
            if (c == code) {
                return true;
            }
        }
        return false;
    }

    public static boolean isKnownModel() {
        return getModelCode(true) != 0;
    }

    public static boolean isSparkModel() {
        return isModel(21);
    }

    public static boolean isKnownNonSparkModel() {
        return isKnownModel() && !isSparkModel();
    }

    public static boolean isMavicProModel() {
        return isModel(13);
    }

    /** Mavic Pro and the Mavic 2 family: their remote controllers have the custom keys. */
    public static boolean isMavicProOrMavic2() {
        return isModel(13, 26, 27, 28, 30, 39, 43);
    }

    public static boolean isMavicOrMiniModel() {
        return isModel(13, 22, 26, 27, 28, 30, 36, 38, 39, 40, 41, 42, 43);
    }

    /** Mavic Air 2 and Air 2S (and 34): one obstacle action setting instead of avoidance and APAS. */
    public static boolean isModel34Or38Or42() {
        return isModel(34, 38, 42);
    }

    public static boolean isMatrice200Or210Model() {
        return isModel(14);
    }

    /** Phantoms and the Matrice 600: a downward fill light. */
    public static boolean isPhantomOrMatrice600Model() {
        return isModel(3, 4, 5, 6, 8, 9, 11, 12, 16, 17, 37);
    }

    /** Phantom 4 family and Matrice 600: Lightbridge 2 video inputs. */
    public static boolean isPhantom4OrMatrice600Model() {
        return isModel(8, 9, 11, 12, 16, 17);
    }

    /** Inspires and the Mavic Air: a second video feed. */
    public static boolean isInspireOrMavicAirModel() {
        return isModel(1, 2, 15, 22);
    }

    /** Mavic Air, Air 2 and Air 2S: a choice of frequency band. */
    public static boolean isAirFamilyModel() {
        return isModel(22, 38, 42);
    }

    /** Mavic 2 family: pilot assistance (APAS). */
    public static boolean isMavic2SecondaryModel() {
        return isModel(26, 27, 28, 30, 39);
    }

    /** Aircraft with obstacle sensing. */
    public static boolean isAdvancedModel() {
        return isModel(8, 11, 12, 13, 14, 15, 16, 17, 22, 26, 27, 28, 30, 38, 39, 42, 43, 44);
    }

    /** Aircraft with precision landing. */
    public static boolean isAdvancedFeaturesModel() {
        return isModel(11, 12, 13, 15, 16, 26, 27, 28, 30, 39);
    }

    public static boolean supportsPrecisionLanding() {
        return isAdvancedFeaturesModel();
    }

    /** Aircraft with landing protection. */
    public static boolean isWidelyCompatibleModel() {
        return isModel(11, 12, 13, 15, 16, 21, 22, 26, 27, 28, 30, 38, 39, 42, 43);
    }

    public static boolean supportsLandingProtection() {
        return isWidelyCompatibleModel();
    }

    /** Smart return to home: all but the Minis and the Air 2. */
    public static boolean isSupportedNonMiniAir2Model() {
        return isKnownModel() && !isModel(36, 40, 41, 38);
    }

    /** Video standard: all but the Minis and the Spark. */
    public static boolean isSupportedNonMiniSparkModel() {
        return isKnownModel() && !isModel(36, 40, 41, 21);
    }

    /** Gimbal auto-lock and yaw follow: all but the Minis and the Spark. */
    public static boolean isNotMiniOrSparkModel() {
        return !isModel(36, 40, 41, 21);
    }

    public static boolean isNotSparkOrMiniModel() {
        return isNotMiniOrSparkModel();
    }

    /** Gimbal pitch extension: all but the Minis, the Spark and the Air 2. */
    public static boolean isNotMiniOrSparkOrAir2() {
        return !isModel(36, 40, 41, 21, 38);
    }

    /** The SDK's waypoint missions: all but the Minis, the Air 2 and the Air 2S. */
    public static boolean isNotMiniOrAir2SModelAlt() {
        return !isModel(36, 40, 41, 38, 42);
    }

    /** Inspire 2 (X7) and Mavic 2 cameras: HD live view. */
    public static boolean isMavic2OrX7FamilyCamera() {
        return isModel(15, 26, 27, 28);
    }

    /** Inspire 2's X7 camera: a choice of video compression. */
    public static boolean isX7FamilyCamera() {
        return isModel(15);
    }

    /** Zenmuse X5 family cameras (Inspire 1 Pro / RAW, Inspire 2): lens calibration and focus peaking. */
    public static boolean isX5FamilyCamera() {
        return isModel(2, 15);
    }

    /** Cameras with internal storage beside the SD card. */
    public static boolean isMavicAirFamilyCamera() {
        return isModel(22, 26, 27, 28, 30, 38, 39, 42, 43);
    }

    public static boolean supportsStorageLocation() {
        return isMavicAirFamilyCamera();
    }

    /** Cameras that can turn anti-flicker off. */
    public static boolean supportsAllAntiFlickerModes() {
        return isModel(15, 26, 27, 28);
    }

    /** Lightbridge 2 links with a choice of band. */
    public static boolean supportsLightbridgeFrequencyBand() {
        return isModel(9, 11, 12, 14, 15);
    }

    /** Remote controllers with a second video output. */
    public static boolean supportsSecondaryVideoOutput() {
        return isModel(1, 2, 9, 11, 12, 14, 15);
    }

    /** Matrice and Mavic aircraft: their live video keeps 16:9 in 4:3 photo mode. */
    public static boolean isMatriceOrMavicRangeModel(boolean connectedOnly) {
        return modelCodeIn(connectedOnly, 7, 9, 14, 44, 13, 22, 26, 27, 28, 30, 36, 38, 39, 40, 41, 42, 43);
    }

    /** Aircraft whose gimbal takes no speed commands: it is turned to absolute angles. */
    public static boolean usesAbsoluteGimbalControl() {
        return modelCodeIn(true, 36, 38, 40, 41, 42);
    }

    public static boolean isInspire2Model() {
        return getModelCode(true) == 15;
    }

    public static boolean isMiniOrMiniSeModel() {
        return modelCodeIn(true, 36, 41);
    }

    public static boolean isPhantom4Camera() {
        return modelCodeIn(true, 8, 11, 12, 16, 17);
    }

    public static boolean isPhantom4OrX5Camera() {
        return isPhantom4Camera() || isX5FamilyCamera();
    }

    public static boolean isPhantom4OrMavicCamera() {
        return isPhantom4Camera() || modelCodeIn(true, 13, 22, 26, 27, 28, 30, 39, 43);
    }

    public static boolean isNotMiniCamera() {
        return !modelCodeIn(true, 36, 40, 41);
    }

    public static boolean isMiniOrSparkCamera() {
        return modelCodeIn(true, 21, 36, 40, 41);
    }

    public static boolean isAirOrMavic2ZoomCamera() {
        return modelCodeIn(true, 22, 26);
    }

    public static boolean isMini1orMavic2Camera() {
        return modelCodeIn(true, 36, 41, 26, 27, 28, 30, 39, 43);
    }

    // Mode panels

    /**
     * All but the Mavic Mini, Mini 2, Mini SE and Air 2S, which fly no hotpoint (orbit) mission of
     * their own and so give no orbit speed limit.
     */
    public static boolean isNotMiniOrAir2SModel() {
        int code = getModelCode(true);
        return code != 36 && code != 40 && code != 41 && code != 42;
    }
}

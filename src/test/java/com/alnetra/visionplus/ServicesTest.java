package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.alnetra.visionplus.manager.LocationService;
import com.alnetra.visionplus.util.CountryLookup;
import com.google.android.gms.maps.model.LatLng;
import com.mibelio.lml.protocol.NetworkMessage.Action;
import com.mibelio.lml.server.RelayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
 * The services' jobs through the app as it starts: phone location, the location relay, the
 * country lookup and the signature check.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    static Location fix(String provider, double lat, double lon, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(time);
        location.setAccuracy(accuracy);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void phoneLocationReachesTheActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 46.5, 6.6, 1000, 5));
        await(() -> activity.getUserLocation(-1) != null);
        assertEquals(46.5, activity.getUserLocation(-1).getLatitude(), 0);
    }

    @Test
    public void twoRelayClientsPairByPinAndOneGetsTheOthersLocation() throws Exception {
        RelayServer relay = new RelayServer();
        VisionPlusActivity.settings.setRelayHost(relay.host());
        VisionPlusActivity.settings.setRelayPort(relay.port());
        VisionPlusActivity.settings.gpsProvider = 3;
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        Litchi.getEventBus().post(new LocationService.LocationEvent(fix("gps", 46.5, 6.6, 1000, 20)));
        await(() -> activity.getUserLocation(-1) != null);

        // As the follow panel's connect control does.
        activity.connectFollowDevice();
        Litchi.getEventBus().post(new VisionPlusActivity.ConnectRequest(1));
        await(() -> activity.followConnectionState == 3);

        try (Socket phone = new Socket(relay.host(), relay.port())) {
            DataInputStream in = new DataInputStream(phone.getInputStream());
            DataOutputStream out = new DataOutputStream(phone.getOutputStream());
            assertEquals(Action.WELCOME.getValue(), in.readInt());
            in.skipBytes(in.readInt());
            out.writeInt(Action.AUTH_REQUEST.getValue());
            out.writeInt(4);
            out.writeInt(activity.serverConnection.getPin());
            assertEquals(Action.AUTH_RESPONSE.getValue(), in.readInt());
            assertEquals(4, in.readInt());
            assertEquals(1, in.readInt());
            await(() -> activity.followConnectionState == 2);

            out.writeInt(Action.GPS.getValue());
            out.writeInt(48);
            out.writeDouble(46.52);
            out.writeDouble(6.63);
            out.writeDouble(90);
            out.writeDouble(1.5);
            out.writeLong(2000);
            out.writeDouble(4);
            await(() -> "lml".equals(activity.getUserLocation(-1).getProvider()));
            Location relayed = activity.getUserLocation(-1);
            assertEquals(46.52, relayed.getLatitude(), 0);
            assertEquals(6.63, relayed.getLongitude(), 0);
            assertEquals(4, relayed.getAccuracy(), 0);
        }
        await(() -> activity.followConnectionState == 0);
        relay.close();
    }

    @Test
    public void countryLookupNamesTheCountryOfAPoint() {
        CountryLookup lookup = new CountryLookup(RuntimeEnvironment.getApplication());
        assertEquals("FR", lookup.findCountryAt(new LatLng(48.85, 2.35)));
        assertEquals("CH", lookup.findCountryAt(new LatLng(46.5, 6.6)));
        assertEquals("US", lookup.findCountryAt(new LatLng(39.7, -105.0)));
        assertNull(lookup.findCountryAt(new LatLng(45.0, -30.0)));
    }

    @Test
    public void anUnknownSigningCertificateFailsTheCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(info.signingInfo).setSignatures(new Signature[] {new Signature(new byte[] {0x30, 0x03, 0x02, 0x01, 0x01})});
        assertFalse(SignatureVerifier.hasValidSignature(app));
    }
}

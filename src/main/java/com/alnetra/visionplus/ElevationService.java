/*
 * Fetches ground elevations for a list of map points through a Parse Cloud function and returns
 * them as Location objects. fetchElevations first checks for an active network, then sends all
 * points as one polyline-encoded string. The callback's first argument is a string resource id
 * produced by errorMessageResId, not a raw code. Server error codes and status strings are mapped
 * into one integer space, where 0 means success.
 */
package com.alnetra.visionplus;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.alnetra.visionplus.util.ConnectivityHelper;
import com.mibelio.litchifordji.R;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;

public class ElevationService {

    public interface ElevationCallback {
        void onResult(int errorCode, ArrayList<Location> elevations);
    }

    /**
     * Polyline encoding with precision 5 rounds each coordinate to 1e-5 degrees before encoding.
     */
    private String encodeLocations(ArrayList<Point> locations) {
        return PolylineUtils.encode(locations, 5);
    }

    // Maps a status or error code to a message resource id; 0 means success, -1 an unknown code.
    private int errorMessageResId(int errorCode) {
        switch (errorCode) {
            case  0:
                return 0;
            case -3:
                return R.string.elevation_error_account_required;
            case -4:
                return R.string.elevation_error_server_error;
            case -5:
                return R.string.elevation_error_over_litchi_quota;
            case -6:
                return R.string.elevation_error_server_error;
            case -10:
                return R.string.waypoint_batch_ground_req_internet_error;
            case -11:
                return R.string.session_expired_logout_then_login_msg;
            case  1:
                return R.string.elevation_error_over_query_limit;
            case  2:
                return R.string.elevation_error_invalid_request;
            case  3:
                return R.string.elevation_error_request_denied;
            // UNKNOWN_ERROR (status 4), a missing or unrecognised status string (status stays -1)
            // and any unlisted server code all reach this branch and yield -1.
            default:
                return -1;
        }
    }

    /**
     * The callback may be null, and every result path checks for that. When offline, it returns
     * early with the internet-error message id and sends no request.
     */
    public void fetchElevations(final Context ctx, ArrayList<Point> locations, final ElevationCallback callback) {
        if (!ConnectivityHelper.INSTANCE.isNetworkActive(ctx)) {
            if (callback != null) {
                callback.onResult(errorMessageResId(-10), null);
            }
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("locs", encodeLocations(locations));
        ParseCloud.callFunctionInBackground("getElevations", params, new FunctionCallback<HashMap>() {
            public void done(HashMap map, ParseException parseExc) {
                // An invalid session token maps to -11, the session-expired message; any other
                // Parse failure is reported as -10, the same message as being offline.
                if (parseExc != null) {
                    Log.d("ElevationService", String.format("parseexception: %s", parseExc.getMessage()));
                    if (callback != null) {
                        callback.onResult(errorMessageResId(
                                parseExc.getCode() == ParseException.INVALID_SESSION_TOKEN ? -11 : -10), null);
                    }
                } else {
                    // A "code" entry takes precedence over "status" and is expected to be an
                    // Integer; the elevation list passed is null.
                    Object errorCode = map.get("code");
                    if (errorCode != null) {
                        int errCode = (Integer)errorCode;
                        Log.d("ElevationService", String.format("errCodeStr: %d", errCode));
                        if (callback != null) {
                            callback.onResult(errorMessageResId(errCode), null);
                        }
                    } else {
                        // status starts at -1, so a missing or unrecognised status string reports
                        // -1 together with an empty list.
                        int status = -1;
                        ArrayList<Location> altitudes = new ArrayList<>();
                        Object mapValue = map.get("status");
                        if (mapValue != null) {
                            String stat = (String) mapValue;
                            switch (stat) {
                                case "OVER_QUERY_LIMIT":
                                    status = 1;
                                    break;
                                case "INVALID_REQUEST":
                                    status = 2;
                                    break;
                                case "REQUEST_DENIED":
                                    status = 3;
                                    break;
                                case "OK":
                                    status = 0;
                                    break;
                                case "UNKNOWN_ERROR":
                                    status = 4;
                                    break;
                            }
                            // Only OK parses results. Other statuses still pass a non-null, empty
                            // list alongside their message id.
                            if (status == 0) {
                                ArrayList<HashMap> arryListResults = (ArrayList<HashMap>)map.get("results");
                                if (arryListResults != null) {
                                    for (int ii = 0; ii < arryListResults.size(); ii++) {
                                        HashMap result = arryListResults.get(ii);
                                        // Each result is expected to hold a location map. lat,
                                        // lng, elevation and resolution are each optional and may
                                        // arrive as Integer or Double; for example, an elevation
                                        // of 152 as Integer becomes altitude 152.0.
                                        HashMap mapLocationValue = (HashMap)result.get("location");
                                        Location location = new Location("litchi");
                                        mapValue = mapLocationValue.get("lat");
                                        if (mapValue != null) {
                                            location.setLatitude(mapValue instanceof Integer ?
                                                    (Integer)mapValue : (Double) mapValue);
                                        }
                                        mapValue = mapLocationValue.get("lng");
                                        if (mapValue != null) {
                                            location.setLongitude(mapValue instanceof Integer ?
                                                    (Integer)mapValue : (Double) mapValue);
                                        }
                                        mapValue = result.get("elevation");
                                        if (mapValue != null) {
                                            location.setAltitude(mapValue instanceof Integer ?
                                                    (Integer)mapValue : (Double) mapValue);
                                        }
                                        mapValue = result.get("resolution");
                                        if (mapValue != null) {
                                            // The resolution is stored in the accuracy field as a
                                            // float.
                                            location.setAccuracy(mapValue instanceof Integer ?
                                                    (float) (Integer)mapValue : (float) (double) (Double) mapValue);
                                        }
                                        altitudes.add(location);
                                    }
                                }
                            }
                        }
                        if (callback != null) {
                            // On success errorMessageResId(0) returns 0, so the caller gets 0 and
                            // the locations in server order.
                            callback.onResult(errorMessageResId(status), altitudes);
                        }
                    }
                }
            }
        });
    }
}

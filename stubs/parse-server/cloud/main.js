// Stand-in for the app maker's Parse cloud code, whose functions can't be had here.
// - checkLicense: always refuses: the user has no licence ({ hasLicense: false, err: 0 }).
// - removeDevice: answers from its input: { err: 0 } when a device id "d" is sent, { err: -1 } else.
// - getElevations: decodes the points of the polyline "locs" (precision 5) and returns one result
//   per point with elevation 0 and resolution 0, as there is no terrain data here; without a
//   signed-in user it answers { code: -3 } (account required).

Parse.Cloud.define('checkLicense', () => ({ hasLicense: false, err: 0 }));

Parse.Cloud.define('removeDevice', (request) => ({ err: request.params.d ? 0 : -1 }));

// Google's encoded polyline format: zig-zag varints of 5-bit chunks, deltas of lat and lng.
function decodePolyline(str, precision) {
  const factor = Math.pow(10, precision);
  const points = [];
  let index = 0, lat = 0, lng = 0;
  const next = () => {
    let result = 0, shift = 0, b;
    do {
      b = str.charCodeAt(index++) - 63;
      result |= (b & 0x1f) << shift;
      shift += 5;
    } while (b >= 0x20);
    return (result & 1) ? ~(result >> 1) : (result >> 1);
  };
  while (index < str.length) {
    lat += next();
    lng += next();
    points.push({ lat: lat / factor, lng: lng / factor });
  }
  return points;
}

Parse.Cloud.define('getElevations', (request) => {
  if (!request.user) return { code: -3 };
  const results = decodePolyline(String(request.params.locs || ''), 5)
    .map((location) => ({ location, elevation: 0, resolution: 0 }));
  return { status: 'OK', results };
});

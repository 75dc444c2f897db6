/*
 * Converts values between the internal Core wrapper types and the public API types, in one
 * direction or both. Enum pairs are matched case by case with switch statements, a status bitmask
 * is unpacked into an EnumSet, colors are packed and unpacked channel by channel, and dates and
 * GUIDs are passed across as milliseconds and strings. Polymorphic Core objects are converted by
 * reading their getObjectType tag, casting to the matching Core subclass and calling that
 * wrapper's createFromInternal factory. Every method is static and independent, with no shared
 * state and no required call order.
 */
package com.esri.arcgisruntime.conversion;

import com.esri.arcgisruntime.arcade.ArcadeExpressionReturnType;
import com.esri.arcgisruntime.arcgisservices.AntiAliasingMode;
import com.esri.arcgisruntime.arcgisservices.ArcGISFeatureLayerInfo;
import com.esri.arcgisruntime.arcgisservices.ArcGISMapServiceSublayerInfo;
import com.esri.arcgisruntime.data.FeatureCollectionTable;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.FeatureSet;
import com.esri.arcgisruntime.data.RelatedFeatureQueryResult;
import com.esri.arcgisruntime.geometry.AngularUnitId;
import com.esri.arcgisruntime.geometry.AreaUnitId;
import com.esri.arcgisruntime.internal.jni.CoreColor;
import com.esri.arcgisruntime.internal.jni.CoreDateTime;
import com.esri.arcgisruntime.internal.jni.CoreDictionary;
import com.esri.arcgisruntime.internal.jni.CoreElement;
import com.esri.arcgisruntime.internal.jni.CoreGUID;
import com.esri.arcgisruntime.internal.jni.CoreRGBColor;
import com.esri.arcgisruntime.internal.jni.CoreDictionaryValueType;
import com.esri.arcgisruntime.mapping.view.AnimationCurve;
import com.esri.arcgisruntime.mapping.view.AtmosphereEffect;
import com.esri.arcgisruntime.mapping.view.LayerViewStatus;
import com.esri.arcgisruntime.tasks.geodatabase.GenerateGeodatabaseParameters;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingFeatureSet;
import com.esri.arcgisruntime.data.ArcGISFeature;
import com.esri.arcgisruntime.data.CodedValueDomain;
import com.esri.arcgisruntime.data.Domain;
import com.esri.arcgisruntime.data.EditResult;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureEditResult;
import com.esri.arcgisruntime.data.FeatureSubtype;
import com.esri.arcgisruntime.data.FeatureTable;
import com.esri.arcgisruntime.data.GeoPackageFeatureTable;
import com.esri.arcgisruntime.data.GeodatabaseFeatureTable;
import com.esri.arcgisruntime.data.InheritedDomain;
import com.esri.arcgisruntime.data.OgcFeatureCollectionTable;
import com.esri.arcgisruntime.data.RangeDomain;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.data.ShapefileFeatureTable;
import com.esri.arcgisruntime.geometry.DatumTransformation;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.EnvelopeBuilder;
import com.esri.arcgisruntime.geometry.GeographicTransformation;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryBuilder;
import com.esri.arcgisruntime.geometry.HorizontalVerticalTransformation;
import com.esri.arcgisruntime.geometry.Multipoint;
import com.esri.arcgisruntime.geometry.MultipointBuilder;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.PointBuilder;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.PolygonBuilder;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.PolylineBuilder;
import com.esri.arcgisruntime.internal.jni.CoreArcGISFeature;
import com.esri.arcgisruntime.internal.jni.CoreArcGISMapImageSublayer;
import com.esri.arcgisruntime.internal.jni.CoreArcGISSublayer;
import com.esri.arcgisruntime.internal.jni.CoreArcGISTiledElevationSource;
import com.esri.arcgisruntime.internal.jni.CoreArcGISTiledSublayer;
import com.esri.arcgisruntime.internal.jni.CoreCamera;
import com.esri.arcgisruntime.internal.jni.CoreCameraController;
import com.esri.arcgisruntime.internal.jni.CoreCodedValueDomain;
import com.esri.arcgisruntime.internal.jni.CoreDashGeometricEffect;
import com.esri.arcgisruntime.internal.jni.CoreDatumTransformation;
import com.esri.arcgisruntime.internal.jni.CoreDomain;
import com.esri.arcgisruntime.internal.jni.CoreEditResult;
import com.esri.arcgisruntime.internal.jni.CoreElevationSource;
import com.esri.arcgisruntime.internal.jni.CoreEnvelope;
import com.esri.arcgisruntime.internal.jni.CoreEnvelopeBuilder;
import com.esri.arcgisruntime.internal.jni.CoreFeature;
import com.esri.arcgisruntime.internal.jni.CoreFeatureCollectionTable;
import com.esri.arcgisruntime.internal.jni.CoreFeatureEditResult;
import com.esri.arcgisruntime.internal.jni.CoreFeatureSubtype;
import com.esri.arcgisruntime.internal.jni.CoreFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreGeoModel;
import com.esri.arcgisruntime.internal.jni.CoreGeoPackageFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreGeodatabaseFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreGeographicTransformation;
import com.esri.arcgisruntime.internal.jni.CoreGeometricEffect;
import com.esri.arcgisruntime.internal.jni.CoreGeometry;
import com.esri.arcgisruntime.internal.jni.CoreGeometryBuilder;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingBoolean;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingDataFile;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingDate;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingDouble;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingFeatures;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingLinearUnit;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingLong;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingMultiValue;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingParameter;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingRaster;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingString;
import com.esri.arcgisruntime.internal.jni.CoreGlobeCameraController;
import com.esri.arcgisruntime.internal.jni.CoreHorizontalVerticalTransformation;
import com.esri.arcgisruntime.internal.jni.CoreMap;
import com.esri.arcgisruntime.internal.jni.CoreMultipoint;
import com.esri.arcgisruntime.internal.jni.CoreMultipointBuilder;
import com.esri.arcgisruntime.internal.jni.CoreOGCFeatureCollectionTable;
import com.esri.arcgisruntime.internal.jni.CoreOrbitGeoElementCameraController;
import com.esri.arcgisruntime.internal.jni.CoreOrbitLocationCameraController;
import com.esri.arcgisruntime.internal.jni.CorePoint;
import com.esri.arcgisruntime.internal.jni.CorePointBuilder;
import com.esri.arcgisruntime.internal.jni.CorePolygon;
import com.esri.arcgisruntime.internal.jni.CorePolygonBuilder;
import com.esri.arcgisruntime.internal.jni.CorePolyline;
import com.esri.arcgisruntime.internal.jni.CorePolylineBuilder;
import com.esri.arcgisruntime.internal.jni.CoreRangeDomain;
import com.esri.arcgisruntime.internal.jni.CoreRasterElevationSource;
import com.esri.arcgisruntime.internal.jni.CoreScene;
import com.esri.arcgisruntime.internal.jni.CoreServiceFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreShapefileFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreSubtypeSublayer;
import com.esri.arcgisruntime.internal.jni.CoreTransformationMatrixCameraController;
import com.esri.arcgisruntime.internal.jni.CoreWFSFeatureTable;
import com.esri.arcgisruntime.internal.jni.CoreWrapAroundMode;
import com.esri.arcgisruntime.internal.jni.CoreInheritedDomain;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingUnknownParameter;
import com.esri.arcgisruntime.layers.ArcGISMapImageSublayer;
import com.esri.arcgisruntime.layers.ArcGISSublayer;
import com.esri.arcgisruntime.layers.ArcGISTiledSublayer;
import com.esri.arcgisruntime.layers.SubtypeSublayer;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.ArcGISScene;
import com.esri.arcgisruntime.mapping.ArcGISTiledElevationSource;
import com.esri.arcgisruntime.mapping.ElevationSource;
import com.esri.arcgisruntime.mapping.GeoModel;
import com.esri.arcgisruntime.mapping.RasterElevationSource;
import com.esri.arcgisruntime.mapping.view.Camera;
import com.esri.arcgisruntime.mapping.view.CameraController;
import com.esri.arcgisruntime.mapping.view.GlobeCameraController;
import com.esri.arcgisruntime.mapping.view.OrbitGeoElementCameraController;
import com.esri.arcgisruntime.mapping.view.OrbitLocationCameraController;
import com.esri.arcgisruntime.mapping.view.TransformationMatrixCameraController;
import com.esri.arcgisruntime.mapping.view.WrapAroundMode;
import com.esri.arcgisruntime.ogc.wfs.WfsFeatureTable;
import com.esri.arcgisruntime.symbology.DashGeometricEffect;
import com.esri.arcgisruntime.symbology.GeometricEffect;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingBoolean;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingDataFile;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingDate;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingDouble;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingFeatures;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingLinearUnit;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingLong;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingMultiValue;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameter;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingRaster;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingString;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingUnknownParameter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public final class CoreTypeConverter {

  /**
   * A null calendar gives null. Otherwise only the instant, as epoch milliseconds from
   * getTimeInMillis, reaches CoreDateTime.fromMilliseconds, so the calendar's time zone and other
   * fields are not carried across.
   */
  public static CoreDateTime toCoreDateTime(Calendar calendar) {
    CoreDateTime coreDateTime = null;
    if (calendar != null) {
      coreDateTime = CoreDateTime.fromMilliseconds(calendar.getTimeInMillis());
    }
    return coreDateTime;
  }

  /**
   * Unpacks a bitmask in which each of the six low bits stands for one status. For example 18
   * (binary 10010) sets bits 2 and 16 and gives {NOT_VISIBLE, ERROR}, and 0 gives an empty set.
   */
  public static EnumSet<LayerViewStatus> toLayerViewStatuses(int coreLayerViewStatuses) {
    List<LayerViewStatus> layerViewStatuses = new ArrayList<>();

    // Each test masks a single bit and compares it to that same bit, so the flags are read
    // independently and any combination is allowed; bits from 64 upward match no test and are
    // ignored.
    if ((coreLayerViewStatuses & 1) == 1) {
      layerViewStatuses.add(LayerViewStatus.ACTIVE);
    }
    if ((coreLayerViewStatuses & 2) == 2) {
      layerViewStatuses.add(LayerViewStatus.NOT_VISIBLE);
    }
    if ((coreLayerViewStatuses & 4) == 4) {
      layerViewStatuses.add(LayerViewStatus.OUT_OF_SCALE);
    }
    if ((coreLayerViewStatuses & 8) == 8) {
      layerViewStatuses.add(LayerViewStatus.LOADING);
    }
    if ((coreLayerViewStatuses & 16) == 16) {
      layerViewStatuses.add(LayerViewStatus.ERROR);
    }
    if ((coreLayerViewStatuses & 32) == 32) {
      layerViewStatuses.add(LayerViewStatus.WARNING);
    }

    // EnumSet.copyOf cannot infer the element type from an empty collection
    if (layerViewStatuses.isEmpty()) {
      return EnumSet.noneOf(LayerViewStatus.class);
    }
    // The returned EnumSet iterates in enum declaration order, whatever order the flags were added
    // to the list.
    return EnumSet.copyOf(layerViewStatuses);
  }

  /**
   * The reverse of toCoreDateTime: null gives null, and only the millisecond count is handed on.
   */
  public static Calendar toCalendar(CoreDateTime dateTime) {

    Calendar calendar = null;
    if (dateTime != null) {
      // CoreDateTimeConverter builds the Calendar from the epoch milliseconds, so any choice of
      // time zone is made there, not here.
      calendar = CoreDateTimeConverter.toCalendar(dateTime.getMilliseconds());
    }
    return calendar;
  }

  /**
   * Splits a packed 32-bit ARGB int into four channel values of 0 to 255. For 0x80FF4020 it passes
   * 255 (bits 16-23), 64 (bits 8-15), 32 (bits 0-7) and 128 (bits 24-31) to the CoreRGBColor
   * constructor, in that order.
   */
  public static CoreColor toCoreColor(int argb) {
    // Each shift is masked with 0xFF afterwards because >> copies the sign bit. Without the mask
    // an opaque alpha of 0xFF would come out as -1 instead of 255.
    return new CoreRGBColor((short)((int) (argb >> 16) & 0xFF), (short)((int) (argb >> 8) & 0xFF),
        (short)((int) argb & 0xFF), (short)((int) (argb >> 24) & 0xFF));
  }

  /**
   * Accepts only CoreRGBColor and returns a packed int whose alpha and green bits stay in place
   * while the two outer byte channels trade places.
   */
  public static int toArgb(CoreColor coreColor) {
    // The null check comes before the instanceof test, so a null color is reported against the
    // name "color" and never reaches the unsupported-type message.
    Preconditions.checkNotNull(coreColor, "color");
    // Any other CoreColor subclass is rejected, and its simple class name is put in the exception
    // message.
    if (!(coreColor instanceof CoreRGBColor)) {
      throw new UnsupportedOperationException("Cannot convert " + coreColor.getClass().getSimpleName() + " to argb");
    }
    // The (int) cast keeps the low 32 bits of the value from getRgbValue, which is all that the
    // masks below read.
    int rgb = (int) ((CoreRGBColor) coreColor).getRgbValue();
    // swap the red and blue channels, keep alpha and green
    return (rgb & 0x0000ff) << 16 | (rgb & 0xff00ff00) | (rgb & 0xff0000) >> 16;
  }

  /**
   * Null, or a string that fails GuidUtils.isValid, gives null without reaching UUID.fromString,
   * so unparseable text does not surface as an exception here.
   */
  public static UUID toUuid(CoreGUID coreGUID) {
    if (coreGUID != null) {
      String guidString = coreGUID.toString();
      if (GuidUtils.isValid(guidString)) {
        // The anchored pattern removes at most one leading "{" and one trailing "}", so a braced
        // GUID string becomes the plain hyphenated form that UUID.fromString accepts. Braces
        // elsewhere in the string are left alone.
        return UUID.fromString(guidString.replaceAll("^\\{|\\}$", ""));
      }
    }
    return null;
  }

  /**
   * Unlike toUuid, this has no null guard: a null uuid throws NullPointerException at toString. A
   * non-null UUID is passed as its standard 36-character hyphenated text without braces.
   */
  public static CoreGUID toCoreGuid(UUID uuid) {
    return new CoreGUID(uuid.toString());
  }

  /**
   * Only the four FeatureSet classes tested below can be converted. Null gives null, and each
   * match unwraps its own Core object with getInternal and wraps it with
   * CoreElement.fromFeatureSet.
   */
  public static CoreElement toCoreElement(FeatureSet featureSet) {
    if (featureSet == null) {
      return null;
    }
    // The instanceof tests run in the order written and the first match returns, so an object that
    // passed more than one test would take the earliest branch.
    if (featureSet instanceof FeatureQueryResult) {
      FeatureQueryResult fqr = (FeatureQueryResult) featureSet;
      return CoreElement.fromFeatureSet(fqr.getInternal());
    }
    if (featureSet instanceof FeatureCollectionTable) {
      FeatureCollectionTable fct = (FeatureCollectionTable) featureSet;
      return CoreElement.fromFeatureSet(fct.getInternal());
    }
    if (featureSet instanceof GeoprocessingFeatureSet) {
      GeoprocessingFeatureSet gfs = (GeoprocessingFeatureSet) featureSet;
      return CoreElement.fromFeatureSet(gfs.getInternal());
    }
    if (featureSet instanceof RelatedFeatureQueryResult) {
      RelatedFeatureQueryResult rfqr = (RelatedFeatureQueryResult) featureSet;
      return CoreElement.fromFeatureSet(rfqr.getInternal());
    }
    // Reached by any FeatureSet implementation other than the four tested above.
    throw new UnsupportedOperationException("Conversion from FeatureSet to CoreElement not supported.");
  }

  /**
   * Wraps a Core dictionary only when its keys are strings and its values are either strings or
   * variants. Null gives null, and every other key or value type throws
   * UnsupportedOperationException.
   */
  public static CoreDictionaryWriter<String, ?> toMap(CoreDictionary coreDictionary) {
    if (coreDictionary == null) {
      return null;
    }
    // The key type is checked first, so a dictionary with non-string keys fails on its key type
    // even if its value type would also be rejected.
    if (coreDictionary.getKeyType() == CoreDictionaryValueType.STRING) {
      CoreDictionaryValueType coreDictionaryValueType = coreDictionary.getValueType();
      // The STRING and VARIANT branches build the same writer; the ? in the return type leaves the
      // value type to whoever reads the wrapped dictionary.
      if (coreDictionaryValueType == CoreDictionaryValueType.STRING) {
        return new CoreDictionaryWriter<>(coreDictionary);
      } else if (coreDictionaryValueType == CoreDictionaryValueType.VARIANT) {
        return new CoreDictionaryWriter<>(coreDictionary);
      } else {
        throw new UnsupportedOperationException(
            "Not implemented, in DictionaryImpl, value of type " + coreDictionaryValueType);
      }

    } else {
      throw new UnsupportedOperationException(
          "Not implemented, in DictionaryImpl, key of type " + coreDictionary.getKeyType());
    }
  }

  /**
   * Maps six angular units by identical constant names. A null argument throws
   * NullPointerException at the switch, as Java does for any switch on a null enum.
   */
  public static AngularUnitId toAngularUnitId(com.esri.arcgisruntime.internal.jni.CoreAngularUnitId coreAngularUnitId) {
    switch (coreAngularUnitId) {
      case OTHER:
        return AngularUnitId.OTHER;
      case DEGREES:
        return AngularUnitId.DEGREES;
      case GRADS:
        return AngularUnitId.GRADS;
      case MINUTES:
        return AngularUnitId.MINUTES;
      case RADIANS:
        return AngularUnitId.RADIANS;
      case SECONDS:
        return AngularUnitId.SECONDS;
      // Only a Core constant with no case above can reach this branch, so adding a unit to one
      // enum without adding a case here fails at run time, not at compile time.
      default:
        throw new UnsupportedOperationException("Conversion from CoreAngularUnitId " + coreAngularUnitId + " to AngularUnitId not supported.");
    }
  }

  /**
   * The exact inverse of toAngularUnitId, so converting a unit to Core and back returns the same
   * constant for all six values.
   */
  public static com.esri.arcgisruntime.internal.jni.CoreAngularUnitId toCoreAngularUnitId(AngularUnitId angularUnitId) {
    switch (angularUnitId) {
      case OTHER:
        return com.esri.arcgisruntime.internal.jni.CoreAngularUnitId.OTHER;
      case DEGREES:
        return com.esri.arcgisruntime.internal.jni.CoreAngularUnitId.DEGREES;
      case GRADS:
        return com.esri.arcgisruntime.internal.jni.CoreAngularUnitId.GRADS;
      case MINUTES:
        return com.esri.arcgisruntime.internal.jni.CoreAngularUnitId.MINUTES;
      case RADIANS:
        return com.esri.arcgisruntime.internal.jni.CoreAngularUnitId.RADIANS;
      case SECONDS:
        return com.esri.arcgisruntime.internal.jni.CoreAngularUnitId.SECONDS;
      default:
        throw new UnsupportedOperationException("Conversion from AngularUnitId " + angularUnitId + " to CoreAngularUnitId not supported.");
    }
  }

  /**
   * Translates 22 curves (LINEAR plus ease-in, ease-out and ease-in-out for quad, cubic, quart,
   * quint, sine, expo and circ). The public names add underscores that the Core names drop; for
   * example EASE_IN_OUT_CUBIC becomes EASEINOUTCUBIC.
   */
  public static com.esri.arcgisruntime.internal.jni.CoreAnimationCurve toCoreAnimationCurve(AnimationCurve animationCurve) {
    switch (animationCurve) {
      case LINEAR:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.LINEAR;
      case EASE_IN_QUAD:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINQUAD;
      case EASE_OUT_QUAD:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEOUTQUAD;
      case EASE_IN_OUT_QUAD:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINOUTQUAD;
      case EASE_IN_CUBIC:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINCUBIC;
      case EASE_OUT_CUBIC:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEOUTCUBIC;
      case EASE_IN_OUT_CUBIC:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINOUTCUBIC;
      case EASE_IN_QUART:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINQUART;
      case EASE_OUT_QUART:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEOUTQUART;
      case EASE_IN_OUT_QUART:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINOUTQUART;
      case EASE_IN_QUINT:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINQUINT;
      case EASE_OUT_QUINT:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEOUTQUINT;
      case EASE_IN_OUT_QUINT:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINOUTQUINT;
      case EASE_IN_SINE:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINSINE;
      case EASE_OUT_SINE:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEOUTSINE;
      case EASE_IN_OUT_SINE:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINOUTSINE;
      case EASE_IN_EXPO:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINEXPO;
      case EASE_OUT_EXPO:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEOUTEXPO;
      case EASE_IN_OUT_EXPO:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINOUTEXPO;
      case EASE_IN_CIRC:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINCIRC;
      case EASE_OUT_CIRC:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEOUTCIRC;
      case EASE_IN_OUT_CIRC:
        return com.esri.arcgisruntime.internal.jni.CoreAnimationCurve.EASEINOUTCIRC;
      default:
        throw new UnsupportedOperationException("Conversion from AnimationCurve " + animationCurve + " to CoreAnimationCurve not supported.");
    }
  }

  /**
   * Maps the five smoothing levels from NONE to BEST by name. Note that the Core type is spelled
   * Antialiasing and the public type AntiAliasing.
   */
  public static AntiAliasingMode toAntiAliasingMode(com.esri.arcgisruntime.internal.jni.CoreAntialiasingMode coreAntialiasingMode) {
    switch (coreAntialiasingMode) {
      case NONE:
        return AntiAliasingMode.NONE;
      case FASTEST:
        return AntiAliasingMode.FASTEST;
      case FAST:
        return AntiAliasingMode.FAST;
      case NORMAL:
        return AntiAliasingMode.NORMAL;
      case BEST:
        return AntiAliasingMode.BEST;
      default:
        throw new UnsupportedOperationException("Conversion from CoreAntialiasingMode " + coreAntialiasingMode + " to AntiAliasingMode not supported.");
    }
  }

  /**
   * Multi-word Core names gain an underscore on the public side (GROUPLAYER to GROUP_LAYER,
   * ANNOTATIONLAYER to ANNOTATION_LAYER). UNKNOWN is an ordinary value with its own case and never
   * reaches the default.
   */
  public static ArcGISFeatureLayerInfo.ServiceType toFeatureLayerServiceType(com.esri.arcgisruntime.internal.jni.CoreArcGISFeatureLayerInfoServiceType coreArcGISFeatureLayerInfoServiceType) {
    switch (coreArcGISFeatureLayerInfoServiceType) {
      case LAYER:
        return ArcGISFeatureLayerInfo.ServiceType.LAYER;
      case TABLE:
        return ArcGISFeatureLayerInfo.ServiceType.TABLE;
      case GROUPLAYER:
        return ArcGISFeatureLayerInfo.ServiceType.GROUP_LAYER;
      case ANNOTATIONLAYER:
        return ArcGISFeatureLayerInfo.ServiceType.ANNOTATION_LAYER;
      case UNKNOWN:
        return ArcGISFeatureLayerInfo.ServiceType.UNKNOWN;
      default:
        throw new UnsupportedOperationException("Conversion from CoreArcGISFeatureLayerInfoServiceType " + coreArcGISFeatureLayerInfoServiceType + " to ArcGISFeatureLayerInfo.ServiceType not supported.");
    }
  }

  /**
   * Unrelated to the feature-layer ServiceType above even though both have TABLE, GROUP_LAYER and
   * UNKNOWN: the source is the Core sublayer type, and FEATURELAYER, RASTERLAYER and
   * NETWORKANALYSISLAYER gain underscores on the public side.
   */
  public static ArcGISMapServiceSublayerInfo.ServiceType toSublayerServiceType(com.esri.arcgisruntime.internal.jni.CoreArcGISMapServiceSublayerType coreArcGISMapServiceSublayerType) {
    switch (coreArcGISMapServiceSublayerType) {
      case FEATURELAYER:
        return ArcGISMapServiceSublayerInfo.ServiceType.FEATURE_LAYER;
      case TABLE:
        return ArcGISMapServiceSublayerInfo.ServiceType.TABLE;
      case GROUPLAYER:
        return ArcGISMapServiceSublayerInfo.ServiceType.GROUP_LAYER;
      case RASTERLAYER:
        return ArcGISMapServiceSublayerInfo.ServiceType.RASTER_LAYER;
      case NETWORKANALYSISLAYER:
        return ArcGISMapServiceSublayerInfo.ServiceType.NETWORK_ANALYSIS_LAYER;
      case UNKNOWN:
        return ArcGISMapServiceSublayerInfo.ServiceType.UNKNOWN;
      default:
        throw new UnsupportedOperationException("Conversion from CoreArcGISMapServiceSublayerType " + coreArcGISMapServiceSublayerType + " to ArcGISMapServiceSublayerInfo.ServiceType not supported.");
    }
  }

  /**
   * Maps the four Arcade return types, with identical names on both sides.
   */
  public static ArcadeExpressionReturnType toArcadeExpressionReturnType(com.esri.arcgisruntime.internal.jni.CoreArcadeExpressionReturnType coreArcadeExpressionReturnType) {
    switch (coreArcadeExpressionReturnType) {
      case AUTOMATIC:
        return ArcadeExpressionReturnType.AUTOMATIC;
      case NUMBER:
        return ArcadeExpressionReturnType.NUMBER;
      case STRING:
        return ArcadeExpressionReturnType.STRING;
      case DICTIONARY:
        return ArcadeExpressionReturnType.DICTIONARY;
      default:
        throw new UnsupportedOperationException("Conversion from CoreArcadeExpressionReturnType " + coreArcadeExpressionReturnType + " to ArcadeExpressionReturnType not supported.");
    }
  }

  /**
   * The inverse of toArcadeExpressionReturnType, so the two methods round-trip all four values.
   */
  public static com.esri.arcgisruntime.internal.jni.CoreArcadeExpressionReturnType toCoreArcadeExpressionReturnType(ArcadeExpressionReturnType arcadeExpressionReturnType) {
    switch (arcadeExpressionReturnType) {
      case AUTOMATIC:
        return com.esri.arcgisruntime.internal.jni.CoreArcadeExpressionReturnType.AUTOMATIC;
      case NUMBER:
        return com.esri.arcgisruntime.internal.jni.CoreArcadeExpressionReturnType.NUMBER;
      case STRING:
        return com.esri.arcgisruntime.internal.jni.CoreArcadeExpressionReturnType.STRING;
      case DICTIONARY:
        return com.esri.arcgisruntime.internal.jni.CoreArcadeExpressionReturnType.DICTIONARY;
      default:
        throw new UnsupportedOperationException("Conversion from ArcadeExpressionReturnType " + arcadeExpressionReturnType + " to CoreArcadeExpressionReturnType not supported.");
    }
  }

  /**
   * Eleven area units; every multi-word Core name gains underscores on the public side, e.g.
   * SQUAREKILOMETERS becomes SQUARE_KILOMETERS, while OTHER, ACRES and HECTARES keep their names.
   */
  public static AreaUnitId toAreaUnitId(com.esri.arcgisruntime.internal.jni.CoreAreaUnitId coreAreaUnitId) {
    switch (coreAreaUnitId) {
      case OTHER:
        return AreaUnitId.OTHER;
      case ACRES:
        return AreaUnitId.ACRES;
      case HECTARES:
        return AreaUnitId.HECTARES;
      case SQUARECENTIMETERS:
        return AreaUnitId.SQUARE_CENTIMETERS;
      case SQUAREDECIMETERS:
        return AreaUnitId.SQUARE_DECIMETERS;
      case SQUAREFEET:
        return AreaUnitId.SQUARE_FEET;
      case SQUAREKILOMETERS:
        return AreaUnitId.SQUARE_KILOMETERS;
      case SQUAREMETERS:
        return AreaUnitId.SQUARE_METERS;
      case SQUAREMILLIMETERS:
        return AreaUnitId.SQUARE_MILLIMETERS;
      case SQUAREMILES:
        return AreaUnitId.SQUARE_MILES;
      case SQUAREYARDS:
        return AreaUnitId.SQUARE_YARDS;
      default:
        throw new UnsupportedOperationException("Conversion from CoreAreaUnitId " + coreAreaUnitId + " to AreaUnitId not supported.");
    }
  }

  /**
   * The inverse of toAreaUnitId, covering the same eleven units, so a unit converted both ways
   * returns unchanged.
   */
  public static com.esri.arcgisruntime.internal.jni.CoreAreaUnitId toCoreAreaUnitId(AreaUnitId areaUnitId) {
    switch (areaUnitId) {
      case OTHER:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.OTHER;
      case ACRES:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.ACRES;
      case HECTARES:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.HECTARES;
      case SQUARE_CENTIMETERS:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.SQUARECENTIMETERS;
      case SQUARE_DECIMETERS:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.SQUAREDECIMETERS;
      case SQUARE_FEET:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.SQUAREFEET;
      case SQUARE_KILOMETERS:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.SQUAREKILOMETERS;
      case SQUARE_METERS:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.SQUAREMETERS;
      case SQUARE_MILLIMETERS:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.SQUAREMILLIMETERS;
      case SQUARE_MILES:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.SQUAREMILES;
      case SQUARE_YARDS:
        return com.esri.arcgisruntime.internal.jni.CoreAreaUnitId.SQUAREYARDS;
      default:
        throw new UnsupportedOperationException("Conversion from AreaUnitId " + areaUnitId + " to CoreAreaUnitId not supported.");
    }
  }

  /**
   * Three effects; only HORIZONONLY is renamed, becoming HORIZON_ONLY.
   */
  public static AtmosphereEffect toAtmosphereEffect(com.esri.arcgisruntime.internal.jni.CoreAtmosphereEffect coreAtmosphereEffect) {
    switch (coreAtmosphereEffect) {
      case NONE:
        return AtmosphereEffect.NONE;
      case HORIZONONLY:
        return AtmosphereEffect.HORIZON_ONLY;
      case REALISTIC:
        return AtmosphereEffect.REALISTIC;
      default:
        throw new UnsupportedOperationException("Conversion from CoreAtmosphereEffect " + coreAtmosphereEffect + " to AtmosphereEffect not supported.");
    }
  }

  /**
   * The inverse of toAtmosphereEffect, mapping HORIZON_ONLY back to HORIZONONLY.
   */
  public static com.esri.arcgisruntime.internal.jni.CoreAtmosphereEffect toCoreAtmosphereEffect(AtmosphereEffect atmosphereEffect) {
    switch (atmosphereEffect) {
      case NONE:
        return com.esri.arcgisruntime.internal.jni.CoreAtmosphereEffect.NONE;
      case HORIZON_ONLY:
        return com.esri.arcgisruntime.internal.jni.CoreAtmosphereEffect.HORIZONONLY;
      case REALISTIC:
        return com.esri.arcgisruntime.internal.jni.CoreAtmosphereEffect.REALISTIC;
      default:
        throw new UnsupportedOperationException("Conversion from AtmosphereEffect " + atmosphereEffect + " to CoreAtmosphereEffect not supported.");
    }
  }

  /**
   * The public enum is nested in GenerateGeodatabaseParameters. The three directions NONE, UPLOAD
   * and BIDIRECTIONAL keep the same names on both sides.
   */
  public static GenerateGeodatabaseParameters.AttachmentSyncDirection toAttachmentSyncDirection(com.esri.arcgisruntime.internal.jni.CoreAttachmentSyncDirection coreAttachmentSyncDirection) {
    switch (coreAttachmentSyncDirection) {
      case NONE:
        return GenerateGeodatabaseParameters.AttachmentSyncDirection.NONE;
      case UPLOAD:
        return GenerateGeodatabaseParameters.AttachmentSyncDirection.UPLOAD;
      case BIDIRECTIONAL:
        return GenerateGeodatabaseParameters.AttachmentSyncDirection.BIDIRECTIONAL;
      default:
        throw new UnsupportedOperationException("Conversion from CoreAttachmentSyncDirection " + coreAttachmentSyncDirection + " to GenerateGeodatabaseParameters.AttachmentSyncDirection not supported.");
    }
  }

  /**
   * The inverse of toAttachmentSyncDirection; the default message names the nested public type in
   * full.
   */
  public static com.esri.arcgisruntime.internal.jni.CoreAttachmentSyncDirection toCoreAttachmentSyncDirection(GenerateGeodatabaseParameters.AttachmentSyncDirection attachmentSyncDirection) {
    switch (attachmentSyncDirection) {
      case NONE:
        return com.esri.arcgisruntime.internal.jni.CoreAttachmentSyncDirection.NONE;
      case UPLOAD:
        return com.esri.arcgisruntime.internal.jni.CoreAttachmentSyncDirection.UPLOAD;
      case BIDIRECTIONAL:
        return com.esri.arcgisruntime.internal.jni.CoreAttachmentSyncDirection.BIDIRECTIONAL;
      default:
        throw new UnsupportedOperationException("Conversion from GenerateGeodatabaseParameters.AttachmentSyncDirection " + attachmentSyncDirection + " to CoreAttachmentSyncDirection not supported.");
    }
  }

  // This class contains conversion functions to convert Java Core wrapper types into native, Java Runtime wrapper types
  // and vice versa.

  public static WrapAroundMode toWrapAroundMode(CoreWrapAroundMode type) {
    // Note the spelling difference: the Core constant is ENABLEDWHENSUPPORTED, with a D after
    // ENABLE, while the public one is ENABLE_WHEN_SUPPORTED. A plain name-based mapping would
    // therefore not match them.
    switch (type) {
      case ENABLEDWHENSUPPORTED:
        return WrapAroundMode.ENABLE_WHEN_SUPPORTED;
      case DISABLED:
        return WrapAroundMode.DISABLED;
      default:
        throw new UnsupportedOperationException("Conversion from CoreWrapAroundMode " + type + " to WrapAroundMode not supported.");
    }
  }

  /**
   * The inverse of toWrapAroundMode, covering both modes.
   */
  public static CoreWrapAroundMode toCoreWrapAroundMode(WrapAroundMode type) {
    switch (type) {
      case ENABLE_WHEN_SUPPORTED:
        return CoreWrapAroundMode.ENABLEDWHENSUPPORTED;
      case DISABLED:
        return CoreWrapAroundMode.DISABLED;
      default:
        throw new UnsupportedOperationException("Conversion from WrapAroundMode " + type + " to CoreWrapAroundMode not supported.");
    }
  }

  /**
   * Chooses the public wrapper from the object's getObjectType tag rather than from its Java
   * class, then casts to the Core subclass that the tag names. The cast relies on the tag and the
   * runtime class agreeing; if they disagreed it would throw ClassCastException. Null gives null,
   * and a tag with no case throws.
   */
  public static ArcGISSublayer toArcGISSublayer(CoreArcGISSublayer type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case ARCGISMAPIMAGESUBLAYER:
          return ArcGISMapImageSublayer.createFromInternal((CoreArcGISMapImageSublayer) type);
        case ARCGISTILEDSUBLAYER:
          return ArcGISTiledSublayer.createFromInternal((CoreArcGISTiledSublayer) type);
        case SUBTYPESUBLAYER:
          return SubtypeSublayer.createFromInternal((CoreSubtypeSublayer) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreArcGISSublayer " + type + " to ArcGISSublayer is not supported.");
      }
    }
    return null;
  }

  /**
   * There is one concrete camera type, so there is no tag dispatch and no null check here; the
   * Core object goes straight to Camera.createFromInternal.
   */
  public static Camera toCamera(CoreCamera type) {
    return Camera.createFromInternal(type);
  }

  /**
   * Dispatches on the tag across four controller kinds, globe, orbit around a geoelement, orbit
   * around a location and transformation matrix, and casts to the matching Core class for each.
   */
  public static CameraController toCameraController(CoreCameraController type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case GLOBECAMERACONTROLLER:
          return GlobeCameraController.createFromInternal((CoreGlobeCameraController) type);
        case ORBITGEOELEMENTCAMERACONTROLLER:
          return OrbitGeoElementCameraController.createFromInternal((CoreOrbitGeoElementCameraController) type);
        case ORBITLOCATIONCAMERACONTROLLER:
          return OrbitLocationCameraController.createFromInternal((CoreOrbitLocationCameraController) type);
        case TRANSFORMATIONMATRIXCAMERACONTROLLER:
          return TransformationMatrixCameraController.createFromInternal((CoreTransformationMatrixCameraController) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreCameraController " + type + " to CameraController is not supported.");
      }
    }
    return null;
  }

  /**
   * Only geographic and horizontal-vertical transformations are handled; any other tag throws
   * UnsupportedOperationException.
   */
  public static DatumTransformation toDatumTransformation(CoreDatumTransformation type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case GEOGRAPHICTRANSFORMATION:
          return GeographicTransformation.createFromInternal((CoreGeographicTransformation) type);
        case HORIZONTALVERTICALTRANSFORMATION:
          return HorizontalVerticalTransformation.createFromInternal((CoreHorizontalVerticalTransformation) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreDatumTransformation " + type + " to DatumTransformation is not supported.");
      }
    }
    return null;
  }

  /**
   * Coded-value, inherited and range domains each get their own wrapper; null gives null.
   */
  public static Domain toDomain(CoreDomain type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case CODEDVALUEDOMAIN:
          return CodedValueDomain.createFromInternal((CoreCodedValueDomain) type);
        case INHERITEDDOMAIN:
          return InheritedDomain.createFromInternal((CoreInheritedDomain) type);
        case RANGEDOMAIN:
          return RangeDomain.createFromInternal((CoreRangeDomain) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreDomain " + type + " to Domain is not supported.");
      }
    }
    return null;
  }

  /**
   * A FEATUREEDITRESULT tag produces the FeatureEditResult subclass. A plain EDITRESULT tag passes
   * the object uncast to the base EditResult factory, so the caller still receives the more
   * specific type whenever the tag allows it.
   */
  public static EditResult toEditResult(CoreEditResult type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case FEATUREEDITRESULT:
          return FeatureEditResult.createFromInternal((CoreFeatureEditResult) type);
        case EDITRESULT:
          return EditResult.createFromInternal(type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreEditResult " + type + " to EditResult is not supported.");
      }
    }
    return null;
  }

  /**
   * Tiled and raster elevation sources are the only kinds converted; other tags throw.
   */
  public static ElevationSource toElevationSource(CoreElevationSource type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case ARCGISTILEDELEVATIONSOURCE:
          return ArcGISTiledElevationSource.createFromInternal((CoreArcGISTiledElevationSource) type);
        case RASTERELEVATIONSOURCE:
          return RasterElevationSource.createFromInternal((CoreRasterElevationSource) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreElevationSource " + type + " to ElevationSource is not supported.");
      }
    }
    return null;
  }

  /**
   * The parameter is already typed as an envelope, so no tag is read and no null check is done
   * here. toGeometry's ENVELOPE branch reaches the same factory.
   */
  public static Envelope toEnvelope(CoreEnvelope type) {
    return Envelope.createFromInternal(type);
  }

  /**
   * As in toEditResult, the ARCGISFEATURE tag gives the ArcGISFeature subclass, while a plain
   * FEATURE is passed uncast to the base factory.
   */
  public static Feature toFeature(CoreFeature type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case ARCGISFEATURE:
          return ArcGISFeature.createFromInternal((CoreArcGISFeature) type);
        case FEATURE:
          return Feature.createFromInternal(type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreFeature " + type + " to Feature is not supported.");
      }
    }
    return null;
  }

  /**
   * Single concrete type, so the Core object is handed directly to the factory with no tag check
   * and no null guard here.
   */
  public static FeatureSubtype toFeatureSubtype(CoreFeatureSubtype type) {
    return FeatureSubtype.createFromInternal(type);
  }

  /**
   * Seven concrete table kinds are converted by tag; null gives null.
   */
  public static FeatureTable toFeatureTable(CoreFeatureTable type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case FEATURETABLE:
          // A table whose tag is the base FEATURETABLE kind is rejected with its own message, one
          // that leaves out the object's text, instead of falling through to the default.
          throw new UnsupportedOperationException("Conversion from CoreFeatureTable to FeatureTable is not supported.");
        case SERVICEFEATURETABLE:
          return ServiceFeatureTable.createFromInternal((CoreServiceFeatureTable) type);
        case GEODATABASEFEATURETABLE:
          return GeodatabaseFeatureTable.createFromInternal((CoreGeodatabaseFeatureTable) type);
        case FEATURECOLLECTIONTABLE:
          return FeatureCollectionTable.createFromInternal((CoreFeatureCollectionTable) type);
        case SHAPEFILEFEATURETABLE:
          return ShapefileFeatureTable.createFromInternal((CoreShapefileFeatureTable) type);
        case GEOPACKAGEFEATURETABLE:
          return GeoPackageFeatureTable.createFromInternal((CoreGeoPackageFeatureTable) type);
        case WFSFEATURETABLE:
          return WfsFeatureTable.createFromInternal((CoreWFSFeatureTable) type);
        case OGCFEATURECOLLECTIONTABLE:
          return OgcFeatureCollectionTable.createFromInternal((CoreOGCFeatureCollectionTable) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreFeatureTable " + type + " to FeatureTable is not supported.");
      }
    }
    return null;
  }

  /**
   * MAP builds an ArcGISMap and SCENE builds an ArcGISScene, both returned as the common GeoModel
   * type.
   */
  public static GeoModel toGeoModel(CoreGeoModel type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case MAP:
          return ArcGISMap.createFromInternal((CoreMap) type);
        case SCENE:
          return ArcGISScene.createFromInternal((CoreScene) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeoModel " + type + " to GeoModel is not supported.");
      }
    }
    return null;
  }

  /**
   * Only the dash effect is recognised; any other geometric effect tag throws
   * UnsupportedOperationException.
   */
  public static GeometricEffect toGeometricEffect(CoreGeometricEffect type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case DASHGEOMETRICEFFECT:
          return DashGeometricEffect.createFromInternal((CoreDashGeometricEffect) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeometricEffect " + type + " to GeometricEffect is not supported.");
      }
    }
    return null;
  }

  /**
   * Five geometry kinds, point, envelope, polyline, polygon and multipoint, are each cast to their
   * Core class and wrapped; any other tag throws.
   */
  public static Geometry toGeometry(CoreGeometry type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case POINT:
          return Point.createFromInternal((CorePoint) type);
        case ENVELOPE:
          return Envelope.createFromInternal((CoreEnvelope) type);
        case POLYLINE:
          return Polyline.createFromInternal((CorePolyline) type);
        case POLYGON:
          return Polygon.createFromInternal((CorePolygon) type);
        case MULTIPOINT:
          return Multipoint.createFromInternal((CoreMultipoint) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeometry " + type + " to Geometry is not supported.");
      }
    }
    return null;
  }

  /**
   * Mirrors toGeometry one for one: each of the five geometry kinds has a builder tag that maps to
   * the matching public builder.
   */
  public static GeometryBuilder toGeometryBuilder(CoreGeometryBuilder type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case POINTBUILDER:
          return PointBuilder.createFromInternal((CorePointBuilder) type);
        case ENVELOPEBUILDER:
          return EnvelopeBuilder.createFromInternal((CoreEnvelopeBuilder) type);
        case POLYLINEBUILDER:
          return PolylineBuilder.createFromInternal((CorePolylineBuilder) type);
        case POLYGONBUILDER:
          return PolygonBuilder.createFromInternal((CorePolygonBuilder) type);
        case MULTIPOINTBUILDER:
          return MultipointBuilder.createFromInternal((CoreMultipointBuilder) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeometryBuilder " + type + " to GeometryBuilder is not supported.");
      }
    }
    return null;
  }

  /**
   * Eleven parameter kinds are dispatched by tag. GEOPROCESSINGUNKNOWNPARAMETER is an explicit
   * case with its own wrapper, so only tags missing from this list reach the default and throw.
   */
  public static GeoprocessingParameter toGeoprocessingParameter(CoreGeoprocessingParameter type) {
    if (type != null) {
      switch (type.getObjectType()) {
        case GEOPROCESSINGBOOLEAN:
          return GeoprocessingBoolean.createFromInternal((CoreGeoprocessingBoolean) type);
        case GEOPROCESSINGDATAFILE:
          return GeoprocessingDataFile.createFromInternal((CoreGeoprocessingDataFile) type);
        case GEOPROCESSINGDATE:
          return GeoprocessingDate.createFromInternal((CoreGeoprocessingDate) type);
        case GEOPROCESSINGDOUBLE:
          return GeoprocessingDouble.createFromInternal((CoreGeoprocessingDouble) type);
        case GEOPROCESSINGFEATURES:
          return GeoprocessingFeatures.createFromInternal((CoreGeoprocessingFeatures) type);
        case GEOPROCESSINGLINEARUNIT:
          return GeoprocessingLinearUnit.createFromInternal((CoreGeoprocessingLinearUnit) type);
        case GEOPROCESSINGLONG:
          return GeoprocessingLong.createFromInternal((CoreGeoprocessingLong) type);
        case GEOPROCESSINGMULTIVALUE:
          return GeoprocessingMultiValue.createFromInternal((CoreGeoprocessingMultiValue) type);
        case GEOPROCESSINGRASTER:
          return GeoprocessingRaster.createFromInternal((CoreGeoprocessingRaster) type);
        case GEOPROCESSINGSTRING:
          return GeoprocessingString.createFromInternal((CoreGeoprocessingString) type);
        case GEOPROCESSINGUNKNOWNPARAMETER:
          return GeoprocessingUnknownParameter.createFromInternal((CoreGeoprocessingUnknownParameter) type);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeoprocessingParameter " + type + " to GeoprocessingParameter is not supported.");
      }
    }
    return null;
  }

}

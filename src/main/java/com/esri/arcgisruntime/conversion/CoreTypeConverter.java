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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

/**
 * Static conversions between public API types and their core JNI counterparts. The enum converters
 * are one-to-one by constant. A switch on a null enum throws NullPointerException, and a default
 * branch is reached only when an enum gains a constant not listed here.
 */
public final class CoreTypeConverter {

  /**
   * A null calendar maps to a null core date. Otherwise only the instant in epoch milliseconds
   * crosses over, so the calendar's time zone is not carried.
   */
  public static CoreDateTime toCoreDateTime(Calendar calendar) {
    CoreDateTime coreDateTime = null;
    if (calendar != null) {
      coreDateTime = CoreDateTime.fromMilliseconds(calendar.getTimeInMillis());
    }
    return coreDateTime;
  }

  /**
   * Decodes a bit mask where each of the low six bits maps to one status. For example, 9 (1 + 8)
   * gives ACTIVE and LOADING. Bits above 32 are ignored, and 0 gives an empty set.
   */
  public static EnumSet<LayerViewStatus> toLayerViewStatuses(int coreLayerViewStatuses) {
    List<LayerViewStatus> layerViewStatuses = new ArrayList<>();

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
    return EnumSet.copyOf(layerViewStatuses);
  }

  /**
   * Mirrors toCoreDateTime: null maps to null, and the calendar is rebuilt from epoch milliseconds
   * alone.
   */
  public static Calendar toCalendar(CoreDateTime dateTime) {

    Calendar calendar = null;
    if (dateTime != null) {
      calendar = CoreDateTimeConverter.toCalendar(dateTime.getMilliseconds());
    }
    return calendar;
  }

  public static CoreColor toCoreColor(int argb) {
    // Splits a packed ARGB int into channels passed as red, green, blue, alpha. The >> shift keeps
    // the sign, so an alpha of 0x80 or more fills the upper bits with ones, and & 0xFF discards
    // them. For example, 0x80FF4020 gives red 255, green 64, blue 32, alpha 128.
    return new CoreRGBColor((short)((int) (argb >> 16) & 0xFF), (short)((int) (argb >> 8) & 0xFF),
        (short)((int) argb & 0xFF), (short)((int) (argb >> 24) & 0xFF));
  }

  public static int toArgb(CoreColor coreColor) {
    // A null color fails here with the name "color" instead of failing later on a cast.
    Preconditions.checkNotNull(coreColor, "color");
    // Only plain RGB core colors carry a packed value that can be read back. Other CoreColor
    // subclasses are rejected by name.
    if (!(coreColor instanceof CoreRGBColor)) {
      throw new UnsupportedOperationException("Cannot convert " + coreColor.getClass().getSimpleName() + " to argb");
    }
    // The core value keeps red in the low byte and blue in bits 16-23, so red and blue trade
    // places while alpha and green stay put. For example, core 0x80112233 becomes ARGB 0x80332211.
    // Each masked term is parenthesised because shifts bind tighter than & in Java.
    int rgb = (int) ((CoreRGBColor) coreColor).getRgbValue();
    // swap the red and blue channels, keep alpha and green
    return (rgb & 0x0000ff) << 16 | (rgb & 0xff00ff00) | (rgb & 0xff0000) >> 16;
  }

  public static UUID toUuid(CoreGUID coreGUID) {
    if (coreGUID != null) {
      String guidString = coreGUID.toString();
      // UUID.fromString throws on malformed input, so the string is checked first and an invalid
      // GUID yields null instead of an exception.
      if (GuidUtils.isValid(guidString)) {
        // The GUID string may arrive wrapped in braces, which UUID.fromString rejects. The pattern
        // strips only a leading "{" and a trailing "}", leaving inner text untouched.
        return UUID.fromString(guidString.replaceAll("^\\{|\\}$", ""));
      }
    }
    return null;
  }

  /**
   * A null UUID throws NullPointerException from toString. Unlike toUuid, there is no null
   * passthrough here.
   */
  public static CoreGUID toCoreGuid(UUID uuid) {
    return new CoreGUID(uuid.toString());
  }

  /**
   * A null feature set maps to null. Only the four implementations checked below have an internal
   * feature set to pass to the core. Any other FeatureSet type throws, so a new implementation
   * needs its own branch here.
   */
  public static CoreElement toCoreElement(FeatureSet featureSet) {
    if (featureSet == null) {
      return null;
    }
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
    throw new UnsupportedOperationException("Conversion from FeatureSet to CoreElement not supported.");
  }

  /**
   * Only dictionaries with String keys are supported. String and variant values are wrapped the
   * same way. Any other key or value type throws rather than returning a writer with the wrong
   * element type.
   */
  public static CoreDictionaryWriter<String, ?> toMap(CoreDictionary coreDictionary) {
    if (coreDictionary == null) {
      return null;
    }
    if (coreDictionary.getKeyType() == CoreDictionaryValueType.STRING) {
      CoreDictionaryValueType coreDictionaryValueType = coreDictionary.getValueType();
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
   * Each core angular unit maps to the public constant of the same meaning. Keep this in step with
   * toCoreAngularUnitId so that a round trip returns the starting value.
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
      default:
        throw new UnsupportedOperationException("Conversion from CoreAngularUnitId " + coreAngularUnitId + " to AngularUnitId not supported.");
    }
  }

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
   * Converts in one direction only, from public curve to core curve. Public names carry
   * underscores that the core names drop, for example EASE_IN_OUT_QUAD to EASEINOUTQUAD.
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
   * Converts in one direction only, from core mode to public mode. A core mode added without a
   * case here throws.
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
   * Core GROUPLAYER and ANNOTATIONLAYER map to the underscored public names. UNKNOWN is passed
   * through as a value rather than treated as an error.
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
   * UNKNOWN is a valid mapping here. Only a core sublayer type that has no case throws.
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
   * Keep in step with toCoreArcadeExpressionReturnType, since both directions list the same four
   * constants.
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
   * Core names drop the underscores, for example SQUAREMETERS to SQUARE_METERS. Keep in step with
   * toCoreAreaUnitId.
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
   * Core HORIZONONLY maps to HORIZON_ONLY. Keep in step with toCoreAtmosphereEffect.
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
   * Keep in step with toCoreAttachmentSyncDirection so that both directions cover the same three
   * constants.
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

}

package com.esri.arcgisruntime.conversion;
import com.esri.arcgisruntime.concurrent.Job;
import com.esri.arcgisruntime.geometry.GeometryOffsetType;
import com.esri.arcgisruntime.geometry.GeometryType;
import com.esri.arcgisruntime.geotriggers.FenceGeotriggerNotificationInfo;
import com.esri.arcgisruntime.geotriggers.Geotrigger;
import com.esri.arcgisruntime.geotriggers.GeotriggerFeed;
import com.esri.arcgisruntime.geotriggers.GeotriggerMonitorStatus;
import com.esri.arcgisruntime.geotriggers.GeotriggerNotificationInfo;
import com.esri.arcgisruntime.geotriggers.LocationGeotriggerFeed;
import com.esri.arcgisruntime.internal.jni.CoreFenceGeotriggerNotificationInfo;
import com.esri.arcgisruntime.internal.jni.CoreGeotrigger;
import com.esri.arcgisruntime.internal.jni.CoreGeotriggerFeed;
import com.esri.arcgisruntime.internal.jni.CoreGeotriggerNotificationInfo;
import com.esri.arcgisruntime.internal.jni.CoreLocationGeotriggerFeed;
import com.esri.arcgisruntime.internal.jni.CoreKMLAltitudeMode;
import com.esri.arcgisruntime.internal.jni.CoreKMLColorMode;
import com.esri.arcgisruntime.internal.jni.CoreGraphicsRenderingMode;
import com.esri.arcgisruntime.internal.jni.CoreGridLabelPosition;
import com.esri.arcgisruntime.internal.jni.CoreGroupVisibilityMode;
import com.esri.arcgisruntime.internal.jni.CoreHorizontalAlignment;
import com.esri.arcgisruntime.internal.jni.CoreGeometryOffsetType;
import com.esri.arcgisruntime.internal.jni.CoreGeometryType;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingExecutionType;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingLinearUnits;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingParameterDirection;
import com.esri.arcgisruntime.internal.jni.CoreGeoprocessingParameterType;
import com.esri.arcgisruntime.internal.jni.CoreJobMessageSeverity;
import com.esri.arcgisruntime.internal.jni.CoreJobMessageSource;
import com.esri.arcgisruntime.internal.jni.CoreGeotriggerMonitorStatus;
import com.esri.arcgisruntime.internal.jni.CoreJobStatus;
import com.esri.arcgisruntime.internal.jni.CoreJoinType;
import com.esri.arcgisruntime.layers.GroupVisibilityMode;
import com.esri.arcgisruntime.layers.TableJoinSublayerSource;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.Grid;
import com.esri.arcgisruntime.ogc.kml.KmlAltitudeMode;
import com.esri.arcgisruntime.ogc.kml.KmlColorMode;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingLinearUnit;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameter;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameterInfo;
import com.esri.arcgisruntime.tasks.geoprocessing.GeoprocessingParameters;

/**
 * Utility class to help with conversion between classes in the public API and core API.
 */
public final class CoreTypeConverter {

  /**
   * Converts from GeometryOffsetType to JPI CoreGeometryOffsetType.
   *
   * @param type GeometryOffsetType to convert from.
   * @return converted CoreGeometryOffsetType.
   * @throws UnsupportedOperationException if unsupported GeometryOffsetType is converted.
   */
  public static CoreGeometryOffsetType toCoreGeometryOffsetType(GeometryOffsetType type) {
    // Switching on a null enum throws NullPointerException before any case is tested. So null
    // input to this and every other enum converter in the class surfaces as NullPointerException,
    // not UnsupportedOperationException.
    switch (type) {
      case MITERED:
        return CoreGeometryOffsetType.MITERED;
      case BEVELLED:
        return CoreGeometryOffsetType.BEVELLED;
      case ROUNDED:
        return CoreGeometryOffsetType.ROUNDED;
      case SQUARED:
        return CoreGeometryOffsetType.SQUARED;
      // Reachable only if GeometryOffsetType has a constant not listed above. The exception makes
      // a missing mapping fail at the call instead of returning null into the core.
      default:
        throw new UnsupportedOperationException(
                "Conversion from GeometryOffsetType " + type + " to CoreGeometryOffsetType not supported.");
    }
  }

  /**
   * Converts from JPI CoreGeometryType to GeometryType.
   *
   * @param coreType CoreGeometryType to convert from.
   * @return converted GeometryType.
   * @throws UnsupportedOperationException if unsupported CoreGeometryType is converted.
   */
  public static GeometryType fromCoreGeometryType(CoreGeometryType coreType) {
    // These cases must stay in step with toCoreGeometryType so that a value converted there and
    // back yields the same constant, e.g. POLYLINE to POLYLINE. UNKNOWN is mapped like any other
    // value, not used as a fallback.
    switch (coreType) {
      case POINT:
        return GeometryType.POINT;
      case ENVELOPE:
        return GeometryType.ENVELOPE;
      case POLYLINE:
        return GeometryType.POLYLINE;
      case POLYGON:
        return GeometryType.POLYGON;
      case MULTIPOINT:
        return GeometryType.MULTIPOINT;
      case UNKNOWN:
        return GeometryType.UNKNOWN;
      // An unlisted core constant throws here rather than being collapsed into
      // GeometryType.UNKNOWN.
      default:
        throw new UnsupportedOperationException(
                "Conversion from CoreGeometryType " + coreType + " to GeometryType not supported.");
    }
  }

  /**
   * Converts from GeometryType to JPI CoreGeometryType.
   *
   * @param type GeometryType to convert from.
   * @return converted CoreGeometryType.
   * @throws UnsupportedOperationException if unsupported GeometryType is converted.
   */
  public static CoreGeometryType toCoreGeometryType(GeometryType type) {
    // Mirror of fromCoreGeometryType; a constant added on one side needs a case in both methods.
    switch (type) {
      case POINT:
        return CoreGeometryType.POINT;
      case ENVELOPE:
        return CoreGeometryType.ENVELOPE;
      case POLYLINE:
        return CoreGeometryType.POLYLINE;
      case POLYGON:
        return CoreGeometryType.POLYGON;
      case MULTIPOINT:
        return CoreGeometryType.MULTIPOINT;
      case UNKNOWN:
        return CoreGeometryType.UNKNOWN;
      default:
        throw new UnsupportedOperationException(
                "Conversion from GeometryType " + type + " to CoreGeometryType not supported.");
    }
  }

  /**
   * Converts from CoreGeotrigger to Geotrigger.
   *
   * @param geotrigger the CoreGeotrigger to convert.
   * @return converted Geotrigger.
   */
  public static Geotrigger fromCoreGeotrigger(CoreGeotrigger geotrigger) {
    // Hands the core object straight to the wrapper factory, with no null check or object-type
    // dispatch of the kind done for feeds and notification info.
    return Geotrigger.createFromInternal(geotrigger);
  }

  /**
   * Converts from CoreGeotriggerFeed to GeotriggerFeed.
   *
   * @param feed CoreGeotriggerFeed to convert from.
   * @return converted GeotriggerFeed, or null if the input is null.
   * @throws UnsupportedOperationException if unsupported CoreGeotriggerFeed is converted.
   */
  public static GeotriggerFeed fromCoreGeotriggerFeed(CoreGeotriggerFeed feed) {
    // This is the only converter here that accepts null; it returns null instead of throwing, so
    // callers can pass an absent feed straight through.
    if (feed != null) {
      // As with notification info, the wrapper is chosen from the core object-type tag. Here,
      // though, any tag other than LOCATIONGEOTRIGGERFEED throws rather than falling back to a
      // base wrapper.
      switch (feed.getObjectType()) {
        case LOCATIONGEOTRIGGERFEED:
          // The cast relies on the LOCATIONGEOTRIGGERFEED tag matching the runtime class of the
          // feed.
          return LocationGeotriggerFeed.createFromInternal((CoreLocationGeotriggerFeed) feed);
        default:
          throw new UnsupportedOperationException("Conversion from CoreGeotriggerFeed " + feed +
                  " to GeotriggerFeed is not supported.");
      }
    }
    // Reached only for null input, since a non-null feed always returns or throws inside the
    // switch.
    return null;
  }

  /**
   * Converts from CoreGeotriggerMonitorStatus to GeotriggerMonitorStatus.
   *
   * @param coreStatus CoreGeotriggerMonitorStatus to convert from.
   * @return converted GeotriggerMonitorStatus.
   * @throws UnsupportedOperationException if unsupported CoreGeotriggerMonitorStatus is converted.
   */
  public static GeotriggerMonitorStatus fromCoreGeotriggerMonitorStatus(CoreGeotriggerMonitorStatus coreStatus) {
    // Four statuses are mapped; any other core status throws, so a new core status has to be
    // listed here before it can be converted.
    switch (coreStatus) {
      case STOPPED:
        return GeotriggerMonitorStatus.STOPPED;
      case STARTING:
        return GeotriggerMonitorStatus.STARTING;
      case STARTED:
        return GeotriggerMonitorStatus.STARTED;
      // Only the spelling differs: the core constant FAILEDTOSTART becomes FAILED_TO_START.
      case FAILEDTOSTART:
        return GeotriggerMonitorStatus.FAILED_TO_START;
      default:
        throw new UnsupportedOperationException("Conversion from CoreGeotriggerMonitorStatus " + coreStatus +
                " to GeotriggerMonitoringStatus not supported.");
    }
  }

  /**
   * Converts from CoreGeotriggerNotificationInfo to GeotriggerNotificationInfo.
   *
   * @param info CoreGeotriggerNotificationInfo to convert from.
   * @return converted GeotriggerNotificationInfo.
   */
  public static GeotriggerNotificationInfo fromCoreGeotriggerNotificationInfo(CoreGeotriggerNotificationInfo info) {
    // Dispatches on the object-type tag the core reports rather than on instanceof, so the wrapper
    // class follows the core's own classification. A null info fails here with a
    // NullPointerException before any conversion.
    switch (info.getObjectType()) {
      case FENCEGEOTRIGGERNOTIFICATIONINFO:
        // The cast assumes the FENCEGEOTRIGGERNOTIFICATIONINFO tag always belongs to a
        // CoreFenceGeotriggerNotificationInfo instance. If tag and runtime class ever disagreed,
        // this would throw ClassCastException.
        return FenceGeotriggerNotificationInfo.createFromInternal((CoreFenceGeotriggerNotificationInfo) info);
      // Unlike every other converter in this class, this branch never throws. Any other object
      // type, including one the core adds later, is wrapped as the base
      // GeotriggerNotificationInfo, so fence-specific data is exposed only through the case above.
      default: // for CoreGeotriggerNotificationInfo
        return GeotriggerNotificationInfo.createFromInternal(info);
    }
  }

  /**
   * Converts from CoreExecutionType to ExecutionType.
   *
   * @param coreType CoreExecutionType to convert from.
   * @return converted ExecutionType.
   * @throws UnsupportedOperationException if unsupported CoreExecutionType is converted.
   */
  public static GeoprocessingParameters.ExecutionType fromCoreGeoprocessingExecutionType(
      CoreGeoprocessingExecutionType coreType) {
    // Paired with toCoreGeoprocessingExecutionType. Both list exactly the same two values, so a
    // round trip returns the original constant.
    switch (coreType) {
      case ASYNCHRONOUSSUBMIT:
        return GeoprocessingParameters.ExecutionType.ASYNCHRONOUS_SUBMIT;
      case SYNCHRONOUSEXECUTE:
        return GeoprocessingParameters.ExecutionType.SYNCHRONOUS_EXECUTE;
      default:
        throw new UnsupportedOperationException("Conversion from CoreGeoprocessingExecutionType " + coreType +
                " to GeoprocessingParameters.ExecutionType not supported.");
    }
  }

  /**
   * Converts from ExecutionType to JPI CoreExecutionType.
   *
   * @param type ExecutionType to convert from.
   * @return converted CoreExecutionType.
   * @throws UnsupportedOperationException if unsupported ExecutionType is converted.
   */
  public static CoreGeoprocessingExecutionType toCoreGeoprocessingExecutionType(
      GeoprocessingParameters.ExecutionType type) {
    // Mirror of fromCoreGeoprocessingExecutionType; keep the two case lists identical.
    switch (type) {
      case ASYNCHRONOUS_SUBMIT:
        return CoreGeoprocessingExecutionType.ASYNCHRONOUSSUBMIT;
      case SYNCHRONOUS_EXECUTE:
        return CoreGeoprocessingExecutionType.SYNCHRONOUSEXECUTE;
      default:
        throw new UnsupportedOperationException("Conversion from GeoprocessingParameters.ExecutionType " + type +
                " to CoreGeoprocessingExecutionType not supported.");
    }
  }

  /**
   * Converts from JPI CoreLinearUnits to LinearUnits.
   *
   * @param coreUnit CoreLinearUnits to convert from.
   * @return converted LinearUnits.
   * @throws UnsupportedOperationException if unsupported CoreLinearUnits is converted.
   */
  public static GeoprocessingLinearUnit.Unit fromCoreLinearUnit(CoreGeoprocessingLinearUnits coreUnit) {
    // Eleven units map one to one with toCoreLinearUnit. The core names drop the underscores, e.g.
    // USSURVEYFOOT against US_SURVEY_FOOT, so the names cannot be matched with valueOf and each
    // pair is listed by hand.
    switch (coreUnit) {
      case CENTIMETER:
        return GeoprocessingLinearUnit.Unit.CENTIMETER;
      case DECIMETER:
        return GeoprocessingLinearUnit.Unit.DECIMETER;
      case KILOMETER:
        return GeoprocessingLinearUnit.Unit.KILOMETER;
      case METER:
        return GeoprocessingLinearUnit.Unit.METER;
      case MILLIMETER:
        return GeoprocessingLinearUnit.Unit.MILLIMETER;
      // POINT here is a linear unit, separate from the POINT geometry type converted earlier in
      // this class.
      case POINT:
        return GeoprocessingLinearUnit.Unit.POINT;
      case USNAUTICALMILE:
        return GeoprocessingLinearUnit.Unit.US_NAUTICAL_MILE;
      case USSURVEYFOOT:
        return GeoprocessingLinearUnit.Unit.US_SURVEY_FOOT;
      case USSURVEYINCH:
        return GeoprocessingLinearUnit.Unit.US_SURVEY_INCH;
      case USSURVEYMILE:
        return GeoprocessingLinearUnit.Unit.US_SURVEY_MILE;
      case USSURVEYYARD:
        return GeoprocessingLinearUnit.Unit.US_SURVEY_YARD;
      default:
        throw new UnsupportedOperationException("Conversion from CoreGeoprocessingLinearUnits " + coreUnit +
                " to GeoprocessingLinearUnit.Unit not supported.");
    }
  }

  /**
   * Converts from LinearUnits to JPI CoreLinearUnits.
   *
   * @param unit LinearUnits to convert from.
   * @return converted CoreLinearUnits.
   * @throws UnsupportedOperationException if unsupported GeoprocessingLinearUnit is converted.
   */
  public static CoreGeoprocessingLinearUnits toCoreLinearUnit(GeoprocessingLinearUnit.Unit unit) {
    // Mirror of fromCoreLinearUnit; a unit added to either enum needs a case in both methods.
    switch (unit) {
      case CENTIMETER:
        return CoreGeoprocessingLinearUnits.CENTIMETER;
      case DECIMETER:
        return CoreGeoprocessingLinearUnits.DECIMETER;
      case KILOMETER:
        return CoreGeoprocessingLinearUnits.KILOMETER;
      case METER:
        return CoreGeoprocessingLinearUnits.METER;
      case MILLIMETER:
        return CoreGeoprocessingLinearUnits.MILLIMETER;
      case POINT:
        return CoreGeoprocessingLinearUnits.POINT;
      case US_NAUTICAL_MILE:
        return CoreGeoprocessingLinearUnits.USNAUTICALMILE;
      case US_SURVEY_FOOT:
        return CoreGeoprocessingLinearUnits.USSURVEYFOOT;
      case US_SURVEY_INCH:
        return CoreGeoprocessingLinearUnits.USSURVEYINCH;
      case US_SURVEY_MILE:
        return CoreGeoprocessingLinearUnits.USSURVEYMILE;
      case US_SURVEY_YARD:
        return CoreGeoprocessingLinearUnits.USSURVEYYARD;
      default:
        throw new UnsupportedOperationException("Conversion from GeoprocessingLinearUnit.Unit " + unit +
                " to CoreGeoprocessingLinearUnits not supported.");
    }
  }

  /**
   * Converts from CoreGeoprocessingParameterDirection to GeoprocessingParameterDirection.
   *
   * @param coreDirection CoreGeoprocessingParameterDirection to convert from.
   * @return converted GeoprocessingParameterDirection.
   * @throws UnsupportedOperationException if unsupported CoreGeoprocessingParameterDirection is converted.
   */
  public static GeoprocessingParameterInfo.Direction fromCoreParameterDirection(
      CoreGeoprocessingParameterDirection coreDirection) {
    // Only INPUT and OUTPUT are mapped; any other core direction throws.
    switch (coreDirection) {
      case INPUT:
        return GeoprocessingParameterInfo.Direction.INPUT;
      case OUTPUT:
        return GeoprocessingParameterInfo.Direction.OUTPUT;
      default:
        throw new UnsupportedOperationException("Conversion from CoreGeoprocessingParameterDirection " + coreDirection +
                " to GeoprocessingParameterInfo.Direction not supported.");
    }
  }

  /**
   * Converts from CoreGeoprocessingParameterType to GeoprocessingParameterType.
   *
   * @param coreType CoreGeoprocessingParameterType to convert from.
   * @return converted GeoprocessingParameterType.
   * @throws UnsupportedOperationException if unsupported CoreParameterType is converted.
   */
  public static GeoprocessingParameter.Type fromCoreGeoprocessingParameterType(CoreGeoprocessingParameterType coreType) {
    // Eleven parameter types, each matching a case in toCoreGeoprocessingParameterType.
    // GEOPROCESSINGUNKNOWNPARAMETER is an ordinary mapped value, not a catch-all for unlisted
    // types, which still throw.
    switch (coreType) {
      case GEOPROCESSINGBOOLEAN:
        return GeoprocessingParameter.Type.GEOPROCESSING_BOOLEAN;
      case GEOPROCESSINGDATAFILE:
        return GeoprocessingParameter.Type.GEOPROCESSING_DATA_FILE;
      case GEOPROCESSINGDATE:
        return GeoprocessingParameter.Type.GEOPROCESSING_DATE;
      case GEOPROCESSINGDOUBLE:
        return GeoprocessingParameter.Type.GEOPROCESSING_DOUBLE;
      case GEOPROCESSINGFEATURES:
        return GeoprocessingParameter.Type.GEOPROCESSING_FEATURES;
      case GEOPROCESSINGLINEARUNIT:
        return GeoprocessingParameter.Type.GEOPROCESSING_LINEAR_UNIT;
      case GEOPROCESSINGLONG:
        return GeoprocessingParameter.Type.GEOPROCESSING_LONG;
      case GEOPROCESSINGMULTIVALUE:
        return GeoprocessingParameter.Type.GEOPROCESSING_MULTI_VALUE;
      case GEOPROCESSINGRASTER:
        return GeoprocessingParameter.Type.GEOPROCESSING_RASTER;
      case GEOPROCESSINGSTRING:
        return GeoprocessingParameter.Type.GEOPROCESSING_STRING;
      case GEOPROCESSINGUNKNOWNPARAMETER:
        return GeoprocessingParameter.Type.GEOPROCESSING_UNKNOWN_PARAMETER;
      default:
        throw new UnsupportedOperationException("Conversion from CoreGeoprocessingParameterType " + coreType +
                " to GeoprocessingParameter.Type not supported.");
    }
  }

  /**
   * Converts from GeoprocessingParameterType to JPI CoreGeoprocessingParameterType.
   *
   * @param type GeoprocessingParameterType to convert from.
   * @return converted CoreGeoprocessingParameterType.
   * @throws UnsupportedOperationException if unsupported GeoprocessingParameterType is converted.
   */
  public static CoreGeoprocessingParameterType toCoreGeoprocessingParameterType(GeoprocessingParameter.Type type) {
    // Mirror of fromCoreGeoprocessingParameterType; e.g. GEOPROCESSING_MULTI_VALUE becomes
    // GEOPROCESSINGMULTIVALUE and converts back to the same constant.
    switch (type) {
      case GEOPROCESSING_BOOLEAN:
        return CoreGeoprocessingParameterType.GEOPROCESSINGBOOLEAN;
      case GEOPROCESSING_DATA_FILE:
        return CoreGeoprocessingParameterType.GEOPROCESSINGDATAFILE;
      case GEOPROCESSING_DATE:
        return CoreGeoprocessingParameterType.GEOPROCESSINGDATE;
      case GEOPROCESSING_DOUBLE:
        return CoreGeoprocessingParameterType.GEOPROCESSINGDOUBLE;
      case GEOPROCESSING_FEATURES:
        return CoreGeoprocessingParameterType.GEOPROCESSINGFEATURES;
      case GEOPROCESSING_LINEAR_UNIT:
        return CoreGeoprocessingParameterType.GEOPROCESSINGLINEARUNIT;
      case GEOPROCESSING_LONG:
        return CoreGeoprocessingParameterType.GEOPROCESSINGLONG;
      case GEOPROCESSING_MULTI_VALUE:
        return CoreGeoprocessingParameterType.GEOPROCESSINGMULTIVALUE;
      case GEOPROCESSING_RASTER:
        return CoreGeoprocessingParameterType.GEOPROCESSINGRASTER;
      case GEOPROCESSING_STRING:
        return CoreGeoprocessingParameterType.GEOPROCESSINGSTRING;
      case GEOPROCESSING_UNKNOWN_PARAMETER:
        return CoreGeoprocessingParameterType.GEOPROCESSINGUNKNOWNPARAMETER;
      default:
        throw new UnsupportedOperationException("Conversion from GeoprocessingParameter.Type " + type +
                " to CoreGeoprocessingParameterType not supported.");
    }
  }

  /**
   * Converts from CoreGraphicsRenderingMode to GraphicsOverlay.RenderingMode.
   *
   * @param coreMode CoreGraphicsRenderingMode to convert from.
   * @return converted GraphicsOverlay.RenderingMode.
   * @throws UnsupportedOperationException if unsupported CoreGraphicsRenderingMode is converted.
   */
  public static GraphicsOverlay.RenderingMode fromCoreGraphicsRenderingMode(CoreGraphicsRenderingMode coreMode) {
    // Together with fromRenderingMode this gives the round trip for rendering modes; both list
    // only DYNAMIC and STATIC.
    switch (coreMode) {
      case DYNAMIC:
        return GraphicsOverlay.RenderingMode.DYNAMIC;
      case STATIC:
        return GraphicsOverlay.RenderingMode.STATIC;
      default:
        throw new UnsupportedOperationException("Conversion from " +
                "CoreGraphicsRenderingMode " + coreMode + " to GraphicsOverlay.RenderingMode not supported.");
    }
  }

  /**
   * Converts from GraphicsOverlay.RenderingMode to CoreGraphicsRenderingMode.
   *
   * @param mode GraphicsOverlay.RenderingMode to convert from.
   * @return converted CoreGraphicsRenderingMode.
   * @throws UnsupportedOperationException if unsupported GraphicsOverlay.RenderingMode is converted.
   */
  public static CoreGraphicsRenderingMode fromRenderingMode(GraphicsOverlay.RenderingMode mode) {
    // Converts from the public rendering mode to the core one. Its cases must match
    // fromCoreGraphicsRenderingMode.
    switch (mode) {
      case DYNAMIC:
        return CoreGraphicsRenderingMode.DYNAMIC;
      case STATIC:
        return CoreGraphicsRenderingMode.STATIC;
      default:
        throw new UnsupportedOperationException("Conversion from GraphicsOverlay.RenderingMode " + mode +
                " to CoreGraphicsRenderingMode not supported.");
    }
  }

  /**
   * Converts from CoreGridLabelPosition to Grid.LabelPosition.
   *
   * @param corePosition CoreGridLabelPosition to convert from.
   * @return converted Grid.LabelPosition.
   * @throws UnsupportedOperationException if unsupported CoreGridLabelPosition is converted.
   */
  public static Grid.LabelPosition fromCoreGridLabelPosition(CoreGridLabelPosition corePosition) {
    // Seven positions, mapped both ways with toCoreGridLabelPosition, e.g. BOTTOMLEFT to
    // BOTTOM_LEFT and ALLSIDES to ALL_SIDES. An unlisted core position throws.
    switch (corePosition) {
      case GEOGRAPHIC:
        return Grid.LabelPosition.GEOGRAPHIC;
      case BOTTOMLEFT:
        return Grid.LabelPosition.BOTTOM_LEFT;
      case BOTTOMRIGHT:
        return Grid.LabelPosition.BOTTOM_RIGHT;
      case TOPLEFT:
        return Grid.LabelPosition.TOP_LEFT;
      case TOPRIGHT:
        return Grid.LabelPosition.TOP_RIGHT;
      case CENTER:
        return Grid.LabelPosition.CENTER;
      case ALLSIDES:
        return Grid.LabelPosition.ALL_SIDES;
      default:
        throw new UnsupportedOperationException(
                "Conversion from CoreGridLabelPosition " + corePosition + " to Grid.LabelPosition not supported.");
    }
  }

  /**
   * Converts from Grid.LabelPosition to CoreGridLabelPosition.
   *
   * @param position Grid.LabelPosition to convert from.
   * @return converted CoreGridLabelPosition.
   * @throws UnsupportedOperationException if unsupported Grid.LabelPosition is converted.
   */
  public static CoreGridLabelPosition toCoreGridLabelPosition(Grid.LabelPosition position) {
    // Mirror of fromCoreGridLabelPosition; keep the seven cases aligned.
    switch (position) {
      case GEOGRAPHIC:
        return CoreGridLabelPosition.GEOGRAPHIC;
      case BOTTOM_LEFT:
        return CoreGridLabelPosition.BOTTOMLEFT;
      case BOTTOM_RIGHT:
        return CoreGridLabelPosition.BOTTOMRIGHT;
      case TOP_LEFT:
        return CoreGridLabelPosition.TOPLEFT;
      case TOP_RIGHT:
        return CoreGridLabelPosition.TOPRIGHT;
      case CENTER:
        return CoreGridLabelPosition.CENTER;
      case ALL_SIDES:
        return CoreGridLabelPosition.ALLSIDES;
      default:
        throw new UnsupportedOperationException(
                "Conversion from Grid.LabelPosition " + position + " to CoreGridLabelPosition not supported.");
    }
  }

  /**
   * Converts from CoreGroupVisibilityMode to GroupVisibilityMode.
   *
   * @param coreMode CoreGroupVisibilityMode to convert from.
   * @return converted GroupVisibilityMode.
   * @throws UnsupportedOperationException if unsupported CoreGroupVisibilityMode is converted.
   */
  public static GroupVisibilityMode fromCoreGroupVisibilityMode(CoreGroupVisibilityMode coreMode) {
    // Three modes, mirrored by toCoreGroupVisibilityMode; any other core mode throws.
    switch (coreMode) {
      case INDEPENDENT:
        return GroupVisibilityMode.INDEPENDENT;
      case INHERITED:
        return GroupVisibilityMode.INHERITED;
      case EXCLUSIVE:
        return GroupVisibilityMode.EXCLUSIVE;
      default:
        throw new UnsupportedOperationException(
                "Conversion from CoreGroupVisibilityMode " + coreMode + " to GroupVisibilityMode not supported.");
    }
  }

  /**
   * Converts from GroupVisibilityMode to CoreGroupVisibilityMode.
   *
   * @param mode GroupVisibilityMode to convert from.
   * @return converted CoreGroupVisibilityMode.
   * @throws UnsupportedOperationException if unsupported GroupVisibilityMode is converted.
   */
  public static CoreGroupVisibilityMode toCoreGroupVisibilityMode(GroupVisibilityMode mode) {
    // Mirror of fromCoreGroupVisibilityMode; keep the three cases aligned.
    switch (mode) {
      case INDEPENDENT:
        return CoreGroupVisibilityMode.INDEPENDENT;
      case INHERITED:
        return CoreGroupVisibilityMode.INHERITED;
      case EXCLUSIVE:
        return CoreGroupVisibilityMode.EXCLUSIVE;
      default:
        throw new UnsupportedOperationException(
                "Conversion from GroupVisibilityMode " + mode + " to CoreGroupVisibilityMode not supported.");
    }
  }

  /**
   * Converts from CoreHorizontalAlignment to TextSymbol.HorizontalAlignment.
   *
   * @param coreAlignment CoreHorizontalAlignment to convert from.
   * @return converted TextSymbol.HorizontalAlignment.
   * @throws UnsupportedOperationException if unsupported CoreHorizontalAlignment is converted.
   */
  public static TextSymbol.HorizontalAlignment fromCoreHorizontalAlignment(CoreHorizontalAlignment coreAlignment) {
    // Only CENTER, LEFT and RIGHT are mapped, matching toCoreHorizontalAlignment; any other core
    // alignment throws.
    switch (coreAlignment) {
      case CENTER:
        return TextSymbol.HorizontalAlignment.CENTER;
      case LEFT:
        return TextSymbol.HorizontalAlignment.LEFT;
      case RIGHT:
        return TextSymbol.HorizontalAlignment.RIGHT;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreHorizontalAlignment " + coreAlignment + " to " + "TextSymbol.HorizontalAlignment not "
                + "supported.");
    }
  }

  /**
   * Converts from TextSymbol.HorizontalAlignment to CoreHorizontalAlignment.
   *
   * @param alignment TextSymbol.HorizontalAlignment to convert from.
   * @return converted CoreHorizontalAlignment.
   * @throws UnsupportedOperationException if unsupported HorizontalAlignment is converted.
   */
  public static CoreHorizontalAlignment toCoreHorizontalAlignment(TextSymbol.HorizontalAlignment alignment) {
    // Mirror of fromCoreHorizontalAlignment; keep the three cases aligned.
    switch (alignment) {
      case CENTER:
        return CoreHorizontalAlignment.CENTER;
      case LEFT:
        return CoreHorizontalAlignment.LEFT;
      case RIGHT:
        return CoreHorizontalAlignment.RIGHT;
      default:
        throw new UnsupportedOperationException(
            "Conversion from TextSymbol.HorizontalAlignment " + alignment + " to CoreHorizontalAlignment not"
                + " supported.");
    }
  }

  /**
   * Converts from CoreJobMessageSeverity to Job.MessageSeverity.
   *
   * @param coreSeverity CoreJobMessageSeverity to convert from.
   * @return converted Job.MessageSeverity.
   * @throws UnsupportedOperationException if unsupported CoreJobMessageSeverity is converted.
   */
  public static Job.MessageSeverity fromCoreJobMessageSeverity(CoreJobMessageSeverity coreSeverity) {
    // UNKNOWN severity is mapped explicitly, so it converts normally. Only a core constant missing
    // from this list throws.
    switch (coreSeverity) {
      case INFO:
        return Job.MessageSeverity.INFO;
      case WARNING:
        return Job.MessageSeverity.WARNING;
      case ERROR:
        return Job.MessageSeverity.ERROR;
      case UNKNOWN:
        return Job.MessageSeverity.UNKNOWN;
      default:
        throw new UnsupportedOperationException(
                "Conversion from CoreJobMessageSeverity " + coreSeverity + " to Job.MessageSeverity not supported.");
    }
  }

  /**
   * Converts from CoreJobMessageSource to Job.MessageSource.
   *
   * @param coreSource CoreJobMessageSource to convert from.
   * @return converted Job.MessageSource.
   * @throws UnsupportedOperationException if unsupported CoreJobMessageSource is converted.
   */
  public static Job.MessageSource fromCoreJobMessageSource(CoreJobMessageSource coreSource) {
    // Only CLIENT and SERVICE are mapped; any other core source throws.
    switch (coreSource) {
      case CLIENT:
        return Job.MessageSource.CLIENT;
      case SERVICE:
        return Job.MessageSource.SERVICE;
      default:
        throw new UnsupportedOperationException(
                "Conversion from CoreJobMessageSource " + coreSource + " to Job.MessageSource not supported.");
    }
  }

  /**
   * Converts from CoreJobStatus to Job.Status.
   *
   * @param coreStatus CoreJobStatus to convert from.
   * @return converted Job.Status.
   * @throws UnsupportedOperationException if unsupported CoreJobStatus is converted.
   */
  public static Job.Status fromCoreJobStatus(CoreJobStatus coreStatus) {
    // Five statuses are mapped, e.g. NOTSTARTED becomes NOT_STARTED. An unlisted core status
    // throws instead of being reported with a default.
    switch (coreStatus) {
      case NOTSTARTED:
        return Job.Status.NOT_STARTED;
      case STARTED:
        return Job.Status.STARTED;
      case PAUSED:
        return Job.Status.PAUSED;
      case SUCCEEDED:
        return Job.Status.SUCCEEDED;
      case FAILED:
        return Job.Status.FAILED;
      default:
        throw new UnsupportedOperationException(
                "Conversion from CoreJobStatus " + coreStatus + " to Job.Status not supported.");
    }
  }

  /**
   * Converts from CoreJoinType to TableJoinSublayerSource.JoinType.
   *
   * @param coreType CoreJoinType to convert from.
   * @return converted TableJoinSublayerSource.JoinType.
   * @throws UnsupportedOperationException if unsupported CoreJoinType is converted.
   */
  public static TableJoinSublayerSource.JoinType fromCoreJoinType(CoreJoinType coreType) {
    // Three join types, mirrored by toCoreJoinType. UNKNOWN maps to UNKNOWN rather than serving as
    // a fallback.
    switch (coreType) {
    case INNERJOIN:
      return TableJoinSublayerSource.JoinType.INNER_JOIN;
    case LEFTOUTERJOIN:
      return TableJoinSublayerSource.JoinType.LEFT_OUTER_JOIN;
    case UNKNOWN:
      return TableJoinSublayerSource.JoinType.UNKNOWN;
    default:
      throw new UnsupportedOperationException("Conversion from CoreJoinType " + coreType +
          " to TableJoinSublayerSource.JoinType not supported.");
    }
  }

  /**
   * Converts from TableJoinSublayerSource.JoinType to CoreJoinType.
   *
   * @param type JoinType to convert from.
   * @return converted CoreJoinType.
   * @throws UnsupportedOperationException if unsupported TableJoinSublayerSource.JoinType is converted.
   */
  public static CoreJoinType toCoreJoinType(TableJoinSublayerSource.JoinType type) {
    // Mirror of fromCoreJoinType; keep the three cases aligned.
    switch (type) {
    case INNER_JOIN:
      return CoreJoinType.INNERJOIN;
    case LEFT_OUTER_JOIN:
      return CoreJoinType.LEFTOUTERJOIN;
    case UNKNOWN:
      return CoreJoinType.UNKNOWN;
    default:
      throw new UnsupportedOperationException("Conversion from TableJoinSublayerSource.JoinType " + type +
          " to CoreJoinType not supported.");
    }
  }

  /**
   * Converts from CoreKMLAltitudeMode to KmlAltitudeMode.
   *
   * @param coreMode CoreKMLAltitudeMode to convert from.
   * @return converted KmlAltitudeMode.
   * @throws UnsupportedOperationException if unsupported CoreKMLAltitudeMode is converted.
   */
  public static KmlAltitudeMode fromCoreKmlAltitudeMode(CoreKMLAltitudeMode coreMode) {
    // Four altitude modes, mirrored by toCoreKmlAltitudeMode, e.g. CLAMPTOGROUND to
    // CLAMP_TO_GROUND. UNKNOWN is a mapped value, not a fallback.
    switch (coreMode) {
      case CLAMPTOGROUND:
        return KmlAltitudeMode.CLAMP_TO_GROUND;
      case RELATIVETOGROUND:
        return KmlAltitudeMode.RELATIVE_TO_GROUND;
      case ABSOLUTE:
        return KmlAltitudeMode.ABSOLUTE;
      case UNKNOWN:
        return KmlAltitudeMode.UNKNOWN;
      default:
        throw new UnsupportedOperationException(
                "Conversion from CoreKMLAltitudeMode " + coreMode + " to KmlAltitudeMode not supported.");
    }
  }

  /**
   * Converts from KmlAltitudeMode to CoreKMLAltitudeMode.
   *
   * @param mode KmlAltitudeMode to convert from.
   * @return converted CoreKMLAltitudeMode.
   * @throws UnsupportedOperationException if unsupported KmlAltitudeMode is converted.
   */
  public static CoreKMLAltitudeMode toCoreKmlAltitudeMode(KmlAltitudeMode mode) {
    // Mirror of fromCoreKmlAltitudeMode; keep the four cases aligned.
    switch (mode) {
      case CLAMP_TO_GROUND:
        return CoreKMLAltitudeMode.CLAMPTOGROUND;
      case RELATIVE_TO_GROUND:
        return CoreKMLAltitudeMode.RELATIVETOGROUND;
      case ABSOLUTE:
        return CoreKMLAltitudeMode.ABSOLUTE;
      case UNKNOWN:
        return CoreKMLAltitudeMode.UNKNOWN;
      default:
        throw new UnsupportedOperationException(
                "Conversion from KmlAltitudeMode " + mode + " to CoreKMLAltitudeMode not supported.");
    }
  }

  /**
   * Converts from CoreKMLColorMode to KmlColorMode.
   *
   * @param coreMode CoreKMLColorMode to convert from.
   * @return converted KmlColorMode.
   */
  public static KmlColorMode fromCoreKmlColorMode(CoreKMLColorMode coreMode) {
    // Only NORMAL and RANDOM are mapped. As in the other converters, any other core constant
    // throws UnsupportedOperationException.
    switch (coreMode) {
      case NORMAL:
        return KmlColorMode.NORMAL;
      case RANDOM:
        return KmlColorMode.RANDOM;
      default:
        throw new UnsupportedOperationException(
                "Conversion from CoreKMLColorMode " + coreMode + " to KmlColorMode not supported.");
    }
  }

}

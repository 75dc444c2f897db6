/*
 * Maps enum constants between the enums of the internal jni package and the public labeling,
 * licensing, lighting, grid, unit, load-status, local-item and image-format enums, with one static
 * method per direction. Each method is a stateless switch with one returning case per constant it
 * knows, so the methods share no state and can be called in any order. A constant that matches no
 * case leaves the switch and reaches an UnsupportedOperationException naming the value and both
 * types. A null argument fails at the switch itself with a NullPointerException, as Java does for
 * any switch on a null enum reference. Each paired method is the exact inverse of its partner for
 * every constant it lists, and toLoadStatus is the only method here that maps two inputs to one
 * output.
 */
package com.esri.arcgisruntime.conversion;

import com.esri.arcgisruntime.LicenseLevel;
import com.esri.arcgisruntime.LicenseStatus;
import com.esri.arcgisruntime.LicenseType;
import com.esri.arcgisruntime.arcgisservices.LabelingPlacement;
import com.esri.arcgisruntime.geoanalysis.LineOfSight;
import com.esri.arcgisruntime.geometry.CoordinateFormatter;
import com.esri.arcgisruntime.geometry.LinearUnitId;
import com.esri.arcgisruntime.internal.jni.CoreLabelStackSeparatorBreakPosition;
import com.esri.arcgisruntime.internal.jni.CoreLabelStackStrategy;
import com.esri.arcgisruntime.internal.jni.CoreLabelTextLayout;
import com.esri.arcgisruntime.internal.jni.CoreLabelTextOrientation;
import com.esri.arcgisruntime.internal.jni.CoreLabelingPlacement;
import com.esri.arcgisruntime.internal.jni.CoreLatitudeLongitudeFormat;
import com.esri.arcgisruntime.internal.jni.CoreLatitudeLongitudeGridLabelFormat;
import com.esri.arcgisruntime.internal.jni.CoreLicenseLevel;
import com.esri.arcgisruntime.internal.jni.CoreLicenseStatus;
import com.esri.arcgisruntime.internal.jni.CoreLicenseType;
import com.esri.arcgisruntime.internal.jni.CoreLightingMode;
import com.esri.arcgisruntime.internal.jni.CoreLineOfSightTargetVisibility;
import com.esri.arcgisruntime.internal.jni.CoreLinearUnitId;
import com.esri.arcgisruntime.internal.jni.CoreLoadStatus;
import com.esri.arcgisruntime.internal.jni.CoreLocalItemType;
import com.esri.arcgisruntime.internal.jni.CoreMGRSConversionMode;
import com.esri.arcgisruntime.internal.jni.CoreMGRSGridLabelUnit;
import com.esri.arcgisruntime.internal.jni.CoreMapServiceImageFormat;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.loadable.LoadStatus;
import com.esri.arcgisruntime.mapping.LocalItem;
import com.esri.arcgisruntime.mapping.labeling.LabelStackSeparatorBreakPosition;
import com.esri.arcgisruntime.mapping.labeling.LabelStackStrategy;
import com.esri.arcgisruntime.mapping.labeling.LabelTextLayout;
import com.esri.arcgisruntime.mapping.labeling.LabelTextOrientation;
import com.esri.arcgisruntime.mapping.view.LatitudeLongitudeGrid;
import com.esri.arcgisruntime.mapping.view.LightingMode;
import com.esri.arcgisruntime.mapping.view.MgrsGrid;

/**
 * Converts between Core types and the types in the public APIs.
 */
public final class CoreTypeConverter {

  /**
   * Returns the public constant with the same name as the given core break position, so a value
   * passed here and then through toCoreLabelStackSeparatorBreakPosition comes back unchanged, e.g.
   * AFTER to AFTER to AFTER.
   */
  public static LabelStackSeparatorBreakPosition toLabelStackSeparatorBreakPosition(
      CoreLabelStackSeparatorBreakPosition coreLabelStackSeparatorBreakPosition) {
    switch (coreLabelStackSeparatorBreakPosition) {
      case AUTOMATIC:
        return LabelStackSeparatorBreakPosition.AUTOMATIC;
      case AFTER:
        return LabelStackSeparatorBreakPosition.AFTER;
      case BEFORE:
        return LabelStackSeparatorBreakPosition.BEFORE;
    }
    // Java does not treat a classic enum switch without a default as exhaustive, so this throw is
    // what lets the method compile; it runs only for a constant that no case above lists.
    throw new UnsupportedOperationException(
        "Conversion from CoreLabelStackSeparatorBreakPosition " + coreLabelStackSeparatorBreakPosition +
            " to LabelStackSeparatorBreakPosition not supported.");
  }

  /**
   * Inverse of toLabelStackSeparatorBreakPosition: AUTOMATIC, AFTER and BEFORE each map to the
   * core constant of the same name, and any other value reaches the exception below.
   */
  public static CoreLabelStackSeparatorBreakPosition toCoreLabelStackSeparatorBreakPosition(
      LabelStackSeparatorBreakPosition labelStackSeparatorBreakPosition) {
    switch (labelStackSeparatorBreakPosition) {
      case AUTOMATIC:
        return CoreLabelStackSeparatorBreakPosition.AUTOMATIC;
      case AFTER:
        return CoreLabelStackSeparatorBreakPosition.AFTER;
      case BEFORE:
        return CoreLabelStackSeparatorBreakPosition.BEFORE;
    }
    throw new UnsupportedOperationException(
        "Conversion from LabelStackSeparatorBreakPosition " + labelStackSeparatorBreakPosition +
            " to CoreLabelStackSeparatorBreakPosition not supported.");
  }

  /**
   * Maps the core stacking strategy by identical names. NONE is an ordinary constant here, not a
   * missing value, so a null argument still fails at the switch rather than turning into NONE.
   */
  public static LabelStackStrategy toLabelStackStrategy(CoreLabelStackStrategy coreLabelStackStrategy) {
    switch (coreLabelStackStrategy) {
      case AUTOMATIC:
        return LabelStackStrategy.AUTOMATIC;
      case NONE:
        return LabelStackStrategy.NONE;
      case ALLOW:
        return LabelStackStrategy.ALLOW;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLabelStackStrategy " + coreLabelStackStrategy + " to LabelStackStrategy not supported.");
  }

  /**
   * Inverse of toLabelStackStrategy; for example, ALLOW passed through both methods comes back as
   * ALLOW.
   */
  public static CoreLabelStackStrategy toCoreLabelStackStrategy(LabelStackStrategy labelStackStrategy) {
    switch (labelStackStrategy) {
      case AUTOMATIC:
        return CoreLabelStackStrategy.AUTOMATIC;
      case NONE:
        return CoreLabelStackStrategy.NONE;
      case ALLOW:
        return CoreLabelStackStrategy.ALLOW;
    }
    throw new UnsupportedOperationException(
        "Conversion from LabelStackStrategy " + labelStackStrategy + " to CoreLabelStackStrategy not supported.");
  }

  /**
   * Four of the five core layouts share their public names. Renaming a constant in either enum
   * breaks compilation of both this switch and the one in toCoreLabelTextLayout until both are
   * updated, because case labels must name existing constants.
   */
  public static LabelTextLayout toLabelTextLayout(CoreLabelTextLayout coreLabelTextLayout) {
    switch (coreLabelTextLayout) {
      case AUTOMATIC:
        return LabelTextLayout.AUTOMATIC;
      case HORIZONTAL:
        return LabelTextLayout.HORIZONTAL;
      case PERPENDICULAR:
        return LabelTextLayout.PERPENDICULAR;
      case STRAIGHT:
        return LabelTextLayout.STRAIGHT;
      // This is the only case in the method where the names differ: the core name runs the words
      // together, and the public name separates them with an underscore.
      case FOLLOWFEATURE:
        return LabelTextLayout.FOLLOW_FEATURE;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLabelTextLayout " + coreLabelTextLayout + " to LabelTextLayout not supported.");
  }

  /**
   * Reverse of toLabelTextLayout, e.g. FOLLOW_FEATURE becomes FOLLOWFEATURE here and turns back
   * into FOLLOW_FEATURE through the other method.
   */
  public static CoreLabelTextLayout toCoreLabelTextLayout(LabelTextLayout labelTextLayout) {
    switch (labelTextLayout) {
      case AUTOMATIC:
        return CoreLabelTextLayout.AUTOMATIC;
      case HORIZONTAL:
        return CoreLabelTextLayout.HORIZONTAL;
      case PERPENDICULAR:
        return CoreLabelTextLayout.PERPENDICULAR;
      case STRAIGHT:
        return CoreLabelTextLayout.STRAIGHT;
      case FOLLOW_FEATURE:
        return CoreLabelTextLayout.FOLLOWFEATURE;
    }
    throw new UnsupportedOperationException(
        "Conversion from LabelTextLayout " + labelTextLayout + " to CoreLabelTextLayout not supported.");
  }

  /**
   * Maps the three core orientations to the public ones of the same name. Together with
   * toCoreLabelTextOrientation the mapping is one to one, so no value is lost in either direction.
   */
  public static LabelTextOrientation toLabelTextOrientation(CoreLabelTextOrientation coreLabelTextOrientation) {
    switch (coreLabelTextOrientation) {
      case AUTOMATIC:
        return LabelTextOrientation.AUTOMATIC;
      case DIRECTION:
        return LabelTextOrientation.DIRECTION;
      case SCREEN:
        return LabelTextOrientation.SCREEN;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLabelTextOrientation " + coreLabelTextOrientation + " to LabelTextOrientation not supported.");
  }

  /**
   * Inverse of toLabelTextOrientation; any public value other than AUTOMATIC, DIRECTION and SCREEN
   * reaches the exception.
   */
  public static CoreLabelTextOrientation toCoreLabelTextOrientation(LabelTextOrientation labelTextOrientation) {
    switch (labelTextOrientation) {
      case AUTOMATIC:
        return CoreLabelTextOrientation.AUTOMATIC;
      case DIRECTION:
        return CoreLabelTextOrientation.DIRECTION;
      case SCREEN:
        return CoreLabelTextOrientation.SCREEN;
    }
    throw new UnsupportedOperationException(
        "Conversion from LabelTextOrientation " + labelTextOrientation + " to CoreLabelTextOrientation not supported.");
  }

  /**
   * Converts all 27 core placements. Core names run the words together, as in LINEABOVEAFTER,
   * while public names separate them with underscores, as in LINE_ABOVE_AFTER. The word order
   * stays the same, so core LINEBELOWSTART maps to LINE_BELOW_START. Cases are grouped into line,
   * point and polygon placements.
   */
  public static LabelingPlacement toLabelingPlacement(CoreLabelingPlacement coreLabelingPlacement) {
    switch (coreLabelingPlacement) {
      case AUTOMATIC:
        return LabelingPlacement.AUTOMATIC;
      // UNKNOWN is an ordinary case mapped to the public UNKNOWN, so only a constant left out of
      // the list throws.
      case UNKNOWN:
        return LabelingPlacement.UNKNOWN;
      // Line placements pair a vertical word (ABOVE, BELOW, CENTER) with one of AFTER, ALONG,
      // BEFORE, END and START, giving the fifteen cases that follow, in alphabetical order within
      // each group.
      case LINEABOVEAFTER:
        return LabelingPlacement.LINE_ABOVE_AFTER;
      case LINEABOVEALONG:
        return LabelingPlacement.LINE_ABOVE_ALONG;
      case LINEABOVEBEFORE:
        return LabelingPlacement.LINE_ABOVE_BEFORE;
      case LINEABOVEEND:
        return LabelingPlacement.LINE_ABOVE_END;
      case LINEABOVESTART:
        return LabelingPlacement.LINE_ABOVE_START;
      case LINEBELOWAFTER:
        return LabelingPlacement.LINE_BELOW_AFTER;
      case LINEBELOWALONG:
        return LabelingPlacement.LINE_BELOW_ALONG;
      case LINEBELOWBEFORE:
        return LabelingPlacement.LINE_BELOW_BEFORE;
      case LINEBELOWEND:
        return LabelingPlacement.LINE_BELOW_END;
      case LINEBELOWSTART:
        return LabelingPlacement.LINE_BELOW_START;
      case LINECENTERAFTER:
        return LabelingPlacement.LINE_CENTER_AFTER;
      case LINECENTERALONG:
        return LabelingPlacement.LINE_CENTER_ALONG;
      case LINECENTERBEFORE:
        return LabelingPlacement.LINE_CENTER_BEFORE;
      case LINECENTEREND:
        return LabelingPlacement.LINE_CENTER_END;
      case LINECENTERSTART:
        return LabelingPlacement.LINE_CENTER_START;
      // Point placements pair a vertical word (ABOVE, BELOW, CENTER) with a horizontal one
      // (CENTER, LEFT, RIGHT), giving the nine cases that follow.
      case POINTABOVECENTER:
        return LabelingPlacement.POINT_ABOVE_CENTER;
      case POINTABOVELEFT:
        return LabelingPlacement.POINT_ABOVE_LEFT;
      case POINTABOVERIGHT:
        return LabelingPlacement.POINT_ABOVE_RIGHT;
      case POINTBELOWCENTER:
        return LabelingPlacement.POINT_BELOW_CENTER;
      case POINTBELOWLEFT:
        return LabelingPlacement.POINT_BELOW_LEFT;
      case POINTBELOWRIGHT:
        return LabelingPlacement.POINT_BELOW_RIGHT;
      case POINTCENTERCENTER:
        return LabelingPlacement.POINT_CENTER_CENTER;
      case POINTCENTERLEFT:
        return LabelingPlacement.POINT_CENTER_LEFT;
      case POINTCENTERRIGHT:
        return LabelingPlacement.POINT_CENTER_RIGHT;
      case POLYGONALWAYSHORIZONTAL:
        // The single polygon placement ends the list; no other polygon constant is handled, so any
        // other one would throw.
        return LabelingPlacement.POLYGON_ALWAYS_HORIZONTAL;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLabelingPlacement " + coreLabelingPlacement + " to LabelingPlacement not supported.");
  }

  /**
   * Mirror of toLabelingPlacement, with the same 27 cases in the same order. A placement added to
   * one enum needs a case in both methods, or that value throws at runtime in whichever direction
   * lacks it.
   */
  public static CoreLabelingPlacement toCoreLabelingPlacement(LabelingPlacement labelingPlacement) {
    switch (labelingPlacement) {
      case AUTOMATIC:
        return CoreLabelingPlacement.AUTOMATIC;
      case UNKNOWN:
        return CoreLabelingPlacement.UNKNOWN;
      case LINE_ABOVE_AFTER:
        return CoreLabelingPlacement.LINEABOVEAFTER;
      case LINE_ABOVE_ALONG:
        return CoreLabelingPlacement.LINEABOVEALONG;
      case LINE_ABOVE_BEFORE:
        return CoreLabelingPlacement.LINEABOVEBEFORE;
      case LINE_ABOVE_END:
        return CoreLabelingPlacement.LINEABOVEEND;
      case LINE_ABOVE_START:
        return CoreLabelingPlacement.LINEABOVESTART;
      case LINE_BELOW_AFTER:
        return CoreLabelingPlacement.LINEBELOWAFTER;
      case LINE_BELOW_ALONG:
        return CoreLabelingPlacement.LINEBELOWALONG;
      case LINE_BELOW_BEFORE:
        return CoreLabelingPlacement.LINEBELOWBEFORE;
      case LINE_BELOW_END:
        return CoreLabelingPlacement.LINEBELOWEND;
      case LINE_BELOW_START:
        return CoreLabelingPlacement.LINEBELOWSTART;
      case LINE_CENTER_AFTER:
        return CoreLabelingPlacement.LINECENTERAFTER;
      case LINE_CENTER_ALONG:
        return CoreLabelingPlacement.LINECENTERALONG;
      case LINE_CENTER_BEFORE:
        return CoreLabelingPlacement.LINECENTERBEFORE;
      case LINE_CENTER_END:
        return CoreLabelingPlacement.LINECENTEREND;
      case LINE_CENTER_START:
        return CoreLabelingPlacement.LINECENTERSTART;
      case POINT_ABOVE_CENTER:
        return CoreLabelingPlacement.POINTABOVECENTER;
      case POINT_ABOVE_LEFT:
        return CoreLabelingPlacement.POINTABOVELEFT;
      case POINT_ABOVE_RIGHT:
        return CoreLabelingPlacement.POINTABOVERIGHT;
      case POINT_BELOW_CENTER:
        return CoreLabelingPlacement.POINTBELOWCENTER;
      case POINT_BELOW_LEFT:
        return CoreLabelingPlacement.POINTBELOWLEFT;
      case POINT_BELOW_RIGHT:
        return CoreLabelingPlacement.POINTBELOWRIGHT;
      case POINT_CENTER_CENTER:
        return CoreLabelingPlacement.POINTCENTERCENTER;
      case POINT_CENTER_LEFT:
        return CoreLabelingPlacement.POINTCENTERLEFT;
      case POINT_CENTER_RIGHT:
        return CoreLabelingPlacement.POINTCENTERRIGHT;
      case POLYGON_ALWAYS_HORIZONTAL:
        return CoreLabelingPlacement.POLYGONALWAYSHORIZONTAL;
    }
    throw new UnsupportedOperationException(
        "Conversion from LabelingPlacement " + labelingPlacement + " to CoreLabelingPlacement not supported.");
  }

  /**
   * Converts the coordinate formatter's latitude-longitude format to the core one by dropping
   * underscores. DECIMAL_DEGREES becomes DECIMALDEGREES, and the two degree-and-minute variants
   * change the same way.
   */
  public static CoreLatitudeLongitudeFormat toCoreLatitudeLongitudeFormat(
      CoordinateFormatter.LatitudeLongitudeFormat latitudeLongitudeFormat) {
    switch (latitudeLongitudeFormat) {
      case DECIMAL_DEGREES:
        return CoreLatitudeLongitudeFormat.DECIMALDEGREES;
      case DEGREES_DECIMAL_MINUTES:
        return CoreLatitudeLongitudeFormat.DEGREESDECIMALMINUTES;
      case DEGREES_MINUTES_SECONDS:
        return CoreLatitudeLongitudeFormat.DEGREESMINUTESSECONDS;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoordinateFormatter.LatitudeLongitudeFormat " + latitudeLongitudeFormat
            + " to CoreLatitudeLongitudeFormat not supported.");
  }

  /**
   * Handles only the two grid label formats, decimal degrees and degrees-minutes-seconds. The
   * source is a different enum from CoreLatitudeLongitudeFormat, so this method and
   * toCoreLatitudeLongitudeFormat cannot stand in for each other.
   */
  public static LatitudeLongitudeGrid.LabelFormat toLatitudeLongitudeGridLabelFormat(
      CoreLatitudeLongitudeGridLabelFormat coreLatitudeLongitudeGridLabelFormat) {
    switch (coreLatitudeLongitudeGridLabelFormat) {
      case DECIMALDEGREES:
        return LatitudeLongitudeGrid.LabelFormat.DECIMAL_DEGREES;
      case DEGREESMINUTESSECONDS:
        return LatitudeLongitudeGrid.LabelFormat.DEGREES_MINUTES_SECONDS;
    }
    throw new UnsupportedOperationException("Conversion from CoreLatitudeLongitudeGridLabelFormat " +
        coreLatitudeLongitudeGridLabelFormat + " to LatitudeLongitudeGrid.LabelFormat not supported.");
  }

  /**
   * Inverse of toLatitudeLongitudeGridLabelFormat; DEGREES_MINUTES_SECONDS becomes
   * DEGREESMINUTESSECONDS, and any value other than these two throws.
   */
  public static CoreLatitudeLongitudeGridLabelFormat toCoreLatitudeLongitudeGridLabelFormat(
      LatitudeLongitudeGrid.LabelFormat latitudeLongitudeGridLabelFormat) {
    switch (latitudeLongitudeGridLabelFormat) {
      case DECIMAL_DEGREES:
        return CoreLatitudeLongitudeGridLabelFormat.DECIMALDEGREES;
      case DEGREES_MINUTES_SECONDS:
        return CoreLatitudeLongitudeGridLabelFormat.DEGREESMINUTESSECONDS;
    }
    throw new UnsupportedOperationException("Conversion from LatitudeLongitudeGrid.LabelFormat " +
        latitudeLongitudeGridLabelFormat + " to CoreLatitudeLongitudeGridLabelFormat not supported.");
  }

  /**
   * The five license levels, DEVELOPER, LITE, BASIC, STANDARD and ADVANCED, map by identical
   * names. The result is a public constant, so any ordering a caller relies on comes from the
   * public enum, not from the order of these cases.
   */
  public static LicenseLevel toLicenseLevel(CoreLicenseLevel coreLicenseLevel) {
    switch (coreLicenseLevel) {
      case DEVELOPER:
        return LicenseLevel.DEVELOPER;
      case LITE:
        return LicenseLevel.LITE;
      case BASIC:
        return LicenseLevel.BASIC;
      case STANDARD:
        return LicenseLevel.STANDARD;
      case ADVANCED:
        return LicenseLevel.ADVANCED;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLicenseLevel " + coreLicenseLevel + " to LicenseLevel not supported.");
  }

  /**
   * LOGINREQUIRED is the only status whose public name differs, becoming LOGIN_REQUIRED; INVALID,
   * EXPIRED and VALID keep their names.
   */
  public static LicenseStatus toLicenseStatus(CoreLicenseStatus coreLicenseStatus) {
    switch (coreLicenseStatus) {
      case INVALID:
        return LicenseStatus.INVALID;
      case EXPIRED:
        return LicenseStatus.EXPIRED;
      case LOGINREQUIRED:
        return LicenseStatus.LOGIN_REQUIRED;
      case VALID:
        return LicenseStatus.VALID;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLicenseStatus " + coreLicenseStatus + " to LicenseStatus not supported.");
  }

  /**
   * DEVELOPER keeps its name, while NAMEDUSER and LICENSEKEY gain underscores as NAMED_USER and
   * LICENSE_KEY.
   */
  public static LicenseType toLicenseType(CoreLicenseType coreLicenseType) {
    switch (coreLicenseType) {
      case DEVELOPER:
        return LicenseType.DEVELOPER;
      case NAMEDUSER:
        return LicenseType.NAMED_USER;
      case LICENSEKEY:
        return LicenseType.LICENSE_KEY;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLicenseType " + coreLicenseType + " to LicenseType not supported.");
  }

  /**
   * NOLIGHT and LIGHTANDSHADOWS gain underscores as NO_LIGHT and LIGHT_AND_SHADOWS, and LIGHT is
   * unchanged. toCoreLightingMode reverses each case exactly.
   */
  public static LightingMode toLightingMode(CoreLightingMode coreLightingMode) {
    switch (coreLightingMode) {
      case NOLIGHT:
        return LightingMode.NO_LIGHT;
      case LIGHT:
        return LightingMode.LIGHT;
      case LIGHTANDSHADOWS:
        return LightingMode.LIGHT_AND_SHADOWS;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLightingMode " + coreLightingMode + " to LightingMode not supported.");
  }

  /**
   * Inverse of toLightingMode; for example, LIGHT_AND_SHADOWS becomes LIGHTANDSHADOWS, and an
   * unlisted value reaches the exception.
   */
  public static CoreLightingMode toCoreLightingMode(LightingMode lightingMode) {
    switch (lightingMode) {
      case NO_LIGHT:
        return CoreLightingMode.NOLIGHT;
      case LIGHT:
        return CoreLightingMode.LIGHT;
      case LIGHT_AND_SHADOWS:
        return CoreLightingMode.LIGHTANDSHADOWS;
    }
    throw new UnsupportedOperationException(
        "Conversion from LightingMode " + lightingMode + " to CoreLightingMode not supported.");
  }

  /**
   * Each of the three visibility states maps to the nested public constant of the same name.
   * UNKNOWN is a valid result here and is not the same as the exception thrown for unlisted
   * constants.
   */
  public static LineOfSight.TargetVisibility toLineOfSightTargetVisibility(
      CoreLineOfSightTargetVisibility coreLoSTargetVisibility) {
    switch (coreLoSTargetVisibility) {
      case VISIBLE:
        return LineOfSight.TargetVisibility.VISIBLE;
      case OBSTRUCTED:
        return LineOfSight.TargetVisibility.OBSTRUCTED;
      case UNKNOWN:
        return LineOfSight.TargetVisibility.UNKNOWN;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLineOfSightTargetVisibility " + coreLoSTargetVisibility +
            " to LineOfSight.TargetVisibility not supported.");
  }

  /**
   * Ten unit cases map by name, and NAUTICALMILES is the only name changed, to NAUTICAL_MILES.
   * OTHER is returned as a unit of its own rather than rejected.
   */
  public static LinearUnitId toLinearUnitId(CoreLinearUnitId coreLinearUnitId) {
    switch (coreLinearUnitId) {
      case OTHER:
        return LinearUnitId.OTHER;
      case CENTIMETERS:
        return LinearUnitId.CENTIMETERS;
      case FEET:
        return LinearUnitId.FEET;
      case INCHES:
        return LinearUnitId.INCHES;
      case KILOMETERS:
        return LinearUnitId.KILOMETERS;
      case METERS:
        return LinearUnitId.METERS;
      case MILES:
        return LinearUnitId.MILES;
      case MILLIMETERS:
        return LinearUnitId.MILLIMETERS;
      case NAUTICALMILES:
        return LinearUnitId.NAUTICAL_MILES;
      case YARDS:
        return LinearUnitId.YARDS;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLinearUnitId " + coreLinearUnitId + " to LinearUnitId not supported.");
  }

  /**
   * Inverse of toLinearUnitId over the same ten constants; for example, KILOMETERS stays
   * KILOMETERS and NAUTICAL_MILES becomes NAUTICALMILES.
   */
  public static CoreLinearUnitId toCoreLinearUnitId(LinearUnitId linearUnitId) {
    switch (linearUnitId) {
      case OTHER:
        return CoreLinearUnitId.OTHER;
      case CENTIMETERS:
        return CoreLinearUnitId.CENTIMETERS;
      case FEET:
        return CoreLinearUnitId.FEET;
      case INCHES:
        return CoreLinearUnitId.INCHES;
      case KILOMETERS:
        return CoreLinearUnitId.KILOMETERS;
      case METERS:
        return CoreLinearUnitId.METERS;
      case MILES:
        return CoreLinearUnitId.MILES;
      case MILLIMETERS:
        return CoreLinearUnitId.MILLIMETERS;
      case NAUTICAL_MILES:
        return CoreLinearUnitId.NAUTICALMILES;
      case YARDS:
        return CoreLinearUnitId.YARDS;
    }
    throw new UnsupportedOperationException(
        "Conversion from LinearUnitId " + linearUnitId + " to CoreLinearUnitId not supported.");
  }

  /**
   * LOADED and LOADING keep their names, and FAILEDTOLOAD and NOTLOADED gain underscores. Core
   * UNKNOWN has no public constant of its own and is folded into NOT_LOADED.
   */
  public static LoadStatus toLoadStatus(CoreLoadStatus coreLoadStatus) {
    switch (coreLoadStatus) {
      case LOADED:
        return LoadStatus.LOADED;
      case LOADING:
        return LoadStatus.LOADING;
      case FAILEDTOLOAD:
        return LoadStatus.FAILED_TO_LOAD;
      case NOTLOADED:
        return LoadStatus.NOT_LOADED;
      // This case and NOTLOADED both return NOT_LOADED, so the public value cannot tell the two
      // core states apart and cannot be mapped back to a single core state.
      case UNKNOWN:
        return LoadStatus.NOT_LOADED;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLoadStatus " + coreLoadStatus + " to LoadStatus not supported.");
  }

  /**
   * Maps the five core local item kinds. UNKNOWN keeps its name and the four mobile kinds gain
   * underscores, e.g. MOBILESCENEPACKAGE becomes MOBILE_SCENE_PACKAGE.
   */
  public static LocalItem.Type toLocalItemType(CoreLocalItemType coreLocalItemType) {
    switch (coreLocalItemType) {
      case UNKNOWN:
        return LocalItem.Type.UNKNOWN;
      case MOBILEMAP:
        return LocalItem.Type.MOBILE_MAP;
      case MOBILESCENE:
        return LocalItem.Type.MOBILE_SCENE;
      case MOBILEMAPPACKAGE:
        return LocalItem.Type.MOBILE_MAP_PACKAGE;
      case MOBILESCENEPACKAGE:
        return LocalItem.Type.MOBILE_SCENE_PACKAGE;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreLocalItemType " + coreLocalItemType + " to LocalItem.Type not supported.");
  }

  /**
   * Converts the formatter's MGRS mode to the core mode by dropping underscores, so
   * NEW_180_IN_ZONE_01 becomes NEW180INZONE01. The NEW and OLD variants for zones 01 and 60 are
   * four separate cases, and swapping any two targets would silently change the conversion.
   */
  public static CoreMGRSConversionMode toCoreMgrsConversionMode(
      CoordinateFormatter.MgrsConversionMode mgrsConversionMode) {
    switch (mgrsConversionMode) {
      case AUTOMATIC:
        return CoreMGRSConversionMode.AUTOMATIC;
      case NEW_180_IN_ZONE_01:
        return CoreMGRSConversionMode.NEW180INZONE01;
      case NEW_180_IN_ZONE_60:
        return CoreMGRSConversionMode.NEW180INZONE60;
      case OLD_180_IN_ZONE_01:
        return CoreMGRSConversionMode.OLD180INZONE01;
      case OLD_180_IN_ZONE_60:
        return CoreMGRSConversionMode.OLD180INZONE60;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoordinateFormatter.MgrsConversionMode " + mgrsConversionMode +
            " to CoreMGRSConversionMode not supported.");
  }

  /**
   * The two label units map by name: KILOMETERSMETERS becomes KILOMETERS_METERS and METERS is
   * unchanged.
   */
  public static MgrsGrid.LabelUnit toMgrsGridLabelUnit(CoreMGRSGridLabelUnit coreMgrsGridLabelUnit) {
    switch (coreMgrsGridLabelUnit) {
      case KILOMETERSMETERS:
        return MgrsGrid.LabelUnit.KILOMETERS_METERS;
      case METERS:
        return MgrsGrid.LabelUnit.METERS;
    }
    throw new UnsupportedOperationException(
        "Conversion from CoreMGRSGridLabelUnit " + coreMgrsGridLabelUnit +
            " to MgrsGrid.LabelUnit not supported.");
  }

  /**
   * Inverse of toMgrsGridLabelUnit; a value other than KILOMETERS_METERS or METERS reaches the
   * exception.
   */
  public static CoreMGRSGridLabelUnit toCoreMgrsGridLabelUnit(MgrsGrid.LabelUnit mgrsGridLabelUnit) {
    switch (mgrsGridLabelUnit) {
      case KILOMETERS_METERS:
        return CoreMGRSGridLabelUnit.KILOMETERSMETERS;
      case METERS:
        return CoreMGRSGridLabelUnit.METERS;
    }
    throw new UnsupportedOperationException(
        "Conversion from MgrsGrid.LabelUnit " + mgrsGridLabelUnit + " to CoreMGRSGridLabelUnit not supported.");
  }

  /**
   * Converts the core image format into the layer's nested enum across eleven constants, DEFAULT
   * and UNKNOWN included. JPGPNG is the only name that changes, becoming JPG_PNG, while the PNG
   * variants keep their digit suffixes, e.g. PNG8 to PNG8.
   */
  public static ArcGISMapImageLayer.ImageFormat toImageFormat(
      CoreMapServiceImageFormat coreMapServiceImageFormat) {
    switch (coreMapServiceImageFormat) {
      case DEFAULT:
        return ArcGISMapImageLayer.ImageFormat.DEFAULT;
      case PNG:
        return ArcGISMapImageLayer.ImageFormat.PNG;
      case PNG8:
        return ArcGISMapImageLayer.ImageFormat.PNG8;
      case PNG24:
        return ArcGISMapImageLayer.ImageFormat.PNG24;
      case PNG32:
        return ArcGISMapImageLayer.ImageFormat.PNG32;
      case JPG:
        return ArcGISMapImageLayer.ImageFormat.JPG;
      case JPGPNG:
        return ArcGISMapImageLayer.ImageFormat.JPG_PNG;
      case BMP:
        return ArcGISMapImageLayer.ImageFormat.BMP;
      case GIF:
        return ArcGISMapImageLayer.ImageFormat.GIF;
      case TIFF:
        return ArcGISMapImageLayer.ImageFormat.TIFF;
      case UNKNOWN:
        return ArcGISMapImageLayer.ImageFormat.UNKNOWN;
    }
    // Like every other exception here, the message gives the value and both enum types, so the
    // failing constant and direction can be read from the message alone.
    throw new UnsupportedOperationException(
        "Conversion from CoreMapServiceImageFormat " + coreMapServiceImageFormat +
            " to ArcGISMapImageLayer.ImageFormat not supported.");
  }
}

/*
 * Static methods translate one enumeration constant at a time, each with a switch that pairs every
 * handled constant with the matching constant of the other enum. The names usually differ only in
 * underscores, such as RADIO_FOLDER and RADIOFOLDER. No state is shared and each method reads only
 * its argument, so calls need no particular order. KML color mode, geometry type, graphic type,
 * refresh status, tour status and viewpoint type are converted in one direction only. List item
 * type, refresh mode, units type, view refresh mode and every label type have a matched pair of
 * methods whose cases invert each other. A value with no case reaches the default branch, which
 * throws UnsupportedOperationException naming the value and both types, while a null argument
 * throws NullPointerException at the switch before any case is chosen.
 */
package com.esri.arcgisruntime.conversion;

import com.esri.arcgisruntime.internal.jni.CoreKMLColorMode;
import com.esri.arcgisruntime.internal.jni.CoreKMLGeometryType;
import com.esri.arcgisruntime.internal.jni.CoreKMLGraphicType;
import com.esri.arcgisruntime.internal.jni.CoreKMLListItemType;
import com.esri.arcgisruntime.internal.jni.CoreKMLRefreshMode;
import com.esri.arcgisruntime.internal.jni.CoreKMLRefreshStatus;
import com.esri.arcgisruntime.internal.jni.CoreKMLTourStatus;
import com.esri.arcgisruntime.internal.jni.CoreKMLUnitsType;
import com.esri.arcgisruntime.internal.jni.CoreKMLViewRefreshMode;
import com.esri.arcgisruntime.internal.jni.CoreKMLViewpointType;
import com.esri.arcgisruntime.internal.jni.CoreLabelAngleRotationType;
import com.esri.arcgisruntime.internal.jni.CoreLabelDeconflictionStrategy;
import com.esri.arcgisruntime.internal.jni.CoreLabelLineConnection;
import com.esri.arcgisruntime.internal.jni.CoreLabelMultipartStrategy;
import com.esri.arcgisruntime.internal.jni.CoreLabelOverlapStrategy;
import com.esri.arcgisruntime.internal.jni.CoreLabelOverrunStrategy;
import com.esri.arcgisruntime.internal.jni.CoreLabelRemoveDuplicatesStrategy;
import com.esri.arcgisruntime.internal.jni.CoreLabelRepeatStrategy;
import com.esri.arcgisruntime.internal.jni.CoreLabelStackAlignment;
import com.esri.arcgisruntime.internal.jni.CoreLabelStackBreakPosition;
import com.esri.arcgisruntime.mapping.labeling.LabelAngleRotationType;
import com.esri.arcgisruntime.mapping.labeling.LabelDeconflictionStrategy;
import com.esri.arcgisruntime.mapping.labeling.LabelLineConnection;
import com.esri.arcgisruntime.mapping.labeling.LabelMultipartStrategy;
import com.esri.arcgisruntime.mapping.labeling.LabelOverlapStrategy;
import com.esri.arcgisruntime.mapping.labeling.LabelOverrunStrategy;
import com.esri.arcgisruntime.mapping.labeling.LabelRemoveDuplicatesStrategy;
import com.esri.arcgisruntime.mapping.labeling.LabelRepeatStrategy;
import com.esri.arcgisruntime.mapping.labeling.LabelStackAlignment;
import com.esri.arcgisruntime.mapping.labeling.LabelStackBreakPosition;
import com.esri.arcgisruntime.ogc.kml.KmlColorMode;
import com.esri.arcgisruntime.ogc.kml.KmlContainer;
import com.esri.arcgisruntime.ogc.kml.KmlGeometry;
import com.esri.arcgisruntime.ogc.kml.KmlNode;
import com.esri.arcgisruntime.ogc.kml.KmlPlacemark;
import com.esri.arcgisruntime.ogc.kml.KmlRefreshMode;
import com.esri.arcgisruntime.ogc.kml.KmlTourStatus;
import com.esri.arcgisruntime.ogc.kml.KmlUnitsType;
import com.esri.arcgisruntime.ogc.kml.KmlViewRefreshMode;
import com.esri.arcgisruntime.ogc.kml.KmlViewpoint;

// Maps KML and label enumerations between the public API types and their core counterparts,
// in both directions.
public final class CoreTypeConverter {

  /**
   * Sends a public color mode to the core, where NORMAL and RANDOM map to the core constants of
   * the same name. A null colorMode throws NullPointerException at the switch, because a switch on
   * an enum reads the constant's ordinal, so callers must pass a value.
   */
  public static CoreKMLColorMode toCoreColorMode(KmlColorMode colorMode) {
    switch (colorMode) {
      case NORMAL:
        return CoreKMLColorMode.NORMAL;
      case RANDOM:
        return CoreKMLColorMode.RANDOM;
      // Reached only by a KmlColorMode constant with no case above. The message embeds the
      // constant's string form. A constant newly added to KmlColorMode still compiles but fails
      // here at runtime until it gets a case.
      default:
        throw new UnsupportedOperationException(
            "Conversion from KmlColorMode " + colorMode + " to CoreKMLColorMode not supported.");
    }
  }

  /**
   * Reads the core geometry kind back into the nested public type KmlGeometry.Type. All five
   * handled constants keep their names unchanged, and UNKNOWN is passed through as an ordinary
   * value rather than treated as an error.
   */
  public static KmlGeometry.Type toKmlGeometryType(CoreKMLGeometryType coreKMLGeometryType) {
    switch (coreKMLGeometryType) {
      case POINT:
        return KmlGeometry.Type.POINT;
      case POLYLINE:
        return KmlGeometry.Type.POLYLINE;
      case POLYGON:
        return KmlGeometry.Type.POLYGON;
      case MODEL:
        return KmlGeometry.Type.MODEL;
      case UNKNOWN:
        return KmlGeometry.Type.UNKNOWN;
      // Only a core constant outside the five above lands here, and the caller sees this exception
      // rather than a fallback to UNKNOWN.
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreKMLGeometryType " + coreKMLGeometryType +
                " to KmlGeometry.Type not supported.");
    }
  }

  /**
   * Converts the core placemark graphic kind to KmlPlacemark.GraphicType, handling ten constants.
   * The public names split compound words with underscores: core EXTRUDEDPOLYGON returns
   * EXTRUDED_POLYGON and MULTIGEOMETRY returns MULTI_GEOMETRY.
   */
  public static KmlPlacemark.GraphicType toKmlGraphicType(CoreKMLGraphicType coreKMLGraphicType) {
    switch (coreKMLGraphicType) {
      case NONE:
        return KmlPlacemark.GraphicType.NONE;
      case POINT:
        return KmlPlacemark.GraphicType.POINT;
      case POLYLINE:
        return KmlPlacemark.GraphicType.POLYLINE;
      case POLYGON:
        return KmlPlacemark.GraphicType.POLYGON;
      // The three extruded cases are distinct from the plain POINT, POLYLINE and POLYGON cases
      // above, so an extruded core value keeps its extrusion in the public type.
      case EXTRUDEDPOINT:
        return KmlPlacemark.GraphicType.EXTRUDED_POINT;
      case EXTRUDEDPOLYLINE:
        return KmlPlacemark.GraphicType.EXTRUDED_POLYLINE;
      case EXTRUDEDPOLYGON:
        return KmlPlacemark.GraphicType.EXTRUDED_POLYGON;
      case MODEL:
        return KmlPlacemark.GraphicType.MODEL;
      case MULTIGEOMETRY:
        return KmlPlacemark.GraphicType.MULTI_GEOMETRY;
      // UNKNOWN is an ordinary case here and maps to the public UNKNOWN, so the default below
      // covers only core constants not listed at all.
      case UNKNOWN:
        return KmlPlacemark.GraphicType.UNKNOWN;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreKMLGraphicType " + coreKMLGraphicType +
                " to KmlPlacemark.GraphicType not supported.");
    }
  }

  /**
   * Converts a container's list item style toward the core and is the inverse of
   * toKmlListItemType. For each of the five handled values a round trip returns the starting
   * value, for example RADIO_FOLDER to RADIOFOLDER and back.
   */
  public static CoreKMLListItemType toCoreListItemType(KmlContainer.ListItemType listItemType) {
    switch (listItemType) {
      case CHECK:
        return CoreKMLListItemType.CHECK;
      case RADIO_FOLDER:
        return CoreKMLListItemType.RADIOFOLDER;
      case CHECK_HIDE_CHILDREN:
        return CoreKMLListItemType.CHECKHIDECHILDREN;
      // UNKNOWN sits before CHECK_OFF_ONLY, but case order in a switch has no effect on the
      // result. Cases may be reordered or appended as long as each constant appears once.
      case UNKNOWN:
        return CoreKMLListItemType.UNKNOWN;
      case CHECK_OFF_ONLY:
        return CoreKMLListItemType.CHECKOFFONLY;
      default:
        throw new UnsupportedOperationException(
            "Conversion from KmlContainer.ListItemType " + listItemType +
                " to CoreKMLListItemType not supported.");
    }
  }

  /**
   * Converts a core list item style to KmlContainer.ListItemType, mirroring toCoreListItemType
   * case for case. A case added to one of the two methods needs its partner in the other, or the
   * round trip ends in an exception.
   */
  public static KmlContainer.ListItemType toKmlListItemType(CoreKMLListItemType coreKMLListItemType) {
    switch (coreKMLListItemType) {
      case CHECK:
        return KmlContainer.ListItemType.CHECK;
      case RADIOFOLDER:
        return KmlContainer.ListItemType.RADIO_FOLDER;
      case CHECKHIDECHILDREN:
        return KmlContainer.ListItemType.CHECK_HIDE_CHILDREN;
      case UNKNOWN:
        return KmlContainer.ListItemType.UNKNOWN;
      case CHECKOFFONLY:
        return KmlContainer.ListItemType.CHECK_OFF_ONLY;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreKMLListItemType " + coreKMLListItemType +
                " to KmlContainer.ListItemType not supported.");
    }
  }

  /**
   * Maps the three public refresh modes to core names without underscores, so ON_INTERVAL becomes
   * ONINTERVAL. toKmlRefreshMode reverses each of the three.
   */
  public static CoreKMLRefreshMode toCoreRefreshMode(KmlRefreshMode refreshMode) {
    switch (refreshMode) {
      case ON_CHANGE:
        return CoreKMLRefreshMode.ONCHANGE;
      case ON_INTERVAL:
        return CoreKMLRefreshMode.ONINTERVAL;
      case ON_EXPIRE:
        return CoreKMLRefreshMode.ONEXPIRE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from KmlRefreshMode " + refreshMode + " to CoreKMLRefreshMode not supported.");
    }
  }

  /**
   * Reverse of toCoreRefreshMode: ONCHANGE, ONINTERVAL and ONEXPIRE come back as ON_CHANGE,
   * ON_INTERVAL and ON_EXPIRE. Converting a mode to core and back therefore returns the same
   * constant.
   */
  public static KmlRefreshMode toKmlRefreshMode(CoreKMLRefreshMode coreRefreshMode) {
    switch (coreRefreshMode) {
      case ONCHANGE:
        return KmlRefreshMode.ON_CHANGE;
      case ONINTERVAL:
        return KmlRefreshMode.ON_INTERVAL;
      case ONEXPIRE:
        return KmlRefreshMode.ON_EXPIRE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreKMLRefreshMode " + coreRefreshMode + " to KmlRefreshMode not supported.");
    }
  }

  /**
   * Reports a node's core refresh status in public form, and only this direction is converted
   * here. Core INPROGRESS becomes IN_PROGRESS, while NONE, COMPLETED and FAILED keep their names.
   */
  public static KmlNode.RefreshStatus toKmlRefreshStatus(CoreKMLRefreshStatus coreRefreshStatus) {
    switch (coreRefreshStatus) {
      case NONE:
        return KmlNode.RefreshStatus.NONE;
      case INPROGRESS:
        return KmlNode.RefreshStatus.IN_PROGRESS;
      case COMPLETED:
        return KmlNode.RefreshStatus.COMPLETED;
      case FAILED:
        return KmlNode.RefreshStatus.FAILED;
      // Thrown for a core status outside the four handled ones. The message names both types,
      // which tells this failure apart from the similar tour status conversion.
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreKMLRefreshStatus " + coreRefreshStatus +
                " to KmlNode.RefreshStatus not supported.");
    }
  }

  /**
   * Turns a core tour playback status into KmlTourStatus, handling six constants. Core
   * NOTINITIALIZED is returned as NOT_INITIALIZED and the other five keep their names.
   */
  public static KmlTourStatus toKmlTourStatus(CoreKMLTourStatus coreKMLTourStatus) {
    switch (coreKMLTourStatus) {
      case NOTINITIALIZED:
        return KmlTourStatus.NOT_INITIALIZED;
      case INITIALIZING:
        return KmlTourStatus.INITIALIZING;
      case INITIALIZED:
        return KmlTourStatus.INITIALIZED;
      case PLAYING:
        return KmlTourStatus.PLAYING;
      case PAUSED:
        return KmlTourStatus.PAUSED;
      // COMPLETED here is the tour enum's constant, separate from the refresh status COMPLETED
      // above. Case labels in an enum switch always name constants of the type being switched on.
      case COMPLETED:
        return KmlTourStatus.COMPLETED;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreKMLTourStatus " + coreKMLTourStatus + " to KmlTourStatus not supported.");
    }
  }

  /**
   * Sends a public units type to the core. INSET_PIXELS is the only renamed value and becomes
   * INSETPIXELS, while FRACTION and PIXELS keep their names.
   */
  public static CoreKMLUnitsType toCoreUnitsType(KmlUnitsType unitsType) {
    switch (unitsType) {
      case FRACTION:
        return CoreKMLUnitsType.FRACTION;
      case PIXELS:
        return CoreKMLUnitsType.PIXELS;
      case INSET_PIXELS:
        return CoreKMLUnitsType.INSETPIXELS;
      default:
        throw new UnsupportedOperationException(
            "Conversion from KmlUnitsType " + unitsType + " to CoreKMLUnitsType not supported.");
    }
  }

  /**
   * Inverse of toCoreUnitsType: core INSETPIXELS returns INSET_PIXELS, which toCoreUnitsType turns
   * back into INSETPIXELS.
   */
  public static KmlUnitsType toKmlUnitsType(CoreKMLUnitsType coreUnitsType) {
    switch (coreUnitsType) {
      case FRACTION:
        return KmlUnitsType.FRACTION;
      case PIXELS:
        return KmlUnitsType.PIXELS;
      case INSETPIXELS:
        return KmlUnitsType.INSET_PIXELS;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreKMLUnitsType " + coreUnitsType + " to KmlUnitsType not supported.");
    }
  }

  /**
   * Converts the public view refresh mode to the core, removing the underscores from ON_STOP,
   * ON_REQUEST and ON_REGION, while NEVER passes through by name. It pairs with
   * toKmlViewRefreshMode, and the two handle the same four constants.
   */
  public static CoreKMLViewRefreshMode toCoreViewRefreshMode(KmlViewRefreshMode viewRefreshMode) {
    switch (viewRefreshMode) {
      case NEVER:
        return CoreKMLViewRefreshMode.NEVER;
      case ON_STOP:
        return CoreKMLViewRefreshMode.ONSTOP;
      case ON_REQUEST:
        return CoreKMLViewRefreshMode.ONREQUEST;
      case ON_REGION:
        return CoreKMLViewRefreshMode.ONREGION;
      default:
        throw new UnsupportedOperationException(
            "Conversion from KmlViewRefreshMode " + viewRefreshMode + " to CoreKMLViewRefreshMode not supported.");
    }
  }

  /**
   * Reverse of toCoreViewRefreshMode, so core ONREGION comes back as ON_REGION. This enum is a
   * separate type from KmlRefreshMode, so the two refresh conversions are not interchangeable even
   * though some names look alike.
   */
  public static KmlViewRefreshMode toKmlViewRefreshMode(CoreKMLViewRefreshMode coreViewRefreshMode) {
    switch (coreViewRefreshMode) {
      case NEVER:
        return KmlViewRefreshMode.NEVER;
      case ONSTOP:
        return KmlViewRefreshMode.ON_STOP;
      case ONREQUEST:
        return KmlViewRefreshMode.ON_REQUEST;
      case ONREGION:
        return KmlViewRefreshMode.ON_REGION;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreKMLViewRefreshMode " + coreViewRefreshMode + " to KmlViewRefreshMode not supported.");
    }
  }

  /**
   * Reports the core viewpoint kind as KmlViewpoint.Type, and only this direction is converted
   * here. LOOKAT becomes LOOK_AT, and UNKNOWN maps to UNKNOWN rather than throwing.
   */
  public static KmlViewpoint.Type toKmlViewpointType(CoreKMLViewpointType coreViewpointType) {
    switch (coreViewpointType) {
      case CAMERA:
        return KmlViewpoint.Type.CAMERA;
      case LOOKAT:
        return KmlViewpoint.Type.LOOK_AT;
      case UNKNOWN:
        return KmlViewpoint.Type.UNKNOWN;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreKMLViewpointType " + coreViewpointType + " to KmlViewpoint.Type not supported.");
    }
  }

  // CoreLabelAngleRotationType to LabelAngleRotationType
  public static LabelAngleRotationType toLabelAngleRotationType(CoreLabelAngleRotationType coreLabelAngleRotationType) {
    // AUTOMATIC, ARITHMETIC and GEOGRAPHIC each keep their exact names across the two enums, and
    // toCoreLabelAngleRotationType below inverts this switch case for case.
    switch (coreLabelAngleRotationType) {
      case AUTOMATIC:
        return LabelAngleRotationType.AUTOMATIC;
      case ARITHMETIC:
        return LabelAngleRotationType.ARITHMETIC;
      case GEOGRAPHIC:
        return LabelAngleRotationType.GEOGRAPHIC;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelAngleRotationType " + coreLabelAngleRotationType + " to LabelAngleRotationType not supported.");
    }
  }

  // LabelAngleRotationType to CoreLabelAngleRotationType
  public static CoreLabelAngleRotationType toCoreLabelAngleRotationType(LabelAngleRotationType labelAngleRotationType) {
    // Mirror of the switch above, so a public rotation type converted to core and back yields the
    // same constant for all three handled values.
    switch (labelAngleRotationType) {
      case AUTOMATIC:
        return CoreLabelAngleRotationType.AUTOMATIC;
      case ARITHMETIC:
        return CoreLabelAngleRotationType.ARITHMETIC;
      case GEOGRAPHIC:
        return CoreLabelAngleRotationType.GEOGRAPHIC;
      default:
        throw new UnsupportedOperationException(
            "Conversion from LabelAngleRotationType " + labelAngleRotationType + " to CoreLabelAngleRotationType not supported.");
    }
  }

  // CoreLabelDeconflictionStrategy to LabelDeconflictionStrategy
  public static LabelDeconflictionStrategy toLabelDeconflictionStrategy(CoreLabelDeconflictionStrategy coreLabelDeconflictionStrategy) {
    // Handles five strategies. Four keep their names, and core DYNAMICNEVERREMOVE becomes
    // DYNAMIC_NEVER_REMOVE, a value separate from plain DYNAMIC.
    switch (coreLabelDeconflictionStrategy) {
      case AUTOMATIC:
        return LabelDeconflictionStrategy.AUTOMATIC;
      case DYNAMIC:
        return LabelDeconflictionStrategy.DYNAMIC;
      case NONE:
        return LabelDeconflictionStrategy.NONE;
      case STATIC:
        return LabelDeconflictionStrategy.STATIC;
      case DYNAMICNEVERREMOVE:
        return LabelDeconflictionStrategy.DYNAMIC_NEVER_REMOVE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelDeconflictionStrategy " + coreLabelDeconflictionStrategy + " to LabelDeconflictionStrategy not supported.");
    }
  }

  // LabelDeconflictionStrategy to CoreLabelDeconflictionStrategy
  public static CoreLabelDeconflictionStrategy toCoreLabelDeconflictionStrategy(LabelDeconflictionStrategy labelDeconflictionStrategy) {
    // Inverse of toLabelDeconflictionStrategy, sending DYNAMIC_NEVER_REMOVE to DYNAMICNEVERREMOVE.
    // NONE is a real strategy and is converted like the others, while a null argument still throws
    // NullPointerException at the switch.
    switch (labelDeconflictionStrategy) {
      case AUTOMATIC:
        return CoreLabelDeconflictionStrategy.AUTOMATIC;
      case DYNAMIC:
        return CoreLabelDeconflictionStrategy.DYNAMIC;
      case NONE:
        return CoreLabelDeconflictionStrategy.NONE;
      case STATIC:
        return CoreLabelDeconflictionStrategy.STATIC;
      case DYNAMIC_NEVER_REMOVE:
        return CoreLabelDeconflictionStrategy.DYNAMICNEVERREMOVE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from LabelDeconflictionStrategy " + labelDeconflictionStrategy + " to CoreLabelDeconflictionStrategy not supported.");
    }
  }

  // CoreLabelLineConnection to LabelLineConnection
  public static LabelLineConnection toLabelLineConnection(CoreLabelLineConnection coreLabelLineConnection) {
    // Core MINIMIZELABELS and UNAMBIGUOUSLABELS gain underscores in the public enum, while
    // AUTOMATIC and NONE keep their names.
    switch (coreLabelLineConnection) {
      case AUTOMATIC:
        return LabelLineConnection.AUTOMATIC;
      case MINIMIZELABELS:
        return LabelLineConnection.MINIMIZE_LABELS;
      case NONE:
        return LabelLineConnection.NONE;
      case UNAMBIGUOUSLABELS:
        return LabelLineConnection.UNAMBIGUOUS_LABELS;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelLineConnection " + coreLabelLineConnection + " to LabelLineConnection not supported.");
    }
  }

  // LabelLineConnection to CoreLabelLineConnection
  public static CoreLabelLineConnection toCoreLabelLineConnection(LabelLineConnection labelLineConnection) {
    // Reverses the line connection switch above, so each of the four public values survives a
    // round trip through the core type.
    switch (labelLineConnection) {
      case AUTOMATIC:
        return CoreLabelLineConnection.AUTOMATIC;
      case MINIMIZE_LABELS:
        return CoreLabelLineConnection.MINIMIZELABELS;
      case NONE:
        return CoreLabelLineConnection.NONE;
      case UNAMBIGUOUS_LABELS:
        return CoreLabelLineConnection.UNAMBIGUOUSLABELS;
      default:
        throw new UnsupportedOperationException(
            "Conversion from LabelLineConnection " + labelLineConnection + " to CoreLabelLineConnection not supported.");
    }
  }

  // CoreLabelMultipartStrategy to LabelMultipartStrategy
  public static LabelMultipartStrategy toLabelMultipartStrategy(CoreLabelMultipartStrategy coreLabelMultipartStrategy) {
    // The four core multipart strategies that begin with LABEL are split into words, so
    // LABELPERSEGMENT becomes LABEL_PER_SEGMENT. AUTOMATIC is unchanged.
    switch (coreLabelMultipartStrategy) {
      case AUTOMATIC:
        return LabelMultipartStrategy.AUTOMATIC;
      case LABELLARGEST:
        return LabelMultipartStrategy.LABEL_LARGEST;
      case LABELPERFEATURE:
        return LabelMultipartStrategy.LABEL_PER_FEATURE;
      case LABELPERPART:
        return LabelMultipartStrategy.LABEL_PER_PART;
      case LABELPERSEGMENT:
        return LabelMultipartStrategy.LABEL_PER_SEGMENT;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelMultipartStrategy " + coreLabelMultipartStrategy + " to LabelMultipartStrategy not supported.");
    }
  }

  // LabelMultipartStrategy to CoreLabelMultipartStrategy
  public static CoreLabelMultipartStrategy toCoreLabelMultipartStrategy(LabelMultipartStrategy labelMultipartStrategy) {
    // Inverse of toLabelMultipartStrategy over the same five constants. LABEL_PER_FEATURE,
    // LABEL_PER_PART and LABEL_PER_SEGMENT are distinct cases, each with its own core target.
    switch (labelMultipartStrategy) {
      case AUTOMATIC:
        return CoreLabelMultipartStrategy.AUTOMATIC;
      case LABEL_LARGEST:
        return CoreLabelMultipartStrategy.LABELLARGEST;
      case LABEL_PER_FEATURE:
        return CoreLabelMultipartStrategy.LABELPERFEATURE;
      case LABEL_PER_PART:
        return CoreLabelMultipartStrategy.LABELPERPART;
      case LABEL_PER_SEGMENT:
        return CoreLabelMultipartStrategy.LABELPERSEGMENT;
      default:
        throw new UnsupportedOperationException(
            "Conversion from LabelMultipartStrategy " + labelMultipartStrategy + " to CoreLabelMultipartStrategy not supported.");
    }
  }

  // CoreLabelOverlapStrategy to LabelOverlapStrategy
  public static LabelOverlapStrategy toLabelOverlapStrategy(CoreLabelOverlapStrategy coreLabelOverlapStrategy) {
    // All four overlap strategies have identical names on both sides, so each case returns the
    // public constant of the same name.
    switch (coreLabelOverlapStrategy) {
      case AUTOMATIC:
        return LabelOverlapStrategy.AUTOMATIC;
      case ALLOW:
        return LabelOverlapStrategy.ALLOW;
      case AVOID:
        return LabelOverlapStrategy.AVOID;
      case EXCLUDE:
        return LabelOverlapStrategy.EXCLUDE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelOverlapStrategy " + coreLabelOverlapStrategy + " to LabelOverlapStrategy not supported.");
    }
  }

  // LabelOverlapStrategy to CoreLabelOverlapStrategy
  public static CoreLabelOverlapStrategy toCoreLabelOverlapStrategy(LabelOverlapStrategy labelOverlapStrategy) {
    // Mirror of toLabelOverlapStrategy, so converting EXCLUDE to core and back returns EXCLUDE.
    switch (labelOverlapStrategy) {
      case AUTOMATIC:
        return CoreLabelOverlapStrategy.AUTOMATIC;
      case ALLOW:
        return CoreLabelOverlapStrategy.ALLOW;
      case AVOID:
        return CoreLabelOverlapStrategy.AVOID;
      case EXCLUDE:
        return CoreLabelOverlapStrategy.EXCLUDE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from LabelOverlapStrategy " + labelOverlapStrategy + " to CoreLabelOverlapStrategy not supported.");
    }
  }

  // CoreLabelOverrunStrategy to LabelOverrunStrategy
  public static LabelOverrunStrategy toLabelOverrunStrategy(CoreLabelOverrunStrategy coreLabelOverrunStrategy) {
    // Handles AUTOMATIC, NONE and ALLOW with unchanged names. The overrun enums are distinct types
    // from the overlap enums, even though ALLOW appears in both.
    switch (coreLabelOverrunStrategy) {
      case AUTOMATIC:
        return LabelOverrunStrategy.AUTOMATIC;
      case NONE:
        return LabelOverrunStrategy.NONE;
      case ALLOW:
        return LabelOverrunStrategy.ALLOW;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelOverrunStrategy " + coreLabelOverrunStrategy + " to LabelOverrunStrategy not supported.");
    }
  }

  // LabelOverrunStrategy to CoreLabelOverrunStrategy
  public static CoreLabelOverrunStrategy toCoreLabelOverrunStrategy(LabelOverrunStrategy labelOverrunStrategy) {
    // Inverse of toLabelOverrunStrategy over the same three constants, so each public value
    // returns unchanged after a trip through the core type.
    switch (labelOverrunStrategy) {
      case AUTOMATIC:
        return CoreLabelOverrunStrategy.AUTOMATIC;
      case NONE:
        return CoreLabelOverrunStrategy.NONE;
      case ALLOW:
        return CoreLabelOverrunStrategy.ALLOW;
      default:
        throw new UnsupportedOperationException(
            "Conversion from LabelOverrunStrategy " + labelOverrunStrategy + " to CoreLabelOverrunStrategy not supported.");
    }
  }

  // CoreLabelRemoveDuplicatesStrategy to LabelRemoveDuplicatesStrategy
  public static LabelRemoveDuplicatesStrategy toLabelRemoveDuplicatesStrategy(CoreLabelRemoveDuplicatesStrategy coreLabelRemoveDuplicatesStrategy) {
    // Core FEATURETYPE and LABELCLASS become FEATURE_TYPE and LABEL_CLASS, while ALL, AUTOMATIC
    // and NONE keep their names, giving five cases.
    switch (coreLabelRemoveDuplicatesStrategy) {
      case AUTOMATIC:
        return LabelRemoveDuplicatesStrategy.AUTOMATIC;
      case ALL:
        return LabelRemoveDuplicatesStrategy.ALL;
      case FEATURETYPE:
        return LabelRemoveDuplicatesStrategy.FEATURE_TYPE;
      case LABELCLASS:
        return LabelRemoveDuplicatesStrategy.LABEL_CLASS;
      case NONE:
        return LabelRemoveDuplicatesStrategy.NONE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelRemoveDuplicatesStrategy " + coreLabelRemoveDuplicatesStrategy + " to LabelRemoveDuplicatesStrategy not supported.");
    }
  }

  // LabelRemoveDuplicatesStrategy to CoreLabelRemoveDuplicatesStrategy
  public static CoreLabelRemoveDuplicatesStrategy toCoreLabelRemoveDuplicatesStrategy(LabelRemoveDuplicatesStrategy labelRemoveDuplicatesStrategy) {
    // Reverses the duplicate-removal switch above. Each of the five public values, NONE included,
    // maps to a core constant rather than to the default branch.
    switch (labelRemoveDuplicatesStrategy) {
      case AUTOMATIC:
        return CoreLabelRemoveDuplicatesStrategy.AUTOMATIC;
      case ALL:
        return CoreLabelRemoveDuplicatesStrategy.ALL;
      case FEATURE_TYPE:
        return CoreLabelRemoveDuplicatesStrategy.FEATURETYPE;
      case LABEL_CLASS:
        return CoreLabelRemoveDuplicatesStrategy.LABELCLASS;
      case NONE:
        return CoreLabelRemoveDuplicatesStrategy.NONE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from LabelRemoveDuplicatesStrategy " + labelRemoveDuplicatesStrategy + " to CoreLabelRemoveDuplicatesStrategy not supported.");
    }
  }

  // CoreLabelRepeatStrategy to LabelRepeatStrategy
  public static LabelRepeatStrategy toLabelRepeatStrategy(CoreLabelRepeatStrategy coreLabelRepeatStrategy) {
    // AUTOMATIC, NONE and REPEAT carry over by name, and toCoreLabelRepeatStrategy inverts them
    // one for one.
    switch (coreLabelRepeatStrategy) {
      case AUTOMATIC:
        return LabelRepeatStrategy.AUTOMATIC;
      case NONE:
        return LabelRepeatStrategy.NONE;
      case REPEAT:
        return LabelRepeatStrategy.REPEAT;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelRepeatStrategy " + coreLabelRepeatStrategy + " to LabelRepeatStrategy not supported.");
    }
  }

  // LabelRepeatStrategy to CoreLabelRepeatStrategy
  public static CoreLabelRepeatStrategy toCoreLabelRepeatStrategy(LabelRepeatStrategy labelRepeatStrategy) {
    // Mirror of toLabelRepeatStrategy. A public constant without a case here reaches the default
    // and throws rather than falling back to AUTOMATIC.
    switch (labelRepeatStrategy) {
      case AUTOMATIC:
        return CoreLabelRepeatStrategy.AUTOMATIC;
      case NONE:
        return CoreLabelRepeatStrategy.NONE;
      case REPEAT:
        return CoreLabelRepeatStrategy.REPEAT;
      default:
        throw new UnsupportedOperationException(
            "Conversion from LabelRepeatStrategy " + labelRepeatStrategy + " to CoreLabelRepeatStrategy not supported.");
    }
  }

  // CoreLabelStackAlignment to LabelStackAlignment
  public static LabelStackAlignment toLabelStackAlignment(CoreLabelStackAlignment coreLabelStackAlignment) {
    // Core TEXTSYMBOL becomes TEXT_SYMBOL, while AUTOMATIC and DYNAMIC keep their names.
    switch (coreLabelStackAlignment) {
      case AUTOMATIC:
        return LabelStackAlignment.AUTOMATIC;
      case DYNAMIC:
        return LabelStackAlignment.DYNAMIC;
      case TEXTSYMBOL:
        return LabelStackAlignment.TEXT_SYMBOL;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelStackAlignment " + coreLabelStackAlignment + " to LabelStackAlignment not supported.");
    }
  }

  // LabelStackAlignment to CoreLabelStackAlignment
  public static CoreLabelStackAlignment toCoreLabelStackAlignment(LabelStackAlignment labelStackAlignment) {
    // Inverse of toLabelStackAlignment, so TEXT_SYMBOL returns TEXTSYMBOL and a round trip keeps
    // each of the three values.
    switch (labelStackAlignment) {
      case AUTOMATIC:
        return CoreLabelStackAlignment.AUTOMATIC;
      case DYNAMIC:
        return CoreLabelStackAlignment.DYNAMIC;
      case TEXT_SYMBOL:
        return CoreLabelStackAlignment.TEXTSYMBOL;
      default:
        throw new UnsupportedOperationException(
            "Conversion from LabelStackAlignment " + labelStackAlignment + " to CoreLabelStackAlignment not supported.");
    }
  }

  // CoreLabelStackBreakPosition to LabelStackBreakPosition
  public static LabelStackBreakPosition toLabelStackBreakPosition(CoreLabelStackBreakPosition coreLabelStackBreakPosition) {
    // AFTER, AUTOMATIC and BEFORE map by identical names. The cases are listed alphabetically, but
    // switch order has no effect on which constant is returned.
    switch (coreLabelStackBreakPosition) {
      case AFTER:
        return LabelStackBreakPosition.AFTER;
      case AUTOMATIC:
        return LabelStackBreakPosition.AUTOMATIC;
      case BEFORE:
        return LabelStackBreakPosition.BEFORE;
      default:
        throw new UnsupportedOperationException(
            "Conversion from CoreLabelStackBreakPosition " + coreLabelStackBreakPosition + " to LabelStackBreakPosition not supported.");
    }
  }

  // LabelStackBreakPosition to CoreLabelStackBreakPosition
  public static CoreLabelStackBreakPosition toCoreLabelStackBreakPosition(LabelStackBreakPosition labelStackBreakPosition) {
    // Sends each public break position to the core constant of the same name, matching
    // toLabelStackBreakPosition case for case.
    switch (labelStackBreakPosition) {
      case AFTER:
        return CoreLabelStackBreakPosition.AFTER;
      case AUTOMATIC:
        return CoreLabelStackBreakPosition.AUTOMATIC;
      case BEFORE:
        return CoreLabelStackBreakPosition.BEFORE;
      default:
        // As in every method of the class, the message is built by string concatenation and the
        // exception is unchecked, so callers need no throws clause and may let it propagate.
        throw new UnsupportedOperationException(
            "Conversion from LabelStackBreakPosition " + labelStackBreakPosition + " to CoreLabelStackBreakPosition not supported.");
    }
  }

}

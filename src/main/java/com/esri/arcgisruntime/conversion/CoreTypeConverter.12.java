package com.esri.arcgisruntime.conversion;
import com.esri.arcgisruntime.arcgisservices.VersionAccess;
import com.esri.arcgisruntime.internal.jni.CoreUtilityAssociationType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityAttributeComparisonOperator;
import com.esri.arcgisruntime.internal.jni.CoreUtilityCategoryComparisonOperator;
import com.esri.arcgisruntime.internal.jni.CoreUtilityMinimumStartingLocations;
import com.esri.arcgisruntime.internal.jni.CoreUtilityNetworkAttributeDataType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityNetworkSourceType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityNetworkSourceUsageType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityNetworkSyncMode;
import com.esri.arcgisruntime.internal.jni.CoreUtilityPropagatorFunctionType;
import com.esri.arcgisruntime.internal.jni.CoreUtilitySubnetworkControllerType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTerminalDirectionality;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTierTopologyType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTierType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTraceFunctionType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTraceResultType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTraceType;
import com.esri.arcgisruntime.internal.jni.CoreUtilityTraversabilityScope;
import com.esri.arcgisruntime.internal.jni.CoreVersionAccess;
import com.esri.arcgisruntime.internal.jni.CoreVerticalAlignment;
import com.esri.arcgisruntime.internal.jni.CoreViewpointType;
import com.esri.arcgisruntime.internal.jni.CoreWMSVersion;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.ogc.wms.WmsVersion;
import com.esri.arcgisruntime.symbology.TextSymbol;
import com.esri.arcgisruntime.tasks.geodatabase.UtilityNetworkSyncMode;
import com.esri.arcgisruntime.utilitynetworks.UtilityAssociationType;
import com.esri.arcgisruntime.utilitynetworks.UtilityAttributeComparisonOperator;
import com.esri.arcgisruntime.utilitynetworks.UtilityCategoryComparisonOperator;
import com.esri.arcgisruntime.utilitynetworks.UtilityMinimumStartingLocations;
import com.esri.arcgisruntime.utilitynetworks.UtilityNetworkAttribute;
import com.esri.arcgisruntime.utilitynetworks.UtilityNetworkSource;
import com.esri.arcgisruntime.utilitynetworks.UtilityPropagatorFunctionType;
import com.esri.arcgisruntime.utilitynetworks.UtilitySubnetworkControllerType;
import com.esri.arcgisruntime.utilitynetworks.UtilityTerminalDirectionality;
import com.esri.arcgisruntime.utilitynetworks.UtilityTierTopologyType;
import com.esri.arcgisruntime.utilitynetworks.UtilityTierType;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceFunctionType;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceResult;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraceType;
import com.esri.arcgisruntime.utilitynetworks.UtilityTraversabilityScope;

/**
 * Two-way mappings between utility network, version, text, viewpoint and WMS enum types and their core
 * counterparts.
 */
public final class CoreTypeConverter {

  /**
   * Returns the CoreUtilityAssociationType for the given UtilityAssociationType.
   *
   * @param associationType the UtilityAssociationType to be converted
   * @return the associated CoreUtilityAssociationType
   */
  public static CoreUtilityAssociationType toCoreAssociationType(UtilityAssociationType associationType) {
    // Each converter here switches on its argument, so a null argument throws NullPointerException
    // before any case or the default runs. Callers must pass a non-null value. Cases match by
    // constant, not by ordinal, so reordering either enum leaves the results unchanged.
    switch (associationType) {
      case CONNECTIVITY:
        return CoreUtilityAssociationType.CONNECTIVITY;
      case CONTAINMENT:
        return CoreUtilityAssociationType.CONTAINMENT;
      case ATTACHMENT:
        return CoreUtilityAssociationType.ATTACHMENT;
      // Core constant names drop the underscores, so JUNCTION_EDGE_OBJECT_CONNECTIVITY_FROM_SIDE
      // pairs with JUNCTIONEDGEOBJECTCONNECTIVITYFROMSIDE. The pairing is written out case by case
      // rather than derived from the names, so each new constant needs its own case.
      case JUNCTION_EDGE_OBJECT_CONNECTIVITY_FROM_SIDE:
        return CoreUtilityAssociationType.JUNCTIONEDGEOBJECTCONNECTIVITYFROMSIDE;
      case JUNCTION_EDGE_OBJECT_CONNECTIVITY_MIDSPAN:
        return CoreUtilityAssociationType.JUNCTIONEDGEOBJECTCONNECTIVITYMIDSPAN;
      case JUNCTION_EDGE_OBJECT_CONNECTIVITY_TO_SIDE:
        return CoreUtilityAssociationType.JUNCTIONEDGEOBJECTCONNECTIVITYTOSIDE;
      // A constant with no case above, including one later added to UtilityAssociationType, lands
      // here and throws instead of returning null. A missed case therefore shows up at the first
      // conversion rather than further downstream.
      default:
        throw new UnsupportedOperationException("Conversion from UtilityAssociationType " + associationType
            + " to CoreUtilityAssociationType not supported.");
    }
  }

  /**
   * Returns the UtilityAttributeComparisonOperator for the given CoreUtilityAttributeComparisonOperator.
   *
   * @param attributeComparisonOperator the CoreUtilityAttributeComparisonOperator to be converted
   * @return the associated UtilityAttributeComparisonOperator
   */
  public static UtilityAttributeComparisonOperator fromCoreAttributeComparisonOperator(
      CoreUtilityAttributeComparisonOperator attributeComparisonOperator) {
    // This switch and toCoreAttributeComparisonOperator are exact inverses over the same ten
    // operators. Adding an operator to one without the other makes a round trip throw in the
    // direction that lacks it.
    switch (attributeComparisonOperator) {
      case EQUAL:
        return UtilityAttributeComparisonOperator.EQUAL;
      // NOTEQUAL becomes NOT_EQUAL. The other compound operators split the same way, for example
      // GREATERTHANEQUAL to GREATER_THAN_EQUAL.
      case NOTEQUAL:
        return UtilityAttributeComparisonOperator.NOT_EQUAL;
      case GREATERTHAN:
        return UtilityAttributeComparisonOperator.GREATER_THAN;
      case GREATERTHANEQUAL:
        return UtilityAttributeComparisonOperator.GREATER_THAN_EQUAL;
      case LESSTHAN:
        return UtilityAttributeComparisonOperator.LESS_THAN;
      case LESSTHANEQUAL:
        return UtilityAttributeComparisonOperator.LESS_THAN_EQUAL;
      // The two INCLUDES and two DOES_NOT_INCLUDE cases are four separate operators. Swapping any
      // two pairings would invert or widen a comparison without raising an error, so keep each
      // paired with its own counterpart.
      case INCLUDESTHEVALUES:
        return UtilityAttributeComparisonOperator.INCLUDES_THE_VALUES;
      case DOESNOTINCLUDETHEVALUES:
        return UtilityAttributeComparisonOperator.DOES_NOT_INCLUDE_THE_VALUES;
      case INCLUDESANY:
        return UtilityAttributeComparisonOperator.INCLUDES_ANY;
      case DOESNOTINCLUDEANY:
        return UtilityAttributeComparisonOperator.DOES_NOT_INCLUDE_ANY;
      // Reached for any core operator without a case above. The message names the offending value
      // through its string form; a null value never gets this far, because the switch throws
      // first.
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityAttributeComparisonOperator "
            + attributeComparisonOperator + " to UtilityAttributeComparisonOperator not supported.");
    }
  }

  /**
   * Returns the CoreUtilityAttributeComparisonOperator for the given UtilityAttributeComparisonOperator.
   *
   * @param attributeComparisonOperator the UtilityAttributeComparisonOperator to be converted
   * @return the associated CoreUtilityAttributeComparisonOperator
   */
  public static CoreUtilityAttributeComparisonOperator toCoreAttributeComparisonOperator(
      UtilityAttributeComparisonOperator attributeComparisonOperator) {
    // This must stay the mirror of fromCoreAttributeComparisonOperator: each case here should
    // return the core value that the other method maps back to this same case.
    switch (attributeComparisonOperator) {
      case EQUAL:
        return CoreUtilityAttributeComparisonOperator.EQUAL;
      case NOT_EQUAL:
        return CoreUtilityAttributeComparisonOperator.NOTEQUAL;
      case GREATER_THAN:
        return CoreUtilityAttributeComparisonOperator.GREATERTHAN;
      case GREATER_THAN_EQUAL:
        return CoreUtilityAttributeComparisonOperator.GREATERTHANEQUAL;
      case LESS_THAN:
        return CoreUtilityAttributeComparisonOperator.LESSTHAN;
      case LESS_THAN_EQUAL:
        return CoreUtilityAttributeComparisonOperator.LESSTHANEQUAL;
      case INCLUDES_THE_VALUES:
        return CoreUtilityAttributeComparisonOperator.INCLUDESTHEVALUES;
      case DOES_NOT_INCLUDE_THE_VALUES:
        return CoreUtilityAttributeComparisonOperator.DOESNOTINCLUDETHEVALUES;
      case INCLUDES_ANY:
        return CoreUtilityAttributeComparisonOperator.INCLUDESANY;
      case DOES_NOT_INCLUDE_ANY:
        return CoreUtilityAttributeComparisonOperator.DOESNOTINCLUDEANY;
      default:
        throw new UnsupportedOperationException("Conversion from UtilityAttributeComparisonOperator "
            + attributeComparisonOperator + " to CoreUtilityAttributeComparisonOperator not supported.");
    }
  }

  /**
   * Returns the UtilityCategoryComparisonOperator for the given CoreUtilityCategoryComparisonOperator.
   *
   * @param categoryComparisonOperator the CoreUtilityCategoryComparisonOperator to be converted
   * @return the associated UtilityCategoryComparisonOperator
   */
  public static UtilityCategoryComparisonOperator fromCoreCategoryComparisonOperator(
      CoreUtilityCategoryComparisonOperator categoryComparisonOperator) {
    // Only the two category operators are mapped. Any other core value throws rather than being
    // treated as EXISTS or DOES_NOT_EXIST.
    switch (categoryComparisonOperator) {
      case EXISTS:
        return UtilityCategoryComparisonOperator.EXISTS;
      case DOESNOTEXIST:
        return UtilityCategoryComparisonOperator.DOES_NOT_EXIST;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityCategoryComparisonOperator "
            + categoryComparisonOperator + " to UtilityCategoryComparisonOperator not supported.");
    }
  }

  /**
   * Returns the CoreUtilityCategoryComparisonOperator for the given UtilityCategoryComparisonOperator.
   *
   * @param categoryComparisonOperator the UtilityCategoryComparisonOperator to be converted
   * @return the associated CoreUtilityCategoryComparisonOperator
   */
  public static CoreUtilityCategoryComparisonOperator toCoreCategoryComparisonOperator(
      UtilityCategoryComparisonOperator categoryComparisonOperator) {
    // This is the inverse of fromCoreCategoryComparisonOperator. Together the two methods carry
    // DOES_NOT_EXIST to DOESNOTEXIST and back unchanged.
    switch (categoryComparisonOperator) {
      case EXISTS:
        return CoreUtilityCategoryComparisonOperator.EXISTS;
      case DOES_NOT_EXIST:
        return CoreUtilityCategoryComparisonOperator.DOESNOTEXIST;
      default:
        throw new UnsupportedOperationException("Conversion from UtilityCategoryComparisonOperator "
            + categoryComparisonOperator + " to CoreUtilityCategoryComparisonOperator not supported.");
    }
  }

  /**
   * Returns the UtilityMinimumStartingLocations state for the given CoreUtilityMinimumStartingLocations.
   *
   * @param minimumStartingLocations the CoreUtilityMinimumStartingLocations to be converted
   * @return the associated UtilityMinimumStartingLocations
   */
  public static UtilityMinimumStartingLocations fromCoreMinimumStartingLocations(
      CoreUtilityMinimumStartingLocations minimumStartingLocations) {
    // ONE and MANY carry the same name on both sides. Any other core value throws instead of
    // falling back to either of them.
    switch (minimumStartingLocations) {
      case ONE:
        return UtilityMinimumStartingLocations.ONE;
      case MANY:
        return UtilityMinimumStartingLocations.MANY;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityMinimumStartingLocations "
            + minimumStartingLocations + " to UtilityMinimumStartingLocations not supported.");
    }
  }

  /**
   * Returns the UtilityNetworkAttribute.DataType for the given CoreUtilityNetworkAttributeDataType.
   *
   * @param dataType the CoreUtilityNetworkAttributeDataType to be converted
   * @return the associated UtilityNetworkAttribute.DataType
   */
  public static UtilityNetworkAttribute.DataType fromCoreAttributeDataType(CoreUtilityNetworkAttributeDataType dataType) {
    // The four data types map by identical name. A core type without a case here throws
    // UnsupportedOperationException rather than being widened to a neighbouring type such as
    // DOUBLE.
    switch (dataType) {
      case INTEGER:
        return UtilityNetworkAttribute.DataType.INTEGER;
      case FLOAT:
        return UtilityNetworkAttribute.DataType.FLOAT;
      case DOUBLE:
        return UtilityNetworkAttribute.DataType.DOUBLE;
      case BOOLEAN:
        return UtilityNetworkAttribute.DataType.BOOLEAN;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityNetworkAttributeDataType " + dataType
            + " to UtilityNetworkAttribute.DataType not supported.");
    }
  }

  /**
   * Returns the UtilityNetworkSource.Type for the given CoreUtilityNetworkSourceType.
   *
   * @param sourceType the CoreUtilityNetworkSourceType to be converted
   * @return the associated UtilityNetworkSource.Type
   */
  public static UtilityNetworkSource.Type fromCoreSourceType(CoreUtilityNetworkSourceType sourceType) {
    // Only JUNCTION and EDGE are mapped. A core source type outside those two throws.
    switch (sourceType) {
      case JUNCTION:
        return UtilityNetworkSource.Type.JUNCTION;
      case EDGE:
        return UtilityNetworkSource.Type.EDGE;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityNetworkSourceType " + sourceType
            + " to UtilityNetworkSource.Type not supported.");
    }
  }

  /**
   * Returns the UtilityNetworkSource.UsageType for the given CoreUtilityNetworkSourceUsageType.
   *
   * @param usageType the CoreUtilityNetworkSourceUsageType to be converted
   * @return the associated UtilityNetworkSource.UsageType
   */
  public static UtilityNetworkSource.UsageType fromCoreSourceUsageType(
      CoreUtilityNetworkSourceUsageType usageType) {
    // CoreUtilityNetworkSourceUsageType also has a JUNCTION constant, but it is a separate enum
    // from CoreUtilityNetworkSourceType. Case labels resolve against the switched type, so the two
    // JUNCTION constants never collide.
    switch (usageType) {
      case DEVICE:
        return UtilityNetworkSource.UsageType.DEVICE;
      case JUNCTION:
        return UtilityNetworkSource.UsageType.JUNCTION;
      case LINE:
        return UtilityNetworkSource.UsageType.LINE;
      case ASSEMBLY:
        return UtilityNetworkSource.UsageType.ASSEMBLY;
      // Compound core names gain underscores here: SUBNETLINE becomes SUBNET_LINE, and
      // STRUCTUREJUNCTIONOBJECT becomes STRUCTURE_JUNCTION_OBJECT.
      case SUBNETLINE:
        return UtilityNetworkSource.UsageType.SUBNET_LINE;
      case STRUCTUREJUNCTION:
        return UtilityNetworkSource.UsageType.STRUCTURE_JUNCTION;
      case STRUCTURELINE:
        return UtilityNetworkSource.UsageType.STRUCTURE_LINE;
      case STRUCTUREBOUNDARY:
        return UtilityNetworkSource.UsageType.STRUCTURE_BOUNDARY;
      case JUNCTIONOBJECT:
        return UtilityNetworkSource.UsageType.JUNCTION_OBJECT;
      case EDGEOBJECT:
        return UtilityNetworkSource.UsageType.EDGE_OBJECT;
      case STRUCTUREJUNCTIONOBJECT:
        return UtilityNetworkSource.UsageType.STRUCTURE_JUNCTION_OBJECT;
      case STRUCTUREEDGEOBJECT:
        return UtilityNetworkSource.UsageType.STRUCTURE_EDGE_OBJECT;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityNetworkSourceUsageType " + usageType
            + " to UtilityNetworkSource.UsageType not supported.");
    }
  }

  /**
   * Returns the UtilityNetworkSyncMode for the given CoreUtilityNetworkSyncMode.
   *
   * @param syncMode the CoreUtilityNetworkSyncMode to be converted
   * @return the associated UtilityNetworkSyncMode
   */
  public static UtilityNetworkSyncMode fromCoreSyncMode(CoreUtilityNetworkSyncMode syncMode) {
    // NONE is a real mode and maps to NONE. It is not a fallback for unknown values; those throw
    // instead.
    switch (syncMode) {
      case NONE:
        return UtilityNetworkSyncMode.NONE;
      case SYNCSYSTEMTABLES:
        return UtilityNetworkSyncMode.SYNC_SYSTEM_TABLES;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityNetworkSyncMode " + syncMode
            + " to UtilityNetworkSyncMode not supported.");
    }
  }

  /**
   * Returns the CoreUtilityNetworkSyncMode for the given UtilityNetworkSyncMode.
   *
   * @param syncMode the UtilityNetworkSyncMode to be converted
   * @return the associated CoreUtilityNetworkSyncMode
   */
  public static CoreUtilityNetworkSyncMode toCoreSyncMode(UtilityNetworkSyncMode syncMode) {
    // This is the inverse of fromCoreSyncMode. SYNC_SYSTEM_TABLES goes to SYNCSYSTEMTABLES and
    // back again.
    switch (syncMode) {
      case NONE:
        return CoreUtilityNetworkSyncMode.NONE;
      case SYNC_SYSTEM_TABLES:
        return CoreUtilityNetworkSyncMode.SYNCSYSTEMTABLES;
      default:
        throw new UnsupportedOperationException("Conversion from UtilityNetworkSyncMode " + syncMode
            + " to CoreUtilityNetworkSyncMode not supported.");
    }
  }

  /**
   * Returns the UtilityPropagatorFunctionType for the given CoreUtilityPropagatorFunctionType.
   *
   * @param propagatorFunctionType the CoreUtilityPropagatorFunctionType to be converted
   * @return the associated UtilityPropagatorFunctionType
   */
  public static UtilityPropagatorFunctionType fromCorePropagatorFunctionType(
      CoreUtilityPropagatorFunctionType propagatorFunctionType) {
    // MAX and MIN here belong to the propagator enums and are distinct from the same-named trace
    // function constants. The parameter types differ, so passing one enum to the other converter
    // does not compile.
    switch (propagatorFunctionType) {
      case BITWISEAND:
        return UtilityPropagatorFunctionType.BITWISE_AND;
      case MAX:
        return UtilityPropagatorFunctionType.MAX;
      case MIN:
        return UtilityPropagatorFunctionType.MIN;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityPropagatorFunctionType "
            + propagatorFunctionType + " to UtilityPropagatorFunctionType not supported.");
    }
  }

  /**
   * Returns the CoreUtilityPropagatorFunctionType for the given UtilityPropagatorFunctionType.
   *
   * @param propagatorFunctionType the UtilityPropagatorFunctionType to be converted
   * @return the associated CoreUtilityPropagatorFunctionType
   */
  public static CoreUtilityPropagatorFunctionType toCorePropagatorFunctionType(
      UtilityPropagatorFunctionType propagatorFunctionType) {
    // This is the inverse of fromCorePropagatorFunctionType. Keep the three cases matched so that
    // BITWISE_AND and BITWISEAND round-trip.
    switch (propagatorFunctionType) {
      case BITWISE_AND:
        return CoreUtilityPropagatorFunctionType.BITWISEAND;
      case MAX:
        return CoreUtilityPropagatorFunctionType.MAX;
      case MIN:
        return CoreUtilityPropagatorFunctionType.MIN;
      default:
        throw new UnsupportedOperationException("Conversion from UtilityPropagatorFunctionType "
            + propagatorFunctionType + " to CoreUtilityPropagatorFunctionType not supported.");
    }
  }

  /**
   * Returns the UtilitySubnetworkControllerType for the given CoreUtilitySubnetworkControllerType.
   *
   * @param subnetworkControllerType the CoreUtilitySubnetworkControllerType to be converted
   * @return the associated UtilitySubnetworkControllerType
   */
  public static UtilitySubnetworkControllerType fromCoreSubnetworkControllerType(
      CoreUtilitySubnetworkControllerType subnetworkControllerType) {
    // NONE is one of the three mapped controller types, not a fallback. An unlisted core value
    // still throws.
    switch (subnetworkControllerType) {
      case NONE:
        return UtilitySubnetworkControllerType.NONE;
      case SOURCE:
        return UtilitySubnetworkControllerType.SOURCE;
      case SINK:
        return UtilitySubnetworkControllerType.SINK;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilitySubnetworkControllerType "
            + subnetworkControllerType + " to UtilitySubnetworkControllerType not supported.");
    }
  }

  /**
   * Returns the UtilityTerminalDirectionality for the given CoreUtilityTerminalDirectionality.
   *
   * @param terminalDirectionality the CoreUtilityTerminalDirectionality to be converted
   * @return the associated UtilityTerminalDirectionality
   */
  public static UtilityTerminalDirectionality fromCoreTerminalDirectionality(
      CoreUtilityTerminalDirectionality terminalDirectionality) {
    // Only the two directionality values are mapped. Any other core value throws rather than
    // defaulting to either one.
    switch (terminalDirectionality) {
      case UNIDIRECTIONAL:
        return UtilityTerminalDirectionality.UNIDIRECTIONAL;
      case BIDIRECTIONAL:
        return UtilityTerminalDirectionality.BIDIRECTIONAL;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityTerminalDirectionality "
            + terminalDirectionality + " to UtilityTerminalDirectionality not supported.");
    }
  }

  /**
   * Returns the UtilityTierTopologyType for the given CoreUtilityTierTopologyType.
   *
   * @param tierTopologyType the CoreUtilityTierTopologyType to be converted
   * @return the associated UtilityTierTopologyType
   */
  public static UtilityTierTopologyType fromCoreTierTopologyType(CoreUtilityTierTopologyType tierTopologyType) {
    // RADIAL and MESH map by identical name. A core topology type outside these two throws.
    switch (tierTopologyType) {
      case RADIAL:
        return UtilityTierTopologyType.RADIAL;
      case MESH:
        return UtilityTierTopologyType.MESH;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityTierTopologyType " + tierTopologyType
            + " to UtilityTierTopologyType not supported.");
    }
  }

  /**
   * Returns the UtilityTierType for the given CoreUtilityTierType.
   *
   * @param tierType the CoreUtilityTierType to be converted
   * @return the associated UtilityTierType
   */
  public static UtilityTierType fromCoreTierType(CoreUtilityTierType tierType) {
    switch (tierType) {
      case HIERARCHICAL:
        return UtilityTierType.HIERARCHICAL;
      case PARTITIONED:
        return UtilityTierType.PARTITIONED;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityTierType " + tierType
            + " to UtilityTierType not supported.");
    }
  }

  /**
   * Returns the UtilityTraceFunctionType for the given CoreUtilityTraceFunctionType.
   *
   * @param traceFunctionType the CoreUtilityTraceFunctionType to be converted
   * @return the associated UtilityTraceFunctionType
   */
  public static UtilityTraceFunctionType fromCoreTraceFunctionType(
      CoreUtilityTraceFunctionType traceFunctionType) {
    // The six functions map by identical name. toCoreTraceFunctionType must list the same six, so
    // that both directions accept the same set.
    switch (traceFunctionType) {
      case ADD:
        return UtilityTraceFunctionType.ADD;
      case AVERAGE:
        return UtilityTraceFunctionType.AVERAGE;
      case COUNT:
        return UtilityTraceFunctionType.COUNT;
      case MAX:
        return UtilityTraceFunctionType.MAX;
      case MIN:
        return UtilityTraceFunctionType.MIN;
      case SUBTRACT:
        return UtilityTraceFunctionType.SUBTRACT;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityTraceFunctionType " + traceFunctionType
            + " to UtilityTraceFunctionType not supported.");
    }
  }

  /**
   * Returns the CoreUtilityTraceFunctionType for the given UtilityTraceFunctionType.
   *
   * @param traceFunctionType the UtilityTraceFunctionType to be converted
   * @return the associated CoreUtilityTraceFunctionType
   */
  public static CoreUtilityTraceFunctionType toCoreTraceFunctionType(
      UtilityTraceFunctionType traceFunctionType) {
    // This is the inverse of fromCoreTraceFunctionType. A function added here without a matching
    // case there converts to core but throws on the way back.
    switch (traceFunctionType) {
      case ADD:
        return CoreUtilityTraceFunctionType.ADD;
      case AVERAGE:
        return CoreUtilityTraceFunctionType.AVERAGE;
      case COUNT:
        return CoreUtilityTraceFunctionType.COUNT;
      case MAX:
        return CoreUtilityTraceFunctionType.MAX;
      case MIN:
        return CoreUtilityTraceFunctionType.MIN;
      case SUBTRACT:
        return CoreUtilityTraceFunctionType.SUBTRACT;
      default:
        throw new UnsupportedOperationException("Conversion from UtilityTraceFunctionType " + traceFunctionType
            + " to CoreUtilityTraceFunctionType not supported.");
    }
  }

  /**
   * Returns the UtilityTraceResult.Type for the given CoreUtilityTraceResultType.
   *
   * @param traceResultType the CoreUtilityTraceResultType to be converted
   * @return the associated UtilityTraceResult.Type
   */
  public static UtilityTraceResult.Type fromCoreTraceResultType(
      CoreUtilityTraceResultType traceResultType) {
    // FUNCTIONOUTPUTS to FUNCTION_OUTPUTS is the only renamed constant of the three. ELEMENTS and
    // GEOMETRY keep their names.
    switch (traceResultType) {
      case ELEMENTS:
        return UtilityTraceResult.Type.ELEMENTS;
      case FUNCTIONOUTPUTS:
        return UtilityTraceResult.Type.FUNCTION_OUTPUTS;
      case GEOMETRY:
        return UtilityTraceResult.Type.GEOMETRY;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityTraceResultType " + traceResultType
            + " to UtilityTraceResult.Type not supported.");
    }
  }

  /**
   * Returns the CoreUtilityTraceResultType for the given UtilityTraceResult.Type.
   *
   * @param traceResultType the UtilityTraceResult.Type to be converted
   * @return the associated CoreUtilityTraceResultType
   */
  public static CoreUtilityTraceResultType toCoreTraceResultType(UtilityTraceResult.Type traceResultType) {
    // This is the inverse of fromCoreTraceResultType. All three result types round-trip unchanged.
    switch (traceResultType) {
      case ELEMENTS:
        return CoreUtilityTraceResultType.ELEMENTS;
      case FUNCTION_OUTPUTS:
        return CoreUtilityTraceResultType.FUNCTIONOUTPUTS;
      case GEOMETRY:
        return CoreUtilityTraceResultType.GEOMETRY;
      default:
        throw new UnsupportedOperationException("Conversion from UtilityTraceResult.Type " + traceResultType
            + " to CoreUtilityTraceResultType not supported.");
    }
  }

  /**
   * Returns the UtilityTraceType for the given CoreUtilityTraceType.
   *
   * @param traceType the CoreUtilityTraceType to be converted
   * @return the associated UtilityTraceType
   */
  public static UtilityTraceType fromCoreTraceType(CoreUtilityTraceType traceType) {
    // SHORTESTPATH to SHORTEST_PATH is the only renamed constant among the seven trace types.
    switch (traceType) {
      case CONNECTED:
        return UtilityTraceType.CONNECTED;
      case SUBNETWORK:
        return UtilityTraceType.SUBNETWORK;
      case UPSTREAM:
        return UtilityTraceType.UPSTREAM;
      case DOWNSTREAM:
        return UtilityTraceType.DOWNSTREAM;
      case ISOLATION:
        return UtilityTraceType.ISOLATION;
      case LOOPS:
        return UtilityTraceType.LOOPS;
      case SHORTESTPATH:
        return UtilityTraceType.SHORTEST_PATH;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityTraceType " + traceType
            + " to UtilityTraceType not supported.");
    }
  }

  /**
   * Returns the CoreUtilityTraceType for the given UtilityTraceType.
   *
   * @param traceType the UtilityTraceType to be converted
   * @return the associated CoreUtilityTraceType
   */
  public static CoreUtilityTraceType toCoreTraceType(UtilityTraceType traceType) {
    // This is the inverse of fromCoreTraceType. Keep the seven cases in step with that method so
    // every trace type round-trips.
    switch (traceType) {
      case CONNECTED:
        return CoreUtilityTraceType.CONNECTED;
      case SUBNETWORK:
        return CoreUtilityTraceType.SUBNETWORK;
      case UPSTREAM:
        return CoreUtilityTraceType.UPSTREAM;
      case DOWNSTREAM:
        return CoreUtilityTraceType.DOWNSTREAM;
      case ISOLATION:
        return CoreUtilityTraceType.ISOLATION;
      case LOOPS:
        return CoreUtilityTraceType.LOOPS;
      case SHORTEST_PATH:
        return CoreUtilityTraceType.SHORTESTPATH;
      default:
        throw new UnsupportedOperationException("Conversion from UtilityTraceType " + traceType
            + " to CoreUtilityTraceType not supported.");
    }
  }

  /**
   * Converts the given CoreUtilityTraversabilityScope to a UtilityTraversabilityScope.
   *
   * @param traversabilityScope the CoreUtilityTraversabilityScope to be converted
   * @return the associated UtilityTraversabilityScope
   */
  public static UtilityTraversabilityScope fromCoreTraversabilityScope(
      CoreUtilityTraversabilityScope traversabilityScope) {
    // JUNCTIONSANDEDGES becomes JUNCTIONS_AND_EDGES and is its own scope, separate from JUNCTIONS
    // and EDGES. It is not a combination of those two cases.
    switch (traversabilityScope) {
      case JUNCTIONSANDEDGES:
        return UtilityTraversabilityScope.JUNCTIONS_AND_EDGES;
      case JUNCTIONS:
        return UtilityTraversabilityScope.JUNCTIONS;
      case EDGES:
        return UtilityTraversabilityScope.EDGES;
      default:
        throw new UnsupportedOperationException("Conversion from CoreUtilityTraversabilityScope "
            + traversabilityScope + " to UtilityTraversabilityScope not supported.");
    }
  }

  /**
   * Converts the given UtilityTraversabilityScope to a CoreUtilityTraversabilityScope.
   *
   * @param traversabilityScope the UtilityTraversabilityScope to be converted
   * @return the associated CoreUtilityTraversabilityScope
   */
  public static CoreUtilityTraversabilityScope toCoreTraversabilityScope(
      UtilityTraversabilityScope traversabilityScope) {
    // This is the inverse of fromCoreTraceTraversabilityScope. All three scopes round-trip
    // unchanged.
    switch (traversabilityScope) {
      case JUNCTIONS_AND_EDGES:
        return CoreUtilityTraversabilityScope.JUNCTIONSANDEDGES;
      case JUNCTIONS:
        return CoreUtilityTraversabilityScope.JUNCTIONS;
      case EDGES:
        return CoreUtilityTraversabilityScope.EDGES;
      default:
        throw new UnsupportedOperationException("Conversion from UtilityTraversabilityScope "
            + traversabilityScope + " to CoreUtilityTraversabilityScope not supported.");
    }
  }

  /**
   * Converts the given CoreVersionAccess to a VersionAccess.
   *
   * @param versionAccess the CoreVersionAccess to be converted
   * @return the associated VersionAccess
   */
  public static VersionAccess fromCoreVersionAccess(CoreVersionAccess versionAccess) {
    // The three access levels map by identical name. Each case returns directly, so the order of
    // the cases has no effect on the result.
    switch (versionAccess) {
      case PUBLIC:
        return VersionAccess.PUBLIC;
      case PROTECTED:
        return VersionAccess.PROTECTED;
      case PRIVATE:
        return VersionAccess.PRIVATE;
      default:
        throw new UnsupportedOperationException("Conversion from CoreVersionAccess " + versionAccess
            + " to VersionAccess not supported.");
    }
  }

  /**
   * Converts the given VersionAccess to a CoreVersionAccess.
   *
   * @param versionAccess the VersionAccess to be converted
   * @return the associated CoreVersionAccess
   */
  public static CoreVersionAccess toCoreVersionAccess(VersionAccess versionAccess) {
    // This is the inverse of fromCoreVersionAccess. PUBLIC, PROTECTED and PRIVATE each round-trip
    // unchanged.
    switch (versionAccess) {
      case PUBLIC:
        return CoreVersionAccess.PUBLIC;
      case PROTECTED:
        return CoreVersionAccess.PROTECTED;
      case PRIVATE:
        return CoreVersionAccess.PRIVATE;
      default:
        throw new UnsupportedOperationException("Conversion from VersionAccess " + versionAccess
            + " to CoreVersionAccess not supported.");
    }
  }

  /**
   * Returns the TextSymbol.VerticalAlignment for the given CoreVerticalAlignment.
   *
   * @param verticalAlignment the CoreVerticalAlignment to be converted
   * @return the associated TextSymbol.VerticalAlignment
   */
  public static TextSymbol.VerticalAlignment fromCoreVerticalAlignment(
      CoreVerticalAlignment verticalAlignment) {
    // BOTTOM, MIDDLE and TOP map by identical name. Any other core alignment throws rather than
    // defaulting to one of them.
    switch (verticalAlignment) {
      case BOTTOM:
        return TextSymbol.VerticalAlignment.BOTTOM;
      case MIDDLE:
        return TextSymbol.VerticalAlignment.MIDDLE;
      case TOP:
        return TextSymbol.VerticalAlignment.TOP;
      default:
        throw new UnsupportedOperationException("Conversion from CoreVerticalAlignment " + verticalAlignment
            + " to TextSymbol.VerticalAlignment not supported.");
    }
  }

  /**
   * Returns the CoreVerticalAlignment for the given TextSymbol.VerticalAlignment.
   *
   * @param verticalAlignment the TextSymbol.VerticalAlignment to be converted
   * @return the associated CoreVerticalAlignment
   */
  public static CoreVerticalAlignment toCoreVerticalAlignment(
      TextSymbol.VerticalAlignment verticalAlignment) {
    // This is the inverse of fromCoreVerticalAlignment. The three alignments round-trip unchanged.
    switch (verticalAlignment) {
      case BOTTOM:
        return CoreVerticalAlignment.BOTTOM;
      case MIDDLE:
        return CoreVerticalAlignment.MIDDLE;
      case TOP:
        return CoreVerticalAlignment.TOP;
      default:
        throw new UnsupportedOperationException("Conversion from TextSymbol.VerticalAlignment " + verticalAlignment
            + " to CoreVerticalAlignment not supported.");
    }
  }

  /**
   * Returns the Viewpoint.Type for the given CoreViewpointType.
   *
   * @param viewpointType the CoreViewpointType to be converted
   * @return the associated Viewpoint.Type
   */
  public static Viewpoint.Type fromCoreViewpointType(CoreViewpointType viewpointType) {
    // UNKNOWN has its own case, so a core viewpoint of unknown type converts to
    // Viewpoint.Type.UNKNOWN instead of throwing. Only values with no case reach the default.
    switch (viewpointType) {
      case CENTERANDSCALE:
        return Viewpoint.Type.CENTER_AND_SCALE;
      case BOUNDINGGEOMETRY:
        return Viewpoint.Type.BOUNDING_GEOMETRY;
      case UNKNOWN:
        return Viewpoint.Type.UNKNOWN;
      default:
        throw new UnsupportedOperationException("Conversion from CoreViewpointType " + viewpointType
            + " to Viewpoint.Type not supported.");
    }
  }

  /**
   * Returns the CoreViewpointType for the given Viewpoint.Type.
   *
   * @param viewpointType the Viewpoint.Type to be converted
   * @return the associated CoreViewpointType
   */
  public static CoreViewpointType toCoreViewpointType(Viewpoint.Type viewpointType) {
    // This is the inverse of fromCoreViewpointType, and UNKNOWN round-trips as well.
    // CENTER_AND_SCALE becomes CENTERANDSCALE, and BOUNDING_GEOMETRY becomes BOUNDINGGEOMETRY.
    switch (viewpointType) {
      case CENTER_AND_SCALE:
        return CoreViewpointType.CENTERANDSCALE;
      case BOUNDING_GEOMETRY:
        return CoreViewpointType.BOUNDINGGEOMETRY;
      case UNKNOWN:
        return CoreViewpointType.UNKNOWN;
      default:
        throw new UnsupportedOperationException("Conversion from Viewpoint.Type " + viewpointType
            + " to CoreViewpointType not supported.");
    }
  }

  /**
   * Returns the WmsVersion for the given CoreWMSVersion.
   *
   * @param coreWmsVersion the CoreWMSVersion to be converted
   * @return the associated WmsVersion
   */
  public static WmsVersion fromCoreWmsVersion(CoreWMSVersion coreWmsVersion) {
    // Core version constants drop the separators: V110 becomes V1_1_0, V111 becomes V1_1_1, and
    // V130 becomes V1_3_0. V110 and V111 are distinct versions and must not share a mapping.
    switch (coreWmsVersion) {
      case V110:
        return WmsVersion.V1_1_0;
      case V111:
        return WmsVersion.V1_1_1;
      case V130:
        return WmsVersion.V1_3_0;
      // Any core WMS version without a case above throws here. It is not mapped to the nearest
      // listed version.
      default:
        throw new UnsupportedOperationException("Conversion from CoreWMSVersion " + coreWmsVersion
            + " to WmsVersion not supported.");
    }
  }
}

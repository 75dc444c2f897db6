/*
 * Translates enum values between the public network analysis types and the Core* types from the
 * internal jni package, with one static method per type and direction and no state shared between
 * calls. Each method is a single switch from one constant to its counterpart, usually by dropping
 * or adding underscores; for example, STRAIGHT_LINE becomes STRAIGHTLINE. The earlier methods
 * check for null first and throw UnsupportedOperationException for an unlisted constant. The
 * methods from the start-time converters onward instead log the unlisted value through
 * EnumConversionErrors and return null. LocationStatus, DirectionMessageType, AttributeUnit and
 * DirectionManeuverType are converted only from the core side.
 */
package com.esri.arcgisruntime.networkanalysis.convert;

import com.esri.arcgisruntime.conversion.EnumConversionErrors;
import com.esri.arcgisruntime.conversion.Preconditions;
import com.esri.arcgisruntime.internal.jni.CoreAttributeUnit;
import com.esri.arcgisruntime.internal.jni.CoreBarrierType;
import com.esri.arcgisruntime.internal.jni.CoreCurbApproach;
import com.esri.arcgisruntime.internal.jni.CoreDirectionManeuverType;
import com.esri.arcgisruntime.internal.jni.CoreDirectionMessageType;
import com.esri.arcgisruntime.internal.jni.CoreDirectionsStyle;
import com.esri.arcgisruntime.internal.jni.CoreLocationStatus;
import com.esri.arcgisruntime.internal.jni.CoreRouteShapeType;
import com.esri.arcgisruntime.internal.jni.CoreServiceAreaOverlapGeometry;
import com.esri.arcgisruntime.internal.jni.CoreServiceAreaPolygonCutoffGeometry;
import com.esri.arcgisruntime.internal.jni.CoreServiceAreaPolygonDetail;
import com.esri.arcgisruntime.internal.jni.CoreStartTimeUsage;
import com.esri.arcgisruntime.internal.jni.CoreStopType;
import com.esri.arcgisruntime.internal.jni.CoreTravelDirection;
import com.esri.arcgisruntime.internal.jni.CoreUTurnPolicy;
import com.esri.arcgisruntime.tasks.networkanalysis.AttributeUnit;
import com.esri.arcgisruntime.tasks.networkanalysis.BarrierType;
import com.esri.arcgisruntime.tasks.networkanalysis.CurbApproach;
import com.esri.arcgisruntime.tasks.networkanalysis.DirectionManeuverType;
import com.esri.arcgisruntime.tasks.networkanalysis.DirectionMessageType;
import com.esri.arcgisruntime.tasks.networkanalysis.DirectionsStyle;
import com.esri.arcgisruntime.tasks.networkanalysis.LocationStatus;
import com.esri.arcgisruntime.tasks.networkanalysis.RouteShapeType;
import com.esri.arcgisruntime.tasks.networkanalysis.ServiceAreaOverlapGeometry;
import com.esri.arcgisruntime.tasks.networkanalysis.ServiceAreaPolygonCutoffGeometry;
import com.esri.arcgisruntime.tasks.networkanalysis.ServiceAreaPolygonDetail;
import com.esri.arcgisruntime.tasks.networkanalysis.StartTimeUsage;
import com.esri.arcgisruntime.tasks.networkanalysis.Stop;
import com.esri.arcgisruntime.tasks.networkanalysis.TravelDirection;
import com.esri.arcgisruntime.tasks.networkanalysis.UTurnPolicy;

/**
 * Converter class for network analysis Java enums and core enums.
 */
public final class NetworkAnalysisConverter {

	/**
	 * Converts a RouteShapeType to the equivalent CoreRouteShapeType.
	 *
	 * @param routeShapeType RouteShapeType instance
	 * @return CoreRouteShapeType instance
	 */
	public static CoreRouteShapeType toCoreRouteShapeType(final RouteShapeType routeShapeType) {
		// The null check comes before the switch because switching on a null enum reference throws
		// NullPointerException without naming the argument; here the name "routeShapeType" is
		// passed to Preconditions instead.
		Preconditions.checkNotNull(routeShapeType, "routeShapeType");

		// Maps by constant, not by ordinal, so the two enums may declare their values in different
		// orders. For example, TRUE_SHAPE_WITH_MEASURES returns
		// CoreRouteShapeType.TRUESHAPEWITHMEASURES.
		switch (routeShapeType) {
		case NONE:
			return CoreRouteShapeType.NONE;
		case STRAIGHT_LINE:
			return CoreRouteShapeType.STRAIGHTLINE;
		case TRUE_SHAPE_WITH_MEASURES:
			return CoreRouteShapeType.TRUESHAPEWITHMEASURES;
		// Each current constant has a case, so this branch is reached only by a RouteShapeType
		// constant with no case here. Adding a constant to the enum without a case makes this
		// method throw for it at run time.
		default:
			throw new UnsupportedOperationException(
					"Conversion from RouteShapeType" + routeShapeType + " to CoreRouteShapeType is not supported.");
		}
	}

	/**
	 * Converts a CoreRouteShapeType to the equivalent RouteShapeType.
	 *
	 * @param coreRouteShapeType CoreRouteShapeType instance
	 * @return RouteShapeType equivalent to coreRouteShapeType
	 */
	public static RouteShapeType toRouteShapeType(final CoreRouteShapeType coreRouteShapeType) {
		// Same null check as the forward method, reported with the name "coreRouteShapeType".
		Preconditions.checkNotNull(coreRouteShapeType, "coreRouteShapeType");

		// Inverse of toCoreRouteShapeType. Edit the two switches together so that a value
		// converted one way and back returns the same constant, e.g. STRAIGHTLINE to STRAIGHT_LINE
		// and back to STRAIGHTLINE.
		switch (coreRouteShapeType) {
		case NONE:
			return RouteShapeType.NONE;
		case STRAIGHTLINE:
			return RouteShapeType.STRAIGHT_LINE;
		case TRUESHAPEWITHMEASURES:
			return RouteShapeType.TRUE_SHAPE_WITH_MEASURES;
		// Reached only for a core constant with no case above; the conversion then fails with an
		// exception rather than returning null.
		default:
			throw new UnsupportedOperationException("Conversion from CoreRouteShapeType" + coreRouteShapeType
					+ " to RouteShapeType is not supported.");
		}
	}


	/**
	 * Converts a CoreLocationStatus to the equivalent LocationStatus.
	 *
	 * @param coreLocationStatus CoreLocationStatus instance
	 * @return LocationStatus equivalent to coreLocationStatus
	 */
	public static LocationStatus toLocationStatus(final CoreLocationStatus coreLocationStatus) {
		// The null check comes first, so the switch below never sees a null reference.
		Preconditions.checkNotNull(coreLocationStatus, "coreLocationStatus");

		// One-way conversion: no method here turns a LocationStatus back into a core value, so
		// only this switch needs a new case when the core enum grows. For example,
		// ONCLOSESTNOTRESTRICTED returns ON_CLOSEST_NOT_RESTRICTED.
		switch (coreLocationStatus) {
		case NOTLOCATED:
			return LocationStatus.NOT_LOCATED;
		case ONCLOSEST:
			return LocationStatus.ON_CLOSEST;
		case ONCLOSESTNOTRESTRICTED:
			return LocationStatus.ON_CLOSEST_NOT_RESTRICTED;
		case NOTREACHED:
			return LocationStatus.NOT_REACHED;
		default:
			throw new UnsupportedOperationException("Conversion from CoreLocationStatus" + coreLocationStatus
					+ " to LocationStatus is not supported.");
		}
	}

	/**
	 * Converts a CoreDirectionMessageType to the equivalent DirectionMessageType.
	 *
	 * @param coreDirectionMessageType CoreDirectionMessageType instance
	 * @return DirectionMessageType equivalent to coreDirectionMessageType
	 */
	public static DirectionMessageType toDirectionMessageType(final CoreDirectionMessageType coreDirectionMessageType) {
		// Null is checked before the switch and reported under the capitalised name
		// "CoreDirectionMessageType".
		Preconditions.checkNotNull(coreDirectionMessageType, "CoreDirectionMessageType");

		// Fifteen core constants each map to the public constant with the same words, e.g.
		// ESTIMATEDARRIVALTIME to ESTIMATED_ARRIVAL_TIME. Like LocationStatus, this type is
		// converted only from the core side.
		switch (coreDirectionMessageType) {
		case LENGTH:
			return DirectionMessageType.LENGTH;
		case TIME:
			return DirectionMessageType.TIME;
		case SUMMARY:
			return DirectionMessageType.SUMMARY;
		case TIMEWINDOW:
			return DirectionMessageType.TIME_WINDOW;
		case VIOLATIONTIME:
			return DirectionMessageType.VIOLATION_TIME;
		case WAITTIME:
			return DirectionMessageType.WAIT_TIME;
		case SERVICETIME:
			return DirectionMessageType.SERVICE_TIME;
		case ESTIMATEDARRIVALTIME:
			return DirectionMessageType.ESTIMATED_ARRIVAL_TIME;
		case CUMULATIVELENGTH:
			return DirectionMessageType.CUMULATIVE_LENGTH;
		case STREETNAME:
			return DirectionMessageType.STREET_NAME;
		case ALTERNATIVENAME:
			return DirectionMessageType.ALTERNATIVE_NAME;
		case BRANCH:
			return DirectionMessageType.BRANCH;
		case TOWARD:
			return DirectionMessageType.TOWARD;
		case CROSSSTREET:
			return DirectionMessageType.CROSS_STREET;
		case EXIT:
			return DirectionMessageType.EXIT;
		// A core message type without a case here ends in UnsupportedOperationException, so a
		// caller converting a sequence of messages stops at the first unlisted type instead of
		// skipping it.
		default:
			throw new UnsupportedOperationException("Conversion from CoreDirectionMessageType"
					+ coreDirectionMessageType + " to DirectionStringType is not supported.");
		}
	}


	/**
	 * Converts a BarrierType to the equivalent CoreBarrierType.
	 *
	 * @param barrierType BarrierType instance
	 * @return CoreBarrierType instance
	 */
	public static CoreBarrierType toCoreBarrierType(final BarrierType barrierType) {
		// Null is rejected before the switch, which would otherwise throw NullPointerException
		// without naming the argument.
		Preconditions.checkNotNull(barrierType, "barrierType");

		// Two barrier kinds are mapped: COST_ADJUSTMENT becomes COSTADJUSTMENT, and RESTRICTION
		// keeps its name.
		switch (barrierType) {
		case RESTRICTION:
			return CoreBarrierType.RESTRICTION;
		case COST_ADJUSTMENT:
			return CoreBarrierType.COSTADJUSTMENT;
		default:
			throw new UnsupportedOperationException(
					"Conversion from BarrierType" + barrierType + " to CoreBarrierType is not supported.");
		}
	}

	/**
	 * Converts a CoreBarrierType to the equivalent BarrierType.
	 *
	 * @param coreBarrierType CoreBarrierType instance
	 * @return BarrierType equivalent to coreBarrierType
	 */
	public static BarrierType toBarrierType(final CoreBarrierType coreBarrierType) {
		// Null check before the switch, reported as "coreBarrierType".
		Preconditions.checkNotNull(coreBarrierType, "coreBarrierType");

		// Inverse of toCoreBarrierType; keep both switches in step so a round trip returns the
		// starting constant.
		switch (coreBarrierType) {
		case RESTRICTION:
			return BarrierType.RESTRICTION;
		case COSTADJUSTMENT:
			return BarrierType.COST_ADJUSTMENT;
		default:
			throw new UnsupportedOperationException("Conversion from CoreBarrierType" + coreBarrierType
					+ " to BarrierType is not supported.");
		}
	}


	/**
	 * Converts a UTurnPolicy to the equivalent CoreUTurnPolicy.
	 *
	 * @param uturnPolicy UTurnPolicy instance
	 * @return CoreUTurnPolicy instance
	 */
	public static CoreUTurnPolicy toCoreUTurnPolicy(final UTurnPolicy uturnPolicy) {
		// The null check precedes the switch, and "uturnPolicy" is the name reported.
		Preconditions.checkNotNull(uturnPolicy, "uturnPolicy");

		// Four policies map one to one, including the combined one:
		// ALLOWED_AT_DEAD_ENDS_AND_INTERSECTIONS becomes ALLOWEDATDEADENDSANDINTERSECTIONS. The
		// combined policy therefore passes as its own constant and is not built from the two
		// single ones.
		switch (uturnPolicy) {
		case NOT_ALLOWED:
			return CoreUTurnPolicy.NOTALLOWED;
		case ALLOWED_AT_DEAD_ENDS:
			return CoreUTurnPolicy.ALLOWEDATDEADENDS;
		case ALLOWED_AT_INTERSECTIONS:
			return CoreUTurnPolicy.ALLOWEDATINTERSECTIONS;
		case ALLOWED_AT_DEAD_ENDS_AND_INTERSECTIONS:
			return CoreUTurnPolicy.ALLOWEDATDEADENDSANDINTERSECTIONS;
		default:
			throw new UnsupportedOperationException(
					"Conversion from UturnPolicy" + uturnPolicy + " to CoreUTurnPolicy is not supported.");
		}
	}

	/**
	 * Converts a CoreUTurnPolicy to the equivalent UTurnPolicy.
	 *
	 * @param coreUTurnPolicy CoreUTurnPolicy instance
	 * @return UTurnPolicy equivalent to coreUTurnPolicy
	 */
	public static UTurnPolicy toUTurnPolicy(final CoreUTurnPolicy coreUTurnPolicy) {
		// Reverse direction of toCoreUTurnPolicy, with the same null check before the switch.
		Preconditions.checkNotNull(coreUTurnPolicy, "CoreUTurnPolicy");

		switch (coreUTurnPolicy) {
		case NOTALLOWED:
			return UTurnPolicy.NOT_ALLOWED;
		case ALLOWEDATDEADENDS:
			return UTurnPolicy.ALLOWED_AT_DEAD_ENDS;
		case ALLOWEDATINTERSECTIONS:
			return UTurnPolicy.ALLOWED_AT_INTERSECTIONS;
		case ALLOWEDATDEADENDSANDINTERSECTIONS:
			return UTurnPolicy.ALLOWED_AT_DEAD_ENDS_AND_INTERSECTIONS;
		default:
			throw new UnsupportedOperationException(
					"Conversion from CoreUTurnPolicy" + coreUTurnPolicy + " to UturnPolicy is not supported.");
		}
	}

	/**
	 * Converts a DirectionsStyle to the equivalent CoreDirectionsStyle.
	 *
	 * @param directionsStyle DirectionsStyle instance
	 * @return CoreDirectionsStyle instance
	 */
	public static CoreDirectionsStyle toCoreDirectionsStyle(final DirectionsStyle directionsStyle) {
		// Null check before the switch; after it, DESKTOP, NAVIGATION and CAMPUS keep identical
		// names on both sides.
		Preconditions.checkNotNull(directionsStyle, "directionsStyle");

		switch (directionsStyle) {
		case DESKTOP:
			return CoreDirectionsStyle.DESKTOP;
		case NAVIGATION:
			return CoreDirectionsStyle.NAVIGATION;
		case CAMPUS:
			return CoreDirectionsStyle.CAMPUS;
		default:
			throw new UnsupportedOperationException(
					"Conversion from DirectionsStyle" + directionsStyle + " to CoreDirectionsStyle is not supported.");
		}
	}

	/**
	 * Converts a CoreDirectionsStyle to the equivalent DirectionsStyle.
	 *
	 * @param coreDirectionsStyle CoreDirectionsStyle instance
	 * @return DirectionsStyle equivalent to coreDirectionsStyle
	 */
	public static DirectionsStyle toDirectionsStyle(final CoreDirectionsStyle coreDirectionsStyle) {
		// Because the names match, only the enum type changes here. An unlisted core style throws
		// instead of defaulting to one of the three.
		Preconditions.checkNotNull(coreDirectionsStyle, "coreDirectionsStyle");

		switch (coreDirectionsStyle) {
		case DESKTOP:
			return DirectionsStyle.DESKTOP;
		case NAVIGATION:
			return DirectionsStyle.NAVIGATION;
		case CAMPUS:
			return DirectionsStyle.CAMPUS;
		default:
			throw new UnsupportedOperationException("Conversion from CoreDirectionsStyle" + coreDirectionsStyle
					+ " to DirectionsStyle is not supported.");
		}
	}

	/**
	 * Converts a CurbApproach to the equivalent CoreCurbApproach.
	 *
	 * @param curbApproach CurbApproach instance
	 * @return CoreCurbApproach instance
	 */
	public static CoreCurbApproach toCoreCurbApproach(final CurbApproach curbApproach) {
		// The null check comes first, reported as "curbApproach".
		Preconditions.checkNotNull(curbApproach, "curbApproach");

		// Five approaches map across, including UNKNOWN, which has its own core constant and is
		// not treated as a failure. NO_UTURN becomes NOUTURN.
		switch (curbApproach) {
		case EITHER_SIDE:
			return CoreCurbApproach.EITHERSIDE;
		case LEFT_SIDE:
			return CoreCurbApproach.LEFTSIDE;
		case RIGHT_SIDE:
			return CoreCurbApproach.RIGHTSIDE;
		case NO_UTURN:
			return CoreCurbApproach.NOUTURN;
		case UNKNOWN:
			return CoreCurbApproach.UNKNOWN;
		default:
			throw new UnsupportedOperationException(
					"Conversion from CurbApproach" + curbApproach + " to CoreCurbApproach is not supported.");
		}
	}

	/**
	 * Converts a CoreCurbApproach to the equivalent CurbApproach.
	 *
	 * @param coreCurbApproach CoreCurbApproach instance
	 * @return CurbApproach equivalent to coreCurbApproach
	 */
	public static CurbApproach toCurbApproach(final CoreCurbApproach coreCurbApproach) {
		// Null check before the switch, as in the forward method.
		Preconditions.checkNotNull(coreCurbApproach, "coreCurbApproach");

		// Core UNKNOWN returns the public UNKNOWN, so an unknown approach round-trips as a normal
		// value. The exception below is only for core constants with no case at all.
		switch (coreCurbApproach) {
		case EITHERSIDE:
			return CurbApproach.EITHER_SIDE;
		case LEFTSIDE:
			return CurbApproach.LEFT_SIDE;
		case RIGHTSIDE:
			return CurbApproach.RIGHT_SIDE;
		case NOUTURN:
			return CurbApproach.NO_UTURN;
		case UNKNOWN:
			return CurbApproach.UNKNOWN;
		default:
			throw new UnsupportedOperationException(
					"Conversion from CoreCurbApproach" + coreCurbApproach + " to CurbApproach is not supported.");
		}
	}


	/**
	 * Converts a CoreAttributeUnit to the equivalent AttributeUnit.
	 *
	 * @param coreAttributeUnit CoreAttributeUnit instance
	 * @return AttributeUnit equivalent to coreAttributeUnit
	 */
	public static AttributeUnit toAttributeUnit(final CoreAttributeUnit coreAttributeUnit) {
		// Null check before the switch; this conversion runs only from core to public.
		Preconditions.checkNotNull(coreAttributeUnit, "coreAttributeUnit");

		// Sixteen units map by name, covering lengths, decimal degrees and time, e.g.
		// NAUTICALMILES to NAUTICAL_MILES and DECIMALDEGREES to DECIMAL_DEGREES. UNKNOWN maps to
		// UNKNOWN rather than reaching the exception.
		switch (coreAttributeUnit) {
		case UNKNOWN:
			return AttributeUnit.UNKNOWN;
		case INCHES:
			return AttributeUnit.INCHES;
		case FEET:
			return AttributeUnit.FEET;
		case YARDS:
			return AttributeUnit.YARDS;
		case MILES:
			return AttributeUnit.MILES;
		case MILLIMETERS:
			return AttributeUnit.MILLIMETERS;
		case CENTIMETERS:
			return AttributeUnit.CENTIMETERS;
		case DECIMETERS:
			return AttributeUnit.DECIMETERS;
		case METERS:
			return AttributeUnit.METERS;
		case KILOMETERS:
			return AttributeUnit.KILOMETERS;
		case NAUTICALMILES:
			return AttributeUnit.NAUTICAL_MILES;
		case DECIMALDEGREES:
			return AttributeUnit.DECIMAL_DEGREES;
		case SECONDS:
			return AttributeUnit.SECONDS;
		case MINUTES:
			return AttributeUnit.MINUTES;
		case HOURS:
			return AttributeUnit.HOURS;
		case DAYS:
			return AttributeUnit.DAYS;

		default:
			throw new UnsupportedOperationException(
					"Conversion from CoreAttributeUnit " + coreAttributeUnit + " to AttributeUnit is not supported.");
		}
	}

	/**
	 * Converts a CoreDirectionManeuverType to the equivalent DirectionManeuverType.
	 *
	 * @param coreDirectionManeuverType CoreDirectionManeuverType instance
	 * @return DirectionManeuverType equivalent to coreDirectionManeuverType
	 */
	public static DirectionManeuverType toDirectionManeuverType(
			final CoreDirectionManeuverType coreDirectionManeuverType) {
		// Null check before the switch, reported as "coreDirectionManeuverType".
		Preconditions.checkNotNull(coreDirectionManeuverType, "coreDirectionManeuverType");

		// Thirty-two cases each return the public constant whose name separates the words with
		// underscores, e.g. TURNLEFTRIGHT to TURN_LEFT_RIGHT and UTURN to U_TURN.
		switch (coreDirectionManeuverType) {
		case STOP:
			return DirectionManeuverType.STOP;
		case STRAIGHT:
			return DirectionManeuverType.STRAIGHT;
		case BEARLEFT:
			return DirectionManeuverType.BEAR_LEFT;
		case BEARRIGHT:
			return DirectionManeuverType.BEAR_RIGHT;
		case TURNLEFT:
			return DirectionManeuverType.TURN_LEFT;
		case TURNRIGHT:
			return DirectionManeuverType.TURN_RIGHT;
		case SHARPLEFT:
			return DirectionManeuverType.SHARP_LEFT;
		case SHARPRIGHT:
			return DirectionManeuverType.SHARP_RIGHT;
		case UTURN:
			return DirectionManeuverType.U_TURN;
		case FERRY:
			return DirectionManeuverType.FERRY;
		case ROUNDABOUT:
			return DirectionManeuverType.ROUNDABOUT;
		case HIGHWAYMERGE:
			return DirectionManeuverType.HIGHWAY_MERGE;
		case HIGHWAYEXIT:
			return DirectionManeuverType.HIGHWAY_EXIT;
		case HIGHWAYCHANGE:
			return DirectionManeuverType.HIGHWAY_CHANGE;
		case FORKCENTER:
			return DirectionManeuverType.FORK_CENTER;
		case FORKLEFT:
			return DirectionManeuverType.FORK_LEFT;
		case FORKRIGHT:
			return DirectionManeuverType.FORK_RIGHT;
		case DEPART:
			return DirectionManeuverType.DEPART;
		case TRIPITEM:
			return DirectionManeuverType.TRIP_ITEM;
		case ENDOFFERRY:
			return DirectionManeuverType.END_OF_FERRY;
		case RAMPRIGHT:
			return DirectionManeuverType.RAMP_RIGHT;
		case RAMPLEFT:
			return DirectionManeuverType.RAMP_LEFT;
		case TURNLEFTRIGHT:
			return DirectionManeuverType.TURN_LEFT_RIGHT;
		case TURNRIGHTLEFT:
			return DirectionManeuverType.TURN_RIGHT_LEFT;
		case TURNRIGHTRIGHT:
			return DirectionManeuverType.TURN_RIGHT_RIGHT;
		case TURNLEFTLEFT:
			return DirectionManeuverType.TURN_LEFT_LEFT;
		case PEDESTRIANRAMP:
			return DirectionManeuverType.PEDESTRIAN_RAMP;
		case ELEVATOR:
			return DirectionManeuverType.ELEVATOR;
		case ESCALATOR:
			return DirectionManeuverType.ESCALATOR;
		case STAIRS:
			return DirectionManeuverType.STAIRS;
		case DOORPASSAGE:
			return DirectionManeuverType.DOOR_PASSAGE;
		// UNKNOWN is a real mapping, so the exception below is reserved for core constants with no
		// case here.
		case UNKNOWN:
			return DirectionManeuverType.UNKNOWN;
		default:
			throw new UnsupportedOperationException("Conversion from CoreDirectionManeuverType"
					+ coreDirectionManeuverType + " to DirectionManeuverType is not supported.");
		}
	}


	/**
	 * Unlike the methods above, this one has no null check, so a null argument makes the switch
	 * throw NullPointerException. An unlisted constant falls out of the switch to the logging step
	 * instead of causing an exception.
	 */
	public static CoreStartTimeUsage toCoreStartTimeUsage(StartTimeUsage startTimeUsage) {
		// There is no default branch and every case returns, so control reaches the code after the
		// switch only for a constant with no case.
		switch (startTimeUsage) {
		case DEPARTURE_TIME:
			return CoreStartTimeUsage.DEPARTURETIME;
		case ARRIVAL_TIME:
			return CoreStartTimeUsage.ARRIVALTIME;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedEnum(StartTimeUsage.class, startTimeUsage);
		// Callers receive null for an unmapped value and must handle it before passing the result
		// on.
		return null;
	}

	/**
	 * Reverse of toCoreStartTimeUsage. logUnmappedCoreEnum receives the public StartTimeUsage
	 * class together with the core value, matching how the other core-to-public methods report.
	 */
	public static StartTimeUsage toStartTimeUsage(CoreStartTimeUsage startTimeUsage) {
		switch (startTimeUsage) {
		case DEPARTURETIME:
			return StartTimeUsage.DEPARTURE_TIME;
		case ARRIVALTIME:
			return StartTimeUsage.ARRIVAL_TIME;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedCoreEnum(StartTimeUsage.class, startTimeUsage);
		return null;
	}

	/**
	 * Same pattern: FROM_FACILITY becomes FROMFACILITY and TO_FACILITY becomes TOFACILITY. A null
	 * argument throws NullPointerException from the switch, and any other constant is logged and
	 * returns null.
	 */
	public static CoreTravelDirection toCoreTravelDirection(TravelDirection travelDirection) {
		switch (travelDirection) {
		case FROM_FACILITY:
			return CoreTravelDirection.FROMFACILITY;
		case TO_FACILITY:
			return CoreTravelDirection.TOFACILITY;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedEnum(TravelDirection.class, travelDirection);
		return null;
	}

	/**
	 * Core-to-public counterpart of toCoreTravelDirection; the parameter is named travelDirection
	 * although it holds the core value.
	 */
	public static TravelDirection toTravelDirection(CoreTravelDirection travelDirection) {
		switch (travelDirection) {
		case FROMFACILITY:
			return TravelDirection.FROM_FACILITY;
		case TOFACILITY:
			return TravelDirection.TO_FACILITY;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedCoreEnum(TravelDirection.class, travelDirection);
		return null;
	}

	/**
	 * The nested Stop.Type enum maps to CoreStopType: REST_BREAK becomes RESTBREAK, while STOP and
	 * WAYPOINT keep their names. Stop.Type.class is what gets logged for an unmapped value.
	 */
	public static CoreStopType toCoreStopType(Stop.Type stopType) {
		switch (stopType) {
		case STOP:
			return CoreStopType.STOP;
		case WAYPOINT:
			return CoreStopType.WAYPOINT;
		case REST_BREAK:
			return CoreStopType.RESTBREAK;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedEnum(Stop.Type.class, stopType);
		return null;
	}

	/**
	 * Converts a CoreStopType to the equivalent Stop.Type.
	 *
	 * @param coreStopType CoreStopType instance
	 * @return Stop.Type equivalent to coreStopType
	 */
	public static Stop.Type toStopType(CoreStopType coreStopType) {
		// There is no null check here either, so a null coreStopType throws NullPointerException
		// from the switch rather than being logged.
		switch (coreStopType) {
		case STOP:
			return Stop.Type.STOP;
		case WAYPOINT:
			return Stop.Type.WAYPOINT;
		case RESTBREAK:
			return Stop.Type.REST_BREAK;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedCoreEnum(Stop.Type.class, coreStopType);
		return null;
	}

	/**
	 * Three detail levels keep the same names on both sides. An unlisted core level is logged
	 * against ServiceAreaPolygonDetail, and null is returned.
	 */
	public static ServiceAreaPolygonDetail toServiceAreaPolygonDetail(CoreServiceAreaPolygonDetail detail) {
		switch (detail) {
		case GENERALIZED:
			return ServiceAreaPolygonDetail.GENERALIZED;
		case STANDARD:
			return ServiceAreaPolygonDetail.STANDARD;
		case HIGH:
			return ServiceAreaPolygonDetail.HIGH;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedCoreEnum(ServiceAreaPolygonDetail.class, detail);
		return null;
	}

	/**
	 * Forward counterpart of toServiceAreaPolygonDetail; keep the two switches listing the same
	 * constants so values survive a round trip.
	 */
	public static CoreServiceAreaPolygonDetail toCoreServiceAreaPolygonDetail(ServiceAreaPolygonDetail detail) {
		switch (detail) {
		case GENERALIZED:
			return CoreServiceAreaPolygonDetail.GENERALIZED;
		case STANDARD:
			return CoreServiceAreaPolygonDetail.STANDARD;
		case HIGH:
			return CoreServiceAreaPolygonDetail.HIGH;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedEnum(ServiceAreaPolygonDetail.class, detail);
		return null;
	}


	/**
	 * OVERLAP, DISSOLVE and SPLIT map by identical names. Null input throws from the switch; any
	 * other unlisted input is logged and returns null.
	 */
	public static ServiceAreaOverlapGeometry toServiceAreaOverlapGeometry(CoreServiceAreaOverlapGeometry coreGeometry) {
		switch (coreGeometry) {
		case OVERLAP:
			return ServiceAreaOverlapGeometry.OVERLAP;
		case DISSOLVE:
			return ServiceAreaOverlapGeometry.DISSOLVE;
		case SPLIT:
			return ServiceAreaOverlapGeometry.SPLIT;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedCoreEnum(ServiceAreaOverlapGeometry.class, coreGeometry);
		return null;
	}

	/**
	 * Public-to-core direction, which reports failures with logUnmappedEnum rather than
	 * logUnmappedCoreEnum.
	 */
	public static CoreServiceAreaOverlapGeometry toCoreServiceAreaOverlapGeometry(ServiceAreaOverlapGeometry geometry) {
		switch (geometry) {
		case OVERLAP:
			return CoreServiceAreaOverlapGeometry.OVERLAP;
		case DISSOLVE:
			return CoreServiceAreaOverlapGeometry.DISSOLVE;
		case SPLIT:
			return CoreServiceAreaOverlapGeometry.SPLIT;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedEnum(ServiceAreaOverlapGeometry.class, geometry);
		return null;
	}

	/**
	 * Only RINGS and DISKS are mapped; any other core cutoff geometry is logged and returns null.
	 */
	public static ServiceAreaPolygonCutoffGeometry toServiceAreaPolygonCutoffGeometry(CoreServiceAreaPolygonCutoffGeometry coreGeometry) {
		switch (coreGeometry) {
		case RINGS:
			return ServiceAreaPolygonCutoffGeometry.RINGS;
		case DISKS:
			return ServiceAreaPolygonCutoffGeometry.DISKS;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedCoreEnum(ServiceAreaPolygonCutoffGeometry.class, coreGeometry);
		return null;
	}

	/**
	 * Public-to-core direction for the cutoff geometry. The result is null for an unmapped
	 * constant, so callers must check it before use.
	 */
	public static CoreServiceAreaPolygonCutoffGeometry toCoreServiceAreaPolygonCutoffGeometry(ServiceAreaPolygonCutoffGeometry geometry) {
		switch (geometry) {
		case RINGS:
			return CoreServiceAreaPolygonCutoffGeometry.RINGS;
		case DISKS:
			return CoreServiceAreaPolygonCutoffGeometry.DISKS;
		}
		// Report the unmapped value and return null.
		EnumConversionErrors.logUnmappedEnum(ServiceAreaPolygonCutoffGeometry.class, geometry);
		return null;
	}
}

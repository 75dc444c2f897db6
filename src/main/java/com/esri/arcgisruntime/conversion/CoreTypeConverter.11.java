/*
 * Translates enum constants one for one between the public API types and the core enums of the
 * internal JNI package. It covers spatial relationships, statistics, stroke styles, surface
 * placement, symbol anchoring and sizing, sync settings, tile formats, time, grid labels, unit
 * systems and utility associations. Every method is a stateless static switch that returns the
 * matching constant, and its default branch throws UnsupportedOperationException for any constant
 * not listed. Most kinds come in pairs: a to... method reads a core value and a toCore... method
 * produces one. Nothing is shared between methods, so they can be called in any order and from any
 * thread.
 */
package com.esri.arcgisruntime.conversion;

import com.esri.arcgisruntime.UnitSystem;
import com.esri.arcgisruntime.arcgisservices.ServiceTimeInfo;
import com.esri.arcgisruntime.arcgisservices.TextAntiAliasingMode;
import com.esri.arcgisruntime.arcgisservices.TileInfo;
import com.esri.arcgisruntime.arcgisservices.TimeUnit;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.StatisticType;
import com.esri.arcgisruntime.data.SyncModel;
import com.esri.arcgisruntime.geometry.CoordinateFormatter;
import com.esri.arcgisruntime.geometry.UnitType;
import com.esri.arcgisruntime.internal.jni.CoreSyncDirection;
import com.esri.arcgisruntime.internal.jni.CoreSyncModel;
import com.esri.arcgisruntime.internal.jni.CoreUtilityAssociationDeletionSemantics;
import com.esri.arcgisruntime.internal.jni.CoreTextAntialiasingMode;
import com.esri.arcgisruntime.internal.jni.CoreUtilityAssociationRole;
import com.esri.arcgisruntime.internal.jni.CoreUtilityAssociationType;
import com.esri.arcgisruntime.internal.jni.CoreTileImageFormat;
import com.esri.arcgisruntime.internal.jni.CoreSpatialRelationship;
import com.esri.arcgisruntime.internal.jni.CoreTimeRelation;
import com.esri.arcgisruntime.internal.jni.CoreTimeUnit;
import com.esri.arcgisruntime.internal.jni.CoreStatisticType;
import com.esri.arcgisruntime.internal.jni.CoreStrokeSymbolLayerCapStyle;
import com.esri.arcgisruntime.internal.jni.CoreStrokeSymbolLayerLineStyle3D;
import com.esri.arcgisruntime.internal.jni.CoreUSNGGridLabelUnit;
import com.esri.arcgisruntime.internal.jni.CoreSurfacePlacement;
import com.esri.arcgisruntime.internal.jni.CoreUTMConversionMode;
import com.esri.arcgisruntime.internal.jni.CoreSymbolAnchorPlacementMode;
import com.esri.arcgisruntime.internal.jni.CoreSymbolAngleAlignment;
import com.esri.arcgisruntime.internal.jni.CoreUnitSystem;
import com.esri.arcgisruntime.internal.jni.CoreUnitType;
import com.esri.arcgisruntime.internal.jni.CoreSymbolSizeUnits;
import com.esri.arcgisruntime.mapping.view.LayerSceneProperties;
import com.esri.arcgisruntime.mapping.view.UsngGrid;
import com.esri.arcgisruntime.symbology.MarkerSymbol;
import com.esri.arcgisruntime.symbology.StrokeSymbolLayer;
import com.esri.arcgisruntime.symbology.SymbolAnchor;
import com.esri.arcgisruntime.symbology.SymbolSizeUnits;
import com.esri.arcgisruntime.tasks.geodatabase.SyncGeodatabaseParameters;
import com.esri.arcgisruntime.utilitynetworks.UtilityAssociationDeletionSemantics;
import com.esri.arcgisruntime.utilitynetworks.UtilityAssociationRole;
import com.esri.arcgisruntime.utilitynetworks.UtilityAssociationType;

// Static conversion methods that map enum values between the public API types and their core
// counterparts.
public final class CoreTypeConverter {

    /**
     * Maps a query's spatial relationship to its core constant. The names match except that
     * underscores are dropped, so ENVELOPE_INTERSECTS becomes ENVELOPEINTERSECTS. Switching on a
     * null enum throws NullPointerException before any case is tested, so callers must pass a real
     * value; this holds for every method here.
     */
    public static CoreSpatialRelationship toCoreSpatialRelationship(QueryParameters.SpatialRelationship spatialRelationship) {

        // Each case returns at once, so nothing falls through and the order of the cases has no
        // effect on the result.
        switch (spatialRelationship) {
            case ENVELOPE_INTERSECTS:
                return CoreSpatialRelationship.ENVELOPEINTERSECTS;
            case INDEX_INTERSECTS:
                return CoreSpatialRelationship.INDEXINTERSECTS;
            case RELATE:
                return CoreSpatialRelationship.RELATE;
            case EQUALS:
                return CoreSpatialRelationship.EQUALS;
            case DISJOINT:
                return CoreSpatialRelationship.DISJOINT;
            case INTERSECTS:
                return CoreSpatialRelationship.INTERSECTS;
            case TOUCHES:
                return CoreSpatialRelationship.TOUCHES;
            case CROSSES:
                return CoreSpatialRelationship.CROSSES;
            case WITHIN:
                return CoreSpatialRelationship.WITHIN;
            case CONTAINS:
                return CoreSpatialRelationship.CONTAINS;
            case OVERLAPS:
                return CoreSpatialRelationship.OVERLAPS;
            // UNKNOWN is an ordinary constant that passes through to the core's UNKNOWN; it is not
            // rejected as invalid input.
            case UNKNOWN:
                return CoreSpatialRelationship.UNKNOWN;
            // A Java switch statement over an enum does not have to cover every constant. A
            // constant added to the public enum without a case here still compiles and only fails
            // at run time in this branch. The message concatenates the value so the failure shows
            // which constant was not mapped.
            default:
                throw new UnsupportedOperationException(
                        "Conversion from QueryParameters.SpatialRelationship " + spatialRelationship +
                                " to CoreSpatialRelationship not supported.");
        }
    }

    /**
     * Reads a core statistic type into the public enum. It is the inverse of toCoreStatisticType,
     * so a round trip through both methods returns the starting constant for each of the seven
     * listed values.
     */
    public static StatisticType toStatisticType(CoreStatisticType coreStatisticType) {
        switch (coreStatisticType) {
            case AVERAGE:
                return StatisticType.AVERAGE;
            case COUNT:
                return StatisticType.COUNT;
            case MAXIMUM:
                return StatisticType.MAXIMUM;
            case MINIMUM:
                return StatisticType.MINIMUM;
            case SUM:
                return StatisticType.SUM;
            case VARIANCE:
                return StatisticType.VARIANCE;
            // The only name that differs in this pair: STANDARDDEVIATION on the core side,
            // STANDARD_DEVIATION on the public side.
            case STANDARDDEVIATION:
                return StatisticType.STANDARD_DEVIATION;
            // Throwing here, not returning null, means a caller that gets a result always has a
            // non-null StatisticType.
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreStatisticType " + coreStatisticType + " to StatisticType not supported.");
        }
    }

    /**
     * Writes a public statistic type as its core constant. The cases mirror toStatisticType, so a
     * constant added to one method needs a matching case in the other to keep round trips working.
     */
    public static CoreStatisticType toCoreStatisticType(StatisticType statisticType) {
        switch (statisticType) {
            case AVERAGE:
                return CoreStatisticType.AVERAGE;
            case COUNT:
                return CoreStatisticType.COUNT;
            case MAXIMUM:
                return CoreStatisticType.MAXIMUM;
            case MINIMUM:
                return CoreStatisticType.MINIMUM;
            case SUM:
                return CoreStatisticType.SUM;
            case VARIANCE:
                return CoreStatisticType.VARIANCE;
            // The underscore is dropped for the core side, mirroring the reverse mapping in
            // toStatisticType.
            case STANDARD_DEVIATION:
                return CoreStatisticType.STANDARDDEVIATION;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from StatisticType " + statisticType + " to CoreStatisticType not supported.");
        }
    }

    /**
     * Reads a stroke layer's cap style from the core. BUTT, ROUND and SQUARE have the same names
     * on both sides, so each maps by name.
     */
    public static StrokeSymbolLayer.CapStyle toCapStyle(CoreStrokeSymbolLayerCapStyle coreStrokeSymbolLayerCapStyle) {
        switch (coreStrokeSymbolLayerCapStyle) {
            case BUTT:
                return StrokeSymbolLayer.CapStyle.BUTT;
            case ROUND:
                return StrokeSymbolLayer.CapStyle.ROUND;
            case SQUARE:
                return StrokeSymbolLayer.CapStyle.SQUARE;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreStrokeSymbolLayerCapStyle " + coreStrokeSymbolLayerCapStyle +
                                " to StrokeSymbolLayer.CapStyle not supported.");
        }
    }

    /**
     * Inverse of toCapStyle over the same three constants; changes to either method should be kept
     * in step so both directions agree.
     */
    public static CoreStrokeSymbolLayerCapStyle toCoreCapStyle(StrokeSymbolLayer.CapStyle strokeSymbolLayerCapStyle) {
        switch (strokeSymbolLayerCapStyle) {
            case BUTT:
                return CoreStrokeSymbolLayerCapStyle.BUTT;
            case ROUND:
                return CoreStrokeSymbolLayerCapStyle.ROUND;
            case SQUARE:
                return CoreStrokeSymbolLayerCapStyle.SQUARE;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from StrokeSymbolLayer.CapStyle " + strokeSymbolLayerCapStyle +
                                " to CoreStrokeSymbolLayerCapStyle not supported.");
        }
    }

    /**
     * Reads a 3D line style from the core. TUBE and STRIP have identical names on both sides, and
     * any other core constant falls to the throwing default.
     */
    public static StrokeSymbolLayer.LineStyle3D toLineStyle3D(CoreStrokeSymbolLayerLineStyle3D coreStrokeSymbolLayerLineStyle3D) {
        switch (coreStrokeSymbolLayerLineStyle3D) {
            case TUBE:
                return StrokeSymbolLayer.LineStyle3D.TUBE;
            case STRIP:
                return StrokeSymbolLayer.LineStyle3D.STRIP;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreStrokeSymbolLayerLineStyle3D " + coreStrokeSymbolLayerLineStyle3D +
                                " to StrokeSymbolLayer.LineStyle3D not supported.");
        }
    }

    /**
     * Inverse of toLineStyle3D. Passing a null style throws NullPointerException at the switch,
     * not the UnsupportedOperationException below.
     */
    public static CoreStrokeSymbolLayerLineStyle3D toCoreLineStyle3D(StrokeSymbolLayer.LineStyle3D strokeSymbolLayerLineStyle3D) {
        switch (strokeSymbolLayerLineStyle3D) {
            case TUBE:
                return CoreStrokeSymbolLayerLineStyle3D.TUBE;
            case STRIP:
                return CoreStrokeSymbolLayerLineStyle3D.STRIP;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from StrokeSymbolLayer.LineStyle3D " + strokeSymbolLayerLineStyle3D +
                                " to CoreStrokeSymbolLayerLineStyle3D not supported.");
        }
    }

    /**
     * Reads a layer's surface placement from the core. Compound core names gain underscores on the
     * public side, for example RELATIVETOSCENE becomes RELATIVE_TO_SCENE.
     */
    public static LayerSceneProperties.SurfacePlacement toSurfacePlacement(CoreSurfacePlacement coreSurfacePlacement) {
        switch (coreSurfacePlacement) {
            case ABSOLUTE:
                return LayerSceneProperties.SurfacePlacement.ABSOLUTE;
            case DRAPED:
                return LayerSceneProperties.SurfacePlacement.DRAPED_BILLBOARDED;
            case RELATIVE:
                return LayerSceneProperties.SurfacePlacement.RELATIVE;
            case RELATIVETOSCENE:
                return LayerSceneProperties.SurfacePlacement.RELATIVE_TO_SCENE;
            case DRAPEDBILLBOARDED:
                return LayerSceneProperties.SurfacePlacement.DRAPED_BILLBOARDED;
            case DRAPEDFLAT:
                return LayerSceneProperties.SurfacePlacement.DRAPED_FLAT;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreSurfacePlacement " + coreSurfacePlacement +
                                " to LayerSceneProperties.SurfacePlacement not supported.");
        }
    }

    /**
     * Writes a public surface placement to the core. Each of the six public constants maps to the
     * core constant with the same name once underscores are removed; for example DRAPED_FLAT
     * becomes DRAPEDFLAT.
     */
    public static CoreSurfacePlacement toCoreSurfacePlacement(LayerSceneProperties.SurfacePlacement surfacePlacement) {
        switch (surfacePlacement) {
            case ABSOLUTE:
                return CoreSurfacePlacement.ABSOLUTE;
            case DRAPED:
                return CoreSurfacePlacement.DRAPED;
            case RELATIVE:
                return CoreSurfacePlacement.RELATIVE;
            case RELATIVE_TO_SCENE:
                return CoreSurfacePlacement.RELATIVETOSCENE;
            case DRAPED_BILLBOARDED:
                return CoreSurfacePlacement.DRAPEDBILLBOARDED;
            case DRAPED_FLAT:
                return CoreSurfacePlacement.DRAPEDFLAT;
            default:
                throw new UnsupportedOperationException("Conversion from LayerSceneProperties.SurfacePlacement " +
                        surfacePlacement + " to CoreSurfacePlacement not supported.");
        }
    }

    /**
     * Reads a symbol anchor's placement mode from the core. There are two constants, ABSOLUTE and
     * RELATIVE, with the same names on both sides.
     */
    public static SymbolAnchor.PlacementMode toPlacementMode(CoreSymbolAnchorPlacementMode coreSymbolAnchorPlacementMode) {
        switch (coreSymbolAnchorPlacementMode) {
            case ABSOLUTE:
                return SymbolAnchor.PlacementMode.ABSOLUTE;
            case RELATIVE:
                return SymbolAnchor.PlacementMode.RELATIVE;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreSymbolAnchorPlacementMode " + coreSymbolAnchorPlacementMode +
                                " to SymbolAnchor.PlacementMode not supported.");
        }
    }

    /**
     * Inverse of toPlacementMode. The default branch is only reached if SymbolAnchor.PlacementMode
     * gains a constant without a case here.
     */
    public static CoreSymbolAnchorPlacementMode toCorePlacementMode(SymbolAnchor.PlacementMode symbolAnchorPlacementMode) {
        switch (symbolAnchorPlacementMode) {
            case ABSOLUTE:
                return CoreSymbolAnchorPlacementMode.ABSOLUTE;
            case RELATIVE:
                return CoreSymbolAnchorPlacementMode.RELATIVE;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from SymbolAnchor.PlacementMode " + symbolAnchorPlacementMode +
                                " to CoreSymbolAnchorPlacementMode not supported.");
        }
    }

    /**
     * Reads a marker symbol's angle alignment from the core. MAP and SCREEN keep their names in
     * both directions.
     */
    public static MarkerSymbol.AngleAlignment toAngleAlignment(CoreSymbolAngleAlignment coreSymbolAngleAlignment) {
        switch (coreSymbolAngleAlignment) {
            case MAP:
                return MarkerSymbol.AngleAlignment.MAP;
            case SCREEN:
                return MarkerSymbol.AngleAlignment.SCREEN;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreSymbolAngleAlignment " + coreSymbolAngleAlignment +
                                " to MarkerSymbol.AngleAlignment not supported.");
        }
    }

    /**
     * Inverse of toAngleAlignment, covering the same two constants MAP and SCREEN.
     */
    public static CoreSymbolAngleAlignment toCoreAngleAlignment(MarkerSymbol.AngleAlignment angleAlignment) {
        switch (angleAlignment) {
            case MAP:
                return CoreSymbolAngleAlignment.MAP;
            case SCREEN:
                return CoreSymbolAngleAlignment.SCREEN;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from MarkerSymbol.AngleAlignment " + angleAlignment +
                                " to CoreSymbolAngleAlignment not supported.");
        }
    }

    /**
     * Reads the unit that symbol sizes are given in. DIPS and METERS are the two accepted core
     * values, and any other value throws.
     */
    public static SymbolSizeUnits toSymbolSizeUnits(CoreSymbolSizeUnits coreSymbolSizeUnits) {
        switch (coreSymbolSizeUnits) {
            case DIPS:
                return SymbolSizeUnits.DIPS;
            case METERS:
                return SymbolSizeUnits.METERS;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreSymbolSizeUnits " + coreSymbolSizeUnits +
                                " to SymbolSizeUnits not supported.");
        }
    }

    /**
     * Inverse of toSymbolSizeUnits. A new public size unit needs a case here and in
     * toSymbolSizeUnits, or conversion throws in that direction.
     */
    public static CoreSymbolSizeUnits toCoreSymbolSizeUnits(SymbolSizeUnits symbolSizeUnits) {
        switch (symbolSizeUnits) {
            case DIPS:
                return CoreSymbolSizeUnits.DIPS;
            case METERS:
                return CoreSymbolSizeUnits.METERS;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from SymbolSizeUnits " + symbolSizeUnits +
                                " to CoreSymbolSizeUnits not supported.");
        }
    }

    /**
     * Reads a geodatabase sync direction from the core. The four constants, NONE, BIDIRECTIONAL,
     * DOWNLOAD and UPLOAD, keep their names in both directions.
     */
    public static SyncGeodatabaseParameters.SyncDirection toSyncDirection(CoreSyncDirection coreSyncDirection) {
        switch (coreSyncDirection) {
            // NONE is a real direction constant and converts like the others; it does not signal a
            // missing value.
            case NONE:
                return SyncGeodatabaseParameters.SyncDirection.NONE;
            case BIDIRECTIONAL:
                return SyncGeodatabaseParameters.SyncDirection.BIDIRECTIONAL;
            case DOWNLOAD:
                return SyncGeodatabaseParameters.SyncDirection.DOWNLOAD;
            case UPLOAD:
                return SyncGeodatabaseParameters.SyncDirection.UPLOAD;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreSyncDirection " + coreSyncDirection +
                                " to SyncGeodatabaseParameters.SyncDirection not supported.");
        }
    }

    /**
     * Inverse of toSyncDirection over the same four constants.
     */
    public static CoreSyncDirection toCoreSyncDirection(SyncGeodatabaseParameters.SyncDirection syncDirection) {
        switch (syncDirection) {
            case NONE:
                return CoreSyncDirection.NONE;
            case BIDIRECTIONAL:
                return CoreSyncDirection.BIDIRECTIONAL;
            case DOWNLOAD:
                return CoreSyncDirection.DOWNLOAD;
            case UPLOAD:
                return CoreSyncDirection.UPLOAD;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from SyncGeodatabaseParameters.SyncDirection " + syncDirection +
                                " to CoreSyncDirection not supported.");
        }
    }

    /**
     * Reads a core sync model. Two names differ: GEODATABASE becomes PER_GEODATABASE and LAYER
     * becomes PER_LAYER, while NONE is unchanged.
     */
    public static SyncModel toSyncModel(CoreSyncModel coreSyncModel) {
        switch (coreSyncModel) {
            case NONE:
                return SyncModel.NONE;
            case GEODATABASE:
                return SyncModel.PER_GEODATABASE;
            case LAYER:
                return SyncModel.PER_LAYER;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreSyncModel " + coreSyncModel + " to SyncModel not supported.");
        }
    }

    /**
     * Inverse of toSyncModel. PER_GEODATABASE goes back to GEODATABASE and PER_LAYER to LAYER, so
     * the two methods round-trip all three constants.
     */
    public static CoreSyncModel toCoreSyncModel(SyncModel syncModel) {
        switch (syncModel) {
            case NONE:
                return CoreSyncModel.NONE;
            case PER_GEODATABASE:
                return CoreSyncModel.GEODATABASE;
            case PER_LAYER:
                return CoreSyncModel.LAYER;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from SyncModel " + syncModel + " to CoreSyncModel not supported.");
        }
    }

    /**
     * Reads the text anti-aliasing mode from the core. The core type spells it Antialiasing with a
     * lower-case a, but the three constant names, NONE, FORCE and NORMAL, are identical.
     */
    public static TextAntiAliasingMode toTextAntiAliasingMode(CoreTextAntialiasingMode coreTextAntiAliasingMode) {
        switch (coreTextAntiAliasingMode) {
            case NONE:
                return TextAntiAliasingMode.NONE;
            case FORCE:
                return TextAntiAliasingMode.FORCE;
            case NORMAL:
                return TextAntiAliasingMode.NORMAL;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreTextAntialiasingMode " + coreTextAntiAliasingMode +
                                " to TextAntiAliasingMode not supported.");
        }
    }

    /**
     * Reads a tile image format from the core. PNG, PNG8, PNG24 and PNG32 are separate constants,
     * each mapped to its own counterpart and never merged. UNKNOWN passes through, so only a
     * constant with no case here throws.
     */
    public static TileInfo.ImageFormat toImageFormat(CoreTileImageFormat coreTileImageFormat) {
        switch (coreTileImageFormat) {
            case JPG:
                return TileInfo.ImageFormat.JPG;
            case LERC:
                return TileInfo.ImageFormat.LERC;
            case MIXED:
                return TileInfo.ImageFormat.MIXED;
            case PNG:
                return TileInfo.ImageFormat.PNG;
            case PNG8:
                return TileInfo.ImageFormat.PNG8;
            case PNG24:
                return TileInfo.ImageFormat.PNG24;
            case PNG32:
                return TileInfo.ImageFormat.PNG32;
            case UNKNOWN:
                return TileInfo.ImageFormat.UNKNOWN;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreTileImageFormat " + coreTileImageFormat +
                                " to TileInfo.ImageFormat not supported.");
        }
    }

    /**
     * Inverse of toImageFormat over the same eight constants. Keep the two case lists aligned so a
     * format read from the core can be written back unchanged.
     */
    public static CoreTileImageFormat toCoreImageFormat(TileInfo.ImageFormat imageFormat) {
        switch (imageFormat) {
            case JPG:
                return CoreTileImageFormat.JPG;
            case LERC:
                return CoreTileImageFormat.LERC;
            case MIXED:
                return CoreTileImageFormat.MIXED;
            case PNG:
                return CoreTileImageFormat.PNG;
            case PNG8:
                return CoreTileImageFormat.PNG8;
            case PNG24:
                return CoreTileImageFormat.PNG24;
            case PNG32:
                return CoreTileImageFormat.PNG32;
            case UNKNOWN:
                return CoreTileImageFormat.UNKNOWN;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from TileInfo.ImageFormat " + imageFormat +
                                " to CoreTileImageFormat not supported.");
        }
    }

    /**
     * Reads a service's time relation from the core. The compound names gain underscores, for
     * example AFTERSTARTOVERLAPSEND becomes AFTER_START_OVERLAPS_END.
     */
    public static ServiceTimeInfo.TimeRelation toTimeRelation(CoreTimeRelation coreTimeRelation) {
        switch (coreTimeRelation) {
            case UNKNOWN:
                return ServiceTimeInfo.TimeRelation.UNKNOWN;
            case OVERLAPS:
                return ServiceTimeInfo.TimeRelation.OVERLAPS;
            case AFTERSTARTOVERLAPSEND:
                return ServiceTimeInfo.TimeRelation.AFTER_START_OVERLAPS_END;
            case OVERLAPSSTARTWITHINEND:
                return ServiceTimeInfo.TimeRelation.OVERLAPS_START_WITHIN_END;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreTimeRelation " + coreTimeRelation +
                                " to ServiceTimeInfo.TimeRelation not supported.");
        }
    }

    /**
     * Reads a core time unit: ten units from MILLISECONDS up to CENTURIES, plus UNKNOWN, all with
     * identical names. The cases are listed alphabetically, which is harmless because each one
     * returns at once.
     */
    public static TimeUnit toTimeUnit(CoreTimeUnit coreTimeUnit) {
        switch (coreTimeUnit) {
            case CENTURIES:
                return TimeUnit.CENTURIES;
            case DAYS:
                return TimeUnit.DAYS;
            case DECADES:
                return TimeUnit.DECADES;
            case HOURS:
                return TimeUnit.HOURS;
            case MILLISECONDS:
                return TimeUnit.MILLISECONDS;
            case MINUTES:
                return TimeUnit.MINUTES;
            case MONTHS:
                return TimeUnit.MONTHS;
            case SECONDS:
                return TimeUnit.SECONDS;
            case WEEKS:
                return TimeUnit.WEEKS;
            case YEARS:
                return TimeUnit.YEARS;
            case UNKNOWN:
                return TimeUnit.UNKNOWN;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreTimeUnit " + coreTimeUnit + " to TimeUnit not supported.");
        }
    }

    /**
     * Inverse of toTimeUnit over the same eleven constants. This TimeUnit is the one imported from
     * the arcgisservices package, not java.util.concurrent.TimeUnit.
     */
    public static CoreTimeUnit toCoreTimeUnit(TimeUnit timeUnit) {
        switch (timeUnit) {
            case CENTURIES:
                return CoreTimeUnit.CENTURIES;
            case DAYS:
                return CoreTimeUnit.DAYS;
            case DECADES:
                return CoreTimeUnit.DECADES;
            case HOURS:
                return CoreTimeUnit.HOURS;
            case MILLISECONDS:
                return CoreTimeUnit.MILLISECONDS;
            case MINUTES:
                return CoreTimeUnit.MINUTES;
            case MONTHS:
                return CoreTimeUnit.MONTHS;
            case SECONDS:
                return CoreTimeUnit.SECONDS;
            case WEEKS:
                return CoreTimeUnit.WEEKS;
            case YEARS:
                return CoreTimeUnit.YEARS;
            case UNKNOWN:
                return CoreTimeUnit.UNKNOWN;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from TimeUnit " + timeUnit + " to CoreTimeUnit not supported.");
        }
    }

    /**
     * Reads the label unit of a USNG grid. KILOMETERSMETERS becomes KILOMETERS_METERS; METERS is
     * unchanged.
     */
    public static UsngGrid.LabelUnit toLabelUnit(CoreUSNGGridLabelUnit coreUSNGGridLabelUnit) {
        switch (coreUSNGGridLabelUnit) {
            case KILOMETERSMETERS:
                return UsngGrid.LabelUnit.KILOMETERS_METERS;
            case METERS:
                return UsngGrid.LabelUnit.METERS;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreUSNGGridLabelUnit " + coreUSNGGridLabelUnit +
                                " to UsngGrid.LabelUnit not supported.");
        }
    }

    /**
     * Inverse of toLabelUnit over the same two constants.
     */
    public static CoreUSNGGridLabelUnit toCoreLabelUnit(UsngGrid.LabelUnit labelUnit) {
        switch (labelUnit) {
            case KILOMETERS_METERS:
                return CoreUSNGGridLabelUnit.KILOMETERSMETERS;
            case METERS:
                return CoreUSNGGridLabelUnit.METERS;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from UsngGrid.LabelUnit " + labelUnit + " to CoreUSNGGridLabelUnit not supported.");
        }
    }

    /**
     * Converts the UTM conversion mode passed to the coordinate formatter into the core constant.
     * Both public names lose their underscores, so LATITUDE_BAND_INDICATORS becomes
     * LATITUDEBANDINDICATORS.
     */
    public static CoreUTMConversionMode toCoreUtmConversionMode(CoordinateFormatter.UtmConversionMode utmConversionMode) {
        switch (utmConversionMode) {
            case LATITUDE_BAND_INDICATORS:
                return CoreUTMConversionMode.LATITUDEBANDINDICATORS;
            case NORTH_SOUTH_INDICATORS:
                return CoreUTMConversionMode.NORTHSOUTHINDICATORS;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoordinateFormatter.UtmConversionMode " + utmConversionMode +
                                " to CoreUTMConversionMode not supported.");
        }
    }

    /**
     * Reads the core unit system. IMPERIAL and METRIC have the same names on both sides.
     */
    public static UnitSystem toUnitSystem(CoreUnitSystem coreUnitSystem) {
        switch (coreUnitSystem) {
            case IMPERIAL:
                return UnitSystem.IMPERIAL;
            case METRIC:
                return UnitSystem.METRIC;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreUnitSystem " + coreUnitSystem + " to UnitSystem not supported.");
        }
    }

    /**
     * Inverse of toUnitSystem. Because the default throws, a caller can rely on a non-null
     * CoreUnitSystem whenever the call returns.
     */
    public static CoreUnitSystem toCoreUnitSystem(UnitSystem unitSystem) {
        switch (unitSystem) {
            case IMPERIAL:
                return CoreUnitSystem.IMPERIAL;
            case METRIC:
                return CoreUnitSystem.METRIC;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from UnitSystem " + unitSystem + " to CoreUnitSystem not supported.");
        }
    }

    /**
     * Reads a core unit type. The three kinds gain underscores, so LINEARUNIT becomes LINEAR_UNIT,
     * and UNKNOWN passes through unchanged.
     */
    public static UnitType toUnitType(CoreUnitType coreUnitType) {
        switch (coreUnitType) {
            case LINEARUNIT:
                return UnitType.LINEAR_UNIT;
            case ANGULARUNIT:
                return UnitType.ANGULAR_UNIT;
            case AREAUNIT:
                return UnitType.AREA_UNIT;
            case UNKNOWN:
                return UnitType.UNKNOWN;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreUnitType " + coreUnitType + " to UnitType not supported.");
        }
    }

    /**
     * Reads a utility association's deletion semantics from the core. NONE, CASCADE and RESTRICTED
     * keep their names.
     */
    public static UtilityAssociationDeletionSemantics toDeletionSemantics(CoreUtilityAssociationDeletionSemantics coreDeletionSemantics) {
        switch (coreDeletionSemantics) {
            case NONE:
                return UtilityAssociationDeletionSemantics.NONE;
            case CASCADE:
                return UtilityAssociationDeletionSemantics.CASCADE;
            case RESTRICTED:
                return UtilityAssociationDeletionSemantics.RESTRICTED;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreUtilityAssociationDeletionSemantics " + coreDeletionSemantics +
                                " to UtilityAssociationDeletionSemantics not supported.");
        }
    }

    /**
     * Reads a utility association role from the core. NONE, CONTAINER and STRUCTURE keep their
     * names, and NONE is returned as a value, not as null.
     */
    public static UtilityAssociationRole toAssociationRole(CoreUtilityAssociationRole coreUtilityAssociationRole) {
        switch (coreUtilityAssociationRole) {
            case NONE:
                return UtilityAssociationRole.NONE;
            case CONTAINER:
                return UtilityAssociationRole.CONTAINER;
            case STRUCTURE:
                return UtilityAssociationRole.STRUCTURE;
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreUtilityAssociationRole " + coreUtilityAssociationRole +
                                " to UtilityAssociationRole not supported.");
        }
    }

    /**
     * Reads a utility association type from the core. It has six constants; the three
     * junction-edge ones share a long prefix and differ only in the FROMSIDE, MIDSPAN and TOSIDE
     * suffix.
     */
    public static UtilityAssociationType toAssociationType(CoreUtilityAssociationType coreUtilityAssociationType) {
        switch (coreUtilityAssociationType) {
            case ATTACHMENT:
                return UtilityAssociationType.ATTACHMENT;
            case CONNECTIVITY:
                return UtilityAssociationType.CONNECTIVITY;
            case CONTAINMENT:
                return UtilityAssociationType.CONTAINMENT;
            // These three cases map to constants that differ only in their suffix. Pairing the
            // wrong suffixes would compile and run with no error, so edits here need to match each
            // suffix exactly.
            case JUNCTIONEDGEOBJECTCONNECTIVITYFROMSIDE:
                return UtilityAssociationType.JUNCTION_EDGE_OBJECT_CONNECTIVITY_FROM_SIDE;
            case JUNCTIONEDGEOBJECTCONNECTIVITYMIDSPAN:
                return UtilityAssociationType.JUNCTION_EDGE_OBJECT_CONNECTIVITY_MIDSPAN;
            case JUNCTIONEDGEOBJECTCONNECTIVITYTOSIDE:
                return UtilityAssociationType.JUNCTION_EDGE_OBJECT_CONNECTIVITY_TO_SIDE;
            // Any core association type without a case above throws here, so adding a constant to
            // CoreUtilityAssociationType requires a new case.
            default:
                throw new UnsupportedOperationException(
                        "Conversion from CoreUtilityAssociationType " + coreUtilityAssociationType +
                                " to UtilityAssociationType not supported.");
        }
    }
}

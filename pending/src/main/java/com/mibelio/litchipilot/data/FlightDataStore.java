package com.mibelio.litchipilot.data;

import com.mibelio.litchipilot.data.defs.LCParseFlight;
import com.mibelio.litchipilot.data.defs.LCParseFolder;
import com.parse.ParseException;

import kotlin.coroutines.Continuation;

/**
 * Each method follows the Kotlin suspend calling convention. The Continuation receives the
 * outcome, and the returned Object is either the result or a suspension marker.
 */
public interface FlightDataStore {

    // Flight
    Object saveFlight(LCParseFlight parseFlight, Continuation continuation);

    Object deleteFlight(LCParseFlight parseFlight, Continuation continuation);

    Object fetchFlights(Continuation continuation) throws ParseException;

    Object syncLocalData(Continuation continuation) throws ParseException;

    Object deleteAllFlights(Continuation continuation) throws ParseException;

    // Folder
    Object fetchFolders(Continuation continuation) throws ParseException;

    Object saveFolder(LCParseFolder parseFolder, Continuation continuation);

}

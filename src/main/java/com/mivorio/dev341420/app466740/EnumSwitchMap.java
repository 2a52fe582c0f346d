/*
 * Holds ordinal-indexed tables that turn PlaylistStatus and RepeatMode constants into small case
 * numbers for switch statements, e.g. repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] is 2.
 */
package com.mivorio.dev341420.app466740;

/** Lookup tables for switches over enum values */
final class EnumSwitchMap
{

    static final int playlistStatusSwitch[];
    static final int repeatModeSwitch[];

    /**
     * Each entry is set in its own try block, so a constant that is absent at run time leaves its
     * slot at 0 instead of failing class initialisation; any ordinal not listed here also stays 0.
     */
    static 
    {
        playlistStatusSwitch = new int[PlaylistStatus.values().length];
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        repeatModeSwitch = new int[RepeatMode.values().length];
        try
        {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
    }
}

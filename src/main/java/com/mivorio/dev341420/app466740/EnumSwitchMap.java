package com.mivorio.dev341420.app466740;

/** Lookup tables for switches over enum values */
final class EnumSwitchMap
{

    /**
     * Each array maps an enum ordinal to a case number from 1 to 3. Ordinals not listed stay 0.
     */
    static final int $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus[];
    static final int $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode[];

    static 
    {
        $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus = new int[PlaylistStatus.values().length];
        // Each entry is guarded separately. A constant missing from the enum at run time then
        // skips only that entry instead of failing class setup.
        try
        {
            $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
    }
}

package com.mivorio.dev341420.app466740;

/**
 * Maps enum ordinals to case numbers 1 to 3. Ordinals not listed stay 0, which matches no case.
 */
final class SwitchMapTable
{
  static final int[] $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus;
  static final int[] $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode;

  static
  {
    $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus = new int[ PlaylistStatus.values().length ];
    // NoSuchFieldError is ignored so the table still builds if a constant is not present in the
    // enum at run time.
    try
    {
      $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1)
    {
    }

    try
    {
      $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2)
    {
    }

    try
    {
      $SwitchMap$com$mivorio$dev341420$app466740$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError3)
    {
    }

    $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode = new int[ RepeatMode.values().length ];
    try
    {
      $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError4)
    {
    }

    try
    {
      $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError5)
    {
    }

    try
    {
      $SwitchMap$com$mivorio$dev341420$app466740$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError6)
    {
    }
  }
}

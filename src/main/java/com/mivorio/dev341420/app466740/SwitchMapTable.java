/*
 * Gives each PlaylistStatus and RepeatMode constant a small case number from 1 to 3, indexed by
 * ordinal, so switches can branch on them. Unlisted constants keep the array default 0. Each
 * assignment has its own try, so a constant absent at runtime raises NoSuchFieldError, is caught,
 * and leaves only that entry at 0.
 */
package com.mivorio.dev341420.app466740;

final class SwitchMapTable
{
  static final int[] playlistStatusSwitch;
  static final int[] repeatModeSwitch;

  static
  {
    // The array is sized from the current enum, so every ordinal has a slot.
    playlistStatusSwitch = new int[ PlaylistStatus.values().length ];
    try
    {
      playlistStatusSwitch[ PlaylistStatus.ERROR_SAVING.ordinal() ] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError1)
    {
    }

    try
    {
      playlistStatusSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError2)
    {
    }

    try
    {
      playlistStatusSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError3)
    {
    }

    // The repeat modes follow the same pattern: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
    repeatModeSwitch = new int[ RepeatMode.values().length ];
    try
    {
      repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError4)
    {
    }

    try
    {
      repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError5)
    {
    }

    try
    {
      repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError6)
    {
    }
  }
}

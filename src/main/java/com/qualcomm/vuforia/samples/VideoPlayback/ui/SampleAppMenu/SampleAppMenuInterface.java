/*
 * Single callback that takes an int command and returns a boolean.
 */
package com.qualcomm.vuforia.samples.VideoPlayback.ui.SampleAppMenu;

public abstract interface SampleAppMenuInterface
{
  public abstract boolean menuProcess(int command);
}

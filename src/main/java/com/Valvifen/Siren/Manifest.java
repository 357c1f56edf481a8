package com.Valvifen.Siren;

public final class Manifest
{
  public static final class permission
  {
    public static final String JPUSH_MESSAGE = "com.Valvifen.Siren.permission.JPUSH_MESSAGE";
  }
}

// Stand-in for the build constants of Unity's player library.
package com.unity3d.player;

public final class BuildConfig {
    public static final String VERSION_NAME = "2022.3.62f1";
}

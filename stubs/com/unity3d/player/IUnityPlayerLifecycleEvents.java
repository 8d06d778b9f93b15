// Stand-in for the Unity engine's player lifecycle callbacks (com.unity3d.player): the engine is not here.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}

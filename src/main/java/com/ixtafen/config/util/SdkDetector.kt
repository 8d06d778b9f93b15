/*
 * Reports which remote-config backends are usable and picks one for remoteSource. Only the Yifan
 * flag is probed, once at object initialization; the other flags are constant true.
 */
package com.ixtafen.config.util

import com.ixtafen.config.EwConfigSDK
import com.ralvodex.sdk.SDKAgent

@Suppress("unused", "MemberVisibilityCanBePrivate")
object SdkDetector {

  private val firebaseAvailable = true

  val isFirebaseAvailable: Boolean
    get() = firebaseAvailable

  private val umengAvailable = true

  val isUmengAvailable: Boolean
    get() = umengAvailable

  /**
   * Catching Throwable covers NoClassDefFoundError when SDKAgent is absent at runtime.
   */
  private val yifanAvailable = try {
    SDKAgent::class.java
    true
  } catch (_: Throwable) {
    false
  }

  val isYifanAvailable: Boolean
    get() = yifanAvailable

  private val customAvailable = true

  val isCustomAvailable: Boolean
    get() = customAvailable

  /**
   * Checks in the order FIREBASE, UMENG, YIFAN, CUSTOM; with firebaseAvailable true it returns
   * FIREBASE.
   */
  val remoteSource: EwConfigSDK.RemoteSource
    get() = when {
      firebaseAvailable -> EwConfigSDK.RemoteSource.FIREBASE
      umengAvailable -> EwConfigSDK.RemoteSource.UMENG
      yifanAvailable -> EwConfigSDK.RemoteSource.YIFAN
      else -> EwConfigSDK.RemoteSource.CUSTOM
    }
}

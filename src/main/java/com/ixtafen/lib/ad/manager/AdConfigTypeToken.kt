/*
 * Captures the full generic type AdConfig so Gson can deserialize into it.
 */
package com.ixtafen.lib.ad.manager

import com.google.gson.reflect.TypeToken
import config.AdConfig

class AdConfigTypeToken : TypeToken<AdConfig>()

/*
 * Holds the scene id, an optional ad id, string parameters and a must-be flag for one ad request.
 * A nested Builder fills these in through chained setters.
 */
package com.ixtafen.lib.ad.info

class SceneInfo {
    var sceneId: String = DEF_SCENE
    var adId: String? = null
    var paramMap: MutableMap<String, String> = mutableMapOf()

    var isMustBe = false

    companion object {
        const val DEF_SCENE = "_default"
    }

    class Builder {
        /**
         * Every setter changes this one instance, so the Builder never copies anything.
         */
        private val sceneInfo = SceneInfo()
        fun setSceneId(string: String): Builder {
            sceneInfo.sceneId = string
            return this
        }

        fun setAdId(string: String?): Builder {
            sceneInfo.adId = string
            return this
        }

        fun setMustBe(must: Boolean): Builder {
            sceneInfo.isMustBe = must
            return this
        }

        fun setParam(key: String, value: String): Builder {
            sceneInfo.paramMap[key] = value
            return this
        }

        /**
         * Returns the same instance each time, so setter calls made after build still change a
         * SceneInfo that was already returned.
         */
        fun build(): SceneInfo {
            return sceneInfo
        }
    }
}

// Stand-in for Unity Ads' MetaData, which is not rebuilt here: commit() keeps the set values in the
// "unityads-metadata" preferences.
package com.unity3d.ads.metadata

import android.content.Context

class MetaData(context: Context) {
    private val store = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE)
    private val values = mutableMapOf<String, Any?>()

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun commit() {
        with(store.edit()) {
            // Every value is stored as its toString() text in local preferences, where the real
            // MetaData hands them to the Unity Ads SDK.
            values.forEach { (key, value) -> putString(key, value.toString()) }
            commit()
        }
    }
}

/*
 * Keeps the worktime and workdays settings in memory, loading them from SharedPreferences in
 * update() and writing each setter change straight back. update() must run before any setter,
 * because setPref dereferences the stored preferences with !!. Workdays are stored as
 * List.toString() text such as "[2, 3]" and parsed back as a JSON array.
 */
package com.tordator.overtime

import android.content.SharedPreferences
import org.json.JSONArray

class Settings {
    // Backing values, assigned directly when loading so that loading does not write back
    private var worktimeValue: Int = 7
    var worktime: Int
        get() = worktimeValue
        set(time) {
            worktimeValue = time
            setPref("worktime", time.toString())
        }

    private var workdaysValue: List<Int> = listOf(1, 2, 3,4, 5)
    var workdays: List<Int>
        get() = workdaysValue
        set(days){
            workdaysValue = days
            setPref("workdays", days.toString())
        }

    private var sharedPreferences: SharedPreferences? = null

    private fun setPref(key: String, value: String){
        with (sharedPreferences!!.edit()) {
            putString(key, value);
            commit()
        }
    }

    /**
     * Stays false until update() has supplied preferences, and after that needs both keys present.
     */
    fun isSetup(): Boolean{
        return if (sharedPreferences != null) {
            sharedPreferences!!.contains("worktime") && sharedPreferences!!.contains("workdays")
        } else
            false
    }

    fun update(sharedPref: SharedPreferences){
        sharedPreferences = sharedPref
        // If either key is missing, the defaults stay in place; a stored worktime of "7" loads as
        // 7.
        if (isSetup()) {
            val workdaysStr = sharedPreferences!!.getString("workdays", "[1, 2, 3, 4, 5]")
            val workingDays = JSONArray(workdaysStr)
            val list = mutableListOf<Int>()
            for (i in 0 until workingDays.length()) {
                list += workingDays.getInt(i)
            }
            this.workdaysValue = list
            this.worktimeValue = sharedPreferences!!.getString("worktime", "7")!!.toInt()
        }
    }
}

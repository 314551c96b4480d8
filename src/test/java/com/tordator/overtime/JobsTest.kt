/*
 * Drives MainActivity, IntroActivity and WatchActivity under Robolectric the way a user would.
 * Each test seeds the "Settings" preferences and, if needed, a saved day, builds the activity,
 * clicks views and then advances the paused main looper with idle() so posted work and timer ticks
 * run. Results are read from views, from dialogs found through ShadowDialog, and from the JSON the
 * activity saves under "cache". The controller field is set by launch() and later used to pause
 * and resume that same activity.
 */
package com.tordator.overtime

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import com.budiyev.android.circularprogressbar.CircularProgressBar
import com.dpro.widgets.WeekdaysPicker
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.ump.ConsentInformation
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Each job of the app, from MainActivity's launch on, as a user runs it. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = app.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    /**
     * One hour in milliseconds, the unit of every time the app stores and shows.
     */
    private val hour = 3_600_000L

    /**
     * With 0 this runs only work already due; a larger value moves the looper clock forward by
     * that much and runs every tick that falls due on the way.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private lateinit var controller: ActivityController<MainActivity>

    /** Launches MainActivity after a finished intro, over a saved day if one is given. */
    private fun launch(worktime: Int = 8, day: Cache? = null): MainActivity {
        // Both keys are written, which RulesTest shows Settings needs before it counts as set up,
        // so no intro is started. Days 2 and 3 are Monday and Tuesday in Calendar numbering.
        // commit() writes synchronously, so the values are stored before the activity is built.
        settings.edit().putString("workdays", "[2, 3]").putString("worktime", "$worktime").commit()
        // Activity.getPreferences uses the activity's class name as the file name, so this is the
        // same store that saved() reads back.
        if (day != null) app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString("cache", day.toJSON().toString()).commit()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller.get()
    }

    /**
     * One closed interval of the given length ending now; for 2 * hour it runs from now minus
     * 7,200,000 ms to now, which the tests expect shown as 02:00:00.
     */
    private fun pausedDay(worked: Long) = Cache().apply {
        val now = System.currentTimeMillis()
        addStartTime(now - worked)
        addEndTime(now)
    }

    /**
     * If no cache was saved, parsing fails and so does the test.
     */
    private fun saved(main: MainActivity) = JSONObject(main.getPreferences(Context.MODE_PRIVATE).getString("cache", "")!!)

    private fun tap(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Fails with a cast error when the newest dialog is not a bottom sheet.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as BottomSheetDialog

    /**
     * Searches depth-first and stops at the first exact text match, because any() short-circuits.
     * performClick returns true only when a click listener ran, so a true result also proves the
     * view was wired.
     */
    private fun tapText(view: View, text: String): Boolean =
        if (view is TextView && view.text == text) view.performClick()
        else view is ViewGroup && (0 until view.childCount).any { tapText(view.getChildAt(it), text) }

    private fun closeSheet() {
        val sheet = sheet()
        sheet.findViewById<ImageButton>(R.id.close)!!.performClick()
        idle()
        assertFalse(sheet.isShowing)
    }

    @Test
    fun firstRunSetsUpTheWeek() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The intent MainActivity started because the intro was not done yet.
        val opened = shadowOf(main.get()).nextStartedActivity
        val introController = Robolectric.buildActivity(IntroActivity::class.java, opened).setup()
        var intro = introController.get()
        assertTrue(tapText(intro.window.decorView, "Next"))
        idle()
        val days = intro.findViewById<WeekdaysPicker>(R.id.weekdays)
        // Children 1 and 2 are Monday and Tuesday, numbered 2 and 3, which gives the stored "[2,
        // 3]".
        days.getChildAt(1).performClick()
        days.getChildAt(2).performClick()
        // Position 7 is stored as "8" below, so a position is the hours minus one.
        intro.findViewById<Spinner>(R.id.worktime).setSelection(7, false)
        idle()
        // Recreating checks that the chosen hours survive a configuration change.
        intro = introController.recreate().get()
        idle()
        val slides = intro.window.decorView
        assertTrue(tapText(slides, "Next"))
        idle()
        val spinner = intro.findViewById<Spinner>(R.id.worktime)
        assertEquals(7, spinner.selectedItemPosition)
        // Calls the listener by hand with the position already shown, and the stored values are
        // then checked.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, null, 7, 7L)
        assertEquals("[2, 3]", settings.getString("workdays", null))
        assertEquals("8", settings.getString("worktime", null))
        assertTrue(tapText(slides, "Done"))
        assertTrue(intro.isFinishing)
        // Cycling the lifecycle makes MainActivity pick up the new settings, expected as 8 hours.
        main.pause().resume()
        assertEquals(8 * hour, main.get().worktime)
        // A second launch starts nothing, since setup is now complete.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedActivity)
    }

    @Test
    fun timerRunsAndPausesAndIsSaved() {
        val main = launch()
        val play = main.findViewById<Button>(R.id.button_play)
        tap(main, R.id.button_play)
        assertEquals("PAUSE", play.text)
        // While running, the button offers PAUSE and the saved status is RESUME; once paused, both
        // flip.
        assertEquals("RESUME", saved(main).getString("status"))
        // The extra 200 ms lets the tick at the hour mark run before the text is read.
        idle(hour + 200)
        assertEquals("01:00:00", main.timerview.text)
        // One hour of an 8-hour worktime is 1/8, shown as 12.5 on a scale of 100.
        assertEquals(12.5f, main.findViewById<CircularProgressBar>(R.id.progress_bar).getProgress(), 0.01f)
        controller.pause().resume()
        tap(main, R.id.button_play)
        assertEquals("RESUME", play.text)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.button_reset).visibility)
        // The first day of history, first interval: pausing closed it with an end time.
        val day = saved(main).getJSONArray("history").getJSONObject(0).getJSONArray("times").getJSONObject(0)
        assertTrue(day.has("start") && day.has("end"))
        assertEquals("PAUSE", saved(main).getString("status"))
        // An hour spent paused leaves the shown time at one hour.
        idle(hour)
        assertEquals("01:00:00", main.timerview.text)
    }

    @Test
    fun timerSwitchesToRemainingAndOvertime() {
        val main = launch(worktime = 1)
        tap(main, R.id.button_play)
        idle(hour / 2)
        // Tapping the timer switches it to remaining time.
        tap(main, R.id.timer_view)
        idle(400)
        assertEquals("Remaining time today", main.timerlabel.text)
        // Elapsed is 1,800,000 + 400 ms, so 3,600,000 − 1,800,400 = 1,799,600 ms are left, shown
        // cut down to whole seconds as 29:59.
        assertEquals("- 00:29:59", main.timerview.text)
        idle(hour)
        assertEquals("Overtime today", main.timerlabel.text)
        // After another hour, 1.5 h + 400 ms have run against a 1-hour worktime, leaving 30:00.4
        // of overtime, shown as + 00:30:00.
        assertEquals("+ 00:30:00", main.timerview.text)
        tap(main, R.id.timer_label)
        idle(200)
        assertEquals("Total worktime today", main.timerlabel.text)
    }

    @Test
    fun dayComesBack() {
        // An open interval started an hour ago with status RESUME stands for a day left running;
        // the test expects the timer to carry on counting.
        val running = launch(day = Cache().apply { addStartTime(System.currentTimeMillis() - hour); status = "RESUME" })
        idle(200)
        assertEquals("PAUSE", running.play.text)
        assertEquals("01:00:00", running.timerview.text)
        // Finishing the first activity before the second launch leaves only one of them on screen.
        running.finish()

        val paused = launch(day = pausedDay(2 * hour))
        assertEquals("RESUME", paused.play.text)
        assertEquals(View.VISIBLE, paused.reset.visibility)
        assertEquals("02:00:00", paused.timerview.text)
    }

    @Test
    fun resetEmptiesTodayOnlyWhenConfirmed() {
        val main = launch(day = pausedDay(2 * hour))
        tap(main, R.id.button_reset)
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Reset timer", shadowOf(ask).title)
        // Cancelling must leave the day untouched.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals("02:00:00", main.timerview.text)
        tap(main, R.id.button_reset)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // Confirming empties today's intervals and returns the button to PLAY.
        assertEquals("PLAY", main.play.text)
        assertEquals("00:00:00", main.timerview.text)
        assertEquals(0, saved(main).getJSONArray("history").getJSONObject(0).getJSONArray("times").length())
    }

    @Test
    fun statsShowDaysWeeksAndMonths() {
        val main = launch(day = pausedDay(hour))
        tap(main, R.id.stats)
        val label = sheet().findViewById<TextView>(R.id.dlabel)!!
        assertEquals("Last 7 days", label.text)
        assertEquals(View.VISIBLE, sheet().findViewById<View>(R.id.dbarChart)!!.visibility)
        sheet().findViewById<Button>(R.id.weekbtn)!!.performClick()
        assertEquals("Last 6 weeks", label.text)
        assertEquals(View.VISIBLE, sheet().findViewById<View>(R.id.wbarChart)!!.visibility)
        sheet().findViewById<Button>(R.id.monthbtn)!!.performClick()
        assertEquals("Last 6 months", label.text)
        // The month view hides the weekly chart.
        assertEquals(View.GONE, sheet().findViewById<View>(R.id.wbarChart)!!.visibility)
        closeSheet()
    }

    @Test
    fun historyListsEachDay() {
        val day = pausedDay(2 * hour)
        val main = launch(day = day)
        tap(main, R.id.home)
        val list = sheet().findViewById<BottomSheetListView>(R.id.listView)!!
        // Each line reads date, time worked and time left; with the default 8-hour worktime, 2
        // hours worked leaves 06:00:00.
        assertEquals("${day.date} : 02:00:00 : 06:00:00", list.adapter.getItem(0))
        closeSheet()
    }

    @Test
    fun settingsShowAndStoreTheWeek() {
        val main = launch()
        tap(main, R.id.settings)
        val days = sheet().findViewById<WeekdaysPicker>(R.id.weekdays)!!
        val hours = sheet().findViewById<Spinner>(R.id.worktime)!!
        assertTrue(days.getChildAt(1).isSelected && days.getChildAt(2).isSelected && !days.getChildAt(0).isSelected)
        // The stored "8" shows as position 7, hours minus one.
        assertEquals(7, hours.selectedItemPosition)
        hours.setSelection(2, false)
        idle()
        hours.onItemSelectedListener!!.onItemSelected(hours, null, 2, 2L)
        // Position 2 is stored as "3" and becomes 3 hours at once.
        assertEquals("3", settings.getString("worktime", null))
        assertEquals(3 * hour, main.worktime)
        days.getChildAt(0).performClick()
        // Child 0 is Sunday, numbered 1, so adding it gives "[1, 2, 3]".
        assertEquals("[1, 2, 3]", settings.getString("workdays", null))
        closeSheet()
    }

    @Test
    fun privacyChoiceRunsTheConsentFlowAgain() {
        val main = launch()
        tap(main, R.id.settings)
        sheet().findViewById<Button>(R.id.reset_privacy)!!.performClick()
        // The stub consent form records consent as soon as it is shown.
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, main.consentInformation!!.consentStatus)
        controller.pause().resume()
        // After the lifecycle cycle, Unity's GDPR metadata is expected to reflect the consent now
        // given.
        assertEquals("true", app.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null))
    }

    @Test
    fun adsAreRequestedAndUnityToldTheConsentState() {
        val main = launch()
        assertEquals("Ad", main.findViewById<AdView>(R.id.adView).text)
        // In a fresh test no consent was given, so Unity is told "false".
        assertEquals("false", app.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).getString("gdpr.consent", null))
    }

    @Test
    fun watchShowsItsScreenInAmbientMode() {
        val watch = Robolectric.buildActivity(WatchActivity::class.java).setup().get()
        assertEquals("Overtime", (watch.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text)
        // The watch screen is expected to keep the display on through the ambient setting.
        assertTrue(watch.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
    }
}

/*
 * Runs a one-day work timer: it counts the time worked today, shows it as elapsed, remaining or
 * overtime against a chosen number of daily hours, and fills a circular progress bar toward that
 * target. Every resume reloads the settings and calls initStart, which rebuilds the screen from
 * the Cache JSON saved in the activity's preferences, so the elapsed time and the play/pause
 * status survive restarts. The play, pause and reset handlers update that one Cache object and
 * write it back at once. Three bottom sheets show charts, a history list and the settings, and ad
 * consent is gathered through the User Messaging Platform and passed to Unity Ads.
 */
package com.tordator.overtime

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.budiyev.android.circularprogressbar.CircularProgressBar
import com.db.williamchart.view.BarChartView
import com.dpro.widgets.WeekdaysPicker
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.unity3d.ads.metadata.MetaData

import org.json.JSONObject

/**
 * The activity is also the listener of the hours spinner in the settings sheet, so a choice there
 * lands in onItemSelected.
 */
class MainActivity : AppCompatActivity(), AdapterView.OnItemSelectedListener{

    @SuppressLint("SetTextI18n")
    lateinit var timerview : TextView
    lateinit var timerlabel : TextView
    lateinit var progressBar : CircularProgressBar
    lateinit var play : Button
    lateinit var reset : Button
    /**
     * Replaced on each setTimer call; only the newest instance updates the views.
     */
    lateinit var timer : CountDownTimerWithPause

    private lateinit var settings: ImageButton
        private lateinit var stats: ImageButton
    private lateinit var home: ImageButton

    /**
     * Stays null until consentForm runs.
     */
    var consentInformation: ConsentInformation? = null
    /**
     * Milliseconds already worked before the current timer was built, taken from the saved
     * Cache.diffTime; setTimer subtracts it from a full day.
     */
    var elapsedtime: Long = 0
    /**
     * Length of the current countdown: 86,400,000 ms (24 hours) minus elapsedtime.
     */
    var time: Long = 0

    val settingsParams= Settings()

    /**
     * Daily target in milliseconds, used as the divisor for the progress bar; it is 0 until
     * initStart or a spinner choice sets it.
     */
    var worktime: Long = 0
    /**
     * "asc" shows the time worked; "desc" shows the time left or the overtime.
     */
    var mode = "asc"

    /**
     * Splits the value with integer division and remainders and pads each part to two digits;
     * hours never wrap, so 3,723,000 gives "01:02:03" and 360,000,000 gives "100:00:00".
     */
    fun getTime(milliSeconds: Long): String {

        val seconds = milliSeconds / 1000 % 60
        val minutes = milliSeconds / (1000 * 60) % 60
        val hours = milliSeconds / (1000 * 60 * 60)

        var hoursStr = hours.toString()
        var minuteStr = minutes.toString()
        var secondStr = seconds.toString()

        if (hoursStr.length == 1) {
            hoursStr = "0$hoursStr"
        }
        if (minuteStr.length == 1) {
            minuteStr = "0$minuteStr"
        }
        if (secondStr.length == 1) {
            secondStr = "0$secondStr"
        }
        return "$hoursStr:$minuteStr:$secondStr"
    }

    /**
     * Writes to this activity's own preferences file; commit() writes synchronously, so the state
     * is stored before the click handler returns.
     */
    fun setCache(key: String, value: String) {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putString(key, value)
            commit()
        }
    }

    /**
     * An empty string means nothing is stored, and initStart treats it as no saved state.
     */
    private fun getCache(key: String): String {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return ""
        return sharedPref.getString(key, "") ?: return ""
    }

    /**
     * Looks up the views, restores the saved state, builds the timer and attaches every click
     * handler; all handlers share the one cache object created here.
     */
    private fun initStart() {
        // For example, 8 hours gives 8 × 3,600,000 = 28,800,000 ms.
        worktime = 1000*3600*settingsParams.worktime.toLong()

        home = findViewById(R.id.home);
        stats = findViewById(R.id.stats);
        settings = findViewById(R.id.settings);
        play = findViewById(R.id.button_play);
        reset = findViewById(R.id.button_reset);
        timerview = findViewById(R.id.timer_view)
        timerlabel = findViewById(R.id.timer_label)
        progressBar = findViewById(R.id.progress_bar)

        // The banner ad is requested only after the ads SDK reports that its initialization is
        // complete.
        MobileAds.initialize(this,
            object : OnInitializationCompleteListener {
                override fun onInitializationComplete(initializationStatus: InitializationStatus?) {
                    val mAdView: AdView = findViewById(R.id.adView)
                    val adRequest = AdRequest.Builder().build()
                    mAdView.loadAd(adRequest)
                }
            })

        // Starts from the Cache defaults and is filled only when a saved JSON string exists.
        val cache = Cache()
        val savedState = getCache("cache")
        if (savedState.isNotEmpty()) {
            cache.parseJSON(JSONObject(savedState))
            elapsedtime = cache.diffTime
        }

        try{
            // The !! throws when there is no action bar, and the catch swallows that, so only an
            // existing bar is hidden.
            this.supportActionBar!!.hide()
        }catch (e: NullPointerException){}

        // Three restored states: running (RESUME), paused with time already worked, or anything
        // else, which shows a zero timer.
        if(cache.status == "RESUME"){
            play.text = "PAUSE"
        }else if(cache.status== "PAUSE"&& cache.diffTime > 0){
            play.text = "RESUME"
            reset.visibility = View.VISIBLE
            timerlabel.text = "Total worktime today"
            timerview.text = getTime(cache.diffTime)

        }else{
            timerlabel.text = "Total worktime today"
            timerview.text = getTime(0)
            play.text = "PLAY"
        }

        // The last argument is true only for a saved RESUME status, the same case that labels the
        // button PAUSE.
        setTimer(cache.status == "RESUME")

        // Only the display mode flips; the text changes on the timer's next tick.
        timerview.setOnClickListener{
            if (mode == "desc") {
                mode = "asc"
            }else{
                mode = "desc"
            }

        }

        timerlabel.setOnClickListener{
            if (mode == "desc") {
                mode = "asc"
            }else{
                mode = "desc"
            }

        }

        // Opens a sheet with three bar charts, only one visible at a time, switched by the day,
        // week and month buttons.
        stats.setOnClickListener{
            val context = it.context
            val bottomSheetDialog = BottomSheetDialog(context)
            bottomSheetDialog.setContentView(R.layout.activity_stats)

            val closeButton = bottomSheetDialog.findViewById<ImageButton>(R.id.close)!!
            closeButton.setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            val dlabel = bottomSheetDialog.findViewById<TextView>(R.id.dlabel)!!

            val daybtn = bottomSheetDialog.findViewById<Button>(R.id.daybtn)!!
            val weekbtn = bottomSheetDialog.findViewById<Button>(R.id.weekbtn)!!
            val monthbtn = bottomSheetDialog.findViewById<Button>(R.id.monthbtn)!!

            val dbarChart = bottomSheetDialog.findViewById<BarChartView>(R.id.dbarChart)!!
            val wbarChart = bottomSheetDialog.findViewById<BarChartView>(R.id.wbarChart)!!
            val mbarChart = bottomSheetDialog.findViewById<BarChartView>(R.id.mbarChart)!!

            // The sheet opens on the daily chart.
            dlabel.text="Last 7 days"
            dbarChart.visibility = View.VISIBLE
            wbarChart.visibility = View.GONE
            mbarChart.visibility = View.GONE

            //Day
            dbarChart.animation.duration = 1000
            dbarChart.animate(cache.historyData)

            daybtn.setOnClickListener {
                dlabel.text="Last 7 days"
                dbarChart.visibility = View.VISIBLE
                wbarChart.visibility = View.GONE
                mbarChart.visibility = View.GONE

                //Day
                dbarChart.animation.duration = 1000
                dbarChart.animate(cache.historyData)
            }

            //Week
            weekbtn.setOnClickListener {
                // Each button shows its own chart, hides the other two and animates it over 1000
                // ms from the shared cache data.
                dlabel.text="Last 6 weeks"
                dbarChart.visibility = View.GONE
                wbarChart.visibility = View.VISIBLE
                mbarChart.visibility = View.GONE
                wbarChart.animation.duration = 1000
                wbarChart.animate(cache.weekHistoryData)
            }

            monthbtn.setOnClickListener {
                dlabel.text="Last 6 months"
                dbarChart.visibility = View.GONE
                wbarChart.visibility = View.GONE
                mbarChart.visibility = View.VISIBLE
                mbarChart.animation.duration = 1000
                mbarChart.animate(cache.monthHistoryData)
            }


            bottomSheetDialog.show()
        }

        // Lists the strings cache.getHistory builds from the current daily target.
        home.setOnClickListener{
            val context = it.context
            val bottomSheetDialog = BottomSheetDialog(context)
            bottomSheetDialog.setContentView(R.layout.activity_history)
            val listView = bottomSheetDialog.findViewById<BottomSheetListView>((R.id.listView))!!
            val closeButton = bottomSheetDialog.findViewById<ImageButton>(R.id.close)!!

            val items = cache.getHistory(worktime)

            val adapter = ArrayAdapter(
                this,
                android.R.layout.simple_list_item_1,
                items
            )

            closeButton.setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            listView.adapter = adapter
            bottomSheetDialog.show()
        }

        // The settings sheet edits settingsParams in memory: the workdays through the picker and
        // the daily hours through the spinner.
        settings.setOnClickListener{
            val context = it.context
            val bottomSheetDialog = BottomSheetDialog(context)
            bottomSheetDialog.setContentView(R.layout.activity_settings)

            val closeButton = bottomSheetDialog.findViewById<ImageButton>(R.id.close)!!
            val weekdays = bottomSheetDialog.findViewById<WeekdaysPicker>((R.id.weekdays))!!
            val workhours:Spinner = bottomSheetDialog.findViewById(R.id.worktime)!!
            val resetPrivacy = bottomSheetDialog.findViewById<Button>(R.id.reset_privacy)!!

            closeButton.setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            weekdays.setSelectedDays(settingsParams.workdays)
            workhours.onItemSelectedListener = this


            // The selection is posted because the adapter is only attached further down in this
            // handler, and post runs the call after the handler returns; position = hours − 1, the
            // inverse of onItemSelected.
            workhours.post {
                workhours.setSelection(settingsParams.worktime - 1, true)
            }

            ArrayAdapter.createFromResource(
                it.context,
                R.array.hours,
                android.R.layout.simple_spinner_item
            )
                .also { adapter ->
                    // Specify the layout to use when the list of choices appears
                    adapter.setDropDownViewResource(R.layout.spinner_item)
                    // Apply the adapter to the spinner
                    workhours.adapter = adapter
                }


            weekdays.setOnWeekdaysChangeListener { view, clickedDayOfWeek, selectedDays ->
                settingsParams.workdays = selectedDays
            }

            // When consentInformation is still null, the reset is skipped and consentForm fetches
            // it fresh.
            resetPrivacy.setOnClickListener{
                consentInformation?.reset()
                consentForm()
            }


            bottomSheetDialog.show()

        }

        // After confirmation, clears today's data in the cache, rebuilds a stopped timer from zero
        // elapsed time and saves the result.
        reset.setOnClickListener{
            val context = it.context
            AlertDialog.Builder(context)
                .setTitle("Reset timer")
                .setMessage("Are you sure you want to delete today's timer ?")

                .setPositiveButton(android.R.string.yes) { dialog, whichButton ->
                    cache.resetToday()
                    elapsedtime = 0
                    // setTimer recomputes the same value, since elapsedtime is now 0.
                    time = 86400000
                    setTimer(false)
                    reset.visibility = View.GONE
                    play.text = "PLAY"
                    progressBar.setProgress(0F)
                    timerview.text = "00:00:00"

                    val toStore = cache.toJSON().toString()
                    setCache("cache",toStore)
                }
                .setNegativeButton(android.R.string.no, null).setIcon(android.R.drawable.ic_dialog_alert).show()


        }

        // A paused timer resumes and logs a start time; a running one pauses and logs an end time.
        // The cache is saved after every tap, even when neither branch ran.
        play.setOnClickListener{
            if(timer.isPaused){
                timer.resume()
                play.text = "PAUSE"
                reset.visibility = View.GONE
                cache.addStartTime(System.currentTimeMillis())
                cache.status = "RESUME"
            }else if(timer.isRunning){
                timer.pause()
                play.text = "RESUME"
                reset.visibility = View.VISIBLE
                cache.addEndTime(System.currentTimeMillis())
                cache.status ="PAUSE"

            }
            val toStore = cache.toJSON().toString()
            setCache("cache",toStore)
        }
    }

    /**
     * Builds a 200 ms ticking countdown over what is left of the day, so the time worked is the
     * day minus what remains.
     */
    fun setTimer(resume:Boolean){
        time = 86400000 - elapsedtime
        // The timer of an earlier initStart is stopped, so only the new one writes the time.
        if (::timer.isInitialized) timer.pause()

        timer = object: CountDownTimerWithPause(time, 200, resume) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                // Example: elapsedtime 3,600,000, so time is 82,800,000; after 30 minutes
                // millisUntilFinished is 81,000,000, worked is 77,400,000, and time − worked =
                // 5,400,000 ms (1 h 30 min) worked today.
                val worked = millisUntilFinished - elapsedtime
                // With an 8-hour target, 5,400,000 / 28,800,000 × 100 = 18.75; past the target the
                // value goes above 100.
                val progress: Float = ((time.toFloat() - worked) / worktime.toFloat()) * 100
                progressBar.setProgress(progress)
                if(mode == "desc"){
                    // With 8 hours and 1.5 hours worked this is 23,400,000, shown as "- 06:30:00";
                    // once it turns negative the sign is flipped and it is shown as overtime.
                    val remainingT = worktime - (time - worked)
                    if(remainingT >= 0){

                        timerlabel.text = "Remaining time today"
                        timerview.text = "- "+ getTime( remainingT)

                    }else{
                        timerlabel.text = "Overtime today"
                        timerview.text = "+ "+ getTime( - remainingT)
                    }
                }else{
                    timerlabel.text = "Total worktime today"
                    timerview.text = getTime(time - worked)
                }
            }
            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                // Reached after the full day has counted down.
                progressBar.setProgress(100F)
            }
        }
        timer.create()

    }

    /**
     * Loads the consent form and shows it only while the consent status is REQUIRED.
     */
    fun loadForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
            this,
            object : UserMessagingPlatform.OnConsentFormLoadSuccessListener {
                override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {

                    if (consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm?.show(
                            this@MainActivity,
                            object : ConsentForm.OnConsentFormDismissedListener {
                                override fun onConsentFormDismissed(loadError: FormError?) {
                                    // Reloads after each dismissal, so the form keeps coming back
                                    // until the status stops being REQUIRED.
                                    loadForm()
                                }
                            }
                        )
                    }
                }
            },
            object : UserMessagingPlatform.OnConsentFormLoadFailureListener {
                // Load failures are ignored, and no form is shown.
                override fun onConsentFormLoadFailure(formError: FormError) {
                }
            }
        )
    }

    /**
     * Asks for a consent status update with default parameters; loadForm runs only when the update
     * succeeds and a form is available.
     */
    fun consentForm(){
        var params = ConsentRequestParameters
            .Builder()
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation!!.requestConsentInfoUpdate(
            this,
            params,
            object : ConsentInformation.OnConsentInfoUpdateSuccessListener {
                override fun onConsentInfoUpdateSuccess() {
                    // The consent information state was updated.
                    if (consentInformation!!.isConsentFormAvailable) {
                        loadForm()
                    }
                }
            },
            object : ConsentInformation.OnConsentInfoUpdateFailureListener {
                override fun onConsentInfoUpdateFailure(formError: FormError) {
                }
            })
    }

    override fun onResume() {
        super.onResume()
        val metaData = MetaData(this)
        // Unity Ads is told on every resume whether the user has answered the UMP consent form.
        metaData["gdpr.consent"] = UserMessagingPlatform.getConsentInformation(this).consentStatus == ConsentInformation.ConsentStatus.OBTAINED
        metaData.commit()
        // Settings are read again on each resume so changes made elsewhere take effect before
        // initStart rebuilds the screen.
        val sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        settingsParams.update(sharedPref)
        initStart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        settingsParams.update(sharedPref)
        // When the settings are not yet set up, the intro screen is started on top of this one.
        if(!settingsParams.isSetup()){
            val intent = Intent(this, IntroActivity::class.java)
            startActivity(intent)
        }


    }

    /**
     * Spinner position 0 means 1 hour, so pos 7 sets 8 hours, which is 28,800,000 ms.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        settingsParams.worktime = pos+1
        worktime = 1000*3600*settingsParams.worktime.toLong()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

}

/*
 * Runs the main screen: it shows a wash verdict with a colored description and a horizontal daily
 * forecast, and acts as the view half of a WeatherContract presenter. onCreate wires the views,
 * installs a WeatherPresenter and starts a refresh. refreshWeather either reads saved coordinates
 * or goes through the network check, the location permission and a GPS fix, and hands the
 * coordinates to the presenter. Results come back through showWeather, showWeatherDetails and
 * showError, and each one posts its work onto the UI thread. A welcome panel can be dragged in
 * from the left edge: onTouchEvent and gestureListener share swipeOffset, welcomeThreshold and
 * welcomeAnimating to track that drag.
 */
package com.gardevia.washmycar.main

import android.Manifest
import android.animation.Animator
import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.GestureDetectorCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.gardevia.common.request.DoneListener
import com.gardevia.common.request.PendingRequest
import com.gardevia.ui.AnimationListener
import com.gardevia.ui.AppPreferences
import com.gardevia.ui.ViewAnimator
import com.gardevia.ui.disable
import com.gardevia.ui.enable
import com.gardevia.ui.show
import com.gardevia.ui.showShort
import com.gardevia.ui.slideInFromRight
import com.gardevia.ui.translateX
import com.gardevia.washmycar.R
import com.gardevia.washmycar.utils.ConfigLoader
import com.gardevia.washmycar.utils.DisplayUtils
import com.gardevia.washmycar.utils.FontUtils
import com.gardevia.washmycar.utils.GpsDialog
import com.gardevia.washmycar.utils.LocationConstants
import com.gardevia.washmycar.utils.NetworkDialog
import com.gardevia.washmycar.utils.NotificationChecker
import com.gardevia.washmycar.utils.SettingsIntents
import com.gardevia.washmycar.logic.SetupChecker
import com.gardevia.washmycar.logic.WeatherAdvisor
import com.gardevia.washmycar.base.mvp.MvpActivity
import com.gardevia.washmycar.data.model.Weather
import com.gardevia.washmycar.services.LocationService
import com.gardevia.washmycar.services.WeatherRepository
import kotlin.math.roundToInt

class MainActivity : MvpActivity<WeatherContract.Presenter>(), WeatherContract.View {

    private var presenter: WeatherContract.Presenter? = null
    private var forecastAdapter: ForecastAdapter? = null
    private var forecastRecycler: RecyclerView? = null
    private var statusView: TextView? = null
    private var descriptionView: TextView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var welcomeView: WelcomeScreenView? = null
    /**
     * True from the moment openWelcomeView starts its animation until the animation ends, so drag
     * scrolls are ignored while the panel is sliding.
     */
    private var welcomeAnimating: Boolean = false

    /**
     * Holds the request returned by ConfigLoader. It is cleared when its DoneListener fires or
     * when onResume finds it already done.
     */
    private var pendingRequest: PendingRequest? = null

    /**
     * X position where a left-edge drag began, or null when no drag is being tracked. It is set on
     * ACTION_DOWN and cleared on ACTION_UP or once the drag opens the panel.
     */
    private var swipeOffset: Float? = null
    /**
     * Pixel width of the left-edge zone, recomputed on every ACTION_DOWN from thresholdPercent.
     */
    private var welcomeThreshold: Int = 0
    private var gestureDetector: GestureDetectorCompat? = null
    // left edge area (percent of the screen width) where a swipe may start
    private var thresholdPercent = 20

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        // Acts only while a drag is tracked, the drag started inside the edge zone and no open
        // animation is running.
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
            val current = swipeOffset
            if (current != null && current < welcomeThreshold && !welcomeAnimating) {
                // distanceX is the previous x minus the current x, so it is negated to get the
                // rightward movement for this scroll step.
                val newX = -distanceX.roundToInt()
                welcomeView?.let {
                    // ACTION_DOWN parks the panel at x = -screenWidth, so pos starts at 0. The
                    // panel opens once it has come more than 50 px onto the screen, for example x
                    // = -1020 on a 1080 px screen gives pos 60.
                    val pos = it.x + DisplayUtils.getScreenWidth(this@MainActivity)
                    if (pos > 50) {
                        swipeOffset = null
                        openWelcomeView()
                    } else {
                        translateX(welcomeView, newX.toFloat())
                    }
                }
            }
            // Returning false leaves the scroll unconsumed, so onTouchEvent still falls through to
            // the superclass.
            return false
        }
    }

    override fun setPresenter(presenter: WeatherContract.Presenter) {
        this.presenter = presenter
    }

    override fun getPresenter(): WeatherContract.Presenter? = presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupForecast()
        bindStatusViews()
        setupRefresh()
        setupWelcomeView()
        setupSettingsButtons()

        // The presenter must be set before refreshWeather, because every loadWeather call goes
        // through getPresenter() and is skipped while it is null.
        setPresenter(WeatherPresenter(this, WeatherRepository.getSource()))
        // The spinner is switched on before the refresh. The offline and GPS-off paths in
        // refreshWeather and loadLocationWeather switch it off again.
        refreshLayout?.isRefreshing = true
        refreshWeather()
        // Pull-to-refresh stays disabled after the first load is started.
        refreshLayout?.isEnabled = false
        // If buildConfig returns null, pendingRequest stays null and no listener is attached.
        pendingRequest = ConfigLoader.buildConfig(this)?.addListener(object : DoneListener {
            override fun onDone() {
                pendingRequest = null
            }
        })
    }

    override fun onResume() {
        super.onResume()
        NotificationChecker.check(this)
        // The location path is retried on return to the screen only when setup is not done and no
        // refresh is already spinning, so a second request is not stacked on a running one.
        if (!SetupChecker.isSetupDone(this) && refreshLayout?.isRefreshing == false) {
            refreshWeather()
        }
        // A request that finished while the activity was paused is dropped here.
        pendingRequest?.let { request ->
            if (request.isDone()) {
                pendingRequest = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        WeatherRepository.reset()
    }

    private fun setupRefresh() {
        refreshLayout = findViewById(R.id.swipe_refresh)
        refreshLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                refreshWeather()
            }
        })
    }

    private fun setupForecast() {
        forecastAdapter = ForecastAdapter(ArrayList())
        forecastRecycler = findViewById(R.id.forecast_recycler)
        // The forecast list scrolls horizontally, in normal (not reversed) order.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        forecastRecycler?.layoutManager = layoutManager
        forecastRecycler?.adapter = forecastAdapter
    }

    private fun setupSettingsButtons() {

        // Both settings buttons open the same settings intent and play the same slide-in
        // transition.
        findViewById<ImageView>(R.id.settings_button).setOnClickListener(View.OnClickListener {
            startActivity(SettingsIntents.createSettingsIntent(this@MainActivity))
            slideInFromRight()
        })

        findViewById<ImageView>(R.id.welcome_settings_button).setOnClickListener(View.OnClickListener {
            startActivity(SettingsIntents.createSettingsIntent(this@MainActivity))
            slideInFromRight()
        })

    }

    private fun bindStatusViews() {
        statusView = findViewById(R.id.current_status)
        descriptionView = findViewById(R.id.current_description)
    }

    /**
     * After setup, saved coordinates are used and no permission or GPS checks run. Otherwise the
     * device location is fetched.
     */
    private fun refreshWeather() {
        if (SetupChecker.isSetupDone(this)) {
            loadSavedCoordinates()
        } else {
            try {
                if (NetworkDialog.obtain(this).isOnline()) {
                    // The permission prompt is skipped while a GPS or network dialog instance
                    // exists, so prompts do not pile up on top of each other.
                    if (!GpsDialog.hasInstance() && !NetworkDialog.hasInstance()) {
                        val permissionListener = object : PermissionListener {
                            override fun onPermissionGranted() {
                                loadLocationWeather()
                            }

                            override fun onPermissionDenied(deniedPermissions: ArrayList<String>?) {
                                showError("Location permission need for update your current weather")
                            }
                        }

                        TedPermission(this)
                                .setPermissionListener(permissionListener)
                                .setDeniedMessage("If you reject permission,you can not use our service\n\nPlease turn on permissions at [Setting] > [Permission]")
                                .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                                .check()
                    }
                } else {
                    // When offline, the spinner is stopped before the network dialog appears, so
                    // the screen does not keep spinning behind it.
                    refreshLayout?.isRefreshing = false
                    NetworkDialog.obtain(this).show()
                }
            } catch (e: Exception) {
                Log.d("ololo", "Exception")
                // Only exceptions that carry a message reach the user as a toast.
                e.message?.let { showError(it) }
            }
        }
    }

    private fun loadLocationWeather() {
        try {
            // The location is saved before the weather is loaded, so a later loadSavedCoordinates
            // can read it back.
            if (LocationService.getInstance(this).isGpsEnabled()) {
                refreshLayout?.isRefreshing = true
                LocationService.getInstance(this).requestLocation(object : LocationService.LocationCallback {
                    override fun onLocation(location: Location) {
                        saveLocation(location)
                        getPresenter()?.loadWeather(location.latitude, location.longitude)
                    }
                })
            } else if (!GpsDialog.hasInstance()) {
                refreshLayout?.isRefreshing = false
                GpsDialog.obtain(this).show()
            }
        } catch (e: Exception) {
        }
    }

    private fun loadSavedCoordinates() {
        // A missing or unparsable value becomes null, and the null is passed on to the presenter
        // as it is.
        val lat = AppPreferences.getString(this, LocationConstants.latitudeKey).toDoubleOrNull()
        val lon = AppPreferences.getString(this, LocationConstants.longitudeKey).toDoubleOrNull()
        getPresenter()?.loadWeather(lat, lon)
    }

    private fun saveLocation(location: Location) {
        // Coordinates are stored as strings because they are read back with getString and parsed.
        AppPreferences.putValue(this, LocationConstants.latitudeKey, location.latitude.toString())
        AppPreferences.putValue(this, LocationConstants.longitudeKey, location.longitude.toString())
    }

    /**
     * Builds the description and finds the keyword range in it. colorSpan.first and
     * colorSpan.second are passed to setTextWithColorSpan as the bounds painted in R.color.main.
     */
    override fun showWeatherDetails(status: WeatherAdvisor.Status) {
        this.runOnUiThread(object : Runnable {
            override fun run() {
                val description = WeatherAdvisor.getStatusMessage(status)
                val colorSpan = WeatherAdvisor.findKeyword(description)
                try {
                    statusView?.text = WeatherAdvisor.getWashAnswer(status)
                    if (colorSpan != null) {
                        FontUtils.setTextWithColorSpan(descriptionView, description, R.color.main, colorSpan.first, colorSpan.second)
                    } else {
                        descriptionView?.text = description
                    }
                } catch (e: Exception) {
                    // If styling throws, plain text is shown at once and the colored version is
                    // retried after a delay.
                    descriptionView?.text = description
                    if (colorSpan != null) {
                        showDelayedColoredMessage(description, colorSpan)
                    }
                }
            }
        })
    }

    private fun showDelayedColoredMessage(description: String, colorSpan: Pair<Int, Int>) {
        // Handler() binds to the looper of the calling thread. This method is called only from
        // inside runOnUiThread, so the retry after 200 ms also runs on the UI thread.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                try {
                    FontUtils.setTextWithColorSpan(descriptionView, description, R.color.main, colorSpan.first, colorSpan.second)
                } catch (ex: Exception) {
                }
            }
        }, 200)
    }

    override fun showWeather(weather: Weather) {
        this.runOnUiThread(object : Runnable {
            override fun run() {
                // The forecast list is replaced with weather.daily, and the spinner that the
                // refresh paths left running is stopped.
                refreshLayout?.isRefreshing = false
                forecastAdapter?.updateItems(weather.daily)
                welcomeView?.isEnabled
            }
        })
    }

    override fun showError(error: String?) {
        this.runOnUiThread(object : Runnable {
            override fun run() {
                showShort(this@MainActivity, error.toString())
                refreshLayout?.isRefreshing = false
            }
        })
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        gestureDetector?.let { detector ->
            if (event != null) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The division happens first in integer arithmetic. For example, 1080 /
                        // 100 = 10, and 10 * 20 gives a threshold of 200 px, not 216.
                        welcomeThreshold = DisplayUtils.getScreenWidth(this) / 100 * thresholdPercent
                        welcomeView?.let {
                            // A drag starts only when none is being tracked, the panel is not
                            // already open and the touch lands inside the edge zone.
                            if (swipeOffset == null && !it.mOpened && event.x < welcomeThreshold) {
                                // move the welcome view off screen so it can be dragged in from the left
                                welcomeView?.x = -DisplayUtils.getScreenWidth(this).toFloat()
                                swipeOffset = event.x
                            }
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        swipeOffset?.let {
                            // Lifting the finger to the right of where it went down opens the
                            // panel. The drag state is cleared either way.
                            if (it < event.x) {
                                openWelcomeView()
                            }
                            swipeOffset = null
                        }
                    }
                }
            }

            // The detector sees every event after the manual DOWN and UP handling. If it consumes
            // the event, the superclass never receives it.
            if (detector.onTouchEvent(event)) {
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupWelcomeView() {
        // The detector must exist before touches arrive, because onTouchEvent does nothing while
        // gestureDetector is null.
        gestureDetector = GestureDetectorCompat(this, gestureListener)
        welcomeView = findViewById(R.id.welcome_view)
        welcomeView?.let { welcome ->
            welcome.setListener(object : WelcomeScreenView.SwipeListener {
                override fun onTouchDown() {
                    refreshWeather()
                }
            })
        }
        FontUtils.setBoldFont(findViewById(R.id.main_first_message))

        show(welcomeView)
        // On this branch the panel is enabled and pull-to-refresh is disabled. The else branch
        // instead slides the car home and shows the panel.
        if (isWelcomeNeeded()) {
            enable(welcomeView)
            disable(refreshLayout)
        } else {
            welcomeView?.slideCarHome()
            show(welcomeView)
        }
    }

    private fun openWelcomeView() {
        // The flag is raised before the animation starts, so that gestureListener stops moving the
        // panel while it slides.
        welcomeAnimating = true
        // Slides the panel horizontally to x = 0 over 200 ms. When the animation ends, the panel
        // is marked opened and enabled, and scroll handling is released.
        ViewAnimator.animatePosition(welcomeView, ViewAnimator.Orientation.HORIZONTAL, null, 0f, 200, object : AnimationListener {
            override fun onAnimationEnd(animation: Animator?) {
                welcomeView?.mOpened = true
                enable(welcomeView)
                welcomeAnimating = false
            }
        })
    }

    private fun isWelcomeNeeded(): Boolean {
        // Always returns true, so setupWelcomeView always takes the enable branch.
        return true
    }


}

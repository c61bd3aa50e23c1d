/*
 * Hosts the reading app's Compose UI. It installs the splash screen before super.onCreate and
 * draws edge to edge. It then hands ReadingApp the shared preferences, the current separating or
 * fully occluding fold, the catalog load result and two activity-scoped view models. Key shortcuts
 * held with Ctrl or Meta go first to the session's optional tablet handler.
 */
package com.brabenor.reading

import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.WindowCompat
import androidx.window.layout.FoldingFeature
import androidx.window.layout.WindowInfoTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    /**
     * Both view models are scoped to the activity, so they survive configuration changes such as
     * rotation or unfolding.
     */
    private val offlineCache: OfflineCache by viewModels()
    private val session: ReadingSession by viewModels()

    override fun onKeyShortcut(
        keyCode: Int,
        event: KeyEvent,
    ): Boolean {
        // Alt combinations are left to the system, and a missing handler or a false return falls
        // through to the default handling.
        if ((event.isCtrlPressed || event.isMetaPressed) && !event.isAltPressed) {
            if (session.tabletShortcut?.invoke(event) == true) return true
        }
        return super.onKeyShortcut(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val preferences = getSharedPreferences("reading", MODE_PRIVATE)
        val foldingFlow = WindowInfoTracker.getOrCreate(this).windowLayoutInfo(this)
        setContent {
            // First fold that splits the screen or fully hides content under it
            val folding by produceState<FoldingFeature?>(initialValue = null, foldingFlow) {
                foldingFlow.collect { layout ->
                    value =
                        layout.displayFeatures
                            .filterIsInstance<FoldingFeature>()
                            .firstOrNull { it.isSeparating || it.occlusionType == FoldingFeature.OcclusionType.FULL }
                }
            }
            // Loads once, when composition starts, on the IO dispatcher. Null means it is still
            // loading, and runCatching turns a load or migrate exception into a failed Result
            // instead of a crash.
            val catalogResult by produceState<Result<Catalog>?>(initialValue = null) {
                value =
                    withContext(Dispatchers.IO) {
                        runCatching { Catalog.load(this@MainActivity).also { it.migrate(preferences) } }
                    }
            }
            // With isDark true, both flags become false, which gives light icons over dark bars.
            val setStatusBarsLight = { isDark: Boolean ->
                val controller = WindowCompat.getInsetsController(window, window.decorView)
                controller.isAppearanceLightStatusBars = !isDark
                controller.isAppearanceLightNavigationBars = !isDark
            }
            ProvideReaderAppearance(preferences) {
                ReadingApp(
                    result = catalogResult,
                    preferences = preferences,
                    feature = folding,
                    cache = offlineCache,
                    session = session,
                    context = this,
                    setDarkBars = setStatusBarsLight,
                )
            }
        }
    }
}

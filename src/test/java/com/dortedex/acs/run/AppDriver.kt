/*
 * The host's side of the start command (not app code): starts the app under Robolectric the way a
 * phone does (the Application named in the manifest, which Robolectric creates, then the launcher
 * intent of the package), plays a user's steps on whatever window is on top, and after each step
 * lists the texts the screen shows and draws the screen into a PNG. As Android does, it opens each
 * activity of the app that the app starts, keeps them in a stack (back returns to the one below,
 * with its result if it was started for one), and goes on on the top one. It gives the device the
 * parts that Robolectric lacks and a phone has: video decoders, surfaces for the video views, and the
 * permission dialog, where the user allows what the app asks for.
 */
package com.dortedex.acs.run

import android.app.Activity
import android.app.Service
import android.content.ContentProvider
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.screens.ComposeScreen
import com.dortedex.lib.streaming.TestStreams
import androidx.viewpager.widget.ViewPager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ServiceController
import org.robolectric.config.ConfigurationRegistry
import org.robolectric.shadows.ShadowActivity.IntentForResult
import java.io.File
import java.time.Duration
import java.util.Collections
import java.util.IdentityHashMap

/** With [runsServices], the services that the app starts run, as on a phone (Robolectric only records them). */
class AppDriver(private val shotDir: File?, private val runsServices: Boolean = false) {

    /** An open activity, with the request it was started by if it was started for a result, and by whom. */
    private class Opened(val scenario: ActivityScenario<Activity>, val activity: Activity, val request: IntentForResult?, val caller: Activity?)

    /** The app's open activities, bottom to top. */
    private val stack = mutableListOf<Opened>()

    /** The starts already handled (Robolectric keeps every start; the last one is on top). */
    private val handled = Collections.newSetFromMap(IdentityHashMap<IntentForResult, Boolean>())

    private var shotCount = 0

    /** Starts the launcher activity of the app's package, as the home screen does. */
    fun launch(): AppDriver {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        startProviders()
        addDecoders()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("The manifest names no launcher activity")
        push(intent, null, null)
        settle(Duration.ofMillis(500))
        follow()
        return this
    }

    companion object {
        /**
         * Creates the content providers that the manifest declares, as a phone does when it starts
         * the app's process (Robolectric creates them only when a resolver first asks for one; the
         * manifest's androidx.startup provider is what starts ProcessLifecycleOwner).
         */
        fun startProviders() {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            val providers = context.packageManager
                .getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers
            providers?.forEach { info ->
                try {
                    val client = context.contentResolver.acquireContentProviderClient(info.authority.split(';').first())
                    if (client != null) {
                        client.close()
                    } else {
                        @Suppress("UNCHECKED_CAST")
                        Robolectric.buildContentProvider(Class.forName(info.name) as Class<ContentProvider>).create(info)
                    }
                } catch (e: Exception) {
                    println("(provider ${info.name} not started: $e)")
                }
            }
        }
    }

    /**
     * Gives the device the video decoders that a phone has (H.264, H.265): Robolectric's, which pass
     * their input through, so a stream plays (its picture stays black).
     */
    private fun addDecoders() {
        listOf(MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC).forEach(TestStreams::addPassThroughDecoder)
    }

    /** Opens the activity that [intent] names above the others and pauses and stops the one below. */
    private fun push(intent: Intent, request: IntentForResult?, caller: Activity?) {
        stack.lastOrNull()?.scenario?.moveToState(Lifecycle.State.CREATED)
        val scenario = ActivityScenario.launch<Activity>(intent)
        var activity: Activity? = null
        scenario.onActivity { activity = it }
        stack += Opened(scenario, activity!!, request, caller)
    }

    /**
     * Does what Android does after the app has run: opens the activity of this app that it last
     * started (clearing the task or the activities above one of the same class, as its flags ask),
     * then closes the finished activities, handing a result to the activity that asked for it,
     * and resumes the one that comes on top.
     */
    private fun follow() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        do {
            val top = stack.lastOrNull() ?: return
            val started = shadowOf(top.activity).peekNextStartedActivityForResult()
            var changed = false
            if (started != null && handled.add(started)) {
                val intent = started.intent
                if (intent.action == PackageManager.ACTION_REQUEST_PERMISSIONS) {
                    // The phone's permission dialog: the user of the run allows what the app asks for.
                    val names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).orEmpty()
                    println("(the app asked for ${names.joinToString()}; the user allows it)")
                    shadowOf(context).grantPermissions(*names)
                    shadowOf(top.activity).receiveResult(intent, Activity.RESULT_OK, Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) { PackageManager.PERMISSION_GRANTED }))
                    changed = true
                } else if (intent.resolveActivityInfo(context.packageManager, 0)?.packageName != context.packageName) {
                    println("(the app started $intent, which no activity of this app takes; the run stays here)")
                } else {
                    if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
                        stack.forEach { it.activity.finish() }
                    } else if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
                        val same = stack.indexOfFirst { it.activity.componentName == intent.component }
                        if (same >= 0) stack.drop(same).forEach { it.activity.finish() }
                    }
                    push(intent, started.takeIf { it.requestCode >= 0 }, top.activity)
                    changed = true
                }
            }
            val finished = stack.filter { it.activity.isFinishing }
            val closesTop = stack.lastOrNull() in finished
            for (opened in finished) {
                stack.remove(opened)
                opened.request?.let { request ->
                    opened.caller?.takeIf { !it.isFinishing }?.let {
                        shadowOf(it).receiveResult(request.intent, shadowOf(opened.activity).resultCode, shadowOf(opened.activity).resultIntent)
                    }
                }
                opened.scenario.close()
            }
            if (closesTop) stack.lastOrNull()?.scenario?.moveToState(Lifecycle.State.RESUMED)
            changed = changed || finished.isNotEmpty()
            if (changed) settle(Duration.ofMillis(300))
        } while (changed)
    }

    /**
     * Runs one step: `tap:<text or id>`, `type:<id or hint>=<text>`, `swipe:left|right`, `back`, `wait:<seconds>`,
     * `link:<url>`.
     */
    fun step(step: String) {
        val name = step.substringBefore(':').trim()
        val arg = step.substringAfter(':', "").trim()
        when (name) {
            "tap" -> {
                val view = find(arg)
                // A disabled view takes no tap, as on a phone.
                if (view != null) clickableOf(view).takeIf { it.isEnabled }?.performClick()
                // A Compose screen's node is tapped through its semantics, as accessibility does.
                else roots().asReversed().map { ComposeScreen(it) }.firstOrNull { arg in it.texts() }?.tap(arg)
                    ?: throw IllegalArgumentException("Nothing to tap named \"$arg\"")
            }
            "type" -> {
                val target = arg.substringBefore('=')
                val text = arg.substringAfter('=', "")
                val field = find(target, editOnly = true) as? EditText
                if (field != null) {
                    field.requestFocus()
                    field.setText(text)
                } else roots().asReversed().map { ComposeScreen(it) }.firstNotNullOfOrNull { screen ->
                    // A Compose screen's field: the one with that description, else the field of the screen that shows that hint.
                    (screen.field(target) ?: screen.field().takeIf { target in screen.texts() })?.let { screen.type(text, it) }
                } ?: throw IllegalArgumentException("No field named \"$target\"")
            }
            "swipe" -> swipe(arg.equals("left", ignoreCase = true))
            "back" -> currentActivity()?.let {
                if (it is ComponentActivity) it.onBackPressedDispatcher.onBackPressed() else @Suppress("DEPRECATION") it.onBackPressed()
            }
            "wait" -> settle(Duration.ofMillis(((arg.toDoubleOrNull() ?: 1.0) * 1000).toLong()))
            "link" -> openLink(arg)
            else -> throw IllegalArgumentException("Unknown step \"$step\" (tap, type, swipe, back, wait, link)")
        }
        settle(Duration.ofMillis(300))
        follow()
    }

    /**
     * Opens [url] as a phone opens a link that another app (a browser, a mail) hands on: a VIEW intent,
     * resolved by the intent filters of the app's manifest to the activity that takes it, opened on top.
     */
    private fun openLink(url: String) {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val target = context.packageManager.resolveActivity(intent, 0)?.activityInfo?.takeIf { it.packageName == context.packageName }
            ?: throw IllegalArgumentException("No activity of this app takes the link \"$url\"")
        push(intent.setClassName(target.packageName, target.name), null, null)
    }

    /**
     * Drags a finger across the top pager on the screen (a ViewPager, or a horizontal RecyclerView that
     * snaps, as ViewPager2's does): to the left shows the next page, to the right the previous one.
     */
    private fun swipe(toLeft: Boolean) {
        val root = roots().lastOrNull() ?: return
        val pager = shown(root).lastOrNull {
            it is ViewPager || (it is RecyclerView && it.onFlingListener is SnapHelper && it.layoutManager?.canScrollHorizontally() == true)
        } ?: throw IllegalArgumentException("No pager on the screen to swipe")
        val area = Rect().also { pager.getGlobalVisibleRect(it) }
        val (from, to) = if (toLeft) 0.9f to 0.1f else 0.1f to 0.9f
        val y = area.exactCenterY()
        val down = SystemClock.uptimeMillis()
        for (i in 0..10) {
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val x = area.left + area.width() * (from + (to - from) * i / 10)
            val event = MotionEvent.obtain(down, down + i * 10L, action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** The app's running services, by class name. */
    private val services = HashMap<String, ServiceController<out Service>>()

    /** Runs the starts and stops that the app asked for; a service that stopped itself is destroyed. */
    private fun runServices() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        generateSequence { shadowOf(app).nextStartedService }.forEach { intent ->
            val name = intent.component?.className ?: return@forEach
            @Suppress("UNCHECKED_CAST")
            val service = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
            service.withIntent(intent).startCommand(0, 1)
            if (shadowOf(service.get()).isStoppedBySelf) services.remove(name)?.destroy()
        }
        generateSequence { shadowOf(app).nextStoppedService }.forEach { services.remove(it.component?.className)?.destroy() }
    }

    /** Ends the running services, as the end of the process does. */
    fun stopServices() {
        services.values.forEach { it.destroy() }
        services.clear()
    }

    /** Lets the main looper and the app's background threads run for about [time]. */
    fun settle(time: Duration) {
        val end = System.nanoTime() + time.toNanos()
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (runsServices) runServices()
            // A phone's window gives each shown TextureView (the video views) a surface; Robolectric's gives none.
            // The view holds it, as a phone's does, so it gives a picture of its frame (ShadowDeviceTextureView);
            // a view that loses its surface when taken off the window gets a new one.
            for (view in roots().flatMap { textureViews(it) }) {
                val listener = view.surfaceTextureListener
                if (listener != null && view.isShown && !view.isAvailable) {
                    val surface = SurfaceTexture(0)
                    view.setSurfaceTexture(surface)
                    listener.onSurfaceTextureAvailable(surface, view.width, view.height)
                }
            }
            // A phone draws each frame; Robolectric has no surface and draws none, and some views
            // move on only while drawn (MotionLayout's transitions, e.g. the side drawers). Only
            // native graphics can draw every view (Compose's vectors need it).
            if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
                roots().forEach { it.draw(frameFor(it)) }
            }
            Thread.sleep(20)
        } while (System.nanoTime() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun textureViews(view: View): List<TextureView> = when (view) {
        is TextureView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { textureViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    private val frames = HashMap<Pair<Int, Int>, Canvas>()

    /** A canvas of the window's size: a view outside the canvas is not drawn. */
    private fun frameFor(root: View) = frames.getOrPut(root.width to root.height) {
        Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
    }

    /**
     * The window roots, bottom to top (the activity first, then dialogs and pop-ups), less the windows
     * of the activities under the top one and of closed ones, which a phone hides.
     */
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        val below = stack.dropLast(1).map { it.activity }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).filter { root ->
            val owner = ownerOf(root)
            root.isShown && root.width > 0 && (owner == null || (owner !in below && !owner.isDestroyed))
        }
    }

    /** The activity whose window [root] is, or that its dialog or pop-up belongs to. */
    private fun ownerOf(root: View): Activity? {
        stack.firstOrNull { it.activity.window.decorView === root }?.let { return it.activity }
        var context: Context? = root.context
        while (context is ContextWrapper) {
            if (context is Activity) return context
            context = context.baseContext
        }
        return null
    }

    /** The texts shown, top window last, in layout order (a Compose view's in its semantics order). */
    fun texts(): List<String> = roots().flatMap { root ->
        shown(root).flatMap { listOfNotNull(textOf(it)) + if (it is ViewRootForTest) ComposeScreen(it).texts() else emptyList() }
    }

    /** The activity on top. */
    fun currentActivity(): Activity? = stack.lastOrNull()?.activity

    /** Draws the activity and the windows above it into one PNG and returns its file. */
    fun screenshot(label: String): File? {
        val dir = shotDir ?: return null
        val roots = roots()
        val base = roots.firstOrNull() ?: return null
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        for (root in roots) {
            val location = IntArray(2).also { root.getLocationOnScreen(it) }
            val left = if (root === base) 0f else ((base.width - root.width) / 2f).coerceAtLeast(location[0].toFloat())
            val top = if (root === base) 0f else ((base.height - root.height) / 2f).coerceAtLeast(location[1].toFloat())
            if (root !== base) canvas.drawColor(0x66000000)
            // A layer of its own: a video view with no frame yet clears its area, which shows black
            // as a phone's does, not the windows below.
            canvas.saveLayer(null, null)
            canvas.translate(left, top)
            root.draw(canvas)
            canvas.restore()
        }
        dir.mkdirs()
        val file = File(dir, "%02d-%s.png".format(shotCount++, label.replace(Regex("[^A-Za-z0-9]+"), "_").trim('_')))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Finds a shown view by its id name, its text, its hint or its content description; top window first. */
    fun find(name: String, editOnly: Boolean = false): View? {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val id = context.resources.getIdentifier(name, "id", context.packageName)
        for (root in roots().asReversed()) {
            val views = shown(root).filter { !editOnly || it is EditText }
            views.firstOrNull { id != 0 && it.id == id }?.let { return it }
            views.firstOrNull { textOf(it).equals(name, ignoreCase = true) }?.let { return it }
            views.firstOrNull { (it as? TextView)?.hint?.toString().equals(name, ignoreCase = true) }?.let { return it }
            views.firstOrNull { it.contentDescription?.toString().equals(name, ignoreCase = true) }?.let { return it }
        }
        return null
    }

    private fun clickableOf(view: View): View {
        var current: View? = view
        while (current != null) {
            if (current.isClickable) return current
            // A row of a ListView or GridView is tapped through its list, as a touch does.
            (current.parent as? AbsListView)?.let { list -> return ItemTap(list, current!!) }
            current = current.parent as? View
        }
        return under(view) ?: view
    }

    /** The clickable view drawn on top at the centre of [view] (e.g. a tile's overlay above its name). */
    private fun under(view: View): View? {
        val centre = Rect().also { view.getGlobalVisibleRect(it) }
        return shown(view.rootView).lastOrNull {
            it.isClickable && Rect().also { area -> it.getGlobalVisibleRect(area) }.contains(centre.centerX(), centre.centerY())
        }
    }

    /** Stands for a list row: a click on it is the list's item click at the row's position. */
    private class ItemTap(private val list: AbsListView, private val row: View) : View(list.context) {
        override fun performClick(): Boolean {
            val position = list.getPositionForView(row)
            return list.performItemClick(row, position, list.getItemIdAtPosition(position))
        }
    }

    /**
     * The views shown in [view]'s tree, less those drawn wholly off the screen or under a later
     * sibling with a background (e.g. the side drawers under the main screen).
     */
    private fun shown(view: View): List<View> {
        if (!view.isShown || (view.parent is View && !view.getGlobalVisibleRect(Rect())) || covered(view)) return emptyList()
        val out = mutableListOf(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) out += shown(view.getChildAt(i))
        return out
    }

    private fun covered(view: View): Boolean {
        val parent = view.parent as? ViewGroup ?: return false
        val bounds = Rect().also { view.getGlobalVisibleRect(it) }
        for (i in parent.indexOfChild(view) + 1 until parent.childCount) {
            val sibling = parent.getChildAt(i)
            val area = Rect()
            if (sibling.isShown && sibling.background != null && sibling.getGlobalVisibleRect(area) && area.contains(bounds)) return true
        }
        return false
    }

    private fun textOf(view: View): String? = when {
        view is TextView && !view.text.isNullOrBlank() -> view.text.toString()
        view is EditText && !view.hint.isNullOrBlank() -> "[${view.hint}]"
        !view.contentDescription.isNullOrBlank() && view !is EditText -> "(${view.contentDescription})" + if (view.isEnabled) "" else " disabled"
        else -> null
    }
}

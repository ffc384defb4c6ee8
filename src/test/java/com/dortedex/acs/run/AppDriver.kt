/*
 * The host's side of the start command (not app code): starts the app under Robolectric the way a
 * phone does (the Application named in the manifest, which Robolectric creates, then the launcher
 * intent of the package), plays a user's steps on whatever window is on top, and after each step
 * lists the texts the screen shows and draws the screen into a PNG.
 */
package com.dortedex.acs.run

import android.app.Activity
import android.app.Service
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ViewRootForTest
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.dortedex.acs.screens.ComposeScreen
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ServiceController
import org.robolectric.config.ConfigurationRegistry
import java.io.File
import java.time.Duration

/** With [runsServices], the services that the app starts run, as on a phone (Robolectric only records them). */
class AppDriver(private val shotDir: File?, private val runsServices: Boolean = false) {

    lateinit var scenario: ActivityScenario<Activity>
        private set

    private var shotCount = 0

    /** Starts the launcher activity of the app's package, as the home screen does. */
    fun launch(): AppDriver {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        startProviders()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("The manifest names no launcher activity")
        scenario = ActivityScenario.launch(intent)
        settle(Duration.ofMillis(500))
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
     * Runs one step: `tap:<text or id>`, `type:<id or hint>=<text>`, `back`, `wait:<seconds>`.
     */
    fun step(step: String) {
        val name = step.substringBefore(':').trim()
        val arg = step.substringAfter(':', "").trim()
        when (name) {
            "tap" -> {
                val view = find(arg)
                if (view != null) clickableOf(view).performClick()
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
            "back" -> scenario.onActivity {
                if (it is ComponentActivity) it.onBackPressedDispatcher.onBackPressed() else @Suppress("DEPRECATION") it.onBackPressed()
            }
            "wait" -> settle(Duration.ofMillis(((arg.toDoubleOrNull() ?: 1.0) * 1000).toLong()))
            else -> throw IllegalArgumentException("Unknown step \"$step\" (tap, type, back, wait)")
        }
        settle(Duration.ofMillis(300))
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

    private val frames = HashMap<Pair<Int, Int>, Canvas>()

    /** A canvas of the window's size: a view outside the canvas is not drawn. */
    private fun frameFor(root: View) = frames.getOrPut(root.width to root.height) {
        Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
    }

    /** The window roots, bottom to top (the activity first, then dialogs and pop-ups). */
    fun roots(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return (field.get(instance) as List<View>).filter { it.isShown && it.width > 0 }
    }

    /** The texts shown, top window last, in layout order (a Compose view's in its semantics order). */
    fun texts(): List<String> = roots().flatMap { root ->
        shown(root).flatMap { listOfNotNull(textOf(it)) + if (it is ViewRootForTest) ComposeScreen(it).texts() else emptyList() }
    }

    fun currentActivity(): Activity? {
        var current: Activity? = null
        scenario.onActivity { current = it }
        return current
    }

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
            canvas.save()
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
        return view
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
        !view.contentDescription.isNullOrBlank() && view !is TextView -> "(${view.contentDescription})"
        else -> null
    }
}

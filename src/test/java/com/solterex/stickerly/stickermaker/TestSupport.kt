package com.solterex.stickerly.stickermaker

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.google.firebase.database.FirebaseDatabase
import com.solterex.stickerly.stickermaker.activity.MainActivity
import com.solterex.stickerly.stickermaker.activity.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stickerserver.StickerServer
import java.io.File

/** The sticker server stand-in on a free port of 127.0.0.1, serving the data that ships beside it. */
fun startServer() = StickerServer(File("stubs/stickerserver/data"), 0)

/** Runs the main looper until the condition holds: network and image answers come from other threads. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The device's part at the app's start: the system creates each content provider of the manifest. */
fun createProviders() {
    val app = RuntimeEnvironment.getApplication()
    for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!) {
        app.contentResolver.acquireContentProviderClient(provider.authority)!!.close()
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/** MainActivity as the splash leaves it: categories fetched and the pack address set in "Data". */
fun startMain(server: StickerServer, grant: Boolean = false): MainActivity {
    SplashActivity.serverurl = server.url()
    FirebaseDatabase.getInstance().getReference("Data").setValue(server.url() + StickerServer.PACKS)
    createProviders()
    SplashActivity.catlist.clear()
    SplashActivity.catlist.add(SplashActivity.Catmodel("cute", server.url() + "/img/cute/category.png"))
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    answerPermissions(main, grant)
    shadowOf(main).clearNextStartedActivities()
    return main
}

/** The system's answer to every pending permission request of the activity. */
fun answerPermissions(activity: Activity, grant: Boolean) {
    val names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"
    for (request in generateSequence { shadowOf(activity).nextStartedActivityForResult }) {
        val asked = request.intent.getStringArrayExtra(names)!!
        if (grant) shadowOf(activity.application).grantPermissions(*asked)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(names, asked)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(asked.size) { result }))
    }
}

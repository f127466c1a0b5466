package com.brilario.ui

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilario.R
import com.brilario.app
import com.brilario.clickDialogButton
import com.brilario.data.cloud.CloudApiClient
import com.brilario.data.cloud.CloudPalmManager
import com.brilario.idleUntil
import com.brilario.stubs.CloudPalmServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserListCloudTest {

    @Test
    fun listsTheCloudServersUsersAndDeletesOneThere() {
        // The users are registered through the app's own cloud client, so the screen lists what
        // that client wrote to the server.
        val server = CloudPalmServer.start(0)
        try {
            val url = "http://127.0.0.1:${server.port()}"
            val cloud = CloudPalmManager(CloudApiClient(url))
            runBlocking {
                for (id in listOf("ann", "bob")) {
                    cloud.registerUser(id, "Name $id", "0812", "rmoz-$id", "ab", "words", ByteArray(22528)).getOrThrow()
                }
            }
            // With cloud mode on and this URL set, the list must come from the server; no users
            // are saved locally.
            app().preferencesManager.serverUrl = url
            app().preferencesManager.isCloudModeEnabled = true

            val activity = Robolectric.buildActivity(UserListActivity::class.java).setup().get()
            val count = activity.findViewById<TextView>(R.id.tvUserCount)
            val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
            idleUntil { count.text == "2 registered users" && list.childCount == 2 }

            // The row is found by its id, not by position, because this test does not fix the
            // order of the rows.
            val ann = (0 until list.childCount).map { list.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvUserId).text == "ann" }
            ann.findViewById<android.view.View>(R.id.btnDelete).performClick()
            clickDialogButton()
            idleUntil { count.text == "1 registered users" }
            // The deletion is checked on the server itself, not only on screen.
            assertEquals(listOf("bob"), runBlocking { cloud.getAllUsers().getOrThrow().map { it.userId } })
        } finally {
            server.stop()
        }
    }
}

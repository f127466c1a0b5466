package com.brilario.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brilario.R
import com.brilario.app
import com.brilario.awaitDialogMessage
import com.brilario.clickDialogButton
import com.brilario.idleUntil
import com.brilario.initializeScannerBehindLicence
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserListActivityTest {

    private val prefs get() = app().preferencesManager

    /**
     * Each user gets a new account address from the current client. The palm id "palm-$id" matches
     * the template name added in the delete test.
     */
    private fun saveUser(id: String, name: String) = prefs.saveUser(
        id, app().rmozManager.createAccount().address, "hex", "key-$id", "words", name, "555", "palm-$id"
    )

    private fun openFromSettings(): UserListActivity {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.btnViewUsers).performClick()
        // The list is reached the way a user reaches it: through the settings button and the
        // activity that click starts.
        return settings.follow(UserListActivity::class.java)
    }

    @Test
    fun listsRegisteredUsersFromSettings() {
        saveUser("u1", "Alice")
        saveUser("u2", "Bob")
        val users = openFromSettings()
        val list = users.findViewById<RecyclerView>(R.id.recyclerView)

        // The count is polled, not read once, because it need not be filled in when setup returns.
        idleUntil { users.text(R.id.tvUserCount) == "2 registered users" }
        assertEquals("Alice", list.row(0).findViewById<TextView>(R.id.tvUserName).text)
        assertEquals("u2", list.row(1).findViewById<TextView>(R.id.tvUserId).text)
        assertEquals(View.GONE, users.findViewById<View>(R.id.tvEmpty).visibility)
    }

    @Test
    fun deletesAUserAndPalmTemplateAfterConfirmation() {
        initializeScannerBehindLicence()
        // Only u1 has a template, so a palm count of 0 afterwards shows that deleting the user
        // also removed the template.
        app().palmVeinManager.addTemplate("palm-u1", ByteArray(22528) { 1 })
        saveUser("u1", "Alice")
        saveUser("u2", "Bob")
        val users = openFromSettings()
        val list = users.findViewById<RecyclerView>(R.id.recyclerView)

        list.row(0).findViewById<View>(R.id.btnDelete).performClick()
        // Row 0 is Alice, and the confirmation names both the user and the id before anything is
        // deleted.
        awaitDialogMessage("Delete Alice (u1)?")
        clickDialogButton()
        idleUntil { users.text(R.id.tvUserCount) == "1 registered users" }
        assertFalse(prefs.userExists("u1"))
        // The user's private key must be gone too, not only the user entry.
        assertNull(prefs.getPrivateKey("u1"))
        assertEquals(0, app().palmVeinManager.getPalmCount())
        assertEquals("Bob", list.row(0).findViewById<TextView>(R.id.tvUserName).text)
    }

    @Test
    fun showsTheEmptyStateWithoutUsers() {
        // The activity is opened directly, with no users saved.
        val users = Robolectric.buildActivity(UserListActivity::class.java).setup().get()
        idleUntil { users.text(R.id.tvUserCount) == "0 registered users" }
        assertEquals(View.VISIBLE, users.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(View.GONE, users.findViewById<View>(R.id.recyclerView).visibility)
    }
}

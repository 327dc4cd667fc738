/*
 * Shows a splash screen and initialises LocalMap, Setting and Location, then opens the map screen
 * after a 3-second delay and finishes itself.
 */
package net.telrilia.fercsm.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler

import net.telrilia.fercsm.R
import net.telrilia.fercsm.model.LocalMap
import net.telrilia.fercsm.model.Location
import net.telrilia.fercsm.model.Setting

class ActSplash : Activity() {
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_splash)
        LocalMap.init(this)
        Setting.init(this)
        Location.init(this)
    }

    override fun onResume() {
        super.onResume()
        // The delay restarts on every resume, so leaving and returning waits a full 3000 ms again.
        handler.postDelayed({
            val intent = Intent(this@ActSplash, ActFertiMap::class.java)
            startActivity(intent)
            finish()
        }, 3000)
    }

    override fun onPause() {
        super.onPause()
        // The next resume posts the start again.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * The empty override ignores back presses, so the splash cannot be left before the delay ends.
     */
    override fun onBackPressed() { }
}

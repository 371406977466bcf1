/*
 * Opens MainActivity one second after creation with a fade transition, through a Handler created
 * on the main thread during onCreate.
 */
package com.gardevia.washmycar.base

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import com.gardevia.ui.fadeTransition
import com.gardevia.washmycar.main.MainActivity

class LaunchActivity : AppCompatActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        navigateToMain()
    }

    private fun navigateToMain() {
        try {
            val handler = Handler()
            handler.postDelayed({
                val intent = Intent(this, MainActivity::class.java)
                startActivity(intent)
                fadeTransition()
                // Finishing removes this screen from the back stack, so Back from MainActivity
                // does not return here.
                finish()
            }, 1000)

        } catch (e: Exception) {

        }
    }
}

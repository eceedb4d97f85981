/*
 * An activity that only calls super.onCreate and sets no content view.
 */
package com.weldeto.namkwong

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}

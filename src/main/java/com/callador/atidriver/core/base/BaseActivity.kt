/*
 * Abstract Hilt entry-point activity whose subclasses share a Preferences field set by injection
 * rather than by a constructor.
 */
package com.callador.atidriver.core.base

import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import storage.Preferences

@AndroidEntryPoint
abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var preferences: Preferences

}

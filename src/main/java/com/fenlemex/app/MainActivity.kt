/*
 * Hosts the app's one screen. It injects itself through a view component built on the
 * application's component, then applies the stored theme before the base onCreate so the layout
 * inflates in that theme. On a first start it adds the player fragment to the container.
 */
package com.fenlemex.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.fenlemex.app.base.IView
import com.fenlemex.app.dagger.DaggerViewComponent
import com.fenlemex.app.dagger.ViewModule
import com.fenlemex.app.data.sp.SharedPreferencesController
import com.fenlemex.app.player.PlayerFragment
import javax.inject.Inject

class MainActivity : AppCompatActivity(), IView {

    @Inject
    lateinit var sharedPrefController: SharedPreferencesController

    override fun onCreate(savedInstanceState: Bundle?) {
        DaggerViewComponent.builder()
                .applicationComponent((application as PlayerApplication).applicationComponent)
                .viewModule(ViewModule(this))
                .build().inject(this)
        // The theme is read only here, so a new one takes effect when the activity is recreated.
        setTheme(sharedPrefController.getPrefTheme().theme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // A recreated activity gets its fragment back from the fragment manager, so adding it
        // again would stack a second player.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, PlayerFragment.newInstance())
                    .commit()
        }
    }

    /**
     * Up acts exactly as Back; returning true reports the event handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}

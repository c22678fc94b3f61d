package de.calnovia.texslate

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import de.calnovia.texslate.ui.TeXslateApp

/** The program's start: shows the main screen and writes the draft back when it stops. */
class MainActivity : ComponentActivity() {
    private var draftSaver: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                TeXslateApp(onRegisterDraftSaver = { draftSaver = it })
            }
        }
    }

    override fun onStop() {
        draftSaver()
        super.onStop()
    }
}

// Host hook for the stand-ins (tests and the start command only, named in robolectric.properties):
// the application Robolectric starts; it registers the storage stand-in before any activity runs.
package de.calnovia.texslate

import android.app.Application

class StubApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        LocalDocumentsProvider.register(this)
        BiberStandIn.install(this)
    }
}

package app.ui

import android.app.Application

class UiManager(val application: Application)

package core

import android.app.Application

class CoreService(val application: Application)

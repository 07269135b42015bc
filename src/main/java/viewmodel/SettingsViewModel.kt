package viewmodel

import androidx.lifecycle.ViewModel
import settings.SettingsProvider

class SettingsViewModel(val settingsProvider: SettingsProvider) : ViewModel()

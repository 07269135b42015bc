package viewmodel

import androidx.lifecycle.ViewModel
import config.ConfigProvider

class ConfigViewModel(val configProvider: ConfigProvider) : ViewModel()

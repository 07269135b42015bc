package viewmodel

import androidx.lifecycle.ViewModel
import localization.LocalizerProvider

class LocaleViewModel(val localizerProvider: LocalizerProvider) : ViewModel()

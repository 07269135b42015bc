package settings

class SettingsService(val settingsProvider: SettingsProvider)

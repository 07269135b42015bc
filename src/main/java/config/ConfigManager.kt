package config

class ConfigManager(val configProvider: ConfigProvider)

// Stand-in for the Bukkit 1.7.10 API (org.bukkit.configuration.InvalidConfigurationException): unreadable configuration text.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
    public InvalidConfigurationException(String message) {
        super(message);
    }

    public InvalidConfigurationException(Throwable cause) {
        super(cause);
    }
}

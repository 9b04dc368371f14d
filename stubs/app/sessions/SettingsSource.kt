// Stand-in for Firebase Sessions' TimeProvider (renamed app.sessions.SettingsSource): the clock the settings
// cache is built with (ServiceProviderFactory's second branch); nothing in the tree reads it.
package app.sessions

interface SettingsSource

// Stand-in for the INFOnline measurement SDK (de.infonline.lib): the session types the app uses.
package de.infonline.lib

enum class IOLSessionType {
    OEWA
}

// Stand-in for the INFOnline measurement SDK (de.infonline.lib): a view event as the app logs it.
package de.infonline.lib

class IOLViewEvent(val type: IOLViewEventType, val category: String?, val comment: String?) {

    enum class IOLViewEventType {
        Appeared
    }
}

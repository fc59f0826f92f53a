/*
 * The three states a Resource can report while loading data.
 */
package at.orf.teletext.api

enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}

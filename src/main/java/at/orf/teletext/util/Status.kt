/*
 * Three states for an operation: still running, finished successfully, or failed.
 */
package at.orf.teletext.util

enum class Status {
    RUNNING, SUCCESS, FAILED
}

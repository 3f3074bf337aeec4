/*
 * Process-wide mutable defaults for app id, version, project name and tag.
 */
package com.welrario.cache

class AppInfo {
    companion object {
        var id = ""
        var versionName = "1.0.8.0"
        var projectName = "Google"
        var projectTag = "SrafX"

    }
}

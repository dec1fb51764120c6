package be.weltedex

/**
 * The build's settings, hand-written (no Android Gradle plugin makes it here). API_BASE_URL is
 * the default back-end address; tests and the start example point the app at a local server.
 */
object BuildConfig {
    const val APPLICATION_ID = "be.weltedex"
    /** The template restaurant (workspace) this build belongs to. */
    const val WORKSPACE_ID: Long = 1L
    /** "general", "template" or "group"; the stored "template.type" may override it. */
    const val APP_TYPE = "template"
    /** Identifies this build's template restaurant to the server. */
    const val APP_TOKEN = "weltedex-template-token"
    const val API_BASE_URL = "https://service.example/api/v1/"
}

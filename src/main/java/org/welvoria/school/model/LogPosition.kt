package org.welvoria.school.model

/**
 * Where in the app a usage log was written; the value is what the log sends.
 */
enum class LogPosition(val value: Int) {
    Splash(1),
    LoadApp(2),
    WelcomeApi(3),
    Main(4),
    Search(5),
    Message(6)
}

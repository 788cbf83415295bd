package forceupgrade

/** The update overlay of the main screen is the app's UpdateHandler. */
typealias OverlayController = app.update.UpdateHandler

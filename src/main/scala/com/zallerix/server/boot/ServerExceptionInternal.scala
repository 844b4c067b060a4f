package com.zallerix.server.boot

/** An internal error of the server: a broken invariant or a misuse of its components. */
case class ServerExceptionInternal(message: String) extends RuntimeException(message)

package games.my.mrgs.authentication.mygames.internal.api

import java.io.IOException

/** The server already gave the credentials of this session token. */
class SessionTokenAlreadyUsedException(message: String) : IOException(message)

package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The account of a third-party sign-in, handed to LoginActivity in a message and posted as JSON
 * to the server's third-party login. Nothing in the app reads or fills a member of it, so it has
 * none; the server keys it would carry are not named anywhere in the code.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ThirdPartyLoginInfo implements Serializable {
	private static final long serialVersionUID = 1L;
}

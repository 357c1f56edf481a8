package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One entry of a goods detail's "imgwh" list. No screen reads the entries, so no key of them is
 * mapped; unknown keys are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageWidthHeight implements Serializable {
	private static final long serialVersionUID = 1L;
}

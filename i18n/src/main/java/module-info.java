/**
 * Exposes the exception whose message is looked up by key in the module's resource bundle.
 */
module com.raltafen.clm.tools.i18n {
	// This is the only package other modules can see.
	exports com.raltafen.acrs.tools.i18n;
}

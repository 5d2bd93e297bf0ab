/**
 * Exports the PDF utility package, built on iText and the i18n module.
 */
module com.raltafen.clm.tools.pdf {
	requires com.raltafen.clm.tools.i18n;
	requires org.apache.commons.io;
	requires itext;
	exports com.raltafen.clm.tools.pdf;
}

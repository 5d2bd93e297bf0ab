package com.raltafen.clm.tools.pdf;

import com.raltafen.acrs.tools.i18n.ACRSRuntimeException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.BadPdfFormatException;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSmartCopy;
import com.lowagie.text.pdf.PdfStamper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Set;

/**
 * utilities for the management of PDF (iText).
 */
public final class PdfUtil {

	/**
	 * Private constructor.
	 */
	private PdfUtil() {
	}

	/**
	 * fill a form.
	 * 
	 * @param is
	 *            pdf as InputStream
	 * @param os
	 *            pdf as OutputStream
	 * @param fields
	 *            (key - value)
	 */
	public static void fillForm(InputStream is, OutputStream os,
			Map<String, String> fields) {
		fillForm(is, os, fields, true);
	}

	/**
	 * fill a form.
	 * 
	 * @param is
	 *            pdf as InputStream
	 * @param os
	 *            pdf as OutputStream
	 * @param fields
	 *            (key - value)
	 * @param flatten
	 *            the form becomes readonly
	 */
	public static void fillForm(InputStream is, OutputStream os,
			Map<String, String> fields, boolean flatten) {
		try {
			PdfReader reader = new PdfReader(is);

			PdfStamper stamp;
			if (flatten) {
				// Full rewrite is needed here because flattening replaces fields with static
				// content.
				stamp = new PdfStamper(reader, os);
			} else {
				// The last boolean parameter makes the difference
				stamp = new PdfStamper(reader, os, '\0', true);
			}

			AcroFields form = stamp.getAcroFields();

			for (String key : fields.keySet()) {
				// Null values are skipped, leaving the field as it was in the source document.
				if (fields.get(key) != null) { // Todo clm tools : add field check to be sure that the acrofield is
												// filled and not empty !!
					form.setField(key, fields.get(key));
				}
			}

			stamp.setFormFlattening(flatten);
			if (flatten) {
				// Flattening leaves no live fields, so the form dictionary is dropped from the
				// output.
				reader.getCatalog().remove(PdfName.ACROFORM);
			}
			stamp.close();
		} catch (IOException e) {
			// Checked iText and IO failures are rethrown unchecked under one message key, with the
			// cause kept.
			throw new ACRSRuntimeException("TOOLS_PDF_000", new Object[] { e.getMessage(), e });
		} catch (DocumentException e) {
			throw new ACRSRuntimeException("TOOLS_PDF_000", new Object[] { e.getMessage(), e });
		}
	}

	/**
	 * selection of pages.
	 * 
	 * @param is
	 *            pdf as InputStream
	 * @param os
	 *            pdf as OutputStream
	 * @param pages
	 *            pages to select (1,2,5,11, ...)
	 */
	public static void selectPages(InputStream is, OutputStream os,
			Integer... pages) {
		try {
			PdfReader reader = new PdfReader(is);
			// The output page size follows the first source page, rotation included, even if later
			// pages differ.
			Document document = new Document(reader.getPageSizeWithRotation(1));
			PdfSmartCopy writer = new PdfSmartCopy(document, os);
			document.open();
			// Indexes are one-based; each one is copied in the given order and may repeat, e.g.
			// 3,1,3 gives three pages.
			for (int index : pages) {
				PdfImportedPage page = writer.getImportedPage(reader, index);
				writer.addPage(page);
			}
			document.close();
			writer.close();
		} catch (IOException e) {
			throw new ACRSRuntimeException("TOOLS_PDF_000", new Object[] { e.getMessage(), e });
		} catch (BadPdfFormatException e) {
			throw new ACRSRuntimeException("TOOLS_PDF_000", new Object[] { e.getMessage(), e });
		} catch (DocumentException e) {
			throw new ACRSRuntimeException("TOOLS_PDF_000", new Object[] { e.getMessage(), e });
		}
	}

	/**
	 * Join PDFs.
	 * 
	 * @param os
	 *            OutputStream
	 * @param streams
	 *            all pdf InputStream
	 */
	public static void concat(OutputStream os, InputStream... streams) {
		try {
			// The default page size only applies until imported pages set their own size.
			Document document = new Document();
			PdfSmartCopy copy = new PdfSmartCopy(document, os);
			document.open();
			PdfReader reader;
			for (InputStream aIs : streams) {
				reader = new PdfReader(aIs);
				int n = reader.getNumberOfPages();
				for (int page = 0; page < n;) {
					// Pre-increment turns the zero-based counter into one-based page numbers 1 to
					// n.
					copy.addPage(copy.getImportedPage(reader, ++page));
				}
				// Releases the reader's cached data before the next stream, keeping memory bounded
				// for many inputs.
				copy.freeReader(reader);
			}
			document.close();
		} catch (DocumentException e) {
			throw new ACRSRuntimeException("TOOLS_PDF_000", new Object[] { e.getMessage(), e });
		} catch (IOException e) {
			throw new ACRSRuntimeException("TOOLS_PDF_000", new Object[] { e.getMessage(), e });
		}
	}

	/**
	 * View list of fields in console.
	 * 
	 * @param is
	 *            pdf InputStream
	 */
	public static void debugFields(InputStream is) {
		try {
			// Output goes to standard output only; the stream is read but never closed here.
			PdfReader reader = new PdfReader(is);
			AcroFields form = reader.getAcroFields();
			// Field names are printed in whatever order the reader's field map yields them.
			Set<?> fields = form.getFields().keySet();
			for (Object key : fields) {
				System.out.print(key + ": ");
				switch (form.getFieldType((String) key)) {
				case AcroFields.FIELD_TYPE_NONE:
					System.out.println("None");
					break;
				case AcroFields.FIELD_TYPE_PUSHBUTTON:
					System.out.println("Pushbutton");
					break;
				case AcroFields.FIELD_TYPE_CHECKBOX:
					System.out.println("Checkbox");
					// Checkbox states list the on and off appearance names that a value must match
					// to tick the box.
					String[] states = form.getAppearanceStates((String) key);
					for (int i = 0; i < states.length; i++) {
						System.out.print(key + " - ");
						System.out.println(states[i]);
					}
					break;
				case AcroFields.FIELD_TYPE_RADIOBUTTON:
					System.out.println("Radiobutton");
					break;
				case AcroFields.FIELD_TYPE_TEXT:
					System.out.println("Text");
					break;
				case AcroFields.FIELD_TYPE_LIST:
					System.out.println("List");
					break;
				case AcroFields.FIELD_TYPE_COMBO:
					System.out.println("Combobox");
					break;
				case AcroFields.FIELD_TYPE_SIGNATURE:
					System.out.println("Signature");
					break;
				default:
					System.out.println("?");
				}
			}
		} catch (IOException e) {
			throw new ACRSRuntimeException("TOOLS_PDF_000", new Object[] { e.getMessage(), e });
		}
	}

}

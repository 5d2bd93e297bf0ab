/*
 * Tests PdfUtil's form filling, page selection, concatenation, field listing and error wrapping on
 * PDFs built in memory. The helpers form and pages write fresh PDFs with iText and hand them over
 * as streams, and each test reads PdfUtil's output back with PdfReader. The helper text reduces
 * output to one trimmed line per page, so the page tests compare plain strings. The debugFields
 * test swaps System.out and restores it in a finally block, so a failure cannot leave output
 * redirected.
 */
package com.raltafen.clm.tools.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.raltafen.acrs.tools.i18n.ACRSRuntimeException;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.AcroFields;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;
import com.lowagie.text.pdf.TextField;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Tests of the jobs of {@link PdfUtil}, on PDFs made here with iText's writer.
 */
class PdfUtilTest {

	/** A form with the text fields name and city (city holds "Paris") and the checkbox agree. */
	private static InputStream form() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, os);
		document.open();
		document.add(new Paragraph("Form"));
		// Fields are added as writer annotations rather than document content, each at its own
		// rectangle on page one.
		writer.addAnnotation(new TextField(writer, new Rectangle(50, 700, 250, 720), "name").getTextField());
		TextField city = new TextField(writer, new Rectangle(50, 650, 250, 670), "city");
		// City starts out holding "Paris", which fillFormKeepsFieldsEditable expects to survive
		// when its map entry is null.
		city.setText("Paris");
		writer.addAnnotation(city.getTextField());
		// The checkbox's on-state is "Yes", so debugFields should list the states Yes and Off.
		writer.addAnnotation(new RadioCheckField(writer, new Rectangle(50, 600, 70, 620), "agree", "Yes")
				.getCheckField());
		document.close();
		// Each call builds a new PDF, so every test reads its input from the start.
		return new ByteArrayInputStream(os.toByteArray());
	}

	/** A PDF of one page a line. */
	private static InputStream pages(String... lines) throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter.getInstance(document, os);
		document.open();
		for (String line : lines) {
			// Each line is put on its own page, so page n holds line n, as the order assertions
			// assume.
			document.newPage();
			document.add(new Paragraph(line));
		}
		document.close();
		return new ByteArrayInputStream(os.toByteArray());
	}

	/** The text of each page, one line a page. */
	private static String text(ByteArrayOutputStream os) throws IOException {
		PdfReader reader = new PdfReader(os.toByteArray());
		PdfTextExtractor extractor = new PdfTextExtractor(reader);
		StringBuilder text = new StringBuilder();
		// PdfReader numbers pages from 1 to getNumberOfPages inclusive.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			// Trimming drops whitespace the extractor adds, so each page yields exactly its line
			// and one newline.
			text.append(extractor.getTextFromPage(page).trim()).append('\n');
		}
		return text.toString();
	}

	@Test
	void fillFormFlattens() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PdfUtil.fillForm(form(), os, Map.of("name", "Jane", "agree", "Yes"));
		PdfReader reader = new PdfReader(os.toByteArray());
		// Flattening must leave no fields and no AcroForm entry in the catalog.
		assertTrue(reader.getAcroFields().getFields().isEmpty());
		assertNull(reader.getCatalog().get(PdfName.ACROFORM));
		// The values now stand in the page's own content, drawn by the appearance streams it uses.
		PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
		StringBuilder shown = new StringBuilder();
		// All of page one's XObject streams are joined, so the test does not depend on which one
		// draws each value. Paris must appear although the map never named city.
		for (Object name : xobjects.getKeys()) {
			shown.append(new String(PdfReader.getStreamBytes((PRStream) xobjects.getAsStream((PdfName) name))));
		}
		assertTrue(shown.indexOf("(Jane)") >= 0 && shown.indexOf("(Paris)") >= 0, shown.toString());
	}

	@Test
	void fillFormKeepsFieldsEditable() throws Exception {
		Map<String, String> fields = new HashMap<>();
		fields.put("name", "Jane");
		fields.put("agree", "Yes");
		// A null value is expected to leave the field's existing text as it was.
		fields.put("city", null);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// False as the fourth argument keeps the fields editable, so their values can be read
		// back.
		PdfUtil.fillForm(form(), os, fields, false);
		AcroFields form = new PdfReader(os.toByteArray()).getAcroFields();
		assertEquals("Jane", form.getField("name"));
		assertEquals("Yes", form.getField("agree"));
		assertEquals("Paris", form.getField("city"));
	}

	@Test
	void selectPagesInGivenOrder() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Page numbers are 1-based and may repeat, and their order is kept: 3, 1, 3 gives three,
		// one, three.
		PdfUtil.selectPages(pages("one", "two", "three"), os, 3, 1, 3);
		assertEquals("three\none\nthree\n", text(os));
	}

	@Test
	void concatJoinsInOrder() throws Exception {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		PdfUtil.concat(os, pages("a1", "a2"), pages("b1"));
		assertEquals("a1\na2\nb1\n", text(os));
	}

	@Test
	void debugFieldsPrintsTypes() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			PdfUtil.debugFields(form());
		} finally {
			System.setOut(out);
		}
		String lines = printed.toString();
		for (String line : new String[] { "name: Text", "city: Text", "agree: Checkbox", "agree - Yes",
				"agree - Off" }) {
			// The expected lines end with the platform separator so that partial matches are not
			// accepted.
			assertTrue(lines.contains(line + System.lineSeparator()), lines);
		}
	}

	@Test
	void notAPdfGivesKeyedException() {
		ACRSRuntimeException e = assertThrows(ACRSRuntimeException.class,
				() -> PdfUtil.concat(new ByteArrayOutputStream(), new ByteArrayInputStream("no pdf".getBytes())));
		assertInstanceOf(IOException.class, e.getCause());
		assertEquals("PDF processing failed: " + e.getCause().getMessage(), e.getMessage());
	}

}

package com.torvivia.pdfextractor.app;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Makes the test PDFs: plain, with the user password "user", restricted by an owner password
 * (no content extraction), and one whose security handler is not the standard one (DRM).
 */
final class TestPdfs {

	static File[] make(Path folder) throws Exception {
		File plain = save(page("Hello plain world"), null, folder.resolve("plain.pdf"));
		File user = save(page("Hello secret world"), new StandardProtectionPolicy("owner", "user", new AccessPermission()),
				folder.resolve("user.pdf"));
		AccessPermission restricted = new AccessPermission();
		restricted.setCanExtractContent(false);
		File owner = save(page("Hello restricted world"), new StandardProtectionPolicy("owner", "", restricted),
				folder.resolve("owner.pdf"));
		// Same file, but its /Filter names another security handler (same length keeps the offsets)
		File drm = folder.resolve("drm.pdf").toFile();
		String text = new String(Files.readAllBytes(owner.toPath()), StandardCharsets.ISO_8859_1);
		Files.write(drm.toPath(), text.replace("/Standard", "/ADEPTdrm").getBytes(StandardCharsets.ISO_8859_1));
		return new File[] { plain, user, owner, drm };
	}

	private static PDDocument page(String text) throws Exception {
		PDDocument document = new PDDocument();
		PDPage page = new PDPage();
		document.addPage(page);
		PDPageContentStream content = new PDPageContentStream(document, page);
		content.beginText();
		content.setFont(PDType1Font.HELVETICA, 12);
		content.moveTextPositionByAmount(72, 700);
		content.drawString(text);
		content.endText();
		content.close();
		return document;
	}

	private static File save(PDDocument document, StandardProtectionPolicy policy, Path path) throws Exception {
		if (policy != null) {
			document.protect(policy);
		}
		document.save(path.toFile());
		document.close();
		return path.toFile();
	}
}

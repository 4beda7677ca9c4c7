package com.bravolin.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.itextpdf.text.pdf.AcroFields;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.AppletHost;
import standin.WebServer;
import standin.WindowsStoreProvider;

public class SignAppletTest
{
	/**
	 * The path is relative, so tests must run from the project root; its parent folder is the one
	 * the server serves.
	 */
	private static final File SAMPLE = new File("stubs/sample.pdf");
	private static KeyStore token;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private WebServer server;
	private SignApplet applet;

	@BeforeClass
	public static void registerTheStore() throws Exception
	{
		// Adds a provider named SunMSCAPI that offers a KeyStore of type Windows-MY and
		// SHA256withRSA, both backed by stubs/token.p12 by default.
		Security.addProvider(new WindowsStoreProvider());
		token = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream("stubs/token.p12"))
		{
			token.load(in, "changeit".toCharArray());
		}
	}

	@Before
	public void startPage() throws Exception
	{
		// Port 0 picks a free port, so each test's server has its own origin.
		server = new WebServer(SAMPLE.getAbsoluteFile().getParentFile(), folder.newFolder("uploads"));
		applet = new SignApplet();
		// The host gives the server root as both code base and document base, which the
		// same-server test relies on.
		applet.setStub(new AppletHost(new URL(server.url(""))));
		applet.init();
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	private static String certificate(String alias) throws Exception
	{
		// Standard Base64 of the DER encoding; the applet's certificate strings are compared
		// against it as plain text.
		return Base64.getEncoder().encodeToString(token.getCertificate(alias).getEncoded());
	}

	private String sign(String certificate, String alias)
	{
		return sign(server.url("sample.pdf"), certificate, alias, server.url("upload"));
	}

	private String sign(String document, String certificate, String alias, String upload)
	{
		// The rectangle 350, 50, 550, 110 is asserted as each field's left, bottom, right and top,
		// and token-7 and session-9 come back as request headers.
		return applet.StampPdfFileAndUploadAutonoums(document, "user", certificate, alias,
				upload, "token-7", "session-9", "Document 42", 350, 50, 550, 110);
	}

	@Test
	public void listsTheAliasesOfTheStoreUntilDestroyed()
	{
		// The store holds exactly the two aliases signer and peer, joined by commas.
		List<String> aliases = Arrays.asList(applet.AliasName().split(","));
		assertEquals(2, aliases.size());
		assertTrue(aliases.containsAll(Arrays.asList("signer", "peer")));
		assertEquals(applet.AliasName(), applet.RetriveCompleteAliasStringList());
		applet.DestroyAppletObject();
		assertNull(applet.RetriveCompleteAliasStringList());
	}

	@Test
	public void givesTheCertificateOfTheAliasChosen() throws Exception
	{
		assertEquals(certificate("signer"), applet.SelectedAliasNameByUser("signer"));
		assertEquals(certificate("peer"), applet.AliasNameAndPk("peer"));
	}

	@Test
	public void signsEveryPageAndUploadsWithTheSession() throws Exception
	{
		assertEquals("USB_TRUE", sign(certificate("signer"), "signer"));
		assertEquals("sample.pdf", server.lastUpload.getName());
		assertEquals("token-7", server.lastSecurityToken);
		// The session id reaches the server only inside a JSESSIONID cookie.
		assertEquals("JSESSIONID=session-9", server.lastCookie);

		PdfReader upload = new PdfReader(server.lastUpload.getPath());
		assertEquals(2, upload.getNumberOfPages());
		AcroFields fields = upload.getAcroFields();
		List<String> names = fields.getSignatureNames();
		assertEquals(2, names.size());
		Certificate signer = token.getCertificate("signer");
		// Indexed by 1-based page number; slot 0 is never set.
		boolean[] pageSigned = new boolean[3];
		for (String name : names)
		{
			PdfPKCS7 signature = fields.verifySignature(name);
			assertTrue(name, signature.verify());
			assertEquals(signer, signature.getSigningCertificate());
			AcroFields.FieldPosition position = fields.getFieldPositions(name).get(0);
			assertEquals(350, position.position.getLeft(), 0.01);
			assertEquals(50, position.position.getBottom(), 0.01);
			assertEquals(550, position.position.getRight(), 0.01);
			assertEquals(110, position.position.getTop(), 0.01);
			pageSigned[position.page] = true;
		}
		assertTrue(pageSigned[1] && pageSigned[2]);
		for (int page = 1; page <= 2; page++)
		{
			// A page without an XObject dictionary gives null here and fails with the page's
			// message.
			PdfDictionary images = upload.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
			assertTrue("QR code on page " + page, images != null && images.getKeys().stream()
					.anyMatch(key -> PdfName.IMAGE.equals(images.getAsStream(key).get(PdfName.SUBTYPE))));
		}
		// The last listed signature must cover the whole file, so nothing was appended after the
		// final signature.
		assertTrue(fields.signatureCoversWholeDocument(names.get(names.size() - 1)));
	}

	@Test
	public void refusesACertificateThatIsNotTheTokens() throws Exception
	{
		// The peer certificate does not match the signer alias, and the mismatch is refused before
		// any upload.
		assertEquals("Invalid Token", sign(certificate("peer"), "signer"));
		assertNull(server.lastUpload);
	}

	@Test
	public void failsForAnEntryWithoutAKey() throws Exception
	{
		// Here certificate and alias agree, so the failure comes from the peer entry itself, which
		// the test's name says has no key.
		assertEquals("USB_FAIL", sign(certificate("peer"), "peer"));
		assertNull(server.lastUpload);
	}

	@Test
	public void signsOnlyADocumentFromAndForTheAppletsOwnServer() throws Exception
	{
		// Same files on another port: a different origin from the applet's code base.
		WebServer other = new WebServer(SAMPLE.getAbsoluteFile().getParentFile(), folder.newFolder("elsewhere"));
		try
		{
			assertEquals("USB_FAIL", sign(server.url("sample.pdf"), certificate("signer"), "signer", other.url("upload")));
			assertEquals("USB_FAIL", sign(other.url("sample.pdf"), certificate("signer"), "signer", server.url("upload")));
			assertNull(other.lastUpload);
			assertNull(server.lastUpload);
		}
		finally
		{
			other.stop();
		}
	}

	@Test
	public void failsWhenTheUploadIsRefused() throws Exception
	{
		// The server reads a POST to any path other than /upload as a GET; no file is named
		// no-such-upload, so it answers 404.
		assertEquals("USB_FAIL", sign(server.url("sample.pdf"), certificate("signer"), "signer", server.url("no-such-upload")));
	}

	@Test
	public void failsWhenTheDocumentCannotBeDownloaded() throws Exception
	{
		// The copy is outside the folder the server serves, so the GET for gone.pdf answers 404.
		File earlier = new File(System.getProperty("java.io.tmpdir") + "gone.pdf");
		Files.copy(SAMPLE.toPath(), earlier.toPath());
		try
		{
			assertEquals("USB_FAIL", sign(server.url("gone.pdf"), certificate("signer"), "signer", server.url("upload")));
			assertNull(server.lastUpload);
		}
		finally
		{
			earlier.delete();
		}
	}

	@Test
	public void downloadsTheFileByteForByte() throws Exception
	{
		byte[] expected = Files.readAllBytes(SAMPLE.toPath());
		File copy = new File(folder.getRoot(), "copy.pdf");
		// One helper takes the full target path; the other takes a folder and names the file from
		// the URL, here sample.pdf.
		new UtilityClass().fileDownloadFromUrl(server.url("sample.pdf"), copy.getPath());
		assertArrayEquals(expected, Files.readAllBytes(copy.toPath()));
		UtilityClass.downloadFile(server.url("sample.pdf"), folder.getRoot().getPath());
		assertArrayEquals(expected, Files.readAllBytes(new File(folder.getRoot(), "sample.pdf").toPath()));
	}
}

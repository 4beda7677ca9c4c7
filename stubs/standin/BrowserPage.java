// Stand-in for the browser page that loads SignApplet: the program's start. It registers the Windows
// store stand-in (as the JRE does on Windows), serves the PDF's folder with the server stand-in, then
// creates the applet and calls its methods as the page's script does.
// Arguments: the PDF to sign, the alias of the user's certificate, the QR code text.
package standin;

import com.bravolin.security.SignApplet;

import java.io.File;
import java.net.URL;
import java.security.Security;

public class BrowserPage
{
	public static void main(String[] args) throws Exception
	{
		File pdf = new File(args[0]).getAbsoluteFile();
		String alias = args[1];
		Security.addProvider(new WindowsStoreProvider());
		WebServer server = new WebServer(pdf.getParentFile(), new File(System.getProperty("java.io.tmpdir"), "uploads"));

		SignApplet applet = new SignApplet();
		applet.setStub(new AppletHost(new URL(server.url(""))));
		applet.init();
		System.out.println("Page: certificates in the store: " + applet.AliasName());
		// the page registers this certificate for the user
		String registeredCertificate = applet.SelectedAliasNameByUser(alias);
		System.out.println("Page: certificate of " + alias + ": " + registeredCertificate);

		String answer = applet.StampPdfFileAndUploadAutonoums(server.url(pdf.getName()), "user", registeredCertificate, alias,
				server.url("upload"), "security-token-1", "session-1", args[2], 350, 50, 550, 110);
		System.out.println("Page: answer: " + answer);
		System.out.println("Page: upload stored at: " + server.lastUpload
				+ " (SecurityToken: " + server.lastSecurityToken + ", Cookie: " + server.lastCookie + ")");

		server.stop();
		applet.DestroyAppletObject();
		applet.stop();
	}
}
